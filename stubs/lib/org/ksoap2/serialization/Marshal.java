// Replacement for the ksoap2 library's Marshal interface, written for this project's calls: writes the values
// of a class that SoapSerializationEnvelope.addMapping registered it for.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
