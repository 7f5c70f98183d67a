/*
 * Tests the speed-limited smoother with locations built by hand. Both floors get 30 map units per
 * meter, and each location's age sets the time between locations, so ages of 3000 then 2000 ms
 * mean 1 s. A move at walking speed goes half way, a faster one is cut down further, a location on
 * another map is held back once, and a map with no scale passes its first location through.
 */
package com.valrorio.meridian.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSmootherSpeedLimitTest {
    private static final EditorKey FLOOR1 = EditorKey.forMap("floor1", new EditorKey("app", null));
    private static final EditorKey FLOOR2 = EditorKey.forMap("floor2", new EditorKey("app", null));

    /**
     * Builds a location at (x, 0); the drop in age between successive locations is the elapsed
     * time the smoother sees.
     */
    private static MeridianLocation fix(EditorKey map, float x, long ageMillis) {
        MeridianLocation location = new MeridianLocation();
        location.setMap(map);
        location.setPoint(new PointF(x, 0));
        location.setAgeMillis(ageMillis);
        return location;
    }

    private static LocationSmootherSpeedLimit smoother() {
        // Scale entries are keyed by plain map id, not by EditorKey.
        ClientLocationData data = new ClientLocationData("app");
        data.getUnitsPerMeter().put("floor1", 30.0);
        data.getUnitsPerMeter().put("floor2", 30.0);
        return new LocationSmootherSpeedLimit(data);
    }

    @Test
    public void sameMapMovesHalfWayAtMostAtWalkingSpeed() {
        LocationSmootherSpeedLimit smoother = smoother();
        smoother.smooth(fix(FLOOR1, 0, 3000));
        // 30 units (1 m) in 1 s: half the way.
        assertEquals(15, smoother.smooth(fix(FLOOR1, 30, 2000)).getPoint().x, 0.01);
        // 315 units (10.5 m) in 1 s is 10 m/s more than 5 m/s: a quarter of the way.
        assertEquals(90, smoother.smooth(fix(FLOOR1, 315, 1000)).getPoint().x, 0.01);
    }

    @Test
    public void anotherMapIsHeldForOneFixThenJumpedTo() {
        LocationSmootherSpeedLimit smoother = smoother();
        smoother.smooth(fix(FLOOR1, 0, 3000));
        // The first location on a new map returns the last floor1 location unchanged; a second
        // floor2 location in a row is then taken as it is, even 600 units away.
        MeridianLocation held = smoother.smooth(fix(FLOOR2, 600, 2000));
        assertEquals(FLOOR1, held.getMapKey());
        assertEquals(0, held.getPoint().x, 0.01);
        MeridianLocation switched = smoother.smooth(fix(FLOOR2, 600, 1000));
        assertEquals(FLOOR2, switched.getMapKey());
        assertEquals(600, switched.getPoint().x, 0.01);
    }

    @Test
    public void onAMapOfUnknownScaleTheFirstFixIsReturnedRawAndLaterOnesMoveHalfWay() {
        LocationSmootherSpeedLimit smoother = smoother();
        // annex1 has no scale entry, so no speed can be derived, and the very same object comes
        // back for the first location.
        MeridianLocation raw = fix(EditorKey.forMap("annex1", null), 0, 2000);
        assertSame(raw, smoother.smooth(raw));
        assertEquals(15, smoother.smooth(fix(EditorKey.forMap("annex1", null), 30, 1000)).getPoint().x, 0.01);
    }
}
