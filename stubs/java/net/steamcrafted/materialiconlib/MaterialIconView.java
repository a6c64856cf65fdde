// Stand-in for the materialiconlib library (not served here): an ImageView showing a MaterialDrawableBuilder icon.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** In a layout, the optional attributes "materialIcon" (icon name) and "materialIconColor" pick the icon. */
public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconValue icon;
    private int color = Color.BLACK;

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("materialIcon".equals(attrs.getAttributeName(i))) {
                icon = MaterialDrawableBuilder.find(attrs.getAttributeValue(i));
            } else if ("materialIconColor".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, 0);
                color = res != 0 ? ContextCompat.getColor(context, res) : attrs.getAttributeIntValue(i, color);
            }
        }
        if (icon != null || getDrawable() == null) redraw();
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        redraw();
    }

    public void setColor(int color) {
        this.color = color;
        redraw();
    }

    private void redraw() {
        // The image comes from this stub's builder, so the view shows the icon name's initial
        // letter rather than the library's icon glyph.
        setImageDrawable(MaterialDrawableBuilder.with(getContext()).setIcon(icon).setColor(color).build());
    }
}
