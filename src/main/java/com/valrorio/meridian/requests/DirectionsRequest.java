/*
 * Builds a one-shot directions request between a source and a destination, each given either as a
 * placemark or as a map plus a point. getPath assembles the query with Uri.Builder and adds the
 * optional transport type and reroute flags. parse hands the whole reply to DirectionsResponse.
 * The listener is a plain Listener rather than a PageListener, so no completion callback follows
 * the reply.
 */
package com.valrorio.meridian.requests;

import android.graphics.PointF;
import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.TransportType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Routes from a source to a destination (each a placemark or a point on a map). A null transport
 * type leaves the choice to the server; a reroute is flagged as such.
 */
public class DirectionsRequest extends MeridianRequest<DirectionsResponse> {
    private final EditorKey appKey;
    private final DirectionsSource source;
    private final DirectionsDestination destination;
    private final TransportType transportType;
    private final boolean reroute;

    private DirectionsRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
        this.source = builder.source;
        this.destination = builder.destination;
        this.transportType = builder.transportType;
        this.reroute = builder.reroute;
    }

    @Override
    protected String getPath() {
        // encodedPath without a scheme or host yields a relative path and query, which sendRequest
        // appends to the API base URI; appendQueryParameter encodes each value.
        Uri.Builder uri = new Uri.Builder().encodedPath("apps/" + appKey.getId() + "/directions");
        // Both ends use the same encoding with different prefixes. A placemark source "p1" and a
        // destination on map "m2" at (4, 7.5) give
        // "?from_placemark=p1&to_map=m2&to_x=4.0&to_y=7.5".
        appendEnd(uri, "from_", source.getPlacemarkKey(), source.getMapKey(), source.getPoint());
        appendEnd(uri, "to_", destination.getPlacemarkKey(), destination.getMapKey(), destination.getPoint());
        if (transportType != null) {
            // The enum constant's name is lower-cased with Locale.US so the value does not depend
            // on the device locale; in a Turkish locale, for instance, "I" would lower-case to a
            // dotless i.
            uri.appendQueryParameter("transport_type", transportType.name().toLowerCase(Locale.US));
        }
        // Only a true reroute is sent; false adds no parameter at all.
        if (reroute) {
            uri.appendQueryParameter("reroute", "true");
        }
        return uri.build().toString();
    }

    private static void appendEnd(Uri.Builder uri, String prefix, EditorKey placemarkKey, EditorKey mapKey, PointF point) {
        // A placemark key takes precedence, and the map key and point are then ignored. Otherwise
        // the map key and point must both be non-null, since both are dereferenced.
        if (placemarkKey != null) {
            uri.appendQueryParameter(prefix + "placemark", placemarkKey.getId());
        } else {
            uri.appendQueryParameter(prefix + "map", mapKey.getId())
                    .appendQueryParameter(prefix + "x", String.valueOf(point.x))
                    .appendQueryParameter(prefix + "y", String.valueOf(point.y));
        }
    }

    @Override
    protected DirectionsResponse parse(JSONObject json) throws JSONException {
        return DirectionsResponse.fromJSON(json, appKey);
    }

    public static class Builder {
        private EditorKey appKey;
        private DirectionsSource source;
        private DirectionsDestination destination;
        private TransportType transportType;
        private boolean reroute;
        private Listener<DirectionsResponse> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setSource(DirectionsSource source) {
            this.source = source;
            return this;
        }

        public Builder setDestination(DirectionsDestination destination) {
            this.destination = destination;
            return this;
        }

        public Builder setTransportType(TransportType transportType) {
            this.transportType = transportType;
            return this;
        }

        public Builder setReroute(boolean reroute) {
            this.reroute = reroute;
            return this;
        }

        public Builder setListener(Listener<DirectionsResponse> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public DirectionsRequest build() {
            // Transport type, reroute and the listeners are optional; a null transport type just
            // omits its parameter.
            if (appKey == null || source == null || destination == null) {
                throw new IllegalStateException("An app key, a source and a destination are required.");
            }
            return new DirectionsRequest(this);
        }
    }
}
