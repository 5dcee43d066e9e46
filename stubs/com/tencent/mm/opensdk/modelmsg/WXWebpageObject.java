/*
 * Stand-in for the WeChat sharing SDK's web page message object.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
