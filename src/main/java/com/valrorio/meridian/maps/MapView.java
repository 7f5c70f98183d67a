package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maprender.GLMapView;
import com.valrorio.meridian.maprender.GLMapViewListener;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a map of an app with a marker for each of its placemarks, and the markers that the host adds
 * with transactions. {@link #setMapKey(EditorKey)} loads a map; the listeners hear how loading goes,
 * taps on markers, callouts and the map, and long presses. The map is drawn by the renderer view it holds.
 */
public class MapView extends FrameLayout implements GLMapViewListener {
    public interface MapEventListener {
        void onLocationUpdated(MeridianLocation location);

        void onMapLoadFail(Throwable error);

        void onMapLoadFinish();

        void onMapLoadStart();

        void onMapRenderFinish();

        void onMapTransformChange(Matrix transform);

        void onOrientationUpdated(MeridianOrientation orientation);

        void onPlacemarksLoadFinish();
    }

    public interface MapClickEventListener {
        boolean onLocationButtonClick();

        boolean onLongPress(float mapX, float mapY);

        boolean onMapClick();

        boolean onOverviewButtonClick();
    }

    public interface DirectionsEventListener {
        boolean onDirectionsClick(Marker marker);

        boolean onDirectionsClosed();

        boolean onDirectionsError(Throwable error);

        void onDirectionsReroute();

        boolean onDirectionsStart();

        boolean onRouteStepIndexChange(int index);

        void onUseAccessiblePathsChange();
    }

    public interface MarkerEventListener {
        /** A marker for the placemark, or null for the map's own (none for a placemark hidden on the map). */
        Marker markerForPlacemark(Placemark placemark);

        /** A marker shown instead of the selected one while it is selected, or null for none. */
        Marker markerForSelectedMarker(Marker marker);

        boolean onCalloutClick(Marker marker);

        boolean onMarkerDeselect(Marker marker);

        /** Returns true when it handled the selection, and then no callout is shown. */
        boolean onMarkerSelect(Marker marker);
    }

    /** Thrown when the device cannot run the map's renderer. */
    public static class OpenGLNotSupportedException extends RuntimeException {
        public OpenGLNotSupportedException(String message) {
            super(message);
        }
    }

    private static final MeridianLogger LOG = MeridianLogger.forTag("MapView")
            .andFeature(MeridianLogger.Feature.MAPS);

    private final GLMapView renderer;
    private final MapCallout callout;
    private MapEventListener mapEventListener;
    private MapClickEventListener mapClickEventListener;
    private DirectionsEventListener directionsEventListener;
    private MarkerEventListener markerEventListener;
    private MapOptions options = MapOptions.getDefaultOptions();
    private EditorKey appKey;
    private EditorKey mapKey;
    private List<MapInfo> mapInfos;
    private List<Placemark> placemarks = new ArrayList<>();
    /** The markers of placemarks, in the order they were added; highlighted copies are not among them. */
    private final Map<Marker, Placemark> placemarkMarkers = new LinkedHashMap<>();
    private final List<Marker> userMarkers = new ArrayList<>();
    private HighlightedMarkers highlightedMarkers;
    private Marker selectedMarker;
    private Marker selectedReplacement;
    private MeridianRequest<?> request;
    /** Counts map loads, so that replies to an earlier load are dropped. */
    private int load;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new GLMapView(context);
        renderer.setListener(this);
        addView(renderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        callout = new MapCallout(context);
        callout.setListener(() -> {
            if (markerEventListener != null && selectedMarker != null) {
                markerEventListener.onCalloutClick(selectedMarker);
            }
        });
        callout.setOnDirectionsClickListener(v -> {
            if (directionsEventListener != null && selectedMarker != null) {
                directionsEventListener.onDirectionsClick(selectedMarker);
            }
        });
        addView(callout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    /** True when the user explores the screen by touch (a screen reader is on). */
    public static boolean isAccessible(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isTouchExplorationEnabled();
    }

    public void setMapEventListener(MapEventListener mapEventListener) {
        this.mapEventListener = mapEventListener;
    }

    public void setMapClickEventListener(MapClickEventListener mapClickEventListener) {
        this.mapClickEventListener = mapClickEventListener;
    }

    public void setDirectionsEventListener(DirectionsEventListener directionsEventListener) {
        this.directionsEventListener = directionsEventListener;
    }

    public void setMarkerEventListener(MarkerEventListener markerEventListener) {
        this.markerEventListener = markerEventListener;
    }

    /** The app whose first map is shown when the map key is null. */
    public void setAppKey(EditorKey appKey) {
        this.appKey = appKey;
    }

    /** A copy of the options. */
    public MapOptions getOptions() {
        return new MapOptions(options);
    }

    public void setOptions(MapOptions options) {
        this.options = new MapOptions(options);
    }

    /** Sets the options and the app's maps, which map loads then use instead of asking the server. */
    public void setOptions(MapOptions options, List<MapInfo> mapInfos) {
        setOptions(options);
        this.mapInfos = new ArrayList<>(mapInfos);
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    /**
     * Loads a map (null: the app's first published map): its info, then its placemarks, each with a
     * marker. The markers of the map shown before are taken off.
     */
    public void setMapKey(EditorKey mapKey) {
        if (request != null) {
            request.cancel();
        }
        final int thisLoad = ++load;
        this.mapKey = mapKey;
        showCallout(null);
        selectedMarker = null;
        selectedReplacement = null;
        highlightedMarkers = null;
        placemarkMarkers.clear();
        userMarkers.clear();
        placemarks = new ArrayList<>();
        renderer.clearMap();
        if (mapEventListener != null) {
            mapEventListener.onMapLoadStart();
        }
        EditorKey app = mapKey != null ? mapKey.getParent() : appKey;
        if (mapInfos != null && !mapInfos.isEmpty() && mapInfos.get(0).getKey().getParent().equals(app)) {
            onMapInfos(thisLoad, mapInfos);
            return;
        }
        final List<MapInfo> loaded = new ArrayList<>();
        request = new AllMapsInfoRequest.Builder()
                .setAppKey(app)
                .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                    @Override
                    public void onResponse(List<MapInfo> page) {
                        loaded.addAll(page);
                    }

                    @Override
                    public void onComplete() {
                        if (thisLoad == load) {
                            mapInfos = loaded;
                            onMapInfos(thisLoad, loaded);
                        }
                    }
                })
                .setErrorListener(error -> fail(thisLoad, error))
                .build();
        request.sendRequest();
    }

    private void onMapInfos(final int thisLoad, List<MapInfo> infos) {
        MapInfo info = null;
        for (MapInfo candidate : infos) {
            if (mapKey == null ? info == null && candidate.isPublished() : candidate.getKey().equals(mapKey)) {
                info = candidate;
            }
        }
        if (info == null) {
            fail(thisLoad, new IllegalArgumentException("No such map: " + mapKey));
            return;
        }
        mapKey = info.getKey();
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFinish();
        }
        final List<Placemark> onThisMap = new ArrayList<>();
        request = new PlacemarksRequest.Builder()
                .setAppKey(mapKey.getParent())
                .setListener(new MeridianRequest.PageListener<List<Placemark>>() {
                    @Override
                    public void onResponse(List<Placemark> page) {
                        for (Placemark placemark : page) {
                            if (mapKey.equals(placemark.getKey().getParent())) {
                                onThisMap.add(placemark);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (thisLoad == load) {
                            showPlacemarks(onThisMap);
                        }
                    }
                })
                .setErrorListener(error -> fail(thisLoad, error))
                .build();
        request.sendRequest();
    }

    private void showPlacemarks(List<Placemark> loaded) {
        request = null;
        placemarks = loaded;
        for (Placemark placemark : loaded) {
            if (placemark.isInvalid()) {
                continue;
            }
            Marker marker = markerEventListener == null ? null : markerEventListener.markerForPlacemark(placemark);
            if (marker == null && !placemark.isHideOnMap()) {
                marker = new PlacemarkMarker(getContext(), placemark);
            }
            if (marker != null) {
                placemarkMarkers.put(marker, placemark);
                add(marker, false);
            }
        }
        if (mapEventListener != null) {
            mapEventListener.onPlacemarksLoadFinish();
        }
        renderer.finishLoading();
    }

    private void fail(int thisLoad, Throwable error) {
        if (thisLoad != load) {
            return;
        }
        request = null;
        LOG.e("Map load failed", error);
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFail(error);
        }
    }

    /** The placemarks of the map shown. */
    public List<Placemark> getPlacemarks() {
        return placemarks;
    }

    /** The markers of the placemarks and those the host added. */
    public List<Marker> getAllMarkers() {
        List<Marker> all = new ArrayList<>(placemarkMarkers.keySet());
        all.addAll(userMarkers);
        return all;
    }

    /** The markers the host added with transactions. */
    public List<Marker> getUserMarkers() {
        return userMarkers;
    }

    /** The placemark a marker stands for (also for a highlighted copy of its marker), or null. */
    public Placemark getAssociatedPlacemark(Marker marker) {
        if (highlightedMarkers != null && highlightedMarkers.containsHighlightedMarker(marker)) {
            marker = highlightedMarkers.markerForHighlightedMarker(marker);
        }
        return placemarkMarkers.get(marker);
    }

    /**
     * Applies a transaction: REMOVE takes its markers off the map, ADD and UPDATE put them on or
     * redraw them where they are. A {@link HighlightedMarkers} group shows a pin over each of its
     * markers, clustered where they overlap. The transaction's listener hears when it is done.
     */
    public void commitTransaction(Transaction transaction) {
        apply(transaction, true);
        final Transaction.Listener listener = transaction.getListener();
        if (listener != null) {
            listener.onTransactionComplete();
            final int thisLoad = load;
            postDelayed(() -> {
                if (thisLoad == load) {
                    listener.onTransactionAnimationComplete();
                } else {
                    listener.onTransactionCanceled();
                }
            }, transaction.getAnimationDuration());
        }
    }

    private void apply(Transaction transaction, boolean byHost) {
        for (Marker marker : transaction.getMarkers()) {
            if (transaction.getType() == Transaction.Type.REMOVE) {
                remove(marker);
            } else {
                add(marker, byHost);
            }
        }
    }

    private void add(Marker marker, boolean byHost) {
        if (marker instanceof HighlightedMarkers) {
            highlight((HighlightedMarkers) marker);
            return;
        }
        if (byHost && !placemarkMarkers.containsKey(marker) && !userMarkers.contains(marker)) {
            userMarkers.add(marker);
        }
        marker.mapView = this;
        renderer.addOrUpdate(marker);
        if (marker == selectedMarker) {
            showCallout(callout.getMarker());
        }
    }

    private void remove(Marker marker) {
        if (marker instanceof HighlightedMarkers) {
            for (Object teardown : ((HighlightedMarkers) marker).buildTransactions()) {
                apply((Transaction) teardown, false);
            }
            if (marker == highlightedMarkers) {
                highlightedMarkers = null;
            }
            return;
        }
        userMarkers.remove(marker);
        placemarkMarkers.remove(marker);
        marker.mapView = null;
        renderer.remove(marker);
        if (marker == selectedMarker) {
            showCallout(null);
            selectedMarker = null;
        }
    }

    /** Hides each marker of the group under a pin of its own; the renderer's collision log clusters the pins. */
    private void highlight(HighlightedMarkers group) {
        highlightedMarkers = group;
        for (Object item : group.getHighlightedMarkers()) {
            HighlightedMarkers.MarkerPair pair = (HighlightedMarkers.MarkerPair) item;
            Marker original = pair.getMarker();
            float[] position = original.getPosition();
            Marker pin = new SelectedPinMarker.Builder(getContext())
                    .setPosition(position[0], position[1])
                    .setPlacemark(placemarkMarkers.get(original))
                    .setTintColor(options.ACCENT_COLOR)
                    .build();
            pin.setCollision(true);
            pin.setCollisionCondition(group.getCollisionCondition());
            pin.setWeight(group.getWeight());
            group.replaceMarker(pin, original);
            original.setAlpha(0);
            add(original, false);
            add(pin, false);
        }
    }

    @Override
    public void onCollision(String collisionLog) {
        if (highlightedMarkers == null) {
            return;
        }
        // Only sets of the group's pins are its clusters.
        try {
            JSONArray sets = new JSONArray();
            JSONArray log = new JSONObject(collisionLog).getJSONArray("log");
            for (int i = 0; i < log.length(); i++) {
                JSONArray collisionSets = log.getJSONObject(i).getJSONArray("collisionSets");
                for (int j = 0; j < collisionSets.length(); j++) {
                    JSONArray ids = collisionSets.getJSONObject(j).getJSONArray("ids");
                    JSONArray pins = new JSONArray();
                    for (int k = 0; k < ids.length(); k++) {
                        if (isHighlightedPin(ids.getInt(k))) {
                            pins.put(ids.getInt(k));
                        }
                    }
                    if (pins.length() > 1) {
                        sets.put(new JSONObject().put("ids", pins));
                    }
                }
            }
            String groupLog = new JSONObject().put("log",
                    new JSONArray().put(new JSONObject().put("collisionSets", sets))).toString();
            for (Object transaction : highlightedMarkers.applyClusterLog(getContext(), groupLog)) {
                apply((Transaction) transaction, false);
            }
        } catch (JSONException e) {
            LOG.e("Bad collision log", e);
        }
    }

    private boolean isHighlightedPin(int id) {
        for (Object item : highlightedMarkers.getHighlightedMarkers()) {
            Marker pin = ((HighlightedMarkers.MarkerPair) item).getHighlightedMarker();
            if (pin != null && pin.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Called by a marker that changed: it is drawn again, and its callout follows it. */
    void onMarkerInvalidated(Marker marker, boolean bitmapChanged) {
        renderer.changed(marker, bitmapChanged);
        if (marker == callout.getMarker()) {
            showCallout(marker);
        }
    }

    /**
     * Selects a marker, as a tap on it does: the listener may give a marker to show in its place,
     * hears the selection, and unless it handles it, the marker's callout is shown. The marker's own
     * listener is told last. A marker that can't be selected is ignored.
     */
    @Override
    public void onMarkerClick(Marker marker) {
        if (!marker.canBeSelected()) {
            return;
        }
        deselect();
        selectedMarker = marker;
        if (markerEventListener != null) {
            selectedReplacement = markerEventListener.markerForSelectedMarker(marker);
            if (selectedReplacement != null) {
                add(selectedReplacement, false);
            }
        }
        boolean handled = markerEventListener != null && markerEventListener.onMarkerSelect(marker);
        if (!handled && marker == selectedMarker && marker.showsCallout()) {
            showCallout(marker);
        }
        if (marker.getListener() != null) {
            marker.getListener().onMarkerTapped(marker);
        }
    }

    private void deselect() {
        Marker marker = selectedMarker;
        if (marker == null) {
            return;
        }
        selectedMarker = null;
        showCallout(null);
        if (selectedReplacement != null) {
            remove(selectedReplacement);
            selectedReplacement = null;
        }
        if (markerEventListener != null) {
            markerEventListener.onMarkerDeselect(marker);
        }
    }

    /** A tap on the map itself, off the markers: the selected marker is deselected. */
    @Override
    public void onMapClick() {
        deselect();
        if (mapClickEventListener != null) {
            mapClickEventListener.onMapClick();
        }
    }

    /** Shows the callout over {@code marker}, or hides it for null. */
    private void showCallout(Marker marker) {
        callout.setMarker(marker);
        if (marker == null) {
            return;
        }
        float[] point = marker.getPosition();
        renderer.getTransform().mapPoints(point);
        callout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int[] size = marker.getSize();
        float[] anchor = marker.getAnchor();
        callout.setTranslationX(point[0] - callout.getMeasuredWidth() / 2f);
        callout.setTranslationY(point[1] - (1 - anchor[1]) * size[1] - callout.getMeasuredHeight());
    }

    @Override
    public void onOneFingerLongPress(float x, float y) {
        if (mapClickEventListener != null) {
            mapClickEventListener.onLongPress(x, y);
        }
    }

    @Override
    public void onTransformUpdated(Matrix transform) {
        showCallout(callout.getMarker());
        if (mapEventListener != null) {
            mapEventListener.onMapTransformChange(transform);
        }
    }

    @Override
    public void onMapFinishedLoading() {
        if (mapEventListener != null) {
            mapEventListener.onMapRenderFinish();
        }
    }

    @Override
    public void onMapParsingError() {
        fail(load, new IllegalStateException("The map could not be read: " + mapKey));
    }

    @Override
    public void onDoubleTap(float x, float y) {
    }

    @Override
    public void onTwoFingerTap(float x, float y) {
    }

    @Override
    public void onTwoFingerLongPress() {
    }

    @Override
    public void onThreeFingerLongPress() {
    }

    /** The transform from screen pixels to map units. */
    public Matrix getCurrentScreenToMapTransform() {
        Matrix screenToMap = new Matrix();
        renderer.getTransform().invert(screenToMap);
        return screenToMap;
    }

    /** Shows {@code mapRect} (map units) as large as the view allows. */
    public void scrollToRect(RectF mapRect, boolean animated) {
        renderer.scrollToRect(mapRect);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Stops loading; call it when the host is destroyed. */
    public void onDestroy() {
        load++;
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
