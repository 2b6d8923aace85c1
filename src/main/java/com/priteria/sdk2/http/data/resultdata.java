/*
 * Parses a service reply, in XML or JSON, into a list of rows, each a resultdataitem mapping
 * column names to text, and records the reply's error code and message. Each parse method first
 * clears the old rows. On empty input or a parse failure it sets a fixed error code and message
 * and returns false. Callers then read rows through getCount and get, and can attach an HTTP
 * exception separately with setHttpException. The error fields keep their last values between
 * parses unless the new reply or a failure overwrites them.
 */
package com.priteria.sdk2.http.data;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class resultdata
{
	/**
	 * 解析后的数据列表
	 */
	public ArrayList<resultdataitem> listresult = new ArrayList<resultdataitem>();
	/**
	 * These defaults stay in place until a parse sets a new code and message.
	 */
	public String strErrorCode = "unknown";
	public String strErrorMsg = "未知";

	public static final String SUCCESS = "sucess";
	public static final String SUCCESS_MSG = "成功";

	public static final String ERRORCODE = "ERRORCODE";
	public static final String ERRORMESSAGE = "ERRORMESSAGE";
	/**
	 * http操作相关
	 */
	public Exception mHttpException = null;

	/**
	 * 获取HTTP相关的异常信息，无异常信息时返回null
	 * 
	 * @return
	 */
	public Exception getHttpException() {
		return mHttpException;
	}

	/**
	 * 设置HTTP相关的异常信息
	 * 
	 * @param httpException
	 */
	public void setHttpException(Exception httpException) {
		mHttpException = httpException;
	}

	/**
	 * 获取操作执行的返回代码
	 * 
	 * @return 返回码
	 */
	public String getErrorCode() {
		return strErrorCode;
	}

	private void add(resultdataitem rt)
	{
		listresult.add(rt);
	}

	/**
	 * 获取解析出的数据库数据行数
	 * 
	 * @return int 行数
	 */
	public int getCount() {
		return listresult.size();
	}

	/**
	 * 获取某一行的代表记录对象（resultdataitem）
	 * 
	 * @param idx
	 *            行索引号，从0开始
	 * @return resultdataitem 记录行对象
	 */
	public resultdataitem get(int idx) {
		// idx must lie between 0 and getCount()-1, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		return listresult.get(idx);
	}

	/**
	 * 清空查询返回的所有记录行 并不真正删除数据库中数据
	 */
	public void clear() {
		listresult.clear();
	}

	/**
	 * 初始化数据集合对象，并从返回的xml字符串中解析数据集合，准备使用。 同时解析出返回的错误码、错误信息等信息 数据行置于标签
	 * TR中，错误信息置于标签TABLE中
	 * 
	 * @param strXML
	 * @return
	 */
	public boolean ParseXML(String strXML)
	{
		listresult.clear();

		// The rows are already cleared, so an empty input leaves an empty list with the code
		// Error.
		if (strXML == null || strXML.equals(""))
		{
			strErrorCode = "Error";
			strErrorMsg = "数据为空";
			return false;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体注入；解析器不支持时忽略
		try
		{
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e)
		{
			// If the parser refuses the feature, entity references are left unexpanded instead.
			factory.setExpandEntityReferences(false);
		}
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			// These early returns give false without changing the error fields, which keep their
			// previous values.
			if (builder == null)
			{
				return false;
			}

			Document dom = builder.parse(new InputSource(new StringReader(strXML)));
			if (dom == null)
			{
				return false;
			}

			Element root = dom.getDocumentElement();
			if (root == null)
			{
				return false;
			}
			// getElementsByTagName searches all descendants, so every TR at any depth becomes a
			// row, in document order.
			NodeList items = root.getElementsByTagName("TR");
			if (items == null)
			{
				return false;
			}
			for (int i = 0; i < items.getLength(); i++)
			{
				resultdataitem rtdata = new resultdataitem();
				Element rowNode = (Element) items.item(i);
				NodeList childsNodes = rowNode.getChildNodes();

				for (int j = 0; j < childsNodes.getLength(); j++) {

					Node node = childsNodes.item(j);

					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element childNode = (Element) node;

						String strNodeName = childNode.getNodeName();
						String strNodeValue = "";
						if (childNode.getFirstChild() != null) {
							// Only the first child's value is taken, so <TR><id>7</id><name/></TR>
							// gives id=7 and name as an empty string, and a first child that is
							// itself an element yields null; a repeated tag in one row keeps the
							// last value.
							strNodeValue = childNode.getFirstChild().getNodeValue();
						}
						if (strNodeName != null) {
							rtdata.mapData.put(strNodeName, strNodeValue);
						}
					}
				}
				listresult.add(rtdata);
			}

			// Within each TABLE, errorcode sets the code, and errormessage sets the message and
			// stops the scan, so an errorcode after errormessage is ignored; with several TABLEs
			// the last one wins, and with none the old values stay.
			items = root.getElementsByTagName("TABLE");
			for (int i = 0; i < items.getLength(); i++)
			{
				Element tableNode = (Element) items.item(i);
				NodeList childsNodes = tableNode.getChildNodes();

				for (int j = 0; j < childsNodes.getLength(); j++)
				{
					Node node = childsNodes.item(j);

					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element childNode = (Element) node;
						if (childNode.getNodeName().equals("errorcode"))
						{
							strErrorCode = childNode.getTextContent();
						}
						else if (childNode.getNodeName().equals("errormessage"))
						{
							strErrorMsg = childNode.getTextContent();
							break;
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			strErrorCode = "parse error";
			strErrorMsg = "数据解析错误!";
			return false;
		}
		return true;
	}
	
	/**
	 * 初始化数据集合对象，并从返回的json字符串中解析数据集合，准备使用。 同时解析出返回的错误码、错误信息等信息 数据需置于标签OUTPUT
	 * 中
	 * 
	 * @param strJSON
	 * @return
	 */
	public boolean ParseJSON(String strJSON)
	{
		listresult.clear();

		if (TextUtils.isEmpty(strJSON))
		{
			strErrorCode = "Error";
			strErrorMsg = "数据为空";
			return false;
		}

		JSONObject vjson;
		try {
			vjson = new JSONObject(strJSON);
			// OUTPUT is read before the error fields, so a missing OUTPUT jumps to the catch
			// before ERRORCODE is read, and a missing ERRORCODE or ERRORMESSAGE also fails there.
			JSONArray array = vjson.getJSONArray("OUTPUT");
			strErrorCode = vjson.getString(ERRORCODE);
			strErrorMsg = vjson.getString(ERRORMESSAGE);
			if (array != null)
			{
				for (int i = 0; i < array.length(); i++)
				{
					// Every element of OUTPUT must be an object; for example, [{"id":"7","n":"x"}]
					// gives one row with id=7 and n=x.
					JSONObject item = array.getJSONObject(i);
					resultdataitem rtdata = new resultdataitem();
					Iterator<?> it = item.keys();
					String strNodeName = null;
					while (it.hasNext())
					{
						strNodeName = it.next().toString();
						String strNodeValue = item.getString(strNodeName);
						if (strNodeName != null)
						{
							rtdata.mapData.put(strNodeName, strNodeValue);
						}
					}
					listresult.add(rtdata);
				}
			}
			// The result is true whatever error code the reply carries, so callers check
			// getErrorCode for the service outcome.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			strErrorCode = "parse error";
			strErrorMsg = "数据解析错误!";
			return false;
		}
	}

}
