package com.norvario.core.features.eplan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.models.ContactItem;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

/**
 * A fragment that allows the user to submit an I'm Okay text message to all of the contacts they have aggregated.
 */
public class ImOkayFragment extends OCVFragment {

    /**
     * Both lists are assigned in onViewInflated; the disasters list gets an adapter only when plan
     * data was found in the cache.
     */
    RecyclerView contacts, disasters;

    // The list of contacts with phone numbers
    Vector<ContactItem> contactList = new Vector<>();
    /**
     * Loaded from the "eplan"/"data" cache entry and may stay null; if it does, the disaster list
     * stays empty and the damage report form receives an empty form ID.
     */
    EmergencyPlanData data;
    /**
     * Mirrors the location checkbox; onClick reads it when building the message suffix.
     */
    private boolean useLocation = false;

    /**
     * Generate a new instance of the fragment.
     * @param mAct A reference to the activity coordinator.
     * @param args OCV arguments that the fragment may use.
     * @return The new fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        // The args are stored in the bundle under the "args" key.
        BaseFragment fragment = new ImOkayFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle setBundle = new Bundle();
        setBundle.putSerializable("args", args);
        fragment.setArguments(setBundle);
        return fragment;
    }

    @Override
    public void onViewInflated() {
        // A failed load leaves contactList holding its initial empty Vector, and the null check
        // below covers a load that returns null, so the list is never null past this point.
        try {
            contactList = (Vector) (mAct.transactionCoordinator.load("imokay", "contacts"));
        }catch(Exception e) {
            OCVLog.d("OCV - Caching Error", "Couldn't load contact cache.");
        }
        if(contactList == null) {
            contactList = new Vector<>();
        }

        TextView sendto = findViewById(R.id.imokay_send_to);

        findViewById(R.id.imokay_button).setOnClickListener(this);
        findViewById(R.id.ineedhelp_button).setOnClickListener(this);
        findViewById(R.id.eplan_imokay_submit_a_damage_report).setOnClickListener(this);
        findViewById(R.id.eplan_imokay_where_am_i).setOnClickListener(this);
        // The same count text is rebuilt after each removal and addition, so the label matches the
        // Vector's size.
        sendto.setText("Sending Status to: " + contactList.size() + " Contact(s)");


        CheckBox box = findViewById(R.id.imokay_location_status);
        mAct.updateBGToAppColor(box);
        box.setOnCheckedChangeListener((compoundButton, b) -> {
            useLocation = b;
        });

        mAct.updateBGToAppColor(findViewById(R.id.tips_root));
        mAct.updateBGToAppColor(findViewById(R.id.status_root));

        contacts = findViewById(R.id.eplan_imokay_contacts);
        disasters = findViewById(R.id.eplan_imokay_disasters);

        contacts.setLayoutManager(new LinearLayoutManager(mAct));
        // The adapter is handed contactList itself, so each change to the Vector must be followed
        // by a notify call on this adapter.
        new BaseAdapter<ImOkayContactViewHolder, ContactItem>(mAct, contacts, contactList, R.layout.eplan_imokay_item) {
            @Override
            protected ImOkayContactViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new ImOkayContactViewHolder(getView(parent));
            }

            @Override
            public void onBind(ImOkayContactViewHolder holder, ContactItem item, int i) {
                holder.name.setText(item.getName());
                holder.number.setText(item.getNumber());

                // A long press opens a dialog with "Remove Contact" and "Cancel" entries; both
                // entries dismiss the dialog.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair("title","")),
                                new DialogItem("Remove Contact", new Delegate() {
                                    @Override
                                    public void execute() {
                                        // Removal is by object and the animation uses the holder's
                                        // current adapter position, so it stays correct after
                                        // earlier rows have been removed.
                                        contactList.remove(item);
                                        notifyItemRemoved(holder.getAdapterPosition());
                                        String snd = "Sending Status to: " + contactList.size() + " Contact(s)";
                                        sendto.setText(snd);
                                        OCVDialog.dismiss();
                                    }
                                }),
                                new DialogItem("Cancel", new Delegate() {
                                    @Override
                                    public void execute() {
                                        OCVDialog.dismiss();
                                    }
                                }));

                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });
                if(item.getImage() != null) {
                    holder.image.setImageBitmap(item.getImage().getBitmap());
                } else {
                    // With no stored image, a 256x256 avatar is drawn instead. Each colour channel
                    // is a random value from 0 to 155, and the colour is picked again on every
                    // bind, so a contact's colour can change when its row is rebound.
                    Bitmap bitmap =
                            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawARGB(255, new Random().nextInt(156), new Random().nextInt(156),
                            new Random().nextInt(156)); // 156 to stay out of white range
                    // clipBounds first receives the canvas bounds (0,0,256,256), whose size is
                    // saved below before getTextBounds overwrites it with the glyph bounds.
                    Rect clipBounds = new Rect();
                    canvas.getClipBounds(clipBounds);

                    if (!mAct.isNullOrEmpty(item.getName())) {
                        int cHeight = clipBounds.height();
                        int cWidth = clipBounds.width();
                        Paint paint = new Paint();
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(160);
                        paint.getTextBounds("" + item.getName().charAt(0), 0, 1, clipBounds);
                        // Centres the first letter. For example, a glyph 100 wide with left 8
                        // gives x = 128 - 50 - 8 = 70, and a glyph 116 high with bottom 0 gives a
                        // baseline y of 128 + 58 - 0 = 186.
                        float x = cWidth / 2f - clipBounds.width() / 2f -
                                clipBounds.left;
                        float y = cHeight / 2f + clipBounds.height() / 2f -
                                clipBounds.bottom;
                        canvas.drawText(""+item.getName().charAt(0), x,
                                y, paint);                    }

                    holder.image.setImageBitmap(bitmap);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        };

        // The dialog returns a new ContactItem, which is appended and the whole list refreshed;
        // its error callback does nothing, so a failed entry adds nothing.
        findViewById(R.id.imokay_add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OCVDialog.createContactItemDialog(mAct, new ReturnDelegate<ContactItem>() {
                    @Override
                    public void receive(ContactItem item) {
                        contactList.add(item);
                        contacts.getAdapter().notifyDataSetChanged();
                        String snd = "Sending Status to: " + contactList.size() + " Contact(s)";
                        sendto.setText(snd);
                    }

                    @Override
                    public void error(String msg) {

                    }
                });
            }
        });


        disasters.setLayoutManager(new LinearLayoutManager(mAct));
        try {
            // A failed load only logs, and data keeps its earlier value, which is null when the
            // view is first inflated.
            data = (EmergencyPlanData) (mAct.transactionCoordinator.load("eplan", "data"));
        }catch(Exception e) {
            Log.d("OCV - Caching Error", "No cached data");
        }
        if(data != null) {
            // Each emergency item's title becomes a button that opens a PageFragment with that
            // item passed under "item".
            new BaseAdapter<DisasterViewHolder, OCVItem>(mAct, disasters, data.getEmergency(), R.layout.imokay_disaster) {
                @Override
                protected DisasterViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                    return new DisasterViewHolder(getView(parent));
                }

                @Override
                public void onBind(DisasterViewHolder holder, OCVItem item, int i) {
                    holder.disaster.setText(item.getTitle());
                    holder.disaster.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                                    new OCVArgs(new SerialPair("item", item))));
                        }
                    });
                }
            };
        }
    }

    /**
     * A view holder for the contact list view
     */
    private class ImOkayContactViewHolder extends BaseViewHolder {

        /**
         * Assigned by bindViews from the item layout's views.
         */
        TextView name;
        TextView number;
        ImageView image;

        /**
         * The constructor for the view holder
         * @param itemView A view from the inflated layout.
         */
        ImOkayContactViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            name = findViewById(R.id.imokay_name);
            number = findViewById(R.id.imokay_number);
            image = findViewById(R.id.imokay_icon);
        }
    }

    private class DisasterViewHolder extends BaseViewHolder {

        Button disaster;

        DisasterViewHolder(View view) {
            super(view);
        }


        @Override
        public void bindViews() {
            // The item layout's root view is used as the button, so that root must be a Button or
            // this cast fails.
            disaster = (Button) itemView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Vector is cached on every pause so that additions and removals are restored by the
        // load in onViewInflated.
        mAct.transactionCoordinator.cache("imokay", "contacts", contactList);
    }

    @Override
    public void setLayoutID() {
        // Layout inflated for this fragment.
        layoutID = (R.layout.eplan_imokay_frag);
    }

    /**
     * Handles the four buttons registered in onViewInflated. The number list and location suffix
     * are built on every click, including the two that only open another screen.
     */
    @Override
    public void onClick(View view) {
        // Get all of the contact numbers from the list of contacts
        ArrayList<String> strings = new ArrayList<>();
        for(ContactItem contact : contactList) {
            strings.add(contact.getNumber());
        }

        String locExt= "\n";
        // Coordinates are added only when the box is checked and the location coordinator already
        // holds a saved location.
        if (useLocation && mAct.locationCoordinator.hasSavedLocation())
        {
            Pair latlon = mAct.locationCoordinator.getLatLon();
            locExt = "\nLat: " + latlon.first + " Long: " + latlon.second;
        }

        if(view.getId() == R.id.imokay_button) {

            // Every contact's number, including duplicates, is passed in one call.
            mAct.transactionCoordinator.sendTextMessage("I'm Okay" + locExt, strings);
        } else if(view.getId() == R.id.ineedhelp_button) {

            mAct.transactionCoordinator.sendTextMessage("I Need Help" + locExt, strings);
        } else if ((view.getId() == R.id.eplan_imokay_where_am_i)) {
            mAct.fragmentCoordinator.newFragment(WhereAmIFragment.newInstance(mAct,
                    new OCVArgs(new SerialPair("title", "Where Am I?"))));
        } else if ((view.getId() == R.id.eplan_imokay_submit_a_damage_report)) {
            // Uses the plan's form ID, or an empty string when no plan data was loaded.
            mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(mAct,
                    new OCVArgs(new SerialPair("title", "Submit A Damage Report"),new SerialPair("form",
                            (data != null ? data.getMyPlanFormID() : "")))));
        }
    }
}
