package com.valrorio.meridian.maps.mapSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SheetEventsTest {
    /** Subscribes as the map sheet does. */
    public static class Host {
        final List<Object> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onOpenLinkEvent(OpenLinkEvent event) {
            events.add(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBottomSheetStateEvent(BottomSheetStateEvent event) {
            events.add(event.state());
        }
    }

    @Test
    public void anEventPostedByASheetReachesTheSubscriber() {
        Host host = new Host();
        EventBus.getDefault().register(host);
        try {
            BottomSheetStateEvent.setState(7).post();
            OpenLinkEvent.link(Link.forTagLabelList()).fromSearch().post();
        } finally {
            EventBus.getDefault().unregister(host);
        }
        assertEquals(7, host.events.get(0));
        assertEquals(Link.Kind.BEACONTAG_LIST, ((OpenLinkEvent) host.events.get(1)).getLink().getKind());
    }

    @Test
    public void onlyTheShowEventsThatCarrySomethingSwapTheSheet() throws Exception {
        BottomSheetEvent[] moves = {BottomSheetEvent.show(), BottomSheetEvent.hide(), BottomSheetEvent.showFull(false),
                BottomSheetEvent.showPartial(true)};
        int[] states = {4, 5, 3, 4};
        for (int i = 0; i < moves.length; i++) {
            assertEquals(states[i], moves[i].targetState());
            assertNull(moves[i].key());
            assertNull(moves[i].mac());
            assertNull(moves[i].friend());
            assertNull(moves[i].getLinks());
            assertTrue(moves[i].title().isEmpty() && moves[i].detail().isEmpty());
        }
        Placemark placemark = Placemark.fromJSON(new JSONObject("{\"id\": \"pm-info\", \"map\": \"floor1\", \"name\": \"Help Desk\"}"),
                new EditorKey("northcampus", null));
        assertSame(placemark.getKey(), BottomSheetEvent.showPlacemark("Help Desk", placemark).key());
        assertEquals("c4:7f:51:00:00:03", BottomSheetEvent.showTag("Projector", "c4:7f:51:00:00:03").mac());
        assertTrue(BottomSheetEvent.showAmenities("AED", null, true, null).getLinks().isEmpty());
    }
}
