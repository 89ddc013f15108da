// Stand-in for ShareSDK's platform cn.sharesdk.sina.weibo.SinaWeibo: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
