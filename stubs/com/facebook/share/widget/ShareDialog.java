// Stands in for the Facebook SDK's share dialog (facebook-share; the served 15.2.0 takes no
// support-library fragment): Facebook isn't reachable from here, so it shares nothing.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public static void show(Fragment fragment, ShareLinkContent content) {
    }
}
