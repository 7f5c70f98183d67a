// Stand-in for the SDK's OpenGL map renderer, which is not rebuilt here: a plain view that draws the
// floor (the extent of the map's markers) and each marker's bitmap at its point, keeps a copy of each
// bitmap as the GL renderer keeps a texture, draws a route as a line through its map points, and reports taps, marker taps, long presses, transforms and
// which collision-enabled marker rectangles overlap on screen, through GLMapViewListener.
package com.valrorio.meridian.maprender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.valrorio.meridian.maps.Marker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLMapView extends View implements TransformGestureDetector.TransformGestureListener {
    private final TransformGestureDetector detector;
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, Bitmap> textures = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PointF> route = new ArrayList<>();
    private GLMapViewListener listener;
    private boolean loading;
    private String lastCollisionLog;

    public GLMapView(Context context) {
        super(context);
        detector = new TransformGestureDetector(context, this);
    }

    public void setListener(GLMapViewListener listener) {
        this.listener = listener;
    }

    /** Starts a new map: no markers, and the view is fitted to the map once {@link #finishLoading()} is called. */
    public void clearMap() {
        markers.clear();
        textures.clear();
        lastCollisionLog = null;
        loading = false;
        invalidate();
    }

    /** The map's content is in: fit it to the view and report the map loaded once laid out. */
    public void finishLoading() {
        loading = true;
        post(this::fitIfLoading);
    }

    private void fitIfLoading() {
        if (!loading || getWidth() == 0) {
            return;
        }
        loading = false;
        scrollToRect(floor());
        listener.onMapFinishedLoading();
    }

    /** A new size shows the whole map again. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (loading) {
            fitIfLoading();
        } else {
            scrollToRect(floor());
        }
    }

    /** The route's line on this map, in map units; empty for none. */
    public void setRoute(List<PointF> points) {
        route.clear();
        route.addAll(points);
        invalidate();
    }

    public void addOrUpdate(Marker marker) {
        if (!markers.contains(marker)) {
            markers.add(marker);
        }
        changed(marker, true);
    }

    public void remove(Marker marker) {
        markers.remove(marker);
        changed(marker, true);
    }

    /** A marker moved or, with {@code bitmapChanged}, needs its bitmap fetched again. */
    public void changed(Marker marker, boolean bitmapChanged) {
        if (bitmapChanged) {
            textures.remove(marker);
        }
        invalidate();
        postCollisionCheck();
    }

    /** The map-to-screen transform. */
    public Matrix getTransform() {
        return new Matrix(detector.getTransform());
    }

    /** Shows {@code mapRect} (map units) as large as it fits, centred. */
    public void scrollToRect(RectF mapRect) {
        if (getWidth() == 0 || mapRect.isEmpty()) {
            return;
        }
        Matrix transform = new Matrix();
        transform.setRectToRect(mapRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        onTransformChange(transform);
    }

    /** The extent of the markers, with a margin: what is drawn as the floor. */
    private RectF floor() {
        RectF floor = null;
        for (Marker marker : markers) {
            float[] p = marker.getPosition();
            if (floor == null) {
                floor = new RectF(p[0], p[1], p[0], p[1]);
            } else {
                floor.union(p[0], p[1]);
            }
        }
        if (floor == null) {
            return new RectF();
        }
        float margin = Math.max(40, Math.max(floor.width(), floor.height()) * 0.1f);
        floor.inset(-margin, -margin);
        return floor;
    }

    private Bitmap texture(Marker marker) {
        if (!textures.containsKey(marker)) {
            Bitmap bitmap = marker.getBitmap();
            Bitmap copy = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (bitmap != null) {
                // As after a GL upload: the marker's own bitmap is let go.
                bitmap.recycle();
            }
            textures.put(marker, copy);
        }
        return textures.get(marker);
    }

    /** Where a marker's bitmap lies on screen; its anchor's y counts from the bitmap's bottom. */
    private RectF screenRect(Marker marker) {
        Bitmap texture = texture(marker);
        if (texture == null) {
            return null;
        }
        float[] p = marker.getPosition();
        detector.getTransform().mapPoints(p);
        float[] anchor = marker.getAnchor();
        float left = p[0] - anchor[0] * texture.getWidth();
        float top = p[1] - (1 - anchor[1]) * texture.getHeight();
        return new RectF(left, top, left + texture.getWidth(), top + texture.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xCF, 0xD8, 0xDC));
        RectF floor = floor();
        detector.getTransform().mapRect(floor);
        paint.setColor(Color.rgb(0xFA, 0xFA, 0xF5));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(floor, paint);
        paint.setColor(Color.rgb(0x78, 0x90, 0x9C));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(floor, paint);
        if (route.size() > 1) {
            float[] points = new float[route.size() * 2];
            for (int i = 0; i < route.size(); i++) {
                points[2 * i] = route.get(i).x;
                points[2 * i + 1] = route.get(i).y;
            }
            detector.getTransform().mapPoints(points);
            Path line = new Path();
            line.moveTo(points[0], points[1]);
            for (int i = 2; i < points.length; i += 2) {
                line.lineTo(points[i], points[i + 1]);
            }
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            paint.setStrokeWidth(8);
            canvas.drawPath(line, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            RectF rect = screenRect(marker);
            if (rect != null && marker.getAlpha() > 0) {
                paint.setAlpha(Math.round(marker.getAlpha() * 255));
                canvas.drawBitmap(texture(marker), rect.left, rect.top, paint);
            }
        }
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public void onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            RectF rect = screenRect(marker);
            if (rect != null && marker.getAlpha() > 0 && marker.canBeSelected() && rect.contains(x, y)) {
                listener.onMarkerClick(marker);
                return;
            }
        }
        listener.onMapClick();
    }

    @Override
    public void onDoubleTap(float x, float y) {
        listener.onDoubleTap(x, y);
        Matrix transform = getTransform();
        transform.postScale(2, 2, x, y);
        onTransformChange(transform);
    }

    @Override
    public void onTwoFingerTap(float x, float y) {
        listener.onTwoFingerTap(x, y);
        Matrix transform = getTransform();
        transform.postScale(0.5f, 0.5f, x, y);
        onTransformChange(transform);
    }

    @Override
    public void onOneFingerLongPress(float x, float y) {
        Matrix screenToMap = new Matrix();
        detector.getTransform().invert(screenToMap);
        float[] point = {x, y};
        screenToMap.mapPoints(point);
        listener.onOneFingerLongPress(point[0], point[1]);
    }

    @Override
    public void onTwoFingerLongPress(float x, float y) {
        listener.onTwoFingerLongPress();
    }

    @Override
    public void onThreeFingerLongPress(float x, float y) {
        listener.onThreeFingerLongPress();
    }

    @Override
    public void onDown(float x, float y) {
    }

    @Override
    public void onTransformChange(Matrix transform) {
        detector.setTransform(transform);
        invalidate();
        listener.onTransformUpdated(new Matrix(transform));
        postCollisionCheck();
    }

    private void postCollisionCheck() {
        removeCallbacks(collisionCheck);
        post(collisionCheck);
    }

    /** Groups the overlapping rectangles of collision-enabled markers and reports the groups when they change. */
    private final Runnable collisionCheck = () -> {
        List<Marker> colliding = new ArrayList<>();
        List<RectF> rects = new ArrayList<>();
        for (Marker marker : markers) {
            RectF rect = marker.hasCollision() ? screenRect(marker) : null;
            if (rect != null) {
                colliding.add(marker);
                rects.add(rect);
            }
        }
        int[] group = new int[colliding.size()];
        for (int i = 0; i < group.length; i++) {
            group[i] = i;
        }
        for (int i = 0; i < group.length; i++) {
            for (int j = i + 1; j < group.length; j++) {
                if (RectF.intersects(rects.get(i), rects.get(j)) && mayCollide(colliding.get(i), colliding.get(j))) {
                    int from = group[j];
                    int to = group[i];
                    for (int k = 0; k < group.length; k++) {
                        if (group[k] == from) {
                            group[k] = to;
                        }
                    }
                }
            }
        }
        try {
            JSONArray sets = new JSONArray();
            for (int root = 0; root < group.length; root++) {
                JSONArray ids = new JSONArray();
                for (int i = 0; i < group.length; i++) {
                    if (group[i] == root) {
                        ids.put(colliding.get(i).getId());
                    }
                }
                if (ids.length() > 1) {
                    sets.put(new JSONObject().put("ids", ids));
                }
            }
            String log = new JSONObject().put("log",
                    new JSONArray().put(new JSONObject().put("collisionSets", sets))).toString();
            if (!log.equals(lastCollisionLog)) {
                lastCollisionLog = log;
                listener.onCollision(log);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    };

    private static boolean mayCollide(Marker a, Marker b) {
        boolean matching = a.getCollisionCondition() == Marker.CollisionType.MATCHING_WEIGHT
                || b.getCollisionCondition() == Marker.CollisionType.MATCHING_WEIGHT;
        return !matching || a.getWeight() == b.getWeight();
    }
}
