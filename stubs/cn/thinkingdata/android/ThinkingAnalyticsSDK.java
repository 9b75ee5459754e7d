// Stand-in for ThinkingData's ThinkingAnalyticsSDK (analytics server, not rebuilt): a small client that keeps
// tracked events in an in-memory queue, as a client buffers events for its server (nothing is sent anywhere),
// and logs each one with Log.i under tag "ThinkingAnalytics" while the track log is on (default on,
// enableTrackLog(false) silences it). Calls run on the caller's thread; nothing is posted.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ThinkingAnalyticsSDK {
    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    public enum AutoTrackEventType {
        APP_INSTALL,
        APP_START,
        APP_CRASH,
        APP_END,
        APP_VIEW_SCREEN,
        APP_CLICK
    }

    private static final String TAG = "ThinkingAnalytics";
    private static final int MAX_QUEUED_EVENTS = 10000;
    private static final String PREFS = "thinking_analytics_stand_in";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    private static volatile boolean trackLog = true;
    private static volatile boolean calibrated;
    private static volatile long calibrationOffset;

    private final TDConfig config;
    private final ArrayDeque<JSONObject> queue = new ArrayDeque<>();
    private final JSONObject userProperties = new JSONObject();
    private final Set<AutoTrackEventType> autoTrackTypes = EnumSet.noneOf(AutoTrackEventType.class);
    private volatile String accountId;
    private volatile DynamicSuperPropertiesTracker dynamicTracker;
    private volatile int thirdPartySharingTypes;
    private boolean lifecycleRegistered;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) {
            Log.w(TAG, "sharedInstance: no config");
            return null;
        }
        synchronized (INSTANCES) {
            ThinkingAnalyticsSDK sdk = INSTANCES.get(config.getAppId());
            if (sdk == null) {
                sdk = new ThinkingAnalyticsSDK(config);
                INSTANCES.put(config.getAppId(), sdk);
                log("instance for app id " + config.getAppId() + ", server " + config.getServerUrl()
                    + ", mode " + config.getMode());
            }
            return sdk;
        }
    }

    /** Event times follow this clock from now on: timestamp plus the time elapsed since the call. */
    public static void calibrateTime(long timestamp) {
        calibrationOffset = timestamp - SystemClock.elapsedRealtime();
        calibrated = true;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /**
     * Here the types are only OR-ed together and logged, while the real SDK passes its ids to the
     * third-party SDKs that the types name.
     */
    public void enableThirdPartySharing(int types) {
        thirdPartySharingTypes |= types;
        log("third party sharing types " + thirdPartySharingTypes);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        dynamicTracker = tracker;
    }

    /**
     * Install (first time per app id on this device), start, view-screen and end events are generated; crash
     * and click events are not (an in-memory queue dies with a crash; clicks would need view instrumentation).
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        if (eventTypes == null) return;
        Set<AutoTrackEventType> added = EnumSet.noneOf(AutoTrackEventType.class);
        boolean registerLifecycle;
        synchronized (autoTrackTypes) {
            for (AutoTrackEventType type : eventTypes) {
                if (type != null && autoTrackTypes.add(type)) added.add(type);
            }
            registerLifecycle = !lifecycleRegistered && (autoTrackTypes.contains(AutoTrackEventType.APP_START)
                || autoTrackTypes.contains(AutoTrackEventType.APP_END)
                || autoTrackTypes.contains(AutoTrackEventType.APP_VIEW_SCREEN));
            if (registerLifecycle) lifecycleRegistered = true;
        }
        if (added.contains(AutoTrackEventType.APP_INSTALL)) {
            SharedPreferences prefs = config.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "installed_" + config.getAppId();
            if (!prefs.getBoolean(key, false)) {
                prefs.edit().putBoolean(key, true).apply();
                track("ta_app_install", null);
            }
        }
        if (added.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", null);
        }
        if (registerLifecycle && config.getContext() instanceof Application) {
            ((Application) config.getContext()).registerActivityLifecycleCallbacks(new LifecycleTracker());
        }
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            JSONObject merged = new JSONObject();
            DynamicSuperPropertiesTracker tracker = dynamicTracker;
            if (tracker != null) {
                copy(tracker.getDynamicSuperProperties(), merged, true);
            }
            copy(properties, merged, true);
            // Events get no #distinct_id and no preset device or app properties here, unlike the
            // real SDK, which adds them to every event.
            event.put("#type", "track");
            event.put("#event_name", eventName);
            event.put("#time", getTimeString(new Date(now())));
            String account = accountId;
            if (account != null) event.put("#account_id", account);
            event.put("properties", merged);
        } catch (JSONException e) {
            Log.w(TAG, "track: bad properties for " + eventName, e);
            return;
        }
        synchronized (queue) {
            if (queue.size() >= MAX_QUEUED_EVENTS) queue.removeFirst();
            queue.addLast(event);
        }
        log(eventName + " " + event);
    }

    /**
     * Only later events take the account id here; the real SDK also stores it on the device across
     * restarts.
     */
    public void login(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            Log.w(TAG, "login: empty account id ignored");
            return;
        }
        this.accountId = accountId;
        log("login " + accountId);
    }

    /** Keeps the given user properties; keys that already have a value keep it. */
    public void user_setOnce(JSONObject properties) {
        JSONObject applied = new JSONObject();
        try {
            // The values are merged into a local object only; the real SDK sends a user_setOnce
            // event, and the server keeps the values it already has.
            synchronized (userProperties) {
                copy(properties, applied, false, userProperties);
                copy(applied, userProperties, true);
            }
        } catch (JSONException e) {
            Log.w(TAG, "user_setOnce: bad properties", e);
            return;
        }
        log("user_setOnce " + applied);
    }

    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.getDefaultTimeZone());
        return format.format(date);
    }

    private static long now() {
        return calibrated ? SystemClock.elapsedRealtime() + calibrationOffset : System.currentTimeMillis();
    }

    private static void log(String message) {
        if (trackLog) Log.i(TAG, message);
    }

    private static void copy(JSONObject from, JSONObject to, boolean overwrite) throws JSONException {
        copy(from, to, overwrite, to);
    }

    /** Copies the keys of from into to; without overwrite, keys already present in existing are skipped. */
    private static void copy(JSONObject from, JSONObject to, boolean overwrite, JSONObject existing)
        throws JSONException {
        if (from == null) return;
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (overwrite || !existing.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private boolean autoTracks(AutoTrackEventType type) {
        synchronized (autoTrackTypes) {
            return autoTrackTypes.contains(type);
        }
    }

    private final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int startedActivities;
        private boolean inBackground;

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0 && inBackground) {
                inBackground = false;
                if (autoTracks(AutoTrackEventType.APP_START)) track("ta_app_start", null);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!autoTracks(AutoTrackEventType.APP_VIEW_SCREEN)) return;
            JSONObject properties = new JSONObject();
            try {
                properties.put("#screen_name", activity.getClass().getName());
            } catch (JSONException e) {
                return;
            }
            track("ta_app_view", properties);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0 && --startedActivities == 0) {
                inBackground = true;
                // Unlike the real SDK, this end event carries no #duration.
                if (autoTracks(AutoTrackEventType.APP_END)) track("ta_app_end", null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
