/*
 * Bridges the host activity to system features: picking a contact, confirming and placing phone
 * calls, email, links, map directions, calendar events, sharing, adding contacts and texting, plus
 * a small on-disk object cache. Most actions build an Intent and hand it to mAct, logging any
 * exception instead of rethrowing. The contact pick and the call are two-step flows: askForContact
 * stores a delegate that onActivityResult later feeds, and call stores pendingCall so that
 * onPermissions can dial once the permission result arrives. cache and load must derive the same
 * file name from a type and id to find each other's data.
 */
package com.norvario.core.base.coordinators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.norvario.core.R;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.ContactItem;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.widget.ImagePickerView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives the activity's result, permission, key and back callbacks through
 * ExtraLifecycleDelegate. Only the contact pick result and the permission code requested in call
 * are acted on.
 */
public class TransactionCoordinator extends Coordinator implements ExtraLifecycleDelegate
{
    private static boolean hasImagePermission;
    public static final int GALLERY_REQUEST = 20;
    public static final int CAMERA_REQUEST = 21;
    /**
     * Request code passed to startActivityForResult in askForContact; onActivityResult only
     * handles this value.
     */
    private static final int CONTACT = 22;
    /**
     * Set by each constructor call, so getInstance returns the most recently built coordinator and
     * stays null until one exists.
     */
    public static TransactionCoordinator instance;
    ReturnDelegate<OCVImage> imageReturnDelegate;
    /**
     * Set by askForContact and invoked from onActivityResult. It must be set before a CONTACT
     * result arrives.
     */
    ReturnDelegate<ContactItem> contactReturnDelegate;
    /** The number confirmed while the phone permission was still being asked for. */
    private String pendingCall;

    public TransactionCoordinator(@NonNull CoordinatorActivity act)
    {
        super(act);

        instance = this;
    }

    public static TransactionCoordinator getInstance()
    {
        return instance;
    }

    public void askForImage(ReturnDelegate<OCVImage> delegate)
    {
        // The non-short-circuit & makes sure both permission requests are issued even if the first
        // returns false; the result is true only when both do.
        hasImagePermission = mAct.permissionCoordinator.requestPermission(37) & mAct.permissionCoordinator.requestPermission(59);

        ImagePickerView imagePickerView = new ImagePickerView(mAct, delegate);

        OCVDialog.createDialog(mAct, "Upload an Image", imagePickerView);
    }

    /**
     * Encodes the bitmap as PNG and returns both the Base64 text and the raw bytes. Base64.DEFAULT
     * inserts line breaks into long output.
     */
    public OCVImage convertBitmap(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return new OCVImage(image, imageBytes);
    }

    /**
     * Serializes the object with Java serialization into a private app file, overwriting any
     * earlier entry with the same name. The name is package name, type and id joined by
     * underscores, each URL-encoded so characters such as "/" cannot form a path. For example,
     * type "news feed" and id "a/b" give "<package>_news+feed_a%2Fb". A null or empty part becomes
     * "null", so it shares a file with the literal string "null". The object must be Serializable,
     * or the write fails and is only logged.
     */
    public boolean cache(String type, String id, Object object)
    {
        String fileName = mAct.getPackageName() + "_" + (mAct.isNullOrEmpty(type) ? "null" : URLEncoder.encode(type)) + "_" + (mAct.isNullOrEmpty(id) ? "null" : URLEncoder.encode(id));

        FileOutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try
        {
            outputStream = mAct.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(object);
        }
        catch (Exception e)
        {
            OCVLog.d("OCV - Caching Error", "Caching error for " + type + " " + id);
        }
        finally
        {
            // Closing the ObjectOutputStream also closes the file stream beneath it. The raw
            // stream is closed on its own only when the object stream was never created.
            if(objectOutputStream != null)
            {
                try
                {
                    objectOutputStream.close();
                }
                catch (IOException e)
                {
                    OCVLog.e("OCV - Error", e.getMessage());
                }
            }
            else if(outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    OCVLog.e("OCV - Error", e.getMessage());
                }
            }
        }

        // Caching failures are only logged
        return true;
    }

    /**
     * Reads back what cache wrote under the same type and id, using an identical naming scheme.
     * Any change to one name expression must be made to the other. Returns null when the file is
     * missing or unreadable, which callers cannot tell apart from a cached null.
     */
    public Object load(String type, String id)
    {
        String fileName = mAct.getPackageName() + "_" + (mAct.isNullOrEmpty(type) ? "null" : URLEncoder.encode(type)) + "_" + (mAct.isNullOrEmpty(id) ? "null" : URLEncoder.encode(id));

        Object obj = null;
        FileInputStream fileInputStream = null;

        try
        {
            fileInputStream = mAct.getApplicationContext().openFileInput(fileName);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            obj = objectInputStream.readObject();

            objectInputStream.close();
        }
        catch (Exception e)
        {
            OCVLog.d("OCV - Caching Error", "Couldn't read cache for " + type + "_" + id);
        }
        finally
        {
            if(fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                    OCVLog.e("OCV - Error", e.getMessage());
                }
            }
        }

        return obj;
    }

    /* Lifecycle */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev)
    {
        // Returning false leaves key events unconsumed, so the activity or other delegates handle
        // them.
        return false;
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data)
    {
        // resultCode is not checked. A cancelled pick arrives with null data, which throws at
        // data.getData() and falls through to the empty-contact path.
        switch(requestCode)
        {
            case CONTACT:
            {
                final ContactItem contact = new ContactItem();

                String name = "";
                String number = "";
                Uri contactData;
                Cursor cursor = null;
                Cursor phones = null;
                String id = "";
                List<String> numbers = new ArrayList<>();

                try
                {
                    contactData = data.getData();
                    id = contactData.getLastPathSegment();
                    // Reads the picked contact's display name first. Its last path segment is the
                    // contact id that selects its phone rows.
                    cursor = mAct.getContentResolver().query(contactData, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        phones = mAct.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ id }, null);

                        if (phones != null)
                        {
                            // "data1" is the column that holds the phone number in these rows.
                            int phoneNumIdx = phones.getColumnIndex("data1");

                            if (phones.moveToFirst())
                            {
                                while (phones.isAfterLast() == false)
                                {
                                    String n = phones.getString(phoneNumIdx);
                                    // Normalizes each number so that different formats of the same
                                    // number collapse into one entry before the duplicate check.
                                    // For example, "+1 (555) 123-4567" becomes "5551234567".
                                    // replace removes every "+1" in the string, not only a leading
                                    // one.
                                    n = n.replace("+1", "");
                                    n = n.replace("(", "");
                                    n = n.replace(")", "");
                                    n = n.replace("-", "");
                                    n = n.replace(" ", "");

                                    if (!numbers.contains(n))
                                    {
                                        numbers.add(n);
                                    }

                                    phones.moveToNext();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    if (phones != null)
                    {
                        phones.close();
                    }

                    try
                    {
                        // With two or more distinct numbers, the user picks one in a dialog. The
                        // contact, including its photo, is then completed and delivered only from
                        // the click handler. Dismissing the dialog delivers nothing.
                        if (numbers.size() > 1)
                        {
                            final CharSequence[] items = numbers.toArray(new String[numbers.size()]);
                            final String fName = name;
                            final String finalId = id;
                            AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                            builder.setTitle("Pick a Number");
                            builder.setItems(items, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    String num = items[i].toString();

                                    num = num.replace("(", "");
                                    num = num.replace(")", "");
                                    num = num.replace("-", "");
                                    num = num.replace(" ", "");

                                    contact.setName(fName);
                                    contact.setNumber(num);

                                    try
                                    {
                                        // Loads the contact's photo through its contact URI and
                                        // stores it as an OCVImage. An IOException leaves the
                                        // contact without an image, but it is still delivered.
                                        Bitmap photo = MediaStore.Images.Media.getBitmap(mAct.getContentResolver(), Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                                String.valueOf(finalId)));

                                        contact.setImage(convertBitmap(photo));
                                    }
                                    catch (IOException e)
                                    {
                                        OCVLog.e("OCV - Error", e.getMessage());
                                    }

                                    contactReturnDelegate.receive(contact);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(true);
                            alert.show();
                        }
                        else
                        {
                            // With no numbers collected, get(0) throws. The outer catch logs it,
                            // and the contact keeps its empty name and number.
                            number = numbers.get(0);
                            number = number.replace("(", "");
                            number = number.replace(")", "");
                            number = number.replace("-", "");
                            number = number.replace(" ", "");

                            contact.setName(name);
                            contact.setNumber(number);

                            try
                            {
                                Bitmap photo = MediaStore.Images.Media.getBitmap(mAct.getContentResolver(), Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                        String.valueOf(id)));

                                contact.setImage(convertBitmap(photo));
                            }
                            catch (IOException e)
                            {
                                OCVLog.e("OCV - Error", e.getMessage());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        OCVLog.d("OCV - Error", e.getMessage());
                    }
                }

                // Reached on every path, including a cancelled pick (null data) or a query
                // failure. The caller therefore always gets a contact, possibly with an empty name
                // and number. With several numbers the click handler delivers it instead.
                if (numbers.size() <= 1) contactReturnDelegate.receive(contact);

                break;
            }
        }
    }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults)
    {
        // Dials only for the request code used in call, only while a confirmed number is pending,
        // and only when the first result is a grant. A denial leaves pendingCall set until the
        // next confirmation replaces it.
        if (requestCode == 46 && pendingCall != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            dial(pendingCall);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Returning false lets the activity handle the back press itself.
        return false;
    }


    /* Transactions */
    public void askForContact(ReturnDelegate<ContactItem> delegate)
    {
        try
        {
            contactReturnDelegate = delegate;

            // ACTION_PICK on the contacts content type lets the user choose a contact; the result
            // returns to onActivityResult under CONTACT. If no app can handle it,
            // startActivityForResult throws, and the user is shown a toast.
            Intent i = new Intent(Intent.ACTION_PICK);

            i.setType(ContactsContract.Contacts.CONTENT_TYPE);
            mAct.startActivityForResult(i, CONTACT);
        }
        catch (Exception e)
        {
            OCVLog.d("OCV - Error", e.getMessage());
            mAct.displayToast("No app found to retrieve contacts from.");
        }
    }

    @SuppressLint("MissingPermission")
    public void call(final String phoneNumber)
    {
        // Asks for confirmation before placing the call. Cancel only closes the dialog, so
        // pendingCall is left unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct, R.style.OCVAlertDialog);
        builder.setTitle("Call " + phoneNumber + "?");
        builder.setPositiveButton("Call", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // Dials now when the permission is held; otherwise onPermissions dials once it is
                // granted.
                pendingCall = phoneNumber;
                if (mAct.permissionCoordinator.requestPermission(46))
                {
                    dial(phoneNumber);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @SuppressLint("MissingPermission")
    private void dial(String phone)
    {
        // Clearing the pending number first keeps a later permission grant from dialing the same
        // number again.
        pendingCall = null;
        try
        {
            // Strips a leading "+1" and then any parentheses or hyphens. For example,
            // "+1(555)123-4567" becomes "5551234567". Spaces are kept. A failure to start the
            // call, including a missing permission, is only logged.
            if(phone.startsWith("+1"))
            {
                phone = phone.substring(2, phone.length());
            }

            phone = phone.replaceAll("[()-]", "");

            Intent call = new Intent(Intent.ACTION_CALL);
            call.setData(Uri.parse("tel:" + phone));
            mAct.startActivity(call);
        }
        catch (Exception e)
        {
            OCVLog.d("OCV - Error", e.getMessage());
        }
    }

    public void email(final String email)
    {
        try
        {
            // Opens a chooser over apps that accept ACTION_SEND, with the address as the single
            // recipient.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ email });
            mAct.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
        catch (Exception e)
        {
            OCVLog.d("OCV - Error", e.getMessage());
        }
    }

    public void openLink(String link)
    {
        try
        {
            if(!link.startsWith("http://") && !link.startsWith("https://"))
            {
                link = "http://" + link;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            mAct.startActivity(browserIntent);
        }
        catch (Exception e)
        {
            OCVLog.d("OCV - Error", e.getMessage());
        }
    }

    public void getDirections(String addr)
    {
        try
        {
            // Builds a Google Maps directions URL with the URL-encoded address as destination. No
            // origin is given, so the maps app or site chooses the starting point.
            addr = "https://www.google.com/maps/dir/?api=1&destination=" + URLEncoder.encode(addr);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addr));
            mAct.startActivity(intent);
        }
        catch (Exception e)
        {
            OCVLog.d("OCV - Error", e.getMessage());
        }
    }

    /**
     * Opens the calendar app's insert screen prefilled from the item. The description goes through
     * mAct.escapeHtml. There is no try block, so a failure to start the activity propagates to the
     * caller.
     */
    public void addCalendarEvent(CalendarItem calendarItem)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, calendarItem.getTitle());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, calendarItem.getAddress());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, mAct.escapeHtml(calendarItem.getDescription()));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarItem.getStartTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarItem.getEndTime());
        mAct.startActivity(intent);
    }

    public void shareApp()
    {
        Intent i = new Intent();

        i.setAction(Intent.ACTION_SEND);
        // The message holds the app name and a share link built from the app ID held by
        // apiCoordinator.
        i.putExtra(Intent.EXTRA_TEXT, String.format("Check out the app, %s, on the Google Play Store or the App Store at %s", mAct.getResources().getString(R.string.app_name), "https://apps.appshare.example/share/" + mAct.apiCoordinator.getAppID()));
        i.setType("text/plain");

        mAct.startActivity(i);
    }

    /**
     * Builds plain-text contact details and passes them to mAct.share. Only non-empty fields are
     * added, in a fixed order: main number, secondary number, email, address, website.
     */
    public void shareContact(OCVItem item)
    {
        String details = "Contact Information for " + item.getTitle() + ": \n";

        if(!mAct.isNullOrEmpty(item.getPhone()))
        {
            details += "\nMain Number: " + item.getPhone();
        }

        if(!mAct.isNullOrEmpty(item.getSecondaryPhone()))
        {
            details += "\nSecondary Number: " + item.getSecondaryPhone();
        }

        if(!mAct.isNullOrEmpty(item.getEmail()))
        {
            details += "\nEmail: " + item.getEmail();
        }

        if(!mAct.isNullOrEmpty(item.getAddress()))
        {
            details += "\nAddress: " + item.getAddress();
        }

        if(!mAct.isNullOrEmpty(item.getUrl()))
        {
            details += "\nWebsite: " + item.getUrl();
        }

        mAct.share("Someone has sent you a contact!\n", details + "\n\n");
    }

    /**
     * Opens the system's new-contact screen prefilled from the item. Every field except the name
     * is added only when non-empty. Request code 1 is not handled in onActivityResult, so the
     * result is ignored.
     */
    public void addContact(OCVItem item)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, item.getTitle());

        if(!mAct.isNullOrEmpty(item.getJobTitle()))
        {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, item.getJobTitle());
        }

        if(!mAct.isNullOrEmpty(item.getPhone()))
        {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getPhone());
        }

        if(!mAct.isNullOrEmpty(item.getSecondaryPhone()))
        {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, item.getSecondaryPhone());
        }

        if(!mAct.isNullOrEmpty(item.getEmail()))
        {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, item.getEmail());
        }

        if(!mAct.isNullOrEmpty(item.getAddress()))
        {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, item.getAddress());
        }

        mAct.startActivityForResult(intent, 1);
    }

    /**
     * Builds one "sms:" URI for all recipients, with parentheses, hyphens and spaces stripped from
     * each number and ", " between numbers. For example, ["(555) 123-4567", "555-9999"] gives
     * "sms: 5551234567, 5559999". An empty list gives just "sms: ". The text travels in the
     * "sms_body" extra.
     */
    public void sendTextMessage(String message, ArrayList<String> numbers)
    {
        final String uriSeperator = ", ";
        StringBuilder uri = new StringBuilder();
        uri.append("sms: ");
        int count = 0;

        for (String number : numbers)
        {
            String n = number;
            n = n.replace("(", "");
            n = n.replace(")", "");
            n = n.replace("-", "");
            n = n.replace(" ", "");

            uri.append(n);
            // The pre-increment count keeps a separator from following the last number.
            if (++count < numbers.size())
            {
                uri.append(uriSeperator);
            }
        }

        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        sendIntent.putExtra("sms_body", message);
        mAct.startActivity(sendIntent);
    }
}
