// Stand-in for the SDK's positioning engine: the bound location service that MeridianLocationManager
// binds, which can't be had here. Its plain rule: on setAppKey it loads the app's beacons (map, x, y and
// the maps' scale, from the beacons endpoint, kept in ClientLocationData's cache file) and scans BLE; each
// sighting of a known beacon makes the strongest known beacon seen in the last SIGHTING_WINDOW_MS the
// fix (its map and point), passed through LocationSmootherSpeedLimit. With Bluetooth off it asks each
// listener to enable it. The binder and listener have the exact shape MeridianLocationManager uses.
package com.valrorio.meridian.location;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.BeaconsRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.triggers.ProximityBeacon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeridianLocationService extends Service {
    private static final long SIGHTING_WINDOW_MS = 5000;

    public interface LocationServiceListener {
        void onLocationUpdate(MeridianLocation location);

        void onLocationError(Throwable t);

        void onRequestGPS();

        void onRequestBluetooth();

        void onRequestWiFi();
    }

    public class LocationManagerBinder extends Binder {
        public MeridianLocation getLastKnownLocation() {
            return lastLocation;
        }

        public void registerListener(LocationServiceListener listener) {
            listeners.add(listener);
        }

        /** The scan stops when the last listener goes. */
        public void unregisterListener(LocationServiceListener listener) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                stopScan();
            }
        }

        public void setAppKey(EditorKey appKey) {
            start(appKey);
        }

        /** Forgets the last fix, the sightings and the smoothing, and loads the app's beacons again. */
        public void reset() {
            lastLocation = null;
            seenAt.clear();
            data = null;
            ClientLocationData.file(MeridianLocationService.this).delete();
            if (appKey != null) {
                fetchBeacons(appKey);
            }
        }
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, MeridianLocationService.class);
    }

    private final LocationManagerBinder binder = new LocationManagerBinder();
    private final List<LocationServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Beacon, Long> seenAt = new HashMap<>();
    private EditorKey appKey;
    private ClientLocationData data;
    private LocationSmootherSpeedLimit smoother;
    private MeridianLocation lastLocation;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() != null) {
                onSighting(Beacon.fromScanData(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi()));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            error(new IllegalStateException("BLE scan failed: " + errorCode));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    private void start(EditorKey key) {
        if (!key.equals(appKey)) {
            appKey = key;
            seenAt.clear();
            data = ClientLocationData.load(this);
            if (data == null || !data.getAppId().equals(key.getId())) {
                fetchBeacons(key);
            } else {
                smoother = new LocationSmootherSpeedLimit(data);
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            for (LocationServiceListener listener : listeners) {
                listener.onRequestBluetooth();
            }
            return;
        }
        if (scanner == null) {
            try {
                scanner = adapter.getBluetoothLeScanner();
                scanner.startScan(scanCallback);
            } catch (RuntimeException e) {
                scanner = null;
                error(e);
            }
        }
    }

    private void stopScan() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (RuntimeException e) {
                error(e);
            }
            scanner = null;
        }
        appKey = null;
    }

    private void fetchBeacons(final EditorKey key) {
        final ClientLocationData fetched = new ClientLocationData(key.getId());
        new BeaconsRequest.Builder()
                .setAppKey(key)
                .setListener(new MeridianRequest.PageListener<List<ProximityBeacon>>() {
                    @Override
                    public void onResponse(List<ProximityBeacon> page) {
                        for (ProximityBeacon beacon : page) {
                            fetched.add(beacon);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (key.equals(appKey)) {
                            data = fetched;
                            smoother = new LocationSmootherSpeedLimit(data);
                            data.save(MeridianLocationService.this);
                        }
                    }
                })
                .setErrorListener(this::error)
                .build()
                .sendRequest();
    }

    private void onSighting(Beacon sighting) {
        Beacon known = sighting == null || data == null ? null : data.getBeacon(sighting);
        if (known == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        known.setRssi(sighting.getRssi());
        seenAt.put(known, now);
        Beacon strongest = known;
        for (Map.Entry<Beacon, Long> seen : seenAt.entrySet()) {
            if (now - seen.getValue() <= SIGHTING_WINDOW_MS && seen.getKey().getRssi() > strongest.getRssi()) {
                strongest = seen.getKey();
            }
        }
        MeridianLocation raw = new MeridianLocation();
        raw.setMap(strongest.getMapKey());
        raw.setPoint(new PointF(strongest.getX(), strongest.getY()));
        raw.setProvider("beacon");
        lastLocation = new MeridianLocation(smoother.smooth(raw));
        for (LocationServiceListener listener : listeners) {
            listener.onLocationUpdate(lastLocation);
        }
    }

    private void error(Throwable t) {
        for (LocationServiceListener listener : listeners) {
            listener.onLocationError(t);
        }
    }
}
