package mono.com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;

import mono.android.TypeManager;
import mono.com.valrorio.meridian.maprender.GLMapViewListenerImplementor;
import mono.com.valrorio.meridian.maprender.TransformGestureDetector_TransformGestureListenerImplementor;
import mono.com.valrorio.meridian.views.AutofitHelper_OnTextSizeChangeListenerImplementor;
import org.junit.Test;

public class MapPeersTest {
    @Test
    public void eachMapListenerPeerIsActivatedAsItsManagedType() {
        Object[][] peers = {
                {new MapView_MapEventListenerImplementor(), "Maps.MapView+IMapEventListenerImplementor"},
                {new MapView_MapClickEventListenerImplementor(), "Maps.MapView+IMapClickEventListenerImplementor"},
                {new MapView_DirectionsEventListenerImplementor(), "Maps.MapView+IDirectionsEventListenerImplementor"},
                {new MapView_MarkerEventListenerImplementor(), "Maps.MapView+IMarkerEventListenerImplementor"},
                {new Marker_MarkerListenerImplementor(), "Maps.Marker+IMarkerListenerImplementor"},
                {new Transaction_ListenerImplementor(), "Maps.Transaction+IListenerImplementor"},
                {new MapCallout_MapCalloutListenerImplementor(), "Maps.MapCallout+IMapCalloutListenerImplementor"},
                {new MapControls_MapControlsListenerImplementor(), "Maps.MapControls+IMapControlsListenerImplementor"},
                {new AutofitHelper_OnTextSizeChangeListenerImplementor(),
                        "Views.AutofitHelper+IOnTextSizeChangeListenerImplementor"},
                {new GLMapViewListenerImplementor(), "Maprender.IGLMapViewListenerImplementor"},
                {new TransformGestureDetector_TransformGestureListenerImplementor(),
                        "Maprender.TransformGestureDetector+ITransformGestureListenerImplementor"},
        };
        for (Object[] peer : peers) {
            assertEquals("Com.Valrorio.Meridian." + peer[1] + ", libMeridianAndroid()",
                    TypeManager.activationOf(peer[0]));
        }
    }
}
