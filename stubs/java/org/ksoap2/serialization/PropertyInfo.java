// Stand-in for ksoap2 (org.ksoap2.serialization.PropertyInfo), written for this project: a small
// working replacement. Name, namespace, declared type and value of one property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public String namespace;
    public Object type;
    public Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
