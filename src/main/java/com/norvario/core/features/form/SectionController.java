/*
 * Renders one form section as a vertical list of input rows and collects the answers into a map
 * the caller supplies, keyed by field ID. The controller inflates a title and a RecyclerView;
 * FieldAdapter then picks a row layout from each field's type number, and FieldViewHolder looks up
 * only the widgets that layout carries. onBind attaches one kind of listener per type: a text
 * watcher, time and date pickers, spinners, a radio group, a checkbox, a GPS lookup or a slider.
 * Each listener writes its formatted answer into the shared values map and clears any error
 * background on its row. submit later walks the fields in order, checks the required ones against
 * that same map, outlines the visible rows that fail and scrolls toward them.
 */
package com.norvario.core.features.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.CheckBoxItem;
import com.norvario.core.models.Field;
import com.norvario.core.models.Section;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Creates, populates, and manages input within an OCV "Section".
 * Inflates section_item_* layouts based on the field types.
 * Manages different input types available, including slider, checkbox, dropdown, gps, date, time
 */

public class SectionController extends BaseView {

    /**
     * Taken from the section in build. Its order is the adapter position order, which submit
     * relies on when it maps index i to a row.
     */
    private Vector<Field> fields;
    private Section section;
    private TextView title;
    private RecyclerView fieldList;
    /**
     * Owned by the caller and changed in place: each listener in onBind puts a value under its
     * field's ID, and submit reads from it. Values are Strings, except the slider's, which is an
     * Integer.
     */
    private Map<String, Object> values;
    /**
     * Optional prefill: first is the field ID to match and second is the text to write. onBind
     * applies it only to text rows (types 0 and 1) whose current value is empty.
     */
    private Pair<String, String> autofill = null;

    /**
     * Leaves section, values and fields unset and does not call build, so build and submit depend
     * on the other constructors.
     */
    public SectionController(Context context) {
        super(context);
    }

    /**
     * Keeps the caller's map as the target for every answer, then builds the list at once.
     */
    public SectionController(Context context, Section section, Map<String, Object> valuesToUpdate) {
        super(context);
        this.section = section;
        this.values = valuesToUpdate;
        build();
    }

    /**
     * Stores the autofill pair before build, so it is already set when the first rows bind.
     */
    public SectionController(Context context, Section section, Map<String, Object> valuesToUpdate, Pair<String,String> autofill) {
        super(context);
        this.section = section;
        this.values = valuesToUpdate;
        this.autofill = autofill;
        build();
    }

    @Override
    protected void inflate() {
        // Assigns the title and list views that build uses, so inflate has to have run before
        // build.
        inflate(mAct, R.layout.section_view, this);
        fieldList = findViewById(R.id.section_items);
        title = findViewById(R.id.section_title);
    }

    //bind content and populate the field list
    public void build() {
        // Binds the title and an adapter over the field vector. The FieldAdapter is not kept in a
        // field; it receives the RecyclerView and the fields through its constructor.
        fields = section.getFields();
        title.setText(section.getTitle());
        fieldList.setLayoutManager(new LinearLayoutManager(mAct));
        // rows keep their holders: a rebound one would keep its old watcher and lose its value
        fieldList.setItemViewCacheSize(fields.size());
        new FieldAdapter(mAct, fieldList, fields, -1);
    }

    //required field validation for each dynamic field
    public boolean submit() {
        // A field fails when it is not optional (optional != 1) and its stored value is null or a
        // String that isNullOrEmpty flags. Non-String values such as a slider's Integer pass as
        // soon as they exist. The loop does not stop at the first failure, so every failing row is
        // outlined if visible and scrolled to in turn, and the result is false if any failed.
        boolean validates = true;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getOptional() != 1 && (values.get(fields.get(i).getFieldID()) == null || (values.get(fields.get(i).getFieldID()) instanceof String && mAct.isNullOrEmpty((String) values.get(fields.get(i).getFieldID()))))) {
                //views scrolled off screen have no view holder to highlight
                RecyclerView.ViewHolder missing = fieldList.findViewHolderForAdapterPosition(i);
                if (missing != null)
                    missing.itemView.setBackground(mAct.getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                //bring the missing field to the user
                fieldList.smoothScrollToPosition(i);
                validates = false;
            }
        }
        return validates;
    }

    /**
     * View types come from each field's type number. Binding is where the values map is wired to
     * each row's widgets.
     */
    private class FieldAdapter extends BaseAdapter<FieldViewHolder, Field> {
        FieldAdapter(Context ct, RecyclerView rv, Vector<Field> values, int highlight) {
            super(ct, rv, values, highlight);
        }

        //inflate the layout according to the item viewtype (which reflects field type)
        @Override
        protected FieldViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
            // Types 2, 3 and 7 share the text view layout, and 4, 5 and 11 share the dropdown
            // layout. The type is also handed to the holder so it knows which widgets to look up.
            // Any other type returns null.
            switch (viewType) {
                case 0:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textfield, parent, false), viewType);
                case 1:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textarea, parent, false), viewType);
                case 2:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, parent, false), viewType);
                case 3:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, parent, false), viewType);
                case 4:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, parent, false), viewType);
                case 5:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, parent, false), viewType);
                case 6:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_radio, parent, false), viewType);
                case 7:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, parent, false), viewType);
                case 8:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_checkbox, parent, false), viewType);
                case 9:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_gps, parent, false), viewType);
                case 10:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_slider, parent, false), viewType);
                case 11:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, parent, false), viewType);
            }
            return null;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBind(final FieldViewHolder holder, final Field item, final int position) {
            // Set for every type because bindViews always looks the label up.
            holder.label.setText(item.getTitle());
            // Only types 0 and 1 bind textArea, so only plain text rows get a watcher. It also
            // fires on setText, which is how the autofill below reaches values and clears the
            // outline.
            if (holder.textArea != null) {
                //text fields store their string value under their fieldID on every change
                holder.textArea.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        values.put(item.getFieldID(), s.toString());
                        // Clearing the background removes the red stroke that submit set. The same
                        // two lines follow every write in the listeners below.
                        if (holder.itemView.getBackground() != null)
                            holder.itemView.setBackground(null);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
            //configure each field according to its view type
            switch (holder.viewType) {
                // Only the keyboard type changes here. This case breaks instead of returning, so
                // the row reaches the min-width and autofill step after the switch.
                case 0:
                    //allowable input types on a text field
                    switch (item.getSubtype()) {
                        case 0:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                            break;
                        case 1:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        case 2:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 3:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_PHONE);
                            break;
                        case 4:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                            break;
                        case 5:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                            break;
                        case 6:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_DATETIME);
                            break;
                        // Uses the same number keypad as subtype 2. A subtype outside 0 to 7
                        // matches no case and keeps whatever input type the layout sets.
                        case 7:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                    }
                    break;
                // The text area sets no input type, but it also breaks, so it gets the min-width
                // and autofill step.
                case 1:
                    break;
                case 2:
                    // The text view acts as a button. The chosen time replaces this prompt and is
                    // stored as the same string.
                    holder.time.setText("Click here to select a time");
                    holder.time.setGravity(14);
                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Skips opening when a fragment tagged "time" is already found, so a
                            // quick second tap does not stack a second dialog.
                            if (mAct.fragmentCoordinator.getManager().findFragmentByTag("time") == null) {
                                // The false argument asks the picker for 12-hour mode, which
                                // matches the AM/PM string built in the callback.
                                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                        // Converts 24-hour input to a 12-hour string. For example,
                                        // 13:05 gives "1:05 PM", 0:30 gives "12:30 AM" and 12:00
                                        // gives "12:00 PM". Minutes under 10 get the int 0 joined
                                        // in front of them.
                                        String amPm;
                                        if (hourOfDay >= 12) {
                                            amPm = " PM";
                                            hourOfDay -= 12;
                                        } else {
                                            amPm = " AM";
                                        }
                                        hourOfDay = hourOfDay == 0 ? 12 : hourOfDay;
                                        if (holder.itemView.getBackground() != null)
                                            holder.itemView.setBackground(null);
                                        values.put(item.getFieldID(), hourOfDay + ":" + (minute < 10 ? 0 : "") + minute + amPm);
                                        holder.time.setText((String) values.get(item.getFieldID()));
                                    }
                                }, false);
                                timePickerDialog.setStyle(R.style.OCVDefaultDialog, 0);
                                timePickerDialog.show(mAct.getSupportFragmentManager(), "time");
                            }
                        }
                    });
                    // Picker rows return here, so they skip the text-only step after the switch.
                    return;
                case 3:
                    holder.time.setText("Click here to select a date");
                    holder.time.setGravity(14);
                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same guard as the time row, keyed on the "date" tag.
                            if (mAct.fragmentCoordinator.getManager().findFragmentByTag("date") == null) {
                                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                        if (holder.itemView.getBackground() != null)
                                            holder.itemView.setBackground(null);
                                        // monthOfYear is zero-based in this picker, hence the +1.
                                        // Month index 2 on day 9 stores "3/9/" followed by the
                                        // year.
                                        values.put(item.getFieldID(), (monthOfYear+1) + "/" + dayOfMonth + "/" + year);
                                        holder.time.setText((String) values.get(item.getFieldID()));
                                    }
                                });
                                datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0);
                                datePickerDialog.show(mAct.getSupportFragmentManager(), "date");
                            }
                        }
                    });
                    return;
                case 4:
                    // Handles the multi-select dropdown. When multi is not 1 the if has no break,
                    // so control falls through to the single-choice code under case 5.
                    if (item.getMulti() == 1) {
                        //multi-select behavior functions the same way as one-of-many, except with multiselectable items
                        final List<CheckBoxItem> checkBoxItems = new ArrayList<>();
                        // Position 0 is a header row whose checkbox is hidden. The selection
                        // listener below forces the spinner back to it, so the closed spinner
                        // always shows this prompt.
                        checkBoxItems.add(new CheckBoxItem("Select all items that apply"));
                        for (String choice : item.getElements())
                            checkBoxItems.add(new CheckBoxItem(choice));
                        ArrayAdapter<CheckBoxItem> checkBoxItemArrayAdapter = new ArrayAdapter<CheckBoxItem>(mAct, R.layout.check_spinner_item, checkBoxItems) {
                            @NonNull
                            @Override
                            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                return getCustomView(position, parent);
                            }

                            @Override
                            public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                return getCustomView(position, parent);
                            }

                            // Inflates a fresh row on every call and ignores convertView. Each
                            // redrawn row therefore takes its checked state from its CheckBoxItem,
                            // which is where choices persist between redraws.
                            private View getCustomView(final int position, @NonNull ViewGroup parent) {
                                LayoutInflater inflater = LayoutInflater.from(mAct);
                                View view = inflater.inflate(R.layout.check_spinner_item, parent, false);
                                final CheckBox checkBox = view.findViewById(R.id.spinner_checkbox);
                                if (checkBox != null) {
                                    if (position == 0)
                                        checkBox.setVisibility(GONE);
                                    // setChecked runs before the listener is attached, so
                                    // restoring the state does not trigger a write into values.
                                    checkBox.setChecked(checkBoxItems.get(position).isChecked());
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            checkBoxItems.get(position).setChecked(isChecked);
                                            // Rebuilds the answer from every checked item, one
                                            // title per line, then drops the trailing newline.
                                            // With "A" and "C" checked the value is "A\nC". With
                                            // none checked, an empty string is stored.
                                            StringBuilder result = new StringBuilder();
                                            for (CheckBoxItem select : checkBoxItems)
                                                if (select.isChecked()) {
                                                    result.append(select.getTitle());
                                                    result.append("\n");
                                                }
                                            if (!mAct.isNullOrEmpty(result.toString()))
                                                values.put(item.getFieldID(), result.deleteCharAt(result.length() - 1).toString());
                                            else
                                                values.put(item.getFieldID(), result.toString());
                                            if (holder.itemView.getBackground() != null)
                                                holder.itemView.setBackground(null);
                                        }
                                    });
                                }
                                TextView textView = view.findViewById(R.id.spinner_text);
                                if (textView != null) textView.setText(checkBoxItems.get(position).getTitle());
                                return view;
                            }
                        };
                        holder.dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Selecting a real item would make it the closed label, so the
                                // selection snaps back to the header. The checkbox listener, not
                                // the selection, records the choice.
                                if (position != 0) holder.dropDown.setSelection(0);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                holder.dropDown.setSelection(0);
                            }
                        });
                        holder.dropDown.setAdapter(checkBoxItemArrayAdapter);
                        return;
                    }
                // Single-choice dropdown for types 5 and 11, and for type 4 when multi is not 1.
                case 11:
                case 5:
                    //one-of-many triggered from dropdowns, also some likert questions
                    final List<String> elements = item.getElements();
                    // The same elements list backs the adapter and the lookup, so the selected
                    // position maps straight to the stored element.
                    holder.dropDown.setAdapter(new ArrayAdapter<>(mAct, R.layout.spinner_item, elements));
                    holder.dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            //store the selected element
                            values.put(item.getFieldID(), elements.get(position));
                        }

                        // Stores the literal text "empty" rather than removing the entry.
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //handle no response
                            values.put(item.getFieldID(), "empty");
                        }
                    });
                    return;
                case 6:
                    //radio buttons are generated from the field's elements; the selected button's text is stored
                    for (String option : item.getElements()) {
                        // Buttons are created in code with no id. RadioGroup gives each child
                        // added without one a generated id, which lets findViewById(checkedId)
                        // below find the checked button.
                        AppCompatRadioButton radioButton = new AppCompatRadioButton(mAct);
                        radioButton.setTextColor(mAct.getResources().getColor(R.color.almostblack));
                        // The unchecked and checked states both use dark gray, so the button tint
                        // stays the same either way.
                        CompoundButtonCompat.setButtonTintList(radioButton, new ColorStateList(
                                new int[][]{
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{android.R.attr.state_checked}
                                },
                                new int[]{
                                        Color.DKGRAY,
                                        Color.DKGRAY
                                }
                        ));
                        radioButton.setText(option);
                        holder.radio.addView(radioButton);
                    }
                    holder.radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            AppCompatRadioButton button = holder.radio.findViewById(checkedId);
                            values.put(item.getFieldID(), button.getText().toString());
                            if (holder.itemView.getBackground() != null)
                                holder.itemView.setBackground(null);
                        }
                    });
                    return;
                case 7:
                    //user picks a date, then a time
                    holder.time.setText("Click here to select a date and time");
                    holder.time.setGravity(14);
                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The time dialog is created only inside the date callback, so the
                            // time step never opens unless a date was set. The stored value
                            // changes only once both are chosen.
                            final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    final String date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                            String amPm;
                                            if (hourOfDay >= 12) {
                                                amPm = " PM";
                                                hourOfDay -= 12;
                                            } else {
                                                amPm = " AM";
                                            }
                                            hourOfDay = hourOfDay == 0 ? 12 : hourOfDay;
                                            // Stores date and time as one string. Month index 2,
                                            // day 9, then 13:05 gives "3/9/" plus the year plus "
                                            // 1:05 PM".
                                            values.put(item.getFieldID(), date + " " + hourOfDay + ":" + (minute < 10 ? 0 : "") + minute + amPm);
                                            holder.time.setText((String) values.get(item.getFieldID()));
                                            if (holder.itemView.getBackground() != null)
                                                holder.itemView.setBackground(null);
                                        }
                                    }, false);
                                    timePickerDialog.show(mAct.getSupportFragmentManager(), "time2");
                                    timePickerDialog.setStyle(R.style.OCVDefaultDialog, 0);
                                }

                            });
                            datePickerDialog.show(mAct.getSupportFragmentManager(), "date2");
                            datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0);
                        }
                    });
                    return;
                case 8:
                    //checkbox stores a single Yes/No value
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Nothing is stored until the box is toggled. A required checkbox left
                            // untouched has no entry and fails submit, while one checked then
                            // unchecked holds "No" and is not null.
                            values.put(item.getFieldID(), isChecked ? "Yes" : "No");
                            if (holder.itemView.getBackground() != null)
                                holder.itemView.setBackground(null);
                        }
                    });
                    return;
                case 9:
                    //if location permission is granted, retrieve the location
                    holder.gpsPull.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The location request starts only when requestPermission returns
                            // true; otherwise the tap does nothing here.
                            if (mAct.permissionCoordinator.requestPermission(41)) {
                                // Each tap registers a new delegate that removes itself from
                                // locationCoordinator on either callback, so each delegate handles
                                // one result.
                                LocationUpdateDelegate delegate = new LocationUpdateDelegate() {
                                    @Override
                                    public void onLocationChanged(double lat, double lon) {
                                        //once the device gets lat and lon, the field value is stored as "lat, lon"
                                        mAct.locationCoordinator.removeDelegate(this);
                                        holder.gps.setText(lat + ", " + lon);
                                        // The value is read back from the text view, so lat 1.5
                                        // and lon -2.25 store "1.5, -2.25".
                                        values.put(item.getFieldID(), holder.gps.getText().toString());
                                        if (holder.itemView.getBackground() != null)
                                            holder.itemView.setBackground(null);
                                    }

                                    @Override
                                    public void onLocationNotFound() {
                                        mAct.locationCoordinator.removeDelegate(this);
                                    }
                                };
                                mAct.locationCoordinator.addLocationUpdateDelegate(delegate);
                                mAct.locationCoordinator.askForLocation();
                            }
                        }
                    });
                    return;
                case 10:
                    // When intOnly is not 1, the slider is decimal: its bounds are multiplied by
                    // 10, so each step is a tenth. Min 0 and max 5 become 0 and 50, and progress
                    // 37 displays as "3.7".
                    if (item.getIntOnly() != 1) {
                        holder.slider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                            @Override
                            public int transform(int value) {
                                return value * 10;
                            }

                            @Override
                            public String transformToString(int value) {
                                // "#.#" keeps at most one decimal place, so 37 * .1 shows as "3.7"
                                // and 40 * .1 as "4".
                                DecimalFormat df = new DecimalFormat("#.#"); // this takes care of the rounding
                                return df.format(value * .1);
                            }

                            @Override
                            public boolean useStringTransform() {
                                // Returning true makes the bar show transformToString's text
                                // instead of the int from transform.
                                return true;
                            }
                        });
                        holder.slider.setMax(item.getMax() * 10);
                        holder.slider.setMin(item.getMin() * 10);
                    } else {
                        holder.slider.setMax(item.getMax());
                        holder.slider.setMin(item.getMin());
                    }
                    holder.slider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            // Stores the raw integer progress, so a decimal slider showing 3.7
                            // puts 37 into values.
                            values.put(item.getFieldID(), value);
                            if (holder.itemView.getBackground() != null)
                                holder.itemView.setBackground(null);
                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }
                    });
                    return;
                default:
                    return;
            }
            // Only types 0 and 1 get here, since every other case returns inside the switch.
            if (holder.textArea != null) {

                //apply the field's length as the minimum width
                if (item.getLength() != 0)
                    holder.textArea.setMinEms(item.getLength());
                //prefill the autofill value if this field is still empty
                if (autofill != null && autofill.first.equals(item.getFieldID()) && mAct.isNullOrEmpty(((String) values.get(item.getFieldID())))) {
                    // values is written before setText, and the watcher then stores the same
                    // string again and clears any outline.
                    values.put(item.getFieldID(), autofill.second);
                    holder.textArea.setText(autofill.second);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the field's type as the view type. A null list or an out-of-range position
            // falls back to 0, the text field layout.
            return items != null && items.size() > position ? items.get(position).getType() : 0;
        }
    }

    //binds only the views needed by the field's view type
    private class FieldViewHolder extends BaseViewHolder {
        TextView label;
        EditText textArea;
        CheckBox checkBox;
        RadioGroup radio;
        TextView time;
        Spinner dropDown;
        TextView gps;
        TextView gpsPull;
        DiscreteSeekBar slider;
        /**
         * Set in the constructor before bindViews, so the switch there knows which widgets to look
         * up. Widgets the type does not use stay null.
         */
        int viewType = -1;

        FieldViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            bindViews();
        }

        @Override
        public void bindViews() {
            label = findViewById(R.id.section_text);
            // Looks up only the ids present in the layout that instantiateViewHolder chose for the
            // same type. onBind uses these fields by the same type numbers.
            switch (viewType) {
                case 1:
                case 0:
                    textArea = findViewById(R.id.section_text_field);
                    break;
                case 2:
                case 3:
                case 7:
                    time = findViewById(R.id.section_text_view);
                    break;
                case 4:
                case 5:
                case 11:
                    dropDown = findViewById(R.id.section_spinner);
                    break;
                case 6:
                    radio = findViewById(R.id.section_radio_group);
                    break;
                case 8:
                    checkBox = findViewById(R.id.section_checkbox);
                    break;
                // Type 9 reuses the text field id for its coordinate text and adds a separate view
                // for the pull button.
                case 9:
                    gps = findViewById(R.id.section_text_field);
                    gpsPull = findViewById(R.id.section_gps);
                    break;
                case 10:
                    slider = findViewById(R.id.section_slider);
                    break;

            }
        }
    }
}
