// Stand-in for WeChat's old SDK com.tencent.mm.sdk.modelmsg.WXWebpageObject: a web page link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
