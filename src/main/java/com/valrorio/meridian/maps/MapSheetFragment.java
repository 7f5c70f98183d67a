/*
 * Hosts a MapView with one swappable bottom sheet, and routes map, marker, directions, tag, friend
 * and orientation callbacks between the two and any host listeners. The nested Builder writes a
 * Bundle of arguments; onCreate reads them and onCreateView wires the sheet behavior and the
 * MapView. Each map load runs a chain: onMapLoadStart fetches map infos and placemarks and
 * prepares a TagStream, onMapLoadFinish starts that stream, and onPlacemarksLoadFinish counts
 * placemark types and scrolls to a requested placemark. Sheets change through events handled on
 * the main thread and through showBottomSheet, which keeps a single sheet fragment under a fixed
 * tag. Directions run from startDirections, which finds a source, to startDirectionsRequest, which
 * calculates the route.
 */
package com.valrorio.meridian.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.internal.util.Lists;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.internal.util.ThreeStageCompressingBottomSheetBehavior;
import com.valrorio.meridian.location.DefaultOrientationDetector;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.location.OrientationDetector;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.LocationSharingException;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsOptions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.TransportType;
import com.valrorio.meridian.maps.mapSheet.AmenitiesBottomSheet;
import com.valrorio.meridian.maps.mapSheet.BaseEvent;
import com.valrorio.meridian.maps.mapSheet.BottomSheetEvent;
import com.valrorio.meridian.maps.mapSheet.BottomSheetStateEvent;
import com.valrorio.meridian.maps.mapSheet.CallPermissionEvent;
import com.valrorio.meridian.maps.mapSheet.DirectionsSearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.FriendBottomSheet;
import com.valrorio.meridian.maps.mapSheet.FriendMarker;
import com.valrorio.meridian.maps.mapSheet.ImageTagMarker;
import com.valrorio.meridian.maps.mapSheet.Link;
import com.valrorio.meridian.maps.mapSheet.LocationDotBottomSheet;
import com.valrorio.meridian.maps.mapSheet.MapChangedEvent;
import com.valrorio.meridian.maps.mapSheet.OpenLinkEvent;
import com.valrorio.meridian.maps.mapSheet.PlacemarkBottomSheet;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagLabelBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagListBottomSheet;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;
import com.valrorio.meridian.search.DirectionsStartSearchResult;
import com.valrorio.meridian.search.SearchActivity;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.tags.TagMarker;
import com.valrorio.meridian.tags.TagStream;
import com.valrorio.meridian.util.Strings;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MapSheetFragment
 *
 * Fragment that subclasses Fragment and includes a MapView and a variable height
 * bottom sheet. The main function of this fragment is to combine the functionality of
 * MapView and a bottom sheet behavior.
 */
public class MapSheetFragment extends Fragment implements MapView.MarkerEventListener,
        MapView.DirectionsEventListener, MapView.MapEventListener, MapView.MapClickEventListener,
        TagStream.Listener, OrientationDetector.Listener,
        DirectionsSearchBottomSheet.OnSearchResultSelectedListener,
        LocationSharing.Listener {

    /**
     * Shared by all instances; used for debug and warning logs about requests, rerouting, links
     * and tag counts.
     */
    private final static MeridianLogger logger = MeridianLogger.forTag("MapFragment").andFeature(MeridianLogger.Feature.MAPS);

    /**
     * Request code matched in onActivityResult to pick out the directions start search result;
     * results with other codes are only passed on to the superclass.
     */
    private static final int directionsRequestCode = 56;
    private MapView mapView;
    /**
     * Null until onCreate fills it from setMapOptions, the arguments, the saved state or the
     * defaults, in that order of precedence from lowest to highest for the saved state.
     */
    private MapOptions mapOptions = null;
    /**
     * Filled the same way as mapOptions and pushed to the MapView in onCreateView and in
     * setDirectionsOptions.
     */
    private DirectionsOptions directionsOptions = null;

    /**
     * Holds the paged request started by loadPlacemarks while its pages arrive.
     */
    private PlacemarksRequest placemarksRequest;

    /**
     * Index into the current route's steps that updateOrientationCheck reads; set to 0 for each
     * new route, and restored from saved state.
     */
    private int routeStepIndex = 0;
    /**
     * Set by onDirectionsReroute and consumed by the next startDirectionsRequest, which passes it
     * to the Directions builder and then clears it.
     */
    private boolean rerouting = false;
    /**
     * Starts as the argument map key and is replaced by the MapView's key after each render, so
     * links and new sheets refer to the map on screen.
     */
    private EditorKey mapKey;
    private EditorKey appKey;
    /**
     * Map infos keyed by map id, filled from the arguments or from AllMapsInfoRequest;
     * loadPlacemarks uses it to drop placemarks on maps it does not know or that are unpublished.
     */
    private Map mapInfos = new HashMap<>();
    /**
     * Facilities built from the listed placemarks and handed to every SearchBottomSheet and
     * AmenitiesBottomSheet; loadPlacemarks only appends to it.
     */
    private List<Facility> facilities = new ArrayList<>();
    /**
     * True when map infos came from the arguments, so onMapLoadStart skips the map info request
     * and lists placemarks directly; loadPlacemarks sets it back to false when done.
     */
    private boolean mapInfosLoaded = false;
    /**
     * Group of amenity markers added for a link; onMarkerSelect uses it to map a tap back to the
     * underlying marker, and onPause and a clear-search link remove it from the map.
     */
    private HighlightedMarkers highlightedMarkers;
    private LinearLayout bottomSheetView;
    /**
     * Set when onMapLoadStart posts the tag sheet itself, so the next selection of a tag marker
     * does not open a second tag sheet; reset after that selection and on deselect.
     */
    private boolean skipTagSheet;
    /**
     * Set in onCreate when a tag mac was given; while true, onTagsUpdated may switch once to the
     * map where that tag is seen.
     */
    private boolean tagMapPending;
    /**
     * Set only when a half-expanded request comes from the level picker; onBottomSheetStateEvent
     * reads and clears it on the next half-expanded state.
     */
    private boolean levelPickerExpanding;
    private FrameLayout bottomSheetParent;
    /**
     * Mirrors the variableHeight flag of the last BottomSheetEvent; while true, hiding the sheet
     * keeps its height instead of going back to wrap content.
     */
    private boolean variableHeightSheet;
    /**
     * True while the last sheet given to showBottomSheet was a SearchBottomSheet; hiding that
     * sheet then simulates a map click in onBottomSheetStateEvent.
     */
    private boolean searchSheetShown;
    private AllMapsInfoRequest allMapsInfoRequest;

    /**
     * Asks the user for a start point: the destination is kept as pending, and the search sheet
     * reports back through onSearchResultSelected or onSearchCanceled because this fragment is its
     * listener; the sheet is then shown full height.
     */
    private void showDirectionsSearch(DirectionsDestination destination) {
        pendingDestination = destination;
        DirectionsSearchBottomSheet fragment = DirectionsSearchBottomSheet.newInstance(appKey,
                destination.getSearchExclusions(), destination, mapInfos);
        fragment.setSearchResultSelectedListener(this);
        showBottomSheet(fragment);
        BottomSheetEvent.showFull(false).post();
    }

    /**
     * Host callbacks for the sheet: onSheetLoaded runs when a state 7 sheet event arrives, and
     * onCallPermissionRequested returns true when the host handled the request itself, which
     * suppresses the built-in permission denied dialog.
     */
    public interface MapSheetEventListener {
        void onSheetLoaded();
        boolean onCallPermissionRequested();
    }

    /**
     * Static, so it is shared by every instance; each placemark load replaces the entry for its
     * map id, and getPlacemarkTypesForMap reads it by map id.
     */
    static Map<String, HashMap<String, PlacemarkCountTuple>> placemarkTypesByMap = new HashMap<>();

    public static void addPlacemarkTypes(final String mapId,
            HashMap<String, PlacemarkCountTuple> types) {
        placemarkTypesByMap.put(mapId, types);
    }

    /**
     * This method stops the TagStream and removes all ImageTagMarker objects from the map.
     */
    private void clearTagMarkers() {
        // The stream is stopped and dropped, so a later startTagUpdates builds a fresh stream for
        // the whole map instead of reusing the single-tag one.
        tagStream.stopUpdatingTags();
        tagStream = null;
        // Removals are committed in batches: a batch is sent as soon as it holds more than 200
        // markers, and the rest after the loop. With 450 markers that gives batches of 201, 201
        // and 48.
        Transaction.Builder tagRemovalTransaction = new Transaction.Builder()
                .setType(Transaction.Type.REMOVE);
        for (ImageTagMarker marker : tagMarkers.values()) {
            if (marker == null) {
                continue;
            }
            tagRemovalTransaction.addMarker(marker);
            // Batches are only sent early while a MapView exists; otherwise all markers collect
            // into the final commit.
            if (mapView != null && tagRemovalTransaction.getSize() > 200) {
                mapView.commitTransaction(tagRemovalTransaction.build());
                tagRemovalTransaction = new Transaction.Builder()
                        .setType(Transaction.Type.REMOVE);
            }
        }
        if (tagRemovalTransaction.getSize() > 0) {
            mapView.commitTransaction(tagRemovalTransaction.build());
        }
        // Emptying the map means any later tag update creates new ImageTagMarker objects instead
        // of moving removed ones.
        tagMarkers.clear();
    }

    /**
     * Called Internally to load all Placemarks in this App
     */
    private void loadPlacemarks() {
        // Lists placemarks page by page and, once every page has arrived, turns the ones on known
        // maps into facilities and shows the search sheet.
        placemarksRequest = new PlacemarksRequest.Builder()
                .setAppKey(appKey)
                .setFilterFacilities()
                .setListener(new MeridianRequest.PageListener<List<Placemark>>() {
                    // Pages are gathered here and only processed in onComplete, so facilities are
                    // built from the full listing.
                    final List<Placemark> allPlacemarks = new ArrayList<>();

                    @Override
                    public void onResponse(List<Placemark> response) {
                        allPlacemarks.addAll(response);
                    }

                    @Override
                    public void onComplete() {
                        // A placemark is skipped when its parent map is missing from mapInfos,
                        // when that map is unpublished and unpublished maps are not shown, or when
                        // its type is exclusion_area in any letter case; for example a placemark
                        // of type EXCLUSION_AREA on a published map is still skipped.
                        for (Placemark m : allPlacemarks) {
                            MapInfo thisMapInfo = ((MapInfo)mapInfos.get(m
                                    .getKey().getParent().getId()));
                            if (thisMapInfo == null || !(Meridian.getShared().showUnpublishedMaps()
                                    || thisMapInfo.isPublished()) || m.getType().equalsIgnoreCase("exclusion_area")) {
                                continue;
                            }
                            facilities.add(Facility.fromPlacemark(m));
                        }
                        // The search sheet is shown only when no placemark or tag was requested
                        // and no friend is selected, so it does not replace their sheets.
                        if (placemarkKey == null && tagMac == null && !hasFriendMarker()) {
                            // The sheet gets the current facilities and the quick search amenity
                            // types from the arguments, which may be null.
                            SearchBottomSheet searchBottomSheet = SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
                            showBottomSheet(searchBottomSheet);
                            BottomSheetEvent.show().post();
                        }
                        // With the flag cleared and mapInfos now filled, later onMapLoadStart
                        // calls take the branch that only reshows the search sheet, so this
                        // listing is not repeated on later map loads.
                        mapInfosLoaded = false;
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        // A failed listing is only logged; no sheet is shown and facilities stay
                        // as they were.
                        logger.d("Facilities Request Error", error);
                    }
                })
                .build();
        placemarksRequest.sendRequest();
    }

    /**
     * Delegates to SearchBottomSheet, which keeps the recent searches per app key.
     */
    public static void clearSearchRecents(EditorKey appKey, Context context) {
        SearchBottomSheet.clearSearchRecents(appKey, context);
    }

    /**
     * True only when the selected friend marker carries a friend with a key, so callers can
     * compare keys without further null checks.
     */
    private boolean hasFriendMarker() {
        return friendMarker != null && friendMarker.getFriend() != null
                && friendMarker.getFriend().getKey() != null;
    }

    /**
     * True only when the selected tag marker carries a tag with a mac, so callers can compare macs
     * without further null checks.
     */
    private boolean hasTagMarker() {
        return selectedTagMarker != null && selectedTagMarker.getTagBeacon() != null
                && selectedTagMarker.getTagBeacon().getMac() != null;
    }

    /**
     * Starts a stream for every tag on the current map. It does nothing before the MapView exists,
     * when a tag mac or placemark was requested, when tags are turned off, or when a stream
     * already exists.
     */
    private void startTagUpdates() {
        if (mapView != null) {
            if (!Strings.isNullOrEmpty(tagMac)
                    || !Meridian.getShared().showTags() || placemarkKey != null) {
                return;
            }

            if (tagStream == null) {
                TagStream.Builder builder = new TagStream.Builder();
                if (mapView != null) {
                    builder.addMapKey(mapView.getMapKey());
                }
                tagStream = builder.setListener(this)
                        .build();
                tagStream.startUpdatingTags();
                // The stream is running now, so onMapLoadFinish must not start it again.
                tagStartPending = false;
            }
        }
    }

    private boolean shouldRefreshFriends() {
        // 7 * 60 * 1000 = 420000 ms, seven minutes. With a last update 300000 ms ago the check is
        // false; at 500000 ms it is true, and with no update yet it is true at once, unless
        // uploading is paused.
        int refreshInterval = 7 * 60 * 1000;
        return !LocationSharing.shared().isUploadingPaused()
                && ((lastFriendsUpdate == null)
                || (new Date().getTime()
                - lastFriendsUpdate.getTime()) > refreshInterval);
    }

    public static HashMap<String, PlacemarkCountTuple> getPlacemarkTypesForMap(String mapKey) {
        return placemarkTypesByMap.get(mapKey);
    }

    /**
     * Read from MapView.isAccessible for the current activity each time, so a directions request
     * uses the setting in force at that moment.
     */
    private boolean useAccessiblePaths() {
        return MapView.isAccessible(getActivity());
    }

    /**
     * Calling this method will stop the view from navigating and destroy the current directions
     */
    public void endDirections() {
        // With no directions object nothing is cancelled and the MapView keeps whatever it shows.
        if (directions == null) {
            return;
        }
        directions.cancel();
        mapView.endDirections();
    }


    // return a copy of the options that were set, else the MapView's, else the defaults.
    public DirectionsOptions getDirectionsOptions() {
        if (directionsOptions != null) {
            return new DirectionsOptions(directionsOptions);
        } else if (mapView != null) {
            return mapView.getDirectionsOptions();
        } else {
            return DirectionsOptions.getDefaultOptions();
        }
    }

    // return a copy of the options that were set, else the MapView's, else the defaults.
    public MapOptions getMapOptions() {
        if (mapOptions != null) {
            return new MapOptions(mapOptions);
        } else if (mapView != null) {
            return mapView.getOptions();
        } else {
            return MapOptions.getDefaultOptions();
        }
    }

    /**
     * Gets the {@link MapView} contained within this view.
     * @note This method should only be called after this object has been added to an activity.
     *
     * @return the {@link MapView} within this view
     */
    public MapView getMapView() {
        // Null before onCreateView and again after onDestroyView.
        return mapView;
    }

    /**
     * Called Internally to get a Marker that is added to the map to represent a hidden
     * Placemark.
     *
     * @param placemark 	the hidden Placemark
     * @return          		the Marker to be added to the map
     */
    public Marker markerForHiddenPlacemark(Placemark placemark) {
        // Builds a marker for a placemark the map does not draw: the host may supply one;
        // otherwise the hide flag is cleared on the placemark so the flat marker is built visible,
        // and it gets weight 100.
        if (markerEventListener != null) {
            Marker markerForPlacemark = markerEventListener.markerForPlacemark(placemark);
            if (markerForPlacemark != null) {
                return markerForPlacemark;
            }
        }
        // The flag is changed on the placemark object passed in, not on a copy made here.
        if (placemark.isHideOnMap()) {
            placemark.setHideOnMap(false);
        }
        FlatPlacemarkMarker marker = new FlatPlacemarkMarker.Builder(getContext())
                .setPlacemark(placemark)
                .build();
        marker.setWeight(100);
        return marker;
    }

    /**
     * Called Internally to get a Marker that is added to the map for a Placemark. Only the
     * Placemark requested by this fragment gets a default marker.
     *
     * @param placemark 	the Placemark
     * @return          		the Marker to be added to the map, or null
     */
    @Override
    public Marker markerForPlacemark(Placemark placemark) {
        if (markerEventListener != null) {
            Marker markerForPlacemark = markerEventListener.markerForPlacemark(placemark);
            if (markerForPlacemark != null) {
                return markerForPlacemark;
            }
        }
        // Only the placemark whose id matches the requested placemarkKey gets a built-in marker,
        // and only while a context exists for the builder; every other placemark returns null
        // here.
        if (placemarkKey != null && placemarkKey.equals(placemark.getKey().getId()) && getContext() != null) {
            if (placemark.isHideOnMap()) {
                placemark.setHideOnMap(false);
            }
            FlatPlacemarkMarker marker = new FlatPlacemarkMarker.Builder(getContext())
                    .setPlacemark(placemark)
                    .build();
            marker.setWeight(100);
            return marker;
        }
        return null;
    }

    /**
     * Returns the larger marker shown in place of a selected friend or tag marker.
     */
    @Override
    public Marker markerForSelectedMarker(Marker selectedMarker) {
        if (markerEventListener != null) {
            Marker markerForSelected = markerEventListener.markerForSelectedMarker(selectedMarker);
            if (markerForSelected != null) {
                return markerForSelected;
            }
        }
        // The replacement is built with the extra argument 60 at the same position and kept as
        // friendMarker, so later friend updates move this copy.
        if (selectedMarker instanceof FriendMarker) {
            FriendMarker newMarker = new FriendMarker(getActivity(),
                    ((FriendMarker)selectedMarker).getFriend(), 60);
            newMarker.setPosition(selectedMarker.getPosition()[0], selectedMarker.getPosition()[1]);
            friendMarker = newMarker;
            return newMarker;
        } else if (selectedMarker instanceof ImageTagMarker) {
            // Same as for friends: the copy becomes selectedTagMarker, which onTagsUpdated moves
            // when that tag reports a new position.
            ImageTagMarker newMarker = new ImageTagMarker(getActivity(),
                    ((ImageTagMarker)selectedMarker).getTagBeacon(), 60);
            newMarker.setPosition(selectedMarker.getPosition()[0], selectedMarker.getPosition()[1]);
            selectedTagMarker = newMarker;
            return newMarker;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result of the directions start search. RESULT_OK carries the destination and
        // the chosen start placemark; result code 99 ends the flow.
        if (requestCode == directionsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // This local shadows the pendingDestination field and is read back from the intent
                // extra.
                DirectionsDestination pendingDestination = (DirectionsDestination) data.getSerializableExtra(
                        INTENT_PENDING_DESTINATION);
                DirectionsStartSearchResult result = SearchActivity.getSearchResult(data);
                Placemark placemark = result.getPlacemark();
                // An invalid placemark is routed by its key, any other one by its map and x, y
                // point.
                DirectionsSource source = (placemark.isInvalid()) ?
                        DirectionsSource.forPlacemarkKey(placemark.getKey()) :
                        DirectionsSource.forMapPoint(placemark.getKey().getParent(),
                                new PointF(placemark.getX(), placemark.getY()));
                onSourceResult(pendingDestination, source);
            } else if (resultCode == 99) {
                // Both flags are cleared; when a destination was pending and the back stack has
                // entries, the top entry is popped at once.
                directionsActive = false;
                directionsResumePending = false;
                if (pendingDestination != null &&getActivity().getSupportFragmentManager()
                        .getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
            // Runs for this request code whatever the result, so the MapView is told the request
            // ended even after a successful start selection.
            mapView.onDirectionsRequestCanceled();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private OrientationDetector orientationDetector;
    private LocationRequest locationRequest;
    /**
     * Host listeners set through the setters below; each callback offers its event to the matching
     * one first and uses the built-in behavior only when it is null or returns false.
     */
    private MapView.MapEventListener mapEventListener;
    private MapView.MapClickEventListener mapClickEventListener;
    private MapView.DirectionsEventListener directionsEventListener;
    private MapView.MarkerEventListener markerEventListener;
    private MapSheetEventListener sheetEventListener;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        // The sheet container's height follows the event before any state change: wrap content for
        // variable height sheets, full parent height otherwise.
        if (event.variableHeight()) {
            variableHeightSheet = true;
            bottomSheetParent.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            variableHeightSheet = false;
            bottomSheetParent.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        if (bottomSheetBehavior != null) {
            // Rules for applying targetState: half expanded is always applied. Otherwise nothing
            // changes while the sheet is dragging. From half expanded any target is applied. A
            // target numbered lower than the current state is applied. For an equal or higher
            // target, only collapsed→hidden, settling→collapsed, settling→hidden and expanded→hidden
            // are applied. Expanded→collapsed is dropped, as are same-state requests such as
            // collapsed→collapsed.
            if (event.targetState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                // Marks the move to half expanded as caused by the level picker, so
                // onBottomSheetStateEvent keeps the current selection instead of simulating a map
                // click.
                if (event.isLevelPickerExpanding()) {
                    levelPickerExpanding = true;
                }
                bottomSheetBehavior.setState(event.targetState());
            } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_DRAGGING) {
                // Worked cases: from collapsed (4) a target of expanded (3) fails this test and is
                // applied by the else branch; collapsed (4) to hidden (5) enters the inner chain
                // and matches its first test; expanded (3) to collapsed (4) enters it but matches
                // nothing, so it is dropped.
                if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                        && event.targetState() == BottomSheetBehavior.STATE_COLLAPSED)
                        || (bottomSheetBehavior.getState() <= event.targetState()
                        && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HALF_EXPANDED)) {
                    if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                            && event.targetState() == BottomSheetBehavior.STATE_HIDDEN)
                            || ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED
                            || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING)
                            && event.targetState() == BottomSheetBehavior.STATE_COLLAPSED)) {
                        bottomSheetBehavior.setState(event.targetState());
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                            && event.targetState() == BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehavior.setState(event.targetState());
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING
                            && event.targetState() == BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehavior.setState(event.targetState());
                    }
                }else {
                    bottomSheetBehavior.setState(event.targetState());
                }
            }
        }
        // The payload picks one sheet in this order: placemark key, tag mac, friend key, links,
        // then title or detail; the first present field wins, so an event with a key and a mac
        // shows the placemark sheet.
        if (event.key() != null) {
            PlacemarkBottomSheet placemarkBottomSheet = PlacemarkBottomSheet.newInstance(
                    event.title(), event.key(), event.placemark());
            showBottomSheet(placemarkBottomSheet);
        } else if (!Strings.isNullOrEmpty(event.mac())) {
            TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(event.title(), event.mac(), appKey);
            showBottomSheet(tagBottomSheet);
        } else if (!Strings.isNullOrEmpty(event.friend() != null ? event.friend().getKey() : null)) {
            FriendBottomSheet friendBottomSheet = FriendBottomSheet.newInstance(event.title(), event.friend().getKey());
            showBottomSheet(friendBottomSheet);
        } else if (event.getLinks() != null) {
            // Amenity links open an AmenitiesBottomSheet that also receives the current
            // facilities.
            AmenitiesBottomSheet amenitiesBottomSheet =
                    AmenitiesBottomSheet.newInstance(event.title(), event.getLinks(), event.areAmenitiesOnMap(),
                            event.detail(), facilities);
            showBottomSheet(amenitiesBottomSheet);
        } else if (!(Strings.isNullOrEmpty(event.title()) && Strings.isNullOrEmpty(event.detail()))) {
            // Title or detail alone is enough for a location dot sheet; an event with none of
            // these fields changes only the sheet height and state.
            LocationDotBottomSheet locationBottomSheet =
                    LocationDotBottomSheet.newInstance(event.title(), event.detail());
            showBottomSheet(locationBottomSheet);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetStateEvent(BottomSheetStateEvent event) {
        // Reaching half expanded clears the selection through a map click, unless the level
        // picker caused it.
        if (event.state() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            if (mapView != null && !levelPickerExpanding && (selectedPlacemark != null
                    || selectedTagMarker != null || friendMarker != null)) {
                mapView.onMapClick();
            }
            // Cleared after every half-expanded state, so a level picker request protects the
            // selection only once.
            levelPickerExpanding = false;
        } else if (event.state() == 7) {
            // On state 7 the host's onSheetLoaded runs and sheetLoading, set in onCreateView, is
            // cleared.
            if (sheetEventListener != null) {
                sheetEventListener.onSheetLoaded();
            }
            sheetLoading = false;
        } else if (event.state() == BottomSheetBehavior.STATE_HIDDEN) {
            // Hiding the search sheet counts as a map click, which can show the search sheet again
            // through onMapClick.
            if (mapView != null && searchSheetShown) {
                mapView.onMapClick();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallPermissionEvent(CallPermissionEvent event) {
        // if the builder has a non null event listener, we pass true, if the host handled this
        boolean shouldAbortBeforePropagation = (this.sheetEventListener != null)
                && this.sheetEventListener.onCallPermissionRequested();
        if (shouldAbortBeforePropagation) {
            return; // event was handled by our host
        }
        // the event wasn't handled - throw a dialog saying permission denied..
        Misc.message(getContext(), getString(R.string.mr_error_permission_denied),
                getString(R.string.mr_error_generic), getString(R.string.mr_close),
                new Misc.Callback() {
                    @Override
                    public void onPositiveButton(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onCalloutClick(Marker marker) {
        // Callout clicks have no built-in handling; the result is false unless the host handles
        // them.
        return markerEventListener != null && markerEventListener.onCalloutClick(marker);
    }

    /**
     * Implements the callback for MapSheetFragment's onCreate method and reads the Meridian
     * AppKey, MapKey, TagMac, FriendKey, MapInfo list, options and pending directions from the
     * arguments and the saved state.
     *
     * @param savedState    this saved application state
     */
    @Override
    public void onCreate(Bundle savedState) {
        // The arguments come from Builder.build, so getArguments is expected to be non-null here.
        super.onCreate(savedState);
        appKey = (EditorKey) getArguments().getSerializable(ARGS_APP_KEY);
        mapKey = (EditorKey) getArguments().getSerializable(ARGS_MAP_KEY);
        // Kept as a plain id string; markerForPlacemark and onPlacemarksLoadFinish compare it with
        // placemark key ids.
        placemarkKey = getArguments().getString(ARGS_PLACEMARK_KEY, null);
        tagMac = (String) getArguments().getSerializable(ARGS_TAG_MAC);
        tagName = (String) getArguments().getSerializable(ARGS_TAG_NAME);
        friendKey = (String) getArguments().getSerializable(ARGS_FRIEND);
        showFriends = getArguments().getBoolean(ARGS_SHOW_FRIENDS, false);
        List<MapInfo> mapInfoList = (List<MapInfo>) getArguments().getSerializable(ARGS_MAP_INFOS);
        // A requested tag may be on another map, so one map switch is allowed until the tag is
        // first seen.
        if (!Strings.isNullOrEmpty(tagMac)) {
            tagMapPending = true;
        }
        // Map infos from the arguments are indexed by map id and mark the infos as loaded, so no
        // map info request is sent.
        if (mapInfoList != null) {
            for (MapInfo mapInfo : mapInfoList) {
                mapInfos.put(mapInfo.getKey().getId(), mapInfo);
            }
            mapInfosLoaded = true;
        }
        // Options given through setMapOptions before onCreate are kept, because the arguments are
        // only read while the field is still null; the saved state below still overrides both.
        if (mapOptions == null) {
            mapOptions = (MapOptions) getArguments().getSerializable(ARGS_MAP_OPTIONS);
        }
        if (mapOptions == null) {
            mapOptions = MapOptions.getDefaultOptions();
        }
        if (directionsOptions == null) {
            directionsOptions = (DirectionsOptions)
                    getArguments().getSerializable(ARGS_DIRECTIONS_OPTIONS);
        }
        if (directionsOptions == null) {
            directionsOptions = DirectionsOptions.getDefaultOptions();
        }
        // Quick search amenity types, null when the builder did not set them; passed as is to
        // every SearchBottomSheet.
        amenitiesTypes = (ArrayList)
                getArguments().getSerializable(ARGS_AMENITIES_TYPES);

        // A recreated fragment restores the route, step index, reroute flag and any saved options,
        // which take precedence over the arguments.
        if (savedState != null) {
            route = (Route) savedState.getSerializable(ARGS_ROUTE);
            routeStepIndex = savedState.getInt(ARGS_ROUTE_STEP, 0);
            rerouting = savedState.getBoolean(ARGS_REROUTE, false);
            MapOptions options = (MapOptions) savedState.getSerializable(ARGS_MAP_OPTIONS);
            if (options != null) {
                mapOptions = options;
            }
            DirectionsOptions dirOptions = (DirectionsOptions)
                    savedState.getSerializable(ARGS_DIRECTIONS_OPTIONS);
            if (dirOptions != null) {
                directionsOptions = dirOptions;
            }
        }
        // Unless a route was in the saved state, load the pending source and destination from the args.
        if (route == null) {
            // A route restored from saved state means directions already ran, so the start and
            // destination in the arguments are ignored.
            if (getArguments().getSerializable(ARGS_FROM_SOURCE) != null) {
                directionsSource = (DirectionsSource) getArguments().getSerializable(ARGS_FROM_SOURCE);
            }
            if (getArguments().getSerializable(INTENT_PENDING_DESTINATION) != null) {
                pendingDestination = (DirectionsDestination) getArguments().getSerializable(INTENT_PENDING_DESTINATION);
            }
        }
        // Created once per fragment; its callbacks drive the reorient banner through
        // onOrientationWrong and onOrientationRight.
        orientationDetector = new DefaultOrientationDetector();
        orientationDetector.setListener(this);
    }

    /**
     * Implements the callback for MapSheetFragment's onCreateView method to inflate the view,
     * set up the bottom sheet and create the MapView.
     *
     * @param inflater              the layout inflater to be used
     * @param container             the parent view of the inflated layout
     * @param savedInstanceState    the saved instance state
     * @return							   the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.mr_map_sheet, container, false);
        } catch (InflateException e) {
            // Walks to the deepest cause: for an InflateException wrapping X wrapping an OpenGL
            // failure, the loop stops at the OpenGL failure because it has no cause.
            Throwable cause = e;
            while (cause != null) {
                Throwable next = cause.getCause();
                if (next == null) {
                    break;
                }
                cause = next;
            }
            if (cause instanceof MapView.OpenGLNotSupportedException) {
                // The MapView not supporting OpenGL is a terminal condition, nothing we can do to
                // recover. But, this isn't a terminal condition for the host application, so we
                // save it from crashing by removing the MapView fragment from the layout
                this.getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                // Any other inflation failure is rethrown unchanged.
                throw e;
            }
        }

        // Registration happens before the null view check, so even a fragment that removed itself
        // receives sheet events until onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // With no view none of the sheet or MapView setup below runs.
        if (v == null) {
            return null;
        }

        bottomSheetParent = v.findViewById(R.id.mr_bottom_sheet_parent);
        bottomSheetView = v.findViewById(R.id.mr_bottom_sheet);
        // The behavior is attached to the sheet parent view in the inflated layout; all later
        // state changes go through this object.
        bottomSheetBehavior = ThreeStageCompressingBottomSheetBehavior.from(bottomSheetParent);
        if (bottomSheetBehavior != null) {
            // Peek height is twice the edge padding plus 18 sp plus 6 dp, rounded up. With a 16 px
            // padding, density 2 and font scale 1 that is 32 + 36 + 12 = 80 px.
            int peekHeight = (int) Math.ceil(
                    (getResources().getDimensionPixelSize(R.dimen.mr_edge_padding) * 2f)
                            + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                            getResources().getDisplayMetrics())
                            + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                            getResources().getDisplayMetrics()));

            bottomSheetBehavior.setPeekHeight(peekHeight);
            // The sheet starts hidden. Later moves go through onBottomSheetEvent's transition
            // rules.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // Each real state change is reposted as a BottomSheetStateEvent, which
            // onBottomSheetStateEvent handles.
            bottomSheetBehavior.setBottomSheetCallback(
                    new ThreeStageCompressingBottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {}

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    BottomSheetStateEvent.setState(newState).post();
                    // Expanded fills the parent. Hidden shrinks back to wrap content only when the
                    // current sheet is not variable height.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheet.getLayoutParams().height =
                                ViewGroup.LayoutParams.MATCH_PARENT;
                    } else if (!variableHeightSheet && newState == BottomSheetBehavior.STATE_HIDDEN){
                        bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            });
        }

        // The MapView reports to this fragment through all four listener interfaces; host
        // listeners are reached from here.
        mapView = v.findViewById(R.id.mr_mapsheet);
        mapView.setMapEventListener(this);
        mapView.setDirectionsEventListener(this);
        mapView.setMarkerEventListener(this);
        mapView.setMapClickEventListener(this);
        mapView.setAppKey(appKey);

        // Not expected after onCreate, which always assigns mapOptions; kept to fall back to the
        // MapView's own options.
        if (mapOptions == null) {
            mapOptions = mapView.getOptions();
        }

        // The flag is set on the same instance that onSaveInstanceState stores and getMapOptions
        // copies.
        mapOptions.USE_BOTTOMSHEET = true;

        // Known map infos are handed over with the options; otherwise only the options are set.
        if (mapInfos != null && !mapInfos.isEmpty()) {
            mapView.setOptions(mapOptions, new ArrayList<MapInfo>(mapInfos.values()));
        } else {
            mapView.setOptions(mapOptions);
        }

        // After onCreate the field holds the argument, saved or default options, so the else
        // branch pushes them to the MapView.
        if (directionsOptions == null) {
            directionsOptions = mapView.getDirectionsOptions();
        } else {
            mapView.setDirectionsOptions(directionsOptions);
        }

        // Set after options and listeners; onMapRenderFinish later copies the MapView's key back
        // into mapKey.
        mapView.setMapKey(mapKey);
        // Cleared again when a state 7 sheet event arrives.
        sheetLoading = true;
        return v;
    }

    /**
     * Implements the callback for MapSheetFragment's onDestroyView method and releases the
     * MapView, the tag stream and the bottom sheet references.
     *
     */
    @Override
    public void onDestroyView() {
        // Nulling the MapView makes the later null checks in map and friend callbacks skip work
        // after the view is gone.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (tagStream != null) {
            tagStream.dispose();
        }

        if (bottomSheetBehavior != null) {
            // Detaching the callback stops state changes from being posted after the view is
            // destroyed.
            bottomSheetBehavior.setBottomSheetCallback(null);
            bottomSheetBehavior = null;
        }
        bottomSheetView = null;
        bottomSheetParent = null;
        sheetEventListener = null;
        super.onDestroyView();
    }

    @Override
    public boolean onDirectionsClick(Marker marker) {
        // The host may take over; otherwise a destination is chosen from the kind of marker and
        // startDirections runs.
        if (directionsEventListener != null
                && directionsEventListener.onDirectionsClick(marker)) {
            return true;
        }
        Placemark placemark = mapView.getAssociatedPlacemark(marker);
        if (placemark != null) {
            // An invalid placemark is routed by key, any other one by its map and point, the same
            // split as in onActivityResult.
            if (placemark.isInvalid()) {
                startDirections(DirectionsDestination.forPlacemarkKey(placemark.getKey()));
            } else {
                startDirections(DirectionsDestination.forMapPoint(placemark.getKey().getParent(),
                        new PointF(placemark.getX(), placemark.getY())));
            }
        } else if (marker instanceof FriendMarker) {
            // The friend is kept as directionsFriend so onRenderFriendsEvent can update its
            // location during directions; without a location no directions start.
            directionsFriend = ((FriendMarker) marker).getFriend();
            if (directionsFriend != null && directionsFriend.getLocation() != null) {
                startDirections(DirectionsDestination.forFriend(directionsFriend));
            }
        } else if (marker instanceof TagMarker) {
            startDirections(DirectionsDestination.forTag(((TagMarker) marker).getTagBeacon()));
        } else if (mapView.getUserMarkers() != null
                && mapView.getUserMarkers().contains(marker)) {
            startDirections(DirectionsDestination.forMapPoint(mapKey,
                    new PointF(marker.getPosition()[0], marker.getPosition()[1])));
        }
        // False even when directions were started, so the MapView's own handling still runs.
        return false;
    }

    @Override
    public boolean onDirectionsClosed() {
        // Clears the route and every directions target, including a requested tag, so the map
        // returns to browsing.
        directionsActive = false;
        route = null;
        directionsFriend = null;
        tagDestination = null;
        tagMac = null;
        tagName = null;
        if (mapView != null) {
            mapView.setRoute(null, 0);
        }
        // The reorient banner is hidden only when an orientation detector exists.
        if (orientationDetector != null) {
            orientationDetector.reset();
            if (mapView != null) {
                mapView.hideBannerMessage(null);
            }
        }
        // The search sheet returns after directions close, whatever sheet was shown before.
        SearchBottomSheet searchBottomSheet =
                SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
        showBottomSheet(searchBottomSheet);
        BottomSheetEvent.show().post();

        // The return is the host's answer, and false when no host listener is set.
        return directionsEventListener != null && directionsEventListener.onDirectionsClosed();
    }

    /**
     * Destination waiting for a start point or for the fragment to be attached; set from the
     * arguments, startDirections and showDirectionsSearch, used in onResume, and cleared by new
     * requests and by onSearchCanceled.
     */
    private DirectionsDestination pendingDestination;

    @Override
    public boolean onDirectionsError(Throwable error) {
        // Directions targets are dropped but the route is left as it was; the search sheet returns
        // and any selection is cleared through a simulated map click.
        directionsActive = false;
        directionsFriend = null;
        tagDestination = null;
        SearchBottomSheet searchBottomSheet = SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
        showBottomSheet(searchBottomSheet);
        BottomSheetEvent.show().post();
        if (mapView != null && (selectedPlacemark != null
                || selectedTagMarker != null || friendMarker != null)) {
            mapView.onMapClick();
        }
        return directionsEventListener != null && directionsEventListener.onDirectionsError(error);
    }

    @Override
    public void onDirectionsReroute() {
        // The flag is set before the check, so the next startDirectionsRequest is sent as a
        // reroute even if this call returns early.
        rerouting = true;
        if (directions == null) {
            logger.w("Failed to re-route because directions are not known. This is usually caused by using mapView.setRoute with mapFragment. Use StartDirections instead.");
            return;
        }

        // A friend destination refreshes its starting location before the route is requested
        // again.
        if (directions.getDestination() instanceof DirectionsDestination.FriendPoint) {
            ((DirectionsDestination.FriendPoint)directions.getDestination()).updateInitialLocation();
        }
        startDirections(directions.getDestination());
    }

    @Override
    public boolean onDirectionsStart() {
        // The sheet is hidden while a route is shown; onDirectionsClosed and onDirectionsError
        // bring the search sheet back.
        BottomSheetEvent.hide().post();
        return directionsEventListener != null && directionsEventListener.onDirectionsStart();
    }

    @Override
    public void onFriendsUpdated(List<Friend> friends) {
        // Friends are handed over as an event so onRenderFriendsEvent does the map work on the
        // main thread; the time stamp feeds shouldRefreshFriends.
        new FriendsEvent(friends).post();
        lastFriendsUpdate = new Date();
    }

    @Override
    public boolean onLocationButtonClick() {
        return mapClickEventListener != null && mapClickEventListener.onLocationButtonClick();
    }

    @Override
    public void onLocationUpdated(MeridianLocation meridianLocation) {
        // The latest location is kept for orientation checks against the current route step.
        this.meridianLocation = meridianLocation;
        updateOrientationCheck();
        if (mapEventListener != null) {
            mapEventListener.onLocationUpdated(meridianLocation);
        }
    }

    @Override
    public boolean onLongPress(float mapX, float mapY) {
        return mapClickEventListener != null && mapClickEventListener.onLongPress(mapX, mapY);
    }

    @Override
    public boolean onMapClick() {
        // The temporary marker for a hidden placemark is removed on any map click, before the host
        // sees the click.
        if (hiddenPlacemarkMarker != null) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setAnimationDuration(0)
                    .addMarker(hiddenPlacemarkMarker)
                    .setType(Transaction.Type.REMOVE)
                    .build());
            hiddenPlacemarkMarker = null;
        }
        if (mapClickEventListener != null && mapClickEventListener.onMapClick()) {
            return true;
        }
        // The search sheet returns only when no directions are active and no placemark or tag was
        // requested.
        if (!directionsActive && placemarkKey == null && tagMac == null) {
            SearchBottomSheet searchBottomSheet =
                    SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
            showBottomSheet(searchBottomSheet);
            BottomSheetEvent.show().post();
        }
        return false;
    }

    @Override
    public void onMapLoadFail(Throwable error) {
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFail(error);
        } else if (isAdded()) {
            String message = getString(R.string.mr_error_generic);
            String buttonText = getString(R.string.mr_ok);

            // A VolleyError gets the no-connection message; every other error, including null,
            // keeps the generic one.
            if (error != null && error instanceof VolleyError) {
                message = getString(R.string.mr_error_map_load_no_connection);
            }
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(FontUtil.typeface(FontUtil.getBoldFont(getContext()), getString(R.string.mr_error_title)))
                    .setMessage(FontUtil.typeface(FontUtil.getFont(getContext()), message))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(FontUtil.typeface(FontUtil.getBoldFont(getContext()), buttonText), null);

            // Reload is offered only with a MapView and a map key; it reloads the same map key.
            if (mapView != null && mapKey != null) {
                alertDialog.setPositiveButton(getString(R.string.mr_reload), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mapView.setMapKey(mapKey);
                        dialog.dismiss();
                    }
                });
            }
            alertDialog.show();
        }
    }

    /**
     * Called Internally for what to do after the new map is finished loading
     */
    @Override
    public void onMapLoadFinish() {
        // The stream prepared by onMapLoadStart starts only once the map has finished loading.
        if (tagStartPending && tagStream != null) {
            tagStream.startUpdatingTags();
            tagStartPending = false;
        }
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFinish();
        }
    }

    /**
     * Called Internally when data starts to be loaded for a new map
     */
    @Override
    public void onMapLoadStart() {
        if (mapEventListener != null) {
            mapEventListener.onMapLoadStart();
        }
        // Three cases: with no map infos they are requested first and placemarks are listed when
        // that completes; with infos from the arguments placemarks are listed directly; otherwise
        // the search sheet is shown unless directions, a placemark or a tag take priority.
        if (mapInfos.size() == 0) {
            allMapsInfoRequest = new AllMapsInfoRequest.Builder()
                    .setAppKey(appKey)
                    .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                        @Override
                        public void onComplete() {
                            loadPlacemarks();
                        }

                        @Override
                        public void onResponse(List<MapInfo> response) {
                            for (MapInfo mapInfo : response) {
                                mapInfos.put(mapInfo.getKey().getId(), mapInfo);
                            }
                        }
                    })
                    .build();

            allMapsInfoRequest.sendRequest();
        } else if (mapInfosLoaded) {
            // Leads to loadPlacemarks clearing mapInfosLoaded, so this branch is taken once per
            // fragment.
            loadPlacemarks();
        }
        else if (!directionsActive && placemarkKey == null
                && tagMac == null) {
            SearchBottomSheet searchBottomSheet =
                    SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
            showBottomSheet(searchBottomSheet);
            BottomSheetEvent.show().post();
        }
        // Friend markers belong to the previous map; onRenderFriendsEvent rebuilds them for the
        // new one.
        if (friendMarkers != null) {
            friendMarkers.clear();
        }

        // Reads as (no placemark requested and tags shown) or a tag mac given. With a tag mac the
        // stream is rebuilt even when tags are turned off; with a placemark requested and no tag
        // mac it is dropped.
        if (placemarkKey == null && Meridian.getShared().showTags()
                || !Strings.isNullOrEmpty(tagMac)) {
            if (tagStream != null) {
                tagStream.stopUpdatingTags();
            }
            tagMarkers.clear();
            TagStream.Builder builder = new TagStream.Builder();
            // Without a tag mac the stream follows every tag on the map now loading.
            if (Strings.isNullOrEmpty(tagMac)) {
                if (mapView != null) {
                    builder.addMapKey(mapView.getMapKey());
                }
            } else {
                // With a tag mac the stream follows that single tag, and the tag sheet is posted
                // at once unless a destination is pending.
                builder.addTagMac(appKey, tagMac);
                if (pendingDestination == null) {
                    skipTagSheet = true;
                    BottomSheetEvent.showTag(tagName, tagMac).post();
                }
            }
            // The new stream is built but not started; onMapLoadFinish or onResume starts it.
            tagStream = builder.setListener(this)
                    .build();
            tagStartPending = true;
        } else {
            // The old stream is dropped without being stopped here.
            tagStream = null;
        }
        // The temporary hidden-placemark marker belongs to the previous map and is removed without
        // animation.
        if (hiddenPlacemarkMarker != null) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setAnimationDuration(0)
                    .addMarker(hiddenPlacemarkMarker)
                    .setType(Transaction.Type.REMOVE)
                    .build());
            hiddenPlacemarkMarker = null;
        }
    }

    @Override
    public void onMapRenderFinish() {
        if (mapEventListener != null) {
            mapEventListener.onMapRenderFinish();
        }
        // The MapView's key may differ from the field after a map switch by a link, a related map
        // or a tag.
        mapKey = mapView.getMapKey();
        // Posted for any subscriber; this fragment's own subscriber does nothing with it.
        MapChangedEvent.mapKey(mapKey).post();
    }


    @Override
    public void onMapTransformChange(Matrix matrix) {
        if (mapEventListener != null) {
            mapEventListener.onMapTransformChange(matrix);
        }
    }

    @Override
    public boolean onMarkerDeselect(Marker marker) {
        // The temporary hidden-placemark marker goes first, before the host can consume the
        // deselect.
        selectedPlacemark = null;
        if (hiddenPlacemarkMarker != null) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setAnimationDuration(0)
                    .addMarker(hiddenPlacemarkMarker)
                    .setType(Transaction.Type.REMOVE)
                    .build());
            hiddenPlacemarkMarker = null;
        }
        if (markerEventListener != null
                && markerEventListener.onMarkerDeselect(marker)) {
            return true;
        }

        // A single-tag view ends with the deselect: its stream and markers are cleared so the
        // map-wide stream can start below.
        if (tagMac != null) {
            clearTagMarkers();
        }

        // Every selection and request is reset, so later map clicks and loads behave as for a
        // plain map.
        selectedPlacemark = null;
        selectedTagMarker = null;
        friendMarker = null;
        placemarkKey = null;
        highlightedMarkers = null;
        skipTagSheet = false;
        tagMac = null;
        tagName = null;
        // With tagMac and placemarkKey now null, this builds and starts the stream for all tags
        // when tags are shown.
        startTagUpdates();
        return false;
    }

    @Override
    public boolean onMarkerSelect(Marker marker) {
        // Selecting the temporary marker itself keeps it; selecting anything else removes it.
        if (hiddenPlacemarkMarker != null && marker != hiddenPlacemarkMarker) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setAnimationDuration(0)
                    .addMarker(hiddenPlacemarkMarker)
                    .setType(Transaction.Type.REMOVE)
                    .build());
            hiddenPlacemarkMarker = null;
        }
        if (markerEventListener != null && markerEventListener.onMarkerSelect(marker)) {
            return true;
        }
        // While a route is shown, selections get no built-in sheet and the method returns false.
        if (mapView != null && mapView.getRoute() == null) {
            friendMarker = null;
            selectedTagMarker = null;
            // A tap on a highlighted amenity marker is mapped back to the marker it highlights, so
            // its placemark can be found.
            if (highlightedMarkers != null) {
                Marker highlighted = highlightedMarkers.markerForHighlightedMarker(marker);
                if (highlighted != null) {
                    marker = highlighted;
                }
            }

            // The branches below are tried in order: placemark, known tag marker, known friend
            // marker, current location marker, cluster.
            Placemark placemark = mapView.getAssociatedPlacemark(marker);
            if (placemark != null) {
                marker.setShowsCallout(false);
                EditorKey relatedMapKey = placemark.getRelatedMapKey();
                // A placemark linking to another map switches to that map instead of showing a
                // sheet, and the requested placemark is forgotten.
                if (relatedMapKey != null) {
                    placemarkKey = null;
                    getMapView().setMapKey(relatedMapKey);
                    return true;
                } else {
                    // The sheet is posted as an event, and the placemark is kept so
                    // onSearchCanceled can restore its sheet.
                    BottomSheetEvent.showPlacemark(placemark.getName(), placemark).post();
                    selectedPlacemark = placemark;
                }
            } else if (marker instanceof ImageTagMarker && tagMarkers.containsValue(marker)) {
                // Only markers this fragment created for tags reach this branch.
                marker.setShowsCallout(false);
                ImageTagMarker tagMarker = (ImageTagMarker) marker;
                TagBeacon tagBeacon = tagMarker.getTagBeacon();
                // When onMapLoadStart already posted the sheet for this tag, the first selection
                // only records the marker.
                if (!skipTagSheet) {
                    TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(
                            tagBeacon.getName(), tagBeacon.getMac(), appKey);
                    showBottomSheet(tagBottomSheet);
                }

                skipTagSheet = false;

                selectedTagMarker = tagMarker;
            } else if (marker instanceof FriendMarker && friendMarkers.containsValue(marker)) {
                // Only markers held in friendMarkers reach this branch; a marker without a friend
                // is selected but shows no sheet.
                marker.setShowsCallout(false);
                friendMarker = (FriendMarker) marker;
                if (friendMarker.getFriend() != null) {
                    FriendBottomSheet friendBottomSheet =
                            FriendBottomSheet.newInstance(friendMarker.getFriend().getFullName(),
                                    friendMarker.getFriend().getKey());
                    showBottomSheet(friendBottomSheet);
                }
            } else if (mapView.isCurrentLocationMarker(marker)) {
                // The location dot sheet shows the marker's own callout title and details.
                marker.setShowsCallout(false);
                LocationDotBottomSheet locationBottomSheet =
                        LocationDotBottomSheet.newInstance(marker.getCalloutTitle(),
                                marker.getCalloutDetails());
                showBottomSheet(locationBottomSheet);
            } else if (marker instanceof ClusteredMarker) {
                // A cluster becomes an amenities sheet of links to its placemarks.
                ClusteredMarker clusteredMarker = (ClusteredMarker)marker;
                ArrayList<Link> links = new ArrayList<>();
                String amenitiesCategory = "";
                // Links are built only while a highlight group exists; otherwise the sheet gets an
                // empty list and an empty category.
                if (mapView != null && highlightedMarkers != null) {
                    for (Marker m : clusteredMarker.getClusteredMarkers()) {
                        Placemark p = mapView.getAssociatedPlacemark(m);
                        if (p != null) {
                            Link link = Link.fromAmenitiesPlacemark(p, 0, null);
                            links.add(link);
                            // The category is the type name of the last clustered marker with a
                            // placemark.
                            amenitiesCategory = p.getTypeName();
                        }
                    }
                }

                BottomSheetEvent.showAmenities(amenitiesCategory, links, true,
                        null).post();
                // True marks the selection as handled here.
                return true;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapChangedEvent(MapChangedEvent event) {

    }

    /**
     * Called Internally when a deeplink is clicked.
     * This method opens additional sheet with information for each type
     *
     * @param openLinkEvent 	the event that occurred when link is opened
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenLinkEvent(final OpenLinkEvent openLinkEvent) {
        // Handles link taps from the sheets by kind: placemarks, amenity types, tag lists,
        // friends, directions, search and web pages.
        logger.d("Opening link %s", openLinkEvent.getLink());
        Link link = openLinkEvent.getLink();
        View fromView = openLinkEvent.getFromView();
        // Null links are ignored.
        if (link == null) {
            return;
        }
        // Default behavior when a link is clicked
        if (link.getKind() == Link.Kind.PLACEMARK) {
            EditorKey placemarkKey;
            // The placemark key comes from the link's placemark, or else from its id and map key;
            // without either the link is only logged.
            Placemark p = link.getPlacemark();
            if (p != null) {
                placemarkKey = p.getKey();
            } else if (!Strings.isNullOrEmpty(link.getId()) && link.getMapKey() != null) {
                placemarkKey = new EditorKey(link.getId(), link.getMapKey());
            } else {
                logger.w("Unknown placemark %s", link);
                return;
            }
            if (placemarkKey != null && !placemarkKey.getParent().getId().equals(mapKey.getId())) {
                // if the placemark is on another map, switch to that map and show the placemark.
                // Else, show it within the current map.
                logger.w("switch map %s", placemarkKey.getParent());
                // For a placemark on another map, the id is kept and the map switched;
                // markerForPlacemark and onPlacemarksLoadFinish on the new map then show and
                // scroll to it.
                this.placemarkKey = placemarkKey.getId();
                mapView.setMapKey(placemarkKey.getParent());
                return;
            }
            // A placemark drawn as a flat marker is selected and scrolled to directly.
            if (mapView.getAllMarkers() != null) {
                for (Marker marker : mapView.getAllMarkers()) {
                    if (marker instanceof FlatPlacemarkMarker) {
                        FlatPlacemarkMarker flatMarker = (FlatPlacemarkMarker) marker;
                        if (flatMarker.getPlacemarkId() != null &&
                                flatMarker.getPlacemarkId().equals(placemarkKey.getId())) {
                            scrollToMarker(marker);
                            return;
                        }
                    }
                }
                // A placemark the map does not draw gets a temporary selected marker, which map
                // clicks, deselects, other selections and map loads remove again.
                for (Placemark placemark : mapView.getPlacemarks()) {
                    if (placemarkKey.equals(placemark.getKey())) {
                        Marker marker = markerForHiddenPlacemark(placemark);
                        hiddenPlacemarkMarker = createSelectedMarker(marker, placemark);
                        mapView.commitTransaction(new Transaction.Builder()
                                .setAnimationDuration(0)
                                .addMarker(hiddenPlacemarkMarker)
                                .build());
                        BottomSheetEvent.showPlacemark(placemark.getName(), placemark).post();
                        selectedPlacemark = placemark;
                        return;
                    }
                }
            }
            // Also reached when the MapView returns no markers at all.
            logger.w("Could not find placemark %s", p);
        } else if ((link.getKind() == Link.Kind.NEAREST_AMENITY_TYPE ||
                link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP)) {
            // Grouped restrooms match every searchable placemark whose type starts with restroom;
            // other links match by facility type name prefix, ignoring case.
            boolean isRestrooms = (link.getAmenitiesCategory() != null &&
                    link.getAmenitiesCategory().equals(SearchBottomSheet.GROUPED_RESTROOM));
            ArrayList<Marker> amenities = new ArrayList<>();
            for (Marker m : mapView.getAllMarkers()) {
                Placemark pl = mapView.getAssociatedPlacemark(m);
                // Unsearchable placemarks and markers without a placemark are never highlighted.
                if (pl == null || !pl.isSearchable()) {
                    continue;
                }
                if (isRestrooms) {
                    if (pl.getType().startsWith("restroom")) {
                        amenities.add(m);
                    }
                } else if (pl.getType().toUpperCase().startsWith(link.getFacilityType().name().toUpperCase())) {
                    amenities.add(m);
                }
            }
            // Two or more matches are highlighted as a group with a 500 ms animation; a single
            // match is selected and scrolled to; no match changes nothing.
            if (amenities.size() > 1) {
                highlightedMarkers = new HighlightedMarkers.Builder(amenities).build();
                mapView.commitTransaction(new Transaction.Builder()
                        .setAnimationDuration(500)
                        .addMarker(highlightedMarkers)
                        .build());
            } else if (amenities.size() == 1) {
                scrollToMarker(amenities.get(0));
            }
        } else if (link.getKind() == Link.Kind.CLEAR_SEARCH) {
            // The highlight group is removed from the map; the field still refers to it
            // afterwards.
            if (highlightedMarkers != null) {
                mapView.commitTransaction(new Transaction.Builder()
                        .setAnimationDuration(0)
                        .addMarker(highlightedMarkers)
                        .setType(Transaction.Type.REMOVE)
                        .build());
            }
        } else if (link.getKind() == Link.Kind.BEACONTAG_LIST) {
            // Tag links open, in turn, the label list, the tag list for one label and the sheet of
            // a single tag.
            TagLabelBottomSheet tagLabelBottomSheet = TagLabelBottomSheet.newInstance(appKey);
            showBottomSheet(tagLabelBottomSheet);
        } else if (link.getKind() == Link.Kind.BEACONTAG) {
            TagListBottomSheet tagListBottomSheet = TagListBottomSheet.newInstance(appKey,
                    link.getName(), link.getId());
            showBottomSheet(tagListBottomSheet);
        } else if (link.getKind() == Link.Kind.ASSETBEACON) {
            TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(
                    link.getName(), link.getTagMac(), appKey);
            showBottomSheet(tagBottomSheet);
        } else if (link.getKind() == Link.Kind.FRIENDS) {
            FriendBottomSheet friendBottomSheet =
                    FriendBottomSheet.newInstance(link.getName(), link.getFriendKey());
            showBottomSheet(friendBottomSheet);
        } else if (link.getKind() == Link.Kind.DIRECTIONS) {
            // A placemark destination is rebuilt as a key from the link's placemark, or from its
            // id and map key, under the current app key.
            if (link.getTagMac() == null && link.getFriendKey() == null) {
                DirectionsDestination destination = DirectionsDestination.forPlacemarkKey(
                        EditorKey.forPlacemark(link.getPlacemark() != null ?
                                        link.getPlacemark().getKey().getId() : link.getId(),
                                (link.getPlacemark() != null ?
                                        link.getPlacemark().getKey().getParent() : link.getMapKey()).getId(),
                                appKey.getId()));
                startDirections(destination);
            } else {
                // Friend and tag links carry their own destination.
                if (link.getFriendKey() != null) {
                    startDirections(link.getDestination());
                } else if (link.getTagMac() != null) {
                    startDirections(link.getDestination());

                }
            }
        } else if (link.getKind() == Link.Kind.SEARCH) {
            SearchBottomSheet searchBottomSheet = SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
            showBottomSheet(searchBottomSheet);
        } else if (link.getKind() == Link.Kind.WEBPAGE &&
                !Strings.isNullOrEmpty(link.getUrl())) {
            // A web link opens in an external viewer through ACTION_VIEW; an empty URL does
            // nothing.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(link.getUrl()));
            startActivity(browserIntent);
        }
    }

    @Override
    public void onOrientationRight() {
        // The banner is changed only while the fragment is visible.
        if (isVisible()) {
            getMapView().hideBannerMessage(
                    getString(R.string.mr_reorient_finished));
        }
    }

    @Override
    public void onOrientationUpdated(MeridianOrientation orientation) {
        // The latest orientation is kept for the same check as locations.
        this.meridianOrientation = orientation;
        updateOrientationCheck();
        if (mapEventListener != null) {
            mapEventListener.onOrientationUpdated(orientation);
        }
    }

    @Override
    public void onOrientationWrong() {
        if (isVisible()) {
            getMapView().showBannerMessage(
                    getString(R.string.mr_reorient_yourself));
        }
    }

    @Override
    public boolean onOverviewButtonClick() {
        return mapClickEventListener != null && mapClickEventListener.onOverviewButtonClick();
    }

    @Override
    public void onPause() {
        // Highlighted amenities are removed on pause; the MapView is assumed present when a
        // highlight group exists.
        if (highlightedMarkers != null) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setAnimationDuration(0)
                    .addMarker(highlightedMarkers)
                    .setType(Transaction.Type.REMOVE)
                    .build());
        }
        if (mapView != null) {
            mapView.onPause();
        }
        if (tagStream != null) {
            tagStream.stopUpdatingTags();
        }
        // Marks directions as paused, so onResume hides the sheet again instead of closing them.
        if (directionsActive) {
            directionsResumePending = true;
        }
        // The friends listener is removed only while the upload service runs; an uninitialized
        // location sharing service turns showFriends off for good.
        if (showFriends) {
            boolean uploading = false;
            try {
                uploading = LocationSharing.shared().isUploadingServiceRunning();
            } catch (Exception e) {
                logger.w("ShowFriends specified but location sharing is not initialized");
                showFriends = false;
            }
            if (uploading) {
                LocationSharing.shared().removeListener(this);
            }
        }
        // Timer and task are both cancelled and dropped, and onResume creates new ones.
        if (friendsTimer != null) {
            friendsTimer.cancel();
            friendsTimer = null;
        }
        if (friendsTimerTask != null) {
            friendsTimerTask.cancel();
            friendsTimerTask = null;
        }
        super.onPause();
    }

    @Override
    public void onPlacemarksLoadFinish() {
        // Counts searchable placemarks per type for this map. Restroom types are grouped by type
        // category and others by type name; for example two Cafe placemarks and one Shop give Cafe
        // with count 2 and Shop with count 1, each keeping its first placemark.
        HashMap<String, PlacemarkCountTuple> allPlacemarkTypes = new HashMap<>();

        // Count the searchable placemarks of this map per type
        for (Placemark placemark : getMapView().getPlacemarks()) {
            if (!placemark.isSearchable()) {
                continue;
            }
            if (placemark.getType().toLowerCase().startsWith("restroom")) {
                PlacemarkCountTuple placemarkType = allPlacemarkTypes.get(placemark.getTypeCategory());
                if (placemarkType != null) {
                    placemarkType.count++;
                    allPlacemarkTypes.put(placemark.getTypeCategory(), placemarkType);
                } else {
                    allPlacemarkTypes.put(placemark.getTypeCategory(), new PlacemarkCountTuple(placemark, 1));
                }
            } else {
                PlacemarkCountTuple placemarkType = allPlacemarkTypes.get(placemark.getTypeName());
                if (placemarkType != null) {
                    placemarkType.count++;
                    allPlacemarkTypes.put(placemark.getTypeName(), placemarkType);
                } else {
                    allPlacemarkTypes.put(placemark.getTypeName(), new PlacemarkCountTuple(placemark, 1));
                }
            }
        }
        // Replaces any earlier counts stored for this map id.
        addPlacemarkTypes(getMapView().getMapKey().getId(), allPlacemarkTypes);

        // A placemark requested by id, from the arguments or a link on another map, is selected
        // and scrolled to once its marker exists.
        if (placemarkKey != null && mapView.getAllMarkers() != null) {
            for (Marker marker : mapView.getAllMarkers()) {
                Placemark p = mapView.getAssociatedPlacemark(marker);
                if (p != null && placemarkKey.equals(p.getKey().getId())) {
                    scrollToMarker(marker);
                    break;
                }
            }
        }

        if (mapEventListener != null) {
            mapEventListener.onPlacemarksLoadFinish();
        }
    }

    @Override
    public void onPostingLocationUpdatesStarted() {

    }

    @Override
    public void onPostingLocationUpdatesStopped() {
        // When location posting stops, this fragment stops listening for friend updates.
        LocationSharing.shared().removeListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenderFriendsEvent(final FriendsEvent event) {
        // Compares the new friend list with friendsList: friends gone or off this map lose their
        // markers, friends new on this map get markers, and friends present in both are moved.
        final List<Friend> newFriends = event.getFriends();

        // Without a MapView, a map key or a list, the markers are cleared; only a missing list
        // stops here.
        if (mapView == null || mapView.getMapKey() == null
                || newFriends == null) {
            if (friendMarkers != null) {
                friendMarkers.clear();
            }
            // Without a list there is nothing to compare with the previous one.
            if (newFriends == null) {
                return;
            }
        }
        // A previous friend counts as deleted when missing from the new list or when no longer on
        // this map and sharing.
        List<Friend> deletedFriends = Lists.filter(friendsList, new Lists.IPredicate<Friend>() {
            @Override
            public boolean apply(Friend friend) {
                if (newFriends.contains(friend)) {
                    if (mapView == null || friend == null
                            || friend.isInSameMapAndSharing(mapView.getMapKey())) {
                        return false;
                    }
                }
                return true;
            }
        });
        List<Marker> deletedFriendsMarkers = new ArrayList<>();
        for (Friend friend : deletedFriends) {
            if (friendMarkers.get(friend.getKey()) != null) {
                deletedFriendsMarkers.add(friendMarkers.get(friend.getKey()));
                friendMarkers.remove(friend.getKey());
            }
            // A selected friend who was deleted is deselected through a simulated map click.
            if (mapView != null && hasFriendMarker() &&
                    friendMarker.getFriend().getKey().equals(friend.getKey())) {
                mapView.onMapClick();
            }
        }
        if (mapView != null && !deletedFriendsMarkers.isEmpty()) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setType(Transaction.Type.REMOVE)
                    .setAnimationDuration(0)
                    .addMarkers(deletedFriendsMarkers)
                    .build());
        }
        // The event's own list is changed in place and later stored as friendsList.
        newFriends.removeAll(deletedFriends);

        // Markers are added only for friends without one whose location is on the current map.
        for (Friend friend : Lists.filter(newFriends, new Lists.IPredicate<Friend>() {
            @Override
            public boolean apply(Friend friend) {
                return friendMarkers.get(friend.getKey()) == null
                        && (mapView != null
                        && friend.isInSameMapAndSharing(mapView.getMapKey()));
            }
        })) {
            if (mapView != null) {
                if (friend != null && friend.getLocation() != null) {
                    if (friend.getLocation().getMapKey() != null && friend.getLocation().getMapKey().equals(mapView.getMapKey())) {
                        friendMarkers.put(friend.getKey(), new FriendMarker(getActivity(), friend));
                    }
                }
            }
        }

        // Friends already known and still on this map and sharing get their positions updated.
        List<Friend> changingFriends = Lists.filter(newFriends, new Lists.IPredicate<Friend>() {
            @Override
            public boolean apply(Friend friend) {
                return friendsList.contains(friend) && (mapView != null && friend != null
                        && friend.isInSameMapAndSharing(mapView.getMapKey()));
            }
        });
        // The selected friend's enlarged marker is moved with a 250 ms animation as well.
        for (Friend changedFriend : changingFriends) {
            if (mapView != null && hasFriendMarker() &&
                    friendMarker.getFriend().getKey().equals(changedFriend.getKey())) {
                friendMarker.setPosition(changedFriend.getLocation().getX().intValue(),
                        changedFriend.getLocation().getY().intValue());
                mapView.commitTransaction(new Transaction.Builder()
                        .setAnimationDuration(250)
                        .addMarker(friendMarker)
                        .build());
            }

            friendMarkers.get(changedFriend.getKey()).getFriend().setLocation(changedFriend.getLocation());
            friendMarkers.get(changedFriend.getKey()).setPosition(changedFriend.getLocation().getX().intValue(),
                    changedFriend.getLocation().getY().intValue());
        }
        // Every friend marker is committed again with a 250 ms animation, which adds new markers
        // and moves changed ones.
        if (mapView != null && !friendMarkers.isEmpty() ) {
            mapView.commitTransaction(new Transaction.Builder()
                    .setAnimationDuration(250)
                    .addMarkers(friendMarkers.values())
                    .build());
        }

        // search by friend key
        if (friendKey != null) {
            // A friend requested through the builder is selected once, the first time they appear
            // among the changing friends, and the request is then forgotten.
            for (Friend friend : changingFriends) {
                if (friend.getKey().equals(friendKey)) {
                    final Marker marker = friendMarkers.get(friend.getKey());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapView != null) {
                                mapView.onMarkerClick(marker);
                            }
                        }
                    });
                    friendKey = null;
                    break;
                }
            }
        }

        // During directions to a friend, the destination friend's location follows the new one.
        if (directionsActive && directionsFriend != null) {
            for (Friend friend : changingFriends) {
                if (directionsFriend != null && friend.getKey().equals(directionsFriend.getKey())) {
                    directionsFriend.setLocation(friend.getLocation());
                    break;
                }
            }
        }
        friendsList = newFriends;
    }

    /**
     * Carries a friends list from the listener or the refresh timer to onRenderFriendsEvent.
     */
    private class FriendsEvent extends BaseEvent {
        List<Friend> friends;

        FriendsEvent(List<Friend> friends) {
            this.friends = friends;
        }

        public List<Friend> getFriends() { return friends; }
    }

    /**
     * Implements the MapView callback for MapSheetFragment's onResume method, and handles what
     * must occur when the application's activity returns and its state is resumed.
     *
     */
    @Override
    public void onResume() {
        // Resumes the MapView, then directions, friends and tags.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            // A destination left pending while detached resumes here, with the stored source when
            // one exists, or else through startDirections.
            if (pendingDestination != null) {
                if (directionsSource != null) {
                    onSourceResult(pendingDestination, directionsSource);
                } else {
                    startDirections(pendingDestination);
                }
            } else if (directionsActive && !directionsResumePending) {
                // Directions active without a pause recorded by onPause are closed.
                onDirectionsClosed();
            } else if (directionsActive) {
                // Directions resumed after a pause hide the sheet again after 100 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BottomSheetEvent.hide().post();
                    }
                }, 100);
            }
            directionsResumePending = false;
            // The friends timer runs only while the location upload service runs; if the service
            // is not initialized, showFriends is turned off.
            if (showFriends) {
                boolean uploading = false;
                try {
                    uploading = LocationSharing.shared().isUploadingServiceRunning();
                } catch (Exception e) {
                    logger.w("ShowFriends specified but location sharing is not initialized");
                    showFriends = false;
                }
                if (uploading) {
                    LocationSharing.shared().addListener(this);
                    // The task runs on the timer thread, every 5000 ms from now, but only fetches
                    // when shouldRefreshFriends allows it; results are posted as events for the
                    // main thread.
                    friendsTimer = new Timer();
                    friendsTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (shouldRefreshFriends()) {
                                LocationSharing.shared().getFriends(new LocationSharing.Callback<List<Friend>>() {
                                    @Override
                                    public void onError(LocationSharingException e) {
                                        if (e.getErrorMessage() != null) {
                                            // A bad credentials error stops the task, shows a
                                            // snackbar, stops location posting when an activity
                                            // exists and clears the current user.
                                            if (e.getErrorMessage().contains("Invalid username/password")) {
                                                if (friendsTimerTask != null) {
                                                    friendsTimerTask.cancel();
                                                }
                                                Snackbar.make(
                                                        getView(), "Error retrieving friends",
                                                        Snackbar.LENGTH_LONG).setAction("", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) { }
                                                }).show();
                                                if (getActivity() != null) {
                                                    LocationSharing.shared().stopPostingLocationUpdates(getActivity());
                                                }
                                                LocationSharing.shared().setCurrentUser(null);
                                            }
                                        }
                                    }
                                    @Override
                                    public void onSuccess(List<Friend> friends) {
                                        new FriendsEvent(friends).post();
                                    }
                                });
                            }
                        }
                    };
                    friendsTimer.schedule(friendsTimerTask, new Date(), 5000);
                }
            }
            // An existing stream restarts when a tag was requested or tags are shown; otherwise
            // its markers are cleared. Without a stream, startTagUpdates decides.
            if (tagStream != null) {
                // if we have nothing to show, remove any tags that are already posted
                if (!Strings.isNullOrEmpty(tagMac)
                        || Meridian.getShared().showTags()) {
                    tagStream.startUpdatingTags();
                    tagStartPending = false;
                } else {
                    clearTagMarkers();
                }
            } else {
                startTagUpdates();
            }
        }
    }

    @Override
    public boolean onRouteStepIndexChange(int newIndex) {
        // The host may take the step change; otherwise the index is stored and orientation checked
        // against the new step.
        logger.d("Step index changed to %d", newIndex);
        if (directionsEventListener != null && directionsEventListener.onRouteStepIndexChange(newIndex)) {
            return true;
        }
        this.routeStepIndex = newIndex;
        updateOrientationCheck();
        return false;
    }

    /**
     * Implements the MapView callback for MapSheetFragment's onSaveInstanceState method to preserve
     * the MapView's directions and map options within the application's saved Instance state.
     *
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The route, step and reroute flag are saved only when the MapView shows a route; options
        // are always saved, possibly as null.
        super.onSaveInstanceState(outState);

        // Only save the directions if we actually have something
        if (mapView != null && mapView.getRoute() != null) {
            outState.putSerializable(ARGS_ROUTE, mapView.getRoute());
            outState.putInt(ARGS_ROUTE_STEP, mapView.getRouteStepIndex());
            outState.putBoolean(ARGS_REROUTE, rerouting);
        }

        MapOptions mOptions = mapOptions != null ? mapOptions :
                ((mapView != null) ? mapView.getOptions() : null);
        outState.putSerializable(ARGS_MAP_OPTIONS, mOptions);
        DirectionsOptions dOptions = directionsOptions != null ? directionsOptions :
                ((mapView != null) ? mapView.getDirectionsOptions() : null);
        outState.putSerializable(ARGS_DIRECTIONS_OPTIONS, dOptions);
    }

    /**
     * Set in onCreateView and cleared when a state 7 sheet event arrives.
     */
    private boolean sheetLoading;

    @Override
    public void onSearchCanceled() {
        // Cancelling the start search drops the pending directions; the selected placemark's sheet
        // returns if there is one, else the search sheet at full height.
        pendingDestination = null;
        directionsActive = false;
        mapView.onDirectionsRequestCanceled();
        if (selectedPlacemark != null) {
            showBottomSheet(PlacemarkBottomSheet.newInstance(selectedPlacemark.getName(),
                    selectedPlacemark.getKey(), selectedPlacemark));
        } else {
            SearchBottomSheet searchBottomSheet =
                    SearchBottomSheet.newInstance(mapKey, facilities, mapInfos, amenitiesTypes);
            showBottomSheet(searchBottomSheet);
            BottomSheetEvent.showFull(false).post();
        }
    }

    @Override
    public void onSearchResultSelected(DirectionsDestination destination, DirectionsStartSearchResult result) {
        // The chosen start placemark becomes a key-based source for the destination the search was
        // opened with.
        onSourceResult(destination, DirectionsSource.forPlacemarkKey(result.getPlacemark().getKey()));
        mapView.onDirectionsRequestCanceled();
    }

    /**
     * Protected, so a subclass can change how a destination and source become a request.
     */
    protected void onSourceResult(DirectionsDestination destination, DirectionsSource source) {
        startDirectionsRequest(destination, source);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers again after onStop; onCreateView may already have registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running location request for directions is cancelled when the fragment stops.
        if (locationRequest != null && locationRequest.isRunning()) {
            locationRequest.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onTagsRemoved(List<TagBeacon> removes) {
        // Removals apply only when a tag was requested, or tags are shown with no placemark
        // requested; with a tag mac, only that tag is removed.
        if (!Strings.isNullOrEmpty(tagMac) || (Meridian.getShared().showTags() && placemarkKey == null)) {
            Transaction.Builder tagRemovalTransaction = new Transaction.Builder()
                    .setType(Transaction.Type.REMOVE);
            for (TagBeacon tag : removes) {
                if (!Strings.isNullOrEmpty(tagMac) && !tag.getMac().equals(tagMac)) {
                    continue;
                }
                ImageTagMarker tagMarker = tagMarkers.get(tag);
                if (tagMarker == null) {
                    continue;
                }
                tagRemovalTransaction.addMarker(tagMarker);
                // A removed tag that is selected is deselected through a simulated map click.
                if (mapView != null) {
                    if (hasTagMarker() &&
                            selectedTagMarker.getTagBeacon().getMac().equals(tag.getMac())) {
                        mapView.onMapClick();
                    }
                }
            }
            if (mapView != null) {
                if (tagRemovalTransaction.getSize() > 0) {
                    mapView.commitTransaction(tagRemovalTransaction.build());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTagLocationEvent(final TagBottomSheet.UpdateTagLocationEvent event) {
    }

    @Override
    public void onTagsUpdated(List<TagBeacon> updates) {
        // Turns tag updates into one UPDATE transaction, with the same filter as removals.
        logger.d("we got %s tags", updates.size());
        if (!Strings.isNullOrEmpty(tagMac) || (Meridian.getShared().showTags() && placemarkKey == null)) {
            Transaction.Builder tagUpdateTransaction = new Transaction.Builder()
                    .setType(Transaction.Type.UPDATE);
            // Tracks whether the last processed tag created a marker; a position change on an
            // existing marker sets it back to false.
            boolean markerAdded = false;
            ImageTagMarker scrollMarker = null;
            for (TagBeacon tag : updates) {
                // Tags without a location are ignored.
                if (tag.getLocation() == null) {
                    continue;
                }
                // With a tag mac, other tags are skipped and the requested tag's sheet is updated
                // on every sighting.
                if (!Strings.isNullOrEmpty(tagMac)) {
                    if (tag.getMac() != null && tag.getMac().equals(tagMac)) {
                        if (tag.getLocation() != null) {
                            TagBottomSheet.UpdateTagLocationEvent.update(new TagBeacon(tag)).post();
                            if (tag.getLocation().getMapKey() != null &&
                                    !tag.getLocation().getMapKey().equals(mapKey)) {
                                // The first time the tag is seen on another map, that map is
                                // loaded on the UI thread and the rest of this batch is dropped.
                                if (tagMapPending) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mapView != null) {
                                                mapView.setMapKey(EditorKey.forMap(tag.getMapId(), appKey));
                                            }
                                        }
                                    });
                                    tagMapPending = false;
                                    break;
                                }
                            }
                            // Once the tag is seen with a location, no later map switch happens.
                            tagMapPending = false;
                        }
                    } else {
                        continue;
                    }
                }

                // Tags reporting a different map than the one shown are skipped.
                if (tag.getMapId() != null && mapView != null && mapView.getMapKey() != null
                        && !tag.getMapId().equals(mapView.getMapKey().getId())) {
                    continue;
                }
                // Control tags are shown only when that tag was requested by mac.
                if (Strings.isNullOrEmpty(tagMac) && tag.isControlTag()) {
                    continue;
                }
                ImageTagMarker tagMarker = tagMarkers.get(tag);
                if (tagMarker == null) {
                    if (getContext() == null) {
                        // We left the activity, so just drop this.
                        return;
                    }
                    // New markers need an activity; with no context the whole batch is dropped.
                    tagMarker = new ImageTagMarker(getActivity(), tag);
                    tagMarkers.put(tag, tagMarker);
                    markerAdded = true;
                } else {
                    PointF position = tag.getLocation() != null ?
                            tag.getLocation().getPoint() : null;

                    if (position != null) {
                        tagMarker.setPosition(position.x, position.y);
                        markerAdded = false;
                    }
                }
                if (!Strings.isNullOrEmpty(tagMac)) {
                    scrollMarker = tagMarker;
                }
                // Every kept tag's marker is sent in the update, new or moved.
                tagUpdateTransaction.addMarker(tagMarker);
                // The selected tag's enlarged copy is moved too and its sheet told of the new
                // location.
                if (hasTagMarker() &&
                        selectedTagMarker.getTagBeacon().getMac().equals(tag.getMac())) {
                    PointF position = tag.getLocation() != null ?
                            tag.getLocation().getPoint() : null;
                    if (position != null) {
                        selectedTagMarker.setPosition(position.x, position.y);
                        tagUpdateTransaction.addMarker(selectedTagMarker);
                        TagBottomSheet.UpdateTagLocationEvent.update(new TagBeacon(tag)).post();
                    }
                }
                // During directions to this tag, the destination follows the tag's location.
                if (directionsActive && tagDestination != null
                        && tag.getMac() != null && tagDestination != null
                        && tagDestination.getTag() != null
                        && tag.getMac().equals(tagDestination.getTag().getMac())) {
                        tagDestination.updateLocation(tag.getLocation());
                }
            }
            if (mapView != null && tagUpdateTransaction.getSize() > 0) {
                mapView.commitTransaction(tagUpdateTransaction.build());
                // The requested tag is selected and scrolled to only when this batch created its
                // marker and no directions are active; the scroll uses the same rectangle math as
                // scrollToMarker.
                if (markerAdded && scrollMarker != null && !directionsActive) {
                    final ImageTagMarker finalScrollMarker = scrollMarker;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapView != null) {
                                mapView.onMarkerClick(finalScrollMarker);
                                RectF visibleMap =
                                        new RectF(0, 0, mapView.getWidth(), mapView.getHeight());
                                visibleMap.offset(-visibleMap.width() / 2f, -visibleMap.height() / 2f);
                                Matrix transform = new Matrix();
                                mapView.getCurrentScreenToMapTransform().invert(transform);
                                transform.mapRect(visibleMap);
                                RectF shiftedVisible = visibleMap;
                                shiftedVisible.offset(
                                        finalScrollMarker.getPosition()[0] - 100,
                                        finalScrollMarker.getPosition()[1]);
                                mapView.scrollToRect(
                                        shiftedVisible,
                                        true
                                );
                            }
                        }
                    });
                    // The scrolled marker becomes the selected tag marker.
                    selectedTagMarker = scrollMarker;
                }
            }
        }
    }

    @Override
    public void onUseAccessiblePathsChange() {
        if (directionsEventListener != null) {
            directionsEventListener.onUseAccessiblePathsChange();
        }
        if (directions != null) {
            directions = new Directions.Builder(directions)
                    .setTransportType(useAccessiblePaths() ?
                            TransportType.ACCESSIBLE : TransportType.WALKING)
                    .build();
            directions.calculate();
        }
    }

    public void setDirectionsEventListener(MapView.DirectionsEventListener listener) {
        directionsEventListener = listener;
    }

    /**
     * Options are merged into the existing object, or into defaults when none exist yet, and
     * pushed to the MapView when present.
     */
    public void setDirectionsOptions(DirectionsOptions options) {
        if (directionsOptions == null) {
            directionsOptions = DirectionsOptions.getDefaultOptions();
        }
        directionsOptions.set(options);
        if (mapView != null) {
            mapView.setDirectionsOptions(directionsOptions);
        }
    }

    public void setMapClickEventListener(MapView.MapClickEventListener listener) {
        mapClickEventListener = listener;
    }

    public void setMapEventListener(MapView.MapEventListener listener) {
        mapEventListener = listener;
    }

    /**
     * Merged the same way as directions options; called before onCreate, the merged options win
     * over the arguments.
     */
    public void setMapOptions(MapOptions options) {
        if (mapOptions == null) {
            mapOptions = MapOptions.getDefaultOptions();
        }
        mapOptions.set(options);
        if (mapView != null) {
            mapView.setOptions(mapOptions);
        }
    }

    public void setMapSheetEventListener(MapSheetEventListener listener) {
        sheetEventListener = listener;
    }

    public void setMarkerEventListener(MapView.MarkerEventListener listener) {
        markerEventListener = listener;
    }

    /**
     * Allows you to start directions to a specific DirectionsDestination on your map
     *
     * @param destination 	the Destination for directions to route to
     */
    public void startDirections(final DirectionsDestination destination) {
        // Marks directions active at once and cancels any calculation in progress.
        directionsActive = true;
        if (directions != null) {
            directions.cancel();
        }
        // While a location request is running, the new destination is not used.
        if (locationRequest != null && locationRequest.isRunning()) {
            return;
        }
        directionsSource = null;
        // Without an activity the destination is kept for onResume.
        if (getActivity() == null) {
            pendingDestination = destination;
        } else {
            pendingDestination = null;
            mapView.onDirectionsRequestStart();
            // With the blue dot, the current location becomes the source; otherwise the user picks
            // a start point.
            if (Sku.getShared().showBlueDot()) {
                locationRequest = LocationRequest.requestCurrentLocation(getActivity(),
                        appKey,
                        new LocationRequest.LocationRequestListener() {
                            @Override
                            public void onError(LocationRequest.ErrorType error) {
                                // A cancelled request does nothing more; any other error falls
                                // back to the start search.
                                if (error != LocationRequest.ErrorType.CANCELED) {
                                    showDirectionsSearch(destination);
                                }
                            }

                            @Override
                            public void onResult(MeridianLocation location) {
                                // A location older than 10000 ms is not used; for example one
                                // 12000 ms old opens the start search instead.
                                if (location != null && location.getAgeMillis() <= 10000) {
                                    onSourceResult(destination,
                                            DirectionsSource.forMapPoint(location.getMapKey(),
                                                    location.getPoint()));
                                } else {
                                    showDirectionsSearch(destination);
                                }
                            }
                        });
            } else {
                showDirectionsSearch(destination);
            }
        }
    }

    /**
     * Builds and calculates directions for a destination and source, reporting progress to the
     * MapView.
     */
    private void startDirectionsRequest(DirectionsDestination destination, DirectionsSource source) {
        if (directions != null) {
            directions.cancel();
        }
        if (getActivity() == null) {
            pendingDestination = destination;
        } else {
            pendingDestination = null;
            directions = new Directions.Builder()
                    .setAppKey(appKey)
                    .setDestination(destination)
                    .setListener(new Directions.DirectionsRequestListener() {
                        @Override
                        public void onDirectionsRequestCanceled() {
                            mapView.onDirectionsRequestCanceled();
                        }

                        @Override
                        public void onDirectionsRequestComplete(DirectionsResponse response) {
                            // Only the first returned route is kept, from its first step.
                            route = response.getRoutes().get(0);
                            routeStepIndex = 0;
                            mapView.onDirectionsRequestComplete(response);
                        }

                        @Override
                        public void onDirectionsRequestError(Throwable error) {
                            mapView.onDirectionsRequestError(error);
                        }

                        @Override
                        public void onDirectionsRequestStart() {
                            mapView.onDirectionsRequestStart();
                        }
                    })
                    .setTransportType(useAccessiblePaths() ?
                            TransportType.ACCESSIBLE : TransportType.WALKING)
                    .setReroute(rerouting)
                    .setSource(source)
                    .build();

            // The reroute flag applies to one request only.
            rerouting = false;
            directions.calculate();
        }
    }

	/*
     * private methods
	 */

    private void updateOrientationCheck() {
        // Runs only while a route exists; routeStepIndex must be a valid index into its steps.
        if (orientationDetector != null && route != null) {
            orientationDetector.checkOrientation(
                    meridianLocation,
                    meridianOrientation,
                    route.getSteps().get(routeStepIndex));
        }
    }

    /**
     * Start point kept from the arguments until used in onResume; startDirections clears it.
     */
    private DirectionsSource directionsSource;
    private FriendMarker friendMarker;
    private Friend directionsFriend;
    /**
     * True from startDirections until directions close or fail, or the start search is cancelled
     * or abandoned.
     */
    private boolean directionsActive;
    /**
     * Set in onPause while directions are active, read and cleared in onResume.
     */
    private boolean directionsResumePending;
    private Directions directions;
    private Route route;
    private MeridianLocation meridianLocation;
    private MeridianOrientation meridianOrientation;
    private ThreeStageCompressingBottomSheetBehavior bottomSheetBehavior;
    private Placemark selectedPlacemark = null;
    private boolean tagStartPending = false;
    /**
     * Tag stream for either one requested tag or every tag on the current map.
     */
    private TagStream tagStream;
    private String tagMac;
    private String tagName;
    private ArrayList amenitiesTypes;
    private DirectionsDestination.TagPoint tagDestination;
    /**
     * Tag markers keyed by TagBeacon, so lookups depend on TagBeacon equality.
     */
    private final HashMap<TagBeacon, ImageTagMarker> tagMarkers = new HashMap<>();
    private ImageTagMarker selectedTagMarker = null;
    private boolean showFriends;
    private String friendKey;
    /**
     * Id of the placemark requested by the builder or a link; while set, map-wide tag updates stay
     * off.
     */
    private String placemarkKey;
    /**
     * Temporary selected marker for a placemark the map does not draw; removed on clicks,
     * selections and map loads.
     */
    private Marker hiddenPlacemarkMarker;
    private List<Friend> friendsList = new ArrayList<>();
    /**
     * Friend markers on the current map keyed by friend key.
     */
    private final Map<String, FriendMarker> friendMarkers = new HashMap<>();
    private Timer friendsTimer;
    private TimerTask friendsTimerTask;
    private Date lastFriendsUpdate;

    private void showBottomSheet(Fragment fragment) {
        // Keeps one sheet fragment under the tag MR_SHEET_TAG in the sheet container; a null
        // fragment removes the current one.
        if (isAdded()) {
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                fm = getChildFragmentManager();
            }
            if (fm == null || !isAdded()) {
                return;
            }

            // Records whether the search sheet is the one shown, for onBottomSheetStateEvent.
            if (fragment instanceof SearchBottomSheet) {
                searchSheetShown = true;
            } else {
                searchSheetShown = false;
            }

            try {
                // An existing sheet is replaced, otherwise the new one is added.
                Fragment loadedFragment = fm.findFragmentByTag("MR_SHEET_TAG");
                if (fragment == null && loadedFragment != null) {
                    fm.beginTransaction().remove(loadedFragment).commitAllowingStateLoss();
                    return;
                }
                FragmentTransaction transaction =  fm.beginTransaction();
                if (loadedFragment != null) {
                    transaction.replace(R.id.mr_bottom_sheet, fragment, "MR_SHEET_TAG");
                } else {
                    if (fragment != null) {
                        transaction.add(R.id.mr_bottom_sheet, fragment, "MR_SHEET_TAG");
                    }
                }
                // Committed allowing state loss, so a swap after the state was saved does not
                // throw.
                transaction.commitAllowingStateLoss();

            } catch (Exception e) {
                // failures while swapping the sheet are ignored
            }
        }
    }

    /**
     * Selects the marker and scrolls the map to a rectangle placed by the marker's position.
     */
    private void scrollToMarker(Marker marker) {
        mapView.onMarkerClick(marker);

        // The rectangle has the view's size and starts centered on the origin.
        RectF visibleMap = new RectF(0, 0, mapView.getWidth(), mapView.getHeight());
        visibleMap.offset(-visibleMap.width() / 2f, -visibleMap.height() / 2f);
        Matrix transform = new Matrix();
        // It is mapped through the inverse of the screen-to-map transform.
        mapView.getCurrentScreenToMapTransform().invert(transform);
        transform.mapRect(visibleMap);
        RectF shiftedVisible = visibleMap;
        // It is then shifted by the marker position with x reduced by 100; a marker at (500, 300)
        // shifts it by (400, 300).
        shiftedVisible.offset(
                marker.getPosition()[0] - 100,
                marker.getPosition()[1]);
        mapView.scrollToRect(
                shiftedVisible,
                true
        );
    }

    /**
     * The host may provide the selected marker; a placemark marker keeps its icon and color, and
     * any other marker uses the accent color.
     */
    private Marker createSelectedMarker(Marker selected, Placemark placemark) {
        if (markerEventListener != null) {
            Marker markerForSelected = markerEventListener.markerForSelectedMarker(selected);
            if (markerForSelected != null) {
                return markerForSelected;
            }
        }
        if (selected instanceof PlacemarkMarker) {
            PlacemarkMarker placemarkMarker = (PlacemarkMarker)selected;
            return new SelectedPinMarker.Builder(getContext())
                    .setPosition(selected.getPosition()[0], selected.getPosition()[1])
                    .setPlacemark(placemark)
                    .setTintColor(placemarkMarker.getPlacemarkMarkerOptions().getIconColor())
                    .setIconId(placemarkMarker.getPlacemarkMarkerOptions().getIcon())
                    .build();
        } else  {
            return new SelectedPinMarker.Builder(getContext())
                    .setPosition(selected.getPosition()[0], selected.getPosition()[1])
                    .setTintColor(mapOptions.ACCENT_COLOR)
                    .setPlacemark(placemark)
                    .build();
        }
    }

    /**
     * Bundle keys shared by Builder.build, onCreate and onSaveInstanceState; the options keys name
     * both the argument and the saved value.
     */
    private static final String ARGS_APP_KEY = "meridian.AppKey";
    private static final String ARGS_MAP_KEY = "meridian.MapKey";
    private static final String ARGS_PLACEMARK_KEY = "meridian.PlacemarkKey";
    private static final String ARGS_TAG_MAC = "meridian.TagMacKey";
    private static final String ARGS_TAG_NAME = "meridian.TagNameKey";
    private static final String ARGS_FRIEND = "meridian.FriendKey";
    private static final String ARGS_MAP_OPTIONS = "meridian.mapOptions";
    private static final String ARGS_DIRECTIONS_OPTIONS = "meridian.directionsOptions";

    private static final String ARGS_SHOW_FRIENDS = "meridian.ShowFriendsKey";
    private static final String ARGS_MAP_INFOS = "meridian.MapInfoKey";
    private static final String ARGS_FROM_SOURCE = "meridian.FromKey";
    private static final String INTENT_PENDING_DESTINATION = "meridian.PendingDestinationKey";
    private static final String ARGS_AMENITIES_TYPES = "meridian.AmenitiesTypesKey";
    private static final String ARGS_ROUTE = "meridian.RouteKey";
    private static final String ARGS_ROUTE_STEP = "meridian.RouteStepKey";
    private static final String ARGS_REROUTE = "meridian.RouteReRoute";

    /**
     * One entry of a type count: the first placemark found for the type and how many searchable
     * placemarks share it.
     */
    public static class PlacemarkCountTuple {
        private final Placemark placemark;
        /**
         * Public and mutable so onPlacemarksLoadFinish can count in place.
         */
        public int count;

        public PlacemarkCountTuple(Placemark placemark, int count) {
            this.placemark = placemark;
            this.count = count;
        }

        public Placemark getPlacemark() {
            return placemark;
        }
    }

    /**
     * Builder for configuring and constructing MapSheetFragment instances.
     * When using this builder you must provide either an App Key or a Map Key.
     */
    public static class Builder {

        EditorKey mapKey;
        EditorKey appKey;
        MapOptions mapOptions;
        DirectionsOptions directionsOptions;
        DirectionsSource source;
        DirectionsDestination destination;
        ArrayList amenitiesTypes;
        List<MapInfo> mapInfos;
        String placemarkId;
        String tagMac;
        String tagName;
        String friendKey;
        boolean showFriends;

        /**
         * Set the App Key for the Meridian App whose Maps you are authorized to access.
         * @param appKey The App Key for the Meridian App.
         * @return A reference to this Builder with the App Key updated.
         */
        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }
        /**
         * Set the Map Key for a Meridian Map that an authorized user has access to.
         * @param mapKey The Map Key for a Meridian Map.
         * @return A reference to this Builder with the Map Key updated.
         */
        public Builder setMapKey(EditorKey mapKey) {
            this.mapKey = mapKey;
            return this;
        }

        public Builder setMapOptions(MapOptions options) {
            this.mapOptions = options;
            return this;
        }

        public Builder setDirectionsOptions(DirectionsOptions options) {
            this.directionsOptions = options;
            return this;
        }

        /**
         * Set the Source of this MapSheetFragment, i.e. where the directions start.
         * @param source The DirectionsSource from where the Directions start.
         * @return A reference to this Builder with the source set.
         */
        public Builder setSource(DirectionsSource source) {
            this.source = source;
            return this;
        }

        public Builder setQuickSearchIcons(ArrayList<Facility.Type> amenitiesTypes) {
            this.amenitiesTypes = amenitiesTypes;
            return this;
        }

        public Builder showFriends(boolean showFriends) {
            this.showFriends = showFriends;
            return this;
        }

        public Builder setFriend(String friendKey) {
            this.friendKey = friendKey;
            return this;
        }

        /**
         * Sets the Destination of this MapSheetFragment, i.e. where the directions go.
         * @param destination The DirectionsDestination the Directions route to.
         * @return A reference to this Builder with the destination set.
         */
        public Builder setDestination(DirectionsDestination destination) {
            this.destination = destination;
            return this;
        }

        public Builder setPlacemarkId(String placemarkId) {
            this.placemarkId = placemarkId;
            return this;
        }

        public Builder setTagMac(String tagMac) {
            this.tagMac = tagMac;
            return this;
        }

        public Builder setTagName(String tagName) {
            this.tagName = tagName;
            return this;
        }

        public Builder setMapInfo(List<MapInfo> mapInfos) {
            this.mapInfos = mapInfos;
            return this;
        }

        /**
         * Build a new {@link MapSheetFragment}. A Map Key or App Key must be provided.
         * @return A Meridian Map Bottom Sheet Fragment
         */
        public MapSheetFragment build() {
            // Building without either key fails at once.
            if (mapKey == null && appKey == null) {
                throw new IllegalStateException("You need to provide a mapKey or appKey");
            }
            MapSheetFragment fragment = new MapSheetFragment();
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }

            if (mapOptions == null) {
                mapOptions = MapOptions.getDefaultOptions();
            }
            args.putSerializable(ARGS_MAP_OPTIONS, mapOptions);
            if (directionsOptions == null) {
                directionsOptions = DirectionsOptions.getDefaultOptions();
            }
            args.putSerializable(ARGS_DIRECTIONS_OPTIONS, directionsOptions);
            // A map key also supplies the app key as its parent, which takes the place of any app
            // key set separately.
            if (mapKey != null) {
                args.putSerializable(ARGS_MAP_KEY, mapKey);
                args.putSerializable(ARGS_APP_KEY, mapKey.getParent());
            } else if (appKey != null) {
                args.putSerializable(ARGS_APP_KEY, appKey);
            }
            // Empty strings are treated like null and not stored.
            if (!Strings.isNullOrEmpty(placemarkId)) {
                args.putString(ARGS_PLACEMARK_KEY, placemarkId);
            }
            if (!Strings.isNullOrEmpty(tagMac)) {
                args.putString(ARGS_TAG_MAC, tagMac);
            }
            if (!Strings.isNullOrEmpty(tagName)) {
                args.putString(ARGS_TAG_NAME, tagName);
            }
            if (!Strings.isNullOrEmpty(friendKey)) {
                args.putSerializable(ARGS_FRIEND, friendKey);
            }
            if (mapInfos != null) {
                args.putSerializable(ARGS_MAP_INFOS, (Serializable) mapInfos);
            }
            if (showFriends) {
                args.putBoolean(ARGS_SHOW_FRIENDS, showFriends);
            }
            // A source without a destination is refused.
            if (source != null) {
                if (destination == null) {
                    throw new IllegalArgumentException("destination must not be null.");
                }
                args.putSerializable(ARGS_FROM_SOURCE, source);
            }
            if (destination != null) {
                args.putSerializable(INTENT_PENDING_DESTINATION, destination);
            }
            if (amenitiesTypes != null) {
                args.putSerializable(ARGS_AMENITIES_TYPES, amenitiesTypes);
            }
            fragment.setArguments(args);
            // Analytics are logged only when a map key was given.
            if (mapKey != null) {
                AnalyticsEventUtils.logMapEvent("map_sheet_fragment", "Map Sheet Fragment", mapKey.getId());
            }
            return fragment;
        }
    }
}
