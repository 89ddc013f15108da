// Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.UiError.
package com.tencent.tauth;

public class UiError {
}
