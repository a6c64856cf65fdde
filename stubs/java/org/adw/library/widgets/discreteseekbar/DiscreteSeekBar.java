// Stand-in for the discreteseekbar library (not served here): a seek bar over min..max with a value label.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** The listener hears every change of value, from the user or from setProgress, but not range changes. */
public class DiscreteSeekBar extends LinearLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    /** Turns a value into the label shown beside the bar. */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }

    private final SeekBar bar;
    private final TextView label;
    private int min = 0;
    private int max = 100;
    private int value = 0;
    private boolean updating;
    private OnProgressChangeListener listener;
    private NumericTransformer transformer = new NumericTransformer() {
        @Override
        public int transform(int value) {
            return value;
        }
    };

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        // The stub is a plain SeekBar with a TextView label that is always visible, unlike the
        // library, which draws its own thumb and shows the value in a bubble while pressed. The
        // range and value attributes in attrs are passed only to LinearLayout and never read here,
        // so min, max and value start at 0, 100 and 0.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        bar = new SeekBar(context);
        label = new TextView(context);
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (updating) return;
                value = min + progress;
                showValue();
                if (listener != null) listener.onProgressChanged(DiscreteSeekBar.this, value, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
        applyRange();
    }

    public void setMin(int min) {
        this.min = min;
        if (max < min) max = min;
        applyRange();
    }

    public void setMax(int max) {
        this.max = max;
        if (min > max) min = max;
        applyRange();
    }

    public void setProgress(int progress) {
        int v = Math.max(min, Math.min(max, progress));
        if (v == value) return;
        value = v;
        bar.setProgress(value - min);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        if (transformer != null) this.transformer = transformer;
        showValue();
    }

    private void applyRange() {
        value = Math.max(min, Math.min(max, value));
        updating = true;
        bar.setMax(max - min);
        bar.setProgress(value - min);
        updating = false;
        showValue();
    }

    private void showValue() {
        label.setText(transformer.useStringTransform() ? transformer.transformToString(value)
                : String.valueOf(transformer.transform(value)));
    }
}
