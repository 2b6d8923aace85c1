package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the ksoap2 library's SoapSerializationEnvelope (not served by Maven Central). It
 * writes bodyOut as a SOAP 1.1 envelope: with dotNet the properties are written in the method's
 * namespace, otherwise the method element alone is qualified and the properties have none. The
 * answer's first body element is read back; getResponse gives its first value or throws its Fault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public Object bodyIn;
	private IOException fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		SoapObject body = (SoapObject) bodyOut;
		if (dotNet) {
			sb.append('<').append(body.name).append(" xmlns=\"").append(escape(body.namespace)).append("\">");
			writeProperties(sb, body);
			sb.append("</").append(body.name).append('>');
		} else {
			sb.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escape(body.namespace)).append("\">");
			writeProperties(sb, body);
			sb.append("</n0:").append(body.name).append('>');
		}
		return sb.append("</v:Body></v:Envelope>").toString();
	}

	private static void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.propertyNames.size(); i++) {
			String name = object.propertyNames.get(i);
			Object value = object.propertyValues.get(i);
			sb.append('<').append(name).append('>');
			if (value instanceof SoapObject) {
				writeProperties(sb, (SoapObject) value);
			} else if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("not a SOAP answer: " + e.getMessage(), e);
		}
		Element body = firstElement(root, "Body");
		Element first = body == null ? null : firstElement(body, null);
		if (first == null) {
			throw new IOException("SOAP answer has no body");
		}
		if ("Fault".equals(first.getLocalName())) {
			fault = new IOException("SOAP Fault " + childText(first, "faultcode") + ": "
					+ childText(first, "faultstring"));
			bodyIn = null;
		} else {
			fault = null;
			bodyIn = object(first);
		}
	}

	private static Object read(Element element) {
		// A leaf element comes back as its text in a String here, whereas ksoap2 gives a
		// SoapPrimitive, whose toString is that same text.
		return firstElement(element, null) == null ? element.getTextContent() : object(element);
	}

	/** The response element, and each element with elements in it, as a SoapObject. */
	private static SoapObject object(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return object;
	}

	private static Element firstElement(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element parent, String localName) {
		Element child = firstElement(parent, localName);
		return child == null ? "" : child.getTextContent();
	}

	/** The first value of the response element; throws the answer's SOAP Fault. */
	public Object getResponse() throws IOException {
		if (fault != null) {
			throw fault;
		}
		if (bodyIn instanceof SoapObject) {
			SoapObject response = (SoapObject) bodyIn;
			return response.propertyValues.isEmpty() ? null : response.propertyValues.get(0);
		}
		return bodyIn;
	}
}
