package org.ksoap2;

/**
 * Stand-in for the ksoap2 library's HeaderProperty (not served by Maven Central): one HTTP header
 * that HttpTransportSE sends with the SOAP request.
 */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
