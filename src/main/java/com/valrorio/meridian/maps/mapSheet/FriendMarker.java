/*
 * Draws a friend as a square map marker. The constructor places it at the friend's location, or at
 * 0,0 when the friend has none, names it after the friend and sizes it from dp. Each getBitmap
 * call draws a fresh bitmap: a disc in a fixed colour with the name's first letter in upper case.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.PlacemarkMarker;

/** A friend on the map sheet, where the friend shares a location: their initial on a disc, {@code size} dp wide (36 unless given). */
public class FriendMarker extends Marker {
    private static final int FRIEND_COLOR = 0xFF8E24AA;
    private final Context context;
    private final Friend friend;

    public FriendMarker(Context context, Friend friend) {
        this(context, friend, 36);
    }

    public FriendMarker(Context context, Friend friend, int size) {
        // Without a location both coordinates are 0.
        super(friend.getLocation() == null ? 0 : friend.getLocation().getX(),
                friend.getLocation() == null ? 0 : friend.getLocation().getY());
        this.context = context;
        this.friend = friend;
        setName(friend.getFullName());
        // The dp size is converted to pixels and cast to int, dropping any fraction; the same
        // value is used for width and height.
        int pixels = (int) Dev.get().dpToPix(size);
        setSize(pixels, pixels);
    }

    public Friend getFriend() {
        return friend;
    }

    @Override
    public Bitmap getBitmap() {
        int[] size = getSize();
        // The bitmap's width is passed as the disc's size, which fits because the marker is
        // square.
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        String name = friend.getFullName();
        PlacemarkMarker.drawDisc(context, new Canvas(bitmap), size[0], FRIEND_COLOR,
                name == null || name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase());
        return bitmap;
    }
}
