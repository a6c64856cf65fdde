/*
 * Shows gallery images in a swipeable pager that starts at a chosen index, with a title and left
 * and right arrow buttons that follow the current page. onViewInflated checks the item vector and
 * index read from the arguments, then builds a PagerAdapter that creates one zoomable PhotoView
 * per item. It also wires a page-change listener that updates the title, the shared position field
 * and the arrow colours. The arrow click handlers read that same position field, so onPageSelected
 * must have set it before any click; the direct call to onPageSelected at the end does this for
 * the starting page.
 */
package com.norvario.core.features.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;

import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class GalleryDetailFragment extends OCVFragment{
    /**
     * Index of the page now shown. Only onPageSelected writes it, and the arrow click handlers
     * read it to decide whether a neighbouring page exists. The instantiateItem parameter of the
     * same name shadows it inside the adapter.
     */
    int position = 0;
    @Override
    public void onViewInflated() {
        final Vector<OCVItem> items = (Vector<OCVItem>) arguments.get("items");
        int index = (Integer) arguments.get("index");
        // With no items, or an index outside 0..size-1, the fragment removes itself from the back
        // stack instead of showing a page. For example, 3 items with index 3 fails items.size() <=
        // index.
        if(items == null || items.size() <= index || index < 0){
            mAct.fragmentCoordinator.popBackStack(this);
            return;
        }
        final ViewPager pager = (ViewPager) findViewById(R.id.gallery_detail_pager);
        final ImageView left = (ImageView) findViewById(R.id.gallery_detail_left);
        final ImageView right = (ImageView) findViewById(R.id.gallery_detail_right);
        final TextView title = (TextView) findViewById(R.id.gallery_detail_title);

        // One page per item. The pager decides when pages are built and dropped by calling
        // instantiateItem and destroyItem; the adapter keeps no pages of its own.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // check is enough.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup parent, final int position) {
                PhotoView photoView = new PhotoView(mAct);
                photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                // Only the first image URL of each item is loaded, so every item is expected to
                // carry at least one image URL.
                Glide.with(mAct).load(items.get(position).getImageUrls().get(0)).into(photoView);
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                parent.addView(photoView);

                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the PhotoView that instantiateItem added to the container for this page.
                container.removeView((View) object);
            }
        });

        final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int _position) {
                title.setText(items.get(_position).getTitle());
                position = _position;
                // The left arrow is gray on the first page and white otherwise; the right arrow is
                // gray on the last page and white otherwise. With a single item, both arrows are
                // gray.
                if(position == 0){
                    left.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.ARROW_LEFT).setColor(Color.GRAY).build());
                }else{
                    left.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.ARROW_LEFT).setColor(Color.WHITE).build());
                }
                if(position != items.size()-1){
                    right.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.ARROW_RIGHT).setColor(Color.WHITE).build());
                }else{
                    right.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.ARROW_RIGHT).setColor(Color.GRAY).build());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageListener);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These bounds checks match the arrow colours. setCurrentItem leads the pager to
                // call onPageSelected, which then updates position, the title and the arrows.
                if(position != 0) {
                    pager.setCurrentItem(position-1);
                }
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position != items.size()-1) {
                    pager.setCurrentItem(position+1);
                }
            }
        });

        // The pager may not report a selection when the index equals its current page, which is 0
        // on a fresh adapter. onPageSelected is therefore called directly so the starting page
        // gets its title, position and arrow colours.
        title.setText(items.get(index).getTitle());
        pager.setCurrentItem(index);
        pageListener.onPageSelected(index);
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.gallery_detail_frag;
    }

    /**
     * Stores the OCVArgs in the bundle under the "args" key and binds the coordinator activity
     * before the fragment is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs args){
        BaseFragment frag = new GalleryDetailFragment();
        frag.setCoordinatorAct(coordinatorAct);
        Bundle argsBundle = new Bundle();

        argsBundle.putSerializable("args", args);

        frag.setArguments(argsBundle);

        return frag;
    }

    @Override
    public void onClick(View v) {

    }
}
