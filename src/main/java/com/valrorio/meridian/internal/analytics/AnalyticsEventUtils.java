package com.valrorio.meridian.internal.analytics;

import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Records the SDK's analytics events and sends their batches to the analytics endpoint of the API. */
public final class AnalyticsEventUtils {
    private AnalyticsEventUtils() {
    }

    public static void logMapEvent(String eventName, String label, String mapId) {
        MeridianAnalytics.event(eventName, MeridianAnalytics.Type.SCREENVIEW.getCategoryName(), label, null,
                "map_id", mapId);
    }

    public static void logTriggersEvent(String name) {
        MeridianAnalytics.event(name, MeridianAnalytics.Type.TRIGGERS.getCategoryName());
    }

    /**
     * Posts a batch built from the first events of {@link MeridianAnalytics#events}. Once the server has
     * accepted it, those events leave the list, so no later batch repeats them; after a failure they stay
     * for the next batch.
     */
    static void postGA4AnalyticsRequest(final JSONObject payload) {
        final List<Object> sent = new ArrayList<Object>(
                MeridianAnalytics.events.subList(0, payload.optJSONArray("events").length()));
        new MeridianRequest<JSONObject>(response -> MeridianAnalytics.events.removeAll(sent), null) {
            @Override
            protected String getPath() {
                return "analytics";
            }

            @Override
            protected JSONObject parse(JSONObject json) {
                return json;
            }

            @Override
            protected JSONObject getBody() {
                return payload;
            }
        }.sendRequest();
    }
}
