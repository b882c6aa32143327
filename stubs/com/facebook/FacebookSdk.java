// Stands in for the Facebook SDK's entry point (facebook-core). The served 15.2.0 needs the app's
// Facebook app id, which the app doesn't have, and its share classes lack what the old share code
// calls (see share/): this one initializes nothing; Facebook shares and signs in nothing here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
