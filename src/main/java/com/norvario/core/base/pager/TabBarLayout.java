/*
 * A BaseView that pairs a BottomNavigationView with a FragmentPager and fills both from matching
 * lists of fragments and icon/title pairs. setFragments checks that the two lists have the same
 * length and hands the fragments to the pager. It then sets the item background and a text colour
 * state list, and rebuilds the menu with one item per pair, in list order. setFragments
 * dereferences the public view and pager fields, so both must be assigned before it runs. inflate
 * loads tab_bar_layout into this view.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorInt;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.OCVFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TabBarLayout extends BaseView {

    public BottomNavigationView view;
    public FragmentPager pager;
    private Vector<OCVFragment> fragments = new Vector<>();
    private List<Integer> ids = new ArrayList<>();

    public TabBarLayout(Context con) {
        super(con);
    }

    public void setFragments(Vector<OCVFragment> fragments,
                             Vector<Pair<Drawable, String>> items,
                             @ColorInt int backColor,
                             @ColorInt int inColor,
                             @ColorInt int acColor) {
        // A size mismatch throws before any field, pager or menu is touched, so the earlier tabs
        // stay intact. For example, three fragments with two items throws.
        if (items.size() != fragments.size()) {
            throw new IllegalArgumentException();
        }

        this.fragments = fragments;
        pager.setFragments(fragments);
        view.setItemBackground(new ColorDrawable(backColor));
        // Rows are matched top to bottom and the first match wins. Enabled checked items take
        // acColor, while disabled and unchecked items take inColor, so row order decides the colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, // enabled and checked
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        // Colours pair with the rows of states by index: acColor goes to checked and pressed, and
        // inColor goes to disabled and unchecked.
        int[] colors = new int[]{
                acColor,
                inColor,
                inColor,
                acColor
        };
        ColorStateList sl = new ColorStateList(states, colors);
        view.setItemTextColor(sl);
        Menu menu = view.getMenu();
        // If the view reports no menu, an empty menu resource is inflated so that items can be
        // added to it.
        if(menu == null) {
            view.inflateMenu(R.menu.menu_empty);
            menu = view.getMenu();
        }
        // Existing entries are removed first, so each call leaves exactly one set of tabs.
        menu.clear();
        for (Pair<Drawable, String> d : items) {
            // Each item gets a fresh id from View.generateViewId, unique within this process, and
            // the pair's string becomes its title.
            MenuItem item = menu.add(0, View.generateViewId(), ids.size(), d.second);
            item.setIcon(d.first);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setVisible(true);
        }
    }


    @Override
    protected void inflate() {
        // Inflates tab_bar_layout with this view as the parent, using mAct from BaseView as the
        // context.
        inflate(mAct, R.layout.tab_bar_layout, this);
    }
}
