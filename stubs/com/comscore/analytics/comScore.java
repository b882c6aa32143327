// Stands in for comScore's analytics (not served): it is told when the app enters and leaves the
// foreground and when the user is active (audio plays), and measures nothing.
package com.comscore.analytics;

public class comScore {
    public static void onEnterForeground() {}

    public static void onExitForeground() {}

    public static void onUxActive() {}

    public static void onUxInactive() {}
}
