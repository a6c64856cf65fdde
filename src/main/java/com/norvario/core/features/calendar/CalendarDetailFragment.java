/*
 * Shows one calendar event. Once the layout is inflated it reads a CalendarItem from the fragment
 * arguments, fills the title, subtitle, address, date range and HTML description, pages through
 * the event's images and lists its detail rows in a RecyclerView. Tapping the date or the save
 * menu item passes the event to the activity's transaction coordinator through addCalendarEvent,
 * and tapping the address asks it for directions. The description size and a slider share one
 * value saved in the activity preferences under "textSize". The save listener reads the item
 * field, so it depends on onViewInflated having run first.
 */
package com.norvario.core.features.calendar;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.DetailItem;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CalendarDetailFragment extends OCVFragment {

    /**
     * The event on screen. It is set in onViewInflated and read later by the save menu listener
     * and by the address and date click handlers.
     */
    CalendarItem item;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android does not invoke onCreateOptionsMenu, so the save item would
        // never be inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Resolves the theme attribute foregroundColor. With resolveRefs true, typedValue.data
        // holds the final colour int used to tint the menu icons.
        TypedValue typedValue = new TypedValue();
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int color = typedValue.data;

        //inflate menu
        MaterialMenuInflater.with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_save, menu);

        //get save button and set listener
        MenuItem save = menu.findItem(R.id.menu_save);
        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false leaves the click unconsumed, so the framework may still pass it
                // on to its normal menu handling after the event is handed off.
                mAct.transactionCoordinator.addCalendarEvent(item);
                return false;
            }
        });
    }

    /**
     * Keeps the coordinator activity on the fragment and the caller's OCVArgs in the bundle under
     * "args". onViewInflated then reads the event under "item", the key CalendarFragment uses when
     * it opens this screen.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs calendarArgs) {
        CalendarDetailFragment fragment = new CalendarDetailFragment();
        fragment.setCoordinatorAct(act);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", calendarArgs);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.calendar_detail_frag;
    }


    @Override
    public void onViewInflated() {
        // The cast assumes the "item" argument is a CalendarItem. CalendarFragment passes it as
        // SerialPair("item", event).
        item = (CalendarItem) arguments.get("item");

        TextView title = (TextView) findViewById(R.id.calendar_detail_title);
        TextView subtitle = (TextView) findViewById(R.id.calendar_detail_subtitle);
        TextView address = (TextView) findViewById(R.id.calendar_detail_address);
        TextView date = (TextView) findViewById(R.id.calendar_detail_date);
        final TextView desc = (TextView) findViewById(R.id.calendar_detail_description);

        ViewPager viewPager = ((ViewPager) findViewById(R.id.calendar_detail_view_pager));
        // The pager is hidden when there are no images, but an adapter is still set. getCount then
        // returns 0, so no page is built.
        if (item.getImages().size() == 0)
            viewPager.setVisibility(View.GONE);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            @NonNull
            public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                // The view is inflated with attachToRoot false and added below by hand, because a
                // PagerAdapter must add each page to the container itself.
                View child = LayoutInflater.from(getContext()).inflate(R.layout.image_container, container, false);
                child.setVisibility(View.VISIBLE);

                ImageView image = (ImageView) child.findViewById(R.id.image);
                // Glide loads the image asynchronously, tied to the activity. The same source is
                // handed to the image dialog on tap.
                Glide.with(mAct).load(item.getImages().get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OCVDialog.createImageDialog(mAct, item.getImages().get(position));
                    }
                });
                image.setVisibility(View.VISIBLE);

                container.addView(child);

                // The returned view also serves as the page key. isViewFromObject compares it by
                // identity, and destroyItem removes it.
                return child;
            }

            @Override
            public int getCount() {
                return item.getImages().size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The cast requires the root of image_container to be a FrameLayout; any other
                // root type throws ClassCastException here.
                container.removeView((FrameLayout) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        mAct.updateBGToAppColor(findViewById(R.id.calendar_detail_root));

        title.setText(item.getTitle());

        // An empty subtitle hides the view. The text is still set afterwards, which changes
        // nothing while the view is gone.
        if (mAct.isNullOrEmpty(item.getSubtitle())) subtitle.setVisibility(View.GONE);
        subtitle.setText(item.getSubtitle());

        address.setText(item.getAddress());
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAct.transactionCoordinator.getDirections(item.getAddress());
            }
        });

        desc.setVisibility(View.VISIBLE);
        // Html.fromHtml turns the description's markup into styled text. LinkMovementMethod below
        // makes any links in it tappable.
        desc.setText(Html.fromHtml(item.getDescription()));
        // Falls back to 14 when no size has been saved yet.
        int savedSize = mAct.getPreferences().getInt("textSize", 14);
        desc.setTextSize(savedSize);
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        DiscreteSeekBar textSizeSlider = (DiscreteSeekBar) findViewById(R.id.font_slider);
        // The slider runs from 12 to 36 and starts at the saved size, the same value the
        // description was just given. A saved 20, for example, opens with both at 20.
        textSizeSlider.setMin(12);
        textSizeSlider.setMax(36);
        textSizeSlider.setProgress(mAct.getPreferences().getInt("textSize", 14));
        // The listener is attached after setProgress, so the initial value does not trigger a
        // save.
        textSizeSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                desc.setTextSize(value);
                // apply() writes asynchronously. The new size is picked up the next time any event
                // detail opens.
                mAct.getPreferences().edit().putInt("textSize", value).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // new Date treats the start and end times as epoch milliseconds. Both formats use the
        // device's default locale and time zone.
        final Date startDate = new Date(item.getStartTime());
        Date endDate = new Date(item.getEndTime());
        SimpleDateFormat dateShortenedFormat = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aa");
        // Only the formatted calendar dates are compared, so times do not matter. A 9:00 AM to
        // 5:00 PM event on one day yields "<date> @ 9:00 AM - 5:00 PM".
        boolean sameDay = dateShortenedFormat.format(startDate).equals(dateShortenedFormat.format(endDate));
        // the end date is only shown when the event ends on a different day
        date.setText(dateShortenedFormat.format(startDate) + " @ " + timeFormat.format(startDate)
                + " - " + (!sameDay ? (dateShortenedFormat.format(endDate) + " @ ") : "") + timeFormat.format(endDate));
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAct.transactionCoordinator.addCalendarEvent(item);
            }
        });

        // Linkify scans the text that is already set, so these calls must stay after the setText
        // calls above.
        Linkify.addLinks(address, Linkify.MAP_ADDRESSES);
        Linkify.addLinks(date, Linkify.ALL);

        final ArrayList<DetailItem> items = item.getDetails();
        RecyclerView details = (RecyclerView) findViewById(R.id.calendar_detail_list);
        details.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are built from the event's DetailItem list. Each row's type picks its icon, colours
        // and tap action.
        details.setAdapter(new RecyclerView.Adapter<DetailViewHolder>() {
            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new DetailViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.calendar_detail_item, parent, false));
            }

            @Override
            public void onBindViewHolder(DetailViewHolder holder, int position) {
                // This local item shadows the fragment field: inside this method it is the detail
                // row, not the event.
                final DetailItem item = items.get(position);
                // Rows are recycled, so the icon visibility, colour, chevron, card and text colours
                // and the row and text click listeners are reset on every bind before the switch
                // may change them.
                holder.itemView.setOnClickListener(null);
                holder.detail.setOnClickListener(null);
                holder.detail.setClickable(false);
                ((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);
                // detailColors is the ColorStateList captured from the layout when the holder was
                // made. Applying it restores the default text colour after a row was recoloured.
                holder.detail.setTextColor(holder.detailColors);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setColor(getResources()
                        .getColor(R.color.almostblack));
                holder.itemView.findViewById(R.id.calendar_chevron).setVisibility(View.VISIBLE);

                // HEADER has no case and falls to default, as does any other unlisted type. PHONE,
                // EMAIL and LINK act on name.second, while TWITTER and FACEBOOK act on val.
                switch(item.type) {
                    case PHONE:
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view4) {
                                mAct.transactionCoordinator.call(item.name.second);
                            }
                        });
                        break;
                    case EMAIL:
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view4) {
                                mAct.transactionCoordinator.email(item.name.second);
                            }
                        });
                        break;
                    case LINK:
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.WEB);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view4) {
                                mAct.transactionCoordinator.openLink(item.name.second);
                            }
                        });
                        break;
                    case TWITTER:
                        holder.icon.setColor(Color.parseColor("#38A1F3"));
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER);
                        holder.detail.setText("@" + item.val);
                        holder.detail.setTextColor(Color.BLACK);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view4) {
                                // The Twitter app URI is tried first. startActivity throws when no
                                // app handles it, and the catch then opens the web profile.
                                try {
                                    mAct.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("twitter://user?screen_name=" + item.val)));
                                } catch (Exception e) {
                                    mAct.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://twitter.com/" + item.val)));
                                }
                            }
                        });

                        ((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);
                        break;
                    case FACEBOOK:
                        holder.icon.setColor(Color.parseColor("#3b5998"));
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK);
                        holder.detail.setText("Facebook");
                        holder.detail.setTextColor(Color.BLACK);
                        // Unlike the other types, the listener goes on the whole card. The detail
                        // text stays unclickable because it was reset above.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view4) {
                                mAct.transactionCoordinator.openLink(item.val);
                            }
                        });

                        ((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);
                        break;
                    default:
                        holder.icon.setColor(CoordinatorActivity.appColor);
                        // Header rows draw on the app colour, so their text uses the theme's
                        // foreground colour and the icon and chevron are hidden.
                        TypedValue typedValue = new TypedValue();
                        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
                        int color = typedValue.data;
                        holder.icon.setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.calendar_chevron).setVisibility(View.GONE);
                        holder.detail.setText(item.val);
                        holder.detail.setTextColor(color);

                        ((CardView) holder.itemView).setCardBackgroundColor(CoordinatorActivity.appColor);
                        break;
                }

                // This runs after the switch. For every non-header row with a name pair it
                // replaces the text, including the "@handle" or "Facebook" set above, with
                // name.first. Header rows keep val.
                if (item.type != DetailItem.DetailType.HEADER && item.name != null) {
                    holder.detail.setText(item.name.first);
                }
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Caches the row's icon and text view. It also keeps the text colours the layout set
     * originally, so each bind can restore them.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {
        MaterialIconView icon;
        TextView detail;
        ColorStateList detailColors;

        DetailViewHolder(View view) {
            super(view);
            icon = (MaterialIconView) view.findViewById(R.id.calendar_detail_icon);
            detail = (TextView) view.findViewById(R.id.calendar_detail);
            detailColors = detail.getTextColors();
        }
    }
}
