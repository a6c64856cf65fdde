/*
 * Shows a YouTube playlist as a list and adds a search popup over the same playlist. When the view
 * is inflated it reads a playlist id from the fragment arguments and appends it to a YouTube Data
 * API playlistItems query. It passes that URL to YouTubePlaylistParser twice: once to fill the
 * main RecyclerView through a YouTubePlaylistAdapter, and once, with progress callbacks, to fill
 * the search list. The search wiring waits for the search field's first global layout, then builds
 * a PopupWindow whose list filters by title or description as text changes and fires an
 * ACTION_VIEW intent for a tapped video.
 */
package com.norvario.core.features.youtube_playlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.YouTubePlaylistModel;
import com.norvario.core.parsers.YouTubePlaylistParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class YouTubePlaylistFragment extends OCVFragment {

    private static final String GK = "YOUR_API_KEY";

    private static final String BASE_REQUEST = "https://www.googleapis.com/youtube/v3/playlistItems";
    private static final String maxResults = "50";

    /**
     * Query prefix asking for the snippet part and up to 50 items per page, with the key embedded;
     * playlistId is deliberately the last parameter so an id can simply be concatenated, e.g.
     * BASE_URL + "PLabc" ends in "&playlistId=PLabc".
     */
    private static final String BASE_URL = BASE_REQUEST +
                                            "?part=snippet&key=" + GK +
                                            "&maxResults=" + maxResults + "&playlistId=";

    private RecyclerView videoRV;
    private ImageView thumbnail;
    private TextView videoTitle;
    private TextView videoDesc;

    private String playlistId;
    private Vector<YouTubePlaylistModel> videos;

    private String youtubeBaseURL = "http://www.youtube.com/watch?v=";

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.youtube_videos_frag;
    }

    @Override
    public void onViewInflated() {
        videoRV = (RecyclerView) this.findViewById(R.id.video_recycler);
        thumbnail = (ImageView) this.findViewById(R.id.video_thumbnail);
        videoTitle = (TextView) this.findViewById(R.id.video_title);
        videoDesc = (TextView) this.findViewById(R.id.video_desc);

        // If the key is absent, playlistId stays null, and the string concatenation below appends
        // the literal text "null" to the query.
        if(arguments.get("playlistId") != null) {
            playlistId = (String) arguments.get("playlistId");
        }

        // The layout manager, full-size layout params and adapter are only set inside receive, so
        // the main list stays empty until the parser delivers videos; on failure the error text is
        // shown as a toast instead.
        YouTubePlaylistParser.parse(null, null, new ReturnDelegate<Vector<YouTubePlaylistModel>>() {
            @Override
            public void receive(Vector<YouTubePlaylistModel> videos) {
                videoRV.setLayoutManager(new LinearLayoutManager(getActivity()));
                videoRV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                YouTubePlaylistAdapter adapter = new YouTubePlaylistAdapter(mAct, videos);
                videoRV.setAdapter(adapter);
            }

            @Override
            public void error(String error) {
                mAct.displayToast(error);
            }
        }, BASE_URL + playlistId);

        EditText searchView = (EditText) findViewById(R.id.foobar_search);
        findViewById(R.id.foobar_v);
        TextView cancelBtn = (TextView) findViewById(R.id.foobar_cancel);
        ImageView clear = (ImageView) findViewById(R.id.clear);

        // All search wiring is deferred to the first global layout and the listener removes itself
        // first thing, so the popup, listeners and second download are each set up exactly once.
        ViewTreeObserver viewTreeObserver = searchView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                searchView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Returning true consumes the event, so only the down action (0) of key
                        // code 4 is swallowed inside the search field; every other key passes
                        // through.
                        return keyEvent.getAction() == 0 && keyCode == 4;
                    }
                });

                searchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                View view = LayoutInflater.from(mAct).inflate(R.layout.search_list, null, false);
                // The popup spans the full width and wraps its content height; it is created once
                // here and reused each time the field gains focus.
                PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Both modes let the popup coexist with the soft keyboard while the user types in
                // the search field.
                window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The isShowing check keeps a second focus event from trying to show a
                        // popup that is already on screen.
                        if (v == searchView && hasFocus && !window.isShowing()) {
                            findViewById(R.id.foobar_cancel).setVisibility(View.VISIBLE);
                            // Only on API level 24 is the popup placed by hand: its y is the
                            // field's top in window coordinates plus its height plus 8 dp, so a
                            // field at y=200 with height 120 gets a popup at 320 + 8 dp. Other
                            // levels anchor it below the field with showAsDropDown.
                            if (Build.VERSION.SDK_INT == 24) {
                                int[] location = new int[2];
                                searchView.getLocationInWindow(location);
                                window.showAtLocation(mAct.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                                        0, location[1] + searchView.getHeight() + mAct.getDP(8));
                            } else {
                                window.showAsDropDown(searchView, 0, mAct.getDP(8), Gravity.END);
                            }
                            Log.d("DROP DOWN", "ACTIVATED");
                        }
                    }
                });

                // Hides the keyboard using the focused view's window token, falling back to a
                // fresh unattached View when nothing has focus, then clears focus and closes the
                // popup.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        View v = mAct.getCurrentFocus();
                        if (v == null) {
                            v = new View(mAct);
                        }
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        searchView.clearFocus();
                        // Here view is the clicked cancel button, not the inflated popup layout,
                        // so the button hides itself until the field regains focus.
                        view.setVisibility(View.GONE);
                        window.dismiss();
                    }
                });

                RecyclerView searchList = window.getContentView().findViewById(R.id.search_list);
                searchList.setLayoutManager(new LinearLayoutManager(mAct));

                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.setText("");
                    }
                });

                // Any vertical scroll of the results (dy != 0) dismisses the keyboard so more
                // results are visible; purely horizontal scrolls leave it open.
                searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (dy != 0) {
                            View v;
                            InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                            v = mAct.getCurrentFocus();
                            if (v == null) {
                                v = new View(mAct);
                            }
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });

                // The search adapter starts from this empty Vector and is filled only when the
                // second download succeeds, so filtering before then finds nothing.
                Vector<YouTubePlaylistModel> items = new Vector<>();
                BaseAdapter adapter = new BaseAdapter<SearchViewHolder, YouTubePlaylistModel>(mAct, searchList, items, R.layout.search_item) {
                    @Override
                    protected SearchViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        return new SearchViewHolder(getView(parent));
                    }

                    @Override
                    public void onBind(SearchViewHolder holder, YouTubePlaylistModel item, int position) {
                        holder.title.setText(item.getTitle());

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeBaseURL + item.getVideoID())));
                            }
                        });
                    }

                    @Override
                    protected boolean inFilter(YouTubePlaylistModel data, String term) {
                        // Match is case-insensitive substring on title or description, e.g. term
                        // "CAT" matches the title "Concatenate".
                        return data.getTitle().toLowerCase().contains(term.toLowerCase()) ||
                                data.getDescription().toLowerCase().contains(term.toLowerCase());
                    }
                };

                RelativeLayout searchDownloading = (RelativeLayout) window.getContentView().findViewById(R.id.search_downloading);
                TextView searchDownloadingProgress = (TextView) searchDownloading.findViewById(R.id.search_progress);
                ProgressBar mpbSearch = searchDownloading.findViewById(R.id.mpb_search);

                // Every text update re-filters the adapter and shows the clear icon only while the
                // text is non-empty.
                searchView.addTextChangedListener(new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        adapter.filter(text);
                        findViewById(R.id.clear).setVisibility(mAct.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
                    }
                });

                // Second download of the same URL, this time with a progress delegate driving the
                // loading overlay; the overlay is hidden on both success and error.
                YouTubePlaylistParser.parse(new ReturnDelegate<Vector<YouTubePlaylistModel>>() {
                    @Override
                    public void receive(Vector<YouTubePlaylistModel> videos) {
                        searchDownloading.setVisibility(View.GONE);
                        if (videos.size() > 0) {
                            // String.compareTo is case-sensitive, so uppercase titles sort before
                            // lowercase ones, e.g. "Zebra" comes before "apple".
                            Collections.sort(videos, new Comparator<YouTubePlaylistModel>() {
                                @Override
                                public int compare(YouTubePlaylistModel t, YouTubePlaylistModel t1) {
                                    return t.getTitle().compareTo(t1.getTitle());
                                }
                            });
                            // Filled in place: items is the same Vector instance the search
                            // adapter was built with, so the adapter is told of the change.
                            items.addAll(videos);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void error(String error) {
                        searchDownloading.setVisibility(View.GONE);
                        mAct.displayToast(error);
                    }
                }, BASE_URL + playlistId, new ValueDelegate<Float>() {
                    @Override
                    public void execute(Float aFloat) {
                        // Progress is posted to the UI thread so the view updates are safe
                        // whichever thread the parser reports from.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fraction is scaled and truncated, so 0.456 becomes 45 for
                                // the bar, the log line and the label alike.
                                mpbSearch.setProgress((int) (aFloat * (float) 100));
                                OCVLog.d("OCV - Information", (int) (aFloat * (float) 100) + "% downloaded");
                                searchDownloadingProgress.setText("Downloading Search Data \n" + (int) (aFloat * (float) 100) + "%");
                            }
                        });
                    }

                    // The no-argument callback is left empty, so completion is handled only
                    // through receive and error.
                    @Override
                    public void execute() {

                    }
                });
            }
        });
    }

    /**
     * Binds the coordinator activity and stores the OCVArgs under the key "args" in the argument
     * Bundle before returning.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment frag = new YouTubePlaylistFragment();
        frag.setCoordinatorAct(mAct);

        Bundle data = new Bundle();
        data.putSerializable("args", args);

        frag.setArguments(data);

        return frag;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Row holder for the search list; the title view is looked up in the constructor and again in
     * bindViews.
     */
    class SearchViewHolder extends BaseViewHolder {
        TextView title;
        ImageView iv;

        public SearchViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_result_title);
            iv = itemView.findViewById(R.id.onc_vid_list_icon);
        }

        @Override
        public void bindViews() {
            title = (TextView) itemView.findViewById(R.id.search_result_title);
        }
    }
}
