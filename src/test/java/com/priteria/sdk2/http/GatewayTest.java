/*
 * Drives hinetwork and the related request classes end to end against GatewayStandIn, a local HTTP
 * server created on a free port for each test and stopped afterwards. Its host and port go into
 * the user-data provider row as IPCONNYDJW, which is where the client sends requests. The tests
 * cover synchronous and asynchronous data requests in XML and JSON, file upload, saving an answer
 * to a file, resumable transfer keyed by MD5, uploads built by the caller, SOAP calls, and the
 * error results for an unbound handset, bad input, a stopped server and no network. Asynchronous
 * outcomes arrive both as Bundles on a main-looper Handler and through hinetworkinterface
 * callbacks. Both are gathered in synchronized lists that the tests poll.
 */
package com.priteria.sdk2.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priteria.sdk.data.CoreData;
import com.priteria.sdk.data.HttpReborn;
import com.priteria.sdk.data.UploadReborn;
import com.priteria.sdk2.http.data.HttpSoapReborn;
import com.priteria.sdk2.http.data.HttpUploadReborn;
import com.priteria.sdk2.http.data.Quest;
import com.priteria.sdk2.http.data.requestdata;
import com.priteria.sdk2.http.data.resultdata;
import com.priteria.sdk2.http.v2.HttpSoapQuest;

import com.android.okhttp.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;
import standin.UserDataProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private GatewayStandIn gateway;
	/**
	 * Holds the Bundle of every Message that hinetwork posts to the handler, in arrival order.
	 * count locks the list while it iterates over it.
	 */
	private final List<Bundle> messages = Collections.synchronizedList(new ArrayList<Bundle>());
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.getData());
		}
	};
	/**
	 * Parsed results and raw answer buffers passed to the callbacks below, in call order.
	 */
	private final List<resultdata> results = Collections.synchronizedList(new ArrayList<resultdata>());
	private final List<byte[]> buffers = Collections.synchronizedList(new ArrayList<byte[]>());
	private hinetwork net;
	private final hinetworkinterface callbacks = new hinetworkinterface() {
		public void writeBuffer(byte[] buf, String uri, String filename) {
			buffers.add(buf);
		}

		public void RequstData(resultdata data, String uri, String filename) {
			results.add(data);
		}
	};

	/** URLs open through Android's own HTTP stack, as on the handset, not the JVM's. */
	static void androidHttp() {
		try {
			// Only http is mapped to okhttp's HttpHandler; returning null for any other protocol
			// keeps the JVM's default handler for it.
			URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new HttpHandler() : null);
		} catch (Error alreadySet) {
			// one factory per JVM: set by an earlier test
		}
	}

	@Before
	public void setUp() throws Exception {
		androidHttp();
		// Clearing ConnectionLog's instance makes the log these requests write open afresh, so the
		// request counts read from it cover this test only.
		ConnectionLogTest.forget();
		gateway = new GatewayStandIn();
	}

	@After
	public void tearDown() {
		gateway.close();
	}

	private void provider() {
		// Starts from the bound-handset row that CoreDataTest builds, then points IPCONNYDJW at
		// this test's gateway. The hinetwork created afterwards therefore talks to it.
		Map<String, String> row = com.priteria.sdk.data.CoreDataTest.row();
		row.put(CoreData.IPCONNYDJW, gateway.address());
		Robolectric.setupContentProvider(UserDataProviderStandIn.class, "com.priteria.smc.userdata").setRow(row);
		// The last argument is the URL parameter that the gateway sends back as URLPARAM when a
		// request carries none of its own.
		net = new hinetwork(app, "AD1", handler, callbacks, "param");
	}

	private static requestdata query() {
		requestdata rq = new requestdata();
		rq.AddFuntionName("QueryPerson");
		// The '<' in the value shows how each answer form carries markup characters back.
		rq.AddInParam("SFZH", "110<1");
		rq.AddOutParam("NAME");
		return rq;
	}

	/**
	 * Writes the file into the per-test temporary folder, which the TemporaryFolder rule removes
	 * after the test.
	 */
	private File file(String name, byte[] content) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content);
		return file;
	}

	private void awaitMessages(String key, int over) throws InterruptedException {
		// Polls up to 500 times at 10 ms each, about 5 seconds, idling the main looper each round
		// so posted messages reach the handler. It stops once the key has at least `over`
		// MSG_REQUEST_OVER messages. On timeout it returns quietly and leaves the assertions to
		// fail.
		for (int i = 0; i < 500 && count(key, hinetwork.MSGTYPE.MSG_REQUEST_OVER) < over; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private int count(String key, int type) {
		int n = 0;
		synchronized (messages) {
			for (Bundle b : messages) {
				// A Bundle counts only if both its msgkey1 and its msg type match.
				n += key.equals(b.getString("msgkey1")) && b.getInt("msg") == type ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void dataRequestsReturnTheGatewayRows() throws Exception {
		provider();
		resultdata xml = net.RequestDataSync(query(), "", "k1", "k2");
		assertEquals(resultdata.SUCCESS, xml.getErrorCode());
		assertEquals(resultdata.SUCCESS_MSG, xml.strErrorMsg);
		assertEquals("QueryPerson", xml.get(0).get("FUNCTION"));
		// On the XML path the '<' comes back as "^lt;", while the JSON request below returns it
		// unchanged.
		assertEquals("110^lt;1", xml.get(0).get("SFZH"));

		resultdata json = net.RequestDataSyncByJson(query(), "", "k1", "k2");
		assertEquals(resultdata.SUCCESS, json.getErrorCode());
		assertEquals("110<1", json.get(0).get("SFZH"));

		File photo = file("photo.jpg", new byte[] { 1, 2, 3, 0, 4 });
		// An empty text with a file path uploads the file alone; the gateway answers with its name
		// and size. stored waits 0 ms because the call has already returned.
		resultdata upload = net.RequestDataSync("", photo.getPath(), "k1", "k2");
		assertEquals("photo.jpg", upload.get(0).get("FILENAME"));
		assertEquals("5", upload.get(0).get("FILESIZE"));
		assertArrayEquals(new byte[] { 1, 2, 3, 0, 4 }, gateway.stored("photo.jpg", 0));
		// Each of the three synchronous calls also passed its result to RequstData.
		assertEquals(3, results.size());

		// every request is logged, not only the first
		String log = new String(Files.readAllBytes(new File(ConnectionLog.getConnectionLog(app).getPath()).toPath()));
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of times the upload URL appears, even when a match ends the text.
		assertEquals(3, log.split("/connYDJW_v1/v1/upload", -1).length - 1);
	}

	@Test
	public void requestAndAnswerForms() throws Exception {
		// a cleared request sends none of its earlier parameters, the list one included
		requestdata rq = query();
		rq.AddInListParam("IDS", List.of("1", "2"));
		rq.Clear();
		rq.AddFuntionName("QueryCar");
		// The sent JSON is also the assertion message, so a failure shows what was sent.
		assertFalse(rq.GetRequestJsonStr(), rq.GetRequestJsonStr().contains("IDS"));

		// an empty error element reads as empty, and the rows stay
		resultdata r = new resultdata();
		assertTrue(r.ParseXML("<RESULT><TABLE><errorcode></errorcode><errormessage>m</errormessage></TABLE>"
				+ "<TR><NAME>x</NAME></TR></RESULT>"));
		assertEquals("", r.getErrorCode());
		assertEquals("x", r.get(0).get("NAME"));
	}

	@Test
	public void asyncRequestsReachInterfaceAndHandler() throws Exception {
		provider();
		// Both calls return at once; awaitMessages then idles the main looper until each key's
		// MSG_REQUEST_OVER arrives.
		net.RequestDataASync(query(), "", "xml", "x");
		net.RequestDataASyncByJson(query(), "", "json", "j", "byJson");
		awaitMessages("xml", 1);
		awaitMessages("json", 1);
		assertEquals(2, results.size());
		TreeSet<String> urlParams = new TreeSet<String>();
		for (resultdata r : results) {
			assertEquals("QueryPerson", r.get(0).get("FUNCTION"));
			urlParams.add(r.get(0).get("URLPARAM"));
		}
		// the JSON call sends the URL parameter it was given, the other the constructor's
		assertEquals(new TreeSet<String>(List.of("byJson", "param")), urlParams);
		// The XML call also sends at least one MSG_REQUEST_STEP progress message before its end.
		assertTrue(count("xml", hinetwork.MSGTYPE.MSG_REQUEST_STEP) >= 1);
	}

	@Test
	public void fileRequestsSaveTheAnswer() throws Exception {
		provider();
		File saved = new File(folder.getRoot(), "answer.xml");
		// The saved answer is GBK, the gateway's encoding. The same bytes were handed to
		// writeBuffer in pieces, and joining those pieces must give back the file exactly.
		assertTrue(net.RequestFileSync(query(), "", saved.getPath(), "f", "1"));
		resultdata r = new resultdata();
		assertTrue(r.ParseXML(new String(Files.readAllBytes(saved.toPath()), "GBK")));
		assertEquals("QueryPerson", r.get(0).get("FUNCTION"));
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		for (byte[] buffer : buffers) {
			received.write(buffer);
		}
		assertArrayEquals(Files.readAllBytes(saved.toPath()), received.toByteArray());

		File savedJson = new File(folder.getRoot(), "answer.json");
		net.RequestFileASyncByJson(query(), "", savedJson.getPath(), "fj", "2", "unused");
		awaitMessages("fj", 1);
		assertTrue(r.ParseJSON(new String(Files.readAllBytes(savedJson.toPath()), "GBK")));
		assertEquals("110<1", r.get(0).get("SFZH"));
		// One more idle delivers any step messages for key "f" that are still queued; the
		// synchronous file request must have sent at least two.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(count("f", hinetwork.MSGTYPE.MSG_REQUEST_STEP) >= 2);

		// stopDownloadFile ends the running download: the call reports false
		final hinetwork[] stopping = new hinetwork[1];
		// A one-element array lets the anonymous callback reach the hinetwork it is handed to,
		// which doesn't exist yet while the callback is being built. The handler is null, so only
		// the callbacks see this download.
		stopping[0] = new hinetwork(app, "AD1", null, new hinetworkinterface() {
			public void writeBuffer(byte[] buf, String uri, String filename) {
				stopping[0].stopDownloadFile();
			}

			public void RequstData(resultdata data, String uri, String filename) {
			}
		}, "");
		assertFalse(stopping[0].RequestFileSync(query(), "", saved.getPath(), "s", "1"));

		// an error midway through the download fails the call too
		hinetwork failing = new hinetwork(app, "AD1", null, new hinetworkinterface() {
			public void writeBuffer(byte[] buf, String uri, String filename) {
				throw new IllegalStateException("no room for the data");
			}

			public void RequstData(resultdata data, String uri, String filename) {
			}
		}, "");
		assertFalse(failing.RequestFileSync(query(), "", saved.getPath(), "e", "1"));
	}

	/**
	 * Records start and end calls as text and sums the lengths passed to onRequest, so a test can
	 * compare the whole event sequence and the total byte count.
	 */
	private static class Recorder implements hinetwork.FileRequestListener {
		final List<String> events = new ArrayList<String>();
		int bytes;

		public void start(int totalSize, int offset, String checksum) {
			events.add("start " + totalSize + " " + offset + " " + checksum);
		}

		public void onRequest(int length) {
			bytes += length;
		}

		public void end() {
			events.add("end");
		}
	}

	@Test
	public void resumableTransferRoundTrips() throws Exception {
		provider();
		byte[] content = new byte[30000];
		// Seed 7 yields the same 30000 bytes on every run; their MD5 is the checksum that both
		// directions of the transfer report in start.
		new Random(7).nextBytes(content);
		String md5 = GatewayStandIn.md5(content);
		Recorder up = new Recorder();
		net.setFileUpListener(up);
		// The non-ASCII file name checks that it survives the multipart headers, which the gateway
		// decodes as UTF-8. stored allows up to 5000 ms for the file to appear.
		net.fileUp("<request><function>Upload</function></request>", file("笔录.bin", content).getPath());
		assertArrayEquals(content, gateway.stored("笔录.bin", 5000));
		// A fresh upload starts at offset 0, and the onRequest lengths add up to the full 30000
		// bytes.
		assertEquals(List.of("start 30000 0 " + md5, "end"), up.events);
		assertEquals(30000, up.bytes);

		Recorder down = new Recorder();
		net.setFileDownListener(down);
		File copy = new File(folder.getRoot(), "copy.bin");
		net.fileDown("笔录.bin", copy.getPath());
		assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
		assertEquals(List.of("start 30000 0 " + md5, "end"), down.events);

		// a download broken off after its first chunk resumes from what the .tmp file holds
		File part = new File(folder.getRoot(), "part.bin");
		File tmp = new File(folder.getRoot(), "part.bin.tmp");
		net.setFileDownListener(new Recorder() {
			@Override
			public void onRequest(int length) {
				throw new IllegalStateException("broken off");
			}
		});
		// The listener throws on the first chunk, so fileDown stops with that exception and leaves
		// the data received so far in part.bin.tmp.
		assertThrows(IllegalStateException.class, () -> net.fileDown("笔录.bin", part.getPath()));
		// The resumed call must report this length as its offset. The gateway resumes only when
		// the checksum sent matches the stored file's MD5; otherwise it starts again from 0.
		long held = tmp.length();
		down.events.clear();
		net.setFileDownListener(down);
		net.fileDown("笔录.bin", part.getPath());
		assertEquals(List.of("start 30000 " + held + " " + md5, "end"), down.events);
		assertArrayEquals(content, Files.readAllBytes(part.toPath()));
		// A download that completes leaves no .tmp file behind.
		assertFalse(tmp.exists());
	}

	@Test
	public void uploadRequestsBuiltByTheCaller() throws Exception {
		provider();
		UploadReborn upload = new UploadReborn(app, "AD1");
		upload.addParameter("kind", "photo");
		upload.setFilePart("photo", file("scene.jpg", new byte[] { 9, 8, 7 }));
		// a plain-HTTP client: the framework's own org.apache.http.conn.ssl classes shadow the
		// library's SSL factory, on the handset as under Robolectric
		try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(
				new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.INSTANCE).build())).build()) {
			// getHttpPost builds the multipart request for the gateway's upload URL; the GBK XML
			// answer names the file part and gives its size.
			HttpResponse response = client.execute(upload.getHttpPost());
			resultdata r = new resultdata();
			assertTrue(r.ParseXML(EntityUtils.toString(response.getEntity(), "GBK")));
			assertEquals("scene.jpg", r.get(0).get("FILENAME"));
			assertEquals("3", r.get(0).get("FILESIZE"));
		}
		assertArrayEquals(new byte[] { 9, 8, 7 }, gateway.stored("scene.jpg", 0));
		// Added parameters travel as a JSON object in the PARAMETERS header, not as form fields.
		assertEquals("{\"kind\":\"photo\"}", value(upload.getHeaders(), "PARAMETERS"));
		assertEquals("http://" + gateway.address() + "/connYDJW_v1/v1/upload",
				new HttpReborn(app, "AD1").getAccessUploadUrl());

		HttpUploadReborn reborn = new HttpUploadReborn(app, "AD2", "CAD", "param", "", false, "/tmp/x");
		reborn.AddParam("a", "1");
		reborn.CreateParams();
		// After CreateParams, the headers hold the added parameter as JSON and take USERLOGINID
		// from the provider row.
		assertEquals("{\"a\":\"1\"}", value(reborn.getHeaders(), "PARAMETERS"));
		assertEquals("012345", value(reborn.getHeaders(), "USERLOGINID"));
		assertEquals("http://" + gateway.address() + "/connYDJW_v1/v1/upload", reborn.getURL());

		Quest quest = new Quest();
		quest.setAd("AD3");
		quest.setImei("860000000000001");
		// Serialized with Jackson, Quest has exactly these ten upper-case keys, including ones
		// that were never set.
		JSONObject json = new JSONObject(new ObjectMapper().writeValueAsString(quest));
		assertEquals("AD3", json.getString("AD"));
		assertEquals(new TreeSet<String>(List.of("AD", "CLIENTAD", "IMEI", "USERLOGINID", "TFID", "SIMSN",
				"URLPARAM", "VERSION", "ISBASE64", "PARAMETERS")), keys(json));
	}

	/**
	 * Returns the value of the first pair with that name, or null when there is none.
	 */
	private static String value(List<NameValuePair> pairs, String name) {
		for (NameValuePair pair : pairs) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}

	private static TreeSet<String> keys(JSONObject json) {
		TreeSet<String> keys = new TreeSet<String>();
		json.keys().forEachRemaining(keys::add);
		return keys;
	}

	@Test
	public void soapQuestReturnsTheGatewayAnswer() throws Exception {
		provider();
		HttpSoapReborn soap = new HttpSoapReborn(app, "http://ws.example/", "queryPerson", "AD1", "CAD",
				"param", "", false);
		soap.addProperty("sfzh", "110");
		soap.addProperty("page", 2);
		// The gateway answers with the method name, each property as name=value and the AD header,
		// and HttpSoapQuest returns that answer; the int property arrives as the text "2".
		assertEquals("queryPerson(sfzh=110,page=2) AD=AD1", HttpSoapQuest.quest(soap).toString());
		// a void operation answers with no value
		assertNull(HttpSoapQuest.quest(new HttpSoapReborn(app, "http://ws.example/", "ping", "AD1", "CAD",
				"param", "", false)));
	}

	@Test
	public void errorPaths() throws Exception {
		// no provider data: the handset is not bound
		hinetwork unbound = new hinetwork(app, "AD1", null, null, "");
		assertEquals(hinetwork.CLIENT_NOT_BIND, unbound.RequestDataSync(query(), "", "", "").strErrorMsg);
		File report = file("r.bin", new byte[] { 1 });
		// fileUp reports the same unbound state by throwing an IOException whose message is
		// CLIENT_NOT_BIND.
		assertEquals(hinetwork.CLIENT_NOT_BIND,
				assertThrows(IOException.class, () -> unbound.fileUp("x", report.getPath())).getMessage());

		provider();
		assertEquals("Text context is empty", net.RequestDataSync("", "", "", "").getErrorCode());
		assertEquals(hinetwork.REQUEST_EMPTY,
				assertThrows(IOException.class, () -> net.fileDown("", report.getPath())).getMessage());
		// Text that is neither XML nor JSON gets the gateway's "error" result.
		assertEquals("error", net.RequestDataSync("plain words", "", "", "").getErrorCode());
		// An unknown file name makes the gateway answer 404, and fileDown turns that into an
		// IOException.
		assertThrows(IOException.class, () -> net.fileDown("missing.bin", report.getPath()));
		HttpSoapReborn noAd = new HttpSoapReborn(app, "http://ws.example/", "m", "", "", "", "", false);
		assertTrue(assertThrows(Exception.class, () -> HttpSoapQuest.quest(noAd)).getMessage()
				.contains("AD header is empty"));

		// With the gateway stopped the connection fails; the request returns "Exception error"
		// instead of throwing.
		gateway.close();
		assertEquals("Exception error", net.RequestDataSync(query(), "", "", "").getErrorCode());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This check runs last because it removes the active network from the shadow
		// ConnectivityManager. Both the data request and fileDown then fail with
		// NETWORK_NOT_AVAILABLE.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(hinetwork.NETWORK_NOT_AVAILABLE, net.RequestDataSync(query(), "", "", "").strErrorMsg);
		assertEquals(hinetwork.NETWORK_NOT_AVAILABLE,
				assertThrows(IOException.class, () -> net.fileDown("x", report.getPath())).getMessage());
	}
}
