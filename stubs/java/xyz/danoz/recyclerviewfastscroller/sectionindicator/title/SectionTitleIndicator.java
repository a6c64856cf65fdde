// Stand-in for the recyclerviewfastscroller library (served only for the support-library RecyclerView, so not usable here): a bubble showing a section title.
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/** Subclasses turn a section into text with setTitleText; the fast scroller shows it while dragging. */
public abstract class SectionTitleIndicator<T> extends FrameLayout implements SectionIndicator<T> {

    private final TextView title;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setBackgroundColor(Color.DKGRAY);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setIndicatorBackgroundColor(int color) {
        title.setBackgroundColor(color);
    }

    public void setIndicatorTextColor(int color) {
        title.setTextColor(color);
    }
}
