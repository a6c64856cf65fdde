/*
 * Shows saved assets in a RecyclerView, one card per AssetTracker, with its text fields and up to
 * three images decoded from Base64. Tapping a card opens a menu dialog whose edit, share and
 * delete buttons each open a further dialog. Edit and delete change the in-memory asset or list,
 * write to the Room DAO through runAsync, and redraw with setData. The edit dialog's inputs and
 * pending image choices live in adapter fields, so all rows share them and they are reset each
 * time an edit dialog opens. Sharing hands the whole list to a second adapter, and the host
 * fragment then writes, zips and sends the selection.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.OCVImage;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Holds the row list plus the controls and pending values of the edit dialog. These fields are
 * overwritten every time an edit dialog opens, so they always refer to the most recently opened
 * one.
 */
public class AssetTrackerFragmentAdapter extends RecyclerView.Adapter<AssetTrackerFragmentAdapter.ViewHolder>{
    public Context mContext;
    public CoordinatorActivity coordinatorActivity;
    /**
     * Backing list of rows; when it is null, getItemCount reports 0. The delete path removes from
     * it in place, and the edit path replaces it with a fresh read of the whole table.
     */
    private List<AssetTracker> items = null;
    private AssetTrackerAppDatabase db;
    private TextView tvDate, tvImageOne, tvImageTwo, tvImageThree;
    /**
     * Date already stored on the asset being edited; save writes it back when the label still
     * shows text but no new date was picked.
     */
    private Date date;
    /**
     * Date chosen in the picker during the current edit; on save it takes precedence over date.
     */
    private LocalDate localDateSet;
    private EditText etItem, etRoom, etDescription, etAmount, etSerial;
    /**
     * A non-null value marks that image slot for writing on save. It holds only the fixed
     * file-name suffix, which save prefixes with the item name.
     */
    private String imageOneFilePath, imageTwoFilePath, imageThreeFilePath;
    /**
     * Base64 image data for each slot, written together with the matching path field on save.
     */
    private String imageOneBase64, imageTwoBase64, imageThreeBase64;
    private ImageView imageOne, imageTwo, imageThree;
    private Button editButton, shareButton, deleteButton;
    /**
     * Host fragment, used for the export file, zip and send steps and for finding the empty-state
     * views.
     */
    private AssetTrackerFragment jankFrag;
    private ArrayList<AssetTracker> assetList2;
    private RecyclerView rvShare;

    /**
     * Caches the views of one asset_tracker_main_rv row, so binding does not search the layout
     * again each time a recycled row is reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView assetName, assetDes, assetVal, assetRm, assetSerial, assetDate, shareTitle;
        public ImageView imageOne, imageTwo, imageThree;
        public Button check;

        public ViewHolder(View view) {
            super(view);
            assetName = (TextView)view.findViewById(R.id.assetTitle);
            assetDes = (TextView)view.findViewById(R.id.assetDescription);
            assetVal = (TextView)view.findViewById(R.id.assetValue);
            assetRm = (TextView)view.findViewById(R.id.assetRoom);
            assetSerial = (TextView)view.findViewById(R.id.assetSerialNumber);
            assetDate = (TextView)view.findViewById(R.id.assetDatePurchased);
            imageOne = view.findViewById(R.id.firstImage);
            imageTwo = view.findViewById(R.id.secondImage);
            imageThree = view.findViewById(R.id.thirdImage);
            check = view.findViewById(R.id.assetCheckBox);
            shareTitle = view.findViewById(R.id.shareTitle);
        }
    }

    /**
     * Stores references only. The list is not copied, so removals in the delete path also change
     * the list the caller passed in.
     */
    public AssetTrackerFragmentAdapter(Context context, CoordinatorActivity coordinatorActivity, List<AssetTracker> items, AssetTrackerAppDatabase db, AssetTrackerFragment jankFrag){
        this.mContext = context;
        this.items = items;
        this.coordinatorActivity = coordinatorActivity;
        this.db = db;
        this.jankFrag = jankFrag;
    }

    /**
     * Swaps in a new list and redraws every row. Edits and deletes both use it, and no finer
     * change notification is sent.
     */
    public void setData(List<AssetTracker> newItems){
        items = newItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AssetTrackerFragmentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.asset_tracker_main_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AssetTrackerFragmentAdapter.ViewHolder holder, final int position) {
        // The listeners below capture asset and position, so a later click acts on the asset bound
        // here.
        final AssetTracker asset = items.get(position);
        holder.assetName.setText(asset.getItemName() != null ? asset.getItemName() : "No Title Available");
        holder.assetDes.setText(asset.getItemDescription() != null ? asset.getItemDescription() : "No Description Available");
        // The amount is shown with Double.toString, so 12.5 gives "Value: $12.5". A null amount
        // leaves only the label.
        holder.assetVal.setText(asset.getItemAmount() != null ? "Value: $" + Double.toString(asset.getItemAmount()) : "Value:");
        holder.assetRm.setText(asset.getRoomName() != null ? "Room: " + asset.getRoomName() : "Room:");
        holder.assetSerial.setText(asset.getSerialNumber() != null ? "Serial #: " + asset.getSerialNumber() : "Serial #:");
        // The pattern gives the full month name, the day without padding and the year, formatted
        // in the device's default locale.
        holder.assetDate.setText(asset.getDate() != null ? new SimpleDateFormat("MMMM d, y").format(asset.getDate()) : "No Date Available");

        // An empty Base64 string counts as no image. Clearing the background keeps the layout
        // placeholder from showing behind the decoded picture; a row without that image gets the
        // placeholder back, since rows are recycled.
        if (asset.getImageOneBase64() != null && !asset.getImageOneBase64().isEmpty()){
            holder.imageOne.setBackground(null);
            Glide.with(mContext).load(Base64.decode(asset.getImageOneBase64(), Base64.DEFAULT)).into(holder.imageOne);
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an image
            // meant for an earlier row cannot land in this one.
            Glide.with(mContext).clear(holder.imageOne);
            holder.imageOne.setBackgroundResource(R.drawable.no_image_available);
        }

        if (asset.getImageTwoBase64() != null && !asset.getImageTwoBase64().isEmpty()){
            holder.imageTwo.setBackground(null);
            Glide.with(mContext).load(Base64.decode(asset.getImageTwoBase64(), Base64.DEFAULT)).into(holder.imageTwo);
        } else {
            Glide.with(mContext).clear(holder.imageTwo);
            holder.imageTwo.setBackgroundResource(R.drawable.no_image_available);
        }

        if (asset.getImageThreeBase64() != null && !asset.getImageThreeBase64().isEmpty()){
            holder.imageThree.setBackground(null);
            Glide.with(mContext).load(Base64.decode(asset.getImageThreeBase64(), Base64.DEFAULT)).into(holder.imageThree);
        } else {
            Glide.with(mContext).clear(holder.imageThree);
            holder.imageThree.setBackgroundResource(R.drawable.no_image_available);
        }

        // Each tap inflates a fresh menu dialog and sets its button listeners again for this row's
        // asset.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(coordinatorActivity).inflate(R.layout.asset_tracker_popup_menu,null);
                OCVDialog.createDialog(coordinatorActivity, "Menu", view);
                setupViews(view);
                editButton = (Button) view.findViewById(R.id.editAsset);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = LayoutInflater.from(coordinatorActivity).inflate(R.layout.asset_tracker_edit_item,null);
                        OCVDialog.createDialog(coordinatorActivity, "Edit Item", view);
                        // The save and close controls are looked up through
                        // OCVDialog.currentDialog rather than the inflated layout, so this relies
                        // on createDialog having just made the edit dialog current. Save starts
                        // hidden and is shown here.
                        AppCompatTextView saveButton = (AppCompatTextView) OCVDialog.currentDialog.findViewById(R.id.dialog_save);
                        saveButton.setVisibility(View.VISIBLE);
                        TextView closeButton = (TextView) OCVDialog.currentDialog.findViewById(R.id.dialog_close);

                        // Clear edit state left over from a previously edited asset
                        date = null;
                        localDateSet = null;
                        imageOneFilePath = imageTwoFilePath = imageThreeFilePath = null;
                        imageOneBase64 = imageTwoBase64 = imageThreeBase64 = null;

                        etItem = (EditText)  view.findViewById(R.id.et_item);
                        etRoom = (EditText) view.findViewById(R.id.et_room);
                        etDescription = (EditText) view.findViewById(R.id.et_description);
                        etAmount = (EditText) view.findViewById(R.id.et_purchase_amount);
                        tvDate = (TextView) view.findViewById(R.id.et_purchase_date);
                        etSerial = (EditText) view.findViewById(R.id.et_serial_number);
                        imageOne = (ImageView) view.findViewById(R.id.imageview_one);
                        imageTwo = (ImageView) view.findViewById(R.id.imageview_two);
                        imageThree = (ImageView) view.findViewById(R.id.imageview_three);
                        tvImageOne = (TextView) view.findViewById(R.id.tv_image_one);
                        tvImageTwo = (TextView) view.findViewById(R.id.tv_image_two);
                        tvImageThree = (TextView) view.findViewById(R.id.tv_image_three);

                        // Only non-null values are prefilled, so missing data leaves the field
                        // empty instead of showing "null".
                        if (asset.getItemName() != null){
                            etItem.setText(asset.getItemName());
                        }

                        if (asset.getRoomName() != null){
                            etRoom.setText(asset.getRoomName());
                        }

                        if (asset.getItemDescription() != null){
                            etDescription.setText(asset.getItemDescription());
                        }

                        if (asset.getItemAmount() != null){
                            // Two decimals with a US locale keep a dot as the separator, so 7.5
                            // becomes "7.50", which Double.parseDouble reads back on save whatever
                            // the device locale.
                            etAmount.setText(String.format(Locale.US, "%.2f", asset.getItemAmount()));
                        }

                        if (asset.getDate() != null){
                            // Keeps the stored date so save can write it back when no new date is
                            // picked.
                            date = asset.getDate();
                            tvDate.setText(new SimpleDateFormat("MMMM d, y").format(asset.getDate()));
                        }

                        if (asset.getSerialNumber() != null){
                            etSerial.setText(asset.getSerialNumber());
                        }

                        // An existing image counts only when both its path and its data are
                        // non-empty. Setting the path field then keeps this image on save even if
                        // the user does not replace it.
                        if (asset.getImageOneFilePath() != null && !asset.getImageOneFilePath().isEmpty() && asset.getImageOneBase64() != null && !asset.getImageOneBase64().isEmpty()){
                            imageOneFilePath = "asset_image_one.jpg";
                            imageOneBase64 = asset.getImageOneBase64();
                            imageOne.setBackground(null);
                            Glide.with(mContext).load(Base64.decode(asset.getImageOneBase64(), Base64.DEFAULT)).into(imageOne);
                        }

                        if (asset.getImageTwoFilePath() != null && !asset.getImageTwoFilePath().isEmpty() && asset.getImageTwoBase64() != null && !asset.getImageTwoBase64().isEmpty()){
                            imageTwoFilePath = "asset_image_two.jpg";
                            imageTwoBase64 = asset.getImageTwoBase64();
                            imageTwo.setBackground(null);
                            Glide.with(mContext).load(Base64.decode(asset.getImageTwoBase64(), Base64.DEFAULT)).into(imageTwo);
                        }

                        if (asset.getImageThreeFilePath() != null && !asset.getImageThreeFilePath().isEmpty() && asset.getImageThreeBase64() != null && !asset.getImageThreeBase64().isEmpty()){
                            imageThreeFilePath = "asset_image_three.jpg";
                            imageThreeBase64 = asset.getImageThreeBase64();
                            imageThree.setBackground(null);
                            Glide.with(mContext).load(Base64.decode(asset.getImageThreeBase64(), Base64.DEFAULT)).into(imageThree);
                        }

                        // Asks the activity for a picture. A received image replaces this slot's
                        // preview and its pending data, and marks the slot for saving; an error
                        // leaves all three unchanged.
                        tvImageOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                coordinatorActivity.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                                    @Override
                                    public void error(String message) {

                                    }

                                    @Override
                                    public void receive(OCVImage i) {
                                        imageOne.setImageBitmap(i.getBitmap());
                                        imageOneFilePath = "asset_image_one.jpg";
                                        imageOneBase64 = i.getB64Image();
                                    }
                                });

                            }
                        });

                        tvImageTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                coordinatorActivity.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                                    @Override
                                    public void error(String message) {

                                    }

                                    @Override
                                    public void receive(OCVImage i) {
                                        imageTwo.setImageBitmap(i.getBitmap());
                                        imageTwoFilePath = "asset_image_two.jpg";
                                        imageTwoBase64 = i.getB64Image();
                                    }
                                });
                            }
                        });

                        tvImageThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                coordinatorActivity.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                                    @Override
                                    public void error(String message) {

                                    }

                                    @Override
                                    public void receive(OCVImage i) {
                                        imageThree.setImageBitmap(i.getBitmap());
                                        imageThreeFilePath = "asset_image_three.jpg";
                                        imageThreeBase64 = i.getB64Image();
                                    }
                                });
                            }
                        });

                        tvDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The label is cleared first. If the picker closes without a date
                                // being set, save sees empty text and leaves the stored date
                                // untouched.
                                tvDate.setText("");

                                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                        // The picker's month is zero-based and Joda's is
                                        // one-based: picking March gives monthOfYear 2 and a
                                        // LocalDate in month 3.
                                        LocalDate date = new LocalDate(year, monthOfYear + 1 , dayOfMonth);
                                        localDateSet = date;

                                        tvDate.setText(date.toString("MMMM d, y"));
                                    }
                                });

                                dpd.setStyle(R.style.OCVDefaultDialog, 0);
                                dpd.show(coordinatorActivity.getSupportFragmentManager(), "date");
                            }
                        });

                        // Copies the edits into the same asset object held in items, so the row
                        // changes before the database does. Only non-empty trimmed input
                        // overwrites a value, which means an emptied field cannot clear stored
                        // data.
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (etItem.getText().toString().trim().length() > 0){
                                    asset.setItemName(String.valueOf(etItem.getText().toString().trim()));
                                }

                                if (etRoom.getText().toString().trim().length() > 0){
                                    asset.setRoomName(String.valueOf(etRoom.getText().toString().trim()));
                                }

                                if (etDescription.getText().toString().trim().length() > 0){
                                    asset.setItemDescription(String.valueOf(etDescription.getText().toString().trim()));
                                }

                                if (etAmount.getText().toString().trim().length() > 0){
                                    try {
                                        asset.setItemAmount(Double.parseDouble(etAmount.getText().toString().trim()));
                                    } catch (NumberFormatException e) {
                                        // An unreadable amount keeps the stored value.
                                    }
                                }

                                if (etSerial.getText().toString().trim().length() > 0){
                                    asset.setSerialNumber(String.valueOf(etSerial.getText().toString().trim()));
                                }

                                // Non-empty text means either the original date or a picked one is
                                // showing; the picked one wins. If the label was cleared and no
                                // date was picked, the asset keeps its date.
                                if (tvDate.getText().toString().trim().length() > 0){
                                    if (localDateSet != null){
                                        asset.setDate(localDateSet.toDate());
                                    }else{
                                        asset.setDate(date);
                                    }
                                }

                                // The stored file name is the trimmed item text plus the suffix:
                                // item "Lamp" gives "Lamp_asset_image_one.jpg", and an empty item
                                // field gives "_asset_image_one.jpg".
                                if (imageOneFilePath != null){
                                    asset.setImageOneFilePath(etItem.getText().toString().trim() + "_" + imageOneFilePath);
                                    asset.setImageOneBase64(imageOneBase64);
                                }

                                if (imageTwoFilePath != null){
                                    asset.setImageTwoFilePath(etItem.getText().toString().trim() + "_" + imageTwoFilePath);
                                    asset.setImageTwoBase64(imageTwoBase64);
                                }

                                if (imageThreeFilePath != null){
                                    asset.setImageThreeFilePath(etItem.getText().toString().trim() + "_" + imageThreeFilePath);
                                    asset.setImageThreeBase64(imageThreeBase64);
                                }

                                // The update is handed to runAsync together with a second
                                // delegate. That delegate starts another runAsync, which rereads
                                // every asset into items and then passes that list to setData.
                                coordinatorActivity.networkCoordinator.runAsync(null, new Delegate() {
                                    @Override
                                    public void execute() {
                                        db.assetTrackerDAO().update(asset);
                                    }
                                }, new Delegate() {
                                    @Override
                                    public void execute() {
                                        coordinatorActivity.networkCoordinator.runAsync(null, new Delegate() {
                                            @Override
                                            public void execute() {
                                                items = db.assetTrackerDAO().getAll();
                                            }
                                        }, new Delegate() {
                                            @Override
                                            public void execute() {
                                                setData(items);
                                            }
                                        });
                                    }
                                });

                                // The dialog is dismissed as soon as the work is queued, without
                                // waiting for the update or the reload.
                                OCVDialog.dismiss();
                            }
                        });

                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OCVDialog.dismiss();
                            }
                        });
                    }
                });

                shareButton = (Button) view.findViewById(R.id.shareAsset);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view1 = LayoutInflater.from(coordinatorActivity).inflate(R.layout.asset_tracker_share_asset,null);
                        OCVDialog.createDialog(coordinatorActivity, "Share Asset", view1);
                        // The share dialog lists every current asset through a separate adapter.
                        // Its shareListItems field is read only when the Share button is pressed.
                        rvShare = (RecyclerView) view1.findViewById(R.id.shareAssetMenu);
                        rvShare.setLayoutManager(new LinearLayoutManager(coordinatorActivity));
                        rvShare.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        final AssetTrackerShareFragmentAdapter mAdapter = new AssetTrackerShareFragmentAdapter(mContext, coordinatorActivity, items);
                        rvShare.setAdapter(mAdapter);
                        Button share = view1.findViewById(R.id.shareAssetButton);
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Writes the selected assets, zips the assets folder, and then
                                // sends the archive, in that order.
                                jankFrag.writeSharedAssetsToFile(mAdapter.shareListItems);
                                jankFrag.zipFolder("saved_assets_info", "saved_assets_info/assets");
                                jankFrag.sendZip();
                            }
                        });
                    }
                });

                deleteButton = (Button) view.findViewById(R.id.deleteAsset);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = LayoutInflater.from(coordinatorActivity).inflate(R.layout.asset_tracker_delete_popup,null);
                        OCVDialog.createDialog(coordinatorActivity, "Delete Item", view);
                        setupViews(view);
                        Button yes = (Button) view.findViewById(R.id.assetYes);
                        Button no = (Button) view.findViewById(R.id.assetNo);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OCVDialog.currentDialog.dismiss();
                            }
                        });
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is removed from the in-memory list and the display at
                                // once, before the database delete is queued.
                                items.remove(position);
                                setData(items);
                                // Removing the last asset hides the list view and shows the
                                // empty-state text, both found through the host fragment.
                                if (items.isEmpty()) {
                                    jankFrag.findViewById(R.id.assetTrackerMainView).setVisibility(View.GONE);
                                    jankFrag.findViewById(R.id.tv_empty_assets).setVisibility(View.VISIBLE);
                                }
                                // The stored row is deleted via runAsync, and the dialogs are
                                // dismissed in the second delegate passed to it.
                                coordinatorActivity.networkCoordinator.runAsync(null, new Delegate() {
                                    @Override
                                    public void execute() {
                                        db.assetTrackerDAO().delete(asset);
                                    }
                                }, new Delegate() {
                                    @Override
                                    public void execute() {
                                        OCVDialog.dismiss();
                                        OCVDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the three menu buttons in the given view and stores them in the shared fields.
     * findViewById returns null for any button that layout lacks.
     */
    public void setupViews(View view){
        editButton = (Button) view.findViewById(R.id.editAsset);
        shareButton = (Button) view.findViewById(R.id.shareAsset);
        deleteButton = (Button) view.findViewById(R.id.deleteAsset);
    }
}
