/*
 * Holds one calendar entry for display: title, description, start and end moments, contact
 * details, tags, images, location and a style code. A start date can be given as a Date or as a
 * string in one of two layouts. Each start setter fills the day, month-name and year strings and
 * startTime from the same instant, while the end setters fill only endDate and endTime. getDetails
 * flattens the phone, email, link and social fields into one list with section headers. The list
 * fields start null, so their setters must run before the matching add methods.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarItem implements Serializable {

    // Standard Calendar Item fields

    protected String title = "";
    private String description = "";

    /**
     * These three are kept in step with startDate only by the setStartDate overloads; setDay,
     * setMonth and setYear change them alone, and no end setter touches them.
     */
    private String day = "";
    private String month = "";
    private String year = "";
    /**
     * Epoch milliseconds; the date setters read it from the Calendar, so it matches the stored
     * Date's getTime().
     */
    private long startTime;
    private long endTime;

    private Date startDate;
    private Date endDate;

    private String subtitle;
    private String facebookLink;
    private String twitterHandle;
    private String category;

    /**
     * Like email, tags, images and links below, this list starts null; addPhone, addEmail, addTag,
     * addImage and addLink call add on it directly, so the matching setter must run first.
     */
    private ArrayList<DetailItem> phone;
    private ArrayList<DetailItem> email;

    private ArrayList<OCVPair<String, String>> tags;
    private ArrayList<String> images;

    //  EventID
    private String eventID;

    // Geolocation fields

    private long latitude;
    private long longitude;

    private boolean directions = false;

    private String address;

    // Links
    private ArrayList<DetailItem> links;

    private OCVPair<String, String> type;

    // Styling
    protected int style = -1;

    public CalendarItem() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Formats epoch milliseconds in the default time zone as weekday, two-digit day, short month,
     * four-digit year and a 12-hour time with AM/PM, using US English names. DateFormat.format
     * accepts the boxed long as milliseconds. Each call builds its own formatter, so no instance
     * is shared between threads.
     */
    public static String formatEpochTime(long time) {
        String formatString = "EEE, dd MMM yyyy h:mm a";
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.US);
        return formatter.format(time);
    }

    // formatType 1: date with time, 2: all-day date
    public void setStartDate(String date, int formatType) {

        // The calendar uses the default time zone and locale, so the day, month and year read from
        // it follow that zone.
        Calendar dateCalendar = Calendar.getInstance();
        DateFormat df;

        // A formatType other than 1 or 2 matches no case and leaves every field unchanged.
        switch (formatType) {
            case 1:

                // Type 1 layout: four-digit year, month, day, then a 24-hour time, separated by
                // spaces, so 14:30:00 is an afternoon start.
                df = new SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH);

                try {
                    startDate = df.parse(date);
                } catch (Exception e) {
                    // Text that fails to parse does not throw; the start falls back to the current
                    // moment, and day, month, year and startTime follow it.
                    startDate = new Date();
                }

                dateCalendar.setTime(startDate);
                // Calendar.MONTH counts from 0, so the +1 maps it onto expandMonth's 1 to 12. A
                // parsed month 03 is read back as 2, becomes 3 and yields "March".
                this.month = expandMonth(dateCalendar.get(Calendar.MONTH) + 1);
                this.day = Integer.toString(dateCalendar.get(Calendar.DAY_OF_MONTH));
                this.year = Integer.toString(dateCalendar.get(Calendar.YEAR));
                this.startTime = dateCalendar.getTimeInMillis();
                break;
            case 2:

                // Type 2 has no time part, so the parsed Date is the start of that day in the
                // default zone.
                DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd", Locale.ENGLISH);

                try {
                    startDate = dateFormat.parse(date);
                } catch (Exception e) {
                    startDate = new Date();
                }

                dateCalendar.setTime(startDate);
                month = expandMonth(dateCalendar.get(Calendar.MONTH) + 1);
                day = Integer.toString(dateCalendar.get(Calendar.DAY_OF_MONTH));
                year = Integer.toString(dateCalendar.get(Calendar.YEAR));
                startTime = dateCalendar.getTimeInMillis();
                break;
        }
    }

    /**
     * Stores the given Date itself, not a copy, then derives the month name, day, year and
     * startTime from it as the string overload does.
     */
    public void setStartDate(Date date) {
        this.startDate = date;
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(this.startDate);
        this.month = expandMonth(dateCalendar.get(Calendar.MONTH) + 1);
        this.day = Integer.toString(dateCalendar.get(Calendar.DAY_OF_MONTH));
        this.year = Integer.toString(dateCalendar.get(Calendar.YEAR));
        this.startTime = dateCalendar.getTimeInMillis();
    }

    public Date getStartDate() {
        return startDate;
    }

    // formatType 1: date with time, 2: all-day date
    public void setEndDate(String date, int formatType) {

        Calendar dateCalendar = Calendar.getInstance();

        DateFormat df;

        // Same two layouts and the same fallback to the current moment as setStartDate, but only
        // endDate and endTime change; day, month and year keep describing the start.
        switch (formatType) {
            case 1:

                df = new SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH);

                try {
                    endDate = df.parse(date);
                } catch (Exception e) {
                    endDate = new Date();
                }
                dateCalendar.setTime(endDate);
                this.endTime = dateCalendar.getTimeInMillis();
                break;
            case 2:

                DateFormat dateFormat = new SimpleDateFormat("yyyy MM dd", Locale.ENGLISH);

                try {
                    endDate = dateFormat.parse(date);
                } catch (Exception e) {
                    endDate = new Date();
                }
                dateCalendar.setTime(endDate);
                endTime = dateCalendar.getTimeInMillis();
                break;
        }
    }

    /**
     * Stores the Date itself and copies its milliseconds into endTime.
     */
    public void setEndDate(Date date) {
        this.endDate = date;
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(this.endDate);
        this.endTime = dateCalendar.getTimeInMillis();
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public void setFacebookLink(String facebookLink) {
        this.getDetails().add(new DetailItem(DetailItem.DetailType.FACEBOOK, facebookLink));
        this.facebookLink = facebookLink;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<DetailItem> getPhone() {
        return phone;
    }

    public void setPhone(ArrayList<DetailItem> phone) {
        this.phone = phone;
    }

    public ArrayList<DetailItem> getEmails() {
        return email;
    }

    /**
     * Wraps the label and value in a pair inside an EMAIL detail; setEmail must have given a list
     * first.
     */
    public void addEmail(String label, String value) {
        this.email.add(new DetailItem(DetailItem.DetailType.EMAIL, new OCVPair<String, String>(label, value)));
    }

    /**
     * The phone type becomes the pair's label and the number its value; setPhone must have given a
     * list first.
     */
    public void addPhone(String phoneType, String phoneNumber) {
        this.phone.add(new DetailItem(DetailItem.DetailType.PHONE, new OCVPair<String, String>(phoneType, phoneNumber)));
    }

    public void addLink(String link) {
        // The link is used as both the label and the value of the pair.
        this.links.add(new DetailItem(DetailItem.DetailType.LINK, new OCVPair<String, String>(link, link)));
    }

    public void addImage(String file) {
        this.images.add(file);
    }

    public ArrayList<OCVPair<String, String>> getTags() {
        return tags;
    }

    public void setTags(ArrayList<OCVPair<String, String>> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    /**
     * Both values are longs, so only whole numbers are stored.
     */
    public void setLatLong(long lat, long lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    public OCVPair<Long, Long> getLatLong() {
        return new OCVPair<Long, Long>(this.longitude, this.latitude);
    }

    public long getLatitude() {
        return this.latitude;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public long getLongitude() {
        return this.longitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public boolean isDirections() {
        return directions;
    }

    public void setDirections(boolean directions) {
        this.directions = directions;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(ArrayList<DetailItem> email) {
        this.email = email;
    }

    public void addTag(String type, String tagValue) {
        this.tags.add(new OCVPair<String, String>(type, tagValue));
    }

    public ArrayList<DetailItem> getLinks() {
        return links;
    }

    public OCVPair<String, String> getType() {
        return type;
    }

    /**
     * Builds a new pair on each call; getType returns null until this has run once.
     */
    public void setType(String polyType, String polyValue) {
        this.type = new OCVPair<String, String>(polyType, polyValue);
    }

    /**
     * -1 unless a subclass sets it; CalendarTitleItem uses 1.
     */
    public int getStyle() {
        return this.style;
    }

    /**
     * Builds a new list on each call, so changes to the returned list do not reach this item. Each
     * non-empty group is preceded by a HEADER, in the order Phone, Email, Links, Social Media. For
     * example, one phone plus a Twitter handle gives four items: Phone header, the phone, Social
     * Media header, the Twitter entry.
     */
    public ArrayList<DetailItem> getDetails() {
        ArrayList<DetailItem> items = new ArrayList<DetailItem>();

        if (this.phone != null && this.phone.size() > 0) {
            items.add(new DetailItem(DetailItem.DetailType.HEADER, "Phone"));
            items.addAll(this.phone);
        }

        if (this.email != null && this.email.size() > 0) {
            items.add(new DetailItem(DetailItem.DetailType.HEADER, "Email"));
            items.addAll(this.email);
        }

        if (this.links != null && this.links.size() > 0) {
            items.add(new DetailItem(DetailItem.DetailType.HEADER, "Links"));
            items.addAll(this.links);
        }

        // One header serves both social entries and appears when at least one of them is non-null
        // and non-empty.
        if ((this.twitterHandle != null && !this.twitterHandle.equals(""))
                || (this.facebookLink != null && !this.facebookLink.equals(""))) {
            items.add(new DetailItem(DetailItem.DetailType.HEADER, "Social Media"));
        }

        // Twitter is added before Facebook, so that is their order under the shared header.
        if (this.twitterHandle != null && !this.twitterHandle.equals("")) {
            items.add(new DetailItem(DetailItem.DetailType.TWITTER, twitterHandle));
        }

        if (this.facebookLink != null && !this.facebookLink.equals("")) {
            items.add(new DetailItem(DetailItem.DetailType.FACEBOOK, facebookLink));
        }

        return items;
    }

    public void setLinks(ArrayList<DetailItem> links) {
        this.links = links;
    }

    /**
     * Expects 1 to 12. Any number outside 1 to 11, such as 0 or 13, reaches the default branch and
     * returns "December".
     */
    public String expandMonth(int monthNumber) {
        switch (monthNumber) {
            case 1:
                return "January";
            case 2:
                return "February";
            case 3:
                return "March";
            case 4:
                return "April";
            case 5:
                return "May";
            case 6:
                return "June";
            case 7:
                return "July";
            case 8:
                return "August";
            case 9:
                return "September";
            case 10:
                return "October";
            case 11:
                return "November";
            default:
                return "December";
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing CalendarItem, as in
     * outer.new CalendarTitleItem(text). It sets only the title and style 1 and leaves every other
     * field at its default.
     */
    public class CalendarTitleItem extends CalendarItem implements Serializable {

        public CalendarTitleItem(String title) {
            super();
            this.title = title;
            this.style = 1;
        }
    }
}
