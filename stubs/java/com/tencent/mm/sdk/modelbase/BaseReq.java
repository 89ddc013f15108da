// Stand-in for WeChat's old SDK com.tencent.mm.sdk.modelbase.BaseReq, a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
