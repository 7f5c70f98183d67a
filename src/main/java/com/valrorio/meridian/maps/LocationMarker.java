package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.valrorio.meridian.R;

/**
 * A marker indicating information about the user's current location.
 */
public class LocationMarker extends Marker {

    private static final int outlineColor = Color.WHITE;

    //for outline
    private final Paint strokePaint = new Paint();
    //for fill
    private final Paint fillPaint = new Paint();

    private final int bluetoothDefault = Color.parseColor("#FF157dfb");
    private final int gpsDefault = Color.GREEN;
    private final int wifiDefault = Color.argb(255, 255, 117, 24);
    private final int simulatedDefault = Color.MAGENTA;
    private final int oldDefault = Color.argb(255, 175, 175, 175);

    private int bluetoothColor = bluetoothDefault;
    private int gpsColor = gpsDefault;
    private int simulatedColor = simulatedDefault;
    private int oldColor = oldDefault;
    private int wifiColor = wifiDefault;

    /**
     * The valid location states.
     */
    public enum State {
        /** Bluetooth-based location. */
        BLUETOOTH,

        /** GPS-based location. */
        GPS,

        /** WiFi-based location. */
        WIFI,

        /** Simulated location. */
        SIMULATED,

        /** An old/stale location. */
        OLD
    }

    /**
     * Creates a LocationMarker.
     *
     * @param context Context used for obtaining string resources.
     * @param state State to set the LocationMarker to initially.
     */
    public LocationMarker(Context context, State state) {
        super(0, 0);

        updateName(context, state);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(outlineColor);
        strokePaint.setShadowLayer(4, 0, 0, Color.DKGRAY);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(colorForState(state));

        // This value becomes the full width and height. For example, xdpi 160 gives ceil(18.82) =
        // 19, which rounds up to the even value 20.
        int diameter = (int)Math.ceil(context.getResources().getDisplayMetrics().xdpi / 8.5);

        if (diameter % 2 != 0) {
            diameter++;
        }

        this.setSize(diameter, diameter);

        // The stroke is at least 2px and rounded up to even. For example, size 20 gives ceil(2.1)
        // = 3, which becomes 4.
        float strokeWidth = (int)Math.max(Math.ceil(this.getSize()[0] / 9.5), 2.0);
        strokePaint.setStrokeWidth(strokeWidth % 2.0f != 0.0f ? strokeWidth + 1.0f : strokeWidth);
    }

    private void updateName(Context context, State state) {
        switch (state) {
            case BLUETOOTH:
                setName(context.getString(R.string.mr_location_current_location, context.getString(R.string.mr_bluetooth)));
                break;
            case GPS:
                setName(context.getString(R.string.mr_location_current_location, state.toString()));
                break;
            case SIMULATED:
                setName(context.getString(R.string.mr_location_simulated_location));
                break;
            case WIFI:
                setName(context.getString(R.string.mr_location_current_location, context.getString(R.string.mr_wifi)));
                break;
            case OLD:
                setName(context.getString(R.string.mr_location_last_location));
                break;
        }
    }

    /**
     * Clears a custom color set in {@link #setCustomColor(State, int)},
     * resetting it back to the default value.
     * @param state State with a custom color applied.
     */
    public void clearCustomColor(State state) {
        switch (state) {
            case BLUETOOTH:
                bluetoothColor = bluetoothDefault;
                break;
            case GPS:
                gpsColor = gpsDefault;
                break;
            case SIMULATED:
                simulatedColor = simulatedDefault;
                break;
            case WIFI:
                wifiColor = wifiDefault;
                break;
            case OLD:
                oldColor = oldDefault;
                break;
        }
    }

    /**
     * Gets the current fill color for the corresponding {@link com.valrorio.meridian.maps.LocationMarker.State}.
     * @param state State to return the color for.
     * @return Fill color for the given state.
     */
    public int colorForState(State state) {
        switch (state) {
            case BLUETOOTH:
                return bluetoothColor;
            case GPS:
                return gpsColor;
            case SIMULATED:
                return simulatedColor;
            case WIFI:
                return wifiColor;
            case OLD:
                return oldColor;
        }

        return oldDefault;
    }

    @Override
    public Bitmap getBitmap() {
        // A new bitmap is created on every call; none is cached.
        int[] size = this.getSize();
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        // Drawing uses a box 2px smaller, so the circle is centered 1px up and to the left of the
        // bitmap's center.
        size[0] = size[0] - 2;
        size[1] = size[1] - 2;

        Canvas canvas = new Canvas(bitmap);
        float cx = size[0]/2f;
        float cy = size[1]/2f;

        // With size 20 and stroke 4: cx = 9, and strokeRadius = 9 - 2 - 0.5 = 6.5, so the stroke
        // spans 4.5 to 8.5. fillRadius = 9 - 4 - 0.5 = 4.5, so the fill meets the stroke's inner
        // edge.
        float strokeRadius = (size[0]/2f) - strokePaint.getStrokeWidth()/2f - .5f;
        float fillRadius = cx - strokePaint.getStrokeWidth() - .5f;

        canvas.drawCircle(cx, cy, strokeRadius, strokePaint);
        canvas.drawCircle(cx, cy, fillRadius, fillPaint);

        return bitmap;
    }

    /**
     * Sets a custom fill color for a corresponding {@link com.valrorio.meridian.maps.LocationMarker.State}.
     * <p>
     *     All location states have default colors. Call this method to use
     *     a different color for the given state.
     * </p>
     * @param state State with a custom color.
     * @param color Color for the given state.
     */
    public void setCustomColor(State state, int color) {
        // This only stores the color. The fill changes at the next setState call for that state.
        switch (state) {
            case BLUETOOTH:
                bluetoothColor = color;
                break;
            case GPS:
                gpsColor = color;
                break;
            case SIMULATED:
                simulatedColor = color;
                break;
            case WIFI:
                wifiColor = color;
                break;
            case OLD:
                oldColor = color;
                break;
        }
    }

    /**
     * Updates the marker's state and appearance.
     * @param context Context used for obtaining string resources.
     * @param state State to set the LocationMarker to.
     */
    public void setState(Context context, State state) {
        // Changes this marker's fill paint, then invalidates it so its bitmap is redrawn.
        fillPaint.setColor(colorForState(state));
        updateName(context, state);
        this.invalidate(true);
    }

    @Override
    public boolean canBeSelected() {
        return false;
    }
}
