/*
 * A ViewPager whose pages are OCVFragment instances held in a Vector and served through an inner
 * FragmentPagerAdapter built on the FragmentManager from FragmentCoordinator. The adapter reads
 * the outer fragments field on every call, so setFragments only has to swap the Vector and ask the
 * adapter to refresh for the pager to show the new pages.
 */
package com.norvario.core.base.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.FragmentCoordinator;

import java.util.Vector;

public class FragmentPager extends ViewPager {

    /**
     * Shared with the inner adapter. It starts empty, so getCount reports zero until setFragments
     * supplies pages.
     */
    Vector<OCVFragment> fragments = new Vector<>();

    public FragmentPager(@NonNull Context context) {
        super(context);

        // Pages come from the FragmentManager held by FragmentCoordinator. Both constructors
        // install an adapter.
        setAdapter(new FragmentPagerAdapter(FragmentCoordinator.getInstance().getManager()));
    }

    public FragmentPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new FragmentPagerAdapter(FragmentCoordinator.getInstance().getManager()));
    }

    public void setFragments(Vector<OCVFragment> fragments) {
        this.fragments = fragments;
        getAdapter().notifyDataSetChanged();
    }

    class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from object identity, so one fragment instance keeps its id when it moves
            // to another position, and the adapter does not reuse a stale page for it.
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A fragment still in the list reports its current index. Anything else returns
            // POSITION_NONE, so on notifyDataSetChanged the pager drops that page instead of
            // keeping it in place.
            int index = fragments != null ? fragments.indexOf(object) : -1;
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

}
