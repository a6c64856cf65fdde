/*
 * Turns a JSON manifest document into a single ManifestObject wrapped in a Vector, with parsing
 * started on AsyncTask.THREAD_POOL_EXECUTOR by the static entry point. The overridden parse reads
 * data.submenus first through parseSubmenu, then the required data.lookup.android version table,
 * then one Manifest for each key under data.manifest, filling it from many optional sections.
 * parseItems turns any JSON array of feature entries into a FeatureObject list and is shared by
 * the tab bar, build, multi-menu, slider button and submenu sections. Missing optional keys are
 * logged through OCVLog and skipped, while a failure in the required outer structure makes parse
 * return null.
 */
package com.norvario.manifest;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.manifest.models.BackgroundSlider;
import com.norvario.manifest.models.Beta;
import com.norvario.manifest.models.BuildObject;
import com.norvario.manifest.models.CollectionObject;
import com.norvario.manifest.models.DigestObject;
import com.norvario.manifest.models.DrawerObject;
import com.norvario.manifest.models.FoobarObject;
import com.norvario.manifest.models.ImageObject;
import com.norvario.manifest.models.LabelObject;
import com.norvario.manifest.models.LineObject;
import com.norvario.manifest.models.Manifest;
import com.norvario.manifest.models.ManifestObject;
import com.norvario.manifest.models.Menu;
import com.norvario.manifest.models.MultiMenuObject;
import com.norvario.manifest.models.RoundedMenuOptions;
import com.norvario.manifest.models.ShadowObject;
import com.norvario.manifest.models.SliderButtonsObject;
import com.norvario.manifest.models.SliderObject;
import com.norvario.manifest.models.SliderOverlayObject;
import com.norvario.manifest.models.Submenu;
import com.norvario.manifest.models.TabBar;
import com.norvario.manifest.models.TileMenuOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type argument ties this parser to BaseParser, whose result delegate takes a
 * Vector<ManifestObject>. The class declares no fields of its own, so all parse state lives in
 * locals and in the ManifestObject being filled.
 */
public class ManifestParser extends BaseParser<ManifestObject> {

    /**
     * Protected, so outside this package and its subclasses the static parse(ReturnDelegate,
     * String) is the way to create one. The start and finish delegates may be null while the
     * result delegate may not, and the URL is handed to BaseParser unchanged.
     */
    protected ManifestParser(@Nullable Delegate startDelegate, @Nullable Delegate finishDelegate, @NonNull ReturnDelegate<Vector<ManifestObject>> delegate, String URL) {
        super(startDelegate, finishDelegate, delegate, URL);
    }

    /**
     * Builds a fresh parser on every call, with no start or finish callbacks. The instance is not
     * returned or stored, so the caller sees the outcome only through the delegate it passed in.
     */
    public static void parse(@NonNull ReturnDelegate<Vector<ManifestObject>> delegate, String URL) {
        // The shared thread pool is named explicitly instead of using plain execute, so several
        // manifest loads started close together are not forced to wait for one another on the
        // default serial executor.
        new ManifestParser(null, null, delegate, URL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the result in one pass over the JSON. On success the returned Vector holds exactly
     * one ManifestObject; it returns null when the outer try fails, for example when the text is
     * not JSON or data, data.lookup.android or data.manifest is missing. Sections inside each
     * manifest are wrapped one by one, so a bad section loses only itself.
     */
    @Override
    protected Vector<ManifestObject> parse(String input) {

        // This outer try covers every read whose failure should void the whole result. Any
        // exception that reaches its catch, including a JSONException from a required key, ends in
        // a printed stack trace and a null return, even if some manifests were already filled.
        try {
            // The ManifestObject is added to the Vector before any field is read. Every later step
            // changes that same instance, so the Vector needs no update at the end and holds one
            // element in every successful run.
            Vector<ManifestObject> returned = new Vector<>();
            ManifestObject manifestObject = new ManifestObject();
            returned.add(manifestObject);

            // The inherited getSourceString supplies the text that is parsed as a JSON object.
            // Everything this method reads sits under the top-level data key, and a missing data
            // key throws straight to the outer catch.
            JSONObject parent = new JSONObject(getSourceString(input)).getJSONObject("data");

            // Submenus are optional and are read before the version table and the manifests.
            // parseSubmenu catches its own errors, so a bad submenu only logs, but
            // subObject.getJSONObject(key) runs here in parse, so a submenu value that is not a
            // JSON object aborts the whole parse and yields null.
            if (parent.has("submenus")) {
                JSONObject subObject = parent.getJSONObject("submenus");
                Iterator<String> subIterator = subObject.keys();
                while (subIterator.hasNext()) {
                    String key = subIterator.next();
                    parseSubmenu(manifestObject, subObject.getJSONObject(key), key);
                }
            }

            // Versions
            JSONObject versionObject = parent.getJSONObject("lookup").getJSONObject("android");
            // lookup and its android child, read just above, have no has() guard, so input without
            // them returns null. Each key becomes its own inner map of string values: for
            // {"v1":{"k":"val"}} the version lookup ends up with v1 mapped to a map holding k to
            // val.
            Iterator<String> versionIterator = versionObject.keys();
            while (versionIterator.hasNext()) {
                String key = versionIterator.next();
                // The inner map is stored before its entries are read and is then fetched back by
                // key for each put. A value that getString rejects throws to the outer catch and
                // voids the whole parse, unlike the per-section manifest fields below.
                manifestObject.getVersionLookup().put(key, new HashMap<String, String>());
                JSONObject reqLvl = versionObject.getJSONObject(key);
                Iterator<String> reqIterator = reqLvl.keys();
                while (reqIterator.hasNext()) {
                    String reqKey = reqIterator.next();
                    manifestObject.getVersionLookup().get(key).put(reqKey, reqLvl.getString(reqKey));
                }
            }

            // Manifest
            JSONObject manifestParent = parent.getJSONObject("manifest");
            // The manifest object above is required as well. Each key under it becomes a separate
            // Manifest stored under that same key in the manifest lookup, so one response can
            // carry several manifests side by side.
            Iterator<String> iterator = manifestParent.keys();

            while (iterator.hasNext()) {

                String key = iterator.next();
                // Each Manifest gets a back reference to the shared ManifestObject and is
                // registered before any of its fields is read, so a manifest whose sections all
                // fail still appears in the lookup, with none of its setters called.
                Manifest manifest = new Manifest();
                manifest.setManifestObject(manifestObject);
                manifestObject.getManifestLookup().put(key, manifest);

                // This read sits outside the per-section tries, so a manifest entry that is not a
                // JSON object throws to the outer catch and discards every manifest parsed so far.
                JSONObject manifestObj = manifestParent.getJSONObject(key);

                // The tab bar is all or nothing: tabs, features and the three colour strings are
                // all required, and setTabBar is the last step, so one missing key leaves the
                // manifest without a tab bar rather than with a partial one.
                try {
                    JSONObject tabBarDetails = manifestObj.getJSONObject("tabBar");

                    TabBar tabBar = new TabBar();
                    Vector<String> tabs = new Vector<>();

                    // Tab entries are copied in array order; a failure on any entry throws out of
                    // this block, so the tab bar is dropped rather than shortened.
                    JSONArray tabsArray = tabBarDetails.getJSONArray("tabs");
                    for (int i = 0; i < tabsArray.length(); i++) {
                        tabs.add(tabsArray.getString(i));
                    }

                    tabBar.setTabs(tabs);

                    // features goes through parseItems, which skips unreadable entries on its own,
                    // so a bad feature only shortens this list, while a missing features array
                    // drops the whole tab bar.
                    tabBar.setFeatures(parseItems(tabBarDetails.getJSONArray("features")));
                    tabBar.setSelectedButtonHex(tabBarDetails.getString("selectedButtonHex"));
                    tabBar.setUnselectedButtonHex(tabBarDetails.getString("unselectedButtonHex"));
                    tabBar.setBackgroundHex(tabBarDetails.getString("backgroundHex"));

                    manifest.setTabBar(tabBar);

                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No tabBar");
                }

                // From here most top-level fields use one try per key: a missing key makes
                // getString throw, the setter is not called, and the reading of later keys carries
                // on unaffected.
                try {
                    manifest.setxAPIKey(manifestObj.getString("xAPIKey"));
                } catch (Exception e) {
                    // This miss is logged at debug level rather than info like its neighbours, so
                    // it only shows where debug logging is enabled.
                    OCVLog.d("OCV - Parse Error", "No xAPIKey");
                }

                try {
                    manifest.setBackgroundHex(manifestObj.getString("backgroundHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No backgroundHex key");
                }

                try {
                    manifest.setBackgroundImageAlpha(manifestObj.getString("backgroundImageAlpha"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No backgroundImageAlpha key");
                }

                try {
                    manifest.setBackgroundImageLink(manifestObj.getString("backgroundImageLink"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No backgroundImageLink key");
                }

                try {
                    // The JSON key androidBGScaleType feeds setBackgroundScaleType; the value is
                    // stored as text with no check against any set of scale names here.
                    manifest.setBackgroundScaleType(manifestObj.getString("androidBGScaleType"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No androidBGScaleType key");
                }

                // getBoolean throws when the key is missing or its value cannot be read as a
                // boolean, so the nav bar setting is only set from a readable boolean.
                try {
                    manifest.setShowNavBar(manifestObj.getBoolean("iOSShowNavBar"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No androidBGScaleType key");
                }

                // Both beta strings are required, and the Beta is attached only after both were
                // read, so a beta object with just one of them is dropped.
                try {
                    JSONObject beta = manifestObj.getJSONObject("beta");
                    Beta betaObject = new Beta();
                    betaObject.setMissingContent(beta.getString("missingContent"));
                    betaObject.setOverlayText(beta.getString("overlayText"));
                    manifest.setBeta(betaObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed beta object");
                }

                // The build section needs both the zero and the one arrays; each goes through
                // parseItems, and a missing array drops the whole build object. Its failure is
                // logged at error level, the only manifest section in this method logged that way.
                try {
                    JSONObject buildObject = manifestObj.getJSONObject("build");
                    BuildObject build = new BuildObject();
                    build.setZero(parseItems(buildObject.getJSONArray("zero")));
                    build.setOne(parseItems(buildObject.getJSONArray("one")));
                    manifest.setBuildObject(build);
                } catch (Exception e) {
                    OCVLog.e("OCV - Parse Error", "No/Malformed build object");
                }

                try {
                    manifest.setButtonHex(manifestObj.getString("buttonHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No buttonHex key");
                }

                try {
                    manifest.setButtonTextHex(manifestObj.getString("buttonTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No buttonTextHex key");
                }

                try {
                    manifest.setType0SeparatorHex(manifestObj.getString("type0SeparatorHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No type0SeparatorHex key");
                }

                // Every collection field except titleHex is required. optString with a null
                // fallback means a missing titleHex sets null instead of throwing, so only that
                // key is optional; viewAllShowing must be readable by getBoolean.
                try {
                    JSONObject collectionObject = manifestObj.getJSONObject("collectionView");
                    CollectionObject collection = new CollectionObject();
                    collection.setAnalyticsID(collectionObject.getString("analyticsID"));
                    collection.setHeight(collectionObject.getString("height"));
                    collection.setScrollBGHex(collectionObject.getString("scrollBGHex"));
                    collection.setTitle(collectionObject.getString("title"));
                    collection.setTitleBGHex(collectionObject.getString("titleBGHex"));
                    collection.setTitleHex(collectionObject.optString("titleHex", null));
                    collection.setUrl(collectionObject.getString("url"));
                    collection.setViewAll(collectionObject.getBoolean("viewAllShowing"));
                    manifest.setCollectionView(collection);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed collectionView");
                }

                // Unlike the collection view, the digest is attached whenever its object exists:
                // each of its keys has its own try, so a digest holding only digestType still
                // yields a DigestObject with the other setters never called.
                try {
                    JSONObject digestObject = manifestObj.getJSONObject("digest");
                    DigestObject digest = new DigestObject();

                    try {
                        digest.setType(digestObject.getString("digestType"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestType");
                    }

                    try {
                        digest.setCellHex(digestObject.getString("digestCellHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestCellHex");
                    }

                    try {
                        digest.setCellAlpha(digestObject.getString("digestCellAlpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestCellAlpha");
                    }

                    try {
                        digest.setCellTextHex(digestObject.getString("digestCellTextHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestCellTextHex");
                    }

                    try {
                        digest.setSeparatorHex(digestObject.getString("digestSeparatorHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestSeparatorHex");
                    }

                    // digestSecondaryEID is also read per menu in the multi-menu block below,
                    // where it goes to the Menu rather than to this DigestObject.
                    try {
                        digest.setSecondaryEID(digestObject.getString("digestSecondaryEID"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed digestSecondaryEID");
                    }

                    manifest.setDigestObject(digest);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed digest");
                }

                // Drawer keys are checked with has() before reading, so absent keys are skipped
                // without any log line. The drawer is attached whenever the drawerMenu object
                // exists, even if none of the keys below are present.
                try {
                    JSONObject drawerObject = manifestObj.getJSONObject("drawerMenu");
                    DrawerObject drawer = new DrawerObject();
                    if (drawerObject.has("buttonTitle")) {
                        drawer.setButtonTitle(drawerObject.getString("buttonTitle"));
                    }

                    if (drawerObject.has("hamburger")) {
                        drawer.setHamburger(drawerObject.getString("hamburger"));
                    }

                    if (drawerObject.has("hamburgerRound")) {
                        drawer.setHamburgerRound(drawerObject.getString("hamburgerRound"));
                    }

                    if (drawerObject.has("drawerTitle")) {
                        drawer.setDrawerTitle(drawerObject.getString("drawerTitle"));
                    }

                    if (drawerObject.has("type")) {
                        drawer.setType(drawerObject.getString("type"));
                    }

                    if (drawerObject.has("subtype")) {
                        drawer.setSubtype(drawerObject.getString("subtype"));
                    }

                    // The submenuID value is stored through setUrl, so the drawer's URL field
                    // holds a submenu key, the same kind of key parseSubmenu registers on the
                    // ManifestObject.
                    if (drawerObject.has("submenuID")) {
                        drawer.setUrl(drawerObject.getString("submenuID"));
                    }

                    manifest.setDrawerObject(drawer);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed drawer");
                }

                // Every foobar key has its own try, so the FoobarObject is attached whenever the
                // foobar object exists, even when it is empty. parseSubmenu reads the same key set
                // for submenus, so a new foobar key has to be added in both places.
                try {
                    JSONObject foobarObject = manifestObj.getJSONObject("foobar");
                    FoobarObject foobar = new FoobarObject();

                    try {
                        foobar.setNumLines(foobarObject.getString("numLines"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed numLines");
                    }
                    try {
                        foobar.setBackgroundColor(foobarObject.getString("backgroundColor"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed backgroundColor");
                    }
                    try {
                        foobar.setAlpha(foobarObject.getString("alpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed alpha");
                    }
                    try {
                        // The JSON keys topLineFont and bottomLineFont feed the font style
                        // setters, not setters named after the keys.
                        foobar.setTopLineFontStyle(foobarObject.getString("topLineFont"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed topLineFont");
                    }
                    try {
                        foobar.setTopLineText(foobarObject.getString("topLineText"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed topLineText");
                    }
                    try {
                        foobar.setTopLineTextAlignment(foobarObject.getString("topLineTextAlignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed topLineTextAlignment");
                    }
                    try {
                        foobar.setTopLineTextColor(foobarObject.getString("topLineTextColor"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                    }
                    try {
                        foobar.setBottomLineFontStyle(foobarObject.getString("bottomLineFont"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineFont");
                    }
                    try {
                        foobar.setBottomLineText(foobarObject.getString("bottomLineText"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineText");
                    }
                    try {
                        foobar.setBottomLineTextAlignment(foobarObject.getString("bottomLineTextAlignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextAlignment");
                    }
                    try {
                        foobar.setBottomLineTextColor(foobarObject.getString("bottomLineTextColor"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                    }
                    try {
                        foobar.setLeftIcon(foobarObject.getString("leftIcon"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed leftIcon");
                    }
                    try {
                        foobar.setRightIcon(foobarObject.getString("rightIcon"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed rightIcon");
                    }
                    try {
                        foobar.setCenterIcon(foobarObject.getString("centerIcon"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed centerIcon");
                    }
                    manifest.setFoobarObject(foobar);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed foobar");
                }

                // Image keys are guarded by has(), so an image object with none of the known keys
                // still sets an empty ImageObject. Some keys map to differently named setters: fit
                // goes to setHeight, bgColorHex to setBgHex and backgroundAlpha to setBgAlpha.
                try {
                    JSONObject imageObject = manifestObj.getJSONObject("image");
                    ImageObject image = new ImageObject();
                    if (imageObject.has("url")) {
                        image.setUrl(imageObject.getString("url"));
                    }

                    if (imageObject.has("fit")) {
                        image.setHeight(imageObject.getString("fit"));
                    }

                    if (imageObject.has("bgColorHex")) {
                        image.setBgHex(imageObject.getString("bgColorHex"));
                    }

                    if (imageObject.has("leftButton")) {
                        image.setLeftButton(imageObject.getString("leftButton"));
                    }

                    if (imageObject.has("rightButton")) {
                        image.setRightButton(imageObject.getString("rightButton"));
                    }

                    if (imageObject.has("leftButtonLocation")) {
                        image.setLeftButtonLocation(imageObject.getString("leftButtonLocation"));
                    }

                    if (imageObject.has("rightButtonLocation")) {
                        image.setRightButtonLocation(imageObject.getString("rightButtonLocation"));
                    }

                    if (imageObject.has("imageAlpha")) {
                        image.setImageAlpha(imageObject.getString("imageAlpha"));
                    }

                    if (imageObject.has("backgroundAlpha")) {
                        image.setBgAlpha(imageObject.getString("backgroundAlpha"));
                    }

                    if (imageObject.has("actualImageHeight")) {
                        image.setActualImageHeight(imageObject.getString("actualImageHeight"));
                    }

                    if (imageObject.has("actualImageWidth")) {
                        image.setActualImageWidth(imageObject.getString("actualImageWidth"));
                    }

                    manifest.setImage(image);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed image");
                }

                // image1 reuses ImageObject and the key names of image, but reads no
                // leftButtonLocation or rightButtonLocation, so those setters are never called for
                // the second image.
                try {
                    JSONObject image1Object = manifestObj.getJSONObject("image1");
                    ImageObject image1 = new ImageObject();
                    if (image1Object.has("url")) {
                        image1.setUrl(image1Object.getString("url"));
                    }

                    if (image1Object.has("fit")) {
                        image1.setHeight(image1Object.getString("fit"));
                    }

                    if (image1Object.has("bgColorHex")) {
                        image1.setBgHex(image1Object.getString("bgColorHex"));
                    }

                    if (image1Object.has("imageAlpha")) {
                        image1.setImageAlpha(image1Object.getString("imageAlpha"));
                    }

                    if (image1Object.has("leftButton")) {
                        image1.setLeftButton(image1Object.getString("leftButton"));
                    }

                    if (image1Object.has("rightButton")) {
                        image1.setRightButton(image1Object.getString("rightButton"));
                    }

                    if (image1Object.has("backgroundAlpha")) {
                        image1.setBgAlpha(image1Object.getString("backgroundAlpha"));
                    }

                    if (image1Object.has("actualImageHeight")) {
                        image1.setActualImageHeight(image1Object.getString("actualImageHeight"));
                    }

                    if (image1Object.has("actualImageWidth")) {
                        image1.setActualImageWidth(image1Object.getString("actualImageWidth"));
                    }

                    manifest.setImage1(image1);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed image1");
                }

                try {
                    manifest.setShowNavBar(manifestObj.getBoolean("iOSShowNavBar"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No iOSShowNavBar");
                }

                // Each label key is optional on its own, and the label is attached whenever the
                // label object exists. The JSON key font goes to setFontStyle.
                try {
                    JSONObject labelObject = manifestObj.getJSONObject("label");
                    LabelObject label = new LabelObject();
                    try {
                        label.setNumLines(labelObject.getString("numLines"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No numLines key for label");
                    }

                    try {
                        label.setFontStyle(labelObject.getString("font"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No font key for label");
                    }

                    try {
                        label.setAlpha(labelObject.getString("alpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alpha key for label");
                    }

                    try {
                        label.setBackgroundHex(labelObject.getString("backgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No backgroundHex key for label");
                    }

                    try {
                        label.setTextHex(labelObject.getString("textHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No textHex key for label");
                    }

                    try {
                        label.setText(labelObject.getString("text"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No text key for label");
                    }

                    try {
                        label.setAlignment(labelObject.getString("alignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alignment key for label");
                    }

                    try {
                        label.setHeight(labelObject.getString("height"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No height key for label");
                    }

                    manifest.setLabel(label);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed label");
                }

                // label1 mirrors label key for key into a second LabelObject; its per-key log
                // lines use the same text as label's, so only the closing No/Malformed label1 line
                // names this section.
                try {
                    JSONObject labelObject1 = manifestObj.getJSONObject("label1");
                    LabelObject label1 = new LabelObject();
                    try {
                        label1.setNumLines(labelObject1.getString("numLines"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No numLines key for label");
                    }

                    try {
                        label1.setFontStyle(labelObject1.getString("font"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No font key for label");
                    }

                    try {
                        label1.setAlpha(labelObject1.getString("alpha"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alpha key for label");
                    }

                    try {
                        label1.setBackgroundHex(labelObject1.getString("backgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No backgroundHex key for label");
                    }

                    try {
                        label1.setTextHex(labelObject1.getString("textHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No textHex key for label");
                    }

                    try {
                        label1.setText(labelObject1.getString("text"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No text key for label");
                    }

                    try {
                        label1.setAlignment(labelObject1.getString("alignment"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No alignment key for label");
                    }

                    try {
                        label1.setHeight(labelObject1.getString("height"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No height key for label");
                    }

                    manifest.setLabel1(label1);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed label1");
                }

                // Layout entries are copied in array order, and any failure while copying drops
                // the entire layout rather than shortening it.
                try {
                    JSONArray layoutArray = manifestObj.getJSONArray("layout");

                    Vector<String> layout = new Vector<>();

                    for (int i = 0; i < layoutArray.length(); i++) {
                        layout.add(layoutArray.getString(i));
                    }

                    manifest.setLayout(layout);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed layout");
                }

                // line through line4 share one shape: height and hex are both required, and each
                // LineObject is built only from its own key, so one bad line does not affect the
                // others.
                try {
                    JSONObject line = manifestObj.getJSONObject("line");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line.getString("height"));
                    lineObject.setHex(line.getString("hex"));
                    manifest.setLine(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line");
                }

                try {
                    JSONObject line1 = manifestObj.getJSONObject("line1");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line1.getString("height"));
                    lineObject.setHex(line1.getString("hex"));
                    manifest.setLine1(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line1");
                }

                try {
                    JSONObject line2 = manifestObj.getJSONObject("line2");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line2.getString("height"));
                    lineObject.setHex(line2.getString("hex"));
                    manifest.setLine2(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line2");
                }

                try {
                    JSONObject line3 = manifestObj.getJSONObject("line3");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line3.getString("height"));
                    lineObject.setHex(line3.getString("hex"));
                    manifest.setLine3(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line3");
                }

                try {
                    JSONObject line4 = manifestObj.getJSONObject("line4");
                    LineObject lineObject = new LineObject();
                    lineObject.setHeight(line4.getString("height"));
                    lineObject.setHex(line4.getString("hex"));
                    manifest.setLine4(lineObject);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed line4");
                }

                try {
                    // listMenuShowIndicator is read with getBoolean, so it must be a value
                    // getBoolean accepts; the per-menu showIndicator below is read the same way.
                    manifest.setListMenuShowIndicator(manifestObj.getBoolean("listMenuShowIndicator"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No listmenuShowIndicator");
                }

                try {
                    manifest.setMenuType(manifestObj.getString("menuType"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No menuType!");
                }

                // The three controller colours are optional, but the menus array is not: if it is
                // missing, the exception skips setMultiMenu and the colours already read are lost
                // with it.
                try {
                    JSONObject multiMenuObject = manifestObj.getJSONObject("multiMenu");
                    MultiMenuObject multiMenu = new MultiMenuObject();
                    try {
                        multiMenu.setBackgroundHex(multiMenuObject.getString("controllerBackgroundHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Multimenu has no controllerBackgroundHex");
                    }

                    try {
                        multiMenu.setTextHex(multiMenuObject.getString("controllerTextHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Multimenu has no controllerTextHex");
                    }

                    try {
                        multiMenu.setSelectorHex(multiMenuObject.getString("controllerSelectorHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Multimenu has no controllerSelectorHex");
                    }

                    Vector<Menu> menus = new Vector<>();
                    JSONArray menuArray = multiMenuObject.getJSONArray("menus");
                    // Menus keep the array order. Every key inside one menu has its own try, so
                    // once a menu's object is read the menu is always added, whatever keys it
                    // lacks. Log lines number menus from one, so index 0 is reported as #1.
                    for (int i = 0; i < menuArray.length(); i++) {
                        Menu menu = new Menu();
                        // This read is outside the per-key tries, so one element that is not a
                        // JSON object throws to the multiMenu catch and the whole multi-menu is
                        // dropped.
                        JSONObject menuObject = menuArray.getJSONObject(i);

                        try {
                            menu.setBackgroundHex(menuObject.getString("backgroundHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing backgroundHex key");
                        }

                        try {
                            // The slider is attached to the menu right after the backgroundSlider
                            // object is found and before its fields are read, so a later failure
                            // leaves a partly filled slider on the menu; if the object itself is
                            // missing, no slider is attached.
                            BackgroundSlider slider = new BackgroundSlider();
                            JSONObject slide = menuObject.getJSONObject("backgroundSlider");
                            menu.setBackgroundSlider(slider);
                            slider.setAlpha(slide.getString("alpha"));
                            ArrayList<String> images = new ArrayList<>();
                            // alpha is set before images, and delay is read last, so a missing
                            // images array leaves alpha set while images and delay stay unset.
                            JSONArray elements = slide.getJSONArray("images");
                            for (int m = 0; m < elements.length(); m++) {
                                images.add(elements.getString(m));
                            }
                            slider.setImages(images);
                            slider.setDelay(slide.getString("delay"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu $" + (i + 1) + " is missing something from the backgroundSlider");
                        }

                        try {
                            menu.setFeed(menuObject.getString("feed"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing feed key");
                        }

                        try {
                            menu.setTextHex(menuObject.getString("textHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing textHex key");
                        }

                        // tileGap is compared with the exact string true, so only that spelling
                        // turns it on; any other string, such as yes or TRUE, gives false, and a
                        // missing key leaves the setter uncalled.
                        try {
                            menu.setTileGap(menuObject.getString("tileGap").equals("true"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing tileGap key");
                        }

                        try {
                            menu.setBackgroundImageAlpha(menuObject.getString("backgroundImageAlpha"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing backgroundImageAlpha key");
                        }

                        try {
                            menu.setBackgroundImageLink(menuObject.getString("backgroundImageLink"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing backgroundImageLink key");
                        }

                        try {
                            menu.setCellHex(menuObject.getString("cellHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing cellHex key");
                        }

                        try {
                            menu.setCircleHex(menuObject.getString("circleHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing circleHex key");
                        }

                        // isLarge is read with getBoolean here, whereas roundedMenuOptions below
                        // compares its isLarge with the string yes, so the same key name takes two
                        // formats.
                        try {
                            menu.setLarge(menuObject.getBoolean("isLarge"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing isLarge key");
                        }

                        try {
                            // A menu's items go through parseItems; a missing items array only
                            // loses the items, since this call has its own try.
                            menu.setItems(parseItems(menuObject.getJSONArray("items")));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing items key");
                        }

                        try {
                            menu.setLineHex(menuObject.getString("lineHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing lineHex key");
                        }

                        try {
                            menu.setNumberOfTileColumns(menuObject.getString("numberOfTileColumns"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing numberOfTileColumns key");
                        }

                        try {
                            menu.setRows(menuObject.getString("rows"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing rows key");
                        }

                        try {
                            menu.setColumns(menuObject.getString("columns"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing columns key");
                        }

                        try {
                            menu.setDigestSecondaryEID(menuObject.getString("digestSecondaryEID"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing digestSecondaryEID key");
                        }

                        try {
                            menu.setSeparatorHex(menuObject.getString("separatorHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing separatorHex key");
                        }

                        try {
                            // shouldShowLines and shouldCheckerboard count only the exact
                            // lowercase string yes as true; values such as Yes, true or 1 give
                            // false.
                            menu.setShouldShowLines(menuObject.getString("shouldShowLines").equals("yes"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing shouldShowLines key");
                        }

                        try {
                            menu.setShowIndicator(menuObject.getBoolean("showIndicator"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing showIndicator key");
                        }

                        try {
                            menu.setTileRowType(menuObject.getString("tileRowType"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing tileRowType key");
                        }

                        try {
                            menu.setTitle(menuObject.getString("title"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing title key");
                        }

                        try {
                            menu.setShouldCheckerboard(menuObject.getString("shouldCheckerboard").equals("yes"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing shouldCheckerboard key");
                        }

                        try {
                            menu.setCellOddHex(menuObject.getString("cellOddHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing cellOddHex key");
                        }

                        try {
                            menu.setCellEvenHex(menuObject.getString("cellEvenHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing cellEvenHex key");
                        }

                        try {
                            menu.setSubType(menuObject.getString("subType"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing subType key");
                        }

                        try {
                            menu.setType(menuObject.getString("type"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "Multimenu #" + (i + 1) + " has a missing type key");
                        }

                        menus.add(menu);
                    }

                    // setMenus runs once after the loop, so the multi-menu is attached only when
                    // every menu element was at least a JSON object.
                    multiMenu.setMenus(menus);

                    manifest.setMultiMenu(multiMenu);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed Multimenu");
                }

                try {
                    // The JSON key navBarImageURL feeds setNavBarImageUrl; like the strings around
                    // it, it is optional and stored without validation.
                    manifest.setNavBarImageUrl(manifestObj.getString("navBarImageURL"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed navBarImageURL");
                }

                try {
                    manifest.setNavBarTextColor(manifestObj.getString("navBarTextColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed navBarTextColor");
                }

                try {
                    manifest.setPopupLink(manifestObj.getString("popupLink"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed popupLink");
                }

                try {
                    manifest.setPrimaryHex(manifestObj.getString("primaryHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed primaryHex");
                }

                // All three rounded-menu keys are required. isLarge and showIndicator are strings
                // compared against yes, so a value of true gives false, and any missing key drops
                // the whole RoundedMenuOptions.
                try {
                    JSONObject roundedObject = manifestObj.getJSONObject("roundedMenuOptions");
                    RoundedMenuOptions rounded = new RoundedMenuOptions();
                    rounded.setLarge(roundedObject.getString("isLarge").equals("yes"));
                    rounded.setShowIndicator(roundedObject.getString("showIndicator").equals("yes"));
                    rounded.setBackgroundAlpha(roundedObject.getString("backgroundAlpha"));
                    manifest.setRoundedMenuOptions(rounded);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed roundedMenuOptions");
                }

                try {
                    manifest.setSecondaryHex(manifestObj.getString("secondaryHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed secondaryHex");
                }

                // The four section0 values are independent optional strings, so a manifest can set
                // the section0 colours without a section0 type or the other way round.
                try {
                    manifest.setSection0IconHex(manifestObj.getString("section0IconHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0IconHex");
                }

                try {
                    manifest.setSection0TextHex(manifestObj.getString("section0TextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0TextHex");
                }

                try {
                    manifest.setSection0BGHex(manifestObj.getString("section0BGHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0BGHex");
                }

                try {
                    manifest.setSection0Type(manifestObj.getString("section0Type"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed section0Type");
                }

                // The shadow needs all four keys, two strings from the iOS-prefixed keys and two
                // booleans for the ticker and weather shadows; one missing value drops the shadow.
                try {
                    JSONObject shadowObject = manifestObj.getJSONObject("shadow");
                    ShadowObject shadow = new ShadowObject();
                    shadow.setShadowColor(shadowObject.getString("iOSShadowColor"));
                    shadow.setShadowOpacity(shadowObject.getString("iOSShadowOpacity"));
                    shadow.setTickerShouldShow(shadowObject.getBoolean("tickerShadowShouldShow"));
                    shadow.setWeatherShouldShow(shadowObject.getBoolean("weatherShadowShouldShow"));
                    manifest.setShadow(shadow);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed shadow");
                }

                try {
                    // showSection0DropShadow is a separate top-level boolean, not part of the
                    // shadow object, so it survives a dropped shadow.
                    manifest.setShowSection0DropShadow(manifestObj.getBoolean("showSection0DropShadow"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed showSection0DropShadow");
                }

                try {
                    // The status bar colour comes from the key iOSStatusBarBackgroundHex; no other
                    // key sets it.
                    manifest.setStatusBarBackgroundHex(manifestObj.getString("iOSStatusBarBackgroundHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed iOSStatusBarBackgroundHex");
                }

                // sliderLink and sliderRatio are required: if either is missing the whole slider
                // is skipped, including asButton, withButtons, overlay and withHeaderOrFooter,
                // because those are read inside this block. After those two, every part has its
                // own try.
                try {
                    JSONObject sliderObject = manifestObj.getJSONObject("slider");
                    SliderObject slider = new SliderObject();
                    slider.setLink(sliderObject.getString("sliderLink"));
                    slider.setRatio(sliderObject.getString("sliderRatio"));

                    // Unlike most fields, the first three settings keys below fall back to
                    // explicit values when missing: false for sliderShowsSettings, #FFFFFF for its
                    // colour and true for the text-and-icon flag. sliderShowsSettingsPosition has
                    // no fallback and stays unset.
                    try {
                        slider.setShowsSettings(sliderObject.getBoolean("sliderShowsSettings"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowsSettings");
                        slider.setShowsSettings(false);
                    }

                    try {
                        slider.setShowsSettingsHex(sliderObject.getString("sliderShowsSettingsHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowsSettingsHex");
                        slider.setShowsSettingsHex("#FFFFFF");
                    }

                    try {
                        // A present value other than the exact string true gives false, while a
                        // missing key gives true, so absence and a bad value end differently.
                        slider.setShowsSettingsTextAndIcon(sliderObject.getString("sliderShowSettingsTextAndIcon").equals("true"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowSettingsTextAndIcon");
                        slider.setShowsSettingsTextAndIcon(true);
                    }

                    try {
                        slider.setShowsSettingsPosition(sliderObject.getString("sliderShowsSettingsPosition"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "Missing sliderShowsSettingsPosition");
                    }

                    // asButton is optional and checked with has(); when present it must be a JSON
                    // object, otherwise the catch below logs it and no button is set. It builds
                    // one FeatureObject with the per-key handling of parseItems, but reads neither
                    // androidURL nor formDetailID and takes url directly, with no submenuID
                    // choice.
                    try {
                        if (sliderObject.has("asButton")) {
                            FeatureObject sliderButton = new FeatureObject();
                            JSONObject buttonObject = sliderObject.getJSONObject("asButton");
                            if (buttonObject.has("fullImage")) {
                                try {
                                    // fullImage is true only for the exact string yes, matching
                                    // the rule in parseItems.
                                    sliderButton.setFullImage(buttonObject.getString("fullImage").equals("yes"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for fullImage key of slider asButton");
                                }
                            }

                            if (buttonObject.has("textHex")) {
                                try {
                                    sliderButton.setTextHex(buttonObject.getString("textHex"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for textHex key of slider asButton");
                                }
                            }

                            if (buttonObject.has("backgroundHex")) {
                                try {
                                    sliderButton.setBackgroundHex(buttonObject.getString("backgroundHex"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for backgroundHex key of slider asButton");
                                }
                            }

                            if (buttonObject.has("pinID")) {
                                try {
                                    sliderButton.setPinID(buttonObject.getString("pinID"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for pinID key of slider asButton");
                                }
                            }

                            if (buttonObject.has("rememberPin")) {
                                try {
                                    // rememberPin is true only for the exact string 1; values such
                                    // as true or yes give false. Its failure is logged at debug
                                    // level, like the matching line in parseItems.
                                    sliderButton.setRememberPin(buttonObject.getString("rememberPin").equals("1"));
                                } catch (Exception e) {
                                    OCVLog.d("OCV - Type Mismatch", "Type mismatch for rememberPin key of slider asButton");
                                }
                            }

                            if (buttonObject.has("title")) {
                                try {
                                    sliderButton.setTitle(buttonObject.getString("title"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for title key of slider asButton");
                                }
                            }

                            if (buttonObject.has("formAutofillFieldID")) {
                                try {
                                    sliderButton.setFormAutofillFieldID(buttonObject.getString("formAutofillFieldID"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for formAutofillFieldID key of slider asButton");
                                }
                            }

                            if (buttonObject.has("subtype")) {
                                try {
                                    sliderButton.setSubtype(buttonObject.getString("subtype"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for subtype key of slider asButton");
                                }
                            }

                            if (buttonObject.has("analyticsName")) {
                                try {
                                    sliderButton.setAnalyticsName(buttonObject.getString("analyticsName"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for analyticsName key of slider asButton");
                                }
                            }

                            if (buttonObject.has("url")) {
                                try {
                                    sliderButton.setUrl(buttonObject.getString("url"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for url key of slider asButton");
                                }
                            }

                            if (buttonObject.has("imageURL")) {
                                try {
                                    sliderButton.setImageURL(buttonObject.getString("imageURL"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for imageURL key of slider asButton");
                                }
                            }

                            if (buttonObject.has("image")) {
                                try {
                                    sliderButton.setImage(buttonObject.getString("image"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for image key of slider asButton");
                                }
                            }

                            if (buttonObject.has("type")) {
                                try {
                                    sliderButton.setType(buttonObject.getString("type"));
                                } catch (Exception e) {
                                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for type key of slider asButton");
                                }
                            }

                            // The button is attached after all keys were tried, even when none
                            // were present, so an empty asButton object still gives a
                            // FeatureObject.
                            slider.setAsButton(sliderButton);
                        }
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "asButton is not a JSON object, but it should be.");
                    }

                    // Every withButtons key is required, and the button list goes through
                    // parseItems; one missing key drops the whole SliderButtonsObject but leaves
                    // the rest of the slider intact.
                    try {
                        JSONObject buttonObject = sliderObject.getJSONObject("withButtons");
                        SliderButtonsObject buttons = new SliderButtonsObject();
                        buttons.setBgHex(buttonObject.getString("bgHex"));
                        buttons.setBgAlpha(buttonObject.getString("bgAlpha"));
                        buttons.setIconHex(buttonObject.getString("iconHex"));
                        buttons.setTextHex(buttonObject.getString("textHex"));
                        buttons.setButtonType(buttonObject.getString("buttonType"));
                        buttons.setButtons(parseItems(buttonObject.getJSONArray("buttons")));
                        slider.setWithButtons(buttons);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed withButtons");
                    }

                    // The overlay is attached whenever the overlay object exists, since each of
                    // its keys has its own try and only getJSONObject can abort this block.
                    try {
                        JSONObject overrideObject = sliderObject.getJSONObject("overlay");
                        SliderOverlayObject overlay = new SliderOverlayObject();

                        try {
                            overlay.setRatioIn(overrideObject.getString("sliderRatioIn"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderRatioIn");
                        }

                        try {
                            // The keys sliderLargeLeftPercentOfSliderHeight and
                            // sliderLargeRightPercentOfSliderHeight feed the shorter large-left
                            // and large-right percent setters; the values stay strings.
                            overlay.setLargeLeftPercent(overrideObject.getString("sliderLargeLeftPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftPercentOfSliderHeight");
                        }

                        try {
                            overlay.setLargeRightPercent(overrideObject.getString("sliderLargeRightPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightPercentOfSliderHeight");
                        }

                        try {
                            overlay.setLargeLeftURL(overrideObject.getString("sliderLargeLeftImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftImageURL");
                        }

                        try {
                            overlay.setLargeRightURL(overrideObject.getString("sliderLargeRightImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightImageURL");
                        }

                        try {
                            overlay.setBackgroundAlpha(overrideObject.getString("sliderOverlayBackgroundAlpha"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundAlpha");
                        }

                        try {
                            overlay.setBackgroundHex(overrideObject.getString("sliderOverlayBackgroundHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundHex");
                        }

                        try {
                            overlay.setIcon(overrideObject.getString("sliderOverlayIcon"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayIcon");
                        }

                        try {
                            overlay.setTitle(overrideObject.getString("sliderOverlayTitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitle");
                        }

                        try {
                            overlay.setSubtitle(overrideObject.getString("sliderOverlaySubtitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitle");
                        }

                        try {
                            overlay.setTextAlignment(overrideObject.getString("sliderOverlayTextAlignment"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTextAlignment");
                        }

                        try {
                            overlay.setPosition(overrideObject.getString("sliderOverlayPosition"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPosition");
                        }

                        try {
                            overlay.setTitleTextSize(overrideObject.getString("sliderOverlayTitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleFontSize");
                        }

                        try {
                            // The key sliderOverlayPercentOfSlideriOS feeds setPercentOfSlider
                            // here and again in the header-or-footer block.
                            overlay.setPercentOfSlider(overrideObject.getString("sliderOverlayPercentOfSlideriOS"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPercentOfSlideriOS");
                        }

                        try {
                            overlay.setSubtitleTextSize(overrideObject.getString("sliderOverlaySubtitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleFontSize");
                        }

                        try {
                            overlay.setTitleHex(overrideObject.getString("sliderOverlayTitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleTextHex");
                        }

                        try {
                            overlay.setSubtitleHex(overrideObject.getString("sliderOverlaySubtitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleTextHex");
                        }

                        slider.setOverlay(overlay);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlay");
                    }

                    // withHeaderOrFooter reuses SliderOverlayObject and reads the same overlay
                    // keys, in a slightly different order, so both parts end up as the same type
                    // on the slider; only this block also reads the separator line settings.
                    try {
                        JSONObject headerObject = sliderObject.getJSONObject("withHeaderOrFooter");
                        SliderOverlayObject overlay = new SliderOverlayObject();

                        try {
                            overlay.setRatioIn(headerObject.getString("sliderRatioIn"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderRatioIn");
                        }

                        try {
                            overlay.setLargeLeftPercent(headerObject.getString("sliderLargeLeftPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftPercentOfSliderHeight");
                        }

                        try {
                            overlay.setLargeRightPercent(headerObject.getString("sliderLargeRightPercentOfSliderHeight"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightPercentOfSliderHeight");
                        }

                        try {
                            overlay.setPercentOfSlider(headerObject.getString("sliderOverlayPercentOfSlideriOS"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPercentOfSlideriOS");
                        }

                        try {
                            overlay.setLargeLeftURL(headerObject.getString("sliderLargeLeftImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeLeftImageURL");
                        }

                        try {
                            overlay.setLargeRightURL(headerObject.getString("sliderLargeRightImageURL"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderLargeRightImageURL");
                        }

                        try {
                            overlay.setBackgroundAlpha(headerObject.getString("sliderOverlayBackgroundAlpha"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundAlpha");
                        }

                        try {
                            overlay.setBackgroundHex(headerObject.getString("sliderOverlayBackgroundHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayBackgroundHex");
                        }

                        try {
                            overlay.setIcon(headerObject.getString("sliderOverlayIcon"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayIcon");
                        }

                        try {
                            overlay.setTitle(headerObject.getString("sliderOverlayTitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitle");
                        }

                        try {
                            overlay.setSubtitle(headerObject.getString("sliderOverlaySubtitle"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitle");
                        }

                        try {
                            overlay.setTextAlignment(headerObject.getString("sliderOverlayTextAlignment"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTextAlignment");
                        }

                        try {
                            overlay.setPosition(headerObject.getString("sliderOverlayPosition"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayPosition");
                        }

                        try {
                            overlay.setTitleTextSize(headerObject.getString("sliderOverlayTitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleFontSize");
                        }

                        try {
                            overlay.setSubtitleTextSize(headerObject.getString("sliderOverlaySubtitleFontSize"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleFontSize");
                        }

                        try {
                            overlay.setTitleHex(headerObject.getString("sliderOverlayTitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlayTitleTextHex");
                        }

                        try {
                            overlay.setSubtitleHex(headerObject.getString("sliderOverlaySubtitleTextHex"));
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed sliderOverlaySubtitleTextHex");
                        }

                        // The separator settings land on the slider itself, not on this overlay,
                        // and only when useSeparatorLine, trimmed and lowercased, equals yes: "
                        // Yes " qualifies, "true" does not. separatorLineHex is set before
                        // separatorLineiOSHeight is read, so a missing height leaves the colour
                        // set without a height.
                        try {
                            if (headerObject.has("useSeparatorLine")) {
                                if (headerObject.getString("useSeparatorLine").trim().toLowerCase().equals("yes")) {
                                    slider.setSeparatorLineHex(headerObject.getString("separatorLineHex"));
                                    slider.setSeparatorLineHeight(headerObject.getString("separatorLineiOSHeight"));
                                }
                            }
                        } catch (Exception e) {
                            OCVLog.i("OCV - Parse Error", "No/Malformed useSeparatorLine");
                        }

                        // This runs after the separator try, so a separator failure does not stop
                        // the header or footer from being attached.
                        slider.setWithHeaderOrFooter(overlay);
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No/Malformed withHeaderOrFooter");
                    }

                    // Reached whenever link and ratio were read, because every nested part catches
                    // its own errors, so the slider is then always attached.
                    manifest.setSliderObject(slider);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed slider");
                }

                // Tile menu options come from the key tileMenuDependencies. Each value is
                // optional, and shouldShowLines, shouldCheckerboard, beFull and beSmall follow the
                // exact yes rule.
                try {
                    JSONObject tileObject = manifestObj.getJSONObject("tileMenuDependencies");
                    TileMenuOptions tileMenuOptions = new TileMenuOptions();
                    try {
                        tileMenuOptions.setCellHex(tileObject.getString("cellHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellHex in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setLineHex(tileObject.getString("lineHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellHex in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setNumberOfColumns(tileObject.getString("numberOfColumns"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No numberOfColumns in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setShouldShowLines(tileObject.getString("shouldShowLines").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellHex in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setShouldCheckerboard(tileObject.getString("shouldCheckerboard").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No shouldCheckerboard in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setCellOddHex(tileObject.getString("cellOddHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellOddHex in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setCellEvenHex(tileObject.getString("cellEvenHex"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No cellEvenHex in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setBeFull(tileObject.getString("beFull").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No beFull in tileMenuDependencies");
                    }

                    try {
                        tileMenuOptions.setBeSmall(tileObject.getString("beSmall").equals("yes"));
                    } catch (Exception e) {
                        OCVLog.i("OCV - Parse Error", "No beSmall in tileMenuDependencies");
                    }

                    manifest.setTileMenuOptions(tileMenuOptions);
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tileMenuDependencies");
                }

                try {
                    // The ticker colours, default text and background image fields are each
                    // optional strings, so any subset can be present.
                    manifest.setTickerActiveHex(manifestObj.getString("tickerActiveHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerActiveHex");
                }

                try {
                    manifest.setTickerActiveTextHex(manifestObj.getString("tickerActiveTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerActiveTextHex");
                }

                try {
                    manifest.setTickerDefaultHex(manifestObj.getString("tickerDefaultHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerDefaultHex");
                }

                try {
                    manifest.setTickerDefaultText(manifestObj.getString("tickerDefaultText"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerDefaultText");
                }

                try {
                    manifest.setTickerDefaultTextHex(manifestObj.getString("tickerDefaultTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerDefaultTextHex");
                }

                try {
                    manifest.setTickerBackgroundImageURL(manifestObj.getString("tickerBackgroundImageURL"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerBackgroundImageURL");
                }

                try {
                    manifest.setTickerBackgroundImageAlpha(manifestObj.getString("tickerBackgroundImageAlpha"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed tickerBackgroundImageAlpha");
                }

                try {
                    manifest.setTitle(manifestObj.getString("title"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed title");
                }

                try {
                    manifest.setWeatherLink(manifestObj.getString("weatherLink"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherLink");
                }

                try {
                    // weatherWidgetShowing and widgetToWhere below are read with getBoolean, so
                    // each must be a readable boolean or the setter is skipped.
                    manifest.setWeatherWidgetShowing(manifestObj.getBoolean("weatherWidgetShowing"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherWidgetShowing");
                }

                // When weatherCountyName is missing, defaultCity is used instead; optString
                // returns null when that is missing too, so the setter is then called with null
                // rather than left uncalled.
                try {
                    manifest.setWeatherCountyName(manifestObj.getString("weatherCountyName"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherCountyName");
                    manifest.setWeatherCountyName(manifestObj.optString("defaultCity", null));
                }

                try {
                    manifest.setWeatherBGHex(manifestObj.getString("weatherBGHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherBGHex");
                }

                try {
                    manifest.setWeatherTextHex(manifestObj.getString("weatherTextHex"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed weatherTextHex");
                }

                try {
                    // defaultLat and defaultLong are kept as strings, with no numeric parsing or
                    // range check here, so any text passes through.
                    manifest.setDefaultLat(manifestObj.getString("defaultLat"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/malformed defaultLat");
                }

                try {
                    manifest.setDefaultLong(manifestObj.getString("defaultLong"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/malformed defaultLat");
                }

                try {
                    manifest.setWidgetToWhere(manifestObj.getBoolean("widgetToWhere"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed widgetToWhere");
                }

                try {
                    manifest.setVertical(manifestObj.getString("vertical"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed vertical");
                }

                try {
                    manifest.setBlogDisclaimer(manifestObj.getString("blogDisclaimer"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed blogDisclaimer");
                }
            }

            // Reached only when every required key was present; the Vector holds the single
            // ManifestObject filled above.
            return returned;

        } catch (Exception e) {
            // The stack trace goes to standard error rather than through OCVLog, and callers of
            // parse(String) receive null, never a partly filled Vector.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps each array element to one FeatureObject in input order. Every key is optional and read
     * under a has() check inside its own try, so a bad value loses only that field. An element
     * that is not a JSON object is logged at error level and skipped, so the result can be shorter
     * than the array; an empty array gives an empty Vector, never null.
     */
    private Vector<FeatureObject> parseItems(JSONArray items) {
        Vector<FeatureObject> returnedItems = new Vector<>();
        for (int i = 0; i < items.length(); i++) {
            try {
                // getJSONObject throws JSONException for a non-object element, which the outer
                // catch of this loop handles; the index i in its log line is the array position,
                // not the position in the returned list.
                JSONObject feature = items.getJSONObject(i);
                FeatureObject featureObject = new FeatureObject();


                try {
                    if (feature.has("androidURL")) {
                        featureObject.setAndroidURL(feature.getString("androidURL"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for androidURL key of index " + i);
                }

                try {
                    if (feature.has("fullImage")) {
                        // fullImage is true only for the exact string yes; any other present value
                        // gives false.
                        featureObject.setFullImage(feature.getString("fullImage").equals("yes"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for fullImage key of index " + i);
                }

                try {
                    if (feature.has("textHex")) {
                        featureObject.setTextHex(feature.getString("textHex"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for textHex key of index " + i);
                }

                try {
                    if (feature.has("backgroundHex")) {
                        featureObject.setBackgroundHex(feature.getString("backgroundHex"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for backgroundHex key of index " + i);
                }

                try {
                    if (feature.has("pinID")) {
                        featureObject.setPinID(feature.getString("pinID"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for pinID key of index " + i);
                }

                try {
                    if (feature.has("rememberPin")) {
                        // rememberPin is true only for the exact string 1.
                        featureObject.setRememberPin(feature.getString("rememberPin").equals("1"));
                    }
                } catch (Exception e) {
                    OCVLog.d("OCV - Type Mismatch", "Type mismatch for rememberPin key of index " + i);
                }

                try {
                    if (feature.has("title")) {
                        featureObject.setTitle(feature.getString("title"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for title key of index " + i);
                }

                try {
                    if (feature.has("formDetailID")) {
                        featureObject.setFormDetailID(feature.getString("formDetailID"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for formDetailID key of index " + i);
                }

                try {
                    if (feature.has("formAutofillFieldID")) {
                        featureObject.setFormAutofillFieldID(feature.getString("formAutofillFieldID"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for formAutofillFieldID key of index " + i);
                }

                try {
                    if (feature.has("subtype")) {
                        featureObject.setSubtype(feature.getString("subtype"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for subtype key of index " + i);
                }

                try {
                    if (feature.has("analyticsName")) {
                        featureObject.setAnalyticsName(feature.getString("analyticsName"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for analyticsName key of index " + i);
                }

                try {
                    if (feature.has("imageURL")) {
                        featureObject.setImageURL(feature.getString("imageURL"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for imageURL key of index " + i);
                }

                try {
                    if (feature.has("image")) {
                        featureObject.setImage(feature.getString("image"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for image key of index " + i);
                }

                // The url choice below calls getType(), so this block has to stay above it; moving
                // it later would change which value is stored as the url.
                try {
                    if (feature.has("type")) {
                        featureObject.setType(feature.getString("type"));
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for type key of index " + i);
                }

                // When both url and submenuID are present, the type decides which one is stored:
                // for type 15, 25 or 34 the submenuID value goes into setUrl, otherwise url. Type
                // 25 with url a and submenuID b stores b; type 1 with the same keys stores a. A
                // submenuID without url stores nothing, and any exception here, including one from
                // getType(), leaves url unset.
                try {
                    if (feature.has("url")) {
                        if (feature.has("submenuID")) {
                            String key = "url";
                            if (featureObject.getType().equals("15") || featureObject.getType().equals("25") || featureObject.getType().equals("34")) {
                                key = "submenuID";
                            }
                            featureObject.setUrl(feature.getString(key));
                        } else {
                            featureObject.setUrl(feature.getString("url"));
                        }
                    }
                } catch (Exception e) {
                    OCVLog.i("OCV - Type Mismatch", "Type mismatch for url key of index " + i);
                }

                // An item is added even if none of its keys were read, so an empty JSON object
                // yields a FeatureObject with no setters called.
                returnedItems.add(featureObject);

            } catch (JSONException e) {
                OCVLog.e("OCV - Parse Error", "Couldn't parse item at index " + i);
            }
        }
        return returnedItems;
    }

    /**
     * Builds one Submenu for a key of data.submenus and registers it on the ManifestObject under
     * that key. Only the items array is required; the other keys are has()-guarded. It is public
     * and catches every exception itself, so a caller never sees a failure, only the log line
     * naming the key.
     */
    public void parseSubmenu(ManifestObject object, JSONObject submenuObject, String key) {
        try {
            Submenu sub = new Submenu();

            // The submenu is registered before its items are parsed, so when items is missing the
            // exception leaves an empty Submenu under the key and none of the optional keys below
            // are read.
            object.putSubmenu(key, sub);
            sub.setItems(parseItems(submenuObject.getJSONArray("items")));

            if (submenuObject.has("menuType")) {
                sub.setMenuType(submenuObject.getString("menuType"));
            }

            if (submenuObject.has("bgHex")) {
                sub.setBgHex(submenuObject.getString("bgHex"));
            }

            if (submenuObject.has("imageURL")) {
                sub.setImageURL(submenuObject.getString("imageURL"));
            }

            if (submenuObject.has("imageAlpha")) {
                sub.setImageAlpha(submenuObject.getString("imageAlpha"));
            }

            if (submenuObject.has("separatorHex")) {
                sub.setSeparatorHex(submenuObject.getString("separatorHex"));
            }

            if (submenuObject.has("rowHeight")) {
                sub.setRowHeight(submenuObject.getString("rowHeight"));
            }

            if (submenuObject.has("textHex")) {
                sub.setTextHex(submenuObject.getString("textHex"));
            }

            // headerImageURL and footerImageURL feed setHeader and setFooter, so those fields hold
            // image URLs.
            if (submenuObject.has("headerImageURL")) {
                sub.setHeader(submenuObject.getString("headerImageURL"));
            }

            if (submenuObject.has("footerImageURL")) {
                sub.setFooter(submenuObject.getString("footerImageURL"));
            }
            if (submenuObject.has("title")) {
                sub.setTitle(submenuObject.getString("title"));
            }

            // The submenu foobar reads the same keys as the manifest foobar, each independently.
            // getJSONObject runs outside those tries, so a foobar value that is not an object
            // jumps to the outer catch, keeping the fields already set but attaching no foobar.
            if (submenuObject.has("foobar")) {
                JSONObject foobarObject = submenuObject.getJSONObject("foobar");
                FoobarObject foobar = new FoobarObject();

                try {
                    foobar.setNumLines(foobarObject.getString("numLines"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed numLines");
                }
                try {
                    foobar.setBackgroundColor(foobarObject.getString("backgroundColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed backgroundColor");
                }
                try {
                    foobar.setAlpha(foobarObject.getString("alpha"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed alpha");
                }
                try {
                    foobar.setTopLineFontStyle(foobarObject.getString("topLineFont"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed topLineFont");
                }
                try {
                    foobar.setTopLineText(foobarObject.getString("topLineText"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed topLineText");
                }
                try {
                    foobar.setTopLineTextAlignment(foobarObject.getString("topLineTextAlignment"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed topLineTextAlignment");
                }
                try {
                    foobar.setTopLineTextColor(foobarObject.getString("topLineTextColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                }
                try {
                    foobar.setBottomLineFontStyle(foobarObject.getString("bottomLineFont"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineFont");
                }
                try {
                    foobar.setBottomLineText(foobarObject.getString("bottomLineText"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineText");
                }
                try {
                    foobar.setBottomLineTextAlignment(foobarObject.getString("bottomLineTextAlignment"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextAlignment");
                }
                try {
                    foobar.setBottomLineTextColor(foobarObject.getString("bottomLineTextColor"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed bottomLineTextColor");
                }
                try {
                    foobar.setLeftIcon(foobarObject.getString("leftIcon"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed leftIcon");
                }
                try {
                    foobar.setRightIcon(foobarObject.getString("rightIcon"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed rightIcon");
                }
                try {
                    foobar.setCenterIcon(foobarObject.getString("centerIcon"));
                } catch (Exception e) {
                    OCVLog.i("OCV - Parse Error", "No/Malformed centerIcon");
                }
                // setFoobar comes last, so the submenu only gets its foobar after every foobar key
                // has been tried.
                sub.setFoobar(foobar);

            }
        } catch (Exception e) {
            // Only the key is logged, and anything set on the Submenu before the failure stays in
            // place, since it was registered first.
            OCVLog.i("OCV - Parse Error", "Not a valid submenu key. Key: " + key);
        }
    }
}
