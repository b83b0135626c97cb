// Stand-in for ksoap2 (org.ksoap2.serialization.SoapPrimitive), written for this project: a small
// working replacement. An answer element that holds text; toString() gives the text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
