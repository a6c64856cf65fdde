/*
 * Shows six categories of personal emergency information (family, insurance, medical contacts,
 * locations, out-of-town contacts and important numbers), each in its own RecyclerView, all backed
 * by one shared MyInfoData object. onViewInflated loads that object from the activity's
 * transaction coordinator under "eplan"/"myinfo", or starts an empty one, then gives each list a
 * MyInfoAdapter keyed by an InfoType. The plus buttons open an item dialog and append the result
 * to the matching vector in data. Long-pressing a row offers edit or delete, which change the same
 * vectors in place. onPause writes the whole object back under the same keys, which is how edits
 * carry over to the next time the screen is inflated.
 */
package com.norvario.core.features.eplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.InfoItem;
import com.norvario.core.models.MyInfoData;
import com.norvario.core.models.enums.InfoType;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Objects;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class MyInfoFragment extends OCVFragment {

    RecyclerView familyInfoList;
    RecyclerView insuranceInfoList;
    RecyclerView medicalContactList;
    RecyclerView locationsList;
    RecyclerView outOfTownContactList;
    RecyclerView importantNumbersList;
    /**
     * Every adapter reads its rows through this field at bind and count time. It must therefore be
     * non-null before any list is bound, which onViewInflated ensures before it sets the adapters.
     */
    MyInfoData data = null;

    @Override
    public void onViewInflated() {

        // A thrown load, including a failed cast of a cached object of another type, is only
        // logged. Together with the null check below, both a missing and an unreadable cache end
        // in an empty MyInfoData, so all six lists start empty.
        try {
            data = (MyInfoData) mAct.transactionCoordinator.load("eplan", "myinfo");
        } catch (Exception e) {
            OCVLog.d("OCV - Caching Error", "No cache found for My Info.");
        }

        if (data == null) {
            data = new MyInfoData();
        }

        // Both the section headers and their background views are tinted with the app color. The
        // ids differ between the two groups, so each group needs its own calls.
        mAct.updateBGToAppColor(findViewById(R.id.family_info));
        mAct.updateBGToAppColor(findViewById(R.id.insurance_info));
        mAct.updateBGToAppColor(findViewById(R.id.medical_contacts));
        mAct.updateBGToAppColor(findViewById(R.id.locations));
        mAct.updateBGToAppColor(findViewById(R.id.out_of_town_contacts));
        mAct.updateBGToAppColor(findViewById(R.id.important_numbers));

        mAct.updateBGToAppColor(findViewById(R.id.family_info_bg));
        mAct.updateBGToAppColor(findViewById(R.id.insurance_info_bg));
        mAct.updateBGToAppColor(findViewById(R.id.med_info_bg));
        mAct.updateBGToAppColor(findViewById(R.id.locations_info_bg));
        mAct.updateBGToAppColor(findViewById(R.id.out_of_town_info_bg));
        mAct.updateBGToAppColor(findViewById(R.id.important_numbers_info_bg));

        // The fragment itself listens to all six plus buttons. onClick tells them apart by view
        // id.
        findViewById(R.id.family_information_plus).setOnClickListener(this);
        findViewById(R.id.insurance_information_plus).setOnClickListener(this);
        findViewById(R.id.medical_contacts_plus).setOnClickListener(this);
        findViewById(R.id.locations_plus).setOnClickListener(this);
        findViewById(R.id.out_of_town_contacts_plus).setOnClickListener(this);
        findViewById(R.id.important_numbers_plus).setOnClickListener(this);

        familyInfoList = (RecyclerView) findViewById(R.id.family_information_list);
        insuranceInfoList = (RecyclerView) findViewById(R.id.insurance_information_list);
        medicalContactList = (RecyclerView) findViewById(R.id.medical_contacts_list);
        locationsList = (RecyclerView) findViewById(R.id.locations_list);
        outOfTownContactList = (RecyclerView) findViewById(R.id.out_of_town_contacts_list);
        importantNumbersList = (RecyclerView) findViewById(R.id.important_numbers_list);

        // The InfoType given here decides both which vector of data the adapter shows (see
        // getList) and which icon its rows get. It must match the list the plus button appends to
        // in onClick.
        familyInfoList.setAdapter(new MyInfoAdapter(InfoType.FAMILY));
        insuranceInfoList.setAdapter(new MyInfoAdapter(InfoType.INSURANCE));
        medicalContactList.setAdapter(new MyInfoAdapter(InfoType.MEDICAL));
        locationsList.setAdapter(new MyInfoAdapter(InfoType.LOCATIONS));
        outOfTownContactList.setAdapter(new MyInfoAdapter(InfoType.OUT_OF_TOWN));
        importantNumbersList.setAdapter(new MyInfoAdapter(InfoType.IMPORTANT_NUMBERS));

        familyInfoList.setLayoutManager(new LinearLayoutManager(mAct));
        insuranceInfoList.setLayoutManager(new LinearLayoutManager(mAct));
        medicalContactList.setLayoutManager(new LinearLayoutManager(mAct));
        locationsList.setLayoutManager(new LinearLayoutManager(mAct));
        outOfTownContactList.setLayoutManager(new LinearLayoutManager(mAct));
        importantNumbersList.setLayoutManager(new LinearLayoutManager(mAct));
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.eplan_myinfo_frag;
    }

    @Override
    public void onClick(View v) {
        // Each branch opens the same item dialog with its own InfoType. The receive callback
        // appends to the matching vector and refreshes only that section's list. The error
        // callbacks are empty, so a failed dialog leaves data and the list unchanged.
        if (v.getId() == R.id.family_information_plus) {
            OCVDialog.createInfoItemDialog(mAct, new ReturnDelegate<InfoItem>() {
                @Override
                public void receive(InfoItem item) {
                    data.addFamilyItem(item);
                    // A full refresh is used because the position of the appended item is not
                    // tracked here.
                    familyInfoList.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void error(String message) {

                }
            }, InfoType.FAMILY);
        } else if (v.getId() == R.id.insurance_information_plus) {
            OCVDialog.createInfoItemDialog(mAct, new ReturnDelegate<InfoItem>() {
                @Override
                public void receive(InfoItem item) {
                    data.addInsuranceItem(item);
                    insuranceInfoList.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void error(String message) {

                }
            }, InfoType.INSURANCE);
        } else if (v.getId() == R.id.medical_contacts_plus) {
            OCVDialog.createInfoItemDialog(mAct, new ReturnDelegate<InfoItem>() {
                @Override
                public void receive(InfoItem item) {
                    data.addMedicalItem(item);
                    medicalContactList.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void error(String message) {

                }
            }, InfoType.MEDICAL);
        } else if (v.getId() == R.id.out_of_town_contacts_plus) {
            OCVDialog.createInfoItemDialog(mAct, new ReturnDelegate<InfoItem>() {
                @Override
                public void receive(InfoItem item) {
                    data.addOutOfTownItem(item);
                    outOfTownContactList.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void error(String message) {

                }
            }, InfoType.OUT_OF_TOWN);
        } else if (v.getId() == R.id.important_numbers_plus) {
            OCVDialog.createInfoItemDialog(mAct, new ReturnDelegate<InfoItem>() {
                @Override
                public void receive(InfoItem item) {
                    data.addImportantNoItem(item);
                    importantNumbersList.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void error(String message) {

                }
            }, InfoType.IMPORTANT_NUMBERS);
        } else if (v.getId() == R.id.locations_plus) {
            OCVDialog.createInfoItemDialog(mAct, new ReturnDelegate<InfoItem>() {
                @Override
                public void receive(InfoItem item) {
                    data.addLocationItem(item);
                    locationsList.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void error(String message) {

                }
            }, InfoType.LOCATIONS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This runs after super.onPause. It stores the same object the adapters mutate, so
        // additions, in-place edits and deletions are all written under the keys onViewInflated
        // reads.
        mAct.transactionCoordinator.cache("eplan", "myinfo", data);
    }

    /**
     * Holds no list of its own. Every call goes back through getList to the shared data, so a
     * change to a vector shows up once the matching notify call is made.
     */
    private class MyInfoAdapter extends RecyclerView.Adapter<MyInfoViewHolder> {

        InfoType type;

        MyInfoAdapter(InfoType type) {
            this.type = type;
        }

        @NonNull
        @Override
        public MyInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated with attachToRoot false because RecyclerView attaches the view
            // itself.
            return new MyInfoViewHolder(LayoutInflater.from(mAct).inflate(R.layout.info_view_model, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyInfoViewHolder holder, int position) {
            // requireNonNull turns a type that getList does not map into an immediate
            // NullPointerException instead of a later one.
            InfoItem item = Objects.requireNonNull(getList()).get(position);

            // The title is built in two steps: first the title or "No Title", then the item's type
            // appended in parentheses when present. For example, title "Jane" with type "Sister"
            // gives "Jane (Sister)"; an empty title with type "Home" gives "No Title (Home)".
            holder.title.setText(!mAct.isNullOrEmpty(item.getTitle()) ? item.getTitle() : "No Title");

            String hCache = holder.title.getText() +
                    (!mAct.isNullOrEmpty(item.getType()) ? (" (" + item.getType() + ")") : "");

            holder.title.setText(hCache);

            // The listener captures this item and holder. It is replaced on every bind, so a
            // recycled row never acts on the item it showed before.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair("title", "Item Options")),
                            new DialogItem("View/Edit Item", new Delegate() {
                                @Override
                                public void execute() {
                                    OCVDialog.createInfoItemDialog(mAct, new ReturnDelegate<InfoItem>() {
                                        @Override
                                        public void receive(InfoItem updatedItem) {
                                            // The edited values are copied into the existing
                                            // object rather than swapping the object in the
                                            // vector. This keeps its place in the list, and only
                                            // the row at the holder's current position is redrawn.
                                            item.copy(updatedItem);
                                            notifyItemChanged(holder.getAdapterPosition());
                                        }

                                        @Override
                                        public void error(String message) {

                                        }
                                    }, item.getItemType(), item);
                                }
                            }),
                            new DialogItem("Delete Item", new Delegate() {
                                @Override
                                public void execute() {
                                    // The item is removed from the vector before the removal is
                                    // announced, so getItemCount already returns the smaller size
                                    // when the list reacts. The holder's current position is used
                                    // because earlier deletions may have shifted it since binding.
                                    getList().remove(item);
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    OCVDialog.dismiss();
                                }
                            }));

                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });

            // CONTACTS is the default and the icon FAMILY keeps, since that case only breaks.
            MaterialDrawableBuilder.IconValue iconValue = MaterialDrawableBuilder.IconValue.CONTACTS;

            switch (type) {
                case FAMILY:
                    break;
                case INSURANCE:
                    iconValue = MaterialDrawableBuilder.IconValue.CREDIT_CARD;
                    break;
                case MEDICAL:
                    iconValue = MaterialDrawableBuilder.IconValue.MEDICAL_BAG;
                    break;
                case IMPORTANT_NUMBERS:
                    iconValue = MaterialDrawableBuilder.IconValue.PHONE;
                    break;
                case LOCATIONS:
                    iconValue = MaterialDrawableBuilder.IconValue.MAP_MARKER;
                    break;
                case OUT_OF_TOWN:
                    iconValue = MaterialDrawableBuilder.IconValue.CITY;
                    break;
            }

            holder.icon.setIcon(iconValue);

            // Holders are recycled, so the detail lines of the previously bound item must be
            // cleared first or they would pile up under this one.
            holder.layout.removeAllViews();

            // Each non-empty field adds one labelled line in a fixed order: birthday, phone, home
            // phone, address, medical information, description, policy number, email. An item with
            // only a phone and an email shows exactly two lines, "Phone # : …" then "Email Address
            // : …".
            if (!mAct.isNullOrEmpty(item.getBirthday())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Birthday : " + item.getBirthday();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            if (!mAct.isNullOrEmpty(item.getPhone())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Phone # : " + item.getPhone();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            if (!mAct.isNullOrEmpty(item.getHomePhone())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Home Phone # : " + item.getHomePhone();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            if (!mAct.isNullOrEmpty(item.getAddress())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Address : " + item.getAddress();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            if (!mAct.isNullOrEmpty(item.getMedInfo())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Medical Information : " + item.getMedInfo();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            if (!mAct.isNullOrEmpty(item.getDescription())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Description : " + item.getDescription();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            if (!mAct.isNullOrEmpty(item.getPolicyNo())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Policy Number : " + item.getPolicyNo();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            if (!mAct.isNullOrEmpty(item.getEmail())) {
                TextView bDayText = (TextView) LayoutInflater.from(mAct).inflate(R.layout.my_info_text_view, holder.layout, false);
                String birthday = "Email Address : " + item.getEmail();
                bDayText.setText(birthday);

                holder.layout.addView(bDayText);
            }

            // Visibility is set on both paths so that a recycled holder does not keep showing the
            // previous item's bitmap.
            if (item.getImage() != null) {
                holder.image.setImageBitmap(item.getImage().getBitmap());
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        /**
         * Maps the adapter's type to the matching vector held by data and returns that vector
         * itself, not a copy, so the delete option's remove changes data directly. It returns null
         * only for a type with no case here.
         */
        private Vector<InfoItem> getList() {
            switch (type) {
                case FAMILY:
                    return data.getFamilyItems();
                case INSURANCE:
                    return data.getInsuranceItems();
                case MEDICAL:
                    return data.getMedicalItems();
                case LOCATIONS:
                    return data.getLocationItems();
                case IMPORTANT_NUMBERS:
                    return data.getImportantNoItems();
                case OUT_OF_TOWN:
                    return data.getOutOfTownItems();
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // The size is read fresh from data on every call, so it reflects appends and removals
            // as soon as they are announced.
            return Objects.requireNonNull(getList()).size();
        }
    }

    /**
     * The fields are filled by bindViews from the info_view_model row layout, using the ids that
     * onBindViewHolder relies on.
     */
    private class MyInfoViewHolder extends BaseViewHolder {

        TextView title;
        MaterialIconView icon;
        LinearLayout layout;
        ImageView image;

        MyInfoViewHolder(View v) {
            super(v);
        }

        @Override
        public void bindViews() {
            title = (TextView) findViewById(R.id.my_info_title_text);
            icon = (MaterialIconView) findViewById(R.id.my_info_icon);
            layout = (LinearLayout) findViewById(R.id.my_info_layout);
            image = (ImageView) findViewById(R.id.my_info_image);
        }
    }

    /**
     * Creates a new instance of this fragment bound to the given activity.
     *
     * @param act The activity hosting the fragment.
     * @param args Arguments to be passed to the created BaseFragment.
     * @return A new instance of this class.
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        // The args are stored as a Serializable under "args" in the fragment's argument Bundle.
        // The coordinator activity is attached directly instead of through the Bundle.
        BaseFragment fragment = new MyInfoFragment();
        fragment.setCoordinatorAct(act);

        Bundle b = new Bundle();
        b.putSerializable("args", args);
        fragment.setArguments(b);

        return fragment;
    }

}
