package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the ksoap2 library's SoapEnvelope (not served by Maven Central): the SOAP version
 * and the body that goes out; the transport writes the envelope and hands it the answer to parse.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	public Object bodyOut;

	protected SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request document. */
	public abstract String write();

	/** Reads the answer; a SOAP Fault is kept and thrown when the response is asked for. */
	public abstract void parse(InputStream in) throws IOException;
}
