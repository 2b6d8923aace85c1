package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the access gateway (a server of the police network that can't be had here). It
 * listens on 127.0.0.1 and a free port and computes every answer from the request:
 * <ul>
 * <li>POST /connYDJW_v1/v1/upload, multipart: a TXTCONTENT in the XML form of requestdata is
 * answered in the XML form resultdata.ParseXML reads, the JSON form in the JSON form ParseJSON
 * reads; the one row holds the function, the input items and the URLPARAM field, and the name and
 * size of an uploaded file part, which is stored. Any other content gets an error result. Answers
 * are GBK.</li>
 * <li>POST /connYDJW_v1/v1/commPorxy: SOAP 1.1; the method's properties are answered in
 * &lt;method&gt;Response (empty for a method without properties), a request whose AD header is
 * empty gets a SOAP Fault.</li>
 * <li>POST /connYDJW/conn/sendInfo.action: resumable transfer keyed by the Cookie field's File-Size
 * and Checksum, for upload (first round: bytes held; second round: file1 appended, a whole file
 * whose MD5 matches is stored) and download (TXTCONTENT names a stored file; 404 if unknown;
 * resumed only under the file's checksum).</li>
 * </ul>
 */
public class GatewayStandIn implements AutoCloseable {
	private static final Charset GBK = Charset.forName("GBK");
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	private final Map<String, ByteArrayOutputStream> partial = new HashMap<String, ByteArrayOutputStream>();

	public GatewayStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(executor);
		server.createContext("/connYDJW_v1/v1/upload", this::upload);
		server.createContext("/connYDJW_v1/v1/commPorxy", this::soap);
		server.createContext("/connYDJW/conn/sendInfo.action", this::transfer);
		server.start();
	}

	/** host:port, the form of the provider's IPCONNYDJW value */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void store(String name, byte[] data) {
		stored.put(name, data);
		notifyAll();
	}

	/** The stored file, waiting up to waitMillis for a transfer still under way. */
	public synchronized byte[] stored(String name, long waitMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + waitMillis;
		while (!stored.containsKey(name) && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return stored.get(name);
	}

	@Override
	public void close() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---- multipart ----

	private static final class Part {
		String filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private static Map<String, Part> parts(HttpExchange exchange) throws IOException {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(
				String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!b.find()) {
			return parts;
		}
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
		String delimiter = "--" + b.group(1);
		int at = body.indexOf(delimiter);
		while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
			int start = body.indexOf("\r\n", at) + 2;
			int next = body.indexOf("\r\n" + delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = body.indexOf("\r\n\r\n", start);
			String headers = new String(body.substring(start, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			Part part = new Part();
			part.filename = filename.find() ? filename.group(1) : null;
			part.data = body.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (name.find()) {
				parts.put(name.group(1), part);
			}
			at = next + 2;
		}
		return parts;
	}

	private static Part filePart(Map<String, Part> parts) {
		for (Part part : parts.values()) {
			if (part.filename != null) {
				return part;
			}
		}
		return null;
	}

	// ---- data requests ----

	/** function and input items of a requestdata in either form; null for neither */
	private static Map<String, String> request(String text) {
		Map<String, String> items = new LinkedHashMap<String, String>();
		try {
			if (text.startsWith("<")) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(text))).getDocumentElement();
				items.put("FUNCTION", root.getElementsByTagName("function").item(0).getTextContent());
				for (Node n = root.getElementsByTagName("inputItem").item(0); n != null; n = n.getNextSibling()) {
					Element item = (Element) n;
					items.put(item.getElementsByTagName("name").item(0).getTextContent(),
							item.getElementsByTagName("value").item(0).getTextContent());
				}
			} else if (text.startsWith("{")) {
				JSONObject json = new JSONObject(text);
				items.put("FUNCTION", json.getString("FUNCTION"));
				JSONObject input = json.getJSONArray("INPUT").getJSONObject(0);
				for (Iterator<String> it = input.keys(); it.hasNext();) {
					String key = it.next();
					items.put(key, input.getString(key));
				}
			} else {
				return null;
			}
			return items;
		} catch (Exception e) {
			return null;
		}
	}

	private void upload(HttpExchange exchange) throws IOException {
		Map<String, Part> parts = parts(exchange);
		Part txt = parts.get("TXTCONTENT");
		String text = txt == null ? "" : txt.text().trim();
		Map<String, String> row = text.isEmpty() ? new LinkedHashMap<String, String>() : request(text);
		Part file = filePart(parts);
		String answer;
		if (row == null || (text.isEmpty() && file == null)) {
			answer = xml("error", "request is neither requestdata XML nor JSON", null);
		} else {
			if (parts.containsKey("URLPARAM")) {
				row.put("URLPARAM", parts.get("URLPARAM").text());
			}
			if (file != null) {
				store(file.filename, file.data);
				row.put("FILENAME", file.filename);
				row.put("FILESIZE", String.valueOf(file.data.length));
			}
			answer = text.startsWith("{") ? json(row) : xml("sucess", "成功", row);
		}
		send(exchange, 200, answer.getBytes(GBK));
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String xml(String code, String message, Map<String, String> row) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><RESULT><TABLE><errorcode>")
				.append(code).append("</errorcode><errormessage>").append(escape(message))
				.append("</errormessage></TABLE>");
		if (row != null) {
			sb.append("<TR>");
			for (Map.Entry<String, String> e : row.entrySet()) {
				sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
			sb.append("</TR>");
		}
		return sb.append("</RESULT>").toString();
	}

	private static String json(Map<String, String> row) {
		try {
			return new JSONObject().put("ERRORCODE", "sucess").put("ERRORMESSAGE", "成功")
					.put("OUTPUT", new JSONArray().put(new JSONObject(row))).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- SOAP ----

	private void soap(HttpExchange exchange) throws IOException {
		String ad = exchange.getRequestHeaders().getFirst("AD");
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(SOAP_ENV).append("\"><soap:Body>");
		int status = 200;
		try {
			if (ad == null || ad.isEmpty()) {
				throw new IllegalArgumentException("AD header is empty");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element method = firstElement(firstElement(envelope));
			StringBuilder result = new StringBuilder(method.getLocalName()).append('(');
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					result.append(n.getLocalName()).append('=').append(n.getTextContent()).append(',');
				}
			}
			// a method called without properties is a void operation: its Response holds no value
			boolean returnsValue = result.charAt(result.length() - 1) == ',';
			result.setLength(result.length() - (returnsValue ? 1 : 0));
			result.append(") AD=").append(ad);
			body.append("<ns:").append(method.getLocalName()).append("Response xmlns:ns=\"")
					.append(method.getNamespaceURI()).append("\">")
					.append(returnsValue ? "<return>" + escape(result.toString()) + "</return>" : "")
					.append("</ns:").append(method.getLocalName()).append("Response>");
		} catch (Exception e) {
			status = 500;
			body.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>")
					.append(escape(String.valueOf(e.getMessage()))).append("</faultstring></soap:Fault>");
		}
		body.append("</soap:Body></soap:Envelope>");
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element in " + parent.getLocalName());
	}

	// ---- resumable transfer ----

	private void transfer(HttpExchange exchange) throws IOException {
		Map<String, Part> parts = parts(exchange);
		String cookie = parts.containsKey("Cookie") ? parts.get("Cookie").text() : "";
		// File-Size only at the start of one of the Cookie's ';'-separated fields
		Matcher size = Pattern.compile("(?<![^;])File-Size=(\\d+)").matcher(cookie);
		Matcher sum = Pattern.compile("Checksum=(\\w*)").matcher(cookie);
		long fileSize = size.find() ? Long.parseLong(size.group(1)) : 0;
		String checksum = sum.find() ? sum.group(1) : "";
		String text = parts.containsKey("TXTCONTENT") ? parts.get("TXTCONTENT").text().trim() : "";
		Part file = parts.get("file1");

		if (text.contains("UploadFirstRequest")) {
			long held;
			synchronized (this) {
				ByteArrayOutputStream part = partial.get(checksum);
				held = part == null ? 0 : part.size();
			}
			exchange.getResponseHeaders().set("File-Size", String.valueOf(held));
			send(exchange, 200, new byte[0]);
		} else if (file != null) {
			synchronized (this) {
				ByteArrayOutputStream part = partial.get(checksum);
				if (part == null) {
					partial.put(checksum, part = new ByteArrayOutputStream());
				}
				part.write(file.data);
				if (part.size() >= fileSize) {
					partial.remove(checksum);
					if (part.size() == fileSize && md5(part.toByteArray()).equals(checksum)) {
						store(file.filename, part.toByteArray());
					}
				}
			}
			send(exchange, 200, new byte[0]);
		} else {
			Map<String, String> request = request(text);
			String name = request != null && request.containsKey("FILENAME") ? request.get("FILENAME") : text;
			byte[] data;
			synchronized (this) {
				data = stored.get(name);
			}
			if (data == null) {
				send(exchange, 404, new byte[0]);
				return;
			}
			String md5 = md5(data);
			int offset = checksum.equals(md5) ? (int) Math.min(fileSize, data.length) : 0;
			exchange.getResponseHeaders().set("File-Size", String.valueOf(data.length));
			exchange.getResponseHeaders().set("Checksum", md5);
			send(exchange, 200, Arrays.copyOfRange(data, offset, data.length));
		}
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- plumbing ----

	/** The whole body: a request that ends before its body does is refused, as by a real server. */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A client that closes without reading the answer is no error here. */
	private static void send(HttpExchange exchange, int status, byte[] body) {
		try {
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (IOException e) {
			exchange.close();
		}
	}
}
