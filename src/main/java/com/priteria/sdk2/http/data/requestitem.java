/*
 * Plain key and value pair that requestdata keeps for each scalar input.
 */
package com.priteria.sdk2.http.data;

public class requestitem
{
    public String strKey;
    public String strValue;
}
