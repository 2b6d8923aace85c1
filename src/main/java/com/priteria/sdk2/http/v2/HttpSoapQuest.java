/*
 * Builds one SOAP 1.1 request from an HttpSoapReborn, sends it through ksoap2 and returns the
 * parsed response.
 */
package com.priteria.sdk2.http.v2;

import com.priteria.sdk2.http.data.HttpSoapReborn;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpSoapQuest {

    public static Object quest(HttpSoapReborn httpReborn) throws Exception {
        // A null input fails with a plain Exception before any network work.
        if (null == httpReborn) {
            throw  new Exception("输入参数为空！");
        }


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //设置请求
        soapEnvelope.bodyOut = httpReborn.getQuest();
        // When true, ksoap2 uses its .NET-style serialization.
        soapEnvelope.dotNet = httpReborn.isDotNet();

        // Each call creates its own transport and sends no SOAPAction.
        HttpTransportSE transportSE = new HttpTransportSE(httpReborn.getURL());
        //发起请求
        transportSE.call(null,soapEnvelope,httpReborn.getHeaders());

        //读取响应结果
        Object payload = soapEnvelope.getResponse();
        // A response without a value, such as a void operation's, is null.
        System.out.println(payload);

        return payload;
    }
}
