/*
 * Opens an outbound action chosen by a type string. Each execute run first records an analytics
 * key, then opens a social app or web page or an email chooser, or passes the request on: phone,
 * text, share and link requests go to the activity's transactionCoordinator, and contacts go to
 * its fragmentCoordinator. Most app targets first try an app-specific URI or package and fall back
 * to a web URL when that attempt throws. Each call to execute repeats the analytics calls.
 */
package com.norvario.core.transactions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Collections;

/**
 * SocialMediaDelegate is an implemented delegate object for the purpose of opening an intent linking out of the app.
 */
public class SocialMediaDelegate implements Delegate {
    // IMPLEMENTATION SPECIFIC
    String type, message, title, id;
    /**
     * Hosting activity that every branch uses to start intents, record analytics or reach the
     * coordinators, so it must be non-null whenever execute runs.
     */
    CoordinatorActivity context;



    /**
     * What id means depends on type: a page id, screen name, status id, full URI, email address,
     * phone number or feed value. type must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public SocialMediaDelegate(CoordinatorActivity context, String type, String title, String id) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.context = context;
    }

    /**
     * The constructor does not take message, so it stays null until setMessage is called.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Most cases pass the same key twice to addFeatureKey and then to openFeature. The key is
     * title with its spaces removed plus a platform suffix, so title "City Hall" with type
     * "facebook" gives "CityHallFacebook". replaceAll matches only the space character, so tabs
     * and other whitespace stay in the key.
     */
    @Override
    public void execute() {

        // Matching is exact and case-sensitive, so a value such as "Facebook" falls through to the
        // default branch.
        switch (type) {
            case "facebook":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Facebook",
                        title.replaceAll(" ", "") + "Facebook");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Facebook");

                try
                {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent feedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
                    context.startActivity(feedIntent);
                }
                catch (Exception e)
                {
                    Intent feedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
                    context.startActivity(feedIntent);
                }
                break;

            // Records the same "Facebook" key as the facebook case, so both types count as one
            // feature.
            case "facebookPost":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Facebook",
                        title.replaceAll(" ", "") + "Facebook");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Facebook");

                try
                {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // Keeps the part before the first '_', e.g. "123_456" -> "123". With no '_',
                    // indexOf is -1 and substring throws, so the web URL uses the full id. The
                    // trimmed value is kept in a local, so the field always holds the full id. When
                    // the app is absent, getPackageInfo throws first and nothing is trimmed.
                    String pageId = id.substring(0, id.indexOf('_'));
                    Intent feedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
                    context.startActivity(feedIntent);
                }
                catch (Exception e)
                {
                    Intent feedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
                    context.startActivity(feedIntent);
                }
                break;
            // twitterSp has no body of its own and runs the twitter branch.
            case "twitterSp":
            case "twitter":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Twitter",
                        title.replaceAll(" ", "") + "Twitter");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Twitter");

                try {
                    Intent twIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + id));
                    context.startActivity(twIntent);
                } catch (Exception e) {
                    Intent twIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + id));
                    context.startActivity(twIntent);
                }
                break;

            case "twitterPost":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Twitter",
                        title.replaceAll(" ", "") + "Twitter");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Twitter");

                try {
                    Intent twIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?id=" + id));
                    context.startActivity(twIntent);
                } catch (Exception e) {
                    Intent twIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + title.substring(1)+ "/status/" + id));
                    context.startActivity(twIntent);
                }
                break;

            case "youtube":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Youtube",
                        title.replaceAll(" ", "") + "Youtube");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Youtube");

                try {
                    // id must already be a complete URI; no scheme or prefix is added.
                    Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                    // Pinning the package makes startActivity throw ActivityNotFoundException when
                    // the YouTube app is absent. The catch then sends the same URI with no
                    // package, so any handler can open it.
                    ytIntent.setPackage("com.google.android.youtube");
                    ytIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(ytIntent);
                } catch (ActivityNotFoundException e) {
                    Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                    ytIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(ytIntent);
                }
                break;

            case "periscope":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Periscope",
                        title.replaceAll(" ", "") + "Periscope");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Periscope");

                try{
                    // Only ActivityNotFoundException triggers the http fallback; any other
                    // exception propagates out of execute.
                    Intent perIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("pscp://add/" + id));
                    perIntent.setPackage("tv.periscope.android");
                    context.startActivity(perIntent);
                } catch (ActivityNotFoundException e) {
                    Intent perIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://periscope.tv/" + id));
                    perIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(perIntent);
                }

                break;

            case "snapchat":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Snapchat",
                        title.replaceAll(" ", "") + "Snapchat");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Snapchat");

                try{
                    // Both attempts use the same add/ path. The first is limited to the Snapchat
                    // package, and the fallback drops the package and switches to http.
                    Intent snapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + id));
                    snapIntent.setPackage("com.snapchat.android");
                    snapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(snapIntent);
                } catch (ActivityNotFoundException e) {
                    Intent snapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://snapchat.com/add/" + id));
                    snapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(snapIntent);
                }
                break;

            case "vimeo":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Vimeo",
                        title.replaceAll(" ", "") + "Vimeo");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Vimeo");
                try{
                    Intent vimIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vimeo://app.vimeo.com/" + id));
                    vimIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(vimIntent);
                } catch (ActivityNotFoundException e) {
                    Intent vimIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vimeo.com/" + id));
                    vimIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(vimIntent);
                }
                break;

            case "linkedIn":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "LinkedIn",
                        title.replaceAll(" ", "") + "LinkedIn");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "LinkedIn");
                // id is opened as a full URI with no try block, so an ActivityNotFoundException is
                // not caught here.
                Intent linkedInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                linkedInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(linkedInIntent);
                break;

            case "pinterest":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Pinterest",
                        title.replaceAll(" ", "") + "Pinterest");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Pinterest");
                try
                {
                    Intent pintIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://www.pinterest.com/" + id));
                    context.startActivity(pintIntent);
                }
                catch (Exception e)
                {
                    Intent pintIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/" + id));
                    context.startActivity(pintIntent);
                }
                break;

            case "googlePlus":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "GooglePlus",
                        title.replaceAll(" ", "") + "GooglePlus");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "GooglePlus");
                Intent gIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                gIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gIntent);
                break;

            case "instagram":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Instagram",
                        title.replaceAll(" ", "") + "Instagram");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Instagram");

                try{
                    // The app attempt adds the _u/ path and pins the Instagram package. If that
                    // fails, the plain profile URL goes to any handler.
                    Intent instIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + id));
                    instIntent.setPackage("com.instagram.android");
                    context.startActivity(instIntent);
                } catch (ActivityNotFoundException e) {
                    Intent instIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + id));
                    context.startActivity(instIntent);
                }
                break;

            case "email":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Email",
                        title.replaceAll(" ", "") + "Email");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Email");

                try{
                    // The message/rfc822 type limits the chooser to apps that accept that MIME
                    // type. EXTRA_EMAIL expects a String array, so the single address in id is
                    // wrapped in one.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { id });
                    context.startActivity(Intent.createChooser(emailIntent, "Send mail in:"));
                } catch (Exception e) {
                    // A failure here shows a toast and logs the error instead of propagating.
                    context.displayToast("There are no email clients installed.");
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }

                break;

            case "phone":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Phone",
                        title.replaceAll(" ", "") + "Phone");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Phone");
                try{
                    // Failures in call are logged and not rethrown, so execute returns normally.
                    context.transactionCoordinator.call(id);
                } catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;

            case "text":
                // Unlike the other cases, this key comes from id: id "555 0100" gives
                // "5550100Text". title is passed as the first argument, and id is the only entry
                // of a mutable ArrayList.
                AnalyticsManager.addFeatureKey(id.replaceAll(" ", "") + "Text",
                        id.replaceAll(" ", "") + "Text");
                AnalyticsManager.openFeature(context, id.replaceAll(" ", "") + "Text");

                try{
                    context.transactionCoordinator.sendTextMessage(title, new ArrayList<>(
                            Collections.singletonList(id)));
                }catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;

            case "contacts":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Contacts",
                        title.replaceAll(" ", "") + "Contacts");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Contacts");
                // Stays inside the app and opens the contacts fragment, with title under "title"
                // and id under "feed".
                context.fragmentCoordinator.newFragment(ContactsFragment.newInstance(context,
                        new OCVArgs(new SerialPair("title", title), new SerialPair("feed", id))));
                break;

            case "share":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Share",
                        title.replaceAll(" ", "") + "Share");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Share");
                try{
                    context.transactionCoordinator.shareApp();
                } catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;

            // Any type not listed above is recorded as a "Website" feature, and id is passed to
            // openLink; failures are logged.
            default:
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Website",
                        title.replaceAll(" ", "") + "Website");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Website");
                try{
                    context.transactionCoordinator.openLink(id);
                } catch (Exception e) {
                    OCVLog.e("OCV - Social Media Error", e.getMessage());
                }
                break;
        }
    }
}
