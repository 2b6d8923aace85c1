/*
 * Collects a call description: a function name, named string inputs, at most one named list input
 * and the names of the wanted outputs. It renders these as an XML string or a JSON string. Callers
 * add the pieces with the Add methods and then call GetRequest or GetRequestJsonStr. Clear empties
 * the inputs, the outputs and the list input, but keeps the function name. The XML form escapes
 * input values with the ^-prefixed scheme of ToXMLData and leaves out the list input, while the
 * JSON form includes the list input and writes the values without escaping.
 */
package com.priteria.sdk2.http.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class requestdata
{

    private ArrayList<requestitem> listinput;
    private ArrayList<String> listresult;
    private String strFunName;
    /**
     * Only one list input is kept; a later AddInListParam replaces it.
     */
    private requestlistitem listitem;

    public static class requestlistitem
    {
        public String strKey;
        public List<String> strListValue;

        public requestlistitem(String strKey,
                List<String> strListValue)
        {
            super();
            this.strKey = strKey;
            this.strListValue = strListValue;
        }

    }

    public static final String FUNCTION = "FUNCTION";
    public static final String INPUT = "INPUT";
    public static final String OUTPUT = "OUTPUT";

    public requestdata()
    {
        listinput = new ArrayList<requestitem>();
        listresult = new ArrayList<String>();
        listitem = null;
    }

    public void Clear()
    {
        listinput.clear();
        listresult.clear();
        listitem = null;
    }

    /**
     * Overwrites any earlier name; Clear does not reset it.
     */
    public void AddFuntionName(String strFunName)
    {
        this.strFunName = strFunName;
    }

    /**
     * Duplicate keys are all kept; the XML gets one inputItem for each, while in JSON a later key
     * overwrites an earlier one.
     */
    public void AddInParam(String strParam,
            String strValue)
    {
        requestitem rt = new requestitem();
        rt.strKey = strParam;
        rt.strValue = strValue;
        listinput.add(rt);
    }

    public void AddInListParam(String strParam,
            List<String> listValue)
    {
        // The list is stored by reference, so changes made to it before rendering appear in the
        // output.
        listitem = new requestlistitem(
                strParam, listValue);
    }

    public void AddOutParam(String strParam)
    {
        listresult.add(strParam);
    }

    public String GetRequest()
    {
        // Only input values pass through ToXMLData; the function name, keys and output names are
        // inserted as they are, and a null function name becomes the text null.
        String strXML = "";
        strXML += "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
        strXML += "<request>";
        strXML += "<function>";
        strXML += strFunName;
        strXML += "</function>";

        strXML += "<inputparameters>";
        // For example, AddInParam("id", "a<b") renders as
        // <inputItem><name>id</name><value>a^lt;b</value></inputItem>.
        for (int i = 0; i < listinput.size(); i++)
        {
            requestitem rt = listinput.get(i);
            strXML += "<inputItem>";
            strXML += "<name>";
            strXML += rt.strKey;
            strXML += "</name>";
            strXML += "<value>";
            strXML += ToXMLData(rt.strValue);
            strXML += "</value>";
            strXML += "</inputItem>";
        }
        strXML += "</inputparameters>";

        // Each output name gets its own outItems element directly under request, with no wrapper
        // element.
        for (int k = 0; k < listresult.size(); k++)
        {
            strXML += "<outItems>";
            strXML += "<name>";
            strXML += listresult.get(k);
            strXML += "</name>";
            strXML += "</outItems>";
        }
        strXML += "</request>";
        return strXML;
    }

    public String GetRequestJsonStr()
            throws JSONException
    {
        JSONObject jsonRequest = new JSONObject();
        // org.json drops a key whose value is null, so a null function name leaves FUNCTION out.
        jsonRequest.put(FUNCTION, strFunName);
        
        JSONArray inputArray = new JSONArray();
        // All inputs share one object, which becomes the only element of INPUT; inputs id=1 plus
        // list ids [a,b] and output name give
        // {"FUNCTION":"f","INPUT":[{"id":"1","ids":["a","b"]}],"OUTPUT":["name"]}, and with no
        // inputs INPUT is [{}].
        JSONObject it = new JSONObject();
        for (int i = 0; i < listinput.size(); i++)
        {
            requestitem rt = listinput.get(i);
            it.put(rt.strKey, rt.strValue);
        }
        if (listitem != null)
        {
            JSONArray childArray = new JSONArray();
            for (int j = 0; j < listitem.strListValue
                    .size(); j++)
            {
                childArray.put(listitem.strListValue
                        .get(j));
            }
            // The list is put after the scalar inputs, so it replaces a scalar input that has the
            // same key.
            it.put(listitem.strKey, childArray);
        }
        inputArray.put(it);
        jsonRequest.put(INPUT, inputArray);

        JSONArray outputArray = new JSONArray();
        for (int k = 0; k < listresult.size(); k++)
        {
            String item = listresult.get(k);
            outputArray.put(item);
        }
        jsonRequest.put(OUTPUT, outputArray);

        return jsonRequest.toString();
    }

    protected static String ToXMLData(String str)
    {
        String strResult = str;
        // str must not be null; the replacements produce ^ forms rather than & ones, so the & step
        // does not touch earlier output, and a&'b becomes a^amp;^apos;b.
        strResult = strResult.replace("<", "^lt;");
        strResult = strResult.replace(">", "^gt;");
        strResult = strResult.replace("&", "^amp;");
        strResult = strResult.replace("'", "^apos;");
        strResult = strResult.replace("\"", "^quot;");
        return strResult;
    }

    protected static String FromXMLData(String str)
    {
        String strResult = str;
        // Reverses ToXMLData, so ^lt; becomes < and so on; str must not be null.
        strResult = strResult.replace("^lt;", "<");
        strResult = strResult.replace("^gt;", ">");
        strResult = strResult.replace("^amp;", "&");
        strResult = strResult.replace("^apos;", "'");
        strResult = strResult.replace("^quot;", "\"");
        return strResult;
    }
}
