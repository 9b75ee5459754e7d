// Stand-in for ThinkingData's TDConfig (analytics server, not rebuilt): app id, server URL, time zone and mode
// of one analytics project; one config per app id.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG
    }

    private static final Map<String, TDConfig> CONFIGS = new HashMap<>();

    private final Context context;
    private final String appId;
    private final String serverUrl;
    private volatile TimeZone defaultTimeZone = TimeZone.getDefault();
    private volatile ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        synchronized (CONFIGS) {
            TDConfig config = CONFIGS.get(appId);
            if (config == null) {
                config = new TDConfig(context, appId, serverUrl);
                CONFIGS.put(appId, config);
            }
            return config;
        }
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            defaultTimeZone = timeZone;
        }
    }

    /**
     * The mode here only appears in the log line of the first sharedInstance call; in the real
     * SDK, DEBUG mode sends each event to the server's debug endpoint at once.
     */
    public void setMode(ModeEnum mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    Context getContext() {
        return context;
    }

    String getAppId() {
        return appId;
    }

    String getServerUrl() {
        return serverUrl;
    }

    TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    ModeEnum getMode() {
        return mode;
    }
}
