/*
 * Stacks children as blocks in two columns, sizing each from its importance and the width the
 * parent allows. onMeasure normalizes each visible child's importance and keeps a running sum that
 * decides shape and column. It stores both per index in importances and sums, and writes a width
 * and height into the child's params before measuring it. onLayout then reads those arrays and
 * places children downward from the top padding.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BlockLayout extends ViewGroup {

    public BlockLayout(Context context) {
        super(context);
    }

    public BlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Requested block size. onMeasure clamps it to 1..4, turns 3 into 2 and may raise it to 2,
         * so only 1, 2 and 4 reach sizing and layout.
         */
        public int importance = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(Context c, AttributeSet attrs, int importance) {
            super(c, attrs);
            this.importance = importance;
        }

        public LayoutParams(int width, int height, int importance) {
            super(width, height);
            this.importance = importance;
        }
    }

    /**
     * One rect reused for every child, so an edge that a case does not set keeps the value the
     * previous child left in it.
     */
    final private Rect mTmpChildRect = new Rect();

    LayoutParams basicParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT, 1);

    /**
     * Per-index results of onMeasure that onLayout reads, so layout depends on a measure pass over
     * the same children. Indexes of 1000 and above are neither measured nor placed.
     */
    int[] importances = new int[1000];
    int[] sums = new int[1000];


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        final int parentLeft = getPaddingLeft();
        final int parentWidth = r - l;
        // With width 800 and padding 20 on each side, parentRight is 780 and the column split
        // parentRight / 2 + parentLeft is 410.
        final int parentRight = parentWidth - getPaddingRight();

        final int parentTop = getPaddingTop();

        int current_top = parentTop;

        for (int i = 0; i < count && i < 1000; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                final int childHeight = child.getMeasuredHeight();

                int importance = importances[i];
                int sum = sums[i];

                mTmpChildRect.top = current_top;
                // Sums 0 and 2 put the child in the left column without moving down: half width
                // for importance 1, full width otherwise. Sums 1 and 3 put it in the right column
                // and move current_top below it. Any other sum sets only the top edge. An
                // importance-4 child also pushes the next one below it.
                switch (sum) {
                    case 0:
                    case 2:
                        mTmpChildRect.left = parentLeft;
                        if (importance == 1) {
                            mTmpChildRect.right = parentRight / 2 + parentLeft;
                        } else if (importance % 2 == 0) {
                            mTmpChildRect.right = parentRight;
                        }
                        mTmpChildRect.bottom = current_top + childHeight;
                        break;
                    case 1:
                    case 3:
                        mTmpChildRect.left = parentRight / 2 + parentLeft;
                        mTmpChildRect.right = parentRight;
                        current_top += childHeight;
                        mTmpChildRect.bottom = current_top;
                        break;
                    default:
                        break;
                }

                if (importance == 4) {
                    current_top += childHeight;
                }

                child.layout(mTmpChildRect.left, mTmpChildRect.top,
                        mTmpChildRect.right, mTmpChildRect.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childState = 0;
        int imp = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count && i < 1000; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                if (child.getLayoutParams() == null) {
                    child.setLayoutParams(basicParams);
                }

                if (child.getLayoutParams() instanceof LayoutParams) {
                    LayoutParams params = (LayoutParams) child.getLayoutParams();

                    importances[i] = params.importance;

                } else {
                    importances[i] = 1;
                }
                if (importances[i] > 4) {
                    importances[i] = 4;
                }
                if (importances[i] < 1) {
                    importances[i] = 1;
                }
                if (importances[i] == 3) {
                    importances[i] = 2;
                }
                imp += importances[i];
                // At 5 or more, the total restarts from the current child. Importances 2, 1, 2
                // give totals 2, 3, 5. The third child is a 2 with an odd total, so the middle
                // child is raised to 2 and the total restarts at 2, leaving sums 2, 3, 2.
                // Importances 1, 4 give 1 then 5, so the first child is raised to 2 and the
                // second's sum is 4.
                if (imp >= 5) {
                    if (importances[i] == 4) {
                        importances[i - 1] = 2;
                    }
                    if (importances[i] == 2 && (imp % 2 != 0)) {
                        importances[i - 1] = 2;
                    }
                    imp = importances[i];
                }

                sums[i] = imp;

                // A visible last child that ends on an odd total becomes a 2, so a lone
                // importance-1 child (total 1) is sized as a tall half-width block.
                if (i == count - 1) {
                    if (imp % 2 != 0) {
                        importances[i] = 2;
                    }
                }

                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        for (int i = 0; i < count && i < 1000; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Size the child from the width that the spec gives, then measure it.
                switch (importances[i]) {
                    case 1:
                        child.getLayoutParams().height = width / 2;
                        child.getLayoutParams().width = width / 2;
                        break;
                    case 2:
                        if (sums[i] == 4) {
                            child.getLayoutParams().height = width / 2;
                            child.getLayoutParams().width = width;
                        } else {
                            child.getLayoutParams().height = width;
                            child.getLayoutParams().width = width / 2;
                        }
                        break;
                    case 3:
                        child.getLayoutParams().height = width;
                        child.getLayoutParams().width = width;
                        break;
                    default:
                        break;
                }
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }

        // The children's sizes are not added up, so the layout reports only its minimum size
        // resolved against the specs.
        setMeasuredDimension(resolveSizeAndState(getSuggestedMinimumWidth(), widthMeasureSpec, childState),
                resolveSizeAndState(getSuggestedMinimumHeight(), heightMeasureSpec,
                        childState << MEASURED_HEIGHT_STATE_SHIFT));
    }
}
