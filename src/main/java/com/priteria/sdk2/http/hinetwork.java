/*
 * Builds multipart/form-data POST requests for an Android app and sends them over
 * HttpURLConnection. Every request carries the device fields MD, AD and TOLISTID, plus an optional
 * TXTCONTENT text part and an optional file part. The Request* methods run the inner SendRequest
 * either on the calling thread or on a new ProgressThread or RequestThread. SendRequest checks the
 * network and the binding, writes the body, then parses the text reply into a resultdata or
 * streams the body into a save file, reporting through the Handler and hinetworkinterface.
 * fileDown and fileUp post to a fixed action under the CoreData access address and resume
 * interrupted transfers.
 */
package com.priteria.sdk2.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priteria.sdk.data.CoreData;
import com.priteria.sdk.data.HttpReborn;
import com.priteria.sdk2.http.data.requestdata;
import com.priteria.sdk2.http.data.resultdata;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * 
 * hinetwork 连接网络获取数据类
 * 
 */
public class hinetwork {
	/**
	 * Used by the connectivity checks, by the lazily opened log and by each HttpReborn that a
	 * SendRequest builds.
	 */
	private Context context = null;

	/**
	 * May be null, in which case SendMessage posts nothing and callers get no progress or
	 * completion messages.
	 */
	private Handler handler = null;

	/**
	 * May be null. Data requests pass it the parsed resultdata, and file requests pass it a copy
	 * of each chunk they read.
	 */
	private hinetworkinterface netInterFace = null;

	/**
	 * Built in the constructor from the context. It supplies MD, the TOLISTID number and the
	 * access address used as the base URL.
	 */
	private CoreData coreData = null;

	/**
	 * Sent as the AD form field on every request and given to each HttpReborn.
	 */
	private String AD = "";

	/**
	 * Default URL parameter: each new SendRequest copies it, and the *ByJson file and asynchronous
	 * calls replace the copy with their own.
	 */
	private String urlParms = "";

	/**
	 * Selects how SendRequest treats the reply: decoded and parsed into the result, as opposed to
	 * the file type below, which writes the raw body to strSaveFile.
	 */
	private static final int NETWORK_RQ_REQUST_DATA = 0;

	private static final int NETWORK_RQ_REQUST_FILE = 1;

	/**
	 * Appended to m_strURLBaseEX by getHttpURLConnection, so it applies only to fileDown and
	 * fileUp; SendRequest takes its URL from HttpReborn instead.
	 */
	private static final String strSendURLBase = "/connYDJW/conn/sendInfo.action";

	private String m_strURLBaseEX = "";

	/**
	 * 600000 ms is ten minutes; the same value serves as the default for both timeouts.
	 */
	public static final int DEFAULT_READ_TIME_OUT = 600000;

	public static final int CONNECT_TIME_OUT = 600000;

	/**
	 * The connect timeout is applied by Send, SendByJson and getHttpURLConnection alike.
	 */
	private int mConnectTimeout = CONNECT_TIME_OUT;

	/**
	 * Read by Send and by the two-argument SendByJson when the request runs, so a later
	 * setReadTimeOut affects requests started after it.
	 */
	private int mReadTimeOut = DEFAULT_READ_TIME_OUT;

	/**
	 * 系统异常失败 设置默认 0 为正常访问 其他为异常访问
	 */
	public static final int SEVER_EXCEPTION = -1;
	public static final int CLIENT_EXCEPTION = -2;
	public static final int SUCCESS = 0;

	/**
	 * 日志记录对象
	 */
	private ConnectionLog mLog;

	/**
	 * 同步文件请求的SendRequest引用，用于停止下载
	 */
	private SendRequest mRequest;

	/**
	 * 日志的打印
	 */
	public void log(String message) {
		// mLog is null on the first call and again after each CloseLog, so the next message
		// fetches the shared log again.
		if (mLog == null) {
			mLog = ConnectionLog.getConnectionLog(context);
			// CloseLog closed the shared log's writer after the previous request: reopen it.
			if (mLog != null) {
				mLog.open();
			}
		}
		if (mLog != null) {
			// When getConnectionLog returns null the message is dropped without error.
			mLog.println(context, message);
		}
	}

	/**
	 * 关闭日志记录
	 */
	private void CloseLog() {
		// Runs at the end of every SendRequest, on success and on failure, so each request starts
		// its logging afresh.
		if (mLog != null) {
			mLog.close();
			mLog = null;
		}
	}

	/**
	 * 设置请求数据的读取超时时间
	 * 
	 * @param timeoutMillis
	 *            读取超时时间
	 */
	public void setReadTimeOut(int timeoutMillis) {
		mReadTimeOut = timeoutMillis;
	}

	/**
	 * 本地网络没有连接
	 */
	public static final String NETWORK_NOT_AVAILABLE = "本地网络未连接";

	/**
	 * 请求为空
	 */
	public static final String REQUEST_EMPTY = "请求为空";

	/**
	 * 终端没有经过码号平台绑定
	 */
	public static final String CLIENT_NOT_BIND = "终端没有经过码号平台绑定";

	/**
	 * 请求错误中不能为文件夹的错误提示
	 */
	public static final String DONT_BE_DIR = "不能为文件夹";

	/**
	 * 服务器返回的文件大小有问题的错误提示
	 */
	public static final String SERVER_FILE_SIZE_ERROR = "服务器返回的文件大小有误";

	/**
	 * 下载未完成的错误提示
	 */
	public static final String DOWNLOAD_UNCOMPELETE = "文件下载未完成";

	/**
	 * 上传文件不存在的错误提示
	 */
	public static final String FILE_ISNOT_EXISTS = "文件不存在";

	/**
	 * Each part opens with "--" plus the boundary, and the closing delimiter adds a second "--"
	 * after the boundary.
	 */
	private static final String S_PREFIX = "--";

	/**
	 * Multipart framing uses CRLF line ends, both after header lines and after each part's
	 * content.
	 */
	private static final String S_LINEND = "\r\n";

	private static final String S_MULTIPART_FROM_DATA = "multipart/form-data";

	private static final String S_CHARSET = "UTF-8";

	/**
	 * Fixed TXTCONTENT of fileUp's first request, which only asks the server how many bytes of the
	 * file it already holds.
	 */
	private static final String sUploadFirstRequestTxt = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><request><function>UploadFirstRequest</function></request>";

	/**
	 * 初始化网络连接参数
	 * 
	 * @param context
	 *            android上下文信息
	 * @param AD
	 *            应用程序AD标识
	 * @param handler
	 *            Android消息使用处理引用
	 * @param netInterFace
	 *            请求结果回调接口
	 * @param urlParms
	 *            url参数
	 */
	public hinetwork(Context context, String AD, Handler handler,
			hinetworkinterface netInterFace, String urlParms) {
		// coreData has to exist before SetIPAddress, because the base address is read from its
		// access URL.
		coreData = new CoreData(context);
		SetIPAddress("http://" + coreData.getAccessUrl());
		this.context = context;
		this.AD = AD;
		this.urlParms = urlParms;
		this.handler = handler;
		this.netInterFace = netInterFace;
	}

	/**
	 * 初始化网络参数中的地址信息
	 */
	private void SetIPAddress(String strIP) {
		m_strURLBaseEX = strIP;
	}

	/**
	 * 设置请求数据的连接超时时间
	 * 
	 * @param timeOut
	 *            连接超时时间
	 */
	public void setConnectTimeout(int timeOut) {
		// Used by every connection this class opens, including those from getHttpURLConnection.
		mConnectTimeout = timeOut;
	}

	/**
	 * 发送消息的类型 用来在处理时判断消息的类型
	 */
	public class MSGTYPE {
		/**
		 * Stored under the "msg" bundle key: STEP before the reply is read and after each file
		 * chunk, OVER once when a request ends, whether it succeeded or failed.
		 */
		public static final int MSG_REQUEST_OVER = 1;
		public static final int MSG_REQUEST_STEP = 2;
	}

	/**
	 * 同步请求数据
	 * 
	 * @param strContext
	 *            发送的文本内容
	 * @param strFileIO
	 *            上传文件路径
	 * @return 响应信息
	 */
	public resultdata RequestDataSync(String strContext, String strFileIO,
			String msgkey1, String msgkey2) {
		// Blocks the caller for the whole exchange. A failure shows only in the returned result's
		// strErrorCode and strErrorMsg, since the boolean from Send is dropped.
		SendRequest sr = new SendRequest("", msgkey1, msgkey2,
				NETWORK_RQ_REQUST_DATA);
		sr.Send(strContext, strFileIO);
		return sr.rq;
	}

	/**
	 * 同步请求数据
	 * 
	 * @param rq
	 *            发送的文本内容
	 * @param strFileIO
	 *            上传文件路径
	 * @return 响应信息
	 */
	public resultdata RequestDataSync(requestdata rq, String strFileIO,
			String msgkey1, String msgkey2) {
		SendRequest sr = new SendRequest("", msgkey1, msgkey2,
				NETWORK_RQ_REQUST_DATA);
		// The text from GetRequest is sent as TXTCONTENT and the reply is parsed with ParseXML.
		sr.Send(rq.GetRequest(), strFileIO);
		return sr.rq;
	}

	/**
	 * The body is the JSON string from GetRequestJsonStr, the reply goes through ParseJSON, and
	 * the read timeout is the instance's mReadTimeOut.
	 */
	public resultdata RequestDataSyncByJson(requestdata rq, String strFileIO,
			String msgkey1, String msgkey2) throws JSONException {
		SendRequest sr = new SendRequest("", msgkey1, msgkey2,
				NETWORK_RQ_REQUST_DATA);
		sr.SendByJson(rq.GetRequestJsonStr(), strFileIO);
		return sr.rq;
	}

	/**
	 * 同步请求数据
	 * 
	 * @param rq
	 *            发送的文本内容
	 * @param strFileIO
	 *            上传文件路径
	 * @param readTimeout
	 *            读取超时时间
	 * @return 响应信息
	 */
	public resultdata RequestDataSyncByJson(requestdata rq, String strFileIO,
			String msgkey1, String msgkey2, int readTimeout)
			throws JSONException {
		SendRequest sr = new SendRequest("", msgkey1, msgkey2,
				NETWORK_RQ_REQUST_DATA);
		// readTimeout applies to this request only; mReadTimeOut is left unchanged.
		sr.SendByJson(rq.GetRequestJsonStr(), strFileIO, readTimeout);
		return sr.rq;
	}

	/**
	 * 异步请求数据
	 * 
	 * @param rq
	 *            发送文本内容
	 * @param strFileIO
	 *            上传文件路径
	 * @param msgkey1
	 *            消息key1
	 * @param msgkey2
	 *            消息key2
	 */
	public void RequestDataASync(requestdata rq, String strFileIO, String msgkey1,
			String msgkey2) {
		// Returns at once. The outcome reaches the caller only through netInterFace and the
		// Handler messages, because the thread discards Send's return value.
		new ProgressThread(rq.GetRequest(), strFileIO, "", msgkey1, msgkey2,
				NETWORK_RQ_REQUST_DATA).start();
	}

	/**
	 * 异步请求数据
	 * 
	 * @param rq
	 *            发送文本内容
	 * @param strFileIO
	 *            上传文件路径
	 * @param msgkey1
	 *            消息key1
	 * @param msgkey2
	 *            消息key2
	 */
	public void RequestDataASyncByJson(requestdata rq, String strFileIO,
			String msgkey1, String msgkey2, String urlParam)
			throws JSONException {
		// urlParam replaces the instance's urlParms for this request only, and the reply is parsed
		// as JSON.
		new RequestThread(rq.GetRequestJsonStr(), strFileIO, "", msgkey1, msgkey2,
				NETWORK_RQ_REQUST_DATA, urlParam).start();
	}

	/**
	 * 同步请求文件
	 * 
	 * @param rq
	 *            发送的文本内容
	 * @param strFileIO
	 *            上传文件路径
	 * @param strSaveFile
	 *            保存文件路径
	 * @return 请求文件是否获取成功
	 */
	public boolean RequestFileSync(requestdata rq, String strFileIO,
			String strSaveFile, String msgkey1, String msgkey2) {
		// Stored so that stopDownloadFile can reach the request; this is the only method that
		// assigns mRequest, so a stop affects the most recent RequestFileSync.
		mRequest = new SendRequest(strSaveFile, msgkey1, msgkey2,
				NETWORK_RQ_REQUST_FILE);
		return mRequest.Send(rq.GetRequest(), strFileIO);
	}

	public void stopDownloadFile() {
		// Sets the flag that Send's download loop checks before each read, so reading stops after
		// the current chunk and the RequestFileSync call returns false. Since that call blocks,
		// this has to come from another thread.
		mRequest.stopIOStream();
	}

	public boolean RequestFileSyncByJson(requestdata rq, String strFileIO,
			String strSaveFile, String msgkey1, String msgkey2, String urlParam)
			throws JSONException {
		SendRequest sr = new SendRequest(strSaveFile, msgkey1, msgkey2,
				NETWORK_RQ_REQUST_FILE);
		// Sets the URL parameter on this request alone, before SendByJson builds the headers from
		// it.
		sr.urlParms = urlParam;
		return sr.SendByJson(rq.GetRequestJsonStr(), strFileIO);
	}

	/**
	 * 异步请求文件
	 * 
	 * @param rq
	 *            发送的文本内容
	 * @param strFileIO
	 *            上传文件路径
	 * @param strSaveFile
	 *            保存文件路径
	 */
	public void RequestFileASync(requestdata rq, String strFileIO,
			String strSaveFile, String msgkey1, String msgkey2) {
		// The reply is saved to strSaveFile on the new thread, and progress arrives as STEP
		// messages carrying the running byte count.
		new ProgressThread(rq.GetRequest(), strFileIO, strSaveFile, msgkey1, msgkey2,
				NETWORK_RQ_REQUST_FILE).start();
	}

	public void RequestFileASyncByJson(requestdata rq, String strFileIO,
			String strSaveFile, String msgkey1, String msgkey2, String urlParam)
			throws JSONException {
		new RequestThread(rq.GetRequestJsonStr(), strFileIO, strSaveFile, msgkey1,
				msgkey2, NETWORK_RQ_REQUST_FILE, urlParam).start();
	}

	/**
	 * 
	 * 发送请求内部类
	 * 
	 */
	private class SendRequest {
		private String strSaveFile = "";
		private String msgkey1 = "";
		private String msgkey2 = "";
		private int nType = NETWORK_RQ_REQUST_DATA;
		/**
		 * Starts as SUCCESS; each failure path overwrites both the code and the message before
		 * returning false.
		 */
		public resultdata rq = null;
		// stopDownloadFile sets it from another thread.
		private volatile boolean isBreak = false;
		// The URL parameter sent: the constructor's, or the one a JSON call is given.
		private String urlParms = hinetwork.this.urlParms;
		public void stopIOStream() {
			isBreak = true;
		}

		public SendRequest(String strSaveFile, String msgkey1, String msgkey2,
				int nType) {
			this.strSaveFile = strSaveFile;
			this.msgkey1 = msgkey1;
			this.msgkey2 = msgkey2;
			this.nType = nType;
			rq = new resultdata();
			rq.strErrorCode = resultdata.SUCCESS;
			rq.strErrorMsg = resultdata.SUCCESS_MSG;
		}

		/**
		 * Counts Wi-Fi as active only when it is enabled and the connection info reports a
		 * non-zero IP address.
		 */
		public boolean isWiFiActive(Context context) {
			WifiManager mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
			if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
				System.out.println("**** WIFI is on");
				return true;
			} else {
				System.out.println("**** WIFI is off");
				return false;
			}
		}

		/**
		 * Returns false when there is no connectivity service, no active network, or the active
		 * network is not available.
		 */
		public boolean isNetworkAvailable(Context context) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				System.out.println("**** newwork is off");
				return false;
			} else {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info == null) {
					System.out.println("**** newwork is off");
					return false;
				}
				if (info.isAvailable()) {
					System.out.println("**** newwork is on");
					return true;
				}
			}
			System.out.println("**** newwork is off");
			return false;
		}

		/**
		 * 获取文件的名称
		 * 
		 * @param pathandname
		 * @return
		 */
		public String getFileName(String pathandname) {

			int start = pathandname.lastIndexOf("/");
			// Only "/" is treated as a separator. A path without one is sent under the fixed name
			// "dorrilin.xml", and a path ending in "/" gives an empty filename.
			if (start != -1) {
				return (pathandname.substring(start + 1));
			} else {
				return "dorrilin.xml";
			}

		}

		/**
		 * Handler 发送消息
		 * 
		 * @param msgtype
		 * @param strlog
		 * @param lbytes
		 */
		public void SendMessage(int msgtype, String strlog, long lbytes) {
			// The bundle carries "msg", "recvbytes", "log" and both message keys, so one Handler
			// can tell apart replies from several requests.
			if (handler == null) {
				return;
			}
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("msg", msgtype);
			b.putLong("recvbytes", lbytes);
			b.putString("log", strlog);
			b.putString("msgkey1", msgkey1);
			b.putString("msgkey2", msgkey2);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		/**
		 * 发送请求数据
		 *
		 * @param strTxtConent
		 * @param strUploadFile
		 * @return
		 */
		public boolean Send(String strTxtConent, String strUploadFile) {
			// The checks run in a fixed order: network, then empty content, then the MD binding.
			// Each sets the error fields and returns false before any connection is opened, and
			// none of them sends a Handler message.
			Map<String, String> m_params = new HashMap<String, String>(); // key = MD, AD, TXTCONTENT, FILE1
			/**
			 * 判断网络的连接状态
			 */
			if (!isNetworkAvailable(context)) {
				rq.strErrorCode = "Local network not connect";
				rq.strErrorMsg = NETWORK_NOT_AVAILABLE;
				return false;
			}

			// Only both being empty fails; text alone or a file alone is enough to send.
			if (strTxtConent.equals("") && strUploadFile.equals("")) {
				rq.strErrorCode = "Text context is empty";
				rq.strErrorMsg = "发送的内容为空";
				return false;
			}

			String MD = coreData.getMD();
			if (MD == null || MD.equals("")) {
				rq.strErrorCode = "Machine is not bind";
				rq.strErrorMsg = CLIENT_NOT_BIND;
				return false;
			}
			/**
			 * 获取post请求url地址
			 */

			HttpReborn httpReborn = new HttpReborn(context, AD);

			// A HashMap gives no order, so the field parts go out in any order. Headers from
			// HttpReborn are added afterwards and replace any field of the same name, MD, AD or
			// TOLISTID included.
			m_params.clear();
			m_params.put("MD", MD);
			m_params.put("AD", AD);
			m_params.put("TOLISTID", coreData.getNumber());

			try {
				/*
				 * 如果有文件发送，设置其它发送内容之后再发送
				 */
				String BOUNDARY = UUID.randomUUID().toString();

				// This URL comes from HttpReborn, not from m_strURLBaseEX, which only fileDown and
				// fileUp use.
				URL url = new URL(httpReborn.getAccessUploadUrl());
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				log("访问地址：  " + url.toString());
				httpConn.setConnectTimeout(mConnectTimeout);
				httpConn.setReadTimeout(mReadTimeOut);

				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				// A chunk length of 0 selects the default chunk size, so the body streams out
				// without its total length being known in advance.
				httpConn.setChunkedStreamingMode(0);

				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("connection", "keep-alive");

				httpConn.setRequestProperty("Content-Type", S_MULTIPART_FROM_DATA
						+ ";boundary=" + BOUNDARY);
				
				// The URL parameter is handed over before getHeaders, and every returned
				// name/value pair becomes another form field.
				httpReborn.setUrlParam(urlParms);
				ArrayList<NameValuePair> nvps = httpReborn.getHeaders();
				for (NameValuePair nvp : nvps) {
					m_params.put(nvp.getName(), nvp.getValue());
				}

				// 首先组拼文本类型的参数
				StringBuilder sb = new StringBuilder();
				// For MD="abc" this emits "--<uuid>", the Content-Disposition line with name="MD",
				// the Content-Type and Content-Transfer-Encoding lines, an empty line, then "abc",
				// each ending in CRLF.
				for (Map.Entry<String, String> entry : m_params.entrySet()) {
					sb.append(S_PREFIX);
					sb.append(BOUNDARY);
					sb.append(S_LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + S_LINEND);
					sb.append("Content-Type:text/plain;charset=" + S_CHARSET
							+ S_LINEND);
					sb.append("Content-Transfer-Encoding:8bit" + S_LINEND);
					sb.append(S_LINEND);
					sb.append(entry.getValue());
					sb.append(S_LINEND);
				}

				// Opening the output stream connects, so every request property has to be set
				// before this line.
				DataOutputStream outStream = new DataOutputStream(
						httpConn.getOutputStream());
				outStream.write(sb.toString().getBytes());
				log("发送参数：" + sb.toString());
				/*
				 * 添加第二个参数（传递的是xml的消息）
				 */
				if (!strTxtConent.equals("")) {
					sb = new StringBuilder();
					sb.append(S_PREFIX);
					sb.append(BOUNDARY);
					sb.append(S_LINEND);
					sb.append("Content-Disposition: form-data; name=\"TXTCONTENT\""
							+ S_LINEND);
					sb.append("Content-Type:text/plain;charset=" + S_CHARSET
							+ S_LINEND);
					sb.append("Content-Transfer-Encoding:8bit" + S_LINEND);
					sb.append(S_LINEND);
					sb.append(strTxtConent);
					sb.append(S_LINEND);
					outStream.write(sb.toString().getBytes());
					log("发送消息：" + sb.toString());
				}

				/*
				 * 发送文件数据
				 */
				if (!strUploadFile.equals("")) {
					String fileDescribe = "Content-Disposition: form-data; name=\"file1\"; filename=\"";
					fileDescribe += getFileName(strUploadFile);
					fileDescribe += "\"";
					fileDescribe += S_LINEND;

					sb = new StringBuilder();
					sb.append(S_PREFIX);
					sb.append(BOUNDARY);
					sb.append(S_LINEND);
					sb.append(fileDescribe);
					sb.append("Content-Type:application/octet-stream;charset="
							+ S_CHARSET + S_LINEND);
					sb.append(S_LINEND);
					outStream.write(sb.toString().getBytes());
					InputStream is = new FileInputStream(strUploadFile);
					byte[] bufferFile = new byte[1024];
					int len = 0;
					while ((len = is.read(bufferFile)) != -1) {
						outStream.write(bufferFile, 0, len);
					}
					is.close();
					outStream.write(S_LINEND.getBytes());
					log("发送文件路径：" + strUploadFile);
				}

				// 请求结束标志
				byte[] end_data = (S_PREFIX + BOUNDARY + S_PREFIX + S_LINEND)
						.getBytes();
				outStream.write(end_data);
				outStream.flush();

				long lbytes = 0;
				// A STEP message with 0 bytes tells the Handler that the body is sent and the
				// reply is about to be read.
				SendMessage(MSGTYPE.MSG_REQUEST_STEP, "读取网络数据",
						lbytes);

				/*
				 * 获取响应流
				 */
				InputStream in = httpConn.getInputStream();
				byte[] buffer = new byte[10240];
				String strYD = "";

				// The reply is always decoded as GBK, whatever charset the server declares, and
				// concatenated read by read into strYD.
				if (nType == NETWORK_RQ_REQUST_DATA) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "GBK"), 10240);
					char[] bufferChar = new char[10240];
					int nlenmsg = 0;
					while ((nlenmsg = br.read(bufferChar, 0, 10240)) != -1) {
						strYD += new String(bufferChar, 0, nlenmsg);
						bufferChar = new char[10240];
					}
					// The reply is parsed before the callback, so RequstData receives the
					// filled-in result.
					rq.ParseXML(strYD);
					log("返回内容：" + strYD);
					if (netInterFace != null) {
						netInterFace.RequstData(rq, msgkey1, msgkey2);
					}
				} else if (nType == NETWORK_RQ_REQUST_FILE) {
					// A save file that already exists is truncated by the FileOutputStream below,
					// since it is not opened in append mode.
					BufferedInputStream bis = new BufferedInputStream(in);
					File saveFile = new File(strSaveFile);
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}
					// An unwritable save file sets an error code and fails the call like a stopped
					// download.
					if (!saveFile.canWrite()) {
						rq.strErrorCode = "Save file Error";
						rq.strErrorMsg = "保存文件出错";
						isBreak = true;
						SendMessage(MSGTYPE.MSG_REQUEST_STEP, "读取网络数据",
								lbytes);
						log("保存文件出错：" + strSaveFile);
					} else {
						FileOutputStream outFileStream = new FileOutputStream(
								saveFile);

						try {
							int len = 0;
							// stopIOStream() 置 isBreak 后停止读取
							while (!isBreak) {
								len = bis.read(buffer, 0, 10240);
								if (len < 0) {
									break;
								}
								// lbytes is the running total sent in every STEP message; reads of
								// 10240 and then 500 bytes report 10240 and then 10740.
								lbytes += len;
								
								if (netInterFace != null) {
									// writeBuffer gets the len bytes read, as it has no length
									// argument.
									netInterFace.writeBuffer(Arrays.copyOf(buffer, len), msgkey1,
											msgkey2);
								}
								SendMessage(MSGTYPE.MSG_REQUEST_STEP, "读取网络数据",
										lbytes);
								outFileStream.write(buffer, 0, len);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An error midway fails the request through the catch below.
							throw e;
						} finally {
							outFileStream.close();
						}
						log("保存文件成功：" + strSaveFile);
					}
				}
				// A failure while closing is only logged and does not change the return value.
				try {
					in.close();
					outStream.close();
				} catch (Exception e) {
					System.out.println("hinetwoek close input/output Stream error");
					log("hinetwoek close input/output Stream error");
				}

				httpConn.disconnect();
				// Unlike the failure path, the OVER message here carries the total bytes received.
				SendMessage(MSGTYPE.MSG_REQUEST_OVER, "请求完成", lbytes);
				log("请求完成： " + "lbytes =" + lbytes + "isBreak="+isBreak);
				CloseLog();
				// A stopped download returns false even though the partial data stays in the save
				// file, and so does one whose save file is not writable.
				if (isBreak) {
					return false;
				} else {
					return true;
				}
			} catch (Exception ex) {
				// Any exception after the checks lands here: a connect failure, an HTTP error
				// status, a save-file or upload-file error, or a rethrown read error. The Handler
				// still gets MSG_REQUEST_OVER, with 0 bytes, and the catch makes no netInterFace
				// call.
				rq.strErrorCode = "Exception error";
				rq.strErrorMsg = "请求失败,远程服务器错误";
				if (ex != null) {
					// The exception's class and every stack frame are joined into one log entry,
					// one per line.
					StackTraceElement stEle[] = ex.getStackTrace();
					StringBuffer sb = new StringBuffer();
					sb.append(ex.getClass()).append("\n");
					for (int i = 0; i < stEle.length; i++) {
						sb.append(stEle[i].toString()).append("\n");
					}
					log("请求失败：" + "Exception:" + sb.toString());
				}
				SendMessage(MSGTYPE.MSG_REQUEST_OVER, "请求完成", 0);
				log("MSGTYPE.MSG_REQUEST_OVER 请求完成---return false ");
				CloseLog();
				return false;
			}
		}

		/**
		 * 发送请求数据
		 * 
		 * @param jsonStrConent
		 * @param strUploadFile
		 * @return
		 */
		public boolean SendByJson(String jsonStrConent, String strUploadFile) {
			// The two-argument form reads with the timeout that setReadTimeOut sets.
			return SendByJson(jsonStrConent, strUploadFile, mReadTimeOut);
		}

		/**
		 * Follows the same steps as Send, but takes the read timeout as a parameter, adds a
		 * Charset request property, and parses the reply with ParseJSON. It also hands any
		 * exception to the result, and its download loop does not check isBreak.
		 */
		public boolean SendByJson(String jsonStrConent, String strUploadFile,
				int readTimeout) {
			Map<String, String> m_params = new HashMap<String, String>(); // key = MD, AD, TXTCONTENT, FILE1

			/**
			 * 判断网络的连接状态
			 */
			if (!isNetworkAvailable(context)) {
				rq.strErrorCode = "Local network not connect";
				rq.strErrorMsg = NETWORK_NOT_AVAILABLE;
				return false;
			}

			if (jsonStrConent.equals("") && strUploadFile.equals("")) {
				rq.strErrorCode = "Text context is empty";
				rq.strErrorMsg = "发送的内容为空";
				return false;
			}

			String MD = coreData.getMD();
			if (MD == null || MD.equals("")) {
				rq.strErrorCode = "Machine is not bind";
				rq.strErrorMsg = CLIENT_NOT_BIND;
				return false;
			}
			/**
			 * 获取post请求url地址
			 */

			HttpReborn httpReborn = new HttpReborn(context, AD);

			m_params.clear();
			m_params.put("MD", MD);
			m_params.put("AD", AD);
			m_params.put("TOLISTID", coreData.getNumber());

			try {
				/*
				 * 如果有文件发送，设置其它发送内容之后再发送
				 */
				String BOUNDARY = UUID.randomUUID().toString();

				URL url = new URL(httpReborn.getAccessUploadUrl());
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				log("访问地址：  " + url.toString());
				httpConn.setConnectTimeout(mConnectTimeout);
				httpConn.setReadTimeout(readTimeout);

				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				httpConn.setChunkedStreamingMode(0);

				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("connection", "keep-alive");

				// The Charset request property is set only on this path; Send and
				// getHttpURLConnection leave it out.
				httpConn.setRequestProperty("Charset", S_CHARSET);
				httpConn.setRequestProperty("Content-Type", S_MULTIPART_FROM_DATA
						+ ";boundary=" + BOUNDARY);

				httpReborn.setUrlParam(urlParms);
				ArrayList<NameValuePair> nvps = httpReborn.getHeaders();
				for (NameValuePair nvp : nvps) {
					m_params.put(nvp.getName(), nvp.getValue());
				}

				// 首先组拼文本类型的参数
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : m_params.entrySet()) {
					sb.append(S_PREFIX);
					sb.append(BOUNDARY);
					sb.append(S_LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + S_LINEND);
					sb.append("Content-Type:text/plain;charset=" + S_CHARSET
							+ S_LINEND);
					sb.append("Content-Transfer-Encoding:8bit" + S_LINEND);
					sb.append(S_LINEND);
					sb.append(entry.getValue());
					sb.append(S_LINEND);
				}

				DataOutputStream outStream = new DataOutputStream(
						httpConn.getOutputStream());
				outStream.write(sb.toString().getBytes());
				log("发送的参数：" + sb.toString());
				/*
				 * 添加第二个参数（传递的是json的消息）
				 */
				if (!jsonStrConent.equals("")) {
					sb = new StringBuilder();
					sb.append(S_PREFIX);
					sb.append(BOUNDARY);
					sb.append(S_LINEND);
					sb.append("Content-Disposition: form-data; name=\"TXTCONTENT\""
							+ S_LINEND);
					sb.append("Content-Type:text/plain;charset=" + S_CHARSET
							+ S_LINEND);
					sb.append("Content-Transfer-Encoding:8bit" + S_LINEND);
					sb.append(S_LINEND);
					sb.append(jsonStrConent);
					sb.append(S_LINEND);
					outStream.write(sb.toString().getBytes());
					log("发送的消息：" + sb.toString());
				}

				/*
				 * 发送文件数据
				 */
				if (!strUploadFile.equals("")) {
					String fileDescribe = "Content-Disposition: form-data; name=\"file1\"; filename=\"";
					fileDescribe += getFileName(strUploadFile);
					fileDescribe += "\"";
					fileDescribe += S_LINEND;

					sb = new StringBuilder();
					sb.append(S_PREFIX);
					sb.append(BOUNDARY);
					sb.append(S_LINEND);
					sb.append(fileDescribe);
					sb.append("Content-Type:application/octet-stream;charset="
							+ S_CHARSET + S_LINEND);
					sb.append(S_LINEND);
					outStream.write(sb.toString().getBytes());
					InputStream is = new FileInputStream(strUploadFile);
					byte[] bufferFile = new byte[1024];
					int len = 0;
					while ((len = is.read(bufferFile)) != -1) {
						outStream.write(bufferFile, 0, len);
					}
					is.close();
					outStream.write(S_LINEND.getBytes());
					log("发送的文件路径：" + strUploadFile);
				}

				// 请求结束标志
				byte[] end_data = (S_PREFIX + BOUNDARY + S_PREFIX + S_LINEND)
						.getBytes();
				outStream.write(end_data);
				outStream.flush();

				long lbytes = 0;
				SendMessage(MSGTYPE.MSG_REQUEST_STEP, "读取网络数据",
						lbytes);

				/*
				 * 获取响应流
				 */
				InputStream in = httpConn.getInputStream();
				byte[] buffer = new byte[10240];
				String strYD = "";

				if (nType == NETWORK_RQ_REQUST_DATA) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "GBK"), 10240);
					char[] bufferChar = new char[10240];
					int nlenmsg = 0;
					while ((nlenmsg = br.read(bufferChar, 0, 10240)) != -1) {
						strYD += new String(bufferChar, 0, nlenmsg);
						bufferChar = new char[10240];
					}
					// The raw reply is logged before ParseJSON runs, the reverse of Send's order.
					log("返回的内容：" + strYD);
					rq.ParseJSON(strYD);
					if (netInterFace != null) {
						netInterFace.RequstData(rq, msgkey1, msgkey2);
					}
				} else if (nType == NETWORK_RQ_REQUST_FILE) {
					BufferedInputStream bis = new BufferedInputStream(in);
					File saveFile = new File(strSaveFile);
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}
					if (!saveFile.canWrite()) {
						rq.strErrorCode = "Save file Error";
						rq.strErrorMsg = "保存文件出错";
						isBreak = true;
						SendMessage(MSGTYPE.MSG_REQUEST_STEP, "读取网络数据",
								lbytes);
						log("保存文件出错：" + strSaveFile);
					} else {
						FileOutputStream outFileStream = new FileOutputStream(
								saveFile);

						int len = 0;
						// The loop ends only at end of stream, because nothing here checks
						// isBreak.
						while ((len = bis.read(buffer, 0, 10240)) >= 0) {
							lbytes += len;
							if (netInterFace != null) {
								netInterFace.writeBuffer(Arrays.copyOf(buffer, len), msgkey1,
										msgkey2);
							}
							SendMessage(MSGTYPE.MSG_REQUEST_STEP, "读取网络数据",
									lbytes);
							outFileStream.write(buffer, 0, len);
						}
						outFileStream.close();
						log("保存文件成功：" + strSaveFile);
					}
				}
				outStream.close();
				httpConn.disconnect();
				SendMessage(MSGTYPE.MSG_REQUEST_OVER, "请求完成", lbytes);
				CloseLog();
				// Here isBreak can only have been set by the unwritable-save-file branch, because
				// mRequest never holds a request sent through SendByJson.
				return !isBreak;
			} catch (Exception ex) {
				rq.strErrorCode = "Exception error";
				rq.strErrorMsg = "请求失败,远程服务器错误";
				System.out.println("hinetwork 请求出错：");
				ex.printStackTrace();
				// The result keeps the exception, so callers can inspect the cause beyond the
				// fixed error strings.
				rq.setHttpException(ex);
				if (ex != null) {
					StackTraceElement stEle[] = ex.getStackTrace();
					StringBuffer sb = new StringBuffer();
					sb.append(ex.getClass()).append("\n");
					for (int i = 0; i < stEle.length; i++) {
						sb.append(stEle[i].toString()).append("\n");
					}
					log("请求失败：" + "Exception:" + sb.toString());
				}
				SendMessage(MSGTYPE.MSG_REQUEST_OVER, "请求完成", 0);
				log("请求完成");
				CloseLog();
				return false;
			}
		}

	}

	/**
	 * 异步线程处理同步调用
	 * 
	 */
	private class ProgressThread extends Thread {
		/**
		 * Copies of the arguments, held until run() passes them to a fresh SendRequest.
		 */
		String strTxtConent = "";
		String strUploadFile = "";
		String strSaveFile = "";
		String msgkey1 = "";
		String msgkey2 = "";
		int nType = 0;

		public ProgressThread(String strTxtConent, String strUploadFile,
				String strSaveFile, String msgkey1, String msgkey2, int nType) {
			this.strTxtConent = strTxtConent;
			this.strUploadFile = strUploadFile;
			this.strSaveFile = strSaveFile;
			this.msgkey1 = msgkey1;
			this.msgkey2 = msgkey2;
			this.nType = nType;
		}

		@Override
		public void run() {
			// Send parses a data reply as XML, and its boolean is dropped, so the outcome is known
			// only through the callbacks and the Handler.
			SendRequest sr = new SendRequest(strSaveFile, msgkey1, msgkey2,
					nType);
			sr.Send(strTxtConent, strUploadFile);
		}
	}

	/**
	 * 
	 * 异步调用接口 SendRequest
	 * 
	 */
	private class RequestThread extends Thread {
		String strTxtConent = "";
		String strUploadFile = "";
		String strSaveFile = "";
		String msgkey1 = "";
		String msgkey2 = "";
		String urlParam = "";
		int nType = 0;

		public RequestThread(String strTxtConent, String strUploadFile,
				String strSaveFile, String msgkey1, String msgkey2, int nType,
				String urlParam) {
			this.strTxtConent = strTxtConent;
			this.strUploadFile = strUploadFile;
			this.strSaveFile = strSaveFile;
			this.msgkey1 = msgkey1;
			this.msgkey2 = msgkey2;
			this.nType = nType;
			this.urlParam = urlParam;
		}

		@Override
		public void run() {
			// Each thread gets its own SendRequest, so concurrent requests do not share rq or
			// isBreak.
			SendRequest sr = new SendRequest(strSaveFile, msgkey1, msgkey2,
					nType);
			// Uses the two-argument SendByJson, so the read timeout is the one setReadTimeOut sets.
			sr.urlParms = urlParam;
			sr.SendByJson(strTxtConent, strUploadFile);
		}
	}

	/**
	 * 文件下载监听器
	 */
	private FileRequestListener mFileDownListener;

	/**
	 * 文件上传监听器
	 */
	private FileRequestListener mFileUpListener;

	/**
	 * 
	 * 文件请求监听器
	 * 
	 */
	public interface FileRequestListener {
		/**
		 * totalSize is the full file length and offset is the number of bytes already transferred
		 * before this call, so progress starts at offset.
		 */
		public void start(int totalSize, int offset, String checksum);

		/**
		 * Receives the byte count of each chunk as it is written or sent, not a running total.
		 */
		public void onRequest(int length);

		/**
		 * Called only after a transfer succeeds; a thrown IOException skips it.
		 */
		public void end();
	}

	/**
	 * 设置文件下载监听器
	 * 
	 * @param downListener
	 *            监听器
	 */
	public void setFileDownListener(FileRequestListener downListener) {
		mFileDownListener = downListener;
	}

	/**
	 * 设置文件上传监听器
	 * 
	 * @param upListener
	 *            监听器
	 */
	public void setFileUpListener(FileRequestListener upListener) {
		mFileUpListener = upListener;
	}

	/**
	 * 下载文件
	 * 
	 * @param strTxtContent
	 *            请求内容
	 * @param filePath
	 *            保存文件路径
	 * @throws IOException
	 *             请求异常信息
	 */
	public void fileDown(String strTxtContent, String filePath)
			throws IOException {
		// Steps run in order: validate, prepare the side files, post the resume state, check the
		// sizes the server reports, append the body to the .tmp file, then replace the target.
		String BOUNDARY = UUID.randomUUID().toString();

		// checkRequest runs before any file is touched, so a failed check leaves the side files as
		// they were.
		checkRequest(strTxtContent);

		File file = new File(filePath);
		String checksum = "";
		long tmpFileSize = 0;
		// The side files sit next to the target: for ".../a.zip" they are "a.zip.tmp" and
		// "a.zip.checksum".
		File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
		File checksumFile = new File(file.getParentFile(), file.getName()
				+ ".checksum");

		if (file.isDirectory()) {
			throw new IOException(DONT_BE_DIR);
		}
		// An existing checksum file marks an earlier attempt. Up to 1024 bytes are read from it,
		// and a value made only of word characters, the empty one included, resumes from the
		// current .tmp length. Any other value clears the checksum and keeps tmpFileSize at 0.
		if (checksumFile.isFile()) {

			FileInputStream inStream = new FileInputStream(checksumFile);
			byte[] buffer = new byte[1024];
			int length = inStream.read(buffer);
			checksum = length > 0 ? new String(buffer, 0, length) : "";

			if (checksum.matches("^\\w*$")) {
				if (tmpFile.isFile()) {
					tmpFileSize = tmpFile.length();
				} else {
					tmpFile.createNewFile();
				}
			} else {
				checksum = "";
			}
			inStream.close();
		} else {
			// With no checksum file, the download starts over: an empty checksum file is created
			// and any old .tmp file is replaced by an empty one.
			checksumFile.createNewFile();
			if (tmpFile.isFile()) {
				tmpFile.delete();
				tmpFile.createNewFile();
			}
		}
		HttpURLConnection httpConn = getHttpURLConnection(BOUNDARY);

		// 构造保存file对象描述信息，如字节大小
		DataOutputStream outStream = new DataOutputStream(
				httpConn.getOutputStream());

		// "Cookie" is sent as a form field, not an HTTP header; for 4096 stored bytes and checksum
		// ab12 its value is "File-Size=4096;Checksum=ab12;". sendHeadProperty then adds MD, AD and
		// TOLISTID to the same map.
		Map<String, String> params = new HashMap<String, String>(); // Cookie 中携带 File-Size 与 Checksum
		params.put("Cookie", "File-Size=" + tmpFileSize + ";Checksum="
				+ checksum + ";");
		sendHeadProperty(BOUNDARY, outStream, params);
		sendTxtContent(BOUNDARY, strTxtContent, outStream);
		sendEnd(BOUNDARY, outStream);

		// 读取返回流
		InputStream in = httpConn.getInputStream();
		// The File-Size header gives the full length and Content-Length the bytes in this reply,
		// so their difference has to equal the local .tmp size. With 10000 and 5904 against 4096
		// bytes on disk the check passes, and any other pair throws.
		int totalSize = Integer.valueOf(httpConn.getHeaderField("File-Size"));
		checksum = httpConn.getHeaderField("Checksum");
		int contentLength = httpConn.getContentLength();
		if (totalSize - contentLength != tmpFileSize) {
			in.close();
			outStream.close();
			httpConn.disconnect();
			throw new IOException(SERVER_FILE_SIZE_ERROR);
		}
		// The server's checksum goes into "<name>.checksum", so a resumed request names the file
		// that the .tmp data belongs to.
		if (checksum != null) {
			FileOutputStream checksumOutStream = new FileOutputStream(checksumFile);
			checksumOutStream.write(checksum.getBytes());
			checksumOutStream.close();
		}
		// The offset passed is the number of bytes already in the .tmp file, the same value the
		// size check confirmed.
		if (mFileDownListener != null) {
			mFileDownListener.start(totalSize, totalSize - contentLength,
					checksum);
		}

		byte[] buffer = new byte[10240];
		int length = 0;
		// The .tmp file is opened in append mode, so the body follows the tmpFileSize bytes
		// already present.
		FileOutputStream tmpOutStream = new FileOutputStream(tmpFile, true);
		while ((length = in.read(buffer)) != -1) {
			tmpOutStream.write(buffer, 0, length);
			if (mFileDownListener != null) {
				mFileDownListener.onRequest(length);
			}
		}
		tmpOutStream.close();
		// A short .tmp file throws, but both side files stay in place, so the next call resumes
		// from the new length.
		if (tmpFile.length() < totalSize) {
			in.close();
			outStream.close();
			httpConn.disconnect();
			throw new IOException(DOWNLOAD_UNCOMPELETE);
		}
		// The checksum file is deleted only after the rename, so the next download of this path
		// starts fresh.
		if (file.exists()) {
			file.delete();
		}
		tmpFile.renameTo(file);
		checksumFile.delete();
		in.close();
		outStream.close();
		httpConn.disconnect();
		if (mFileDownListener != null) {
			mFileDownListener.end();
		}

	}

	/**
	 * 
	 * 上传文件
	 * 
	 * @param strTxtContent
	 *            请求内容
	 * @param filePath
	 *            待上传的文件路径
	 * @throws IOException
	 *             请求异常信息
	 * @throws NoSuchAlgorithmException
	 *             未定义算法异常，md5一致性校验文件
	 */
	public void fileUp(String strTxtContent, String filePath)
			throws IOException, NoSuchAlgorithmException {
		// Two requests are made. The first sends the size and MD5 and reads back how many bytes
		// the server holds; the second sends the caller's text and only the remaining part of the
		// file.
		String BOUNDARY = UUID.randomUUID().toString();

		checkRequest(strTxtContent);

		File file = new File(filePath);
		if (!file.exists()) {
			throw new IOException(FILE_ISNOT_EXISTS);
		}
		long totalSize = file.length();

		// The MD5 of the whole file is computed before connecting and sent in both requests.
		String checksum = getMD5Checksum(filePath);

		HttpURLConnection httpConn = getHttpURLConnection(BOUNDARY);

		// 构造保存文件描述信息，如字节大小
		DataOutputStream outStream = new DataOutputStream(
				httpConn.getOutputStream());
		Map<String, String> params = new HashMap<String, String>(); // Cookie 中携带 File-Size 与 Checksum
		params.put("Cookie", "File-Size=" + totalSize + ";Checksum="
				+ checksum + ";");
		sendHeadProperty(BOUNDARY, outStream, params);
		// The first request's TXTCONTENT is the fixed query text, not the caller's text, which
		// goes only in the second request.
		sendTxtContent(BOUNDARY, sUploadFirstRequestTxt, outStream);
		sendEnd(BOUNDARY, outStream);
		try {
			// 读取服务器已接收的文件大小
			int tmpFileSize = Integer.valueOf(httpConn
					.getHeaderField("File-Size"));

			if (tmpFileSize < 0) {
				tmpFileSize = 0;
			}
			outStream.close();
			httpConn.disconnect();

			// 开始组拼真正的文件上传
			httpConn = getHttpURLConnection(BOUNDARY);
			outStream = new DataOutputStream(httpConn.getOutputStream());
			params = new HashMap<String, String>();
			// For a 10000-byte file of which the server holds 4096, contentLenth is 5904, and
			// sendFile skips the first 4096 bytes.
			long contentLenth = totalSize - tmpFileSize;
			params.put(
					"Cookie",
					"Content-Length:" + contentLenth + ";File-Size=" + totalSize
							+ ";Checksum=" + checksum + ";");
			sendHeadProperty(BOUNDARY, outStream, params);
			sendTxtContent(BOUNDARY, strTxtContent, outStream);
			if (mFileUpListener != null) {
				// totalSize is cast to int for the listener, while the Cookie carries the full
				// long value.
				mFileUpListener.start((int) totalSize, tmpFileSize, checksum);
			}
			sendFile(BOUNDARY, outStream, filePath, tmpFileSize);
			sendEnd(BOUNDARY, outStream);
		} catch (NumberFormatException e) {
			throw new IOException(SERVER_FILE_SIZE_ERROR);
		}

		outStream.close();
		// Reading the answer completes the request: disconnecting before it ends the body unsent.
		httpConn.getResponseCode();
		httpConn.disconnect();
		if (mFileUpListener != null) {
			mFileUpListener.end();
		}
	}

	/**
	 * 生成校验文件的md5
	 * 
	 * @param path
	 *            文件路径
	 * @return md5校验值
	 * @throws IOException
	 *             请求异常信息
	 * @throws NoSuchAlgorithmException
	 *             未定义算法异常
	 */
	private String getMD5Checksum(String path) throws IOException,
			NoSuchAlgorithmException {
		// The 16-byte digest becomes 32 lowercase hex characters, two per byte.
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.reset();
		// Only the file contents go into the digest, so the checksum is the file's MD5.
		File file = new File(path);
		FileInputStream inStream = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int length = 0;
		while ((length = inStream.read(buffer)) != -1) {
			digest.update(buffer, 0, length);
		}
		byte[] data = digest.digest();
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xff turns a signed byte into 0 to 255, so byte -1 prints as "ff" and
			// not as a negative value.
			name.append(String.format("%02x", 0xff & data[i]));
		}
		inStream.close();
		return name.toString();
	}

	/**
	 * 验证参数异常
	 * 
	 * @param strTxtConent
	 *            请求内容
	 * @throws IOException
	 *             请求异常
	 */
	private void checkRequest(String strTxtConent) throws IOException {
		// Each failure throws an IOException whose message is one of the public constants, so
		// callers can match getMessage against NETWORK_NOT_AVAILABLE, REQUEST_EMPTY or
		// CLIENT_NOT_BIND.
		if (!isNetworkAvailable(context)) {
			throw new IOException(NETWORK_NOT_AVAILABLE);
		}

		if (strTxtConent.equals("")) {
			throw new IOException(REQUEST_EMPTY);
		}

		String MD = coreData.getMD();
		if (MD == null || MD.equals("")) {
			throw new IOException(CLIENT_NOT_BIND);
		}
	}

	/**
	 * 
	 * 是否联网
	 * 
	 * @param context
	 *            android上下文
	 * @return true表示联网，否则不联网
	 */
	public boolean isNetworkAvailable(Context context) {
		// Same test as SendRequest.isNetworkAvailable: no service, no active network, or an
		// unavailable network all give false.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) {
			System.out.println("**** newwork is off");
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				System.out.println("**** newwork is off");
				return false;
			}
			if (info.isAvailable()) {
				System.out.println("**** newwork is on");
				return true;
			}
		}
		System.out.println("**** newwork is off");
		return false;
	}

	/**
	 * 获得HttpURLConnection
	 * 
	 * @param BOUNDARY
	 *            参数分隔标志
	 * @return HttpURLConnection
	 * @throws IOException
	 *             请求异常
	 */
	private HttpURLConnection getHttpURLConnection(String BOUNDARY)
			throws IOException {
		// Unlike Send, this sets no read timeout from mReadTimeOut, so fileDown and fileUp wait as
		// long as the platform default allows.
		String strSendURL = "";

		// The constructor sets the base from CoreData's access address through SetIPAddress. With
		// no base address set, strSendURL stays empty and new URL("") throws MalformedURLException.
		if (m_strURLBaseEX != null && !m_strURLBaseEX.equals("")) {
			strSendURL = m_strURLBaseEX + strSendURLBase;
		}
		URL url = new URL(strSendURL);

		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setConnectTimeout(mConnectTimeout);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setUseCaches(false);

		httpConn.setChunkedStreamingMode(0);

		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("connection", "keep-alive");
		httpConn.setRequestProperty("Content-Type",
				S_MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
		return httpConn;

	}

	/**
	 * 组拼请求的基本参数
	 * 
	 * @param BOUNDARY
	 *            参数分隔标志
	 * @param outStream
	 *            DataOutputStream对象
	 * @param params
	 *            附加参数
	 * @throws IOException
	 *             请求异常
	 */
	private void sendHeadProperty(String BOUNDARY,
			DataOutputStream outStream, Map<String, String> params)
			throws IOException {
		// Writes MD, AD and TOLISTID into the caller's map next to its Cookie entry; MD is not
		// rechecked here because checkRequest has already done so.
		String MD = coreData.getMD();
		params.put("MD", MD);
		params.put("AD", AD);
		params.put("TOLISTID", coreData.getNumber());

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(S_PREFIX);
			sb.append(BOUNDARY);
			sb.append(S_LINEND);
			sb.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + S_LINEND);
			sb.append("Content-Type:text/plain;charset=" + S_CHARSET + S_LINEND);
			sb.append("Content-Transfer-Encoding:8bit" + S_LINEND);
			sb.append(S_LINEND);
			sb.append(entry.getValue());
			sb.append(S_LINEND);
		}
		outStream.write(sb.toString().getBytes());
	}

	/**
	 * 发送文本消息
	 * 
	 * @param BOUNDARY
	 *            参数分隔标志
	 * @param outStream
	 *            输出流DataOutputStream
	 * @throws IOException
	 *             请求异常
	 */
	private void sendTxtContent(String BOUNDARY, String strTxtContent,
			DataOutputStream outStream) throws IOException {
		// Empty text writes no part at all, so the body then goes from the field parts straight to
		// the next part or the closing delimiter.
		if (!strTxtContent.equals("")) {
			StringBuilder sb = new StringBuilder();
			sb.append(S_PREFIX);
			sb.append(BOUNDARY);
			sb.append(S_LINEND);
			sb.append("Content-Disposition: form-data; name=\"TXTCONTENT\""
					+ S_LINEND);
			sb.append("Content-Type:text/plain;charset=" + S_CHARSET + S_LINEND);
			sb.append("Content-Transfer-Encoding:8bit" + S_LINEND);
			sb.append(S_LINEND);
			sb.append(strTxtContent);
			sb.append(S_LINEND);
			outStream.write(sb.toString().getBytes());
		}
	}

	/**
	 * 发送文件数据
	 * 
	 * @param BOUNDARY
	 *            参数分隔标志
	 * @param outStream
	 *            输出流DataOutputStream
	 * @throws IOException
	 *             请求异常
	 */
	private void sendFile(String BOUNDARY, DataOutputStream outStream,
			String filePath, int tmpFileSize) throws IOException {
		// The part's filename comes from File.getName, not from SendRequest.getFileName, so a path
		// without "/" keeps its own name here.
		File file = new File(filePath);
		String fileDescribe = "Content-Disposition: form-data; name=\"file1\"; filename=\"";
		fileDescribe += file.getName();
		fileDescribe += "\"";
		fileDescribe += S_LINEND;

		StringBuilder sb1 = new StringBuilder();
		sb1.append(S_PREFIX);
		sb1.append(BOUNDARY);
		sb1.append(S_LINEND);
		sb1.append(fileDescribe);
		sb1.append("Content-Type:application/octet-stream;charset=" + S_CHARSET
				+ S_LINEND);
		sb1.append(S_LINEND);
		outStream.write(sb1.toString().getBytes());
		InputStream is = new FileInputStream(file);
		// Skipping the bytes the server already holds makes only the rest of the file go out,
		// matching the Content-Length sent in the Cookie.
		is.skip(tmpFileSize);
		byte[] bufferFile = new byte[1024];
		int len = 0;
		while ((len = is.read(bufferFile)) != -1) {
			outStream.write(bufferFile, 0, len);
			// Flushing each 1024-byte read before onRequest means every reported length has
			// already been handed to the connection.
			outStream.flush();
			if (mFileUpListener != null) {
				mFileUpListener.onRequest(len);
			}
		}
		is.close();
		outStream.write(S_LINEND.getBytes());
	}

	/**
	 * 发送结束标志
	 * 
	 * @param BOUNDARY
	 *            参数分隔标志
	 * @param outStream
	 *            输出流DataOutputStream
	 * @throws IOException
	 *             请求异常
	 */
	private void sendEnd(String BOUNDARY, DataOutputStream outStream)
			throws IOException {
		// 请求结束标志
		byte[] end_data = (S_PREFIX + BOUNDARY + S_PREFIX + S_LINEND)
				.getBytes();
		// The flush pushes out the closing delimiter, but the exchange is not complete until the
		// caller reads the reply.
		outStream.write(end_data);
		outStream.flush();
	}

}
