/*
 * Measures and lays out a BlockLayout holding two children, then checks the size written into the
 * first child's params and the bounds of both children. The first child uses BlockLayout's own
 * LayoutParams and the second uses plain ViewGroup params.
 */
package com.norvario.core.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockLayoutTest {

    @Test
    public void childrenAreSizedFromTheWidthAndPlacedInsideTheLayout() {
        BlockLayout layout = new BlockLayout(RuntimeEnvironment.getApplication());
        View wide = new View(RuntimeEnvironment.getApplication());
        View plain = new View(RuntimeEnvironment.getApplication());
        // The expected 200x400 below is read back from these params after measuring, so the layout
        // writes the computed size into them.
        layout.addView(wide, layout.new LayoutParams(0, 0, 2));
        layout.addView(plain, new ViewGroup.LayoutParams(0, 0));

        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // The layout is placed at left 100 with the same 400 width used in measuring. Child bounds
        // are relative to the parent, so the 100 offset does not appear in them.
        layout.layout(100, 0, 500, 800);

        assertEquals("200x400", wide.getLayoutParams().width + "x" + wide.getLayoutParams().height);
        assertEquals("0,0,400,400", wide.getLeft() + "," + wide.getTop() + "," + wide.getRight() + "," + wide.getBottom());
        // The plain child starts at x 200 and shares the wide child's right and bottom edges, so
        // the two children overlap.
        assertEquals("200,0,400,400", plain.getLeft() + "," + plain.getTop() + "," + plain.getRight() + "," + plain.getBottom());
    }
}
