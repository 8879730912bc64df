// Replacement for the ksoap2 library's SoapPrimitive, written for this project's calls: the text of a
// text-only element of a SOAP reply.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
