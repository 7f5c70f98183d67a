/*
 * Builds a map marker bitmap in one of two modes. With an icon, it draws a tinted backing shape
 * with a vector icon on top and optional outlined text underneath. When the icon type has no
 * drawable, it draws outlined text alone. The nested builder fills defaults and calls the private
 * constructor, which reads colors and sizes from resources, builds the text layouts and the icon,
 * and then lays everything out once. Each setter rebuilds its own part, calls updateLayout to
 * recompute positions, anchor and size, and invalidates the marker once a bitmap exists. getBitmap
 * lazily paints into a cached ARGB bitmap, using the bounds that updateLayout stored on the
 * drawables and in textBounds.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

/**A flat marker that draws its icon over a tinted backing, with optional text beneath it */
public class FlatPlacemarkMarker extends Marker {
    //region fields
    private static Typeface semiBoldTypeface;
    /**
     * Both typefaces are static, so the first constructor loads them and every later instance
     * shares them.
     */
    private static Typeface boldTypeface;
    /**
     * getBitmap reuses this until it is null or recycled, and the setters call invalidate only
     * once it has been set.
     */
    private Bitmap cachedBitmap;

    private final int textColor;
    private final int labelTextColor;
    private final int outlineColor;
    /**
     * Text strokes are 2×borderSize wide, so they reach borderSize past each glyph edge;
     * updateLayout pads the marker by 2×borderSize on each side to fit them.
     */
    private final int borderSize;
    /**
     * The upper clamp for the text layout width, so longer text wraps onto more lines instead of
     * widening the marker.
     */
    private final float maxTextWidth;
    private final Drawable backingDrawable;

    /**
     * The text block's rect, relative to the top-left of the unpadded content, set by
     * updateLayout. It is null when there is no text, and getBitmap translates to it before
     * drawing the layouts.
     */
    private Rect textBounds;
    private float textSize;
    private String iconType;
    /**
     * This is null when the icon type maps to no drawable, and the marker then switches to the
     * text-only label mode with the bold layouts.
     */
    private MeridianIconDrawable icon;
    /**
     * Each text is laid out twice: once stroked in the outline color and once filled. Drawing the
     * fill over the stroke gives outlined glyphs. The text pair uses the semi-bold face for icon
     * mode, and the label pair uses the bold face for label mode.
     */
    private StaticLayout textStrokeLayout;
    private StaticLayout textFillLayout;
    private StaticLayout labelStrokeLayout;
    private StaticLayout labelFillLayout;
    private String placemarkId;
    private String text;
    private int tintColor;

    /**
     * This stays false while the constructor runs the setters, so their updateLayout calls return
     * early until every field exists.
     */
    private boolean ready;
    //endregion

    //region ctor
    private FlatPlacemarkMarker(Context context, float x, float y,
                                int tintColor, String iconType, String text, String name,
                                String placemarkId, boolean disabled, float textSize) {
        //NOTE: only builder should create this
        super(x, y, 0.5f, 0.5f);
        setCollision(true);
        setName(name);
        setDisabled(disabled);
        this.placemarkId = placemarkId;
        // A disabled marker gets the disabled string as its details. Further down it also gets the
        // disabled text color, the disabled tint and the generic icon.
        if (disabled) {
            setDetails(context.getString(R.string.mr_disabled_text));
        }

        if (semiBoldTypeface == null) {
            semiBoldTypeface = FontUtil.getSemiBoldFont(context);
        }
        if (boldTypeface == null) {
            boldTypeface = FontUtil.getBoldFont(context);
        }

        if (disabled) {
            textColor = ContextCompat.getColor(context, R.color.mr_disabled_tint);
        }
        else {
            textColor = ContextCompat.getColor(context, R.color.mr_placemark_text_tint);
        }
        labelTextColor = ContextCompat.getColor(context, R.color.mr_placemark_label_text_tint);
        outlineColor = ContextCompat.getColor(context, R.color.mr_placemark_outline_tint);

        // A nonzero builder value is taken as dp and converted to pixels. Zero, the builder's
        // default, selects the font size dimension resource.
        if (textSize != 0) {
            this.textSize = Dev.get().dpToPix(textSize);
        }
        else {
            this.textSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_font_size);
        }

        borderSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_border_size);
        maxTextWidth = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_text_max_width);
        backingDrawable = ContextCompat.getDrawable(context, R.drawable.mr_marker_backing);

        // This must run after backingDrawable is loaded, because setTintColor puts a color filter
        // on it.
        if (disabled) {
            setTintColor(ContextCompat.getColor(context, R.color.mr_disabled_tint));
        } else {
            setTintColor(tintColor);
        }
        // setText reads textSize, the typefaces, the colors, borderSize, maxTextWidth and the
        // backing width, so it has to follow their assignment. Neither call invalidates here,
        // because cachedBitmap is still null.
        setText(text);
        setIconType(context, iconType);

        ready = true;
        // This single pass sees both the text layouts and the icon, which the early-returning
        // calls above could not.
        updateLayout();
    }
    //endregion

    //region getters setters
    public String getIconType() {
        return iconType;
    }

    public String getPlacemarkId() {
        return placemarkId;
    }

    public String getText() {
        return text;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setIconType(Context context, String iconType) {
        this.iconType = iconType;

        // updateLayout scales the icon's intrinsic bounds to fit inside the backing, so the drawn
        // size does not follow this paint's text size directly.
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(1200);
        if (isDisabled()) {
            paint.setColor(0x66FFFFFF);
            // Disabled markers always use the generic icon, and getIconType then reports it
            // instead of the requested type.
            this.iconType = "generic";
        }

        String type = MeridianIconDrawable.TypeHandler.getStringForType(this.iconType);
        // A null lookup leaves icon null, which switches both layout and drawing to label mode.
        icon = type == null ? null : new MeridianIconDrawable(context, paint, type);

        updateLayout();
        // The marker is redrawn only once a bitmap has been produced; during construction
        // cachedBitmap is still null.
        if (cachedBitmap != null) {
            invalidate(true);
        }
    }

    public void setPlacemarkId(String placemarkId) {
        this.placemarkId = placemarkId;
    }

    public void setText(String text) {
        //reset layouts
        this.text = text;
        // Clearing the layouts first means null or empty text leaves no text block, since
        // updateLayout and getBitmap test the fill layouts for this.
        this.textFillLayout = null;
        this.textStrokeLayout = null;
        this.labelFillLayout = null;

        if (!Strings.isNullOrEmpty(text)) {
            //stroke layout
            TextPaint textStrokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            textStrokePaint.setTextSize(this.textSize);
            textStrokePaint.setTypeface(semiBoldTypeface);
            textStrokePaint.setStyle(Paint.Style.STROKE);
            textStrokePaint.setStrokeWidth(borderSize * 2);
            textStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            textStrokePaint.setColor(this.outlineColor);
            // The layout width is the stroked single-line width, rounded up, then clamped between
            // the backing width and maxTextWidth. With a 48 px backing and a 200 px maximum, a 30
            // px text gets 48, so text is never narrower than the backing. A 310 px text gets 200
            // and wraps onto two lines.
            int textLayoutWidth = (int) Math.ceil(textStrokePaint.measureText(text));
            textLayoutWidth = (int) MathUtils.clamp(textLayoutWidth, backingDrawable.getIntrinsicWidth(), maxTextWidth);
            this.textStrokeLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textStrokePaint, textLayoutWidth)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1)
                    .setIncludePad(true)
                    .build();

            //fill layout
            TextPaint textFillPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            textFillPaint.setTextSize(this.textSize);
            textFillPaint.setTypeface(semiBoldTypeface);
            textFillPaint.setStyle(Paint.Style.FILL);
            textFillPaint.setColor(this.textColor);
            // The fill layout reuses textLayoutWidth, so its lines break and center exactly like
            // the stroke beneath it.
            this.textFillLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textFillPaint, textLayoutWidth)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1)
                    .setIncludePad(true)
                    .build();

            //stroke layout
            TextPaint labelStrokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            labelStrokePaint.setTextSize(this.textSize);
            labelStrokePaint.setTypeface(boldTypeface);
            labelStrokePaint.setStyle(Paint.Style.STROKE);
            labelStrokePaint.setStrokeWidth(borderSize * 2);
            labelStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            labelStrokePaint.setColor(this.outlineColor);
            // The label pair is measured again with the bold stroke paint, since bold glyphs can
            // need a different width than semi-bold ones.
            int labelLayoutWidth = (int) Math.ceil(labelStrokePaint.measureText(text));
            labelLayoutWidth = (int) MathUtils.clamp(labelLayoutWidth, backingDrawable.getIntrinsicWidth(), maxTextWidth);
            this.labelStrokeLayout = StaticLayout.Builder.obtain(text, 0, text.length(), labelStrokePaint, labelLayoutWidth)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1)
                    .setIncludePad(true)
                    .build();

            //fill layout
            TextPaint labelFillPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            labelFillPaint.setTextSize(this.textSize);
            labelFillPaint.setTypeface(boldTypeface);
            labelFillPaint.setStyle(Paint.Style.FILL);
            labelFillPaint.setColor(this.labelTextColor);
            this.labelFillLayout = StaticLayout.Builder.obtain(text, 0, text.length(), labelFillPaint, labelLayoutWidth)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1)
                    .setIncludePad(true)
                    .build();
        }

        updateLayout();
        if (cachedBitmap != null) {
            invalidate(true);
        }
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        // SRC_IN keeps the backing's alpha shape and replaces its colors with the tint. No
        // relayout is needed, because the size does not change.
        backingDrawable.setColorFilter(new BlendModeColorFilter(tintColor, BlendMode.SRC_IN));
        if (cachedBitmap != null) {
            invalidate(true);
        }
    }
    //endregion

    //region private methods
    private void updateLayout() {
        if(!ready)
            return;

        //find a bounds rect
        Rect bounds = new Rect();
        // Only icon mode starts from the backing rect at the origin. Otherwise bounds stays empty,
        // and the first union takes the text rect whole.
        if (icon != null) {
            bounds.union(0, 0, backingDrawable.getIntrinsicWidth(), backingDrawable.getIntrinsicHeight());
        }

        //set text height
        this.textBounds = null;
        int textWidth = 0;
        int textHeight = 0;

        // Without an icon, the bold label layouts size the text block; with one, the semi-bold
        // text layouts do. Widths come from the stroke layouts, which share their width with the
        // fill layouts.
        if(icon == null && labelFillLayout != null) {
            textWidth = labelStrokeLayout.getWidth();
            textHeight = labelStrokeLayout.getHeight();
        } else if (textFillLayout != null && textStrokeLayout !=null) {
            textWidth = textStrokeLayout.getWidth();
            textHeight = textStrokeLayout.getHeight();
        }

        if (textHeight > 0 && textWidth > 0) {
            //add text bounds
            this.textBounds = new Rect(0, bounds.bottom, textWidth, bounds.bottom + textHeight);
            bounds.union(textBounds);
        }

        //build the absolute positions for icon and backing
        if (this.icon != null) {
            Rect backingBounds = new Rect(0, 0, backingDrawable.getIntrinsicWidth(), backingDrawable.getIntrinsicHeight());
            // This centers the backing over wider text: bounds 120 wide and a 48 px backing give
            // an offset of 36.
            if (bounds.width() > backingBounds.width()) {
                backingBounds.offset((int) ((bounds.width() - backingBounds.width()) / 2f), 0);
            }

            Rect iconBounds = new Rect();
            // The icon area is a square with the backing's width, placed at its top and inset
            // 18.75% per side. A 48 px backing gives a 30 px square from 9 to 39, which is then
            // shifted along with the backing.
            RectF iconRectArea = new RectF(0, 0, backingDrawable.getIntrinsicWidth(), backingDrawable.getIntrinsicWidth());
            iconRectArea.inset(iconRectArea.width() * 0.1875f, iconRectArea.width() * 0.1875f);
            iconRectArea.offset(backingBounds.left, backingBounds.top);

            RectF iconRectF = new RectF(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            // CENTER scaling keeps the icon's aspect ratio, fits it inside the area and centers
            // it. roundOut then takes the smallest integer rect enclosing the result.
            matrix.setRectToRect(iconRectF, iconRectArea, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(iconRectF);
            iconRectF.roundOut(iconBounds);

            backingDrawable.setBounds(backingBounds);
            icon.setBounds(iconBounds);
        }

        //update anchor
        if (this.icon != null && this.textBounds != null) {
            // With both an icon and text, the y anchor is 1 minus half the backing height over the
            // bounds height: a 48 px backing over 40 px of text gives 1 - 24/88 ≈ 0.73. The size
            // set below adds 2×borderSize on each side, so 120×88 bounds with a border of 2 become
            // 128×96.
            setAnchor(0.5f, 1f - (backingDrawable.getIntrinsicHeight() / 2f / bounds.height()));
        } else {
            setAnchor(0.5f, 0.5f);
        }

        //update size
        setSize(
                bounds.width() + (this.borderSize * 4),
                bounds.height() + (this.borderSize * 4)
        );
    }

    //endregion

    //region overridden methods
    @Override
    public Bitmap getBitmap() {
        // The bitmap is rebuilt only when it is missing or recycled; every other call returns the
        // same object.
        if (this.cachedBitmap == null || this.cachedBitmap.isRecycled()) {
            int[] size = getSize();
            // When both dimensions are zero nothing is drawn, and the current cachedBitmap is
            // returned unchanged.
            if (size[0] > 0 || size[1] > 0) {
                try {
                    // A failed allocation, including running out of memory, returns null without
                    // caching anything, so a later call tries again.
                    this.cachedBitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                } catch (Exception | OutOfMemoryError e) {
                    return null;
                }

                Canvas canvas = new Canvas(this.cachedBitmap);
                canvas.save();
                // This shifts past the 2×borderSize padding that updateLayout added, so strokes at
                // the edges stay inside the bitmap.
                canvas.translate(this.borderSize * 2, this.borderSize * 2);

                if (this.icon != null) {
                    // The order is backing, then icon, then text, so later draws cover earlier
                    // ones. Stroke before fill puts each outline behind its glyphs.
                    this.backingDrawable.draw(canvas);
                    this.icon.draw(canvas);

                    if(textFillLayout!=null) {
                        canvas.save();
                        canvas.translate(this.textBounds.left, this.textBounds.top);
                        this.textStrokeLayout.draw(canvas);
                        this.textFillLayout.draw(canvas);
                        canvas.restore();
                    }
                } else if(labelFillLayout!=null) {
                    canvas.save();
                    canvas.translate(this.textBounds.left, this.textBounds.top);
                    this.labelStrokeLayout.draw(canvas);
                    this.labelFillLayout.draw(canvas);
                    canvas.restore();
                }

                canvas.restore();
            }
        }
        return this.cachedBitmap;
    }
    //endregion

    //region inner classes
    public static class Builder {
        private final Context context;
        private float x, y;
        /**
         * The field is boxed so that null means unset; build then substitutes the default
         * placemark tint resource.
         */
        private Integer tintColor;
        private String iconType;
        private String text;
        private String name;
        private boolean disabled;
        private String placemarkId;
        /**
         * Zero selects the font size resource, and any other value is treated as dp.
         */
        private float textSize;

        public Builder(Context context) {
            this.x = 0;
            this.y = 0;
            this.tintColor = null;
            this.iconType = null;
            this.text = null;
            this.name = null;
            this.placemarkId = null;
            this.textSize = 0;
            this.context = context;
        }

        public FlatPlacemarkMarker build() {
            if (this.tintColor == null) {
                this.tintColor = ContextCompat.getColor(this.context, R.color.mr_placemark_tint);
            }
            return new FlatPlacemarkMarker(this.context, this.x, this.y,
                    this.tintColor, this.iconType, this.text, this.name, this.placemarkId,
                    this.disabled, this.textSize );
        }

        public Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder setIconType(String iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPlacemark(Placemark placemark) {
            // A null placemark leaves the builder unchanged.
            if (placemark != null) {
                this.x = placemark.getX();
                this.y = placemark.getY();
                this.tintColor = placemark.getColor();
                this.iconType = placemark.getType();
                this.disabled = placemark.isDisabled();
                this.placemarkId = placemark.getKey().getId();
                this.text = placemark.getName();
                // The name falls back to the placemark's type name when the placemark has no name.
                // It is set before the uppercasing below, so it keeps its case.
                this.name = Strings.isNullOrEmpty(this.text) ? placemark.getTypeName() : this.text;

                // Types starting with "label_" show their text in upper case.
                if(!Strings.isNullOrEmpty(placemark.getType())&&placemark.getType().startsWith("label_")) {
                    if(this.text!=null) {
                        this.text = this.text.toUpperCase();
                    }
                }
            }
            return this;
        }

        public Builder setPosition(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextSize(float textSize){
            this.textSize = textSize;
            return this;
        }

        public Builder setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }
    }

    //endregion
}
