// Part of the stand-in for the SDK's OpenGL map renderer, which is not rebuilt here: what the renderer
// reports to MapView. GLMapView (beside this file) is the plain view that reports it.
package com.valrorio.meridian.maprender;

import android.graphics.Matrix;

import com.valrorio.meridian.maps.Marker;

public interface GLMapViewListener {
    /** The markers whose rectangles overlap on screen, as {"log":[{"collisionSets":[{"ids":[...]}]}]}. */
    void onCollision(String collisionLog);

    void onDoubleTap(float x, float y);

    void onMapClick();

    void onMapFinishedLoading();

    void onMapParsingError();

    void onMarkerClick(Marker marker);

    /** At a point in map units. */
    void onOneFingerLongPress(float x, float y);

    void onThreeFingerLongPress();

    /** The new map-to-screen transform. */
    void onTransformUpdated(Matrix transform);

    void onTwoFingerLongPress();

    void onTwoFingerTap(float x, float y);
}
