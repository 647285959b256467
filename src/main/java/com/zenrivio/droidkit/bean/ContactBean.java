/*
 * Gathers every field of one contact into a single bean: two int ids, a photo flag, single-valued
 * parts as StringValues, and repeated parts as lists. Apart from structuredname, every object
 * field starts null, and each getter returns its field as it is, with no empty default. Each
 * setter replaces the reference it is given without copying it, so the caller and the bean share
 * the same list or value object.
 */
package com.zenrivio.droidkit.bean;

import java.util.List;

/**
 * A contact as the desktop sees it: id is the contact id, rowContactId its raw contact id; image
 * tells that it has a photo. structuredname starts empty: the name row fills it.
 */
public class ContactBean {
    /**
     * The two ids are ints, not the longs used by the other beans, so a larger id would not fit.
     */
    private int id;
    private int rowContactId;
    /**
     * Only says whether a photo exists; the photo data, if any, is held in headImage.
     */
    private boolean image;
    private StringValues displayname;
    /**
     * The only field that starts as an object, so getStructuredname never returns null unless
     * setStructuredname(null) is called; callers can fill the returned instance in place.
     */
    private StringValues structuredname = new StringValues();
    /**
     * The name parts from here down start null; read them with a null check.
     */
    private StringValues firstName;
    private StringValues lastName;
    private StringValues namePrefix;
    private StringValues middleName;
    private StringValues namePostfix;
    private StringValues firstPhoneticize;
    private StringValues middlePhoneticize;
    private StringValues lastPhoneticize;
    private StringValues nickname;
    private StringValues headImage;
    private StringValues companyName;
    private StringValues companyJob;
    private StringValues note;
    /**
     * Each repeated part is a list of labelled values; the list is null until set, not empty.
     */
    private List<LableValues> phoneData;
    private List<LableValues> emailData;
    private List<LableValues> imData;
    private List<LableValues> addressData;
    private List<LableValues> eventData;
    private List<LableValues> relationData;
    /**
     * Typed with the base StringValues instead of LableValues; because LableValues adds no
     * members, the entries still carry labletype and lable.
     */
    private List<StringValues> websiteData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRowContactId() {
        return rowContactId;
    }

    public void setRowContactId(int rowContactId) {
        this.rowContactId = rowContactId;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public StringValues getDisplayname() {
        return displayname;
    }

    public void setDisplayname(StringValues displayname) {
        this.displayname = displayname;
    }

    /**
     * Returns the live instance, so changes made through it show in the bean.
     */
    public StringValues getStructuredname() {
        return structuredname;
    }

    /**
     * Replaces the initial empty value; passing null brings back a null field.
     */
    public void setStructuredname(StringValues structuredname) {
        this.structuredname = structuredname;
    }

    public StringValues getFirstName() {
        return firstName;
    }

    public void setFirstName(StringValues firstName) {
        this.firstName = firstName;
    }

    public StringValues getLastName() {
        return lastName;
    }

    public void setLastName(StringValues lastName) {
        this.lastName = lastName;
    }

    public StringValues getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(StringValues namePrefix) {
        this.namePrefix = namePrefix;
    }

    public StringValues getMiddleName() {
        return middleName;
    }

    public void setMiddleName(StringValues middleName) {
        this.middleName = middleName;
    }

    public StringValues getNamePostfix() {
        return namePostfix;
    }

    public void setNamePostfix(StringValues namePostfix) {
        this.namePostfix = namePostfix;
    }

    public StringValues getFirstPhoneticize() {
        return firstPhoneticize;
    }

    public void setFirstPhoneticize(StringValues firstPhoneticize) {
        this.firstPhoneticize = firstPhoneticize;
    }

    public StringValues getMiddlePhoneticize() {
        return middlePhoneticize;
    }

    public void setMiddlePhoneticize(StringValues middlePhoneticize) {
        this.middlePhoneticize = middlePhoneticize;
    }

    public StringValues getLastPhoneticize() {
        return lastPhoneticize;
    }

    public void setLastPhoneticize(StringValues lastPhoneticize) {
        this.lastPhoneticize = lastPhoneticize;
    }

    public StringValues getNickname() {
        return nickname;
    }

    public void setNickname(StringValues nickname) {
        this.nickname = nickname;
    }

    public StringValues getHeadImage() {
        return headImage;
    }

    public void setHeadImage(StringValues headImage) {
        this.headImage = headImage;
    }

    public StringValues getCompanyName() {
        return companyName;
    }

    public void setCompanyName(StringValues companyName) {
        this.companyName = companyName;
    }

    public StringValues getCompanyJob() {
        return companyJob;
    }

    public void setCompanyJob(StringValues companyJob) {
        this.companyJob = companyJob;
    }

    public StringValues getNote() {
        return note;
    }

    public void setNote(StringValues note) {
        this.note = note;
    }

    public List<LableValues> getPhoneData() {
        return phoneData;
    }

    public void setPhoneData(List<LableValues> phoneData) {
        this.phoneData = phoneData;
    }

    public List<LableValues> getEmailData() {
        return emailData;
    }

    public void setEmailData(List<LableValues> emailData) {
        this.emailData = emailData;
    }

    public List<LableValues> getImData() {
        return imData;
    }

    public void setImData(List<LableValues> imData) {
        this.imData = imData;
    }

    public List<LableValues> getAddressData() {
        return addressData;
    }

    public void setAddressData(List<LableValues> addressData) {
        this.addressData = addressData;
    }

    public List<LableValues> getEventData() {
        return eventData;
    }

    public void setEventData(List<LableValues> eventData) {
        this.eventData = eventData;
    }

    public List<LableValues> getRelationData() {
        return relationData;
    }

    public void setRelationData(List<LableValues> relationData) {
        this.relationData = relationData;
    }

    public List<StringValues> getWebsiteData() {
        return websiteData;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in the bean.
     */
    public void setWebsiteData(List<StringValues> websiteData) {
        this.websiteData = websiteData;
    }
}
