package com.renbetia.cherripik.component;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope of the reporting calls. Their header elements (and some parameter names) carry the
 * prefix "ErrorReporting:", which is declared here as the namespace of the called method.
 */
public class CustomErrorReportSoapSerializationEnvelope extends SoapSerializationEnvelope {

	public CustomErrorReportSoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("ErrorReporting", ((SoapObject) bodyOut).getNamespace());
		super.write(writer);
	}
}
