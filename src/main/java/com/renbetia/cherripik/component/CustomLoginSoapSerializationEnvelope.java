package com.renbetia.cherripik.component;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope of the login calls. Their header elements carry the prefix "Login:", which is
 * declared here as the namespace of the called method.
 */
public class CustomLoginSoapSerializationEnvelope extends SoapSerializationEnvelope {

	public CustomLoginSoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("Login", ((SoapObject) bodyOut).getNamespace());
		super.write(writer);
	}
}
