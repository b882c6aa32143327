// Stand-in for the OneSignal push SDK, which no registry here serves: the members the app calls.
// It keeps what the app sets and sends no push, so no device gets a push user id.
package com.onesignal;

import android.content.Context;
import org.json.JSONObject;
import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    public enum LOG_LEVEL { NONE, VERBOSE }

    static Context context;
    static String appId;
    static boolean pushDisabled;
    static final Map<String, String> tags = new HashMap<>();

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {}

    public static void initWithContext(Context context) { OneSignal.context = context; }

    public static void setAppId(String appId) { OneSignal.appId = appId; }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {}

    public static void disablePush(boolean disable) { pushDisabled = disable; }

    public static void sendTag(String key, String value) { tags.put(key, value); }

    static String externalUserId;

    /** Keeps the id; with no push service there is nothing to sync, which the handler hears as success. */
    public static void setExternalUserId(String id, OSExternalUserIdUpdateCompletionHandler handler) {
        externalUserId = id;
        // The handler runs before this returns, on the caller's thread. OneSignal answers only
        // once its server replies.
        handler.onSuccess(new JSONObject());
    }

    public static OSDeviceState getDeviceState() { return context == null ? null : new OSDeviceState(); }

    /** Told the outcome of setting the external user id. */
    public interface OSExternalUserIdUpdateCompletionHandler {
        void onSuccess(JSONObject results);
        void onFailure(ExternalIdError error);
    }

    public static class ExternalIdError {
        public String getMessage() { return null; }
    }

    public static class OSDeviceState {
        /** The push user id: none without the push service. */
        public String getUserId() { return null; }
    }
}
