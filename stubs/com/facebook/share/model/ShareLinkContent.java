// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): a shared link with
// its quote.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK's class, this stub holds only the link, hashtag and quote, with no
 * people, place, page or ref fields.
 */
public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder.shareHashtag);
        contentUrl = builder.contentUrl;
        quote = builder.quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag shareHashtag;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
