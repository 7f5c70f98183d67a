package com.valrorio.meridian.location;

import android.content.Context;
import android.os.Handler;

import com.valrorio.meridian.editor.EditorKey;

/**
 * Requests a current location by starting and stopping location updates from {@link MeridianLocationManager}.
 */
public class LocationRequest
{
    /**
     * Specifies the amount of time after which timeout will occur.
     * This value will be passed into {@link #requestCurrentLocation(Context, EditorKey, LocationRequestListener)}.
     */
    public static final long DEFAULT_TIME_OUT = 5000;

    /**
     * Specifies the default maximum age of a location that is accepted as the result.
     * This value will be passed into {@link #requestCurrentLocation(Context, EditorKey, LocationRequestListener, long)}.
     */
    public static final long DEFAULT_MAX_AGE = 30000;

    private final long timeOutMillis;

    private MeridianLocationManager locationManager;
    private Handler handler;
    private final LocationRequestListener listener;

    public enum ErrorType {
        CANCELED,
        TIME_OUT,
        BLUETOOTH_REQUEST,
        GPS_REQUEST,
        WIFI_REQUEST,
        BAD_APP_KEY
    }

    public interface LocationRequestListener {
        /**
         * Called when the {@link LocationRequest} has retrieved a current location result.
         * @param result The result containing location values.
         */
        public void onResult(MeridianLocation result);

        /**
         * Called when {@link LocationRequest} has encountered an error.
         * @param errorType The cause of the failure of the location request.
         */
        public void onError(ErrorType errorType);
    }

    /**
     * <p>Start a current location request.</p>
     * @param context The Context used to retrieve and store location information.
     * @param appKey The appKey to request location for.
     * @param responseListener The listener which will receive location information, and errors if they occur.
     * returns an instance of the {@link LocationRequest} started.
     * @see LocationRequest#DEFAULT_TIME_OUT
     */
    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener responseListener)
    {
        return requestCurrentLocation(context, appKey, responseListener, DEFAULT_TIME_OUT);
    }

    /**
     * <p>Start a current location request.</p>
     * @param context The Context used to retrieve and store location information.
     * @param appKey The appKey to request location for.
     * @param responseListener The listener which will receive location information, and errors if they occur.
     * @param timeoutMillis Specifies the amount of time after which timeout will occur. Defaults to {@link LocationRequest#DEFAULT_TIME_OUT}
     * returns an instance of the {@link LocationRequest} started.
     */
    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener responseListener, long timeoutMillis)
    {
        return requestCurrentLocation(context, appKey, responseListener, timeoutMillis, DEFAULT_MAX_AGE);
    }

    /**
     * <p>Start a current location request.</p>
     * @param context The context used to retrieve and store location information.
     * @param appKey The appKey to request the location data for.
     * @param responseListener The listener which will receive location information, and errors if they occur.
     * @param timeoutMillis The maximum amount of time to attempt to retrieve location information.
     * @param maxRequestAgeMillis The maximum age of the location information to return.
     * @return an instance of the {@link LocationRequest} started.
     */
    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener responseListener, long timeoutMillis, long maxRequestAgeMillis)
    {
        if(context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }

        if(appKey == null) {
            throw new IllegalArgumentException("appKey must not be null.");
        }

        // Child keys are rejected here rather than walked up to their root key as
        // MeridianLocationManager would do.
        if(appKey.getParent() != null) {
            throw new IllegalArgumentException("appKey must be a top level EditorKey.");
        }

        if(responseListener == null) {
            throw new IllegalArgumentException("responseListener must not be null.");
        }

        LocationRequest request = new LocationRequest(context, appKey, responseListener, timeoutMillis, maxRequestAgeMillis);
        request.startRequest();
        return  request;
    }

    private LocationRequest(Context context, EditorKey appKey, LocationRequestListener responseListener, long timeoutMillis, final long maxRequestAgeMillis)
    {
        // The callbacks below read the listener field assigned further down. They only fire after
        // startRequest(), which runs once construction has finished.
        this.locationManager =  new MeridianLocationManager(context, appKey, new MeridianLocationManager.LocationUpdateListener()
        {
            @Override
            public void onLocationUpdate(MeridianLocation mLoc)
            {
                // Null, invalid and stale fixes are skipped and the request keeps waiting. With a
                // 30000 ms maximum age, a fix 45000 ms old is ignored until a fresher one or the
                // timeout arrives.
                if(mLoc == null || mLoc.isInvalid() || mLoc.getAgeMillis() > maxRequestAgeMillis) {
                    return;
                }

                // Releasing first stops updates and removes the pending timeout, so TIME_OUT
                // cannot follow a result, and isRunning() is already false inside the callback.
                release();
                listener.onResult(mLoc);
            }

            @Override
            public void onEnableBluetoothRequest()
            {
                release();
                listener.onError(ErrorType.BLUETOOTH_REQUEST);
            }

            @Override
            public void onEnableGPSRequest()
            {
                release();
                listener.onError(ErrorType.GPS_REQUEST);
            }

            @Override
            public void onEnableWiFiRequest()
            {
                release();
                listener.onError(ErrorType.WIFI_REQUEST);
            }

            // Location errors do not end the request; it still ends by result, enable request,
            // cancel or timeout.
            @Override
            public void onLocationError(Throwable t)
            {
                // no op
            }
        });

        this.listener = responseListener;
        // Handler() binds to the calling thread's Looper, so requests must start on a thread with
        // a Looper, and the timeout runs on that thread.
        this.handler = new Handler();
        this.timeOutMillis = timeoutMillis;
    }

    /**
     * Cancels a location request currently in progress, sending the correct error callback.
     */
    public void cancel()
    {
        release();
        listener.onError(ErrorType.CANCELED);
    }

    /**
     * Returns whether or not this location request is still actively working.
     * @return {@code true} if the request is active, else {@code false}
     */
    public boolean isRunning() {
        // locationManager is null exactly when release() has run or binding failed at start.
        return locationManager != null;
    }

    private void release()
    {
        // Makes release idempotent, so a second terminal event does not stop the manager twice.
        if(!isRunning()) return;

        locationManager.stopListeningForLocation();
        locationManager = null;

        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void startRequest()
    {
        // Binding failure is reported as CANCELED synchronously, before requestCurrentLocation
        // returns. The manager is not stopped because it has already reset its own state.
        if(!locationManager.startListeningForLocation()) {
            locationManager = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
            listener.onError(ErrorType.CANCELED);
            return;
        }

        // The timeout starts counting only after listening has begun successfully.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                release();
                listener.onError(ErrorType.TIME_OUT);
            }
        }, timeOutMillis);
    }
}
