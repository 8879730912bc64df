/*
 * Lets a kSOAP2 envelope read and write xsd:dateTime values as java.util.Date objects. register
 * must be called on an envelope before its requests or replies carry such values.
 */
package ro.rallatro.android.taxiexpert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DateTimeMarshal implements Marshal {
    public static Class dateClass = new Date().getClass();

    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
        // Reads the element's whole text and parses it as an ISO date with time.
        return IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
    }

    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "dateTime", Date.class, this);
    }

    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared. The pattern has no zone part, so the time is written in the device's default
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        writer.text(format.format((Date) obj));
    }
}
