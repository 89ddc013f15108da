// Stand-in for ShareSDK's platform cn.sharesdk.twitter.Twitter: only its NAME, for ShareSDK.getPlatform.
package cn.sharesdk.twitter;

public class Twitter {

	public static final String NAME = "Twitter";
}
