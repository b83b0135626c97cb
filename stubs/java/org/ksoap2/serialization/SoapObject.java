// Stand-in for ksoap2 (org.ksoap2.serialization.SoapObject), written for this project: a small
// working replacement. A named element with ordered properties: the request a caller builds, or
// an answer element with child elements (each child a SoapObject or a SoapPrimitive).
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** Copies name, namespace, type and value of property index into propertyInfo. */
    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo p = properties.get(index);
        propertyInfo.name = p.name;
        propertyInfo.namespace = p.namespace;
        propertyInfo.type = p.type;
        propertyInfo.value = p.value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.name).append('=').append(p.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
