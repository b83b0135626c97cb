// Stand-in for ksoap2 (org.ksoap2.serialization.SoapSerializationEnvelope), written for this
// project: a small working replacement. Writes the SoapObject set with setOutputSoapObject into
// the Body (dotNet: the method element takes its namespace as default xmlns and the parameters
// are unprefixed) and reads the answer's Body into SoapObject / SoapPrimitive trees: an element
// holding text becomes a SoapPrimitive, one with child elements (or none at all) a SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET document/literal style. */
    public boolean dotNet;
    /** When true, a value whose class is its property's declared type gets no i:type. */
    public boolean implicitTypes;

    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** When true (the default) the method element gets id="o0" and c:root="1". */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** The first child of the answer's body element; throws the fault if the answer was one. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        return body.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) {
            writer.setPrefix("", request.getNamespace());
        }
        writer.startTag(request.getNamespace(), request.getName());
        if (addAdornments) {
            writer.attribute(null, "id", "o0");
            writer.attribute(ENC, "root", "1");
        }
        PropertyInfo p = new PropertyInfo();
        for (int i = 0; i < request.getPropertyCount(); i++) {
            request.getPropertyInfo(i, p);
            writer.startTag(p.namespace, p.name);
            if (p.value == null) {
                writer.attribute(XSI, "null", "true");
            } else {
                if (!implicitTypes || p.value.getClass() != p.type) {
                    writer.attribute(XSI, "type", writer.getPrefix(XSD, true) + ":" + xsdType(p.value));
                }
                writer.text(p.value.toString());
            }
            writer.endTag(p.namespace, p.name);
        }
        writer.endTag(request.getNamespace(), request.getName());
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        }
        return "string";
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return read(parser);
    }

    /** Reads the element the parser stands on, up to its END_TAG. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = null;
        SoapObject object = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.TEXT) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    if (text != null && text.toString().trim().length() > 0) {
                        throw new XmlPullParserException("text and elements mixed in " + name, parser, null);
                    }
                    object = new SoapObject(namespace, name);
                }
                PropertyInfo child = new PropertyInfo();
                child.name = parser.getName();
                child.namespace = parser.getNamespace();
                child.value = read(parser);
                object.addProperty(child);
            }
        }
        if (object != null) {
            return object;
        }
        if (text != null) {
            return new SoapPrimitive(text.toString());
        }
        return new SoapObject(namespace, name);
    }
}
