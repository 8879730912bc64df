// Replacement for the ksoap2 library's SoapEnvelope, written for this project's calls: the SOAP 1.1
// frame (Envelope, Header with the headerOut elements, Body) around a body that the subclass writes and reads.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public String xsd = "http://www.w3.org/2001/XMLSchema";
    public Element[] headerOut;
    public Object bodyIn;

    // Only SOAP 1.1 (VER11) is asked for, so the version picks nothing.
    public SoapEnvelope(int version) {
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        for (int i = 0; headerOut != null && i < headerOut.length; i++) {
            if (headerOut[i] != null) {
                headerOut[i].write(writer);
            }
        }
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    // Reads up to the Body of the reply and hands its first element to parseBody; an empty Body leaves bodyIn null.
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2
                    && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    parseBody(parser);
                }
                return;
            }
        }
        throw new XmlPullParserException("SOAP reply without a Body");
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
