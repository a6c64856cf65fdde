/*
 * Stores one personal record of text fields (name, birthday, phones, address, medical details,
 * policy number, email) with an optional image and an InfoType category. Equality compares the
 * category and every field. The hash combines every field except the category, so equal items
 * still get equal hashes. copy overwrites this item's fields from another item, and toString lists
 * the non-null ones.
 */
package com.norvario.core.models;

import com.norvario.core.models.enums.InfoType;

import java.io.Serializable;

public class InfoItem implements Serializable {

    /**
     * Defaults: title "No Title" and type "None"; the other fields start null.
     */
    private String title = "No Title";
    private String birthday;
    private String phone;
    private String address;
    private String medInfo;
    private String type = "None";
    private String description;
    private String policyNo;
    private String homePhone;
    private String email;
    private OCVImage image;

    // The type of InfoItem this is
    private InfoType itemType;

    /**
     * Uses instanceof, so an instance of a subclass can compare equal. Each field is compared
     * null-safely: two nulls match, and null against a value does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InfoItem)) return false;

        InfoItem infoItem = (InfoItem) o;

        // The InfoType is compared with != on references; the other fields use equals, so the
        // image comparison relies on OCVImage's own equals.
        if (getItemType() != null ? getItemType() != infoItem.getItemType() : infoItem.getItemType() != null)
            return false;
        if (getTitle() != null ? !getTitle().equals(infoItem.getTitle()) : infoItem.getTitle() != null)
            return false;
        if (getBirthday() != null ? !getBirthday().equals(infoItem.getBirthday()) : infoItem.getBirthday() != null)
            return false;
        if (getPhone() != null ? !getPhone().equals(infoItem.getPhone()) : infoItem.getPhone() != null)
            return false;
        if (getAddress() != null ? !getAddress().equals(infoItem.getAddress()) : infoItem.getAddress() != null)
            return false;
        if (getMedInfo() != null ? !getMedInfo().equals(infoItem.getMedInfo()) : infoItem.getMedInfo() != null)
            return false;
        if (getType() != null ? !getType().equals(infoItem.getType()) : infoItem.getType() != null) return false;
        if (getDescription() != null ? !getDescription().equals(infoItem.getDescription()) : infoItem.getDescription() != null)
            return false;
        if (getPolicyNo() != null ? !getPolicyNo().equals(infoItem.getPolicyNo()) : infoItem.getPolicyNo() != null)
            return false;
        if (getHomePhone() != null ? !getHomePhone().equals(infoItem.getHomePhone()) : infoItem.getHomePhone() != null)
            return false;
        if (getEmail() != null ? !getEmail().equals(infoItem.getEmail()) : infoItem.getEmail() != null)
            return false;
        return !(getImage() != null ? !getImage().equals(infoItem.getImage()) : infoItem.getImage() != null);

    }

    /**
     * Folds each field's hash into a running total with multiplier 31, counting null as 0, and int
     * overflow wraps. For example, title "A" with all else null starts at 65 and is then
     * multiplied by 31 ten times. itemType is left out, so items that differ only in category
     * share a hash but are unequal.
     */
    @Override
    public int hashCode() {
        int result = getTitle() != null ? getTitle().hashCode() : 0;
        result = 31 * result + (getBirthday() != null ? getBirthday().hashCode() : 0);
        result = 31 * result + (getPhone() != null ? getPhone().hashCode() : 0);
        result = 31 * result + (getAddress() != null ? getAddress().hashCode() : 0);
        result = 31 * result + (getMedInfo() != null ? getMedInfo().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getPolicyNo() != null ? getPolicyNo().hashCode() : 0);
        result = 31 * result + (getHomePhone() != null ? getHomePhone().hashCode() : 0);
        result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
        result = 31 * result + (getImage() != null ? getImage().hashCode() : 0);
        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMedInfo() {
        return medInfo;
    }

    public void setMedInfo(String medInfo) {
        this.medInfo = medInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public OCVImage getImage() {
        return image;
    }

    public void setImage(OCVImage image) {
        this.image = image;
    }

    /**
     * Copies the string fields and the image; itemType keeps its current value, so the two
     * items can still be unequal afterwards.
     */
    public void copy(InfoItem newItem) {

        this.title = newItem.title;
        this.birthday = newItem.birthday;
        this.phone = newItem.phone;
        this.address = newItem.address;
        this.medInfo = newItem.medInfo;
        this.type = newItem.type;
        this.description = newItem.description;
        this.policyNo = newItem.policyNo;
        this.homePhone = newItem.homePhone;
        this.email = newItem.email;
        // The image reference is shared, so both items point to the same OCVImage afterward.
        this.image = newItem.image;

    }

    public InfoType getItemType() {
        return itemType;
    }

    /**
     * The category counts in equals but not in hashCode, and copy does not carry it over.
     */
    public void setItemType(InfoType infoType) {
        this.itemType = infoType;
    }

    /**
     * Starts with the title and the type in parentheses, so a new item gives "No Title(None)". It
     * then appends each non-null field with its label in a fixed order; itemType and image are
     * never printed.
     */
    @Override
    public String toString() {
        String result = "";

        result += title + "(" + type + ")";
        result += (birthday == null || birthday.replaceAll(" ", "") == null) ? "" : ", Birthday = " + birthday;
        result += (phone == null || phone.replaceAll(" ", "") == null) ? "" : ", Phone =" + phone;
        result += (address == null || address.replaceAll(" ", "") == null) ? "" : ", Address = " + address;
        result += (medInfo == null || medInfo.replaceAll(" ", "") == null) ? "" : ", Medical Information = " + medInfo;
        result += (description == null || description.replaceAll(" ", "") == null) ? "" : ", Description = " + description;
        result += (policyNo == null || policyNo.replaceAll(" ", "") == null) ? "" : ", Policy Number = " + policyNo;
        result += (homePhone == null || homePhone.replaceAll(" ", "") == null) ? "" : ", Home Phone = " + homePhone;
        result += (email == null || email.replaceAll(" ", "") == null) ? "" : ", Email = " + email;

        return result;
    }

}
