/*
 * Builds one main menu holding every row of ITEMS plus a submenu "sm", then taps each item in turn
 * and checks what opens. That is a fragment whose OCVArgs hold the expected arguments, a new
 * showing dialog whose front window shows a text or view class, or a started Intent with the
 * expected action and data. After each tap every dialog is dismissed and the fragment stack is
 * popped back to the menu, so each check starts from the same screen. A second test walks a
 * PIN-gated item through a wrong PIN, the right one and a repeat tap.
 */
package com.norvario.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.utility.OCVArgs;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tapping a menu item runs ManifestActionRunner.runFeature: each type opens its screen with its arguments. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemsTest {

    static final String U = "https://apps.vendor.example/feed/main/";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Title, the item's other keys, then what opens: a screen with arguments, a dialog showing a text or view, or an Intent. */
    static final String[][] ITEMS = {
            {"Blog", "'type':'0','subtype':'15','url':'U/b','formAutofillFieldID':'fld','analyticsName':'an'",
                    "BlogFragment;feed=U/b;showDates=true;bigCell=true;openToWebView=true;formAutofillFieldID=fld;analyticsID=an"},
            {"People", "'type':'1','subtype':'2','url':'U/c'", "ContactsFragment;feed=U/c;hasSearch=true;911popup=true"},
            {"Page", "'type':'2','url':'U/p'", "PageFragment;feed=U/p"},
            {"Social", "'type':'3','subtype':'0','url':'https://apps.vendor.example/feed/social/main/links'", "dialog;Social"},
            {"Map", "'type':'4','url':'U/m'", "MapFragment;feed=U/m"},
            {"Form", "'type':'5','url':'U/f'", "FormFragment;form=U/f"},
            {"Web", "'type':'6','subtype':'0','url':'U/w'", "WebviewFragment;link=U/w"},
            {"Link", "'type':'6','subtype':'1','url':'https://www.example.org/'", "intent;android.intent.action.VIEW;https://www.example.org/"},
            {"Where", "'type':'7'", "WhereAmIFragment;title=Where"},
            {"Alerts", "'type':'8'", "PushHistoryFragment;title=Alert History"},
            {"Weather", "'type':'9'", "WeatherFragment;lat=35.0;lon=-85.0;city=Town"},
            {"GCal", "'type':'10','url':'town'", "GCalendarFragment;feed=town"},
            {"Help", "'type':'12','url':'U/h'", "dialog;Slider"},
            {"Plan", "'type':'13','subtype':'2','url':'U/e'", "EmergencyPlanFragment;feed=U/e;type=2"},
            {"Offenders", "'type':'14','subtype':'1','url':'U/o'", "MapFragment;feed=U/o;type=COLORADO"},
            {"Menu", "'type':'15','url':'x','submenuID':'sm'", "dialog;Inner"},
            {"Sheet", "'type':'25','subtype':'1','url':'x','submenuID':'sm'", "dialog;Sheet"},
            {"Full", "'type':'34','subtype':'0','url':'x','submenuID':'sm'", "dialog;Subtitle"},
            {"Prefs", "'type':'16'", "SettingsFragment;vertical=city"},
            {"Digest", "'type':'17'", "dialog;DigestView"},
            {"Share", "'type':'18'", "intent;android.intent.action.SEND"},
            {"Other", "'type':'19','androidURL':'com.example.other'", "intent;android.intent.action.VIEW;market://details?id=com.example.other"},
            {"Events", "'type':'22','url':'U/cal'", "CalendarFragment;feed=U/cal"},
            {"Photos", "'type':'26','url':'U/g','analyticsName':'ph'", "GalleryFragment;feed=U/g;analyticsID=ph"},
            {"Inmates", "'type':'30','subtype':'2','url':'U/i','formDetailID':'fd'", "InmateSearchFragment;feed=U/i;form=fd;subtype=2;apiKey=k1"},
            {"Assets", "'type':'31'", "AssetTrackerFragment;title=Assets"},
            {"PDF", "'type':'33','url':'U/x.pdf','analyticsName':'pdf'", "PDFViewerFragment;link=U/x.pdf;analyticsID=pdf"},
            {"FAQ", "'type':'35','subtype':'1','url':'U/q'", "FAQFragment;feed=U/q;subtype=1"},
            {"Videos", "'type':'37','url':'PL1','analyticsName':'yt'", "YouTubePlaylistFragment;playlistId=PL1;analyticsID=yt"},
            {"QR", "'type':'38','subtype':'1'", "QRReaderFragment;internal=1"},
    };

    @Test
    public void eachTypeOpensItsScreenWithItsArguments() throws Exception {
        // Joins the rows into one comma-separated list of item objects, for example
        // {'title':'Page','type':'2','url':'U/p'}. The separator is added only once the builder is
        // non-empty.
        StringBuilder items = new StringBuilder();
        for (String[] item : ITEMS)
            items.append(items.length() > 0 ? "," : "").append("{'title':'").append(item[0]).append("',").append(item[1]).append("}");
        // The manifest's defaults feed the expectations. defaultLat, defaultLong and
        // weatherCountyName give Weather's lat=35.0, lon=-85.0 and city=Town; vertical gives
        // Prefs' vertical=city; xAPIKey gives Inmates' apiKey=k1. Submenu sm, titled Subtitle with
        // the single item Inner, is what the Menu, Sheet and Full rows point to.
        App app = MainScreenTest.start(("'menuType':'0','layout':['section1'],'defaultLat':'35.0','defaultLong':'-85.0','weatherCountyName':'Town',"
                        + "'vertical':'city','xAPIKey':'k1','build':{'zero':[],'one':[" + items + "]}").replace("U/", U),
                "{'sm':{'title':'Subtitle','items':[{'title':'Inner','type':'16'}]}}");
        final List<Fragment> created = new ArrayList<>();
        // Records the fragments created from here on, skipping ManifestFragment so the menu's own
        // fragment is never taken for the opened screen. The false argument leaves child fragment
        // managers out.
        app.activity().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (!(f instanceof ManifestFragment))
                    created.add(f);
            }
        }, false);
        for (String[] item : ITEMS) {
            String[] expected = item[2].replace("U/", U).split(";");
            // Forgets the fragments from the previous item, then drains the activities started by
            // earlier taps so the intent read after this tap is this item's own.
            created.clear();
            while (shadowOf(app.activity()).getNextStartedActivity() != null) ;
            // Kept so a dialog opened by this tap can be told apart from one left over from an
            // earlier tap.
            Dialog before = ShadowDialog.getLatestDialog();
            app.tap(item[0]);
            if (expected[0].equals("dialog")) {
                assertTrue(item[0], ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
                assertTrue(item[0] + ": " + app.texts(), has(app.top(), expected[1]));
            } else if (expected[0].equals("intent")) {
                Intent intent = shadowOf(app.activity()).getNextStartedActivity();
                // Permission requests can be started ahead of the item's own intent. They are
                // skipped so the action compared is the item's.
                while (intent != null && intent.getAction().contains("REQUEST_PERMISSIONS"))
                    intent = shadowOf(app.activity()).getNextStartedActivity();
                assertNotNull(item[0], intent);
                assertEquals(item[0], expected[1], intent.getAction());
                // The data string is compared only when the expectation has a third field; Share
                // checks the action alone.
                if (expected.length > 2)
                    assertEquals(item[0], expected[2], intent.getDataString());
            } else {
                assertTrue(item[0] + " opened nothing", created.size() > 0);
                assertEquals(item[0], expected[0], created.get(0).getClass().getSimpleName());
                // The arguments sit under the key "args" as OCVArgs. Each is compared through
                // String.valueOf, so a boolean true matches "true" and an absent key gives "null".
                Map<String, ?> args = ((OCVArgs) created.get(0).getArguments().getSerializable("args")).getArguments();
                for (int i = 1; i < expected.length; i++)
                    assertEquals(item[0] + " " + expected[i], expected[i].split("=", 2)[1], String.valueOf(args.get(expected[i].split("=", 2)[0])));
            }
            for (Dialog d : ShadowDialog.getShownDialogs())
                d.dismiss();
            // The stack's bottom entry is the menu, so popping down to one entry returns to it for
            // the next item.
            while (app.activity().fragmentCoordinator.getFragStack().size() > 1)
                app.activity().fragmentCoordinator.popBackStack();
            app.settle();
        }
    }

    /** Whether a view under v shows text or is of the class named so. */
    static boolean has(View v, String textOrClass) {
        // A match on the class's simple name lets an expectation such as DigestView name a view
        // class instead of a text. The recursion then checks every child the same way.
        if (v.getClass().getSimpleName().equals(textOrClass) || App.find(v, textOrClass) != null)
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (has(((ViewGroup) v).getChildAt(i), textOrClass))
                    return true;
        return false;
    }

    @Test
    public void pinProtectedItemOpensOnlyWithTheRightPinAndRemembersIt() throws Exception {
        // The only item carries pinID council, and the submenus object is empty.
        App app = MainScreenTest.start("'menuType':'0','layout':['section1'],'build':{'zero':[],'one':[{'title':'Secret','type':'16','pinID':'council'}]}", "{}");
        app.tap("Secret").type("PIN", "1111").tap("Submit");
        // The PIN check goes out as a request, so this settles up to 20 times until a toast
        // appears.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++)
            app.settle();
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains("Enter PIN"));
        // After the wrong PIN the prompt stays open and the menu stays on top of the stack.
        assertTrue(app.activity().fragmentCoordinator.getFragStack().peek() instanceof ManifestFragment);

        app.type("PIN", "4321").tap("Submit");
        for (int i = 0; i < 20 && !(app.activity().fragmentCoordinator.getFragStack().peek() instanceof SettingsFragment); i++)
            app.settle();
        assertTrue(app.activity().fragmentCoordinator.getFragStack().peek() instanceof SettingsFragment);
        // The last POST is the check for the right PIN, and reduce keeps the final element.
        StubServer.Request check = StubServer.requests().stream().filter(r -> r.method.equals("POST")).reduce((a, b) -> b).get();
        // The path carries the typed PIN followed by the item's pinID.
        assertEquals("/apps/pin/check/4321/council", check.path);

        app.activity().fragmentCoordinator.popBackStack();
        // Tapping again after popping back must open SettingsFragment at once, without a PIN
        // prompt.
        app.settle().tap("Secret");
        assertTrue("a verified PIN is remembered", app.activity().fragmentCoordinator.getFragStack().peek() instanceof SettingsFragment);
    }
}
