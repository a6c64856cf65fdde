/*
 * Loads the map markers for a feed on a background thread and shows them in a two-tab pager, with
 * a map page and a list page. The "type" argument chooses the parser: when it is present, sex
 * offender records are parsed; otherwise map items are. Both paths replace the shared markers
 * vector, sort it by title and call bind, which installs the pager adapter and links the tabs. The
 * fragment instance is retained, so a restored view rebinds the markers it already holds instead
 * of parsing again.
 */
package com.norvario.core.features.map;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.MapMarker;
import com.norvario.core.models.SexOffender;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.core.parsers.MapParser;
import com.norvario.core.parsers.SexOffenderParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class MapFragment extends OCVFragment
{
	ViewPager pager;
	TabLayout tabs;

	/**
	 * Filled by the parser callbacks and passed to both pages under "items".
	 */
	Vector<MapMarker> markers = new Vector<>();

	BaseFragment mapFrag = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so its markers, across configuration changes; that is what lets
		// the restore branch of onViewInflated call bind without reloading.
		setRetainInstance(true);
	}

	@Override
	public void onViewInflated()
	{
		// Views are looked up every time. Data is loaded only on a fresh creation; when restoring
		// from a saved state the retained markers are bound to the new views.
		tabs = (TabLayout) findViewById(R.id.map_tabs);
		pager = (ViewPager) findViewById(R.id.map_pager);

		if(savedInstanceState == null)
		{
			mAct.startLoading();

			build();
		}
		else
		{
			bind();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		setHasOptionsMenu(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onPause()
	{
		super.onPause();
		onSaveInstanceState(new Bundle());
	}

	@Override
	public void setLayoutID()
	{
		layoutID = R.layout.map_pager_frag;
	}

	public void build()
	{
		Thread mapBuild = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs parsing at background priority so it does not compete with UI work.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				//Sex offender parser
				if(arguments.get("type") != null)
				{
					SexOffenderParser.parse(null, null, new ReturnDelegate<Vector<SexOffender>>()
					{
						@Override
						public void receive(Vector<SexOffender> items)
						{
							// Old entries are cleared before the new results are added, so a
							// rebuild never keeps stale markers.
							markers.clear();

							if(items != null)
							{
								markers.addAll(items);
								// Sorting is by title with String.compareTo, which is
								// case-sensitive. Grouping titles this way lets the list page
								// build its first-letter sections in a single pass.
								Collections.sort(markers, new Comparator<MapMarker>()
								{
									@Override
									public int compare(MapMarker o1, MapMarker o2)
									{
										return o1.getTitle().compareTo(o2.getTitle());
									}
								});
								bind();
							}
							else
							{
								error("No data. Please check back later");
							}
						}

						@Override
						public void error(String message)
						{
							// On a failure or a null result the fragment is popped and the message
							// is shown as a toast.
							mAct.fragmentCoordinator.popBackStack(MapFragment.this);
							mAct.displayToast(message);
						}
					}, (String) arguments.get("feed"), (SexOffenderType) arguments.get("type"));
				}
				else
				{
					MapParser.parse(null, null, new ReturnDelegate<Vector<MapItem>>()
					{
						@Override
						public void receive(Vector<MapItem> items)
						{
							markers.clear();

							if(items != null)
							{
								markers.addAll(items);
								Collections.sort(markers, new Comparator<MapMarker>()
								{
									@Override
									public int compare(MapMarker o1, MapMarker o2)
									{
										return o1.getTitle().compareTo(o2.getTitle());
									}
								});
								bind();
							}
							else
								error("No items");
						}

						@Override
						public void error(String message)
						{
							mAct.fragmentCoordinator.popBackStack();
							mAct.displayToast(message);
						}
					}, (String) arguments.get("feed"));
				}
			}
		});

		mapBuild.start();
		// The thread is registered with the network coordinator after it starts.
		mAct.networkCoordinator.addThread(mapBuild);
	}

	public void bind()
	{
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager())
		{
			@Override
			public Parcelable saveState()
			{
				Bundle bundle = (Bundle) super.saveState();
				if(bundle != null)
				{
					// When a saved bundle exists, its "states" entry is set to null so that no
					// per-page states are stored in it.
					bundle.putParcelableArray("states", null);
				}
				return bundle;
			}

			@Override
			public Fragment getItem(int position)
			{
				switch(position)
				{
					case 0:
						// The map page also learns whether the data is sex offender data, from
						// whether "type" was given.
						return MapViewFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("items", markers),
								new SerialPair<>("sexOffender", (arguments.get("type") != null))));
					case 1:
						return MapListFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("items", markers)));
					default:
						return null;
				}
			}

			@Override
			public int getCount()
			{
				// There are always exactly two pages, so the default branches of getItem and
				// getPageTitle are never reached.
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				switch(position)
				{
					case 0:
						return "Map";
					case 1:
						return "List";
					default:
						return null;
				}
			}
		});

		// The tabs take their labels from getPageTitle and stay in step with the pager.
		tabs.setupWithViewPager(pager);
	}

	public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args)
	{
		BaseFragment frag = new MapFragment();
		frag.setCoordinatorAct(act);

		Bundle arguments = new Bundle();
		arguments.putSerializable("args", args);
		frag.setArguments(arguments);

		return frag;
	}

	@Override
	public void onClick(View v) {}
}
