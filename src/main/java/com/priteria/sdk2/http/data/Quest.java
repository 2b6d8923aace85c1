/*
 * Holds the same identifying values that the two request builders put in their header lists, as a
 * Serializable bean that Jackson maps to JSON. The JSON key for each field is set by @JsonProperty
 * on the field, and uses the same upper-case names as the headers. The constructor and every
 * getter and setter carry @JsonIgnore. Apart from plain get and set access, the only behaviour is
 * toString.
 */
package com.priteria.sdk2.http.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Quest implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps the Java-serialised form readable across builds for as long
	 * as the fields stay the same.
	 */
	private static final long serialVersionUID = -965503201244532853L;

	@JsonProperty("AD")
    private String ad;
    /**
     * The field clientid is written under the key CLIENTAD, the same name the builders use for the
     * client AD header.
     */
    @JsonProperty("CLIENTAD")
    private String clientid;
    @JsonProperty("IMEI")
    private String imei;
    @JsonProperty("USERLOGINID")
    private String userloginID;
    @JsonProperty("TFID")
    private String tfid;
    /**
     * The builders fill their SIMSN header from CoreData.getIMSI.
     */
    @JsonProperty("SIMSN")
    private String simsn;
    @JsonProperty("URLPARAM")
    private String urlParam;
    @JsonProperty("VERSION")
    private String version;
    @JsonProperty("ISBASE64")
    private String isbase64;
    /**
     * Holds a string, matching the JSON text that HttpUploadReborn places in its PARAMETERS
     * header.
     */
    @JsonProperty("PARAMETERS")
    private String parameters;

    @JsonIgnore
    public Quest()
    {
    }

    @JsonIgnore
    public String getAd()
    {
        return ad;
    }

    @JsonIgnore
    public void setAd(String ad)
    {
        this.ad = ad;
    }
    
    @JsonIgnore
    public String getClientid()
    {
        return clientid;
    }

    @JsonIgnore
    public void setClientid(String clientid)
    {
        this.clientid = clientid;
    }

    @JsonIgnore
    public String getImei()
    {
        return imei;
    }

    @JsonIgnore
    public void setImei(String imei)
    {
        this.imei = imei;
    }

    /**
     * The accessor names keep the lower-case userloginID spelling, which matters to any code that
     * calls them by name.
     */
    @JsonIgnore
    public String getuserloginID()
    {
        return userloginID;
    }

    @JsonIgnore
    public void setuserloginID(String userloginID)
    {
        this.userloginID = userloginID;
    }

    @JsonIgnore
    public String getTfid()
    {
        return tfid;
    }

    @JsonIgnore
    public void setTfid(String tfid)
    {
        this.tfid = tfid;
    }

    @JsonIgnore
    public String getSimsn()
    {
        return simsn;
    }

    @JsonIgnore
    public void setSimsn(String simsn)
    {
        this.simsn = simsn;
    }

    @JsonIgnore
    public String getUrlParam()
    {
        return urlParam;
    }

    @JsonIgnore
    public void setUrlParam(String urlParam)
    {
        this.urlParam = urlParam;
    }

    @JsonIgnore
    public String getVersion()
    {
        return version;
    }

    @JsonIgnore
    public void setVersion(String version)
    {
        this.version = version;
    }

    @JsonIgnore
    public String getIsbase64()
    {
        return isbase64;
    }

    @JsonIgnore
    public void setIsbase64(String isbase64)
    {
        this.isbase64 = isbase64;
    }

    @JsonIgnore
    public String getParameters()
    {
        return parameters;
    }

    @JsonIgnore
    public void setParameters(String parameters)
    {
        this.parameters = parameters;
    }

    @Override
    public String toString()
    {
        // Null fields print as the text null, and clientid is listed after userloginID rather than
        // in declaration order.
        return "Quest [ad=" + ad + ", imei=" + imei + ", userloginID="
                + userloginID + ",clientid=" + clientid +  ", tfid=" + tfid + ", simsn="
                + simsn + ", urlParam=" + urlParam + ", version="
                + version + ", isbase64=" + isbase64 + ", parameters="
                + parameters + "]";
    }

}
