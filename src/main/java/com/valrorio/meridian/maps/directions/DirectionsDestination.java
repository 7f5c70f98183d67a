package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.tags.TagBeacon;

import java.util.ArrayList;
import java.util.List;

/** Where a route ends: a placemark, a point on a map, or where a friend or a tag is. */
public class DirectionsDestination extends DirectionsEndpoint {
    private static final long serialVersionUID = 1L;

    public static DirectionsDestination forPlacemarkKey(EditorKey placemarkKey) {
        DirectionsDestination destination = new DirectionsDestination();
        destination.placemarkKey = placemarkKey;
        return destination;
    }

    public static DirectionsDestination forMapPoint(EditorKey mapKey, PointF point) {
        DirectionsDestination destination = new DirectionsDestination();
        destination.mapKey = mapKey;
        destination.x = point.x;
        destination.y = point.y;
        return destination;
    }

    /** Where the friend is: the point is taken from the friend's location, anew by {@link FriendPoint#updateInitialLocation()}. */
    public static DirectionsDestination forFriend(Friend friend) {
        FriendPoint destination = new FriendPoint(friend);
        destination.updateInitialLocation();
        return destination;
    }

    /** Where the tag is now; {@link TagPoint#updateLocation(MeridianLocation)} moves it. */
    public static DirectionsDestination forTag(TagBeacon tag) {
        TagPoint destination = new TagPoint(tag);
        destination.updateLocation(tag.getLocation());
        return destination;
    }

    /** The placemarks that can't be a start for this destination: the destination's own. */
    public List<String> getSearchExclusions() {
        List<String> exclusions = new ArrayList<>();
        if (placemarkKey != null) {
            exclusions.add(placemarkKey.getId());
        }
        return exclusions;
    }

    public static class FriendPoint extends DirectionsDestination {
        private static final long serialVersionUID = 1L;

        private final transient Friend friend;

        FriendPoint(Friend friend) {
            this.friend = friend;
        }

        /** Takes the friend's current location as the point, when it has one. */
        public void updateInitialLocation() {
            Friend.Location location = friend == null ? null : friend.getLocation();
            if (location != null && location.getX() != null && location.getY() != null) {
                mapKey = location.getMapKey();
                x = location.getX();
                y = location.getY();
            }
        }
    }

    public static class TagPoint extends DirectionsDestination {
        private static final long serialVersionUID = 1L;

        private final transient TagBeacon tag;

        TagPoint(TagBeacon tag) {
            this.tag = tag;
        }

        public TagBeacon getTag() {
            return tag;
        }

        /** Moves the point to the tag's new location, when it has one. */
        public void updateLocation(MeridianLocation location) {
            if (location != null && location.getPoint() != null) {
                mapKey = location.getMapKey();
                x = location.getPoint().x;
                y = location.getPoint().y;
            }
        }
    }
}
