// Stand-in for the Facebook Android SDK 4.x com.facebook.share.model.ShareLinkContent and its Builder.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public static final class Builder {

		private Uri contentUrl;

		/**
		 * Ignores the title, unlike the Facebook SDK, which keeps it; setContentDescription and
		 * setImageUrl do the same.
		 */
		public Builder setContentTitle(String title) {
			return this;
		}

		public Builder setContentDescription(String description) {
			return this;
		}

		public Builder setContentUrl(Uri url) {
			contentUrl = url;
			return this;
		}

		public Builder setImageUrl(Uri url) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
