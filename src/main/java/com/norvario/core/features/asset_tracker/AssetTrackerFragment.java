/*
 * Shows the tracked assets stored in a local database, lets the user add an asset through a form
 * dialog with up to three images, keeps one saved location record, and exports chosen assets as a
 * zip to share. onCreate opens the database. onViewInflated loads the list in the background and
 * wires the add button to the form, whose save inserts a row and reloads the list. The share menu
 * item runs setupShareList, whose button calls writeSharedAssetsToFile, zipFolder and sendZip in
 * that order; they meet through fixed folder names under the app's external files directory. The
 * form's view and image fields are shared between dialog setup and the save listener, and are
 * reset each time the form opens.
 */
package com.norvario.core.features.asset_tracker;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.AssetTrackerLocation;
import com.norvario.core.models.OCVImage;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.steamcrafted.materialiconlib.MaterialIconView;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.joda.time.LocalDate;

/**
 * Hosts the asset list screen and its dialogs. Most fields are rebound each time a dialog opens,
 * so they always point at the views of the latest dialog. The platform OnDateSetListener is
 * implemented but left empty; dates come from the material picker set up in onViewInflated.
 */
public class AssetTrackerFragment extends OCVFragment implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = "ASSET_TRACKER";
    private AppCompatTextView dialogClose;
    private AppCompatTextView dialogSave;
    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private TextView tvImageOne;
    private TextView tvImageTwo;
    private TextView tvImageThree;
    private EditText etItem;
    private EditText etRoom;
    private EditText etDescription;
    private EditText etAmount;
    private TextView tvDate;
    private EditText etSerial;
    private MaterialIconView fab;
    /**
     * Set only by the material date picker callback and read by the save listener when the date
     * text is not blank.
     */
    private LocalDate localDateSet;
    /**
     * Suffix names for the three picked images; null means no image was picked in the current
     * form. The save listener prefixes each with the item name.
     */
    private String imageOneFilePath;
    private String imageTwoFilePath;
    private String imageThreeFilePath;
    /**
     * Base64 image data from the image picker, stored on the asset beside the matching path and
     * decoded back into JPEG files when sharing.
     */
    private String imageOneBase64;
    private String imageTwoBase64;
    private String imageThreeBase64;
    /**
     * Room database handle opened in onCreate and released in onDestroy; all reads and writes go
     * through runAsync work delegates.
     */
    private AssetTrackerAppDatabase db;
    /**
     * Latest result of getAll, shared by the main list adapter and the share dialog; each load
     * replaces it.
     */
    private List<AssetTracker> assetList;
    private RecyclerView rv;
    private RecyclerView rvShare;
    private TextView emptyAssets;
    private AssetTrackerFragmentAdapter adapter;
    private AssetTrackerShareFragmentAdapter mAdapter;
    private AssetTrackerLocation locationAsset;
    private EditText etLocation;
    private EditText etAddress;
    /**
     * First stored location row, loaded when the info dialog opens; the save listener uses it to
     * choose between a plain insert and a delete followed by an insert.
     */
    private AssetTrackerLocation savedLocationAsset;
    /**
     * Request code that onActivityResult checks before reading a camera thumbnail.
     */
    private static final int RC_TAKE_PHOTO = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The database is obtained here so it exists before onViewInflated and the menu listeners
        // start using it.
        db = AssetTrackerAppDatabase.getAppDatabase(mAct);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        int foregroundColor = 0;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's foreground color, following references, so the menu icons are
        // tinted to match the theme; typedValue.data then holds the packed color.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
        foregroundColor = typedValue.data;

        MaterialMenuInflater.with(getContext())
                .setDefaultColor(foregroundColor)
                .inflate(R.menu.menu_asset_tracker, menu);

        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setupShareList();
                // Returning false does not consume the click, so the normal menu item handling
                // still runs after the share dialog is started.
                return false;
            }
        });

        // The info item may be missing from the menu
        if (menu.findItem(R.id.menu_info) != null) {
            menu.findItem(R.id.menu_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The location form is inflated fresh each time, and the location fields are
                    // rebound to its views before the load and save delegates use them.
                    View editLocationInfo = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_location_form, null);
                    OCVDialog.createDialog(mAct, "Info", editLocationInfo);
                    dialogSave = OCVDialog.currentDialog.findViewById(R.id.dialog_save);
                    dialogSave.setVisibility(View.VISIBLE);

                    etLocation = editLocationInfo.findViewById(R.id.et_location);
                    etAddress = editLocationInfo.findViewById(R.id.et_address);

                    mAct.networkCoordinator.runAsync(
                            null,
                            new Delegate() {
                                @Override
                                public void execute() {
                                    // Only the first stored row is used, because the save path
                                    // below keeps a single location by deleting the old row before
                                    // inserting the new one.
                                    List<AssetTrackerLocation> tempLocationAsset = db.assetTrackerLocationDAO().getAllLocs();
                                    if (!tempLocationAsset.isEmpty()) {
                                        savedLocationAsset = tempLocationAsset.get(0);
                                    }
                                }
                            },
                            new Delegate() {
                                @Override
                                public void execute() {
                                    // Stays null when no location has been saved yet, in which
                                    // case the form stays empty.
                                    if (savedLocationAsset != null) {
                                        etLocation.setText(savedLocationAsset.getLocationTitle());
                                        etAddress.setText(savedLocationAsset.getAddress());
                                    }
                                }
                            }
                    );

                    // Setup dialog save listener
                    dialogSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new object is built on each save; a blank field leaves that
                            // property unset rather than storing an empty string.
                            locationAsset = new AssetTrackerLocation();

                            if (etLocation.getText().toString().trim().length() > 0) {
                                locationAsset.setLocationTitle(etLocation.getText().toString().trim());
                            }

                            if (etAddress.getText().toString().trim().length() > 0) {
                                locationAsset.setAddress(etAddress.getText().toString().trim());
                            }

                            mAct.networkCoordinator.runAsync(
                                    null,
                                    new Delegate() {
                                        @Override
                                        public void execute() {
                                            // With no earlier row a plain insert is enough;
                                            // otherwise the old row is deleted first, so the table
                                            // holds only the newest location.
                                            if (savedLocationAsset == null) {
                                                db.assetTrackerLocationDAO().insert(locationAsset);
                                            } else {
                                                db.assetTrackerLocationDAO().delete(savedLocationAsset);
                                                db.assetTrackerLocationDAO().insert(locationAsset);
                                            }
                                        }
                                    },
                                    null
                            );

                            // The dialog is dismissed right away, without waiting for the
                            // background write to finish.
                            OCVDialog.currentDialog.dismiss();
                        }
                    });

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewInflated() {

        // These views belong to the fragment layout set in setLayoutID, unlike the dialog views
        // bound later.
        fab = (MaterialIconView) findViewById(R.id.asset_fab);
        rv = (RecyclerView) findViewById(R.id.assetTrackerMainView);
        emptyAssets = (TextView) findViewById(R.id.tv_empty_assets);

        // Get current asset list from db
        mAct.networkCoordinator.runAsync(
                null,
                new Delegate() {
                    @Override
                    public void execute() {
                        // Runs as the work delegate; the follow-up delegate below builds the
                        // adapter from the list this read stores.
                        assetList = db.assetTrackerDAO().getAll();
                    }
                },
                new Delegate() {
                    @Override
                    public void execute() {
                        rv.setLayoutManager(new LinearLayoutManager(mAct));
                        rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        // The adapter also receives the database and this fragment, so it can act
                        // on rows and call back into the screen.
                        adapter = new AssetTrackerFragmentAdapter(getContext(), mAct, assetList, db, AssetTrackerFragment.this);
                        rv.setAdapter(adapter);

                        // An empty or missing list shows the empty-state text instead; the adapter
                        // is still attached, so a later setData after a save can fill it.
                        if (assetList == null || assetList.size() <= 0) {
                            rv.setVisibility(View.GONE);
                            emptyAssets.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );

        // Set click listener for fab
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fabView) {
                // Each press inflates a new form and rebinds every form field, so the save
                // listener always reads the dialog on screen.
                View editAssetItem = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_edit_item, null);
                OCVDialog.createDialog(mAct, "Edit Item", editAssetItem);
                dialogSave = OCVDialog.currentDialog.findViewById(R.id.dialog_save);
                dialogSave.setVisibility(View.VISIBLE);
                dialogClose = OCVDialog.currentDialog.findViewById(R.id.dialog_close);

                etItem = editAssetItem.findViewById(R.id.et_item);
                etRoom = editAssetItem.findViewById(R.id.et_room);
                etDescription = editAssetItem.findViewById(R.id.et_description);
                etAmount = editAssetItem.findViewById(R.id.et_purchase_amount);
                tvDate = editAssetItem.findViewById(R.id.et_purchase_date);
                etSerial = editAssetItem.findViewById(R.id.et_serial_number);

                imageOne = editAssetItem.findViewById(R.id.imageview_one);
                imageTwo = editAssetItem.findViewById(R.id.imageview_two);
                imageThree = editAssetItem.findViewById(R.id.imageview_three);

                tvImageOne = editAssetItem.findViewById(R.id.tv_image_one);
                tvImageTwo = editAssetItem.findViewById(R.id.tv_image_two);
                tvImageThree = editAssetItem.findViewById(R.id.tv_image_three);

                // Clears image choices left from an earlier form, so a new asset only gets images
                // picked in this dialog.
                nullifyImagePathsAndBase64();

                tvDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is cleared when the picker opens; if the picker is left without
                        // a choice it stays blank, and the save listener then skips the date.
                        tvDate.setText("");
                        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based while Joda months run from 1 to
                                // 12, so a monthOfYear of 0 becomes month 1.
                                LocalDate dt = new LocalDate(year,monthOfYear+1,dayOfMonth);
                                localDateSet = dt;
                                // Shown as full month name, day and year; writeSharedAssetsToFile
                                // prints saved dates with the same pattern.
                                tvDate.setText(dt.toString("MMMM d, y"));
                            }
                        });
                        dpd.setStyle(R.style.OCVDefaultDialog, 0);
                        dpd.show(mAct.getSupportFragmentManager(), "date");
                    }
                });

                tvImageOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The picked image is shown at once, and its name suffix and Base64 data
                        // are held until save; a second pick for the same slot replaces both.
                        mAct.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                            @Override
                            public void receive(OCVImage data) {
                                imageOne.setImageBitmap(data.getBitmap());

                                // Only a fixed suffix is stored here; the item name is added at
                                // save time, so a later edit of the item name still reaches the
                                // path.
                                imageOneFilePath = "asset_image_one.jpg";
                                imageOneBase64 = data.getB64Image();
                            }

                            @Override
                            public void error(String e) {

                            }
                        });
                    }
                });

                tvImageTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAct.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                            @Override
                            public void receive(OCVImage data) {
                                imageTwo.setImageBitmap(data.getBitmap());

                                imageTwoFilePath = "asset_image_two.jpg";
                                imageTwoBase64 = data.getB64Image();
                            }

                            @Override
                            public void error(String e) {

                            }
                        });
                    }
                });

                tvImageThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAct.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                            @Override
                            public void receive(OCVImage data) {
                                imageThree.setImageBitmap(data.getBitmap());

                                imageThreeFilePath = "asset_image_three.jpg";
                                imageThreeBase64 = data.getB64Image();
                            }

                            @Override
                            public void error(String e) {

                            }
                        });
                    }
                });

                // Save an asset to database
                dialogSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AssetTracker assetSet = new AssetTracker();

                        // Each text field is trimmed, and only non-blank text is copied onto the
                        // new asset.
                        if (etItem.getText().toString().trim().length() > 0) {
                            assetSet.setItemName(etItem.getText().toString().trim());
                        }

                        if (etRoom.getText().toString().trim().length() > 0) {
                            assetSet.setRoomName(etRoom.getText().toString().trim());
                        }

                        if (etDescription.getText().toString().trim().length() > 0) {
                            assetSet.setItemDescription(etDescription.getText().toString().trim());
                        }

                        if (etAmount.getText().toString().trim().length() > 0) {
                            // Only non-empty text is parsed. Text Double.parseDouble cannot read
                            // is rejected and the dialog stays open.
                            try {
                                assetSet.setItemAmount(Double.parseDouble(etAmount.getText().toString().trim()));
                            } catch (NumberFormatException e) {
                                etAmount.setError("Invalid amount");
                                return;
                            }
                        }

                        if (etSerial.getText().toString().trim().length() > 0) {
                            assetSet.setSerialNumber(etSerial.getText().toString().trim());
                        }

                        // The date is taken from localDateSet, not parsed from the text; the text
                        // only tells whether a date was chosen.
                        if (tvDate.getText().toString().trim().length() > 0) {
                            assetSet.setDate(localDateSet.toDate());
                        }

                        if (imageOneFilePath != null) {
                            // For item text "Lamp" the stored path becomes
                            // "Lamp_asset_image_one.jpg"; with a blank item it becomes
                            // "_asset_image_one.jpg".
                            assetSet.setImageOneFilePath(etItem.getText().toString().trim() + "_" + imageOneFilePath);
                            assetSet.setImageOneBase64(imageOneBase64);
                        }

                        if (imageTwoFilePath != null) {
                            assetSet.setImageTwoFilePath(etItem.getText().toString().trim() + "_" + imageTwoFilePath);
                            assetSet.setImageTwoBase64(imageTwoBase64);
                        }

                        if (imageThreeFilePath != null) {
                            assetSet.setImageThreeFilePath(etItem.getText().toString().trim() + "_" + imageThreeFilePath);
                            assetSet.setImageThreeBase64(imageThreeBase64);
                        }

                        // The insert runs first; the follow-up starts a second background load, so
                        // the list is reread only after the new row is stored.
                        mAct.networkCoordinator.runAsync(
                                null,
                                new Delegate() {
                                    @Override
                                    public void execute() {
                                        db.assetTrackerDAO().insert(assetSet);
                                    }
                                },
                                new Delegate() {
                                    @Override
                                    public void execute() {
                                        mAct.networkCoordinator.runAsync(
                                                null,
                                                new Delegate() {
                                                    @Override
                                                    public void execute() {
                                                        assetList = db.assetTrackerDAO().getAll();
                                                    }
                                                },
                                                new Delegate() {
                                                    @Override
                                                    public void execute() {
                                                        adapter.setData(assetList);

                                                        // This branch only switches from the empty state to
                                                        // the list; it never hides the list again.
                                                        if (assetList.size() > 0) {
                                                            rv.setVisibility(View.VISIBLE);
                                                            emptyAssets.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                }
                        );

                        // The dialog closes as soon as the insert is queued; an amount that fails
                        // to parse returns earlier and keeps it open.
                        OCVDialog.currentDialog.dismiss();
                    }
                });

                dialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OCVDialog.currentDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void setLayoutID() {
        // Layout inflated for this fragment; onViewInflated looks up the add button, list and
        // empty text in it.
        layoutID = R.layout.asset_tracker_main;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }

    /**
     * Rebinds the form fields and image views to the views under the given root; ids missing from
     * that root leave the matching field null.
     */
    public void setupViews(View rootView) {
        etItem = rootView.findViewById(R.id.et_item);
        etRoom = rootView.findViewById(R.id.et_room);
        etDescription = rootView.findViewById(R.id.et_description);
        etAmount = rootView.findViewById(R.id.et_purchase_amount);
        tvDate = rootView.findViewById(R.id.et_purchase_date);
        etSerial = rootView.findViewById(R.id.et_serial_number);

        imageOne = rootView.findViewById(R.id.imageview_one);
        imageTwo = rootView.findViewById(R.id.imageview_two);
        imageThree = rootView.findViewById(R.id.imageview_three);
    }

    /**
     * The share dialog is built only after the list has been reread, so it offers the assets as
     * stored at that moment.
     */
    public void setupShareList() {
        // Get current asset list from db
        mAct.networkCoordinator.runAsync(
                null,
                new Delegate() {
                    @Override
                    public void execute() {
                        assetList = db.assetTrackerDAO().getAll();
                    }
                },
                new Delegate() {
                    @Override
                    public void execute() {
                        // Inflate and set values for view
                        View shareList = LayoutInflater.from(mAct).inflate(R.layout.asset_tracker_share_asset, null);
                        // The dialog is created with the share layout, and views are then looked
                        // up in that layout rather than through the current dialog.
                        OCVDialog.createDialog(mAct, "Share Asset", shareList);
                        rvShare = shareList.findViewById(R.id.shareAssetMenu);

                        // Set a layout manager on recycler view
                        rvShare.setLayoutManager(new LinearLayoutManager(mAct));
                        rvShare.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        // Called with the share layout, so the form fields now refer to views in
                        // this dialog, or null where this layout lacks those ids.
                        setupViews(shareList);

                        Button shareAssetButton = shareList.findViewById(R.id.shareAssetButton);
                        shareAssetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Write the checked items to files, zip them and share the zip
                                List<AssetTracker> shareList1 = mAdapter.shareListItems;
                                // shareListItems is read at click time, so it reflects the boxes
                                // checked in the dialog at that moment.
                                writeSharedAssetsToFile(shareList1);
                                // The order matters: the text and image files must be written
                                // before zipFolder lists the folder, and sendZip shares the
                                // assets.zip that zipFolder just wrote.
                                zipFolder("saved_assets_info", "saved_assets_info/assets");
                                sendZip();
                            }
                        });

                        // The adapter is attached after the button listener, which is fine because
                        // the listener only reads mAdapter when clicked.
                        mAdapter = new AssetTrackerShareFragmentAdapter(getContext(), mAct, assetList);
                        rvShare.setAdapter(mAdapter);
                    }
                }
        );
    }

    /**
     * Shows a camera thumbnail in the first image view as last bound; results without extras are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_TAKE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getExtras() == null) {
                return;
            }
            // The "data" extra carries a small Bitmap thumbnail in the camera result.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            imageOne.setImageBitmap(photo);
        }
    }

    /**
     * Writes one text summary of the given assets and a JPEG for each stored image into the
     * saved_assets_info folder, which zipFolder later packs.
     */
    public void writeSharedAssetsToFile(List<AssetTracker> shareList) {

        // Permission is only requested here; the writing goes on in the same call whatever the
        // answer.
        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        try {
            File path = getContext().getExternalFilesDir(null);
            File dir = new File(path + "/saved_assets_info");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Files left from an earlier share are removed, so the zip holds only this run's
            // output.
            for (File old : dir.listFiles()) {
                old.delete();
            }

            // Create a new file
            File file = new File(dir, "saved_assets.txt");
            // Opened with append set to false, so any existing summary is overwritten.
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            PrintWriter saveWriter = new PrintWriter(fileOutputStream);

            // Write to file
            for (AssetTracker shares : shareList) {
                // Each asset gives a fixed block of lines followed by a blank line; fields that
                // were never set print as null.
                saveWriter.println("Asset name = " + shares.getItemName());
                saveWriter.println("Asset description = " + shares.getItemDescription());
                saveWriter.println("Asset purchase amount = " + shares.getItemAmount());
                // Dates use the same pattern as the form, with English month names whatever the
                // device locale.
                if (shares.getDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, y", Locale.ENGLISH);
                    saveWriter.println("Asset purchase date = " + sdf.format(shares.getDate()));
                } else {
                    saveWriter.println("Asset purchase date = null");
                }
                saveWriter.println("Serial # = " + shares.getSerialNumber());
                saveWriter.println("Room name = " + shares.getRoomName());
                if (shares.getImageOneFilePath() != null) {
                    saveWriter.println("Image one filepath = " + shares.getImageOneFilePath());
                } else {
                    saveWriter.println("Image one filepath = null");
                }
                if (shares.getImageTwoFilePath() != null) {
                    saveWriter.println("Image two filepath = " + shares.getImageTwoFilePath());
                } else {
                    saveWriter.println("Image two filepath = null");
                }
                if (shares.getImageThreeFilePath() != null) {
                    saveWriter.println("Image three filepath = " + shares.getImageThreeFilePath());
                } else {
                    saveWriter.println("Image three filepath = null");
                }
                saveWriter.println();
            }

            // The summary is flushed and closed before the image files are written.
            saveWriter.flush();
            saveWriter.close();

            // Store image files
            for (AssetTracker shares : shareList) {
                // Images are written only when Base64 data exists, so a path with no data produces
                // no file.
                if (shares.getImageOneBase64() != null && !shares.getImageOneBase64().isEmpty()) {

                    // The stored path is URL-encoded to build a file name; for example "Desk
                    // Lamp_asset_image_one.jpg" becomes "Desk+Lamp_asset_image_one.jpg".
                    // uniqueFile adds a number prefix when two assets share a name.
                    File newImageOneFile = uniqueFile(dir, URLEncoder.encode(shares.getImageOneFilePath()));
                    FileOutputStream fileOutputImageOneStream = new FileOutputStream(newImageOneFile);

                    // Decode base64 image and save as a JPEG image file
                    byte[] decodedImageOneString = Base64.decode(shares.getImageOneBase64(), Base64.DEFAULT);
                    // Base64 text is decoded to bytes and then to a Bitmap, which is re-encoded as
                    // JPEG at quality 100.
                    Bitmap decodedByteImageOne = BitmapFactory.decodeByteArray(decodedImageOneString, 0, decodedImageOneString.length);
                    decodedByteImageOne.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputImageOneStream);

                    fileOutputImageOneStream.close();
                }

                // The second and third images follow the same steps as the first.
                if (shares.getImageTwoBase64() != null && !shares.getImageTwoBase64().isEmpty()) {

                    File newImageTwoFile = uniqueFile(dir, URLEncoder.encode(shares.getImageTwoFilePath()));
                    FileOutputStream fileOutputImageTwoStream = new FileOutputStream(newImageTwoFile);

                    // Decode base64 image and save as a JPEG image file
                    byte[] decodedImageTwoString = Base64.decode(shares.getImageTwoBase64(), Base64.DEFAULT);
                    Bitmap decodedByteImageTwo = BitmapFactory.decodeByteArray(decodedImageTwoString, 0, decodedImageTwoString.length);
                    decodedByteImageTwo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputImageTwoStream);

                    fileOutputImageTwoStream.close();
                }

                // Same steps for the third image slot.
                if (shares.getImageThreeBase64() != null && !shares.getImageThreeBase64().isEmpty()) {

                    File newImageThreeFile = uniqueFile(dir, URLEncoder.encode(shares.getImageThreeFilePath()));
                    FileOutputStream fileOutputImageThreeStream = new FileOutputStream(newImageThreeFile);

                    // Decode base64 image and save as a JPEG image file
                    byte[] decodedImageThreeString = Base64.decode(shares.getImageThreeBase64(), Base64.DEFAULT);
                    Bitmap decodedByteImageThree = BitmapFactory.decodeByteArray(decodedImageThreeString, 0, decodedImageThreeString.length);
                    decodedByteImageThree.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputImageThreeStream);

                    fileOutputImageThreeStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs every file directly inside the folder named by _zipFile under the external files
     * directory into dir1/dir2/assets.zip, replacing any earlier zip.
     */
    public void zipFolder(String _zipFile, String source) {

        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File zipFile = null;
        FileInputStream fileInputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            File path = getContext().getExternalFilesDir(null);
            // The input folder is built from the first argument; with "saved_assets_info" it
            // matches the folder writeSharedAssetsToFile fills.
            final String inputFolderPath = path + "/" + _zipFile;
            // The output directory is created first so the zip can be opened there; sendZip reads
            // the same path.
            File dir = new File(path + "/dir1/dir2");
            dir.mkdirs();
            zipFile = new File(dir, "assets.zip");

            // Check if external storage available
            if (!isExternalStorageWritable()) {
                // Failing here sends control to the catch, which deletes any old assets.zip, so
                // sendZip cannot share a stale archive.
                throw new IOException();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
            zipOutputStream = new ZipOutputStream(fileOutputStream);

            File dir1 = new File(inputFolderPath);
            // Only the direct children are listed, and each becomes one entry named by its file
            // name, with no folder prefix.
            File[] files = dir1.listFiles();
            Log.d(TAG, "Zip directory: " + dir1.getName());

            for (int i = 0; i < files.length; i++) {
                Log.d(TAG, "Adding file: " + files[i].getName());
                // Each file is copied in 1024-byte chunks; read returns -1 at the end of the
                // stream, which stops the loop.
                byte[] buffer = new byte[1024];
                fileInputStream = new FileInputStream(files[i]);
                zipOutputStream.putNextEntry(new ZipEntry(files[i].getName()));

                int length;

                while((length = fileInputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }

                zipOutputStream.closeEntry();
                fileInputStream.close();
            }

            // Closing the zip stream writes the archive's central directory; without it the zip
            // would not be complete.
            zipOutputStream.close();
        } catch (IOException e) {
            // On any failure both streams are closed without further exceptions, and the partial
            // zip is removed.
            Log.e("", "Could not zip assets", e);
            closeQuietly(fileInputStream);
            closeQuietly(zipOutputStream);
            if (zipFile != null) {
                zipFile.delete();
            }
        }
    }

    /**
     * Shares assets.zip through a send intent; if zipFolder left no file, nothing is started.
     */
    public void sendZip() {

        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File path = getContext().getExternalFilesDir(null);
        // Must stay the same path zipFolder writes to.
        File dir = new File(path + "/dir1/dir2");
        File zipFile = new File(dir, "assets.zip");
        if (!zipFile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The file is exposed through a FileProvider whose authority is the package name plus
        // ".provider", so the receiving app gets a content URI instead of a file path.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", zipFile));
        intent.setType("application/zip");
        startActivity(intent);
    }

    /**
     * Called each time the form opens so that save only sees images picked in that dialog.
     */
    public void nullifyImagePathsAndBase64() {
        imageOneFilePath = null;
        imageTwoFilePath = null;
        imageThreeFilePath = null;
        imageOneBase64 = null;
        imageTwoBase64 = null;
        imageThreeBase64 = null;
    }

    /**
     * Releases the shared database instance; onCreate gets a new one if the fragment is created
     * again.
     */
    @Override
    public void onDestroy() {
        AssetTrackerAppDatabase.destroyInstance();
        super.onDestroy();
    }

    /**
     * Builds the fragment with its coordinator activity and stores the args under the "args" key
     * of the fragment arguments.
     */
    public static BaseFragment newInstance(CoordinatorActivity coordinatorAct, OCVArgs args) {
        BaseFragment newFragment = new AssetTrackerFragment();
        newFragment.setCoordinatorAct(coordinatorAct);
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("args", args);
        newFragment.setArguments(fragmentArgs);
        return newFragment;
    }

    /**
     * When the permission is not yet granted, the permission coordinator is asked with codes 59
     * and 60; the callers go on without waiting for an answer.
     */
    private void grantPermission(String permission) {
        if (ContextCompat.checkSelfPermission(getContext(), permission)
                != PackageManager.PERMISSION_GRANTED) {
            mAct.permissionCoordinator.requestPermission(59);

            mAct.permissionCoordinator.requestPermission(60);

        }
    }

    /**
     * Only the mounted state counts as writable; states such as mounted read-only return false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a file that does not exist yet: if "a.jpg" exists it tries "1_a.jpg", then
     * "2_a.jpg", and so on.
     */
    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, i + "_" + name);
        }
        return file;
    }

    /**
     * Used in error cleanup so a failing close does not replace the original exception; null is
     * ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any IOException from close is dropped, since the caller is already handling a
            // failure.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
