package com.valrorio.meridian.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;

import java.io.File;

/**
 * MeridianLocationManager is non-static utility class for sharing access to location information.
 * After obtaining a new instance MeridianLocationManager, be sure to call {@link #startListeningForLocation()} and
 * {@link #stopListeningForLocation()} in the resume and pause lifecycle methods to ensure you
 * are retreiving updates while they are being used and not connected while paused.
 */
public class MeridianLocationManager
{
    private static final MeridianLogger LOG = MeridianLogger.forTag("MeridianLocationManager").andFeature(MeridianLogger.Feature.LOCATION);

    /**
     * Order matters: bindState > 0 means binding is in progress or already done.
     */
    private static final int STATE_UNBOUND = 0;
    private static final int STATE_BINDING = 1;
    private static final int STATE_BOUND = 2;
    private static final int STATE_LISTENING = 3;

    /**
     * Contains the options for listener events triggered when location updates are performed.
     */
    public interface LocationUpdateListener
    {
        /**
         * <p>
         * Called when a new location update is returned.</p>
         * @param mLocation The resulting updated {@link MeridianLocation}.
         */
        void onLocationUpdate(MeridianLocation mLocation);

        /**
         * <p>Called when an error occurs when attempting to obtain the latest location.</p>
         * @param t A {@link Throwable} containing the cause of the error.
         */
        void onLocationError(Throwable t);

        /**
         * <p>Called when the application wants to prompt the user to enable Blue Tooth to get the best
         * location data.</p>
         */
        void onEnableBluetoothRequest();

        /**
         * <p>Called when the application wants to prompt the user to enable GPS to get the best
         * location data.</p>
         */
        void onEnableGPSRequest();

        /**
         * <p>Called when the application want to promt the user to enable Wifi to get the best
         * location data.</p>
         */
        void onEnableWiFiRequest();
    }

    private class LocationServiceConnection implements ServiceConnection, MeridianLocationService.LocationServiceListener
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder)
        {
            // Marked BOUND first and promoted to LISTENING only if the caller still wants updates.
            bindState = STATE_BOUND;
            MeridianLocationService.LocationManagerBinder lmbinder = (MeridianLocationService.LocationManagerBinder) binder;
            MeridianLocationManager.this.binder = lmbinder;
            // The last known location may be null and is delivered to the listener as is.
            lastLocation = lmbinder.getLastKnownLocation();
            if(listenState == STATE_LISTENING) {
                MeridianLocationManager.this.binder.registerListener(this);
                MeridianLocationManager.this.binder.setAppKey(appKey);
                bindState = STATE_LISTENING;
                if (listener != null) {
                    listener.onLocationUpdate(lastLocation);
                }
            } else if(listenState == STATE_UNBOUND) {
                context.unbindService(this);
                bindState = STATE_UNBOUND;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            LOG.d("Service Disconnect");
            bindState = STATE_UNBOUND;
            binder = null;
            // An unexpected disconnect while updates are wanted triggers an automatic rebind.
            if(listenState == STATE_LISTENING){
                bindState = STATE_BINDING;
                LOG.d("UnBind");
                context.bindService(MeridianLocationService.getIntent(context), this, Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void onLocationUpdate(MeridianLocation meridianLocation)
        {
            // Null updates are dropped, so lastLocation keeps the previous fix.
            if (meridianLocation != null) {
                lastLocation = new MeridianLocation(meridianLocation);

                if (listener != null) {
                    listener.onLocationUpdate(lastLocation);
                }
            }
        }

        @Override
        public void onLocationError(Throwable t)
        {
            // The listener is read once into a local, so a concurrent setListener(null) cannot
            // null it between the check and the call.
            LocationUpdateListener listener  = MeridianLocationManager.this.listener;
            if(listener != null) {
                listener.onLocationError(t);
            }
        }

        @Override
        public void onRequestGPS()
        {
            LocationUpdateListener listener  = MeridianLocationManager.this.listener;
            if(listener != null) {
                listener.onEnableGPSRequest();
            }
        }

        @Override
        public void onRequestBluetooth()
        {
            LocationUpdateListener listener  = MeridianLocationManager.this.listener;
            if(listener != null) {
                listener.onEnableBluetoothRequest();
            }
        }

        @Override
        public void onRequestWiFi()
        {
            LocationUpdateListener listener  = MeridianLocationManager.this.listener;
            if(listener != null) {
                listener.onEnableWiFiRequest();
            }
        }
    }

    private final Context context;
    private final EditorKey appKey;
    private LocationUpdateListener listener;

    private final LocationServiceConnection connection = new LocationServiceConnection();
    private MeridianLocationService.LocationManagerBinder binder = null;
    private MeridianLocation lastLocation = null;


    private int bindState = STATE_UNBOUND;
    private int listenState = STATE_UNBOUND;

    /**
     * Constructor for MeridianLocationManager, with a default LocationUpdateListener set to null.
     * You must call {@link #setListener(LocationUpdateListener)} to listen for updates.
     * @param context Application context
     * @param appKey Your AppKey to make sure the location manager gets location data for your app.
     */
    public MeridianLocationManager(Context context, EditorKey appKey)
    {
        this(context, appKey, null);
    }

    /**
     * Constructor for MeridianLocationManager.
     * @param context Application context
     * @param appKey Your AppKey to make sure the location manager gets location data for your app.
     * @param listener The listener for location update events
     */
    public MeridianLocationManager(Context context, EditorKey appKey, LocationUpdateListener listener)
    {
        if (context == null) {
            throw new IllegalArgumentException("Context initializing LocationServiceHelper must not be null!");
        }

        if(appKey == null) {
            throw new IllegalArgumentException("AppKey must not be null");
        }

        // Any child key is replaced by its root key.
        while (appKey.getParent() != null) {
            appKey = appKey.getParent();
        }

        this.context = context;
        this.appKey = appKey;
        this.listener = listener;
    }

    /**
     * Get the last location event recorded from updates.
     * @return A MeridianLocation
     */
    public MeridianLocation getLastLocation()
    {
        return this.lastLocation;
    }

    /**
     * Reset all location information.
     */
    public void resetLocationManager()
    {
        // While listening, the service performs the reset. Otherwise, including when the binder is
        // null, the cached location file is deleted directly.
        if(bindState == STATE_LISTENING) {
            if(binder != null) {
                binder.reset();
                return;
            }
        }

        File file = new File(context.getApplicationContext().getCacheDir(), "client_location_data_cache");
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Set the listener to receive updates on location information.
     * @param listener The listener for location update events
     */
    public void setListener(LocationUpdateListener listener)
    {
        this.listener = listener;
    }

    /**
     * Start listening for location updates.
     * @return {@code false} if binding to the location service failed, else {@code true}.
     */
    public boolean startListeningForLocation()
    {
        if(listenState == STATE_LISTENING) {
            return true;
        }

        // Set before binding, so onServiceConnected sees that updates are wanted.
        listenState = STATE_LISTENING;
        // A bind already underway will register this manager on connect.
        if(bindState > STATE_UNBOUND) {
            return true;
        }

        bindState = STATE_BINDING;
        // On failure both states return to UNBOUND, so a later call retries the bind.
        if(!context.bindService(MeridianLocationService.getIntent(context), connection, Context.BIND_AUTO_CREATE)) {
            LOG.i("Failed to Bind");
            bindState = STATE_UNBOUND;
            listenState = STATE_UNBOUND;
            return false;
        }
        return true;
    }

    /**
     * Stop listening for location updates.
     * This must be called from when you {@link #startListeningForLocation()}.
     */
    public void stopListeningForLocation()
    {
        if(listenState == STATE_UNBOUND) {
            return;
        }

        listenState = STATE_UNBOUND;

        if(bindState == STATE_UNBOUND) {
            return;
        }

        // Only a fully listening connection is unbound here. A stop during binding is completed in
        // onServiceConnected.
        if(bindState == STATE_LISTENING) {
            if(binder != null) {
                binder.unregisterListener(connection);
            }
            // unbindService throws IllegalArgumentException when the connection is not bound; a
            // line is logged and the state still resets.
            try {
                context.unbindService(connection);
            } catch(Exception e) {
                LOG.i("Couldn't UnBind");
            }
            bindState = STATE_UNBOUND;
        }
    }
}
