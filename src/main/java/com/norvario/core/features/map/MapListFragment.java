/*
 * Lists the map markers in a recycler with a fast scroller that shows an index of first letters.
 * onViewInflated reads the markers, builds the letter sections in one pass over the list, wires
 * the scroller to the recycler and creates the adapter. The adapter binds each row, opens a detail
 * view when a row is tapped and answers the SectionIndexer queries from the shared strings,
 * indexes and positions fields. The sections are only correct when markers sharing a first letter
 * sit next to each other.
 */
package com.norvario.core.features.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.models.SexOffender;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class MapListFragment extends OCVFragment
{
	Vector<MapMarker> markers;

	/**
	 * Decided from the first marker alone; it chooses the sex offender row layout for the whole
	 * list.
	 */
	boolean isSexOffender = false;

	/**
	 * Holds the first letters seen so far; its size before each add is the index that a new
	 * section will get.
	 */
	Set<String> strings = new HashSet<>();
	/**
	 * Section labels in the order they were first met, which is the order getSections returns.
	 */
	ArrayList<String> indexes = new ArrayList<>();
	/**
	 * Maps each section index to the adapter position of its first row.
	 */
	SparseIntArray positions = new SparseIntArray();

	public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args)
	{
		BaseFragment frag = new MapListFragment();
		frag.setCoordinatorAct(act);

		Bundle arguments = new Bundle();
		arguments.putSerializable("args", args);
		frag.setArguments(arguments);

		return frag;
	}

	@Override
	public void setLayoutID()
	{
		layoutID = R.layout.map_list;
	}

	@Override
	public void onViewInflated()
	{
		if(arguments != null)
		{
			markers = (Vector<MapMarker>) arguments.get("items");

			if(markers != null && markers.size() > 0)
			{
				if(markers.get(0) instanceof SexOffender)
					isSexOffender = true;
			}
		}

		if(markers != null)
		{
			// positions maps a section to its first row. strings grows only on an unseen first
			// letter. An empty title throws at charAt(0).
			int i = 0;
			for(MapMarker marker : markers)
			{
				// i is incremented before use, so i - 1 is the position of the current marker.
				i++;
				int size = strings.size();
				strings.add("" + marker.getTitle().charAt(0));
				if(strings.size() != size)
				{
					// For example, the sorted titles "Ash", "Avon", "Birch" give indexes ["A",
					// "B"] and positions {0: 0, 1: 2}.
					positions.put(size, i - 1);
					indexes.add("" + marker.getTitle().charAt(0));
				}
			}
			RecyclerView recycler = (RecyclerView) findViewById(R.id.map_list);
			VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.map_fast_scroller);

			// Connect the recycler to the scroller (to let the scroller scroll the list)
			MapFastScrollerSectionIndicator titleIndicator = (MapFastScrollerSectionIndicator) findViewById(R.id.map_fast_scroller_section_title_indicator);
			titleIndicator.setIndicatorBackgroundColor(CoordinatorActivity.appColor);
			fastScroller.setRecyclerView(recycler);
			fastScroller.setSectionIndicator(titleIndicator);
			recycler.setOnScrollListener(fastScroller.getOnScrollListener());
			recycler.setLayoutManager(new LinearLayoutManager(mAct));

			// The adapter receives the recycler in its constructor; nothing else keeps a reference
			// to it.
			new MapAdapter(mAct, recycler, markers, (isSexOffender) ? R.layout.sex_offender_list_item : R.layout.map_list_item);
		}

	}

	@Override
	public void onClick(View v) {}

	private class MapAdapter extends BaseAdapter<MapListViewHolder, MapMarker> implements SectionIndexer
	{

		MapAdapter(Context context, RecyclerView view, Vector<MapMarker> items, int layout)
		{
			super(context, view, items, layout);
		}

		@Override
		protected MapListViewHolder instantiateViewHolder(ViewGroup parent, int viewType)
		{
			return new MapListViewHolder(getView(parent));
		}

		@Override
		public void onBind(MapListViewHolder holder, final MapMarker item, int position)
		{
			// Rows alternate backgrounds: even positions use milkywhite and odd positions use
			// white.
			if((position % 2) == 0)
				((CardView) holder.itemView).setCardBackgroundColor(getResources().getColor(R.color.milkywhite));
			else
				((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);

			holder.title.setText(item.getTitle());
			holder.description.setText(Html.fromHtml(item.getPrettyPrintSnippet()));
			// image is null when the row layout has no image view. The mask is shown only when the
			// marker has at least one URL, and only the first URL is loaded.
			if(holder.image != null)
			{
				if(item.getImageUrls().size() != 0)
				{
					holder.itemView.findViewById(R.id.sex_offender_image_mask).setVisibility(View.VISIBLE);
					Glide.with(mAct)
							.load(item.getImageUrls().get(0))
							.into((holder.image));
				}
				else
				{
					holder.itemView.findViewById(R.id.sex_offender_image_mask).setVisibility(View.GONE);
				}
			}

			if(item instanceof MapItem)
			{
				// Only MapItem rows with a color get their color swatch tinted; any other row
				// keeps the swatch's default background.
				if(item.getColor() != null)
				{
					holder.color.getBackground().setColorFilter(((MapItem) item).getColorHex(), PorterDuff.Mode.SRC_ATOP);
				}
			}

			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the detail view for this marker under "item", with this fragment's
					// header passed as "title".
					mAct.fragmentCoordinator.newFragment(MapDetailViewFragment.newInstance(mAct,
							new OCVArgs(new SerialPair<>("title", header), new SerialPair<>("item", item))), true);
				}
			});
		}

		@Override
		public String[] getSections()
		{
			// strings and indexes grow together, so this array is always exactly filled.
			String[] sections = new String[strings.size()];

			Iterator<String> iter = indexes.iterator();
			int i = 0;
			while(iter.hasNext())
			{
				sections[i] = iter.next();
				i++;
			}

			return sections;
		}

		@Override
		public int getPositionForSection(int sectionIndex)
		{
			// SparseIntArray returns 0 for an unknown section, which scrolls to the top.
			return positions.get(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position)
		{
			// An out-of-range position is clamped to the last row; for example, with 3 items a
			// position of 5 becomes 2.
			if(position >= items.size())
				position = items.size() - 1;

			// An empty list reports -1 before any item is read.
			if(items.size() == 0)
			{
				return -1;
			}

			// The section is found again by the item's first letter; indexOf gives -1 if that
			// letter is not in indexes.
			return indexes.indexOf("" + items.get(position).getTitle().charAt(0));
		}
	}

	private class MapListViewHolder extends BaseViewHolder
	{

		TextView title;
		TextView description;
		ImageView image;
		View color;
		View divider;

		MapListViewHolder(View item)
		{
			super(item);
		}

		@Override
		public void bindViews()
		{
			title = (TextView) findViewById(R.id.map_list_item_title);
			description = (TextView) findViewById(R.id.map_list_item_description);
			image = (ImageView) findViewById(R.id.map_list_item_image);
			color = findViewById(R.id.map_list_item_color);
			divider = findViewById(R.id.map_list_divider);
		}
	}

}
