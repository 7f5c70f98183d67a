package com.valrorio.meridian.internal.report;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a report (the text that the caller hands it, with the SDK's version) to the reports endpoint
 * of the API. The listener hears each stage, then the result: true once the server has accepted the
 * report, false when it can't be reached or refuses it. The first stage is told on the calling
 * thread, the rest on the main thread.
 */
public class SendReportTask {
    public interface Listener {
        void onProgress(String message);

        void onResult(boolean success);
    }

    private final String report;
    private final Listener listener;

    public SendReportTask(String report, Listener listener) {
        this.report = report;
        this.listener = listener;
    }

    public void execute() {
        Map<String, String> fields = new HashMap<>();
        fields.put("report", report);
        fields.put("sdk_version", Meridian.getShared().getSDKVersion());
        final JSONObject body = new JSONObject(fields);
        listener.onProgress("Sending report");
        new MeridianRequest<JSONObject>(response -> {
            listener.onProgress("Report sent");
            listener.onResult(true);
        }, error -> listener.onResult(false)) {
            @Override
            protected String getPath() {
                return "reports";
            }

            @Override
            protected JSONObject parse(JSONObject json) {
                return json;
            }

            @Override
            protected JSONObject getBody() {
                return body;
            }
        }.sendRequest();
    }
}
