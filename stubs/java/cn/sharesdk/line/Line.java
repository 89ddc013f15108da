// Stand-in for ShareSDK's platform cn.sharesdk.line.Line: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.line;

public class Line {

	public static final String NAME = "Line";
}
