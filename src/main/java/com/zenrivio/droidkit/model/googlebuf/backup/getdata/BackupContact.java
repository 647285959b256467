/*
 * Builds a serialized device message holding one contact message per stored contact. For each
 * contact bean it converts the multi-valued lists (addresses, emails, events, IMs, phones,
 * relations, websites) into repeated label-value messages and the single-valued fields into one
 * message each, also reading the head-image bytes from the database. Addresses are split from free
 * text into street, city, region, postcode and country. The stream and byte-array entry points
 * share the same builder, so both give identical output.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import android.provider.ContactsContract;

import com.google.protobuf.ByteString;
import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.bean.ContactBean;
import com.zenrivio.droidkit.bean.LableValues;
import com.zenrivio.droidkit.bean.StringValues;
import com.zenrivio.droidkit.db.ContactOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupContact {

    /**
     * Wraps the bytes from getContactBytes in a stream, so the whole backup is held in memory.
     */
    public InputStream getContact(){
        return new ByteArrayInputStream(getContactBytes());
    }

    /**
     * One ContactOperaDb instance serves both the bulk query and the per-contact head-image reads
     * below.
     */
    public byte[] getContactBytes(){
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        List<ContactBean> contactBeanList = contactOperaDb.queryAll();
        List<IMBDeviceOuterClass.IMBContact> imbContacts = new ArrayList<>();

        // Each pass builds independent local lists, so nothing carries over from one contact to
        // the next.
        for (ContactBean contactBean : contactBeanList) {
            List<IMBDeviceOuterClass.IMBContact.Address> addresses = new ArrayList<>();
            if (contactBean.getAddressData() != null) {
                for (LableValues addresse : contactBean.getAddressData()) {
                    String street = "";
                    String city = "";
                    String region = "";
                    String postcode = "";
                    String country = "";
                    // An address with a null value keeps all five parts as "" but is still emitted
                    // with its data id and label.
                    if (addresse.getValue() != null) {
                        // Expected layout: street \n city, region postcode \n country
                        Matcher m = Pattern.compile("(.*?)\n(.*?), (.*?) (.*?)\n(.*?)")
                                .matcher(addresse.getValue());
                        // For "1 Main St\nSpringfield, IL 62701\nUSA", groups 1 to 4 give "1 Main
                        // St", "Springfield", "IL" and "62701". The dot never crosses a newline,
                        // and the lazy final group has nothing after it, so find() leaves country
                        // as "".
                        if (m.find()) {
                            street = m.group(1);
                            city = m.group(2);
                            region = m.group(3);
                            postcode = m.group(4);
                            country = m.group(5);
                        } else {
                            // Text without the "line, region postcode line" shape is kept whole as
                            // the street, and the other parts stay "".
                            street = addresse.getValue();
                        }
                        // Fills the country from the third newline-separated line. This covers
                        // both the matched case above (country "USA") and unmatched text such as
                        // "A\nB\nC", which keeps "A\nB\nC" as the street and gets country "C".
                        if (country.length() == 0) {
                            String[] countryStrings = addresse.getValue().split("\n");
                            if (countryStrings.length > 2) {
                                country = countryStrings[2];
                            }
                        }
                    }
                    // The data id and label type are copied even when the text could not be
                    // parsed, so the address can still be tied to its source row.
                    IMBDeviceOuterClass.IMBContact.Address address = IMBDeviceOuterClass.IMBContact.Address.newBuilder()
                            .setDataId(addresse.getDataid())
                            .setLabel(addresse.getLable() == null ? "" : addresse.getLable())
                            .setLabelType(addresse.getLabletype())
                            .setStreet(street)
                            .setCity(city)
                            .setCountry(country)
                            .setRegion(region)
                            .setPostalCode(postcode)
                            .build();

                    addresses.add(address);
                }
            }
            // Emails, IMs, phones and relations all use the same conversion: null label and value
            // become "", while the data id and label type are copied directly.
            List<IMBDeviceOuterClass.IMBLabelValue> imbEmails = new ArrayList();
            if (contactBean.getEmailData() != null) {
                for (LableValues emailDatum : contactBean.getEmailData()) {
                    IMBDeviceOuterClass.IMBLabelValue email = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                            .setDataId(emailDatum.getDataid())
                            .setLabel(emailDatum.getLable() == null ? "" : emailDatum.getLable())
                            .setLabelType(emailDatum.getLabletype())
                            .setValue(emailDatum.getValue() == null ? "" : emailDatum.getValue())
                            .build();

                    imbEmails.add(email);
                }
            }

            List<IMBDeviceOuterClass.IMBLabelValue> imbDates = new ArrayList();
            // Stays null unless a birthday event is found. If several events have the birthday
            // type, each overwrites the last, so only the final one is kept.
            IMBDeviceOuterClass.IMBLabelValue imbBirthday = null;
            if (contactBean.getEventData() != null) {
                for (LableValues eventDatum : contactBean.getEventData()) {
                    IMBDeviceOuterClass.IMBLabelValue event = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                            .setDataId(eventDatum.getDataid())
                            .setLabel(eventDatum.getLable() == null ? "" : eventDatum.getLable())
                            .setLabelType(eventDatum.getLabletype())
                            .setValue(eventDatum.getValue() == null ? "" : eventDatum.getValue())
                            .build();
                    // Label type 3 is the birthday event
                    if (eventDatum.getLabletype() == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                        // The birthday is left out of the dates list and stored only in its own
                        // field.
                        imbBirthday = event;
                        continue;
                    }
                    imbDates.add(event);
                }
            }
            // An empty list is kept whenever the bean's list is null, so each repeated field is
            // always added, possibly with no elements.
            List<IMBDeviceOuterClass.IMBLabelValue> imIdentify = new ArrayList();
            if (contactBean.getImData() != null) {
                for (LableValues imDatum : contactBean.getImData()) {
                    IMBDeviceOuterClass.IMBLabelValue im = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                            .setDataId(imDatum.getDataid())
                            .setLabel(imDatum.getLable() == null ? "" : imDatum.getLable())
                            .setLabelType(imDatum.getLabletype())
                            .setValue(imDatum.getValue() == null ? "" : imDatum.getValue())
                            .build();
                    imIdentify.add(im);
                }
            }

            List<IMBDeviceOuterClass.IMBLabelValue> phones = new ArrayList<>();
            if (contactBean.getPhoneData() != null) {
                for (LableValues phone : contactBean.getPhoneData()) {
                    IMBDeviceOuterClass.IMBLabelValue imbPhone = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                            .setLabel(phone.getLable() == null ? "" : phone.getLable())
                            .setLabelType(phone.getLabletype())
                            .setValue(phone.getValue() == null ? "" : phone.getValue())
                            .setDataId(phone.getDataid()).build();

                    phones.add(imbPhone);
                }
            }

            List<IMBDeviceOuterClass.IMBLabelValue> relationship = new ArrayList<>();
            if (contactBean.getRelationData() != null) {
                for (LableValues relation : contactBean.getRelationData()) {
                    IMBDeviceOuterClass.IMBLabelValue imbRelation = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                            .setLabel(relation.getLable() == null ? "" : relation.getLable())
                            .setLabelType(relation.getLabletype())
                            .setValue(relation.getValue() == null ? "" : relation.getValue())
                            .setDataId(relation.getDataid()).build();

                    relationship.add(imbRelation);
                }
            }

            // Website entries come as StringValues rather than LableValues but are read through
            // the same accessors and end up in the same label-value message.
            List<IMBDeviceOuterClass.IMBLabelValue> websites = new ArrayList<>();
            if (contactBean.getWebsiteData() != null) {
                for (StringValues website : contactBean.getWebsiteData()) {
                    IMBDeviceOuterClass.IMBLabelValue imbWebsite = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                            .setLabel(website.getLable() == null ? "" : website.getLable())
                            .setLabelType(website.getLabletype())
                            .setValue(website.getValue() == null ? "" : website.getValue())
                            .setDataId(website.getDataid()).build();
                    websites.add(imbWebsite);
                }
            }

            // The bean's head-image entry supplies the label fields; the image bytes themselves
            // come from a separate database read.
            IMBDeviceOuterClass.IMBLabelValue imbimage = null;
            if (contactBean.getHeadImage() != null) {
                // Bytes are read only when the bean has a head-image entry, keyed by the contact
                // id as a string. A null result is stored as an empty ByteString, because copyFrom
                // needs a non-null array.
                byte[] data = contactOperaDb.readContactImageHead("" + contactBean.getId());
                imbimage = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getHeadImage().getValue() == null ? "" : contactBean.getHeadImage().getValue())
                        .setLabelType(contactBean.getHeadImage().getLabletype())
                        .setLabel(contactBean.getHeadImage().getLable() == null ? "" : contactBean.getHeadImage().getLable())
                        .setDataId(contactBean.getHeadImage().getDataid())
                        .setData(ByteString.copyFrom(data == null ? new byte[0] : data))
                        .build();
            }

            // Each single-valued field from here on follows one pattern: stay null when the bean
            // has no entry, otherwise copy it with null label and value turned into "".
            IMBDeviceOuterClass.IMBLabelValue imbCompanyJob = null;
            if (contactBean.getCompanyJob() != null) {
                imbCompanyJob = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getCompanyJob().getValue() == null ? "" : contactBean.getCompanyJob().getValue())
                        .setLabelType(contactBean.getCompanyJob().getLabletype())
                        .setLabel(contactBean.getCompanyJob().getLable() == null ? "" : contactBean.getCompanyJob().getLable())
                        .setDataId(contactBean.getCompanyJob().getDataid()).build();

            }
            IMBDeviceOuterClass.IMBLabelValue imbNote = null;
            if (contactBean.getNote() != null) {
                imbNote = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getNote().getValue() == null ? "" : contactBean.getNote().getValue())
                        .setLabelType(contactBean.getNote().getLabletype())
                        .setLabel(contactBean.getNote().getLable() == null ? "" : contactBean.getNote().getLable())
                        .setDataId(contactBean.getNote().getDataid()).build();

            }

            IMBDeviceOuterClass.IMBLabelValue imbNick = null;
            if (contactBean.getNickname() != null) {
                imbNick = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getNickname().getValue() == null ? "" : contactBean.getNickname().getValue())
                        .setLabelType(contactBean.getNickname().getLabletype())
                        .setLabel(contactBean.getNickname().getLable() == null ? "" : contactBean.getNickname().getLable())
                        .setDataId(contactBean.getNickname().getDataid()).build();

            }

            // The display name is stored as the contact's full name.
            IMBDeviceOuterClass.IMBLabelValue imbFullname = null;
            if (contactBean.getDisplayname() != null ) {
                imbFullname = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getDisplayname().getValue() == null ? "" : contactBean.getDisplayname().getValue())
                        .setLabelType(contactBean.getDisplayname().getLabletype())
                        .setLabel(contactBean.getDisplayname().getLable() == null ? "" : contactBean.getDisplayname().getLable())
                        .setDataId(contactBean.getDisplayname().getDataid()).build();
            }
            IMBDeviceOuterClass.IMBLabelValue imbNameFirst = null;
            if (contactBean.getFirstName() != null) {
                imbNameFirst = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getFirstName().getValue() == null ? "" : contactBean.getFirstName().getValue())
                        .setLabelType(contactBean.getFirstName().getLabletype())
                        .setLabel(contactBean.getFirstName().getLable() == null ? "" : contactBean.getFirstName().getLable())
                        .setDataId(contactBean.getFirstName().getDataid()).build();
            }
            IMBDeviceOuterClass.IMBLabelValue imbNameLast = null;
            if (contactBean.getLastName() != null) {
                imbNameLast = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getLastName().getValue() == null ? "" : contactBean.getLastName().getValue())
                        .setLabelType(contactBean.getLastName().getLabletype())
                        .setLabel(contactBean.getLastName().getLable() == null ? "" : contactBean.getLastName().getLable())
                        .setDataId(contactBean.getLastName().getDataid()).build();
            }
            IMBDeviceOuterClass.IMBLabelValue companyName = null;
            if (contactBean.getCompanyName() != null) {
                companyName = IMBDeviceOuterClass.IMBLabelValue.newBuilder()
                        .setValue(contactBean.getCompanyName().getValue() == null ? "" : contactBean.getCompanyName().getValue())
                        .setLabelType(contactBean.getCompanyName().getLabletype())
                        .setLabel(contactBean.getCompanyName().getLable() == null ? "" : contactBean.getCompanyName().getLable())
                        .setDataId(contactBean.getCompanyName().getDataid()).build();
            }

            // The contact id and raw contact id identify the record; the lists built above are
            // added as repeated fields.
            IMBDeviceOuterClass.IMBContact imbContact = IMBDeviceOuterClass.IMBContact.newBuilder()
                    .setCId(contactBean.getId())
                    .setCRawId(contactBean.getRowContactId())
                    .addAllCAddress(addresses)
                    .addAllCEmail(imbEmails)
                    .addAllCDate(imbDates)
                    .addCBirthday(imbBirthday == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbBirthday)
                    .addAllCIM(imIdentify)
                    .addAllCPhoneNumber(phones)
                    .addAllCRelation(relationship)
                    .addAllCWebsite(websites)
                    .setCCompany(companyName == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : companyName)
                    .setCFullName(imbFullname == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbFullname)
                    .setCFirstName(imbNameFirst == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbNameFirst)
                    .setCLastName(imbNameLast == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbNameLast)
                    .setCNickName(imbNick == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbNick)
                    .setCNote(imbNote == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbNote)
                    .setCJob(imbCompanyJob == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbCompanyJob)
                    .setCHeadImage(imbimage == null ? IMBDeviceOuterClass.IMBLabelValue.newBuilder().build() : imbimage)
                    .setIsDelete(false)
                    .build();

            // Contacts keep the order that queryAll returned them in.
            imbContacts.add(imbContact);
        }

        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllContact(imbContacts).build();

        // All contacts go into one device message, so the returned array holds the entire contact
        // backup.
        return  device.toByteArray();
    }
}
