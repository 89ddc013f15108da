// Stand-in for ShareSDK's platform cn.sharesdk.wechat.friends.Wechat: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
