// Stand-in for ksoap2 (org.ksoap2.SoapFault), written for this project: a small working
// replacement. A SOAP 1.1 Fault read from an answer; getResponse() throws it.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public String faultcode;
    public String faultstring;
    public String faultactor;
    /** The text of the detail element, if any. */
    public String detail;

    /** Reads the Fault element the parser stands on, up to its END_TAG. */
    void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = SoapEnvelope.readText(parser);
            if ("faultcode".equals(name)) {
                faultcode = text;
            } else if ("faultstring".equals(name)) {
                faultstring = text;
            } else if ("faultactor".equals(name)) {
                faultactor = text;
            } else if ("detail".equals(name)) {
                detail = text;
            }
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}
