// Stand-in for the materialiconlib library (not served here): inflates a menu resource and colours its icons.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Inflates like MenuInflater; then an item with a "materialIcon" attribute gets that icon, and an item
 * with its own android:icon gets it tinted, both in the default colour.
 */
public class MaterialMenuInflater {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;
    private int defaultColor = Color.BLACK;

    private MaterialMenuInflater(Context context) {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context) {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color) {
        defaultColor = color;
        return this;
    }

    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        try (XmlResourceParser parser = context.getResources().getXml(menuRes)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG || !"item".equals(parser.getName())) continue;
                MenuItem item = menu.findItem(parser.getAttributeResourceValue(ANDROID_NS, "id", 0));
                if (item == null) continue;
                String iconName = null;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if ("materialIcon".equals(parser.getAttributeName(i))) iconName = parser.getAttributeValue(i);
                }
                if (iconName != null) {
                    // The builder here gives a letter drawable rather than the library's icon
                    // glyph, and a name that matches no icon gives a dot.
                    item.setIcon(MaterialDrawableBuilder.with(context)
                            .setIcon(MaterialDrawableBuilder.find(iconName)).setColor(defaultColor).build());
                } else if (item.getIcon() != null) {
                    Drawable icon = item.getIcon().mutate();
                    icon.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    item.setIcon(icon);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException("Cannot read menu " + menuRes, e);
        }
    }
}
