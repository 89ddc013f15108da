// Stand-in for the Facebook Android SDK 4.x com.facebook.FacebookCallback, the answer to a login or share.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
