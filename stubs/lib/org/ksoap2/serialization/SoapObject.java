// Replacement for the ksoap2 library's SoapObject, written for this project's calls: an element with its
// namespace, name, attributes and properties (child elements, by local name, in order).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {
    private static final Object ABSENT = new Object() {
        public String toString() {
            return null;
        }
    };

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
    final Map<String, String> attributes = new HashMap<String, String>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo info) {
        properties.add(info);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public Object getProperty(String name) {
        Object value = getPropertySafely(name);
        if (value == ABSENT) {
            throw new RuntimeException("illegal property: " + name);
        }
        return value;
    }

    // Absent: an object whose toString() is null.
    public Object getPropertySafely(String name) {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name)) {
                return info.value;
            }
        }
        return ABSENT;
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    // The named property as a primitive: an empty element gives an empty text.
    public Object getPrimitiveProperty(String name) {
        Object value = getProperty(name);
        return value instanceof SoapObject && ((SoapObject) value).properties.isEmpty() ? new SoapPrimitive("") : value;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    // The properties as "name=value; ...": empty for an empty element.
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (PropertyInfo info : properties) {
            text.append(text.length() == 0 ? "" : "; ").append(info.name).append('=').append(info.value);
        }
        return text.toString();
    }
}
