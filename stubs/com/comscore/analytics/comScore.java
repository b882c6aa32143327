// Stands in for comScore's analytics (not served): it keeps whether the app is in the foreground
// and whether the user is active (audio plays), and measures nothing.
package com.comscore.analytics;

public class comScore {
    private static int sForeground;
    private static boolean sUxActive;

    public static synchronized void onEnterForeground() { sForeground++; }

    public static synchronized void onExitForeground() { if (sForeground > 0) sForeground--; }

    public static synchronized void onUxActive() { sUxActive = true; }

    public static synchronized void onUxInactive() { sUxActive = false; }
}
