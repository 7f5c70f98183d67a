/*
 * Checks that each generated listener peer class, built with its no-argument constructor, reports
 * through TypeManager.activationOf the managed type it stands for. Each expected string is the
 * namespace prefix "Com.Valrorio.Meridian.", the type's name relative to that prefix, and the
 * assembly "libMeridianAndroid". The empty parentheses at the end hold no argument signature,
 * because no constructor arguments are passed.
 */
package mono;

import static org.junit.Assert.assertEquals;

import mono.android.TypeManager;
import mono.com.valrorio.meridian.internal.report.SendReportTask_ListenerImplementor;
import mono.com.valrorio.meridian.locationsharing.LocationSharing_ListenerImplementor;
import mono.com.valrorio.meridian.maprender.GLMapViewListenerImplementor;
import mono.com.valrorio.meridian.maprender.TransformGestureDetector_TransformGestureListenerImplementor;
import mono.com.valrorio.meridian.maps.MapCallout_MapCalloutListenerImplementor;
import mono.com.valrorio.meridian.maps.MapControls_MapControlsListenerImplementor;
import mono.com.valrorio.meridian.maps.MapSheetFragment_MapSheetEventListenerImplementor;
import mono.com.valrorio.meridian.maps.MapView_DirectionsEventListenerImplementor;
import mono.com.valrorio.meridian.maps.MapView_MapClickEventListenerImplementor;
import mono.com.valrorio.meridian.maps.MapView_MapEventListenerImplementor;
import mono.com.valrorio.meridian.maps.MapView_MarkerEventListenerImplementor;
import mono.com.valrorio.meridian.maps.Marker_MarkerListenerImplementor;
import mono.com.valrorio.meridian.maps.Transaction_ListenerImplementor;
import mono.com.valrorio.meridian.tags.TagStream_ListenerImplementor;
import mono.com.valrorio.meridian.views.AutofitHelper_OnTextSizeChangeListenerImplementor;
import org.junit.Test;

public class MonoPeersTest {
    @Test
    public void eachListenerPeerIsActivatedAsItsManagedType() {
        // Each row pairs a fresh instance with its managed name relative to the namespace. A
        // nested type is written with '+' after its outer type, as in .NET type names, for example
        // "Maps.MapView+IMapEventListenerImplementor". Every instance is created while the array
        // is built, so a constructor that throws fails the test before any assertion runs.
        Object[][] peers = {
                {new MapView_MapEventListenerImplementor(), "Maps.MapView+IMapEventListenerImplementor"},
                {new MapView_MapClickEventListenerImplementor(), "Maps.MapView+IMapClickEventListenerImplementor"},
                {new MapView_DirectionsEventListenerImplementor(), "Maps.MapView+IDirectionsEventListenerImplementor"},
                {new MapView_MarkerEventListenerImplementor(), "Maps.MapView+IMarkerEventListenerImplementor"},
                {new Marker_MarkerListenerImplementor(), "Maps.Marker+IMarkerListenerImplementor"},
                {new Transaction_ListenerImplementor(), "Maps.Transaction+IListenerImplementor"},
                {new MapCallout_MapCalloutListenerImplementor(), "Maps.MapCallout+IMapCalloutListenerImplementor"},
                {new MapControls_MapControlsListenerImplementor(), "Maps.MapControls+IMapControlsListenerImplementor"},
                {new MapSheetFragment_MapSheetEventListenerImplementor(),
                        "Maps.MapSheetFragment+IMapSheetEventListenerImplementor"},
                {new LocationSharing_ListenerImplementor(), "Locationsharing.LocationSharing+IListenerImplementor"},
                {new TagStream_ListenerImplementor(), "Tags.TagStream+IListenerImplementor"},
                {new SendReportTask_ListenerImplementor(), "Internal.Report.SendReportTask+IListenerImplementor"},
                {new AutofitHelper_OnTextSizeChangeListenerImplementor(),
                        "Views.AutofitHelper+IOnTextSizeChangeListenerImplementor"},
                {new GLMapViewListenerImplementor(), "Maprender.IGLMapViewListenerImplementor"},
                {new TransformGestureDetector_TransformGestureListenerImplementor(),
                        "Maprender.TransformGestureDetector+ITransformGestureListenerImplementor"},
        };
        for (Object[] peer : peers) {
            // Worked row: the Transaction peer must give
            // "Com.Valrorio.Meridian.Maps.Transaction+IListenerImplementor, libMeridianAndroid()".
            // assertEquals throws on the first mismatch, so later rows go unchecked until that row
            // passes.
            assertEquals("Com.Valrorio.Meridian." + peer[1] + ", libMeridianAndroid()",
                    TypeManager.activationOf(peer[0]));
        }
    }
}
