package com.valrorio.meridian.requests;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the Meridian REST API (base URI from {@link Meridian#getAPIBaseUri()}). A paged reply
 * names its next page in "next"; each page is parsed and handed to the listener, and a
 * {@link PageListener} then gets {@link PageListener#onComplete()} after the last one. Replies are
 * delivered on the main thread.
 */
public abstract class MeridianRequest<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface PageListener<T> extends Listener<T> {
        void onComplete();
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    private static RequestQueue queue;

    private final Listener<T> listener;
    private final ErrorListener errorListener;
    private Request<JSONObject> pending;
    private boolean canceled;

    protected MeridianRequest(Listener<T> listener, ErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The path and query under the API base URI, such as "apps/ID/maps". */
    protected abstract String getPath();

    /** Parses one page (or the whole reply of an unpaged request). */
    protected abstract T parse(JSONObject json) throws JSONException;

    /** The JSON body to POST, or null for a GET. */
    protected JSONObject getBody() {
        return null;
    }

    public void sendRequest() {
        canceled = false;
        send(Uri.withAppendedPath(Meridian.getShared().getAPIBaseUri(), getPath()).toString());
    }

    public void cancel() {
        canceled = true;
        if (pending != null) {
            pending.cancel();
        }
    }

    private synchronized void send(String url) {
        JSONObject body = getBody();
        pending = new JsonObjectRequest(body == null ? Request.Method.GET : Request.Method.POST, url, body,
                this::onReply, this::onFailure) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue().add(pending);
    }

    private void onReply(JSONObject json) {
        T page;
        try {
            page = parse(json);
        } catch (JSONException e) {
            onFailure(e);
            return;
        }
        if (listener != null) {
            listener.onResponse(page);
        }
        String next = json.isNull("next") ? null : json.optString("next", null);
        if (canceled) {
            return;
        }
        if (!Strings.isNullOrEmpty(next)) {
            send(next);
        } else if (listener instanceof PageListener) {
            ((PageListener<T>) listener).onComplete();
        }
    }

    private void onFailure(Throwable error) {
        if (errorListener != null && !canceled) {
            errorListener.onError(error);
        }
    }

    /** Custom headers take precedence; otherwise the editor token is sent, when there is one. */
    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> custom = Meridian.getShared().getCustomHttpHeaders();
        if (custom != null && !custom.isEmpty()) {
            for (Map.Entry<String, String> entry : custom.entrySet()) {
                if (!Strings.isNullOrEmpty(entry.getValue())) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        } else if (!Strings.isNullOrEmpty(Meridian.getShared().getEditorToken())) {
            headers.put("Authorization", "Token " + Meridian.getShared().getEditorToken());
        }
        return headers;
    }

    private static synchronized RequestQueue requestQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }
}
