// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.ErrorCode: the result code of a command.
package com.xiaomi.mipush.sdk;

public class ErrorCode {

	public static final int SUCCESS = 0;
}
