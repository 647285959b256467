/*
 * Converts between the contact database and vCard text. export reads every ContactBean through
 * queryAll and maps its names, phones, emails, addresses, company, note, nickname, websites,
 * birthday and head image onto a VCard. It then writes all the cards as one vCard 3.0 string.
 * importFile does the reverse for every card in a file: it builds a ContactBean and inserts it
 * together with its photo bytes. Android CommonDataKinds labels and ez-vcard type parameters are
 * mapped each way, and the mapping loses detail: unmatched types become a generic type, and
 * addresses flatten to one line.
 */
package com.zenrivio.droidkit.model.contact;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.zenrivio.droidkit.bean.ContactBean;
import com.zenrivio.droidkit.bean.LableValues;
import com.zenrivio.droidkit.bean.StringValues;
import com.zenrivio.droidkit.db.ContactOperaDb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.TextProperty;
import ezvcard.util.PartialDate;

/**
 * The contacts as vCard 3.0 (FN, N, TEL, EMAIL, ADR, ORG, TITLE, NOTE, URL, BDAY, NICKNAME, PHOTO),
 * written and read by ez-vcard.
 */
public class ContactVcf {

    /**
     * The text and addText helpers leave empty fields off the card, and null lists from the bean
     * are read as empty. So a contact with only a name gives a card with just FN and N.
     */
    public static String export(ContactOperaDb db) {
        List<VCard> cards = new ArrayList<>();
        for (ContactBean bean : db.queryAll()) {
            VCard card = new VCard();
            card.setFormattedName(bean.getDisplayname().getValue());
            StructuredName name = new StructuredName();
            name.setGiven(text(bean.getFirstName()));
            name.setFamily(text(bean.getLastName()));
            addText(name.getAdditionalNames(), bean.getMiddleName());
            addText(name.getPrefixes(), bean.getNamePrefix());
            addText(name.getSuffixes(), bean.getNamePostfix());
            card.setStructuredName(name);
            for (LableValues phone : list(bean.getPhoneData())) {
                int type = phone.getLabletype();
                // Home, work and mobile labels map to HOME, WORK and CELL. Every other label
                // becomes VOICE, which importFile reads back as TYPE_OTHER, so a custom label does
                // not survive a round trip.
                card.addTelephoneNumber(phone.getValue(), type == CommonDataKinds.Phone.TYPE_HOME ? TelephoneType.HOME
                        : type == CommonDataKinds.Phone.TYPE_WORK ? TelephoneType.WORK
                        : type == CommonDataKinds.Phone.TYPE_MOBILE ? TelephoneType.CELL : TelephoneType.VOICE);
            }
            for (LableValues email : list(bean.getEmailData())) {
                int type = email.getLabletype();
                // Email labels other than home and work are written as INTERNET, and importFile
                // reads that back as TYPE_OTHER.
                card.addEmail(email.getValue(), type == CommonDataKinds.Email.TYPE_HOME ? EmailType.HOME
                        : type == CommonDataKinds.Email.TYPE_WORK ? EmailType.WORK : EmailType.INTERNET);
            }
            for (LableValues address : list(bean.getAddressData())) {
                Address adr = new Address();
                // The stored address is a single line, so all of it goes into the street field;
                // locality, region, postal code and country stay empty.
                adr.setStreetAddress(address.getValue());
                int type = address.getLabletype();
                // Only home and work addresses carry a type; any other label writes an ADR with no
                // TYPE parameter.
                if (type == CommonDataKinds.StructuredPostal.TYPE_HOME || type == CommonDataKinds.StructuredPostal.TYPE_WORK) {
                    adr.getTypes().add(type == CommonDataKinds.StructuredPostal.TYPE_HOME ? AddressType.HOME : AddressType.WORK);
                }
                card.addAddress(adr);
            }
            // ORG, TITLE, NOTE and NICKNAME are written only when the bean's value is non-empty,
            // and each adds at most one property per contact.
            if (!TextUtils.isEmpty(text(bean.getCompanyName()))) {
                card.setOrganization(text(bean.getCompanyName()));
            }
            if (!TextUtils.isEmpty(text(bean.getCompanyJob()))) {
                card.addTitle(text(bean.getCompanyJob()));
            }
            if (!TextUtils.isEmpty(text(bean.getNote()))) {
                card.addNote(text(bean.getNote()));
            }
            if (!TextUtils.isEmpty(text(bean.getNickname()))) {
                card.setNickname(text(bean.getNickname()));
            }
            for (StringValues website : list(bean.getWebsiteData())) {
                card.addUrl(website.getValue());
            }
            for (LableValues event : list(bean.getEventData())) {
                // Only birthday events are exported; other event types are dropped. setBirthday
                // replaces any earlier value, so if a bean holds several birthdays the last one
                // wins.
                if (event.getLabletype() == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    Birthday birthday;
                    try {
                        // A value that PartialDate can parse, such as 1990-05-17 or --05-17
                        // without a year, becomes a date. Anything else throws
                        // IllegalArgumentException and is kept as free text.
                        birthday = new Birthday(PartialDate.parse(event.getValue()));
                    } catch (IllegalArgumentException e) {
                        birthday = new Birthday(event.getValue());
                    }
                    card.setBirthday(birthday);
                }
            }
            // The head image is read only when the bean says it has one. Its numeric id is passed
            // as a string to readContactImageHead, the same lookup that ContactModel.previewFile
            // uses.
            byte[] photo = bean.isImage() ? db.readContactImageHead(String.valueOf(bean.getId())) : null;
            if (photo != null) {
                String mime = null;
                try {
                    mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(photo));
                } catch (IOException ignored) {
                }
                // The image type is sniffed from the bytes. If sniffing fails, JPEG is assumed;
                // otherwise ImageType.get looks up the MIME type.
                card.addPhoto(new Photo(photo, mime == null ? ImageType.JPEG : ImageType.get(null, mime, null)));
            }
            cards.add(card);
        }
        // All cards are written together as vCard 3.0, one BEGIN:VCARD to END:VCARD block per
        // contact, in queryAll's order.
        return Ezvcard.write(cards).version(VCardVersion.V3_0).go();
    }

    /**
     * Adds the contacts of a vCard file; returns how many.
     */
    public static int importFile(File file, ContactOperaDb db) throws IOException {
        int count = 0;
        // ez-vcard parses the whole file into memory before any contact is inserted, so an
        // IOException from reading it happens before the database is touched.
        for (VCard card : Ezvcard.parse(file.toPath()).all()) {
            ContactBean bean = new ContactBean();
            if (card.getFormattedName() != null) {
                // The formatted name fills structuredname; the display name, which export reads
                // for FN, is not set here.
                bean.setStructuredname(value(card.getFormattedName().getValue()));
            }
            StructuredName name = card.getStructuredName();
            if (name != null) {
                bean.setFirstName(value(name.getGiven()));
                bean.setLastName(value(name.getFamily()));
                // Several additional names, prefixes or suffixes are joined with single spaces;
                // for example, additional names Ann and Marie become "Ann Marie".
                bean.setMiddleName(value(TextUtils.join(" ", name.getAdditionalNames())));
                bean.setNamePrefix(value(TextUtils.join(" ", name.getPrefixes())));
                bean.setNamePostfix(value(TextUtils.join(" ", name.getSuffixes())));
            }
            List<LableValues> phones = new ArrayList<>();
            for (Telephone phone : card.getTelephoneNumbers()) {
                List<TelephoneType> types = phone.getTypes();
                // When a TEL has no text value, its URI is used as a string instead. CELL is
                // checked first, so a number typed both CELL and HOME is stored as mobile; VOICE,
                // FAX and other types fall to TYPE_OTHER.
                phones.add(lable(phone.getText() != null ? phone.getText() : String.valueOf(phone.getUri()),
                        types.contains(TelephoneType.CELL) ? CommonDataKinds.Phone.TYPE_MOBILE
                                : types.contains(TelephoneType.HOME) ? CommonDataKinds.Phone.TYPE_HOME
                                : types.contains(TelephoneType.WORK) ? CommonDataKinds.Phone.TYPE_WORK : CommonDataKinds.Phone.TYPE_OTHER));
            }
            bean.setPhoneData(phones);
            List<LableValues> emails = new ArrayList<>();
            for (Email email : card.getEmails()) {
                List<EmailType> types = email.getTypes();
                emails.add(lable(email.getValue(), types.contains(EmailType.HOME) ? CommonDataKinds.Email.TYPE_HOME
                        : types.contains(EmailType.WORK) ? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_OTHER));
            }
            bean.setEmailData(emails);
            List<LableValues> addresses = new ArrayList<>();
            for (Address adr : card.getAddresses()) {
                List<String> parts = new ArrayList<>();
                // Non-empty address parts are joined with ", ". For example, street 1 Main St,
                // locality Springfield and country US give "1 Main St, Springfield, US", and
                // export later writes that whole line back into the street field.
                for (String part : new String[]{adr.getStreetAddressFull(), adr.getLocality(), adr.getRegion(), adr.getPostalCode(), adr.getCountry()}) {
                    if (!TextUtils.isEmpty(part)) {
                        parts.add(part);
                    }
                }
                addresses.add(lable(TextUtils.join(", ", parts), adr.getTypes().contains(AddressType.HOME) ? CommonDataKinds.StructuredPostal.TYPE_HOME
                        : adr.getTypes().contains(AddressType.WORK) ? CommonDataKinds.StructuredPostal.TYPE_WORK : CommonDataKinds.StructuredPostal.TYPE_OTHER));
            }
            bean.setAddressData(addresses);
            if (card.getOrganization() != null && !card.getOrganization().getValues().isEmpty()) {
                // Only the first ORG value, the company name, is kept; any department units after
                // it are dropped.
                bean.setCompanyName(value(card.getOrganization().getValues().get(0)));
            }
            // Only the first TITLE and the first NOTE are kept; when there is none, the bean's
            // field is null.
            bean.setCompanyJob(card.getTitles().isEmpty() ? null : value(card.getTitles().get(0).getValue()));
            bean.setNote(card.getNotes().isEmpty() ? null : value(card.getNotes().get(0).getValue()));
            if (card.getNickname() != null && !card.getNickname().getValues().isEmpty()) {
                bean.setNickname(value(card.getNickname().getValues().get(0)));
            }
            List<StringValues> websites = new ArrayList<>();
            for (TextProperty url : card.getUrls()) {
                websites.add(value(url.getValue()));
            }
            bean.setWebsiteData(websites);
            Birthday birthday = card.getBirthday();
            if (birthday != null) {
                // Three forms are tried in order: a full date, then a partial date written with
                // dashes (a year-less one looks like --05-17), then free text.
                String date = birthday.getDate() != null ? birthday.getDate().toString()
                        : birthday.getPartialDate() != null ? birthday.getPartialDate().toISO8601(true) : birthday.getText();
                // The birthday becomes the bean's only event; a card without BDAY leaves the event
                // list unset.
                bean.setEventData(new ArrayList<>(List.of(lable(date, CommonDataKinds.Event.TYPE_BIRTHDAY))));
            }
            byte[] photo = card.getPhotos().isEmpty() ? null : card.getPhotos().get(0).getData();
            if (photo != null) {
                // An empty StringValues marks the bean as having a head image, while the bytes go
                // to insert as a separate argument. Only the first PHOTO is looked at, and one
                // given only by URL has no data, so it adds no image.
                bean.setHeadImage(new StringValues());
            }
            // Each card is inserted on its own and insert's result is not checked, so the count is
            // of cards handed to the database.
            db.insert(bean, photo, false);
            count++;
        }
        return count;
    }

    /**
     * Returns the bean's own list when there is one. A null gives a fresh empty list that is never
     * stored back in the bean.
     */
    private static <T> List<T> list(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Both a null holder and an empty string read as null, so export treats them alike when
     * deciding whether to write a property.
     */
    private static String text(StringValues values) {
        return values == null || TextUtils.isEmpty(values.getValue()) ? null : values.getValue();
    }

    /**
     * Adds the value only when it is non-empty, so N never gets blank name parts.
     */
    private static void addText(List<String> list, StringValues values) {
        if (text(values) != null) {
            list.add(values.getValue());
        }
    }

    private static StringValues value(String text) {
        StringValues values = new StringValues();
        values.setValue(text);
        return values;
    }

    private static LableValues lable(String text, int type) {
        LableValues values = new LableValues();
        values.setValue(text);
        values.setLabletype(type);
        return values;
    }
}
