/*
 * Turns a JSON source into a Vector of SexOffender records, using one of four layouts chosen by
 * sexOffenderType. The static parse builds the parser, records the layout and starts it on
 * AsyncTask's thread pool, and parse(String) does the reading. Within each layout, nested
 * anonymous ParseDelegate handlers all pull tokens from one JSONParser, so any nextToken call in
 * one handler moves the position that every other handler sees. Each record is filled key by key
 * from the matching JSON fields. It is added to the shared items vector through the Delegate
 * passed to parseArray or parseObject.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.models.SexOffender;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ParseDelegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.IOException;
import java.util.Vector;

public class SexOffenderParser extends BaseParser<SexOffender> {
    /**
     * Picks which of the four JSON layouts parse(String) reads. Only the static parse assigns it,
     * and it does so before the task is started, because the switch in parse(String) reads it on
     * the worker thread.
     */
    private SexOffenderType sexOffenderType;

    /**
     * Private, so instances come only from the static parse, which is the one place
     * sexOffenderType is assigned.
     */
    private SexOffenderParser(@Nullable Delegate preDelegate, @Nullable Delegate postDelegate, @NonNull ReturnDelegate<Vector<SexOffender>> returnDelegate, String source) {
        super(preDelegate, postDelegate, returnDelegate, source);
    }

    /**
     * Returns the result of the matching parseRootObject or parseRootArray call, which fills
     * items. Returns null when reading fails with IOException or when sexOffenderType matches none
     * of the cases. Runtime exceptions from malformed values are not caught here.
     */
    @Override
    protected Vector<SexOffender> parse(String source) {
        try {
            // This single JSONParser serves every nested handler below. Each handler's nextToken
            // call advances the shared stream, so the order in which handlers read tokens decides
            // what the next handler receives.
            final JSONParser rootParser = new JSONParser(getSourceString(source));
            // Final so the anonymous handlers can capture it. Every layout appends its finished
            // records here, and it is what parseRootObject or parseRootArray is given to return.
            final Vector<SexOffender> items = new Vector<>();
            // Each case returns, so no case falls through into the next. A type outside these four
            // skips the switch and reaches the null return after the try.
            switch (sexOffenderType){
                case GEORGIA: {
                    // GEORGIA: a root object whose fields hold arrays of offender data.
                    return rootParser.parseRootObject(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser parser, JsonToken token) throws IOException {
                            // Because && short-circuits, nextToken runs only after a FIELD_NAME
                            // and moves onto that field's value. When the value is anything but an
                            // array, the token just read is left unhandled and the root loop goes
                            // on.
                            if (token.equals(JsonToken.FIELD_NAME) && rootParser.nextToken().equals(JsonToken.START_ARRAY)) {
                                // One record is made per array-valued field of the root, before
                                // that array is entered. Every key found anywhere inside that
                                // array writes into this same offender.
                                final SexOffender offender = new SexOffender(null, 0, 0);
                                // The first Delegate is where the record is appended to items; the
                                // second receives the tokens read inside the array.
                                rootParser.parseArray(new Delegate() {
                                    @Override
                                    public void execute() {
                                        // The offender instance itself is added, so any later
                                        // write to it also shows through items.
                                        items.add(offender);
                                    }
                                }, new ParseDelegate() {
                                    @Override
                                    public void parse(JsonParser parser, JsonToken token) throws IOException {
                                        if (token.equals(JsonToken.FIELD_NAME)) {
                                            // The value token is read before the switch so each
                                            // case can test its type, while getCurrentName still
                                            // reports the key it belongs to. For a key with no
                                            // case below, the value token is consumed here and
                                            // then ignored.
                                            JsonToken currentToken = rootParser.nextToken();
                                            switch (parser.getCurrentName()) {
                                                // streetNumber starts the address, and street, city,
                                                // state and zipCode append to whatever it holds.
                                                // With the keys in that order, "12", "Main St",
                                                // "Macon", "GA" and "31201" build "12 Main St,
                                                // Macon, GA 31201". A later "address" key replaces
                                                // the whole built string, so the result depends on
                                                // key order.
                                                case "streetNumber":
                                                    // Every key in this handler accepts only string
                                                    // values; a null, number or boolean leaves the field
                                                    // as it was.
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setAddress(parser.getText());
                                                    }
                                                    break;
                                                // The whole name text is used both as the first name
                                                // and as the title; it is not split into parts here.
                                                case "name":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setFirstName(parser.getText());
                                                        offender.setTitle(parser.getText());
                                                    }
                                                    break;
                                                // Coordinates in this layout must be JSON strings
                                                // and are stored as their text; a numeric coordinate
                                                // token does not match VALUE_STRING and is skipped.
                                                case "latitude":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setLatitude(parser.getText());
                                                    }
                                                    break;
                                                case "longitude":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setLongitude(parser.getText());
                                                    }
                                                    break;
                                                case "address":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setAddress(parser.getText());
                                                    }
                                                    break;
                                                case "crime":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setCrime(parser.getText());
                                                    }
                                                    break;
                                                // Weight and height are kept exactly as sent, as
                                                // text.
                                                case "weight":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setWeight(parser.getText());
                                                    }
                                                    break;
                                                case "height":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setHeight(parser.getText());
                                                    }
                                                    break;
                                                case "hairColor":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setHair(parser.getText());
                                                    }
                                                    break;
                                                case "race":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setRace(parser.getText());
                                                    }
                                                    break;
                                                case "sex":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setSex(parser.getText());
                                                    }
                                                    break;
                                                case "street":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setAddress(offender.getAddress() + " " + parser.getText());
                                                    }
                                                    break;
                                                // City and state are each joined with a comma and a
                                                // space, while street and zipCode are joined with a
                                                // plain space.
                                                case "city":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setAddress(offender.getAddress() + ", " + parser.getText());
                                                    }
                                                    break;
                                                case "state":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setAddress(offender.getAddress() + ", " + parser.getText());
                                                    }
                                                    break;
                                                case "zipCode":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setAddress(offender.getAddress() + " " + parser.getText());
                                                    }
                                                    break;
                                                case "resVerificationDate":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setReVerificationDate(parser.getText());
                                                    }
                                                    break;
                                                case "registrationDate":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setRegistrationDate(parser.getText());
                                                    }
                                                    break;
                                                // GEORGIA stores convictionDate directly, while
                                                // ALABAMA maps its offenseDate key to the same
                                                // field.
                                                case "convictionDate":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setConvictionDate(parser.getText());
                                                    }
                                                    break;
                                                case "eyeColor":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setEyeColor(parser.getText());
                                                    }
                                                    break;
                                                case "birthDate":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setBirthDate(parser.getText());
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // ALABAMA: the root is read with parseRootArray. A record is made for each
                // FIELD_NAME whose value starts an object.
                case ALABAMA: {
                    return rootParser.parseRootArray(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser parser, JsonToken token) throws IOException {
                            // As in GEORGIA, nextToken runs only after a FIELD_NAME; values that
                            // are not objects are not read further here.
                            if (token.equals(JsonToken.FIELD_NAME) && rootParser.nextToken().equals(JsonToken.START_OBJECT)) {
                                // Created per object, so each such object becomes its own record,
                                // unlike GEORGIA's one record per array.
                                final SexOffender offender = new SexOffender(null, 0, 0);
                                rootParser.parseObject(new Delegate() {
                                    @Override
                                    public void execute() {
                                        // Appended through parseObject's first Delegate, one entry
                                        // per object.
                                        items.add(offender);
                                    }
                                }, new ParseDelegate() {
                                    @Override
                                    public void parse(JsonParser parser, JsonToken token) throws IOException {
                                        if (token.equals(JsonToken.FIELD_NAME)) {
                                            JsonToken currentToken = rootParser.nextToken();
                                            switch (parser.getCurrentName()) {
                                                case "latitude":
                                                    // As in GEORGIA, ALABAMA coordinates are accepted
                                                    // only as JSON strings.
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setLatitude(parser.getText());
                                                    }
                                                    break;
                                                case "longitude":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setLongitude(parser.getText());
                                                    }
                                                    break;
                                                case "address":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setAddress(parser.getText());
                                                    }
                                                    break;
                                                // ALABAMA's keys differ from GEORGIA's. charges is
                                                // stored as the crime, gender as the sex, and
                                                // offenseDate (below) as the conviction date.
                                                case "charges":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setCrime(parser.getText());
                                                    }
                                                    break;
                                                // As in GEORGIA, the full name text goes to both the
                                                // first name and the title.
                                                case "name":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setFirstName(parser.getText());
                                                        offender.setTitle(parser.getText());
                                                    }
                                                    break;
                                                case "race":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setRace(parser.getText());
                                                    }
                                                    break;
                                                case "gender":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setSex(parser.getText());
                                                    }
                                                    break;
                                                case "hairColor":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setHair(parser.getText());
                                                    }
                                                    break;
                                                case "eyeColor":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setEyeColor(parser.getText());
                                                    }
                                                    break;
                                                case "registrationDate":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setRegistrationDate(parser.getText());
                                                    }
                                                    break;
                                                case "offenseDate":
                                                    if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                        offender.setConvictionDate(parser.getText());
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // FLORIDA: a root object whose array-valued fields list one object per offender.
                case FLORIDA: {
                    return rootParser.parseRootObject(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser parser, JsonToken token) throws IOException {
                            if (token.equals(JsonToken.FIELD_NAME) && rootParser.nextToken().equals(JsonToken.START_ARRAY)) {
                                // Nothing is done when the array itself ends; records are appended
                                // per element object instead.
                                rootParser.parseArray(new Delegate() {
                                    @Override
                                    public void execute() {

                                    }
                                }, new ParseDelegate() {
                                    @Override
                                    public void parse(JsonParser parser, JsonToken token) throws IOException {
                                        // Only object elements start a record; strings, numbers or
                                        // nested arrays placed directly in the list are passed
                                        // over.
                                        if (token.equals(JsonToken.START_OBJECT)) {
                                            // A fresh record for each element object, filled by
                                            // the handler below.
                                            final SexOffender offender = new SexOffender(null, 0, 0);
                                            rootParser.parseObject(new Delegate() {
                                                @Override
                                                public void execute() {
                                                    // Appends this element's record. The empty delegate
                                                    // on the enclosing array adds nothing further.
                                                    items.add(offender);
                                                }
                                            }, new ParseDelegate() {
                                                @Override
                                                public void parse(JsonParser parser, JsonToken token) throws IOException {
                                                    if (token.equals(JsonToken.FIELD_NAME)) {
                                                        JsonToken currentToken = rootParser.nextToken();
                                                        switch (parser.getCurrentName()) {
                                                            // Coordinates are read only as VALUE_NUMBER_FLOAT,
                                                            // so an integer or quoted coordinate is skipped.
                                                            // The number's text is stored as it appears in the
                                                            // source, so no digits are lost.
                                                            case "latitude":
                                                                if (currentToken.equals(JsonToken.VALUE_NUMBER_FLOAT)) {
                                                                    offender.setLatitude(parser.getText());
                                                                }
                                                                break;
                                                            case "longitude":
                                                                if (currentToken.equals(JsonToken.VALUE_NUMBER_FLOAT)) {
                                                                    offender.setLongitude(parser.getText());
                                                                }
                                                                break;
                                                            // Recases to an initial capital, so "SMITH" becomes
                                                            // "Smith". The title is rebuilt from the first name
                                                            // held at this point, giving "Smith, John" when
                                                            // FIRST_NAME came earlier. An empty value is
                                                            // skipped.
                                                            case "LAST_NAME":
                                                                // The isEmpty test also keeps charAt(0) from
                                                                // throwing on an empty string. Only the rest of the
                                                                // text is lower-cased and the first character is
                                                                // kept as given, so "mCDONALD" becomes "mcdonald".
                                                                if (currentToken.equals(JsonToken.VALUE_STRING) && !parser.getText().isEmpty()) {
                                                                    offender.setLastName(parser.getText().charAt(0) + parser.getText().substring(1).toLowerCase());
                                                                    offender.setTitle(offender.getLastName() + ", " + offender.getFirstName());
                                                                }
                                                                break;
                                                            // Same recasing as LAST_NAME, and an empty value is
                                                            // skipped likewise. The title includes the last name
                                                            // when one is already held, so when FIRST_NAME follows
                                                            // LAST_NAME the title is still "Smith, John".
                                                            case "FIRST_NAME":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING) && !parser.getText().isEmpty()) {
                                                                    offender.setFirstName(parser.getText().charAt(0) + parser.getText().substring(1).toLowerCase());
                                                                    // The null check means a FIRST_NAME read before any
                                                                    // LAST_NAME titles the record with the first name
                                                                    // alone, for example "John".
                                                                    offender.setTitle(offender.getLastName() == null ? offender.getFirstName() : offender.getLastName() + ", " + offender.getFirstName());
                                                                }
                                                                break;
                                                            // Identifier keys are kept only when sent as JSON
                                                            // strings; a numeric PERSON_NBR or DC_NUMBER token
                                                            // is skipped.
                                                            case "PERSON_NBR":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setPersonNumber(parser.getText());
                                                                }
                                                                break;
                                                            case "DC_NUMBER":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setDcNumber(parser.getText());
                                                                }
                                                                break;
                                                            // Lower-case keys such as address, registrationDate
                                                            // and resVerificationDate sit beside the upper-case
                                                            // ones. Matching is exact and case-sensitive, so
                                                            // "ADDRESS" would not match here.
                                                            case "address":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setAddress(parser.getText());
                                                                }
                                                                break;
                                                            // Physical traits use upper-case keys in this layout
                                                            // and feed the same setters the other layouts use.
                                                            case "RACE":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setRace(parser.getText());
                                                                }
                                                                break;
                                                            case "SEX":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setSex(parser.getText());
                                                                }
                                                                break;
                                                            case "HAIR":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setHair(parser.getText());
                                                                }
                                                                break;
                                                            case "EYE_COLOR":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setEyeColor(parser.getText());
                                                                }
                                                                break;
                                                            case "registrationDate":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setRegistrationDate(parser.getText());
                                                                }
                                                                break;
                                                            case "resVerificationDate":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setReVerificationDate(parser.getText());
                                                                }
                                                                break;
                                                            // PERM_ADDRESS_ADDED writes the same registration
                                                            // date as registrationDate, so whichever of the two
                                                            // keys comes later in the object wins.
                                                            case "PERM_ADDRESS_ADDED":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setRegistrationDate(parser.getText());
                                                                }
                                                                break;
                                                            case "IMAGE_URL":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setImageUrl(parser.getText());
                                                                }
                                                                break;
                                                            case "HEIGHT":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setHeight(parser.getText());
                                                                }
                                                                break;
                                                            case "WEIGHT":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setWeight(parser.getText());
                                                                }
                                                                break;
                                                            // BIRTH_DATE is the last key handled; any other
                                                            // key's value token was already consumed by the
                                                            // nextToken call and is ignored.
                                                            case "BIRTH_DATE":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setBirthDate(parser.getText());
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // COLORADO: same nesting as FLORIDA, a root object whose array fields hold one
                // object per offender.
                case COLORADO: {
                    return rootParser.parseRootObject(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser parser, JsonToken token) throws IOException {
                            if (token.equals(JsonToken.FIELD_NAME) && rootParser.nextToken().equals(JsonToken.START_ARRAY)) {
                                // Empty for the same reason as in FLORIDA: records are added per
                                // object, not per array.
                                rootParser.parseArray(new Delegate() {
                                    @Override
                                    public void execute() {

                                    }
                                }, new ParseDelegate() {
                                    @Override
                                    public void parse(JsonParser parser, JsonToken token) throws IOException {
                                        if (token.equals(JsonToken.START_OBJECT)) {
                                            // One record per element object, appended through the
                                            // first Delegate of parseObject below.
                                            final SexOffender offender = new SexOffender(null, 0, 0);
                                            rootParser.parseObject(new Delegate() {
                                                @Override
                                                public void execute() {
                                                    items.add(offender);
                                                }
                                            }, new ParseDelegate() {
                                                @Override
                                                public void parse(JsonParser parser, JsonToken token) throws IOException {
                                                    if (token.equals(JsonToken.FIELD_NAME)) {
                                                        JsonToken currentToken = rootParser.nextToken();
                                                        switch (parser.getCurrentName()) {
                                                            // COLORADO sends one combined name string, which is
                                                            // split into its parts below.
                                                            case "name":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    // Expected format: "Last, First Middle"
                                                                    String name = parser.getText();
                                                                    // "Doe, John Allen" gives last name "Doe", first
                                                                    // name "John" and middle name "Allen"; any words
                                                                    // after the second are dropped, while the title
                                                                    // keeps the full string. A name without ", ", or one
                                                                    // like "Doe, " whose trailing empty part split
                                                                    // removes, leaves a single element, so only the
                                                                    // last name is set.
                                                                    String[] parts = name.split(", ");
                                                                    // split always returns at least one element, so
                                                                    // parts[0] exists. An empty name gives an empty last
                                                                    // name.
                                                                    offender.setLastName(parts[0]);
                                                                    if (parts.length > 1) {
                                                                        // Only the first space-separated word after the
                                                                        // comma becomes the first name. With two spaces, as
                                                                        // in "Doe,  John", the first word is empty, because
                                                                        // split keeps a leading empty string.
                                                                        offender.setFirstName(parts[1].split(" ")[0]);
                                                                    }
                                                                    // The same split is done again here, and a middle
                                                                    // name is set only when a second word exists.
                                                                    if (parts.length > 1 && parts[1].split(" ").length > 1) {
                                                                        offender.setMiddleName(parts[1].split(" ")[1]);
                                                                    }
                                                                    // The title keeps the source text unchanged,
                                                                    // whatever the split found.
                                                                    offender.setTitle(name);
                                                                }
                                                                break;
                                                            // As in FLORIDA, coordinates must be float tokens
                                                            // and are stored as their source text.
                                                            case "latitude":
                                                                if (currentToken.equals(JsonToken.VALUE_NUMBER_FLOAT)) {
                                                                    offender.setLatitude(parser.getText());
                                                                }
                                                                break;
                                                            case "longitude":
                                                                if (currentToken.equals(JsonToken.VALUE_NUMBER_FLOAT)) {
                                                                    offender.setLongitude(parser.getText());
                                                                }
                                                                break;
                                                            // COLORADO names its address key
                                                            // lastReportedAddress; a plain address key is not
                                                            // read in this layout.
                                                            case "lastReportedAddress":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setAddress(parser.getText());
                                                                }
                                                                break;
                                                            // Age is kept only when sent as a JSON string; a
                                                            // numeric age token is skipped.
                                                            case "age":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setAge(parser.getText());
                                                                }
                                                                break;
                                                            case "weight":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setWeight(parser.getText());
                                                                }
                                                                break;
                                                            case "height":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setHeight(parser.getText());
                                                                }
                                                                break;
                                                            case "race":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setRace(parser.getText());
                                                                }
                                                                break;
                                                            // gender fills the sex field, as in ALABAMA.
                                                            case "gender":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setSex(parser.getText());
                                                                }
                                                                break;
                                                            case "hair":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setHair(parser.getText());
                                                                }
                                                                break;
                                                            case "eyes":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setEyeColor(parser.getText());
                                                                }
                                                                break;
                                                            // setJurisdiction is called only in this layout. The
                                                            // image key below fills the same image URL that
                                                            // FLORIDA reads from IMAGE_URL.
                                                            case "jurisdiction":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setJurisdiction(parser.getText());
                                                                }
                                                                break;
                                                            case "image":
                                                                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                                                                    offender.setImageUrl(parser.getText());
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } catch (IOException e) {
            // A read failure is only printed. The method then returns null, not any records
            // gathered before the failure.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point: builds a parser with the given delegates and source, records the layout and
     * starts it as an AsyncTask.
     */
    public static void parse(@Nullable Delegate preDelegate, @Nullable Delegate postDelegate, @NonNull ReturnDelegate<Vector<SexOffender>> returnDelegate, String source, SexOffenderType sexOffenderType) {
        SexOffenderParser parser = new SexOffenderParser(preDelegate, postDelegate, returnDelegate, source);
        // Set before the task starts, because parse(String) reads this field on the worker thread.
        parser.sexOffenderType = sexOffenderType;
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks rather than
        // queueing on the default serial executor.
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
