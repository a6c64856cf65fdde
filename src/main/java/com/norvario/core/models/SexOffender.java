/*
 * Describes one offender as a map marker. The name parts and record details are stored as text by
 * setters. Coordinates can be given as numbers to the constructor or as strings through
 * setLatitude and setLongitude. getPrettyPrintSnippet builds the HTML detail text in a fixed order
 * through MapMarker.appendField, and getSearchFields joins title, address and crime for matching.
 */
package com.norvario.core.models;

/**
 * A registered offender from a state's feed. Coordinates arrive as text; one that is not a number
 * leaves the marker at 0, which the map leaves out.
 */
public class SexOffender extends MapMarker {

    private String firstName;
    private String middleName;
    private String lastName;
    private String address;
    private String crime;
    private String sex;
    private String race;
    private String age;
    private String height;
    private String weight;
    private String hair;
    private String eyeColor;
    private String birthDate;
    private String registrationDate;
    private String convictionDate;
    private String reVerificationDate;
    private String jurisdiction;
    private String personNumber;
    private String dcNumber;

    public SexOffender(String title, double lat, double lon) {
        super(title, lat, lon);
    }

    /**
     * A value that can't be parsed keeps the current latitude, which is the constructor's value
     * unless it was set since. For example, " 41.5 " gives 41.5, while "N/A" leaves the latitude
     * unchanged.
     */
    public void setLatitude(String latitude) {
        lat = parse(latitude, lat);
    }

    /**
     * Follows the same rule as setLatitude, so an unparsable longitude keeps the previous one.
     */
    public void setLongitude(String longitude) {
        lon = parse(longitude, lon);
    }

    /**
     * The broad catch covers both NumberFormatException and the NullPointerException that trim
     * throws on null, so a missing value also returns the fallback.
     */
    private static double parse(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * The offender's photo becomes the marker's only image.
     */
    public void setImageUrl(String imageUrl) {
        // Clearing first means repeated calls keep only the latest url. A null url is still added
        // as the one entry.
        imageUrls.clear();
        imageUrls.add(imageUrl);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCrime(String crime) {
        this.crime = crime;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setHair(String hair) {
        this.hair = hair;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setConvictionDate(String convictionDate) {
        this.convictionDate = convictionDate;
    }

    public void setReVerificationDate(String reVerificationDate) {
        this.reVerificationDate = reVerificationDate;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public void setDcNumber(String dcNumber) {
        this.dcNumber = dcNumber;
    }

    @Override
    public String getSnippet() {
        // The address serves as the snippet, so it is null when none was set.
        return address;
    }

    @Override
    public String getPrettyPrintSnippet() {
        StringBuilder html = new StringBuilder();
        // The order of these calls fixes the order of the rows. First and last name are not rows
        // here. Blank or null values are skipped, so an offender with only crime "Theft" set
        // yields just "<b>Crime:</b> Theft<br>".
        appendField(html, "Middle Name", middleName);
        appendField(html, "Address", address);
        appendField(html, "Crime", crime);
        appendField(html, "Sex", sex);
        appendField(html, "Race", race);
        appendField(html, "Age", age);
        appendField(html, "Birth Date", birthDate);
        appendField(html, "Height", height);
        appendField(html, "Weight", weight);
        appendField(html, "Hair", hair);
        appendField(html, "Eyes", eyeColor);
        appendField(html, "Registration Date", registrationDate);
        appendField(html, "Conviction Date", convictionDate);
        appendField(html, "Reverification Date", reVerificationDate);
        appendField(html, "Jurisdiction", jurisdiction);
        appendField(html, "Person Number", personNumber);
        appendField(html, "DC Number", dcNumber);
        return html.toString();
    }

    @Override
    public String getSearchFields() {
        // join skips nulls. For example, title "Sample" with a null address and crime "Theft"
        // gives "Sample Theft".
        return join(title, address, crime);
    }
}
