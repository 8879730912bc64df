// Replacement for the ksoap2 library's SoapSerializationEnvelope, written for this project's calls: writes the
// output SoapObject as the Body (.NET style when dotNet is set) and reads the reply's first Body element into
// bodyIn as SoapObjects (elements with child elements, or empty) and SoapPrimitives (text-only elements).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject bodyOut;
    private final Map<Object, Marshal> marshals = new HashMap<Object, Marshal>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    // The body is literal (.NET), so values carry no xsi type: namespace and name are not written.
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        marshals.put(clazz, marshal);
    }

    // .NET: the element in its namespace as the default one, the properties in it, unprefixed;
    // otherwise the element prefixed and the properties in no namespace.
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (dotNet) {
            writer.setPrefix("", bodyOut.namespace);
        }
        writer.startTag(bodyOut.namespace, bodyOut.name);
        String namespace = dotNet ? bodyOut.namespace : "";
        for (PropertyInfo info : bodyOut.properties) {
            writer.startTag(namespace, info.name);
            if (info.value instanceof String) {
                writer.text((String) info.value);
            } else if (info.value != null) {
                Marshal marshal = marshals.get(info.type != null ? info.type : info.value.getClass());
                if (marshal == null) {
                    throw new IOException("No marshal for " + info.name + ": " + info.value.getClass().getName());
                }
                marshal.writeInstance(writer, info.value);
            }
            writer.endTag(namespace, info.name);
        }
        writer.endTag(bodyOut.namespace, bodyOut.name);
    }

    // A SOAP Fault fails the call, as an HTTP error status does.
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            throw new IOException("SOAP Fault: " + read(parser));
        }
        bodyIn = read(parser);
    }

    // Reads the element at the parser's start tag, up to its end tag.
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                PropertyInfo child = new PropertyInfo();
                child.setName(parser.getName());
                child.setValue(read(parser));
                element.addProperty(child);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return element.properties.isEmpty() && text.length() > 0 ? new SoapPrimitive(text.toString()) : element;
    }
}
