// Stands in for the Facebook SDK's link share content (facebook-share): the served 15.2.0 has no
// image or title on a link. It takes the link, image and title that the old share code sets; the
// share dialog shares nothing, so nothing reads them.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) { return this; }

        public Builder setImageUrl(Uri imageUrl) { return this; }

        public Builder setContentTitle(String contentTitle) { return this; }

        /**
         * The built content keeps none of the builder's values.
         */
        public ShareLinkContent build() { return new ShareLinkContent(); }
    }
}
