/*
 * Defines a Room entity row for a tracked item: its name, room, description, serial number,
 * location title and address, a monetary amount, a date, and three image slots. Each image slot
 * holds both a file path and a base64 string. Every column is given an explicit snake_case name,
 * so renaming a Java field does not change the stored schema, but changing a name attribute does.
 * The class holds no behaviour beyond plain getters and setters, which Room uses to read and write
 * each field.
 */
package com.norvario.core.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.Room;

import java.util.Date;

@Entity
public class AssetTracker extends Room {

    /**
     * With autoGenerate, Room treats an int value of 0 as unset on insert and assigns the next id,
     * so new rows should leave uid at 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int uid;

    @ColumnInfo(name = "item_name")
    private String itemName;

    @ColumnInfo(name = "room_name")
    private String roomName;

    @ColumnInfo(name = "item_description")
    private String itemDescription;

    @ColumnInfo(name = "serial_number")
    private String serialNumber;

    @ColumnInfo(name = "location_title")
    private String locationTitle;

    @ColumnInfo(name = "address")
    private String address;

    @ColumnInfo(name = "image_one_filepath")
    private String imageOneFilePath;

    @ColumnInfo(name = "image_two_filepath")
    private String imageTwoFilePath;

    @ColumnInfo(name = "image_three_filepath")
    private String imageThreeFilePath;

    @ColumnInfo(name = "image_one_base64")
    private String imageOneBase64;

    @ColumnInfo(name = "image_two_base64")
    private String imageTwoBase64;

    @ColumnInfo(name = "image_three_base64")
    private String imageThreeBase64;

    /**
     * Boxed Double, so the column can hold null when no amount is entered.
     */
    @ColumnInfo(name = "item_amount")
    private Double itemAmount;

    /**
     * Room cannot store a Date directly; it needs a registered type converter to map this field to
     * a column type it supports.
     */
    @ColumnInfo(name = "date")
    private Date date;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageOneFilePath() {
        return imageOneFilePath;
    }

    public void setImageOneFilePath(String imageOneFilePath) {
        this.imageOneFilePath = imageOneFilePath;
    }

    public String getImageTwoFilePath() {
        return imageTwoFilePath;
    }

    public void setImageTwoFilePath(String imageTwoFilePath) {
        this.imageTwoFilePath = imageTwoFilePath;
    }

    public String getImageThreeFilePath() {
        return imageThreeFilePath;
    }

    public void setImageThreeFilePath(String imageThreeFilePath) {
        this.imageThreeFilePath = imageThreeFilePath;
    }

    public String getImageOneBase64() {
        return imageOneBase64;
    }

    public void setImageOneBase64(String imageOneBase64) {
        this.imageOneBase64 = imageOneBase64;
    }

    public String getImageTwoBase64() {
        return imageTwoBase64;
    }

    public void setImageTwoBase64(String imageTwoBase64) {
        this.imageTwoBase64 = imageTwoBase64;
    }

    public String getImageThreeBase64() {
        return imageThreeBase64;
    }

    public void setImageThreeBase64(String imageThreeBase64) {
        this.imageThreeBase64 = imageThreeBase64;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(Double itemAmount) {
        this.itemAmount = itemAmount;
    }
}
