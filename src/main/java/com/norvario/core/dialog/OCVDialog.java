/*
 * Builds and shows the app's dialogs: a tappable item list (filled by the caller or from a parsed
 * social media feed), form dialogs that fill ChecklistItem, ContactItem and InfoItem models, and
 * image, PIN, error, bottom-sheet and alert dialogs. Most builders store their dialog in the
 * static currentDialog field and push it onto the dialogs stack. The static dismiss() closes
 * currentDialog, pops the stack and makes the new top current, so stacked dialogs close last-in,
 * first-out. Form dialogs edit a fresh model, keep it in step with the fields through watchers,
 * and hand it to the caller's ReturnDelegate on submit. Most builders delay show() until an open
 * navigation drawer has closed.
 */
package com.norvario.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.models.ContactItem;
import com.norvario.core.models.InfoItem;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.SocialMediaItem;
import com.norvario.core.models.enums.InfoType;
import com.norvario.core.parsers.SocialMediaParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.Arrays;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * Instance state serves only the list dialog that initDialog builds. All other builders are static
 * and keep their state in listeners and in the two static fields.
 */
public class OCVDialog {
    /**
     * The dialog that dismiss() closes next. Each registering builder points it at its own dialog
     * before showing it, and dismiss() moves it to the stack's new top, or to null when the stack
     * is empty.
     */
    public static Dialog currentDialog = null;
    /**
     * Registered dialogs, newest on top. The top entry normally matches currentDialog, and each
     * dismiss() call pops exactly one entry. The alert builders never push, so dismiss() neither
     * closes them nor counts them.
     */
    private static Stack<Dialog> dialogs = new Stack<>();
    private CoordinatorActivity activity;
    private String title;

    private String analyticsId;

    /**
     * Rows of the list dialog. A null value means no items were passed, and initDialog then fills
     * it from the social media feed named in args.
     */
    private Vector<DialogItem> items;
    /**
     * Optional arguments read by initDialog: "subtype" picks a bottom sheet, "title" sets the
     * heading and "feed" names the social media source.
     */
    private OCVArgs args;

    /**
     * Constructing the object builds the dialog at once through initDialog, and shows it or queues
     * it behind the drawer. So the factories return after the dialog is already current and on the
     * stack.
     */
    private OCVDialog(CoordinatorActivity activity, OCVArgs args, DialogItem[] items) {
        // A null array stays null rather than becoming an empty Vector. The null is what routes
        // initDialog into the social media branch, so it must be kept.
        if (items != null) {
            this.items = new Vector<>(Arrays.asList(items));
        }
        this.activity = activity;
        this.args = args;
        initDialog();
    }

    /**
     * Passes no items, so the rows come from SocialMediaParser using the "feed" argument. With
     * null args the list stays empty and only the loading view is hidden.
     */
    public static OCVDialog createSocialMediaDialog(CoordinatorActivity activity, @Nullable OCVArgs args) {
        return new OCVDialog(activity, args, null);
    }

    /**
     * The varargs become the rows in the given order. Each row runs its delegate when tapped and
     * then closes the dialog.
     */
    public static OCVDialog createDialog(CoordinatorActivity activity, @Nullable OCVArgs args, DialogItem... items) {
        return new OCVDialog(activity, args, items);
    }

    /**
     * Shows an error screen with a countdown that finishes the activity after about ten seconds.
     * Its button instead restarts the app from the package's launch intent and stops the
     * countdown.
     */
    public static void showErrorDialog(final Activity activity, Throwable e) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dialogs.push(dialog);
        currentDialog = dialog;
        dialog.setContentView(R.layout.error_dialog);
        final TextView countdown = (TextView) dialog.findViewById(R.id.error_countdown);
        // A java.util.Timer runs its tasks on its own background thread. That is why the label
        // update below is posted through runOnUiThread.
        final Timer timer = new Timer();
        // The first tick comes after 1000 ms and then every 1000 ms. Tick i shows 10 - i, so the
        // first update reads "9 seconds". On tick 10, about ten seconds in, the timer is cancelled
        // and the activity finishes.
        timer.scheduleAtFixedRate(new TimerTask() {
            int i = 0;

            @Override
            public void run() {
                i++;
                final String s = "Automatically closing in " + (10 - i) + " seconds...";
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown.setText(s);
                    }
                });
                // Cancelling on the tenth tick stops the label from counting into negative numbers
                // and keeps finish() from being called again.
                if (i == 10) {
                    timer.cancel();
                    activity.finish();
                }
            }
        }, 1000, 1000);
        dialog.findViewById(R.id.error_affirmative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package has no launcher entry.
                // In that case the button just finishes the activity.
                Intent i = activity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                // The timer is stopped before the restart, so the countdown cannot finish the
                // activity after the relaunched screen has started.
                timer.cancel();
                if (i != null) {
                    // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing instance of
                    // the launch activity in the task, so the user lands back on the start screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                } else
                    activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Creates the cache dialog and registers it as current and on the stack. Nothing here calls
     * show(), so it becomes visible only if other code shows currentDialog.
     */
    public static void createDownloadDialog(CoordinatorActivity activity, String url) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.cache_dialog);
    }

    /**
     * Shows an image from url in a dialog with the app's colour behind it. The close label goes
     * through the stack-aware dismiss().
     */
    public static void createImageDialog(final CoordinatorActivity activity, String url) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_image);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        final Dialog d = dialog;
        ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_image);
        // Glide loads the image asynchronously. The dialog can appear before the picture arrives,
        // and the view fills in when the load completes.
        Glide.with(activity)
                .load(url)
                .into(imageView);
        ((TextView) dialog.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() closes currentDialog, which is this image dialog only while no later
                // dialog has been registered on top of it.
                dismiss();
            }
        });
        // If the navigation drawer is open, show() is moved into a drawer-closed callback and the
        // drawer is toggled shut, so the dialog never opens behind or over the drawer. Otherwise
        // it shows at once.
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

    /**
     * Runs onSuccess behind a PIN check for each feature. The feature string is both the
     * preference key that remembers a verified PIN and the suffix sent with the PIN. Once a PIN is
     * accepted, later calls for the same feature skip the prompt.
     */
    public static void pinProtect(final CoordinatorActivity activity, final String feature, final Delegate onSuccess) {
        final Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.pin_dialog);
        // The submit handler reads the field at click time, so the request always carries the
        // latest typed PIN.
        dialog.findViewById(R.id.pin_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText pinField = (EditText) dialog.findViewById(R.id.pinField);
                // The request body joins the typed PIN and the feature with a slash. For example,
                // PIN 1234 for feature "alerts" sends "1234/alerts".
                activity.apiCoordinator.POST("https://api.vendor.example/apps/pin/check/",
                        pinField.getText().toString() + "/" + feature, new ReturnDelegate<String>() {
                            @Override
                            public void receive(String data) {
                                // Success is detected only by the reply containing the text "PIN
                                // verified". Any other reply counts as a wrong PIN, and request
                                // failures arrive in error() and are shown as a toast.
                                if (data.contains("PIN verified")) {
                                    // The feature is recorded as unlocked before the dialog
                                    // closes, so the next pinProtect call for it runs onSuccess
                                    // without a prompt.
                                    activity.getPreferences().edit().putBoolean(feature, true).apply();
                                    dialog.dismiss();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // onSuccess is posted to the UI thread, so it may
                                            // create views or open further dialogs.
                                            onSuccess.execute();
                                        }
                                    });
                                } else
                                    activity.displayToast("Incorrect PIN");
                            }

                            @Override
                            public void error(String error) {
                                activity.displayToast(error);
                            }
                        });
            }
        });
        dialog.findViewById(R.id.pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog without running onSuccess, and the PIN preference is
                // left unset.
                dialog.cancel();
            }
        });
        // Already unlocked: the PIN dialog was pushed and made current above but never shown.
        // dismiss() therefore removes exactly that entry, and onSuccess then runs synchronously on
        // the calling thread.
        if (activity.getPreferences().getBoolean(feature, false)) {
            dismiss();
            onSuccess.execute();
        } else {
            if (activity.drawerCoordinator.isShowing()) {
                activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                    @Override
                    public void execute() {
                        dialog.show();
                    }
                });
                activity.drawerCoordinator.toggleDrawer();
            } else
                dialog.show();
        }
    }

    /**
     * Collects a name and phone number into a ContactItem, typed in or imported from a device
     * contact, and passes it to delegate when the user submits.
     */
    public static void createContactItemDialog(final CoordinatorActivity activity,
                                               final ReturnDelegate<ContactItem> delegate) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dialogs.push(dialog);
        currentDialog = dialog;
        final Dialog d = dialog;
        dialog.setContentView(R.layout.dialog_layout_imokay);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("Add a Contact");
        // The form is inflated into a RelativeLayout wrapper, and the wrapper is then added to the
        // ScrollView, because a ScrollView holds only one direct child.
        RelativeLayout container = new RelativeLayout(activity, null, R.style.OCVMain);
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        View v = LayoutInflater.from(activity).inflate(R.layout.eplan_imokay_dialog, container,
                true);
        ((ScrollView) d.findViewById(R.id.dialog_view_container)).addView(container);
        Button importButton = (Button) v.findViewById(R.id.imokay_import);
        final EditText name = (EditText) v.findViewById(R.id.imokay_name_dialog_input);
        final EditText phone = (EditText) v.findViewById(R.id.imokay_phone_dialog_input);
        TextView submit = (TextView) dialog.findViewById(R.id.dialog_ok);
        TextView close = (TextView) dialog.findViewById(R.id.dialog_close);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        // One mutable ContactItem is shared by the import callback and both text watchers. The
        // delegate receives this same instance.
        final ContactItem contact = new ContactItem();
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact picker opens only when requestPermission returns true for this
                // request code. Otherwise the tap does nothing here.
                if (activity.permissionCoordinator.requestPermission(38))
                    activity.transactionCoordinator.askForContact(new ReturnDelegate<ContactItem>() {
                        @Override
                        public void receive(ContactItem data) {
                            // The model is set directly and then through the fields. setText fires
                            // the watchers below, which write the same values a second time.
                            contact.setName(data.getName());
                            contact.setNumber(data.getNumber());
                            name.setText(data.getName());
                            phone.setText(data.getNumber());
                        }

                        @Override
                        public void error(String error) {

                        }
                    });
            }
        });
        // Each edit overwrites the model, so the submitted contact always matches the final field
        // text, including empty strings after clearing a field.
        name.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                contact.setName(text);
            }
        });
        phone.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                contact.setNumber(text);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate runs before dismiss(), so the dialog is still current and on the
                // stack while the caller handles the contact.
                delegate.receive(contact);
                dismiss();
            }
        });
        // Close and cancel share one listener. Neither calls the delegate, so closing throws the
        // entries away.
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        close.setOnClickListener(cancelListener);
        cancel.setOnClickListener(cancelListener);
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

    /**
     * Edits a ChecklistItem: either a new one or one filled from the first of items. When
     * canEditTitle is false, the title, description and units fields are locked only if they
     * already hold a value. Notes, quantity, value, max, checked state and type always stay
     * editable. Submit passes the edited object to delegate.
     */
    public static void createChecklistItemDialog(final CoordinatorActivity activity,
                                                 final ReturnDelegate<ChecklistItem> delegate,
                                                 boolean canEditTitle, final ChecklistItem... items) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        dialogs.push(dialog);
        currentDialog = dialog;
        final Dialog d = dialog;
        dialog.setContentView(R.layout.dialog_layout_checklist);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText("Add a Checklist Item");
        RelativeLayout container = new RelativeLayout(activity, null, R.style.OCVMain);
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        View v = LayoutInflater.from(activity).inflate(R.layout.eplan_checklist_dialog, container,
                true);
        ((ScrollView) d.findViewById(R.id.dialog_view_container)).addView(container);
        // The dialog works on its own ChecklistItem, filled through copy() when an item is passed.
        // Edits reach the caller only through the delegate on submit.
        final ChecklistItem item = new ChecklistItem();
        if (items != null && items.length > 0) {
            item.copy(items[0]);
            // Editing an item with a null or empty title shows "Edit Item" as the heading.
            // Otherwise the item's own title replaces the "Add" heading.
            title.setText(activity.isNullOrEmpty(item.getTitle()) ? "Edit Item" : item.getTitle());
        }
        final Spinner typeSpinner = (Spinner) v.findViewById(R.id.checklist_type_spinner);
        final View minMaxLayout = v.findViewById(R.id.eplan_checklist_minMaxlayout);
        final View counter = v.findViewById(R.id.eplan_checklist_counter_layout);
        final View button = v.findViewById(R.id.eplan_checklist_button);
        final TextView add = (TextView) v.findViewById(R.id.eplan_checklist_add);
        final TextView remove = (TextView) v.findViewById(R.id.eplan_checklist_remove);
        final TextView quantity = (TextView) v.findViewById(R.id.eplan_checklist_quantity);
        final EditText min = (EditText) v.findViewById(R.id.eplan_checklist_min);
        final EditText max = (EditText) v.findViewById(R.id.eplan_checklist_max_input);
        final EditText name = (EditText) v.findViewById(R.id.checklist_title_input);
        final EditText description = (EditText) v.findViewById(R.id.checklist_description_input);
        final EditText units = (EditText) v.findViewById(R.id.checklist_units_input);
        final EditText notes = (EditText) v.findViewById(R.id.checklist_notes_input);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.eplan_checklist_toggle);
        // The order matters. The spinner position selects the view with the same index, so
        // position 0 shows the counter, 1 the button and 2 the min/max inputs.
        final Vector<View> layouts = new Vector<>(Arrays.asList(counter, button, minMaxLayout));
        TextView submit = (TextView) dialog.findViewById(R.id.dialog_ok);
        TextView close = (TextView) dialog.findViewById(R.id.dialog_close);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        // The field is disabled only when a title already exists. An empty title field stays
        // editable even when canEditTitle is false.
        if (item.getTitle() != null) {
            name.setText(item.getTitle());
            name.setEnabled(canEditTitle);
        }
        name.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                item.setTitle(text);
            }
        });
        if (item.getDescription() != null) {
            description.setText(item.getDescription());
            description.setEnabled(canEditTitle);
        }
        description.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                item.setDescription(text);
            }
        });
        if (item.getUnits() != null) {
            units.setText(item.getUnits());
            units.setEnabled(canEditTitle);
        }
        units.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                item.setUnits(text);
            }
        });
        // Notes are filled when present but never disabled, so they stay editable regardless of
        // canEditTitle.
        if (item.getNotes() != null)
            notes.setText(item.getNotes());
        notes.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                item.setNotes(text);
            }
        });
        // One listener serves both buttons and tells them apart by identity with add. Any other
        // view routed here would count as remove.
        View.OnClickListener quantityClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == add) {
                    item.setValue(item.getValue() + 1);
                    quantity.setText(String.valueOf(item.getValue()));
                } else {
                    // Remove decreases the value but holds at zero. For example, 3 becomes 2,
                    // while 0 would become -1, so it is set to 0 instead.
                    item.setValue(item.getValue() - 1 != -1 ?
                            item.getValue() - 1 : 0);
                    quantity.setText(String.valueOf(item.getValue()));
                }
            }
        };
        add.setOnClickListener(quantityClicked);
        remove.setOnClickListener(quantityClicked);
        // The quantity label and the min input both start from the item's value.
        quantity.setText(String.valueOf(item.getValue()));
        // The min input is tied to the item's value, not to a separate minimum: it starts from
        // getValue() and its watcher calls setValue(). The counter and this input therefore write
        // the same number.
        min.setText(String.valueOf(item.getValue()));
        min.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                // Blank or all-space text is ignored. Text that is not an integer, such as "12a"
                // or a number beyond int range, throws NumberFormatException, which is swallowed,
                // so the last parsed value stays.
                if (text != null && text.replaceAll(" ", "").length() > 0) {
                    try {
                        item.setValue(Integer.valueOf(text.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        });
        // The max input follows the same parsing rules as the min input and writes through
        // setMax().
        max.setText(String.valueOf(item.getMax()));
        max.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                if (text != null && text.replaceAll(" ", "").length() > 0) {
                    try {
                        item.setMax(Integer.valueOf(text.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        });
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
            }
        });
        // Spinner entries come from the checklist_types array. Their order has to line up with the
        // layouts vector, because positions are matched by index.
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(activity,
                R.array.checklist_types, R.layout.spinner_item);
        typeSpinner.setAdapter(spinnerArrayAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type is stored as the spinner position. A position above 2 matches no entry
                // in layouts, so all three views would be hidden.
                item.setType(position);
                for (View v : layouts) {
                    if (layouts.indexOf(v) == position) {
                        v.setVisibility(View.VISIBLE);
                    } else
                        v.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // If the spinner reports no selection, it is forced back to the first type, which
                // shows the counter view.
                typeSpinner.setSelection(0);
            }
        });
        // Restores the saved type. The selection listener then shows the matching view and writes
        // the same position back to the item.
        typeSpinner.setSelection(item.getType());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.receive(item);
                dismiss();
            }
        });
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Submit is relabelled "Submit Changes" only when an existing item was passed in, so the
        // user can tell edit mode from add mode.
        if (items != null && items.length > 0)
            submit.setText("Submit Changes");
        close.setOnClickListener(cancelListener);
        cancel.setOnClickListener(cancelListener);
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }


    /**
     * Edits an InfoItem whose form depends on type. Each InfoType inflates its own layout and
     * wires only the fields that layout has, leaving the rest null so the shared fill and watcher
     * code skips them. type must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    public static void createInfoItemDialog(final CoordinatorActivity activity,
                                            final ReturnDelegate<InfoItem> delegate, final InfoType type, final InfoItem... items) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        final Dialog d = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.dialog_layout_myinfo);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        int resId;
        switch (type) {
            case LOCATIONS:
                resId = R.layout.info_location_setup_view;
                break;
            case MEDICAL:
                resId = R.layout.info_medical_setup_view;
                break;
            case FAMILY:
                resId = R.layout.info_family_setup_view;
                break;
            case INSURANCE:
                resId = R.layout.info_insurance_setup_view;
                break;
            case IMPORTANT_NUMBERS:
                resId = R.layout.info_important_numbers_setup_view;
                break;
            case OUT_OF_TOWN:
                resId = R.layout.info_out_of_town_setup_view;
                break;
            default:
                resId = -1;
                break;
        }
        // Declared without initial values. Each switch branch below assigns every one of them,
        // using null where the form has no such field, because Java needs them definitely assigned
        // before the null checks read them.
        EditText nameInput, birthdayInput, addressInput, medInfoInput,
                emailInput, phoneInput, policyNoInput, homePhoneInput, descriptionInput;
        Spinner typeSpinner;
        ArrayAdapter<CharSequence> spinnerArrayAdapter;

        // As in the other form dialogs, the inflated form goes into a RelativeLayout wrapper,
        // because the ScrollView accepts a single child.
        RelativeLayout container = new RelativeLayout(activity, null, R.style.OCVMain);
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        View v = LayoutInflater.from(activity).inflate(resId, container, true);
        ((ScrollView) d.findViewById(R.id.dialog_view_container)).addView(container);
        final InfoItem item = new InfoItem();
        // The new item is tagged with the dialog's type first. copy() from items[0] then runs on
        // top of that when an item is being edited.
        item.setItemType(type);
        if (items != null && items.length > 0) {
            item.copy(items[0]);
            // This heading is overwritten by the per-type text in the switch below. It is set
            // again after the switch so that an edited item keeps its own title as the heading.
            title.setText(item.getTitle());
        }
        // The upload views are looked up on the dialog, not on the inflated form, so they belong
        // to the shared myinfo layout and are present for each type.
        final View imageUpload = dialog.findViewById(R.id.dialog_upload);
        final ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image_upload);
        Button imageButton = (Button) dialog.findViewById(R.id.dialog_image_button);
        switch (type) {
            case LOCATIONS:
                descriptionInput = (EditText) v.findViewById(R.id.location_description_input);
                typeSpinner = (Spinner) v.findViewById(R.id.location_type_spinner);
                spinnerArrayAdapter = ArrayAdapter.createFromResource(activity,
                        R.array.location_types, R.layout.spinner_item);
                title.setText("Add a Location");
                nameInput = birthdayInput = emailInput = addressInput
                        = medInfoInput = phoneInput = policyNoInput = homePhoneInput = null;
                break;
            case INSURANCE:
                nameInput = (EditText) v.findViewById(R.id.insurance_name_input);
                phoneInput = (EditText) v.findViewById(R.id.insurance_phone_input);
                policyNoInput = (EditText) v.findViewById(R.id.insurance_policy_input);
                typeSpinner = (Spinner) v.findViewById(R.id.insurance_type_spinner);
                spinnerArrayAdapter = ArrayAdapter.createFromResource(activity,
                        R.array.insurance_types, R.layout.spinner_item);
                title.setText("Add Insurance Information");
                addressInput = birthdayInput = descriptionInput = medInfoInput = emailInput = homePhoneInput = null;
                break;
            case FAMILY:
                nameInput = (EditText) v.findViewById(R.id.family_name_input);
                addressInput = (EditText) v.findViewById(R.id.family_address_input);
                medInfoInput = (EditText) v.findViewById(R.id.family_medical_info_input);
                phoneInput = (EditText) v.findViewById(R.id.family_phone_input);
                birthdayInput = (EditText) v.findViewById(R.id.family_birthday_input);
                typeSpinner = (Spinner) v.findViewById(R.id.family_type_spinner);
                spinnerArrayAdapter = ArrayAdapter.createFromResource(activity,
                        R.array.family_types, R.layout.spinner_item);
                title.setText("Add a Family Member");
                descriptionInput = policyNoInput = emailInput = homePhoneInput = null;
                break;
            case MEDICAL:
                nameInput = (EditText) v.findViewById(R.id.medical_name_input);
                descriptionInput = (EditText) v.findViewById(R.id.medical_description_input);
                phoneInput = (EditText) v.findViewById(R.id.medical_phone_input);
                typeSpinner = (Spinner) v.findViewById(R.id.medical_type_spinner);
                spinnerArrayAdapter = ArrayAdapter.createFromResource(activity,
                        R.array.medical_types, R.layout.spinner_item);
                title.setText("Add a Medical Contact");
                addressInput = birthdayInput = policyNoInput = medInfoInput = emailInput = homePhoneInput = null;
                break;
            case IMPORTANT_NUMBERS:
                descriptionInput = (EditText) v.findViewById(R.id.important_numbers_description_input);
                phoneInput = (EditText) v.findViewById(R.id.important_numbers_phone_input);
                typeSpinner = (Spinner) v.findViewById(R.id.important_numbers_type_spinner);
                spinnerArrayAdapter = ArrayAdapter.createFromResource(activity,
                        R.array.important_number_types, R.layout.spinner_item);
                // Important numbers take no picture, so the upload section is hidden for this type
                // only.
                imageUpload.setVisibility(View.GONE);
                title.setText("Add an Important Number");
                nameInput = emailInput = birthdayInput = policyNoInput
                        = medInfoInput = homePhoneInput = addressInput = null;
                break;
            case OUT_OF_TOWN:
                nameInput = (EditText) v.findViewById(R.id.out_of_town_name_input);
                phoneInput = (EditText) v.findViewById(R.id.out_of_town_phone_input);
                homePhoneInput = (EditText) v.findViewById(R.id.out_of_town_home_phone_input);
                emailInput = (EditText) v.findViewById(R.id.out_of_town_email_input);
                // Out-of-town contacts have no category spinner, so both spinner references stay
                // null and the spinner setup below is skipped.
                typeSpinner = null;
                spinnerArrayAdapter = null;
                title.setText("Add an Out of Town Contact");
                addressInput = birthdayInput = policyNoInput
                        = medInfoInput = descriptionInput = null;
                break;
            default:
                nameInput = emailInput = birthdayInput = addressInput
                        = medInfoInput = phoneInput = policyNoInput
                        = homePhoneInput = descriptionInput = null;
                typeSpinner = null;
                spinnerArrayAdapter = null;
        }
        // When editing, the item's own title replaces the per-type "Add ..." heading set in the
        // switch.
        if (items != null && items.length > 0)
            title.setText(item.getTitle());
        // Each field is filled only when the model has a value and the field exists for this type.
        // For example, the policy number appears only on the insurance form.
        if (item.getTitle() != null && nameInput != null)
            nameInput.setText(item.getTitle());
        if (item.getAddress() != null && addressInput != null)
            addressInput.setText(item.getAddress());
        if (item.getMedInfo() != null && medInfoInput != null)
            medInfoInput.setText(item.getMedInfo());
        if (item.getPhone() != null && phoneInput != null)
            phoneInput.setText(item.getPhone());
        if (item.getBirthday() != null && birthdayInput != null)
            birthdayInput.setText(item.getBirthday());
        if (item.getHomePhone() != null && homePhoneInput != null)
            homePhoneInput.setText(item.getHomePhone());
        if (item.getPolicyNo() != null && policyNoInput != null)
            policyNoInput.setText(item.getPolicyNo());
        if (item.getEmail() != null && emailInput != null)
            emailInput.setText(item.getEmail());
        if (item.getDescription() != null && descriptionInput != null)
            descriptionInput.setText(item.getDescription());
        // A saved image is shown from its OCVImage bitmap. The image view comes from the shared
        // layout, so this also runs for important numbers even though the upload section is hidden
        // there.
        if (item.getImage() != null && image!= null)
            image.setImageBitmap(item.getImage().getBitmap());
        TextView submit = (TextView) dialog.findViewById(R.id.dialog_ok);
        TextView close = (TextView) dialog.findViewById(R.id.dialog_close);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        // Each present field gets a watcher that copies every edit into the model property of the
        // same name, so the submitted item reflects the final text.
        if (nameInput != null)
            nameInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setTitle(text);
                }
            });
        if (addressInput != null)
            addressInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setAddress(text);
                }
            });
        if (descriptionInput != null)
            descriptionInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setDescription(text);
                }
            });
        if (birthdayInput != null)
            birthdayInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setBirthday(text);
                }
            });
        if (medInfoInput != null)
            medInfoInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setMedInfo(text);
                }
            });
        if (phoneInput != null)
            phoneInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setPhone(text);
                }
            });
        if (homePhoneInput != null)
            homePhoneInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setHomePhone(text);
                }
            });
        if (policyNoInput != null)
            policyNoInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setPolicyNo(text);
                }
            });
        if (emailInput != null)
            emailInput.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    item.setEmail(text);
                }
            });
        // Picking an image stores the OCVImage in the model and previews its bitmap. Picker errors
        // are ignored, which leaves any earlier image in place.
        if (imageButton != null)
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.transactionCoordinator.askForImage(
                            new ReturnDelegate<OCVImage>() {
                                @Override
                                public void receive(OCVImage data) {
                                    item.setImage(data);
                                    image.setImageBitmap(data.getBitmap());
                                }

                                @Override
                                public void error(String error) {

                                }
                            });
                }
            });
        // For spinner forms the type is stored as the chosen row's displayed text, not its index.
        // The restore loop below matches on that text.
        if (typeSpinner != null) {
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a TextView row provides a label to store. Any other or absent view
                    // leaves the item's type unchanged.
                    if (view instanceof TextView) {
                        item.setType(((TextView) view).getText().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The adapter is attached after the listener, so the initial selection also passes
            // through the listener and writes a type string.
            typeSpinner.setAdapter(spinnerArrayAdapter);
            // Every entry is scanned without stopping early, so if a label appears twice the last
            // match is selected. A saved type with no matching label leaves the spinner on its
            // default first entry.
            if (item.getType() != null && spinnerArrayAdapter != null)
                for (int i = 0; i < spinnerArrayAdapter.getCount(); i++) {
                    if (spinnerArrayAdapter.getItem(i).equals(item.getType())) {
                        typeSpinner.setSelection(i);
                    }
                }
        }
        // Submit hands the dialog's own InfoItem to delegate and then pops it through dismiss().
        // Close and cancel skip the delegate.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.receive(item);
                dismiss();
            }
        });
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        close.setOnClickListener(cancelListener);
        cancel.setOnClickListener(cancelListener);
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

    /**
     * Shows a view built by the caller under a title in the standard dialog frame. The view is
     * added to a LinearLayout, so it must not already have a parent; addView throws
     * IllegalStateException in that case.
     */
    public static void createDialog(CoordinatorActivity activity, String title, View container) {
        Dialog dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        currentDialog = dialog;
        dialogs.push(dialog);
        final Dialog d = dialog;
        dialog.setContentView(R.layout.dialog_layout_view);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        ((LinearLayout) dialog.findViewById(R.id.dialog_view_container)).addView(container);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

    /**
     * Convenience overload with no icon, so the icon view is hidden.
     */
    public static void createBottomDialog(CoordinatorActivity activity, String title, View container) {
        createBottomDialog(activity, title, container, null);
    }

    /**
     * Bottom-sheet version of createDialog. It shows immediately, without waiting for the drawer,
     * and registers on the stack so dismiss() closes it.
     */
    public static void createBottomDialog(CoordinatorActivity activity, String title, View container, Drawable icon) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.bottom_sheet_root);
        ((ViewGroup) dialog.findViewById(R.id.dialog_view_container)).addView(container);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        if (icon != null)
            ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageDrawable(icon);
        else
            dialog.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Once the sheet is on screen, its measured height is known. Using that height as the peek
        // height opens the sheet at full content height instead of the default partial peek, and
        // requesting a layout on the coordinator's parent applies the change.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the frame that BottomSheetDialog wraps the content in.
                // Its parent is the CoordinatorLayout that hosts the sheet behavior.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                coordinatorLayout.getParent().requestLayout();
            }
        });
        dialog.show();
    }

    /**
     * Like createBottomDialog, but the window fills the screen and the sheet cannot be swiped
     * away.
     */
    public static void createBottomDialogFullScreen(CoordinatorActivity activity, String title, View container, Drawable icon) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        currentDialog = dialog;
        dialogs.push(dialog);
        dialog.setContentView(R.layout.bottom_sheet_root);
        // The window is sized after setContentView so it matches the screen in both width and
        // height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) dialog.findViewById(R.id.dialog_view_container)).addView(container);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        if (icon != null)
            ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageDrawable(icon);
        else
            dialog.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                // Not hideable, so dragging the sheet down cannot dismiss it. Only the close
                // label, through dismiss(), or a back press can close it. fitToContents caps the
                // expanded height at the content's own height.
                bottomSheetBehavior.setHideable(false);
                bottomSheetBehavior.setFitToContents(true);
                coordinatorLayout.getParent().requestLayout();
            }
        });
        dialog.show();
    }

    /**
     * Two-button alert titled "Alert". When buttonClick is given, the positive button runs it;
     * otherwise it cancels. The negative button always cancels. The alert is not pushed onto the
     * stack.
     */
    public static void createAlertDialog(CoordinatorActivity activity, String message, String positive, String negative,
                                         @Nullable final Delegate buttonClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle("Alert");
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonClick != null)
                    buttonClick.execute();
                else
                    dialog.cancel();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The dialog is built up front so the drawer-closed callback can show it later if the
        // drawer is open.
        final Dialog d = builder.create();
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

    /**
     * One-button "Alert" with an OK button that dismisses it. Nothing is passed back to the
     * caller.
     */
    public static void createAlertDialog(CoordinatorActivity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle("Alert");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog d = builder.create();
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

    /**
     * Returns the AlertDialog so the caller can close it. When cancelable is false there is no
     * button, and back presses and outside taps do not close it. The returned reference is then
     * the only way to dismiss it, since dismiss() does not track alerts.
     */
    public static AlertDialog createAlertDialog(CoordinatorActivity activity, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle("Alert");
        builder.setMessage(message);
        if (cancelable) {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // setCancelable(false) blocks back-press and outside-tap dismissal. It does not stop
            // code from calling dismiss() on the returned dialog.
            builder.setCancelable(cancelable);
        }
        final AlertDialog d = builder.create();
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();

        return d;
    }

    /**
     * Same as the single-button alert, but the caller supplies the title.
     */
    public static void createAlertDialog(CoordinatorActivity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog d = builder.create();
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

    /**
     * The message is used as the title, and no body text is set. onClose runs after the dialog has
     * been dismissed, so it can safely open another dialog.
     */
    public static void createAlertDialog(CoordinatorActivity activity, String message,
                                         @NonNull final Delegate onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OCVAlertDialog);
        builder.setView(R.layout.alert_dialog);
        builder.setTitle(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onClose.execute();
            }
        });
        final Dialog d = builder.create();
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }


    /**
     * Closes currentDialog, pops one entry and makes the new top current, or null when the stack
     * is empty. With no current dialog, nothing happens. For example, after A then B are
     * registered, the first call closes B and makes A current, and the second closes A and leaves
     * null.
     */
    public static void dismiss() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            if (dialogs != null && dialogs.size() > 0) {
                dialogs.pop();
                if (dialogs.size() > 0) {
                    currentDialog = dialogs.peek();
                } else
                    currentDialog = null;
            }
        }
    }

    /**
     * Builds the list dialog: a plain dialog or a bottom sheet depending on args, titled from
     * args, listing items. When items is null and args is given, the rows are loaded from the
     * social media feed. It then shows the dialog, deferring behind an open drawer.
     */
    private void initDialog() {
        // Subtype "1" shows the list as a bottom sheet
        boolean isBottom;
        // Without args the plain dialog is used and the "feed" and "title" lookups below are
        // skipped.
        if (args == null)
            isBottom = false;
        else
            isBottom = args.getArguments().containsKey("subtype") &&
                    args.getArguments().get("subtype").equals("1");
        Dialog dialog;
        if (!isBottom) {
            dialog = new Dialog(activity, R.style.OCVDefaultDialog);
        } else {
            dialog = new BottomSheetDialog(activity);
        }
        currentDialog = dialog;
        dialogs.push(dialog);
        final Dialog d = dialog;
        dialog.setContentView(isBottom ? R.layout.bottom_sheet_dialog : R.layout.dialog_layout);
        activity.updateBGToAppColor(dialog.findViewById(R.id.dialog_root));
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        ImageView icon = (ImageView) dialog.findViewById(R.id.dialog_icon);
        TypedValue typedValue = new TypedValue();
        int[] attrs = new int[]{android.R.attr.foreground};
        // The share icon is tinted with the theme's foreground colour, falling back to -1, which
        // is opaque white, when the attribute is unset.
        int color = activity.obtainStyledAttributes(typedValue.data, attrs).getColor(0, -1);
        if (icon != null) {
            // The share icon appears only on bottom sheets that name a feed. isBottom is true only
            // when args is non-null, so the short-circuit keeps args from being read when it is
            // null.
            if (!isBottom || args.getArguments().get("feed") == null)
                icon.setVisibility(View.GONE);
            else
                icon.setImageDrawable(MaterialDrawableBuilder.with(activity)
                        .setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT)
                        .setColor(color).build());
        }
        // As in createBottomDialog, the peek height is set to the measured sheet height once it is
        // shown, so the sheet opens at full content height.
        if (isBottom) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                    coordinatorLayout.getParent().requestLayout();
                }
            });
        }
        // The title is optional. A "title" value that is not a String would fail this cast.
        if (args != null && args.getArguments().containsKey("title")) {
            title.setText((String) args.getArguments().get("title"));
        }
        final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialog_list);
        // The first adapter binds the passed items. In the feed path items is still null here, and
        // a second adapter replaces this one once the parser replies.
        new BaseAdapter<DialogViewHolder, DialogItem>(activity, list,
                items, R.layout.dialog_item) {
            @Override
            protected DialogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new DialogViewHolder(getView(parent));
            }

            @Override
            public void onBind(DialogViewHolder holder, final DialogItem item, int position) {
                holder.text.setText(item.getText());
                // Icon precedence is a drawable resource id other than -1, then a Drawable, else
                // the icon is made INVISIBLE. INVISIBLE keeps its space, so the text stays aligned
                // with rows that have icons.
                if (item.getResId() != -1)
                    holder.icon.setImageDrawable(
                            activity.getResources().getDrawable(item.getResId()));
                else if (item.getIcon() != null)
                    holder.icon.setImageDrawable(item.getIcon());
                else
                    holder.icon.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's delegate runs first, then this dialog is closed directly
                        // through the Dialog object.
                        item.getDelegate().execute();
                        d.dismiss();
                    }
                });
            }
        };
        if (items == null) {
            if (args != null) {
                final boolean finalIsBottom1 = isBottom;
                // The callback is the first argument and the feed identifier from args is the
                // second. Results arrive in receive() and failures in error().
                SocialMediaParser.parse(new ReturnDelegate<Vector<SocialMediaItem>>() {
                    @Override
                    public void receive(Vector<SocialMediaItem> data) {
                        // items is replaced before the null check, so after a failed load it is an
                        // empty Vector rather than null.
                        items = new Vector<>();
                        if (data == null) {
                            // A null result goes through error(), which shows a toast and closes
                            // the dialog through dismiss().
                            error("No Social Media were found, try again later");
                            return;
                        } else {
                            for (SocialMediaItem i : data) {
                                Drawable drawable = null;
                                MaterialDrawableBuilder.IconValue value = null;
                                int code = -1;
                                // Icons come from a two-step mapping: the type string picks a
                                // code, and the code picks an icon. Keys are case-sensitive, such
                                // as "linkedIn", "googlePlus" and "nextDoor". An unknown type
                                // keeps code -1, gets no drawable, and its row icon is hidden.
                                String type = i.getType();
                                switch (type) {
                                    case "contacts":
                                        code = 15;
                                        break;
                                    case "phone":
                                        code = 11;
                                        break;
                                    case "email":
                                        code = 10;
                                        break;
                                    case "facebook":
                                        code = 0;
                                        break;
                                    case "twitter":
                                        code = 1;
                                        break;
                                    case "instagram":
                                        code = 2;
                                        break;
                                    case "youtube":
                                        code = 3;
                                        break;
                                    case "website":
                                        code = 12;
                                        break;
                                    case "pinterest":
                                        code = 4;
                                        break;
                                    case "snapchat":
                                        code = 5;
                                        break;
                                    case "flickr":
                                        code = 14;
                                        break;
                                    case "periscope":
                                        code = 6;
                                        break;
                                    case "linkedIn":
                                        code = 9;
                                        break;
                                    case "vimeo":
                                        code = 8;
                                        break;
                                    case "googlePlus":
                                        code = 7;
                                        break;
                                    case "nextDoor":
                                        code = 17;
                                        break;
                                    case "text":
                                        code = 13;
                                        break;
                                    case "share":
                                        code = 16;
                                        break;
                                }
                                switch (code) {
                                    case 0:
                                        value = MaterialDrawableBuilder.IconValue.FACEBOOK;
                                        break;
                                    case 1:
                                        value = MaterialDrawableBuilder.IconValue.TWITTER;
                                        break;
                                    case 2:
                                        value = MaterialDrawableBuilder.IconValue.INSTAGRAM;
                                        break;
                                    case 3:
                                        value = MaterialDrawableBuilder.IconValue.YOUTUBE;
                                        break;
                                    case 4:
                                        value = MaterialDrawableBuilder.IconValue.PINTEREST;
                                        break;
                                    case 5:
                                        value = MaterialDrawableBuilder.IconValue.SNAPCHAT;
                                        break;
                                    case 6:
                                        value = MaterialDrawableBuilder.IconValue.PERISCOPE;
                                        break;
                                    case 7:
                                        value = MaterialDrawableBuilder.IconValue.GOOGLE_PLUS;
                                        break;
                                    case 8:
                                        value = MaterialDrawableBuilder.IconValue.VIMEO;
                                        break;
                                    case 9:
                                        value = MaterialDrawableBuilder.IconValue.LINKEDIN;
                                        break;
                                    case 10:
                                        value = MaterialDrawableBuilder.IconValue.EMAIL;
                                        break;
                                    case 11:
                                        value = MaterialDrawableBuilder.IconValue.PHONE;
                                        break;
                                    case 12:
                                        value = MaterialDrawableBuilder.IconValue.WEB;
                                        break;
                                    case 13:
                                        value = MaterialDrawableBuilder.IconValue.TEXTBOX;
                                        break;
                                    case 14:
                                        value = MaterialDrawableBuilder.IconValue.IMAGE_ALBUM;
                                        break;
                                    case 15:
                                        value = MaterialDrawableBuilder.IconValue.CONTACTS;
                                        break;
                                    case 16:
                                        value = MaterialDrawableBuilder.IconValue.SHARE_VARIANT;
                                        break;
                                    case 17:
                                        // nextDoor is the only code that uses a bundled drawable
                                        // instead of a Material icon, so value stays null and the
                                        // tint below is skipped.
                                        drawable = activity.getDrawable(R.drawable.nextdoor);
                                        break;
                                }
                                // Material icons are built in black. The bundled nextDoor drawable
                                // keeps its own colours.
                                if (value != null)
                                    drawable = MaterialDrawableBuilder.with(activity)
                                            .setIcon(value).setColor(Color.BLACK).build();
                                // Each row's action is a SocialMediaDelegate carrying the entry's
                                // type, title and id, and the title is also the row text.
                                items.add(new DialogItem(i.getTitle(), new
                                        SocialMediaDelegate(activity, i.getType(), i.getTitle(), i.getId()), drawable));
                            }
                        }
                        // A single entry skips the chooser. The dialog is popped through dismiss()
                        // and that entry's action runs at once. The adapter below is still built,
                        // but for a dialog that is already closed.
                        if (items.size() == 1) {
                            dismiss();
                            items.get(0).getDelegate().execute();
                        }
                        // This adapter replaces the first one with the loaded rows. Bottom sheets
                        // use the list_bar_sm row layout and plain dialogs use dialog_item.
                        new BaseAdapter<DialogViewHolder, DialogItem>(activity, list,
                                items, finalIsBottom1 ? R.layout.list_bar_sm : R.layout.dialog_item) {
                            @Override
                            protected DialogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                                return new DialogViewHolder(getView(parent));
                            }

                            @Override
                            public void onBind(DialogViewHolder holder, final DialogItem item, int position) {
                                holder.text.setText(item.getText());
                                if (item.getResId() != -1)
                                    holder.icon.setImageDrawable(
                                            activity.getResources().getDrawable(item.getResId()));
                                else if (item.getIcon() != null)
                                    holder.icon.setImageDrawable(item.getIcon());
                                else
                                    holder.icon.setVisibility(View.INVISIBLE);
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        item.getDelegate().execute();
                                        d.dismiss();
                                    }
                                });
                                // In bottom mode each bind sets the sheet to STATE_EXPANDED, so
                                // the loaded list is fully visible instead of cut off at the
                                // earlier peek height.
                                if (finalIsBottom1) {
                                    BottomSheetBehavior<FrameLayout> behavior =
                                            BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) d)
                                                    .findViewById(R.id.design_bottom_sheet));
                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            }
                        };
                        // The loading indicator is hidden only after the rows are bound. On the
                        // error path it stays visible until the dialog is dismissed.
                        dialog.findViewById(R.id.dialog_loading).setVisibility(View.GONE);
                    }

                    @Override
                    public void error(String error) {
                        activity.displayToast(error);
                        dismiss();
                    }
                }, (String) args.getArguments().get("feed"));
            } else {
                // Nothing to load: the loading view is hidden at once and the list shows whatever
                // items held, or nothing when it is null.
                dialog.findViewById(R.id.dialog_loading).setVisibility(View.GONE);
            }
        }
        ((TextView) dialog.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close label uses the stack-aware dismiss(), unlike row taps, which close the
                // dialog object directly.
                dismiss();
            }
        });
        // The list dialog also waits for an open navigation drawer to close before it appears.
        if (activity.drawerCoordinator.isShowing()) {
            activity.drawerCoordinator.addDrawerClosedListener(new Delegate() {
                @Override
                public void execute() {
                    d.show();
                }
            });
            activity.drawerCoordinator.toggleDrawer();
        } else
            d.show();
    }

}
