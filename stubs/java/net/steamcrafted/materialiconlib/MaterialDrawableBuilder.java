// Stand-in for the materialiconlib library (not served here): builds a drawable for a named icon in a colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class MaterialDrawableBuilder {

    public enum IconValue {
        ALERT_DECAGRAM, ARROW_COLLAPSE_RIGHT, ARROW_LEFT, ARROW_RIGHT, BELL_RING, CALENDAR, CELLPHONE_SETTINGS,
        CHEVRON_RIGHT, CITY, CONTACTS, CONTENT_SAVE, CREDIT_CARD, DATABASE, DIRECTIONS, EMAIL, FACEBOOK,
        FOLDER_UPLOAD, FORMAT_LIST_BULLETED, GOOGLE_MAPS, GOOGLE_PLUS, IMAGE_ALBUM, INFORMATION,
        INFORMATION_VARIANT, INSTAGRAM, LIBRARY_BOOKS, LINK, LINKEDIN, MAGNIFY, MAP_MARKER, MAP_MARKER_CIRCLE,
        MEDICAL_BAG, MENU, MESSAGE, MESSAGE_PROCESSING, NEWSPAPER, PERISCOPE, PHONE, PHONE_CLASSIC, PINTEREST,
        RULER, SETTINGS, SHARE_VARIANT, SNAPCHAT, TEXTBOX, TWITTER, TWITTER_BOX, VERIFIED, VIMEO, WEB, YOUTUBE
    }

    private final Context context;
    private IconValue icon;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /** A 24dp drawable showing the icon's initial (a dot when no icon is set) in the colour. */
    public Drawable build() {
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        // This stub draws the first letter of the icon's name (or a dot when no icon is set) as
        // bold text, unlike the library, which draws the icon's own glyph from its icon font; so
        // MAP_MARKER and MAGNIFY both show as "M".
        return new IconDrawable(icon == null ? "\u2022" : icon.name().substring(0, 1), color, size);
    }

    /** The icon named like "map-marker" or "MAP_MARKER", or null when there is none of that name. */
    static IconValue find(String name) {
        if (name == null) return null;
        String key = name.trim().toUpperCase(Locale.US).replace('-', '_');
        for (IconValue v : IconValue.values()) {
            if (v.name().equals(key)) return v;
        }
        return null;
    }

    private static final class IconDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String glyph;
        private final int size;

        IconDrawable(String glyph, int color, int size) {
            this.glyph = glyph;
            this.size = size;
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            paint.setTextSize(b.height() * 0.8f);
            canvas.drawText(glyph, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }
        @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); invalidateSelf(); }
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        @Override public int getIntrinsicWidth() { return size; }
        @Override public int getIntrinsicHeight() { return size; }
    }
}
