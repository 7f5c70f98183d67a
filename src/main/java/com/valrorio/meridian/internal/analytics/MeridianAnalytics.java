/*
 * Collects SDK analytics events in memory and periodically uploads them as a single JSON batch.
 * Callers use the static event overloads, which wrap the fields in an EventEvent and post it on a
 * private Otto bus. The singleton, registered in init, receives each event through its Subscribe
 * method and appends it to the shared events list. init has to run first, because it creates that
 * list, reads the device id and schedules periodicFlush on a Handler. Every 30 seconds the flush
 * builds a payload of device id, locale and per-event parameters, including the settings stored by
 * the setters, and hands it to AnalyticsEventUtils.
 */
package com.valrorio.meridian.internal.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.util.AppLifecycleListener;
import com.valrorio.meridian.util.Strings;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeridianAnalytics {
    /**
     * The bus subscriber appends to this list of pending events, the flush reads all of it to
     * build a batch, and init creates it.
     */
    static List<EventEvent> events;
    /**
     * The singleton is created when the class loads; the setters write their values into it and
     * the bus delivers events to it.
     */
    private static MeridianAnalytics instance = new MeridianAnalytics();
    private static Handler handler;
    /**
     * The reschedule sits in finally, so an exception from the upload still leaves the next flush
     * queued; each run sends whatever events holds at that moment.
     */
    static Runnable periodicFlush = new Runnable() {
        @Override
        public void run() {
            try {
                sendPendingEvents();
            } finally {
                handler.postDelayed(periodicFlush, 30000);
            }
        }
    };
    private static Locale locale;
    private String vertical;
    private String skuUsage;
    private String environment;
    private String appType;
    private String orgName;
    private String orgId;
    private String appId;
    private static String deviceId;

    /**
     * Otto's bus with ThreadEnforcer.ANY lets event() be called from any thread, and delivery to
     * on() then runs on the caller's thread.
     */
    private static class AnalyticsBus extends Bus {
        private static final AnalyticsBus instance = new AnalyticsBus(ThreadEnforcer.ANY);

        private AnalyticsBus(ThreadEnforcer enforcer) {
            super(enforcer);
        }

        public static AnalyticsBus getInstance() {
            return instance;
        }
    }

    public static class AnalyticsEvent {
        private AnalyticsEvent() {
        }
    }

    public static class EventEvent extends AnalyticsEvent {
        String action;
        String category;
        String name;
        String paramName;
        String paramValue;
        String status;

        private EventEvent() {
            super();
        }

        @Override
        public String toString() {
            return "EventEvent{name='" + this.name + "'category='" + this.category + '\'' + ", action='" + this.action + '\'' + ", status='" + this.status + '\'' + ", parameter='" + this.paramName + '\'' + ", value='" + this.paramValue + '\'' + '}';
        }
    }

    /**
     * Each constant carries a display name that callers can pass as an event category through
     * getCategoryName.
     */
    public enum Type {
        ENGAGEMENT("Engagement"),
        APPLICATION("Application"),
        MOBILEPRIMING("Mobile Priming"),
        DIRECTIONS("Directions"),
        LOCATIONSHARING("Location Sharing"),
        SEARCH("Search"),
        ANNOTATION("Annotation"),
        LOCATION("Location"),
        SCREENVIEW("Screen View"),
        TRIGGERS("Triggers"),
        SESSION("Session"),
        FAILEDREQUEST("Failed Request");
        
        private String categoryName;

        private Type(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return this.categoryName;
        }
    }

    private static void dispatch(AnalyticsEvent event) {
        if (isEnabled()) {
            AnalyticsBus.getInstance().post(event);
        }
    }

    /**
     * For example, with two pending events the result is the base map plus an events array of two
     * objects, each holding a name and a params map.
     */
    private static JSONObject buildPayload() {
        Map basePayload = buildBasePayload();
        basePayload.put("events", buildEventsArray());
        return new JSONObject(basePayload);
    }

    /**
     * A fresh buildParams map is made for each event, so one event's keys never appear in
     * another's params. The paramName/paramValue pair is added only when both are non-empty, under
     * the caller's key; for example, event("x", "Search", "query", "atm") gives params.query =
     * "atm".
     */
    private static JSONArray buildEventsArray() {
        JSONArray eventsArray = new JSONArray();
        if (events.size() > 0) {
            for (int i = 0; i < events.size(); i++) {
                Map event = new HashMap();
                event.put("name", events.get(i).name);
                Map params = buildParams();
                if (!Strings.isNullOrEmpty(events.get(i).category)) {
                    params.put("event_category", events.get(i).category);
                }
                if (!Strings.isNullOrEmpty(events.get(i).action)) {
                    params.put("event_action", events.get(i).action);
                }
                if (!Strings.isNullOrEmpty(events.get(i).status)) {
                    params.put("event_status", events.get(i).status);
                }
                if (!(Strings.isNullOrEmpty(events.get(i).paramName) || Strings.isNullOrEmpty(events.get(i).paramValue))) {
                    params.put(events.get(i).paramName, events.get(i).paramValue);
                }
                event.put("params", params);
                eventsArray.put(new JSONObject(event));
            }
        }
        return eventsArray;
    }

    private static Map buildBasePayload() {
        // The locale is read again on every flush, so a system language change shows up in the
        // next batch, and the Locale object itself is stored under language.value.
        locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        Map payload = new HashMap();
        // Whitespace, hyphens and parentheses are stripped here, so "ab-12 (c)" becomes "ab12c",
        // while user_id keeps the raw device id.
        payload.put("app_instance_id", deviceId.replaceAll("[\\s\\-()]", ""));
        payload.put("user_id", deviceId);
        Map lang = new HashMap();
        lang.put("value", locale);
        Map userProperties = new HashMap();
        userProperties.put("language", lang);
        payload.put("user_properties", userProperties);
        return payload;
    }

    private static boolean isEnabled() {
        return instance != null;
    }

    public static void event(String name) {
        event(name, null, null, null, null, null);
    }

    /**
     * Sends nothing when the list is empty, so idle 30-second ticks make no request.
     */
    private static void sendPendingEvents() {
        if (isEnabled() && events.size() > 0) {
            AnalyticsEventUtils.postGA4AnalyticsRequest(buildPayload());
        }
    }

    /**
     * Otto calls this only after init has registered the singleton; events posted before then are
     * not recorded.
     */
    @Subscribe
    public void on(EventEvent event) {
        if (isEnabled()) {
            events.add(event);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the thread that calls init needs one,
     * and every periodic flush then runs on that thread.
     */
    public static void init(Context context) {
        if (instance == null) {
            return;
        }
        // Synchronized, as events are added on any thread while a batch is built on this one.
        events = Collections.synchronizedList(new ArrayList<>());
        deviceId = Dev.getDeviceId(context);
        handler = new Handler();
        handler.postDelayed(periodicFlush, 30000);
        AnalyticsBus.getInstance().register(instance);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
    }

    /**
     * The value is stored on the singleton and read by buildParams only at flush time, so a change
     * applies to every event in the next batch, including ones recorded earlier.
     */
    public static void setOrgId(String orgId) {
        if (isEnabled()) {
            instance.orgId = orgId;
        }
    }

    public static void setOrgName(String orgName) {
        if (isEnabled()) {
            instance.orgName = orgName;
        }
    }

    public static void setAppId(String appId) {
        if (isEnabled()) {
            instance.appId = appId;
        }
    }

    public static void setAppType(String appType) {
        if (isEnabled()) {
            instance.appType = appType;
        }
    }

    public static void setEnvironment(String environment) {
        if (isEnabled()) {
            instance.environment = environment;
        }
    }

    public static void setSKUUsage(String skuUsage) {
        if (isEnabled()) {
            instance.skuUsage = skuUsage;
        }
    }

    public static void setVertical(String vertical) {
        if (isEnabled()) {
            instance.vertical = vertical;
        }
    }

    public static void event(String name, String category) {
        event(name, category, null, null, null, null);
    }

    public static void event(String name, String category, String action) {
        event(name, category, action, null, null, null);
    }

    public static void event(String name, String category, String paramName, String paramValue) {
        event(name, category, null, null, paramName, paramValue);
    }

    /**
     * app_id, org_id, org_name and sku_usage are left out when null or empty. app_type,
     * environment and vertical are always present, falling back to "SDK", the API base URI and
     * "None" only when null, so an empty string is sent unchanged. The SKU flags are read from the
     * shared Meridian instance at flush time.
     */
    private static Map buildParams() {
        Map params = new HashMap();
        if (!Strings.isNullOrEmpty(instance.appId)) {
            params.put("app_id", instance.appId);
        }
        if (!Strings.isNullOrEmpty(instance.orgId)) {
            params.put("org_id", instance.orgId);
        }
        if (!Strings.isNullOrEmpty(instance.orgName)) {
            params.put("org_name", instance.orgName);
        }
        if (!Strings.isNullOrEmpty(instance.skuUsage)) {
            params.put("sku_usage", instance.skuUsage);
        }
        params.put("app_type", instance.appType == null ? "SDK" : instance.appType);
        params.put("environment", instance.environment == null ? Meridian.getShared().getAPIBaseUri().toString() : instance.environment);
        params.put("sdk_version", Meridian.getShared().getSDKVersion());
        params.put("bluedot_sku", Boolean.valueOf(Meridian.getShared().showBlueDot()));
        params.put("tags_sku", Boolean.valueOf(Meridian.getShared().showTags()));
        params.put("maps_sku", Boolean.valueOf(Meridian.getShared().showMaps()));
        params.put("vertical", instance.vertical == null ? "None" : instance.vertical);
        params.put("device_model", "android");
        params.put("os_version", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * Every shorter overload forwards here with nulls for the missing fields, and buildEventsArray
     * later leaves null or empty fields out of the params.
     */
    public static void event(String name, String category, String action, String status, String paramName, String paramValue) {
        if (isEnabled()) {
            EventEvent event = new EventEvent();
            event.name = name;
            event.category = category;
            event.action = action;
            event.status = status;
            event.paramName = paramName;
            event.paramValue = paramValue;
            dispatch(event);
        }
    }
}
