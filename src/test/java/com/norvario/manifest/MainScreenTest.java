/*
 * Each test writes a manifest as single-quoted JSON, starts it with j and start, and inspects the
 * views ManifestActivity's builder made for each layout key. Views are matched by identity with
 * builder.get. Keys listed before section1 must sit in manifest_top, keys after it in
 * manifest_bottom, and section1 in manifest_fill. The other tests check how each menuType fills
 * section1 and that item taps reach the fragment stack or the drawer.
 */
package com.norvario.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.DigestView;
import com.norvario.core.widget.Slider;
import com.norvario.core.widget.WeatherWidget;
import com.norvario.core.widget.WormDotsIndicator;
import com.norvario.manifest.builders.ManifestBuilder;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen as the manifest lays it out: layout keys, the kinds of section1 menus and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Prefix of the stub blog, slider and contacts feeds named in the manifests below.
     */
    static final String FEED = "https://apps.vendor.example/feed/";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The manifest's JSON written with ' for ". */
    static String j(String s) {
        // Every ' becomes ", including any apostrophe inside a value, so the manifests here
        // contain none.
        return s.replace('\'', '"');
    }

    static App start(String main, String submenus) throws Exception {
        // primaryHex is put in front and braces are added around main, so callers pass bare
        // fields. Dialogs are dismissed before the app is returned.
        return App.start(App.manifest(j("{'primaryHex':'#1565c0'," + main + "}"), j(submenus))).dismissDialogs();
    }

    /** The layout keys whose views are g's children, in order. */
    static List<String> keys(App app, ViewGroup g, String... keys) {
        // Children are walked in order and each key is compared by identity. The result therefore
        // follows g's child order, not the argument order, and a key whose view is not a direct
        // child of g is left out.
        ManifestBuilder b = ((ManifestActivity) app.activity()).builder;
        List<String> found = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++)
            for (String k : keys)
                if (b.get(k) == g.getChildAt(i))
                    found.add(k);
        return found;
    }

    static View section1(App app) {
        // The tests cast this view to the container each menuType is expected to build.
        return ((ManifestActivity) app.activity()).builder.get("section1");
    }

    @Test
    public void layoutKeysBuildInOrderAboveAndBelowSection1() throws Exception {
        // section1 comes after section0, so eight keys must go above it and five below. 'title'
        // Town is the toolbar's text.
        App app = start("'menuType':'0','title':'Town','defaultLat':'35.0','defaultLong':'-85.0',"
                + "'layout':['toolbar','collection','foobar','line','image','label','label1','section0','section1','line1','image1','slider','ticker','weather'],"
                + "'collectionView':{'analyticsID':'c','height':'100','scrollBGHex':'#ffffff','title':'Latest','titleBGHex':'#000000','titleHex':'#ff0000','url':'" + FEED + "blog/main/news','viewAllShowing':true},"
                + "'foobar':{'numLines':'1','backgroundColor':'#00ff00','alpha':'1','topLineText':'Foo Bar','topLineTextColor':'#000000'},"
                + "'line':{'height':'2','hex':'#ff0000'},'line1':{'height':'3','hex':'#00ff00'},"
                + "'image':{'url':'https://cdn.example/a.jpg','fit':'true','actualImageHeight':'50','actualImageWidth':'100'},"
                + "'image1':{'url':'https://cdn.example/a.jpg','fit':'40','actualImageHeight':'50','actualImageWidth':'100'},"
                + "'label':{'text':'Label Zero','height':'30'},'label1':{'text':'Label One','height':'30'},"
                + "'section0BGHex':'#eeeeee','section0TextHex':'#000000','secondaryHex':'#cccccc',"
                + "'slider':{'sliderLink':'" + FEED + "slider/main/home','sliderRatio':'0.5'},"
                + "'tickerDefaultText':'No alerts','tickerActiveHex':'#ff0000','tickerActiveTextHex':'#ffffff','tickerDefaultHex':'#333333','tickerDefaultTextHex':'#ffffff',"
                + "'build':{'zero':[{'title':'Zero A','type':'16'}],'one':[{'title':'One A','type':'16'}]}", "{}");
        ManifestActivity act = (ManifestActivity) app.activity();
        ManifestBuilder b = act.builder;

        // The expected list matches the argument order, so this checks that every key landed in
        // manifest_top and kept the manifest order.
        assertEquals(Arrays.asList("toolbar", "collection", "foobar", "line", "image", "label", "label1", "section0"),
                keys(app, act.findViewById(R.id.manifest_top), "toolbar", "collection", "foobar", "line", "image", "label", "label1", "section0"));
        assertEquals(Arrays.asList("line1", "image1", "slider", "ticker", "weather"),
                keys(app, act.findViewById(R.id.manifest_bottom), "line1", "image1", "slider", "ticker", "weather"));
        // indexOfChild returns -1 when section1 is not a direct child of manifest_fill.
        assertTrue(((ViewGroup) act.findViewById(R.id.manifest_fill)).indexOfChild(section1(app)) >= 0);

        assertEquals("Town", ((TextView) b.get("toolbar").findViewById(R.id.foobar_title)).getText().toString());
        TextView collectionTitle = b.get("collection").findViewById(R.id.horizontal_blog_title);
        assertEquals("Latest", collectionTitle.getText().toString());
        // titleHex '#ff0000' is pure red, equal to Color.RED.
        assertEquals("titleHex colours the strip's title", Color.RED, collectionTitle.getCurrentTextColor());
        assertTrue(app.texts().contains("Road closed"));
        assertEquals("Foo Bar", ((TextView) b.get("foobar").findViewById(R.id.foobar_title)).getText().toString());
        // The line's height '2' is converted with getDP, so the view holds pixels, not the raw
        // value.
        assertEquals(act.getDP(2), b.get("line").getLayoutParams().height);
        assertEquals(Color.RED, ((ColorDrawable) b.get("line").getBackground()).getColor());
        assertEquals("Label Zero", ((TextView) b.get("label")).getText().toString());
        assertEquals("label1 shows its own text", "Label One", ((TextView) b.get("label1")).getText().toString());
        // "Zero A" and "One A" come from build.zero and build.one, and "No alerts" is
        // tickerDefaultText.
        assertTrue(app.texts().containsAll(Arrays.asList("Zero A", "One A", "No alerts")));
        // The slider's feed at FEED slider/main/home gives two slides.
        assertEquals(2, ((ViewGroup) b.get("slider").findViewById(R.id.slider_flipper)).getChildCount());
        assertTrue(b.get("weather") instanceof WeatherWidget);
    }

    @Test
    public void navBarGoesFirstAndRoundedSection0RunsItsFeature() throws Exception {
        // iOSShowNavBar adds a toolbar that the layout does not list.
        App app = start("'menuType':'0','iOSShowNavBar':true,'layout':['section0','section1'],'section0Type':'rounded',"
                + "'section0BGHex':'#eeeeee','section0TextHex':'#000000','build':{'zero':[{'title':'Zero A','type':'16'}],'one':[]}", "{}");
        // The added toolbar comes before section0 in manifest_top.
        assertEquals(Arrays.asList("toolbar", "section0"), keys(app, app.activity().findViewById(R.id.manifest_top), "toolbar", "section0"));
        app.tap("Zero A");
        // In these manifests a type 16 entry opens SettingsFragment, so the top of the stack shows
        // the section0 tap ran its item.
        assertTrue(app.activity().fragmentCoordinator.getFragStack().peek() instanceof SettingsFragment);
    }

    @Test
    public void tileMenuFollowsItsColumnsAndCheckerboard() throws Exception {
        App app = start("'menuType':'5','layout':['section1'],'buttonHex':'#1565c0','buttonTextHex':'#000000',"
                + "'tileMenuDependencies':{'cellHex':'#336699','numberOfColumns':'2','shouldCheckerboard':'yes'},"
                + "'build':{'zero':[],'one':[{'title':'G1','type':'16'},{'title':'G2','type':'16'},{'title':'G3','type':'16'}]}", "{}");
        // Three items in two columns give two rows, the first full and the second with one cell.
        ViewGroup rows = (ViewGroup) ((ViewGroup) section1(app)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        ViewGroup first = (ViewGroup) rows.getChildAt(0);
        assertEquals(2, first.getChildCount());
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
        // Checkerboarding keeps cellHex's colour 336699 and changes the alpha byte. The first cell
        // gets 0x59 and the second 0xDA.
        assertEquals(0x59336699, ((ColorDrawable) first.getChildAt(0).getBackground()).getColor());
        assertEquals(0xDA336699, ((ColorDrawable) first.getChildAt(1).getBackground()).getColor());
        app.tap("G3");
        assertTrue(app.activity().fragmentCoordinator.getFragStack().peek() instanceof SettingsFragment);
    }

    @Test
    public void digestMenuIsADigestView() throws Exception {
        // A digestType of '0' also gives a DigestView.
        App app = start("'menuType':'3','layout':['section1'],'digest':{'digestType':'0'},'build':{'zero':[],'one':[]}", "{}");
        assertTrue(section1(app) instanceof DigestView);
    }

    @Test
    public void multiMenuTabsHoldTheirPagesWithSliderAndContacts() throws Exception {
        App app = start("'menuType':'4','layout':['section1'],"
                + "'multiMenu':{'controllerBackgroundHex':'#000000','controllerTextHex':'#ffffff','controllerSelectorHex':'#ff0000','menus':["
                + "{'title':'Tab One','type':'0','textHex':'#000000','items':[{'title':'T1','type':'16'}],"
                + "'backgroundSlider':{'alpha':'0.5','images':['https://cdn.example/a.jpg'],'delay':'3'}},"
                + "{'title':'People','type':'12','feed':'" + FEED + "contacts/main/people'}]},'build':{'zero':[],'one':[]}", "{}");
        // section1 holds the TabLayout as child 0 and the ViewPager as child 1.
        TabLayout tabs = (TabLayout) ((ViewGroup) section1(app)).getChildAt(0);
        assertEquals(2, tabs.getTabCount());
        assertEquals("People", tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) ((ViewGroup) section1(app)).getChildAt(1);
        ViewGroup page0 = (ViewGroup) pager.getChildAt(0), page1 = (ViewGroup) pager.getChildAt(1);
        // Tab One's backgroundSlider becomes a Slider in the page, and its alpha '0.5' is applied
        // to it.
        assertTrue(page0.getChildAt(1) instanceof Slider);
        assertEquals(0.5f, page0.getChildAt(1).getAlpha(), 0.001);
        // The contacts list sits several levels inside People's page. The people feed gives one
        // contact, City Hall.
        RecyclerView contacts = (RecyclerView) ((ViewGroup) ((ViewGroup) page1.getChildAt(1)).getChildAt(1)).getChildAt(0);
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertTrue(App.find(page1, "City Hall") != null);
        app.tap("T1");
        assertTrue(app.activity().fragmentCoordinator.getFragStack().peek() instanceof SettingsFragment);
    }

    @Test
    public void contactsTabWhoseFeedFailsStopsRefreshing() throws Exception {
        App app = start("'menuType':'4','layout':['section1'],"
                + "'multiMenu':{'controllerBackgroundHex':'#000000','controllerTextHex':'#ffffff','controllerSelectorHex':'#ff0000','menus':["
                + "{'title':'People','type':'12','feed':'" + FEED + "contacts/main/gone'}]},'build':{'zero':[],'one':[]}", "{}");
        ViewPager pager = (ViewPager) ((ViewGroup) section1(app)).getChildAt(1);
        // The "gone" feed is expected to fail. The spinner must be off after the first load and
        // again after app.refresh().
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getChildAt(1);
        assertFalse("the first load", refresh.isRefreshing());
        app.refresh();
        assertFalse("a pull to refresh", refresh.isRefreshing());
    }

    @Test
    public void topLevelContactsMenuHasNoFeedAndStopsRefreshing() throws Exception {
        App app = start("'menuType':'12','layout':['section1'],'build':{'zero':[],'one':[]}", "{}");
        // A top-level type 12 menu has no feed field, so its load must end at once. Its
        // SwipeRefreshLayout is section1's second child.
        assertFalse(((SwipeRefreshLayout) ((ViewGroup) section1(app)).getChildAt(1)).isRefreshing());
    }

    @Test
    public void pagedGridHoldsNineItemsAPageWithDots() throws Exception {
        StringBuilder items = new StringBuilder();
        // Builds ten entries, P1 to P10, with a comma only between entries.
        for (int i = 1; i <= 10; i++)
            items.append(i > 1 ? "," : "").append("{'title':'P").append(i).append("','type':'16'}");
        App app = start("'menuType':'7','layout':['section1'],'buttonHex':'#1565c0','build':{'zero':[],'one':[" + items + "]}", "{}");
        ViewGroup root = (ViewGroup) section1(app);
        ViewPager pager = (ViewPager) root.getChildAt(0);
        // Ten items at nine a page need two pages, since 10 / 9 rounded up is 2, and P10 is alone
        // on the second page.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(root.getChildAt(1) instanceof WormDotsIndicator);
        assertTrue(App.find(pager.getChildAt(1), "P10") != null);
        // The first page's LinearLayout has three children for its nine items. Inside the first of
        // them, the first view is a CircleView.
        assertEquals(3, ((LinearLayout) pager.getChildAt(0)).getChildCount());
        assertTrue(((ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof CircleView);
    }

    @Test
    public void menuIconOpensTheDrawerAndItsItemsRun() throws Exception {
        // drawerMenu type 15 names submenuID 'side', which the second JSON string defines. Its
        // items fill the drawer.
        App app = start("'menuType':'0','title':'Town','layout':['toolbar','section1'],'drawerMenu':{'type':'15','submenuID':'side'},"
                + "'build':{'zero':[],'one':[{'title':'Main','type':'16'}]}",
                "{'side':{'menuType':'0','items':[{'title':'Drawer Item','type':'16'}]}}");
        // Drawer items must not be on screen before the drawer opens.
        assertTrue(!app.texts().contains("Drawer Item"));
        ((ManifestActivity) app.activity()).builder.get("toolbar").findViewById(R.id.foobar_left_icon).performClick();
        // settle and frames(700) let the drawer's opening run before its state is checked.
        app.settle().frames(700);
        assertTrue(app.activity().drawerCoordinator.isShowing());
        app.tap("Drawer Item").frames(700);
        assertTrue(app.activity().fragmentCoordinator.getFragStack().peek() instanceof SettingsFragment);
        // Running a drawer item must also close the drawer.
        assertTrue("the drawer closes", !app.activity().drawerCoordinator.isShowing());
    }
}
