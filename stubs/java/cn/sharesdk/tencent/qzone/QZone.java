// Stand-in for ShareSDK's platform cn.sharesdk.tencent.qzone.QZone: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
