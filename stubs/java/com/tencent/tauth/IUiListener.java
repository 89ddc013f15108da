// Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.IUiListener, the answer to a login, share or API call.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
