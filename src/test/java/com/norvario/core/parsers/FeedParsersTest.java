/*
 * Runs each parser against a feed that StubServer serves, then reads what the parser delivered
 * through Await. A feed is either a fixture path under FEEDS or a small inline JSON registered by
 * plain. The server is started once for the class and stopped after all tests, so its rules and
 * request log build up across tests. The form test depends on this, since it reads the newest
 * logged request. The inline feeds each test one parsing rule, such as skipping nested values,
 * links of mixed shapes, headers across years and unusual names. The last test checks that a
 * failed download reaches the error side of Await.
 */
package com.norvario.core.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.models.Form;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.models.MapItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.models.SexOffender;
import com.norvario.core.models.SocialMediaItem;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.models.YouTubePlaylistModel;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.Await;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * Each feed parser on its own small feed from src/test/resources/data, downloaded through the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

    /**
     * Base of the fixture feed addresses the tests ask for, and the prefix plain builds its
     * addresses on.
     */
    private static final String FEEDS = "https://apps.vendor.example/feed/";

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once for the whole class; nothing clears the request log between tests.
        Await.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Serves json at a path of its own under FEEDS and returns its address. */
    private static String plain(String name, String json) {
        // The handler ignores the request and the served folder and always answers 200 with the
        // given JSON. Each test passes a different name, so each inline feed gets its own path.
        StubServer.rule("GET", "apps.vendor.example", "/feed/plain/" + name + ".json",
                (request, folder) -> new StubServer.Reply(200, json, "application/json"));
        return FEEDS + "plain/" + name + ".json";
    }

    @Test
    public void blog() {
        Await<Vector<OCVItem>> result = new Await<>();
        BlogParser.parse(result, FEEDS + "blog/testapp/news");
        // value() returns whatever the parser delivered to Await.
        Vector<OCVItem> items = result.value();
        assertEquals(2, items.size());
        assertEquals("Road closed", items.get(0).getTitle());
        assertEquals("Main St is closed.", items.get(0).getDescription());
        assertEquals("https://cdn.example/l1.png", items.get(0).getImageUrls().get(0));
        assertEquals("n1", items.get(0).getTwitID());
        assertEquals("Pool opens", items.get(1).getTitle());
    }

    @Test
    public void blogSkipsAnObjectCreator() {
        Await<Vector<OCVItem>> result = new Await<>();
        // The creator object has its own title field, which must be skipped so it does not replace
        // the item's title.
        BlogParser.parse(result, plain("blog", "[{\"title\":\"Road closed\",\"creator\":{\"name\":\"Ann\",\"title\":\"Clerk\"},"
                + "\"content\":\"Main St is closed.\"}]"));
        Vector<OCVItem> items = result.value();
        assertEquals(1, items.size());
        assertEquals("Road closed", items.get(0).getTitle());
        assertEquals("Main St is closed.", items.get(0).getDescription());
    }

    @Test
    public void calendarWithMonthHeaders() {
        Await<Vector<CalendarItem>> result = new Await<>();
        CalendarParser.parse(result, FEEDS + "calendar/testapp/events");
        Vector<CalendarItem> items = result.value();
        // Two month headers and three events, with each header placed before the first event of
        // its month.
        assertEquals(5, items.size());
        assertTrue(items.get(0) instanceof HeaderItem);
        assertEquals("January 2024", items.get(0).getTitle());
        assertEquals("Council", items.get(1).getTitle());
        assertEquals("Fair", items.get(2).getTitle());
        assertEquals("February 2024", items.get(3).getTitle());
        assertEquals("Parade", items.get(4).getTitle());
        assertEquals(1707998400000L, items.get(4).getStartTime());
    }

    @Test
    public void calendarHeadsTheSameMonthOfANewYear() {
        Await<Vector<CalendarItem>> result = new Await<>();
        // Both events fall in January, but the expected headers are a year apart. So a new header
        // must start when the year changes, even if the month stays the same.
        CalendarParser.parse(result, plain("calendar", "[{\"title\":\"Council\",\"startDate\":1705320000,\"endDate\":1705323600},"
                + "{\"title\":\"Council again\",\"startDate\":1736942400,\"endDate\":1736946000}]"));
        Vector<CalendarItem> items = result.value();
        assertEquals(4, items.size());
        assertEquals("January 2024", items.get(0).getTitle());
        assertEquals("Council", items.get(1).getTitle());
        assertEquals("January 2025", items.get(2).getTitle());
        assertEquals("Council again", items.get(3).getTitle());
    }

    @Test
    public void contactsWithHeaders() {
        Await<Vector<OCVItem>> result = new Await<>();
        ContactParser.parse(null, null, result, FEEDS + "contacts/testapp/directory");
        Vector<OCVItem> items = result.value();
        assertEquals(4, items.size());
        assertEquals("City Hall", items.get(0).getTitle());
        // Each row carries a contact type: 1 on the Fire row here and 0 on the last row.
        assertEquals(1, items.get(1).getContactType());
        assertEquals("Fire", items.get(1).getTitle());
        assertEquals("Chief", items.get(2).getJobTitle());
        assertEquals("fire@example.com", items.get(2).getEmail());
        assertEquals(0, items.get(3).getContactType());
    }

    @Test
    public void checklist() {
        Await<Vector<ChecklistItem>> result = new Await<>();
        ChecklistParser.parse(result, FEEDS + "checklist/testapp/kit");
        Vector<ChecklistItem> items = result.value();
        assertEquals(5, items.size());
        assertEquals("Water", items.get(0).getTitle());
        assertEquals("Bottled water", items.get(1).getTitle());
        // Bottled water is a type 2 row and is the one that carries a units value.
        assertEquals(2, items.get(1).getType());
        assertEquals("gallons", items.get(1).getUnits());
        assertEquals("Food", items.get(2).getTitle());
        assertEquals("Can opener", items.get(4).getTitle());
    }

    @Test
    public void emergencyPlan() {
        Await<Vector<EmergencyPlanData>> result = new Await<>();
        EmergencyPlanParser.parse(result, FEEDS + "eplan/testapp/plan");
        // The plan feed gives one object whose feed addresses point back under FEEDS, to feeds the
        // other tests also use.
        EmergencyPlanData plan = result.value().get(0);
        assertEquals(FEEDS + "checklist/testapp/kit", plan.getChecklistFeed());
        assertEquals(FEEDS + "blog/testapp/prepare", plan.getBePreparedFeed());
        assertEquals(FEEDS + "blog/testapp/news", plan.getEmergencyFeed());
        assertEquals("myplan", plan.getMyPlanFormID());
    }

    @Test
    public void gallery() {
        Await<Vector<OCVItem>> result = new Await<>();
        GalleryParser.parse(result, FEEDS + "gallery/testapp/photos");
        Vector<OCVItem> items = result.value();
        assertEquals(2, items.size());
        assertEquals("Park", items.get(0).getTitle());
        // Categories keep their feed order, and thumbnail and full image addresses are kept in
        // separate lists.
        assertEquals(Arrays.asList("Parks", "Summer"), items.get(0).getCategories());
        assertEquals("https://cdn.example/park_s.jpg", items.get(0).getThumbUrls().get(0));
        assertEquals("https://cdn.example/lib.jpg", items.get(1).getImageUrls().get(0));
    }

    @Test
    public void galleryReadsOnlyTheEntriesAndSkipsNestedValues() {
        Await<Vector<OCVItem>> result = new Await<>();
        // Only objects inside entries become items. Neither the nested credit object nor the title
        // in meta may produce an item or overwrite the Park title.
        GalleryParser.parse(result, plain("gallery", "{\"entries\":[{\"credit\":{\"by\":\"Ann\"},\"title\":\"Park\"}],"
                + "\"meta\":{\"title\":\"Photos\"}}"));
        Vector<OCVItem> items = result.value();
        assertEquals(1, items.size());
        assertEquals("Park", items.get(0).getTitle());
    }

    @Test
    public void mapOverHttp() {
        Await<Vector<MapItem>> result = new Await<>();
        // Passes a plain http address for the map feed. A pin at 0/0 in that feed is dropped,
        // which leaves one item.
        MapParser.parse(null, null, result, "http://apps.vendor.example/feed/map/testapp/parks");
        Vector<MapItem> items = result.value();
        assertEquals("the pin at 0/0 is left out", 1, items.size());
        MapItem park = items.get(0);
        assertEquals("City Park", park.getTitle());
        assertEquals(35.1, park.getLat(), 1e-9);
        assertEquals("green", park.getColor());
        assertTrue(park.getPrettyPrintSnippet().contains("park"));
        assertEquals("555-0123", park.getPhoneList().get(0).number);
        assertEquals("https://feeds.example/park", park.getLinks().get(0).link);
    }

    @Test
    public void mapLinksMixingObjectsAndStrings() {
        Await<Vector<MapItem>> result = new Await<>();
        // links mixes an object holding name and link with a bare string. Both become entries, and
        // the string fills the link.
        MapParser.parse(null, null, result, plain("map", "[{\"latitude\":\"35.1\",\"longitude\":\"-85.2\",\"title\":\"City Park\",\"links\":["
                + "{\"name\":\"Site\",\"link\":\"https://feeds.example/park\"},\"https://feeds.example/trails\"]}]"));
        Vector<MapItem.LinkEntry> links = result.value().get(0).getLinks();
        assertEquals(2, links.size());
        assertEquals("Site", links.get(0).name);
        assertEquals("https://feeds.example/park", links.get(0).link);
        assertEquals("https://feeds.example/trails", links.get(1).link);
    }

    @Test
    public void page() {
        Await<Vector<OCVItem>> result = new Await<>();
        PageParser.parse(result, FEEDS + "page/testapp/about");
        OCVItem page = result.value().get(0);
        assertEquals("About us", page.getTitle());
        assertEquals("<p>Welcome</p>", page.getDescription());
        assertEquals("https://cdn.example/hall.jpg", page.getImageUrls().get(0));
    }

    @Test
    public void pageReadsEachDataObjectPastAListField() {
        Await<Vector<OCVItem>> result = new Await<>();
        // Each pages entry wraps its fields in data. The tags list comes before content and must
        // not stop the reader, so content still becomes the description.
        PageParser.parse(result, plain("page", "{\"pages\":[{\"data\":{\"title\":\"About us\",\"tags\":[\"town\"],\"content\":\"Welcome\"}},"
                + "{\"data\":{\"title\":\"Contact\"}}]}"));
        Vector<OCVItem> pages = result.value();
        assertEquals(2, pages.size());
        assertEquals("About us", pages.get(0).getTitle());
        assertEquals("Welcome", pages.get(0).getDescription());
        assertEquals("Contact", pages.get(1).getTitle());
    }

    @Test
    public void slider() {
        Await<Vector<String>> result = new Await<>();
        SliderParser.parse(result, FEEDS + "slider/testapp/home");
        assertEquals(Arrays.asList("https://cdn.example/slide1.jpg", "https://cdn.example/slide2.jpg"), result.value());
    }

    @Test
    public void socialMedia() {
        Await<Vector<SocialMediaItem>> result = new Await<>();
        SocialMediaParser.parse(result, FEEDS + "social/testapp/posts");
        Vector<SocialMediaItem> items = result.value();
        assertEquals(2, items.size());
        assertEquals("101", items.get(0).getId());
        assertEquals("twitter", items.get(0).getType());
        assertEquals("Town", items.get(0).getTitle());
        assertEquals("Leaves pick-up starts Monday", items.get(0).getMessage());
        assertEquals("facebook", items.get(1).getType());
    }

    @Test
    public void weatherForecast() {
        Await<Vector<WeatherItem>> result = new Await<>();
        // Nothing else is called on the parser, so building it is what starts the parse. Units and
        // appID travel as query parameters of the feed address.
        new WeatherParser(-2, null, null, result, "https://api.forecast-service.example/forecast/35.0/-85.0?units=us&appID=testapp");
        Vector<WeatherItem> items = result.value();
        // Collects each item's type and compares the two sequences as strings, so a mismatch
        // prints both in full.
        int[] types = new int[items.size()];
        for (int i = 0; i < types.length; i++)
            types[i] = items.get(i).getType();
        assertEquals(Arrays.toString(new int[]{WeatherItem.CURRENT, WeatherItem.FORECAST * 6, WeatherItem.FORECAST,
                WeatherItem.ALERTS, WeatherItem.HOURLY * 4, WeatherItem.HOURLY, WeatherItem.HOURLY}), Arrays.toString(types));
        assertEquals(70.5, items.get(0).getCurrentTemp(), 1e-9);
        assertEquals("us", items.get(0).getUnits());
        assertEquals("Sunny all week", items.get(1).getSummary());
        assertEquals("Wind Advisory", items.get(3).getAlertsTitle());
        // Index 6 is the last of the seven items.
        assertEquals("rain", items.get(6).getIcon());
    }

    @Test
    public void weatherForecastWithoutFlagsKeepsTheCurrentConditions() {
        Await<Vector<WeatherItem>> result = new Await<>();
        // A minimal forecast: the current conditions must still come first and keep their
        // temperature.
        new WeatherParser(-2, null, null, result, plain("forecast", "{\"data\":{\"currently\":{\"temperature\":70.5},\"daily\":{\"data\":[{}]}}}"));
        WeatherItem current = result.value().get(0);
        assertEquals(WeatherItem.CURRENT, current.getType());
        assertEquals(70.5, current.getCurrentTemp(), 1e-9);
    }

    @Test
    public void youTubePlaylist() {
        Await<Vector<YouTubePlaylistModel>> result = new Await<>();
        YouTubePlaylistParser.parse(null, null, result, "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=PL1");
        Vector<YouTubePlaylistModel> videos = result.value();
        assertEquals(2, videos.size());
        assertEquals("Council meeting", videos.get(0).getTitle());
        assertEquals("vid1", videos.get(0).getVideoID());
        assertEquals("https://cdn.example/v1.jpg", videos.get(0).getThumbURL());
        assertEquals("vid2", videos.get(1).getVideoID());
    }

    @Test
    public void googleCalendarAddsToday() {
        Await<Vector<CalendarItem>> result = new Await<>();
        GCalendarParser.parse(result, "https://www.googleapis.com/calendar/v3/calendars/town/events?key=k");
        Vector<CalendarItem> items = result.value();
        assertEquals(3, items.size());
        assertEquals("Festival", items.get(0).getTitle());
        // The hour is read in the default time zone, and the timed event is expected to start at
        // 10.
        Calendar start = Calendar.getInstance();
        start.setTime(items.get(0).getStartDate());
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        assertEquals("Holiday", items.get(1).getTitle());
        // A Today entry is added after the feed's two events.
        assertEquals("Today", items.get(2).getTitle());
    }

    @Test
    public void inmateLanguages() {
        Await<Vector<Pair<String, String>>> result = new Await<>();
        InmateLanguageParser.parse(result, "https://cdn.example/files/vine-language-map.json");
        // Each language is a pair whose first value is the display name and whose second value is
        // a string code.
        Vector<Pair<String, String>> languages = result.value();
        assertEquals(2, languages.size());
        assertEquals("English", languages.get(0).first);
        assertEquals("2", languages.get(1).second);
    }

    @Test
    public void sexOffenders() {
        Await<Vector<SexOffender>> result = new Await<>();
        SexOffenderParser.parse(null, null, result, FEEDS + "offenders/testapp/fl", SexOffenderType.FLORIDA);
        Vector<SexOffender> offenders = result.value();
        assertEquals(2, offenders.size());
        assertEquals("Doe, John", offenders.get(0).getTitle());
        assertEquals(30.25, offenders.get(0).getPosition().latitude, 1e-6);
        assertEquals("Roe", offenders.get(1).getLastName());
        // Roe's latitude is quoted in the fixture, so it is skipped and left at 0.
        assertEquals("a quoted latitude is skipped", 0, offenders.get(1).getPosition().latitude, 0);
    }

    @Test
    public void sexOffenderWithAnEmptyLastName() {
        Await<Vector<SexOffender>> result = new Await<>();
        SexOffenderParser.parse(null, null, result, plain("fl", "{\"offenders\":[{\"FIRST_NAME\":\"JANE\",\"LAST_NAME\":\"\"}]}"), SexOffenderType.FLORIDA);
        // With an empty last name, the title is the first name on its own, turned from capitals
        // into title case.
        assertEquals("Jane", result.value().get(0).getTitle());
    }

    @Test
    public void sexOffenderWithASingleWordName() {
        Await<Vector<SexOffender>> result = new Await<>();
        SexOffenderParser.parse(null, null, result, plain("co", "{\"offenders\":[{\"name\":\"Cher\"}]}"), SexOffenderType.COLORADO);
        // A name of one word is taken as the last name.
        assertEquals("Cher", result.value().get(0).getLastName());
    }

    @Test
    public void form() {
        // FormParser is given only a form id, so the app id in its request has to come from this
        // setup.
        new APICoordinator(null).initAPI("testapp", "secret", "");
        Await<Vector<Form>> result = new Await<>();
        FormParser.parse(result, "contact");
        Form form = result.value().get(0);
        assertEquals("Contact us", form.getTitle());
        assertEquals(1, form.getActive());
        assertEquals("You", form.getSections().get(0).getTitle());
        assertEquals("Kind (Optional)", form.getSections().get(0).getFields().get(1).getTitle());
        assertEquals(Arrays.asList("Praise", "Problem"), form.getSections().get(0).getFields().get(1).getElements());
        // Relies on the form request being the newest entry in the shared log.
        StubServer.Request request = StubServer.requests().get(StubServer.requests().size() - 1);
        assertEquals("/forms/testapp/contact", request.path);
        // Only the presence and order of appID and hash are checked, not the value of the hash.
        assertTrue(request.query.contains("appID=testapp&hash="));
    }

    @Test
    public void missingFeedReportsError() {
        Await<Vector<CalendarItem>> result = new Await<>();
        CalendarParser.parse(result, FEEDS + "calendar/testapp/none");
        // A path with no feed behind it gets a 404, which reaches Await as an error message
        // containing the status.
        assertTrue(result.error().contains("404"));
    }
}
