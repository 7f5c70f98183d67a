package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maprender.GLMapView;
import com.valrorio.meridian.maprender.GLMapViewListener;
import com.valrorio.meridian.maps.directions.DirectionsOptions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.RouteStep;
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
 * taps on markers, callouts and the map, and long presses. The map is drawn by the renderer view it holds;
 * the {@link MapControls} over it pick levels, show a route's steps and report their buttons. While
 * resumed, with {@link MapOptions#SHOW_LOCATION}, the device's location is shown as a dot and its
 * heading reported.
 */
public class MapView extends FrameLayout implements GLMapViewListener, MapControls.MapControlsListener {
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

    /** How far (map units) a fix may lie from the route's line before a reroute is asked for. */
    static final float OFF_ROUTE_DISTANCE = 100;

    private final GLMapView renderer;
    private final MapCallout callout;
    private final MapControls controls;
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
    private DirectionsOptions directionsOptions = DirectionsOptions.getDefaultOptions();
    private Route route;
    private int routeStepIndex;
    /** A reroute was asked for the route shown; it is asked once. */
    private boolean rerouteAsked;
    private MeridianLocationManager locationManager;
    private MeridianLocation location;
    LocationMarker locationMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new GLMapView(context);
        renderer.setListener(this);
        addView(renderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        callout = new MapCallout(context);
        callout.setListener(this::onCalloutClick);
        callout.setOnDirectionsClickListener(v -> onDirectionsButtonClick());
        addView(callout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        controls = new MapControls(context);
        controls.setListener(this);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
        controls.setLevels(infos, mapKey);
        drawRoute();
        showLocation();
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
        Marker original = highlightedMarkers == null ? null : highlightedMarkers.markerForHighlightedMarker(marker);
        return placemarkMarkers.get(original != null ? original : marker);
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
     * listener is told last. A marker that can't be selected is ignored. A tap on the marker shown in
     * place of the selected one is a tap on the selected marker.
     */
    @Override
    public void onMarkerClick(Marker marker) {
        if (marker == selectedReplacement) {
            marker = selectedMarker;
        }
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

    public DirectionsOptions getDirectionsOptions() {
        return new DirectionsOptions(directionsOptions);
    }

    public void setDirectionsOptions(DirectionsOptions options) {
        directionsOptions = new DirectionsOptions(options);
        controls.setDirectionsOptions(directionsOptions);
    }

    /** A directions request started; the map shows nothing of it until its route arrives. */
    public void onDirectionsRequestStart() {
    }

    /** A directions request was canceled: the route shown, if any, stays. */
    public void onDirectionsRequestCanceled() {
    }

    /** Shows the first route of the reply from its first step: the listener hears that directions start. */
    public void onDirectionsRequestComplete(DirectionsResponse response) {
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsStart();
        }
        setRoute(response.getRoutes().get(0), 0);
    }

    public void onDirectionsRequestError(Throwable error) {
        LOG.e("Directions failed", error);
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsError(error);
        }
    }

    /**
     * Shows a route at a step: its line on the map shown, its steps in the controls, and the map of the
     * step if another is shown. Null ends directions.
     */
    public void setRoute(Route route, int stepIndex) {
        this.route = route;
        routeStepIndex = route == null ? 0 : stepIndex;
        rerouteAsked = false;
        controls.setRoute(route, routeStepIndex);
        showStep();
    }

    public Route getRoute() {
        return route;
    }

    public int getRouteStepIndex() {
        return routeStepIndex;
    }

    /** Takes the route off the map and the controls. */
    public void endDirections() {
        setRoute(null, 0);
    }

    public void showBannerMessage(String message) {
        controls.showBannerMessage(message);
    }

    /** Hides the banner; a message is shown for a moment first. */
    public void hideBannerMessage(String message) {
        controls.hideBannerMessage(message);
    }

    /** Loads the current step's map if another is shown, else draws the route. */
    private void showStep() {
        EditorKey stepMap = route == null ? null : route.getSteps().get(routeStepIndex).getMapKey();
        if (stepMap != null && !stepMap.equals(mapKey)) {
            setMapKey(stepMap);
        } else {
            drawRoute();
        }
    }

    private void drawRoute() {
        renderer.setRoute(routePoints(mapKey));
    }

    /** The points of the route's steps on a map, in order. */
    private List<PointF> routePoints(EditorKey map) {
        List<PointF> points = new ArrayList<>();
        if (route != null) {
            for (RouteStep step : route.getSteps()) {
                if (step.getMapKey().equals(map)) {
                    points.addAll(step.getPoints());
                }
            }
        }
        return points;
    }

    /** Shows the points with a margin, as large as they fit. */
    private void scrollToPoints(List<PointF> points) {
        if (points.isEmpty()) {
            return;
        }
        RectF rect = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            rect.union(point.x, point.y);
        }
        rect.inset(-40, -40);
        renderer.scrollToRect(rect);
    }

    @Override
    public void onLocationButtonClick() {
        if (mapClickEventListener != null) {
            mapClickEventListener.onLocationButtonClick();
        }
    }

    @Override
    public void onOverviewMapButtonClick() {
        if (mapClickEventListener != null) {
            mapClickEventListener.onOverviewButtonClick();
        }
    }

    /** A level picked: its map is loaded. */
    @Override
    public void onMapChange(MapInfo info) {
        setMapKey(info.getKey());
    }

    @Override
    public void onCurrentLevelReselected() {
    }

    @Override
    public void onCalloutClick() {
        if (markerEventListener != null && selectedMarker != null) {
            markerEventListener.onCalloutClick(selectedMarker);
        }
    }

    @Override
    public void onDirectionsButtonClick() {
        if (directionsEventListener != null && selectedMarker != null) {
            directionsEventListener.onDirectionsClick(selectedMarker);
        }
    }

    /** The end button: the listener hears that directions closed, and they end. */
    @Override
    public void onEndButtonClick() {
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsClosed();
        }
        endDirections();
    }

    @Override
    public void onAccessibilityButtonClick() {
        if (directionsEventListener != null) {
            directionsEventListener.onUseAccessiblePathsChange();
        }
    }

    @Override
    public void onRouteOverviewButtonClick() {
        scrollToPoints(routePoints(mapKey));
    }

    /** Back to the current step: its map, fitted to the step. */
    @Override
    public void onRouteResumeButtonClick() {
        if (route != null) {
            showStep();
            scrollToPoints(route.getSteps().get(routeStepIndex).getPoints());
        }
    }

    @Override
    public void onRouteStepChange(RouteStep step) {
        if (route == null) {
            return;
        }
        routeStepIndex = route.getSteps().indexOf(step);
        if (directionsEventListener != null) {
            directionsEventListener.onRouteStepIndexChange(routeStepIndex);
        }
        showStep();
    }

    /** True for the dot of the device's location. */
    public boolean isCurrentLocationMarker(Marker marker) {
        return marker != null && marker == locationMarker;
    }

    /** Shows the dot at the last fix when it is on the map shown, else takes it off. */
    private void showLocation() {
        if (location != null && !location.isInvalid() && location.getMapKey().equals(mapKey)) {
            if (locationMarker == null) {
                locationMarker = new LocationMarker(getContext(), LocationMarker.State.BLUETOOTH);
            }
            locationMarker.setPosition(location.getPoint().x, location.getPoint().y);
            add(locationMarker, false);
        } else if (locationMarker != null && locationMarker.mapView != null) {
            remove(locationMarker);
        }
    }

    /** Asks once per route for a reroute when a fix on a map of the route lies off its line. */
    private void checkRoute() {
        if (route == null || rerouteAsked || location == null || location.isInvalid()) {
            return;
        }
        List<PointF> line = routePoints(location.getMapKey());
        if (line.isEmpty()) {
            return;
        }
        PointF p = location.getPoint();
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < line.size(); i++) {
            PointF a = line.get(i);
            PointF b = line.get(Math.min(i + 1, line.size() - 1));
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double length = dx * dx + dy * dy;
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length));
            nearest = Math.min(nearest, Math.hypot(p.x - a.x - t * dx, p.y - a.y - t * dy));
        }
        if (nearest > OFF_ROUTE_DISTANCE) {
            rerouteAsked = true;
            if (directionsEventListener != null) {
                directionsEventListener.onDirectionsReroute();
            }
        }
    }

    private final MeridianLocationManager.LocationUpdateListener locationListener =
            new MeridianLocationManager.LocationUpdateListener() {
                @Override
                public void onLocationUpdate(MeridianLocation update) {
                    location = update;
                    showLocation();
                    if (mapEventListener != null) {
                        mapEventListener.onLocationUpdated(update);
                    }
                    checkRoute();
                }

                @Override
                public void onLocationError(Throwable t) {
                    LOG.e("Location failed", t);
                }

                @Override
                public void onEnableBluetoothRequest() {
                }

                @Override
                public void onEnableGPSRequest() {
                }

                @Override
                public void onEnableWiFiRequest() {
                }
            };

    /** The heading of the device's rotation sensor, in degrees clockwise from north. */
    private final SensorEventListener headingListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] rotation = new float[9];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            float[] angles = new float[3];
            SensorManager.getOrientation(rotation, angles);
            float heading = (float) ((Math.toDegrees(angles[0]) + 360) % 360);
            if (mapEventListener != null) {
                mapEventListener.onOrientationUpdated(new MeridianOrientation(heading));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** Stops the location and heading updates. */
    public void onPause() {
        if (locationManager != null) {
            locationManager.stopListeningForLocation();
            locationManager = null;
        }
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensors != null) {
            sensors.unregisterListener(headingListener);
        }
    }

    /**
     * With {@link MapOptions#SHOW_LOCATION}, starts the location updates of the app and the heading
     * updates: the blue dot, a purchased feature ({@link Sku#showBlueDot()}).
     */
    public void onResume() {
        EditorKey app = mapKey != null ? mapKey.getParent() : appKey;
        if (!Sku.getShared().showBlueDot() || !options.SHOW_LOCATION || app == null || locationManager != null) {
            return;
        }
        locationManager = new MeridianLocationManager(getContext(), app, locationListener);
        locationManager.startListeningForLocation();
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensors.registerListener(headingListener, rotation, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** Stops loading and the updates; call it when the host is destroyed. */
    public void onDestroy() {
        onPause();
        load++;
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
