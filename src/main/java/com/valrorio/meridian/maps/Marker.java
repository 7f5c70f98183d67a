package com.valrorio.meridian.maps;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Something drawn on the map at a point (x, y in map units): its bitmap, placed so that the anchor
 * (fractions of the bitmap's width from the left and of its height from the bottom) lies on the
 * point. Each marker has an id of its own, which the renderer's collision log reports.
 */
public abstract class Marker {
    public interface MarkerListener {
        void onMarkerTapped(Marker marker);
    }

    /** Which other markers this one may collide with: any that collides, or only those of its weight. */
    public enum CollisionType {
        ANY, MATCHING_WEIGHT
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id = nextId.getAndIncrement();
    private float x;
    private float y;
    private float anchorX;
    private float anchorY;
    private int weight;
    private final int[] size = new int[2];
    private float alpha = 1;
    private String name;
    private String details;
    private boolean disabled;
    private boolean collision;
    private CollisionType collisionCondition = CollisionType.ANY;
    private boolean showsCallout = true;
    private MarkerListener listener;
    /** The map showing this marker, told when it changes. */
    MapView mapView;

    public Marker(float x, float y) {
        this(x, y, 0.5f, 0.5f);
    }

    public Marker(float x, float y, float anchorX, float anchorY) {
        this(x, y, anchorX, anchorY, 0);
    }

    public Marker(float x, float y, float anchorX, float anchorY, int weight) {
        this.x = x;
        this.y = y;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.weight = weight;
    }

    /** The image drawn for this marker, or null for none. */
    public abstract Bitmap getBitmap();

    public boolean canBeSelected() {
        return true;
    }

    public int getId() {
        return id;
    }

    /** A copy of the position: [x, y]. */
    public float[] getPosition() {
        return new float[]{x, y};
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        invalidate(false);
    }

    public float[] getAnchor() {
        return new float[]{anchorX, anchorY};
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /** A copy of the size in pixels: [width, height]. */
    public int[] getSize() {
        return size.clone();
    }

    public void setSize(int width, int height) {
        size[0] = width;
        size[1] = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /** The callout shows the marker's name as its title. */
    public String getCalloutTitle() {
        return name;
    }

    public String getCalloutDetails() {
        return details;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean hasCollision() {
        return collision;
    }

    public void setCollision(boolean collision) {
        this.collision = collision;
    }

    public CollisionType getCollisionCondition() {
        return collisionCondition;
    }

    public void setCollisionCondition(CollisionType collisionCondition) {
        this.collisionCondition = collisionCondition;
    }

    public boolean showsCallout() {
        return showsCallout;
    }

    public void setShowsCallout(boolean showsCallout) {
        this.showsCallout = showsCallout;
    }

    public MarkerListener getListener() {
        return listener;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /** Asks the map to draw this marker again; with {@code bitmapChanged}, its image is fetched anew. */
    public void invalidate(boolean bitmapChanged) {
        if (mapView != null) {
            mapView.onMarkerInvalidated(this, bitmapChanged);
        }
    }
}
