// Stand-in for the Facebook Android SDK 4.x com.facebook.share.Sharer and its Result (the id of the new post).
package com.facebook.share;

public interface Sharer {

	/**
	 * Has no getPostId, unlike the SDK's Result.
	 */
	final class Result {

		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		@Override
		public String toString() {
			return "Result{postId=" + postId + "}";
		}
	}
}
