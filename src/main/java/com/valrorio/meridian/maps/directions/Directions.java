/*
 * Holds the settings of one directions query and runs it through a DirectionsRequest, passing the
 * request's success and error callbacks on to a DirectionsRequestListener. The nested Builder is
 * the only way to create an instance. calculate() reports a start, then builds and sends the
 * request. Each callback clears the stored request before notifying, so the listener may call
 * calculate() again from inside it. cancel() stops a pending request and reports it as canceled.
 * Builder(Directions) copies every setting, including the listener, so a variant query can be made
 * from an existing one.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.DirectionsRequest;
import com.valrorio.meridian.requests.MeridianRequest;

/**
 * Wraps one directions query. request is non-null from calculate() until a response, an error or
 * cancel() clears it, and that field alone decides isCalculating().
 */
public class Directions {
    private static final MeridianLogger logger = MeridianLogger.forTag("Directions")
            .andFeature(MeridianLogger.Feature.DIRECTIONS);

    /**
     * onDirectionsRequestStart runs inside calculate() before the request is sent. Complete or
     * error follows from the request callbacks, and canceled comes only from cancel() while a
     * request is pending. A rejected second calculate() reports an error with no start call.
     */
    public interface DirectionsRequestListener {
        void onDirectionsRequestStart();
        void onDirectionsRequestComplete(DirectionsResponse response);
        void onDirectionsRequestError(Throwable error);
        void onDirectionsRequestCanceled();
    }

    private EditorKey appKey;
    private DirectionsSource source;
    private DirectionsDestination destination;
    private TransportType transportType;
    private boolean reroute;

    private DirectionsRequest request;
    private DirectionsRequestListener listener;

    /**
     * Private, so build() is the only caller, and build() has already checked that appKey, source
     * and destination are non-null. transportType and listener are not checked.
     */
    private Directions(EditorKey appKey, DirectionsSource source, DirectionsDestination destination, TransportType transportType, boolean reroute, DirectionsRequestListener listener) {
        this.appKey = appKey;
        this.source = source;
        this.destination = destination;
        this.transportType = transportType;
        this.listener = listener;
        this.reroute = reroute;
    }

    public DirectionsDestination getDestination() {
        return destination;
    }

    /**
     * The field is assigned before sendRequest() runs. A callback fired during sendRequest()
     * therefore still leaves request null afterwards and is not overwritten.
     */
    public void calculate() {
        logger.d("Calculating directions");
        // The pending request is left as it is. The new attempt fails through the listener without
        // onDirectionsRequestStart.
        if (isCalculating()) {
            listener.onDirectionsRequestError(new Exception("Directions calculation already in progress."));
            return;
        }
        listener.onDirectionsRequestStart();
        request = new DirectionsRequest.Builder()
                .setAppKey(appKey)
                .setSource(source)
                .setDestination(destination)
                .setTransportType(transportType)
                .setReroute(reroute)
                .setListener(new MeridianRequest.Listener<DirectionsResponse>() {
                    @Override
                    public void onResponse(DirectionsResponse response) {
                        // Clearing first makes isCalculating() false inside
                        // onDirectionsRequestComplete, so the listener can start a new calculation
                        // straight away.
                        request = null;
                        listener.onDirectionsRequestComplete(response);
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        logger.e("Local Search request error", error);
                        request = null;
                        listener.onDirectionsRequestError(error);
                    }
                })
                .build();
        request.sendRequest();
    }

    public boolean isCalculating() {
        return request != null;
    }

    /**
     * After a response or an error, request is already null, so cancel() does nothing and fires no
     * callback. Nulling before notifying means the listener sees isCalculating() as false.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
            listener.onDirectionsRequestCanceled();
        }
    }

    /**
     * Defaults are WALKING, no reroute and no listener. The appKey, source and destination setters
     * reject null at once, and build() throws UnsupportedOperationException for any of those three
     * that was never set.
     */
    public static class Builder {
        private EditorKey appKey;
        private DirectionsSource source;
        private DirectionsDestination destination;
        private TransportType transportType = TransportType.WALKING;
        private DirectionsRequestListener listener;
        private boolean reroute = false;

        public Builder() {

        }

        /**
         * Goes through the public setters, so the same null checks apply. The copied values come
         * from a built Directions, which always has appKey, source and destination set.
         */
        public Builder(Directions directions) {
            setAppKey(directions.appKey);
            setSource(directions.source);
            setDestination(directions.destination);
            setTransportType(directions.transportType);
            setListener(directions.listener);
            setReroute(directions.reroute);
        }

        /**
         * Sets the Meridian App Key for Directions.
         * @param appKey the editor key.
         * @return this
         */
        public Builder setAppKey(EditorKey appKey) {
            if (appKey == null) {
                throw new IllegalArgumentException("appKey parameter must not be null.");
            }
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the Source for Directions.
         * @param source the Source for Directions.
         * @return this
         */
        public Builder setSource(DirectionsSource source) {
            if (source == null) {
                throw new IllegalArgumentException("source parameter must not be null.");
            }
            this.source = source;
            return this;
        }

        /**
         * Sets the Destination for Directions.
         * @param destination the Destination for Directions.
         * @return this
         */
        public Builder setDestination(DirectionsDestination destination) {
            if (destination == null) {
                throw new IllegalArgumentException("destination parameter must not be null.");
            }
            this.destination = destination;
            return this;
        }

        /**
         * Sets the TransportType for Directions.
         * @param transportType the TransportType for Directions.
         * @return this
         */
        public Builder setTransportType(TransportType transportType) {
            // Unlike the three setters above, this one has no null check, so passing null replaces
            // the WALKING default.
            this.transportType = transportType;
            return this;
        }

        /**
         * Sets whether these Directions are a reroute.
         * @param reroute true for a reroute.
         * @return this
         */
        public Builder setReroute(boolean reroute) {
            this.reroute = reroute;
            return this;
        }

        /**
         * Sets the listener for the Directions request.
         * @param listener the DirectionsRequestListener
         * @return this
         */
        public Builder setListener(DirectionsRequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks run in the order appKey, source, destination, so only the first missing value is
         * reported.
         */
        public Directions build() {
            if (appKey == null) {
                throw new UnsupportedOperationException("Must call Builder.setApp().");
            }
            if (source == null) {
                throw new UnsupportedOperationException("Must call Builder.setSource().");
            }
            if (destination == null) {
                throw new UnsupportedOperationException("Must call Builder.setDestination().");
            }
            return new Directions(appKey, source, destination, transportType, reroute, listener);
        }
    }
}
