/*
 * Shows the details of one map marker: a hybrid Google map with a single pin, a title, an address,
 * an HTML description, a swipeable image pager and, for MapItem markers, a list of tappable
 * contact rows. onViewInflated reads the marker, fills every view and calls map.onCreate. The
 * lifecycle overrides then forward each event to the MapView. Each resume asks for the map again,
 * and onMapReady adds the pin and moves the camera only once per inflated view.
 */
package com.norvario.core.features.map;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.models.SexOffender;
import com.norvario.core.utility.OCVArgs;

import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class MapDetailViewFragment extends OCVFragment implements OnMapReadyCallback
{
	private MapView map;

	private MapMarker marker;

	/**
	 * Holds the map handed over by onMapReady; onPause sets it to null.
	 */
	private GoogleMap gMap;

	/**
	 * Keeps onMapReady from adding a second marker and re-animating the camera, since getMapAsync
	 * runs again on every resume.
	 */
	private boolean pinShown;

	/**
	 * Puts the caller's args into the Bundle under "args"; onViewInflated later reads the marker
	 * from arguments under "item".
	 */
	public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args)
	{
		BaseFragment fragment = new MapDetailViewFragment();
		fragment.setCoordinatorAct(act);
		Bundle arguments = new Bundle();

		arguments.putSerializable("args", args);

		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// map is null until onViewInflated has looked it up, so every lifecycle forward checks for
		// it.
		if(map != null)
		{
			map.onResume();
			// Requests the map again on each resume so that gMap, cleared in onPause, is set once
			// more through onMapReady.
			map.getMapAsync(this);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if(map != null)
		{
			map.onStart();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(map != null)
		{
			map.onStop();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// gMap is cleared on every pause, so onMapReady hands it back after the next resume.
		if(map != null)
		{
			map.onPause();
			gMap = null;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(map != null)
			map.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		gMap = googleMap;
		// On every call after the first for this view, only gMap is refreshed; the existing pin
		// and camera position are left as they are.
		if(pinShown)
			return;
		pinShown = true;
		gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		gMap.addMarker(new MarkerOptions().position(marker.getPosition()).title(marker.getTitle()));
		// Zoom level 16 centres the camera close in on the marker's position.
		gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));

	}

	@Override
	public void setLayoutID()
	{
		layoutID = R.layout.map_detail;
	}

	@Override
	public void onViewInflated()
	{
		map = (MapView) findViewById(R.id.map_detail_map);
		// Reset for each newly inflated view, so a recreated MapView gets its pin again.
		pinShown = false;
		// marker must be set here before onMapReady runs, because that method reads its position
		// and title.
		marker = (MapMarker) arguments.get("item");
		LinearLayout fields = (LinearLayout) findViewById(R.id.map_detail_fields);
		TextView title = (TextView) findViewById(R.id.map_detail_title);
		TextView address = (TextView) findViewById(R.id.map_detail_address);

		// Only SexOffender and MapItem markers touch the address view; for them a null or empty
		// address hides the view instead of leaving it blank.
		if(marker instanceof SexOffender)
		{
			if(!mAct.isNullOrEmpty(((SexOffender) marker).getAddress()))
			{
				address.setText(((SexOffender) marker).getAddress());
			}
			else
			{
				address.setVisibility(View.GONE);
			}
		}

		if(marker instanceof MapItem)
		{
			if(!mAct.isNullOrEmpty(((MapItem) marker).getAddress()))
			{
				address.setText(((MapItem) marker).getAddress());
			}
			else
			{
				address.setVisibility(View.GONE);
			}
		}

		mAct.updateBGToAppColor(title);
		mAct.updateBGToAppColor(findViewById(R.id.map_detail_address_container));

		title.setText(marker.getTitle());
		// The description is built in code and appended to the fields container, with the marker's
		// snippet parsed as HTML.
		TextView description = new TextView(mAct);
		description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		description.setText(Html.fromHtml(marker.getPrettyPrintSnippet()));
		description.setTextColor(Color.BLACK);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// setPadding takes pixels, so this is 20 px on each side rather than a density-scaled
		// value.
		description.setPadding(20, 20, 20, 20);
		fields.addView(description);

		if(marker instanceof SexOffender)
		{
			// For sex offender markers the fields container is stretched to fill its parent in
			// both directions.
			fields.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		}

		if(marker instanceof MapItem)
		{
			RecyclerView list = (RecyclerView) findViewById(R.id.map_detail_list);
			list.setLayoutManager(new LinearLayoutManager(mAct));

			// Row order is emails, then links, then phones, then the address when there is one.
			Vector<Object> entries = new Vector<>();

			entries.addAll(((MapItem) marker).getEmailList());
			entries.addAll(((MapItem) marker).getLinks());
			entries.addAll(((MapItem) marker).getPhoneList());
			if(!mAct.isNullOrEmpty(((MapItem) marker).getAddress()))
				entries.add((((MapItem) marker).getAddress()));

			// The adapter gets the recycler and the mixed entry list through its constructor;
			// onBind tells rows apart by the runtime type of each entry.
			BaseAdapter<DetailViewHolder, Object> detailAdapter = new BaseAdapter<DetailViewHolder, Object>(mAct, list, entries, R.layout.calendar_detail_item)
			{
				@Override
				protected DetailViewHolder instantiateViewHolder(ViewGroup parent, int viewType)
				{
					return new DetailViewHolder(getView(parent));
				}

				@Override
				public void onBind(DetailViewHolder holder, final Object item, int position)
				{
					TextView detail = holder.detail;
					MaterialIconView icon = holder.icon;

					if(item instanceof MapItem.PhoneEntry)
					{
						// An empty or null name falls back to "Phone"; for example, a null name
						// with number "555" gives "Phone : 555". Tapping the row passes the number
						// to the coordinator's call.
						detail.setText(new StringBuilder().append(!mAct.isNullOrEmpty(((MapItem.PhoneEntry) item).name)
								? ((MapItem.PhoneEntry) item).name
								: "Phone").append(" : ").append(((MapItem.PhoneEntry) item).number).toString());
						icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE);
						holder.itemView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								mAct.transactionCoordinator.call(((MapItem.PhoneEntry) item).number);
							}
						});

					}
					else if(item instanceof MapItem.EmailEntry)
					{
						detail.setText(new StringBuilder().append(!mAct.isNullOrEmpty(((MapItem.EmailEntry) item).name)
								? ((MapItem.EmailEntry) item).name
								: "Email").append(" : ").append(((MapItem.EmailEntry) item).email).toString());
						icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL);
						holder.itemView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								mAct.transactionCoordinator.email(((MapItem.EmailEntry) item).email);
							}
						});

					}
					else if(item instanceof MapItem.LinkEntry)
					{
						detail.setText(new StringBuilder().append(!mAct.isNullOrEmpty(((MapItem.LinkEntry) item).name)
								? ((MapItem.LinkEntry) item).name
								: "Link").append(" : ").append(((MapItem.LinkEntry) item).link).toString());
						icon.setIcon(MaterialDrawableBuilder.IconValue.LINK);
						holder.itemView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								mAct.transactionCoordinator.openLink(((MapItem.LinkEntry) item).link);
							}
						});

					}
					else if(item instanceof String)
					{
						// Only the address string added above reaches this branch; tapping it asks
						// the coordinator for directions to that text.
						detail.setText(new StringBuilder().append("Address : ").append((String) item));
						icon.setIcon(MaterialDrawableBuilder.IconValue.DIRECTIONS);
						holder.itemView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								mAct.transactionCoordinator.getDirections((String) item);
							}
						});
					}
				}
			};
		}

		// With zero or one image there is nothing to swipe to, so the swipe hint is hidden.
		if(marker.getImageUrls().size() <= 1)
			findViewById(R.id.map_swipe_for_more).setVisibility(View.GONE);

		((ViewPager) findViewById(R.id.map_detail_images)).setAdapter(new PagerAdapter()
		{
			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, final int position)
			{
				ImageView image = new ImageView(container.getContext());
				image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				image.setScaleType(ImageView.ScaleType.FIT_START);


				// Each page loads the URL at its own position; the click handler below opens a
				// dialog for that same URL.
				Glide.with(image).load(marker.getImageUrls().get(position)).into(image);
				image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						OCVDialog.createImageDialog(mAct, marker.getImageUrls().get(position));
					}
				});

				// The ImageView is added to the container and returned as the page key, which
				// isViewFromObject compares and destroyItem removes.
				container.addView(image);

				return image;
			}

			@Override
			public int getCount()
			{
				// The page count follows the marker's image list, so an empty list gives an empty
				// pager.
				return marker.getImageUrls().size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
			{
				return view.equals(o);
			}
		});

		// MapView needs onCreate before its other lifecycle calls; it is given no saved state
		// here.
		if(map != null)
			map.onCreate(null);
	}

	@Override
	public void onClick(View v) {}

	/**
	 * Row holder for the contact list; bindViews fills detail and icon from the
	 * calendar_detail_item layout, and onBind reads them.
	 */
	class DetailViewHolder extends BaseViewHolder
	{

		TextView detail;
		MaterialIconView icon;

		DetailViewHolder(View itemView)
		{
			super(itemView);
		}

		@Override
		public void bindViews()
		{
			icon = itemView.findViewById(R.id.calendar_detail_icon);
			detail = itemView.findViewById(R.id.calendar_detail);
		}
	}
}
