// Replacement for the ksoap2 library's HeaderProperty, written for this project's calls: one HTTP request header.
package org.ksoap2;

public class HeaderProperty {
    public final String key;
    public final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
