/*
 * Holds one display configuration as a serializable bean of colors, links, flags and nested layout
 * objects, each reached through a getter and setter that store or return the reference unchanged.
 * Callers fill instances, and equals and hashCode compare them by value. Those two methods cover
 * most fields but leave out the API key, the blog disclaimer, the tab bar, the cached flag and the
 * attached ManifestObject. Submenus link the two classes: getSubmenus reads through the attached
 * ManifestObject, so setManifestObject must run first. Only field initializers supply defaults,
 * and no method validates or parses a value.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Serialization writes every field, including manifestObject, whose manifestLookup map may hold
 * Manifest instances in turn. Java serialization writes a shared reference once and links to it
 * after that, so such back-references do not loop.
 */
public class Manifest implements Serializable {

    /**
     * xAPIKey and blogDisclaimer are both left out of equals and hashCode, so two manifests that
     * differ only in these strings compare equal and hash alike.
     */
    private String xAPIKey;
    private String blogDisclaimer;

    /**
     * Starts as an empty map rather than null, so getLookUp returns a usable map until setLookUp
     * replaces it. Nothing stops setLookUp from storing null here.
     */
    private HashMap<String, String> lookUp = new HashMap<>();
    private Beta beta;
    private BuildObject buildObject;
    private CollectionObject collectionView;
    /**
     * tabBar is the one nested layout object left out of equals and hashCode, so replacing it
     * never changes whether two manifests compare equal.
     */
    private TabBar tabBar;
    private DigestObject digestObject;
    private DrawerObject drawerObject;
    private FoobarObject foobarObject;
    /**
     * The numbered slots, such as image and image1 or line through line4, are separate fields of
     * the same type. Each has its own getter, setter and equality check, and each starts null.
     */
    private ImageObject image;
    private ImageObject image1;
    private LabelObject label;
    private LabelObject label1;
    private LineObject line;
    private LineObject line1;
    private LineObject line2;
    private LineObject line3;
    private LineObject line4;
    private MultiMenuObject multiMenu;
    private SliderObject sliderObject;
    /**
     * A second SliderObject slot, independent of sliderObject. Each is set, read and compared on
     * its own.
     */
    private SliderObject withHeaderOrFooter;
    private RoundedMenuOptions roundedMenuOptions;
    private TileMenuOptions tileMenuOptions;
    private ShadowObject shadow;
    /**
     * Unlike lookUp and submenus, layout starts null, so getLayout returns null until setLayout
     * runs. Vector equality respects order, so the same entries in a different order make two
     * manifests unequal.
     */
    private Vector<String> layout;
    /**
     * This map takes part in equals and hashCode and is what setSubmenus replaces, but getSubmenus
     * never returns it; that getter reads the attached ManifestObject's map instead.
     */
    private Map<String, Submenu> submenus = new HashMap<>();

    /**
     * Every flag starts false except listMenuShowIndicator, which starts true. A manifest whose
     * setters never ran therefore reports true only from isListMenuShowIndicator.
     */
    private boolean showNavBar = false;
    private boolean showSection0DropShadow = false;
    private boolean weatherWidgetShowing = false;
    private boolean widgetToWhere = false;
    private boolean listMenuShowIndicator = true;
    /**
     * cached is the only flag left out of equals and hashCode, so marking a manifest cached leaves
     * its equality and hash unchanged. It can be set on a manifest kept in a hash-based collection
     * without moving it to another bucket.
     */
    private boolean cached = false;

    /**
     * Every String setting holds the raw value exactly as set. Nothing in this class parses
     * colors, alphas, links or coordinates, so a malformed value passes through untouched until
     * some caller reads it.
     */
    private String backgroundScaleType;
    private String backgroundImageAlpha;
    private String backgroundImageLink;
    private String backgroundHex;
    private String buttonTextHex;
    private String buttonHex;
    private String menuType;
    private String navBarImageUrl;
    private String navBarTextColor;
    private String popupLink;
    private String primaryHex;
    private String secondaryHex;
    private String section0IconHex;
    private String section0TextHex;
    private String section0BGHex;
    /**
     * section0Type and tickerDefaultText are the only String fields with initial values. Every
     * other String starts null, and a setter can still replace either default with null.
     */
    private String section0Type = "normal";
    private String tickerActiveHex;
    private String tickerActiveTextHex;
    private String tickerDefaultHex;
    private String tickerDefaultTextHex;
    private String tickerDefaultText = "Alert History";
    private String tickerBackgroundImageURL;
    private String tickerBackgroundImageAlpha;
    private String title;
    private String type0SeparatorHex;
    private String weatherLink;
    private String weatherCountyName;
    private String weatherBGHex;
    private String weatherTextHex;
    private String vertical;
    /**
     * Latitude and longitude are kept as Strings, so any numeric conversion, and any failure to
     * convert, happens in the code that reads them.
     */
    private String defaultLat;
    private String defaultLong;
    private String statusBarBackgroundHex;

    //GETTERS AND SETTERS

    public String getxAPIKey() {
        return xAPIKey;
    }

    public void setxAPIKey(String xAPIKey) {
        this.xAPIKey = xAPIKey;
    }

    public String getBlogDisclaimer() {
        return blogDisclaimer;
    }

    public void setBlogDisclaimer(String blogDisclaimer) {
        this.blogDisclaimer = blogDisclaimer;
    }

    /**
     * Returns the live map, not a copy. Adding or removing entries through it changes this
     * manifest's equals and hashCode results at once.
     */
    public HashMap<String, String> getLookUp() {
        return lookUp;
    }

    /**
     * Stores the caller's map reference as-is, so later changes the caller makes to that map show
     * through getLookUp and affect equality.
     */
    public void setLookUp(HashMap<String, String> lookUp) {
        this.lookUp = lookUp;
    }

    public Beta getBeta() {
        return beta;
    }

    public void setBeta(Beta beta) {
        this.beta = beta;
    }

    public TileMenuOptions getTileMenuOptions() {
        return tileMenuOptions;
    }

    public void setTileMenuOptions(TileMenuOptions tileMenuOptions) {
        this.tileMenuOptions = tileMenuOptions;
    }

    public BuildObject getBuildObject() {
        return buildObject;
    }

    public void setBuildObject(BuildObject buildObject) {
        this.buildObject = buildObject;
    }

    public CollectionObject getCollectionView() {
        return collectionView;
    }

    public void setCollectionView(CollectionObject collectionView) {
        this.collectionView = collectionView;
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public void setTabBar(TabBar tabBar) {
        this.tabBar = tabBar;
    }

    /**
     * Replaces only this object's own map, which equals and hashCode compare. getSubmenus keeps
     * returning the ManifestObject's map, so a map passed here is not what getSubmenus hands back.
     */
    public void setSubmenus(Map<String, Submenu> submenus) {
        this.submenus = submenus;
    }

    public DigestObject getDigestObject() {
        return digestObject;
    }

    public void setDigestObject(DigestObject digestObject) {
        this.digestObject = digestObject;
    }

    public DrawerObject getDrawerObject() {
        return drawerObject;
    }

    public void setDrawerObject(DrawerObject drawerObject) {
        this.drawerObject = drawerObject;
    }

    public FoobarObject getFoobarObject() {
        return foobarObject;
    }

    public void setFoobarObject(FoobarObject foobarObject) {
        this.foobarObject = foobarObject;
    }

    public ImageObject getImage() {
        return image;
    }

    public void setImage(ImageObject image) {
        this.image = image;
    }

    public ImageObject getImage1() {
        return image1;
    }

    public void setImage1(ImageObject image1) {
        this.image1 = image1;
    }

    public LabelObject getLabel() {
        return label;
    }

    public void setLabel(LabelObject label) {
        this.label = label;
    }

    public LabelObject getLabel1() {
        return label1;
    }

    public void setLabel1(LabelObject label1) {
        this.label1 = label1;
    }

    public LineObject getLine() {
        return line;
    }

    public void setLine(LineObject line) {
        this.line = line;
    }

    public LineObject getLine1() {
        return line1;
    }

    public void setLine1(LineObject line1) {
        this.line1 = line1;
    }

    public LineObject getLine2() {
        return line2;
    }

    public void setLine2(LineObject line2) {
        this.line2 = line2;
    }

    public LineObject getLine3() {
        return line3;
    }

    public void setLine3(LineObject line3) {
        this.line3 = line3;
    }

    public LineObject getLine4() {
        return line4;
    }

    public void setLine4(LineObject line4) {
        this.line4 = line4;
    }

    public MultiMenuObject getMultiMenu() {
        return multiMenu;
    }

    public void setMultiMenu(MultiMenuObject multiMenu) {
        this.multiMenu = multiMenu;
    }

    public SliderObject getSliderObject() {
        return sliderObject;
    }

    public void setSliderObject(SliderObject sliderObject) {
        this.sliderObject = sliderObject;
    }

    public SliderObject getWithHeaderOrFooter() {
        return withHeaderOrFooter;
    }

    public void setWithHeaderOrFooter(SliderObject withHeaderOrFooter) {
        this.withHeaderOrFooter = withHeaderOrFooter;
    }

    public RoundedMenuOptions getRoundedMenuOptions() {
        return roundedMenuOptions;
    }

    public void setRoundedMenuOptions(RoundedMenuOptions roundedMenuOptions) {
        this.roundedMenuOptions = roundedMenuOptions;
    }

    public ShadowObject getShadow() {
        return shadow;
    }

    public void setShadow(ShadowObject shadow) {
        this.shadow = shadow;
    }

    /**
     * Returns null until setLayout has run, since no initializer assigns layout. Otherwise returns
     * the live Vector, whose edits affect equality.
     */
    public Vector<String> getLayout() {
        return layout;
    }

    public void setLayout(Vector<String> layout) {
        this.layout = layout;
    }

    public boolean isShowNavBar() {
        return showNavBar;
    }

    public void setShowNavBar(boolean showNavBar) {
        this.showNavBar = showNavBar;
    }

    public boolean isShowSection0DropShadow() {
        return showSection0DropShadow;
    }

    public void setShowSection0DropShadow(boolean showSection0DropShadow) {
        this.showSection0DropShadow = showSection0DropShadow;
    }

    public boolean isWeatherWidgetShowing() {
        return weatherWidgetShowing;
    }

    public void setWeatherWidgetShowing(boolean weatherWidgetShowing) {
        this.weatherWidgetShowing = weatherWidgetShowing;
    }

    public boolean isWidgetToWhere() {
        return widgetToWhere;
    }

    public void setWidgetToWhere(boolean widgetToWhere) {
        this.widgetToWhere = widgetToWhere;
    }

    /**
     * The alpha is a String like every other appearance value; no numeric range is enforced on the
     * way in.
     */
    public String getBackgroundImageAlpha() {
        return backgroundImageAlpha;
    }

    public void setBackgroundImageAlpha(String backgroundImageAlpha) {
        this.backgroundImageAlpha = backgroundImageAlpha;
    }

    public String getBackgroundImageLink() {
        return backgroundImageLink;
    }

    public void setBackgroundImageLink(String backgroundImageLink) {
        this.backgroundImageLink = backgroundImageLink;
    }

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getButtonHex() {
        return buttonHex;
    }

    public void setButtonHex(String buttonHex) {
        this.buttonHex = buttonHex;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getNavBarImageUrl() {
        return navBarImageUrl;
    }

    public void setNavBarImageUrl(String navBarImageUrl) {
        this.navBarImageUrl = navBarImageUrl;
    }

    public String getNavBarTextColor() {
        return navBarTextColor;
    }

    public void setNavBarTextColor(String navBarTextColor) {
        this.navBarTextColor = navBarTextColor;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public void setPopupLink(String popupLink) {
        this.popupLink = popupLink;
    }

    public String getPrimaryHex() {
        return primaryHex;
    }

    public void setPrimaryHex(String primaryHex) {
        this.primaryHex = primaryHex;
    }

    public String getSecondaryHex() {
        return secondaryHex;
    }

    public void setSecondaryHex(String secondaryHex) {
        this.secondaryHex = secondaryHex;
    }

    public String getSection0IconHex() {
        return section0IconHex;
    }

    public void setSection0IconHex(String section0IconHex) {
        this.section0IconHex = section0IconHex;
    }

    public String getSection0TextHex() {
        return section0TextHex;
    }

    public void setSection0TextHex(String section0TextHex) {
        this.section0TextHex = section0TextHex;
    }

    public String getSection0BGHex() {
        return section0BGHex;
    }

    public void setSection0BGHex(String section0BGHex) {
        this.section0BGHex = section0BGHex;
    }

    public String getSection0Type() {
        return section0Type;
    }

    public void setSection0Type(String section0Type) {
        this.section0Type = section0Type;
    }

    public String getTickerActiveHex() {
        return tickerActiveHex;
    }

    public void setTickerActiveHex(String tickerActiveHex) {
        this.tickerActiveHex = tickerActiveHex;
    }

    public String getTickerActiveTextHex() {
        return tickerActiveTextHex;
    }

    public void setTickerActiveTextHex(String tickerActiveTextHex) {
        this.tickerActiveTextHex = tickerActiveTextHex;
    }

    public String getTickerDefaultHex() {
        return tickerDefaultHex;
    }

    public void setTickerDefaultHex(String tickerDefaultHex) {
        this.tickerDefaultHex = tickerDefaultHex;
    }

    public String getTickerDefaultTextHex() {
        return tickerDefaultTextHex;
    }

    public void setTickerDefaultTextHex(String tickerDefaultTextHex) {
        this.tickerDefaultTextHex = tickerDefaultTextHex;
    }

    public String getTickerDefaultText() {
        return tickerDefaultText;
    }

    public void setTickerDefaultText(String tickerDefaultText) {
        this.tickerDefaultText = tickerDefaultText;
    }

    public String getTickerBackgroundImageURL() {
        return tickerBackgroundImageURL;
    }

    public void setTickerBackgroundImageURL(String tickerBackgroundImageURL) {
        this.tickerBackgroundImageURL = tickerBackgroundImageURL;
    }

    public String getTickerBackgroundImageAlpha() {
        return tickerBackgroundImageAlpha;
    }

    public void setTickerBackgroundImageAlpha(String tickerBackgroundImageAlpha) {
        this.tickerBackgroundImageAlpha = tickerBackgroundImageAlpha;
    }

    public String getBackgroundScaleType() {
        return backgroundScaleType;
    }

    public void setBackgroundScaleType(String backgroundScaleType) {
        this.backgroundScaleType = backgroundScaleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeatherLink() {
        return weatherLink;
    }

    public void setWeatherLink(String weatherLink) {
        this.weatherLink = weatherLink;
    }

    public String getWeatherCountyName() {
        return weatherCountyName;
    }

    public void setWeatherCountyName(String weatherCountyName) {
        this.weatherCountyName = weatherCountyName;
    }

    public String getWeatherBGHex() {
        return weatherBGHex;
    }

    public void setWeatherBGHex(String weatherBGHex) {
        this.weatherBGHex = weatherBGHex;
    }

    public String getWeatherTextHex() {
        return weatherTextHex;
    }

    public void setWeatherTextHex(String weatherTextHex) {
        this.weatherTextHex = weatherTextHex;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    /**
     * Overrides the true default. Passing false is the only way this flag differs from a freshly
     * built manifest.
     */
    public void setListMenuShowIndicator(boolean listMenuShowIndicator) {
        this.listMenuShowIndicator = listMenuShowIndicator;
    }

    public boolean isListMenuShowIndicator() {
        return listMenuShowIndicator;
    }

    public String getButtonTextHex() {
        return buttonTextHex;
    }

    public void setButtonTextHex(String buttonTextHex) {
        this.buttonTextHex = buttonTextHex;
    }

    public String getType0SeparatorHex() {
        return type0SeparatorHex;
    }

    public void setType0SeparatorHex(String type0SeparatorHex) {
        this.type0SeparatorHex = type0SeparatorHex;
    }


    /**
     * Latitude and longitude are set independently, so a manifest can hold one without the other;
     * each getter then returns null for the unset side.
     */
    public void setDefaultLat(String defaultLat) {
        this.defaultLat = defaultLat;
    }

    public void setDefaultLong(String defaultLong) {
        this.defaultLong = defaultLong;
    }

    public String getDefaultLat() {
        return defaultLat;
    }

    public String getDefaultLong() {
        return defaultLong;
    }

    /**
     * Takes part in equals and hashCode like the other color strings, so changing it changes
     * equality.
     */
    public void setStatusBarBackgroundHex(String statusBarBackgroundHex){
        this.statusBarBackgroundHex = statusBarBackgroundHex;
    }

    public String getStatusBarBackgroundHex(){
        return statusBarBackgroundHex;
    }

    // Submenus are read from the attached manifest object, not from this instance's own map
    public Map<String, Submenu> getSubmenus() {
        // Goes straight through manifestObject, so calling this before setManifestObject throws
        // NullPointerException. The map returned is the ManifestObject's live map, so an entry
        // added there with putSubmenu appears here at once.
        return manifestObject.getSubmenus();
    }

    @Override
    public boolean equals(Object o) {
        // A reference compared with itself returns true before any field is walked.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Manifest; this keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Manifest manifest = (Manifest) o;
        // Compares the five booleans first with ==, then each object field through Objects.equals.
        // Objects.equals treats two nulls as equal and otherwise calls the field type's own
        // equals. The nested layout objects therefore compare by content only as far as their
        // classes define equals.
        return showNavBar == manifest.showNavBar && showSection0DropShadow == manifest.showSection0DropShadow && weatherWidgetShowing == manifest.weatherWidgetShowing && widgetToWhere == manifest.widgetToWhere && listMenuShowIndicator == manifest.listMenuShowIndicator && Objects.equals(lookUp, manifest.lookUp) && Objects.equals(beta, manifest.beta) && Objects.equals(buildObject, manifest.buildObject) && Objects.equals(collectionView, manifest.collectionView) && Objects.equals(digestObject, manifest.digestObject) && Objects.equals(drawerObject, manifest.drawerObject) && Objects.equals(foobarObject, manifest.foobarObject) && Objects.equals(image, manifest.image) && Objects.equals(image1, manifest.image1) && Objects.equals(label, manifest.label) && Objects.equals(label1, manifest.label1) && Objects.equals(line, manifest.line) && Objects.equals(line1, manifest.line1) && Objects.equals(line2, manifest.line2) && Objects.equals(line3, manifest.line3) && Objects.equals(line4, manifest.line4) && Objects.equals(multiMenu, manifest.multiMenu) && Objects.equals(sliderObject, manifest.sliderObject) && Objects.equals(withHeaderOrFooter, manifest.withHeaderOrFooter) && Objects.equals(roundedMenuOptions, manifest.roundedMenuOptions) && Objects.equals(tileMenuOptions, manifest.tileMenuOptions) && Objects.equals(shadow, manifest.shadow) && Objects.equals(layout, manifest.layout) && Objects.equals(submenus, manifest.submenus) && Objects.equals(backgroundScaleType, manifest.backgroundScaleType) && Objects.equals(backgroundImageAlpha, manifest.backgroundImageAlpha) && Objects.equals(backgroundImageLink, manifest.backgroundImageLink) && Objects.equals(backgroundHex, manifest.backgroundHex) && Objects.equals(buttonTextHex, manifest.buttonTextHex) && Objects.equals(buttonHex, manifest.buttonHex) && Objects.equals(menuType, manifest.menuType) && Objects.equals(navBarImageUrl, manifest.navBarImageUrl) && Objects.equals(navBarTextColor, manifest.navBarTextColor) && Objects.equals(popupLink, manifest.popupLink) && Objects.equals(primaryHex, manifest.primaryHex) && Objects.equals(secondaryHex, manifest.secondaryHex) && Objects.equals(section0IconHex, manifest.section0IconHex) && Objects.equals(section0TextHex, manifest.section0TextHex) && Objects.equals(section0BGHex, manifest.section0BGHex) && Objects.equals(section0Type, manifest.section0Type) && Objects.equals(tickerActiveHex, manifest.tickerActiveHex) && Objects.equals(tickerActiveTextHex, manifest.tickerActiveTextHex) && Objects.equals(tickerDefaultHex, manifest.tickerDefaultHex) && Objects.equals(tickerDefaultTextHex, manifest.tickerDefaultTextHex) && Objects.equals(tickerDefaultText, manifest.tickerDefaultText) && Objects.equals(tickerBackgroundImageURL, manifest.tickerBackgroundImageURL) && Objects.equals(tickerBackgroundImageAlpha, manifest.tickerBackgroundImageAlpha) && Objects.equals(title, manifest.title) && Objects.equals(type0SeparatorHex, manifest.type0SeparatorHex) && Objects.equals(weatherLink, manifest.weatherLink) && Objects.equals(weatherCountyName, manifest.weatherCountyName) && Objects.equals(weatherBGHex, manifest.weatherBGHex) && Objects.equals(weatherTextHex, manifest.weatherTextHex) && Objects.equals(vertical, manifest.vertical) && Objects.equals(defaultLat, manifest.defaultLat) && Objects.equals(defaultLong, manifest.defaultLong) && Objects.equals(statusBarBackgroundHex, manifest.statusBarBackgroundHex);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal manifests always produce equal
        // hashes. Objects.hash boxes the booleans and accepts null fields. A manifest used as a
        // key or set member must not be changed through any of these setters while stored, or
        // lookups search the wrong bucket.
        return Objects.hash(lookUp, beta, buildObject, collectionView, digestObject, drawerObject, foobarObject, image, image1, label, label1, line, line1, line2, line3, line4, multiMenu, sliderObject, withHeaderOrFooter, roundedMenuOptions, tileMenuOptions, shadow, layout, submenus, showNavBar, showSection0DropShadow, weatherWidgetShowing, widgetToWhere, listMenuShowIndicator, backgroundScaleType, backgroundImageAlpha, backgroundImageLink, backgroundHex, buttonTextHex, buttonHex, menuType, navBarImageUrl, navBarTextColor, popupLink, primaryHex, secondaryHex, section0IconHex, section0TextHex, section0BGHex, section0Type, tickerActiveHex, tickerActiveTextHex, tickerDefaultHex, tickerDefaultTextHex, tickerDefaultText, tickerBackgroundImageURL, tickerBackgroundImageAlpha, title, type0SeparatorHex, weatherLink, weatherCountyName, weatherBGHex, weatherTextHex, vertical, defaultLat, defaultLong, statusBarBackgroundHex);
    }

    /**
     * Only records the flag; nothing else in this class reads it, and it is left out of equals and
     * hashCode.
     */
    public void setCached(boolean cached){
        this.cached = cached;
    }
    public boolean isCached(){
        return cached;
    }
    /**
     * Starts null and is left out of equals and hashCode, so manifests attached to different
     * ManifestObjects can still compare equal. getSubmenus depends on it being set.
     */
    private ManifestObject manifestObject;

    public ManifestObject getManifestObject() {
        return manifestObject;
    }

    /**
     * Stores the reference unchanged. The ManifestObject's submenus map then backs every later
     * getSubmenus call.
     */
    public void setManifestObject(ManifestObject manifestObject) {
        this.manifestObject = manifestObject;
    }
}
