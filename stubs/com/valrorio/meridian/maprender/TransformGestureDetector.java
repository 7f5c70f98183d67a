// Part of the stand-in for the SDK's OpenGL map renderer, which is not rebuilt here: turns touches on
// the map into taps, long presses (of one, two or three fingers) and drag or pinch transforms.
package com.valrorio.meridian.maprender;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class TransformGestureDetector {
    public interface TransformGestureListener {
        void onDoubleTap(float x, float y);

        void onDown(float x, float y);

        void onOneFingerLongPress(float x, float y);

        void onTap(float x, float y);

        void onThreeFingerLongPress(float x, float y);

        /** The map-to-screen transform after a drag or pinch. */
        void onTransformChange(Matrix transform);

        void onTwoFingerLongPress(float x, float y);

        void onTwoFingerTap(float x, float y);
    }

    private final TransformGestureListener listener;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scales;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Matrix transform = new Matrix();
    private final int touchSlop;
    private int fingers;
    private long fingersDownAt;
    private boolean moved;
    private float focusX;
    private float focusY;
    private final Runnable multiFingerLongPress = this::onMultiFingerLongPress;

    public TransformGestureDetector(Context context, TransformGestureListener listener) {
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                listener.onDown(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onOneFingerLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
                if (fingers == 1) {
                    transform.postTranslate(-dx, -dy);
                    listener.onTransformChange(new Matrix(transform));
                }
                return true;
            }
        });
        scales = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                transform.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                listener.onTransformChange(new Matrix(transform));
                return true;
            }
        });
    }

    private void onMultiFingerLongPress() {
        if (fingers == 2) {
            listener.onTwoFingerLongPress(focusX, focusY);
        } else if (fingers == 3) {
            listener.onThreeFingerLongPress(focusX, focusY);
        }
        moved = true;
    }

    /** The map-to-screen transform that drags and pinches change. */
    public Matrix getTransform() {
        return transform;
    }

    public void setTransform(Matrix transform) {
        this.transform.set(transform);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            fingers = event.getPointerCount();
            fingersDownAt = event.getEventTime();
            moved = false;
            focusX = event.getX(event.getActionIndex());
            focusY = event.getY(event.getActionIndex());
            handler.removeCallbacks(multiFingerLongPress);
            if (fingers > 1) {
                handler.postDelayed(multiFingerLongPress, ViewConfiguration.getLongPressTimeout());
            }
        } else if (action == MotionEvent.ACTION_MOVE && fingers > 1) {
            if (Math.hypot(event.getX(0) - focusX, event.getY(0) - focusY) > touchSlop) {
                moved = true;
                handler.removeCallbacks(multiFingerLongPress);
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP && fingers == 2 && !moved
                && event.getEventTime() - fingersDownAt < ViewConfiguration.getTapTimeout()) {
            handler.removeCallbacks(multiFingerLongPress);
            moved = true;
            listener.onTwoFingerTap(focusX, focusY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(multiFingerLongPress);
            fingers = 0;
        }
        scales.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
