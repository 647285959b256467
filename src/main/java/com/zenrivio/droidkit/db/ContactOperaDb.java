/*
 * Reads, inserts, updates and deletes device contacts through the Android contacts provider, and
 * maps them to and from ContactBean objects. Reads take two passes. First, prepareData scans every
 * Data row into a per-contact bean map held by ContactCacheManager, along with a map of contacts
 * that own a photo. Then queryAll or pageQuery walk the Contacts table and attach the contact id,
 * raw contact id and display name to the cached bean. Inserts create or reuse one raw contact,
 * write one Data row per field, and report the outcome as a Data record posted to
 * TransferProgressCacheManager. Updates insert or rewrite each field's Data row depending on its
 * delete flag and stored data id, and head images are taken from files in a .headImage folder and
 * removed after import.
 */
package com.zenrivio.droidkit.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.ContactBean;
import com.zenrivio.droidkit.bean.LableValues;
import com.zenrivio.droidkit.bean.StringValues;
import com.zenrivio.droidkit.cache.dbcache.ContactCacheManager;
import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.GenerateUniqueId;
import com.zenrivio.droidkit.util.StringUtils;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both IOperaDb and IExOperaDb for ContactBean. The only state an instance holds is its two
 * provider URIs. All cached contact data lives in the ContactCacheManager singleton, so every
 * instance reads and rebuilds the same shared cache.
 */
public class ContactOperaDb implements IOperaDb<ContactBean>,
        IExOperaDb<ContactBean> {

    private static final String TAG = ContactOperaDb.class.getName();
    /**
     * Data and RawContacts URIs are the targets of every row-level insert, update and delete
     * below, and the contacts-table URI is used by checkContactIDExistence.
     */
    private Uri dataUri = ContactsContract.Data.CONTENT_URI;
    private Uri rawcontactsUri = ContactsContract.RawContacts.CONTENT_URI;
    private final static Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    private final static Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private final static Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    private final static Uri addressUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;

    @Override
    public boolean erase() {
        try {
            MainApplication.getContext().getContentResolver().delete(rawcontactsUri, null, null);
        } catch (SecurityException e) {
            throw new SecurityException();
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
            return false;
        }
        ContactCacheManager.getInstance().clear();
        ContactCacheManager.getInstance().getContactNumberList().clear();
        return true;
    }

    @Override
    public List<ContactBean> queryAll() {
        prepareData();
        List<ContactBean> contactBeenList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // From Android O the sort order is passed through a query-args Bundle, and older
            // releases use the plain sortOrder argument. Both branches yield the same _ID DESC
            // ordering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle bundle = new Bundle();
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, ContactsContract.Contacts._ID + " DESC");
                cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, bundle, null);
            } else {
                cursor = MainApplication.getContext().getContentResolver()
                        .query(ContactsContract.Contacts.CONTENT_URI, null,
                                null, null, ContactsContract.Contacts._ID + " desc"); // 按照_id降序排列
            }
            // An empty or null cursor skips the loop and the method returns an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getContactDetail returns the shared cached bean itself, mutated with id and
                    // display name, so the returned list holds the same objects as the cache map.
                    ContactBean contactBean = getContactDetail(cursor);
                    if (contactBean != null) {
                        // Only contacts whose display name came back non-empty from the Contacts
                        // row are returned, so nameless contacts never reach callers even when
                        // they have phone numbers.
                        if (contactBean.getDisplayname() != null && !TextUtils.isEmpty(contactBean.getDisplayname().getValue())) {
                            contactBeenList.add(contactBean);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception es) {
            LogMessagerUtil.logERROR(TAG, es.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogMessagerUtil.debug(getClass(), "返回数量：" + contactBeenList.size());
        return contactBeenList;
    }

    /**
     * prepareHeadImg must run before prepareContact, because a bean's image flag is taken from the
     * head-image map only when that bean is first created during the Data scan.
     */
    private void prepareData() {
        ContactCacheManager.getInstance().clear();
        prepareHeadImg();
        prepareContact();
    }

    /**
     * Records, in the shared head-image map, every contact id that owns at least one Photo Data
     * row. Only presence is stored as true; the PHOTO blob is in the projection but is never read
     * here. Failures are logged at debug level and leave whatever entries were added before the
     * failure.
     */
    private void prepareHeadImg() {

        Context context = MainApplication.getContext();
        Cursor cursor = null;
        try {
            // The mimetype filter is built as a quoted literal in the selection rather than a
            // bound argument; it matches only Photo rows.
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Photo.PHOTO,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    },
                    ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                Map<Integer, Boolean> headImgMap = ContactCacheManager.getInstance().getHeadImgMap();
                do {
                    // The contact id is read through Phone.CONTACT_ID, which names the same
                    // CONTACT_ID column every Data row carries.
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    headImgMap.put(contactId, true);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "Prepare head Img failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scans every Data row of every contact once and folds it into the cached bean for its
     * CONTACT_ID, creating the bean on first sight. Each row is dispatched on its MIMETYPE.
     * Single-valued kinds such as nickname, note, organization and photo overwrite on every row,
     * so the last row seen wins. List kinds (phone, email, IM, address, website, event, relation)
     * append one entry per row. Every stored value keeps the Data _ID as its dataid, which update
     * later uses to target that exact row.
     */
    private void prepareContact() {
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Contacts.Data._ID,
                            ContactsContract.Contacts.Data.MIMETYPE,
                            ContactsContract.Contacts.Data.DATA1,
                            ContactsContract.Contacts.Data.DATA2,
                            ContactsContract.Contacts.Data.DATA3,
                            ContactsContract.Contacts.Data.DATA4,
                            ContactsContract.Contacts.Data.DATA5,
                            ContactsContract.Contacts.Data.DATA6,
                            ContactsContract.Contacts.Data.DATA7,
                            ContactsContract.Contacts.Data.DATA8,
                            ContactsContract.Contacts.Data.DATA9
                    },
                    null,
                    null, null);

            // The bean map and head-image map are the shared singletons, so beans built here are
            // the ones queryAll and pageQuery later hand out.
            Map<Integer, ContactBean> contactBeanMap = ContactCacheManager.getInstance().getContactBeanMap();
            Map<Integer, Boolean> headImgMap = ContactCacheManager.getInstance().getHeadImgMap();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The per-row try means a single unreadable or unexpected row is logged and
                    // skipped without ending the scan of the remaining rows.
                    try {
                        Integer contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        ContactBean contactBean;
                        // Several Data rows share one CONTACT_ID, so an existing bean is reused. A
                        // new bean gets its image flag from the head-image map filled just before.
                        if (contactBeanMap.containsKey(contactId)) {
                            contactBean = contactBeanMap.get(contactId);
                        } else {
                            contactBean = new ContactBean();
                            contactBeanMap.put(contactId, contactBean);
                            contactBean.setImage(headImgMap.containsKey(contactId));
                        }

                        // The Data _ID read here becomes the dataid of whatever holder this row
                        // produces. Example: a phone row with _ID 812 yields a LableValues with
                        // dataid 812, which update then rewrites with "_id=812".
                        int dataId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.Data._ID));
                        String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
                        String data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA1));
                        // For typed kinds DATA2 holds the type code passed to getLableText, and
                        // DATA3 holds the custom label text used when that type is the custom one.
                        int data2 = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA2));
                        String data3 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA3));

                        if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                            StringValues structuredname = contactBean.getStructuredname();
                            if (structuredname != null) {
                                // Name parts are filled only when the bean already holds a
                                // StructuredName holder whose value is still empty. The first
                                // StructuredName row with a non-empty DATA1 therefore fixes all
                                // name parts, and later StructuredName rows of the same contact
                                // are ignored.
                                if (structuredname.getValue() == null || structuredname.getValue().isEmpty()) {
                                    StringValues stringValues = new StringValues();
                                    stringValues.setValue(data1);
                                    stringValues.setDataid(dataId);
                                    contactBean.setStructuredname(stringValues);

                                    StringValues stringValuesFirstName = new StringValues();
                                    // DATA2 is re-read as a string here because for StructuredName
                                    // rows it holds the given name, not a type. A null given name
                                    // and a null family name (DATA3) both become "".
                                    String firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA2));
                                    stringValuesFirstName.setValue(firstName == null ? "" : firstName);
                                    stringValuesFirstName.setDataid(dataId);
                                    contactBean.setFirstName(stringValuesFirstName);

                                    StringValues stringValuesLastName = new StringValues();
                                    String lastname = data3 == null ? "" : data3;
                                    stringValuesLastName.setValue(lastname);
                                    stringValuesLastName.setDataid(dataId);
                                    contactBean.setLastName(stringValuesLastName);

                                    // Prefix (DATA4), middle name (DATA5), suffix (DATA6) and the
                                    // three phonetic parts (DATA7 to DATA9) are stored exactly as
                                    // read, so they may be null. All of them share the
                                    // StructuredName row's dataid.
                                    String data4 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA4));
                                    StringValues stringValuesPrefix = new StringValues();
                                    stringValuesPrefix.setValue(data4);
                                    stringValuesPrefix.setDataid(dataId);
                                    contactBean.setNamePrefix(stringValuesPrefix);
                                    String data5 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA5));
                                    StringValues stringValuesMiddleName = new StringValues();
                                    stringValuesMiddleName.setValue(data5);
                                    stringValuesMiddleName.setDataid(dataId);
                                    contactBean.setMiddleName(stringValuesMiddleName);
                                    String data6 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA6));
                                    StringValues stringValuesPostfix = new StringValues();
                                    stringValuesPostfix.setValue(data6);
                                    stringValuesPostfix.setDataid(dataId);
                                    contactBean.setNamePostfix(stringValuesPostfix);

                                    String data7 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA7));
                                    StringValues firstNamePhonetic = new StringValues();
                                    firstNamePhonetic.setValue(data7);
                                    firstNamePhonetic.setDataid(dataId);
                                    contactBean.setFirstPhoneticize(firstNamePhonetic);
                                    String data8 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA8));
                                    StringValues middleNamePhonetic = new StringValues();
                                    middleNamePhonetic.setValue(data8);
                                    middleNamePhonetic.setDataid(dataId);
                                    contactBean.setMiddlePhoneticize(middleNamePhonetic);
                                    String data9 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA9));
                                    StringValues lastNamePhonetic = new StringValues();
                                    lastNamePhonetic.setValue(data9);
                                    lastNamePhonetic.setDataid(dataId);
                                    contactBean.setLastPhoneticize(lastNamePhonetic);

                                }
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                            StringValues stringValues = new StringValues();
                            stringValues.setValue(data1);
                            stringValues.setDataid(dataId);
                            contactBean.setNickname(stringValues);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            // The label is the platform string for the phone type, or DATA3 when
                            // the type is the custom one; see getLableText.
                            LableValues lableValue = getLableText(data2, ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(data2), data3, data1, dataId);
                            List<LableValues> phoneList = contactBean.getPhoneData();
                            // The list is created lazily on the first phone row, so a contact
                            // without phones keeps a null phone list. Code that reads beans must
                            // handle null as well as empty. The same pattern repeats for the other
                            // list kinds below.
                            if (phoneList == null) {
                                phoneList = new ArrayList<>();
                                phoneList.add(lableValue);
                                contactBean.setPhoneData(phoneList);
                            } else {
                                phoneList.add(lableValue);
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            LableValues lableValue = getLableText(data2, ContactsContract.CommonDataKinds.Email.getTypeLabelResource(data2), data3, data1, dataId);
                            List<LableValues> emailList = contactBean.getEmailData();
                            if (emailList == null) {
                                emailList = new ArrayList<>();
                                emailList.add(lableValue);
                                contactBean.setEmailData(emailList);
                            } else {
                                emailList.add(lableValue);
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                            // Only the photo row's dataid is recorded; the image bytes are fetched
                            // separately through readContactImageHead.
                            StringValues stringValues = new StringValues();
                            stringValues.setDataid(dataId);
                            contactBean.setHeadImage(stringValues);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            // One Organization row feeds two holders: DATA1 becomes the company
                            // name and DATA4 the job title. Both carry the same dataid, so an
                            // update of either targets the same provider row.
                            String data4 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA4));
                            StringValues companyName = new StringValues();
                            companyName.setValue(data1);
                            companyName.setDataid(dataId);
                            contactBean.setCompanyName(companyName);
                            StringValues companyJob = new StringValues();
                            companyJob.setValue(data4);
                            companyJob.setDataid(dataId);
                            contactBean.setCompanyJob(companyJob);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                            try {
                                String data5 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA5));
                                // For IM rows the label comes from the protocol stored in DATA5,
                                // while the stored type is still DATA2. A missing or unparseable
                                // DATA5 is converted to 1 before the protocol label lookup.
                                LableValues lableValue = getLableText(data2, ContactsContract.CommonDataKinds.Im.getProtocolLabelResource(convertToInteger(data5, 1)), data3, data1, dataId);
                                List<LableValues> imList = contactBean.getImData();
                                if (imList == null) {
                                    imList = new ArrayList<>();
                                    imList.add(lableValue);
                                    contactBean.setImData(imList);
                                } else {
                                    imList.add(lableValue);
                                }
                            } catch (Exception e) {
                                LogMessagerUtil.logERROR(TAG, "Get item contact detail:" + e.getMessage());
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                            StringValues stringValues = new StringValues();
                            stringValues.setValue(data1);
                            stringValues.setDataid(dataId);
                            contactBean.setNote(stringValues);
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                            LableValues lableValue = getLableText(data2, ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(data2), data3, data1, dataId);
                            List<LableValues> addressList;
                            addressList = contactBean.getAddressData();
                            if (addressList == null) {
                                addressList = new ArrayList<>();
                                addressList.add(lableValue);
                                contactBean.setAddressData(addressList);
                            } else {
                                addressList.add(lableValue);
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                            // Website entries keep only the URL and dataid; no type or label is
                            // read for them.
                            List<StringValues> websiteList = contactBean.getWebsiteData();
                            if (websiteList == null) {
                                websiteList = new ArrayList<>();
                                StringValues value = new StringValues();
                                value.setValue(data1);
                                value.setDataid(dataId);
                                websiteList.add(value);
                                contactBean.setWebsiteData(websiteList);
                            } else {
                                StringValues value = new StringValues();
                                value.setValue(data1);
                                value.setDataid(dataId);
                                websiteList.add(value);
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE) ||
                                mimetype.equals("vnd.com.miui.cursor.item/lunarBirthday")) {
                            LableValues lableValue = getLableText(data2, ContactsContract.CommonDataKinds.Event.getTypeResource(data2), data3, data1, dataId);
                            List<LableValues> eventList;
                            eventList = contactBean.getEventData();
                            if (eventList == null) {
                                eventList = new ArrayList<>();
                                eventList.add(lableValue);
                                contactBean.setEventData(eventList);
                            } else {
                                eventList.add(lableValue);
                            }
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                            // Relation rows reuse the local name eventList, but they are appended
                            // to the bean's relation list, not to its events.
                            LableValues lableValue = getLableText(data2, ContactsContract.CommonDataKinds.Relation.getTypeLabelResource(data2), data3, data1, dataId);
                            List<LableValues> eventList;
                            eventList = contactBean.getRelationData();
                            if (eventList == null) {
                                eventList = new ArrayList<>();
                                eventList.add(lableValue);
                                contactBean.setRelationData(eventList);
                            } else {
                                eventList.add(lableValue);
                            }
                        }
                    } catch (Exception exception) {
                        LogMessagerUtil.logERROR(TAG, "Get item contact detail:" + exception.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Get contact detail:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<ContactBean> pageQuery(String start, String count, String extra) {
        LogMessagerUtil.debug(getClass(), "查询开始：" + start + "，查询数量：" + count);
        if ("0".startsWith(start)) {
            prepareData();
        }
        List<ContactBean> contactBeenList = new ArrayList<>();
        // Example: start "20" and count "10" give the sort clause "_id desc limit 10 offset 20",
        // which returns the 21st to 30th newest contacts on releases before O.
        String orderby = ContactsContract.Contacts._ID + StringUtils.format(" desc limit %s offset %s", count, start);
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle bundle = new Bundle();
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, ContactsContract.Contacts._ID + " DESC");
                // On O and later the same page is expressed as the SQL limit argument, for example
                // "10 offset 20", next to a separate _ID DESC sort argument.
                bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtils.format("%s offset %s", count, start));
                cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, bundle, null);
            } else {
                cursor = MainApplication.getContext().getContentResolver()
                        .query(ContactsContract.Contacts.CONTENT_URI, null,
                                null, null, orderby); // 按照_id降序排列
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactBean contactBean = getContactDetail(cursor);
                    if (contactBean != null) {
                        if (contactBean.getDisplayname() != null && !TextUtils.isEmpty(contactBean.getDisplayname().getValue())) {
                            contactBeenList.add(contactBean);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception es) {
            LogMessagerUtil.logERROR(TAG, es.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogMessagerUtil.debug(getClass(), "返回数量：" + contactBeenList.size());
        return contactBeenList;
    }

    /**
     * Joins a Contacts row to the cached bean of the same id. It returns null when the Data scan
     * produced no bean for that contact. Otherwise it stamps the contact id, the raw contact id
     * that supplies the name (NAME_RAW_CONTACT_ID) and a fresh display-name holder onto the cached
     * bean and returns that same object.
     */
    private ContactBean getContactDetail(Cursor cursor) {
        Integer contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        ContactBean contactBean = ContactCacheManager.getInstance().getContactBeanMap().get(contactId);
        if (contactBean == null) {
            return null;
        } else {
            contactBean.setId(contactId);
            contactBean.setRowContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID)));

            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            StringValues displayName = new StringValues();
            displayName.setValue(name);
            contactBean.setDisplayname(displayName);
            return contactBean;
        }
    }

    /**
     * Builds a typed value with a readable label. When type is 0, the provider's custom type, the
     * label is the row's own text. For any other type the label is the platform string for
     * lableId, and if that lookup throws, the row's text is kept. Example: a phone row with DATA2
     * 0 and DATA3 "Desk" is labelled "Desk", while a non-zero type replaces DATA3 with the
     * platform's localized label.
     */
    private LableValues getLableText(int type, int lableId, String lableText, String value, int dataid) {
        LableValues lableValue = new LableValues();
        if (type != 0) {
            try {
                lableText = MainApplication.getContext().getString(lableId);
            } catch (Exception e) {
            }
        }
        lableValue.setLabletype(type);
        lableValue.setLable(lableText);
        lableValue.setValue(value);
        lableValue.setDataid(dataid);
        return lableValue;
    }

    /**
     * Parses source as an int. A null or empty source returns 1, and an unparseable one returns
     * defaultValue. The only caller passes 1, so "" and "abc" both give 1 while "5" gives 5.
     */
    private int convertToInteger(String source, int defaultValue) {
        if (TextUtils.isEmpty(source)) {
            return 1;
        } else {
            int result = defaultValue;
            try {
                result = Integer.parseInt(source);
            } catch (Exception e) {

            }
            return result;

        }
    }

    @Override
    public ContactBean query(String selection, String value) {
        return null;
    }

    @Override
    public boolean delete(String contactId) {
        boolean success = false;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        try {
            String where = ContactsContract.Data.CONTACT_ID + " = ?";
            // The same bound argument serves both selections, since Data.CONTACT_ID and
            // RawContacts.CONTACT_ID compare against the same contact id.
            String[] params = new String[]{"" + contactId};
            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.Data.CONTENT_URI).withSelection(where, params)
                    .build());
            where = ContactsContract.RawContacts.CONTACT_ID + " = ?";
            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(where, params)
                    .build());
            ContentProviderResult[] cpResult = MainApplication.getContext().getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, ops);
            // lastDeleted is overwritten on each pass, so only the final result, the RawContacts
            // delete, decides success. Example: counts [7, 1] give true, while [7, 0] give false
            // even though data rows were removed.
            boolean lastDeleted = true;
            for (ContentProviderResult contentProviderResult : cpResult) {
                lastDeleted = contentProviderResult.count > 0;
            }
            success = lastDeleted;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            throw new SecurityException();
        } catch (Exception e) {

        }
        return success;
    }

    /**
     * Removes a contact by running the same RawContacts delete by CONTACT_ID twice, each pass as
     * its own batch. It succeeds if either pass removed at least one row. Only when neither pass
     * removed anything does it fall back to deleting by raw contact id: the RawContacts row by _id
     * and then the Data rows by raw_contact_id. The fallback returns true whether or not those
     * deletes matched any row.
     */
    public boolean delete(String rawContactId, String contactId) {
        Context context = MainApplication.getContext();
        try {
            ContentProviderResult[] result = new ContentProviderResult[0];
            boolean deleted = false;
            for (int i = 0; i < 2; i++) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                ContentResolver resolver = context.getContentResolver();
                ops.add(ContentProviderOperation
                        .newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId})
                        .build());
                result = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                // Success accumulates across the two passes. Example: pass one removes 1 row and
                // pass two removes 0, so deleted stays true and the fallback is skipped.
                deleted = deleted || (result.length > 0 && result[0].count > 0);
                ops.clear();
            }
            if (deleted) {
                return true;
            }
            context.getContentResolver().delete(rawcontactsUri, "_id=?",
                    new String[]{rawContactId + ""});

            context.getContentResolver().delete(dataUri, "raw_contact_id=?",
                    new String[]{rawContactId + ""});
            return true;
        } catch (SecurityException e) {
            throw new SecurityException();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, e.toString());
            return false;
        }
    }

    @Override
    public boolean insert(ContactBean bean) {
        notifyUI(internalInsertContact(bean, null, false));
        return true;
    }

    @Override
    public long[] getCount() {
        long[] value = new long[2];
        try {
            value[0] = pageQuery("0", "10000", null).size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Inserts without merging and returns the progress record without posting it. data1 is
     * rewritten from the raw contact id to the aggregated contact id found through
     * NAME_RAW_CONTACT_ID. A null record from the insert is passed straight back. If the lookup
     * fails or finds no id column, data1 keeps the raw contact id.
     */
    public Data insertContact(ContactBean contact) {
        Data result =internalInsertContact(contact, null, false);
        if (result == null) {
            return result;
        }
        Cursor cursor = null;
        // Example: an insert that produced raw contact 57 queries Contacts with
        // "name_raw_contact_id = 57", and that contact's _ID replaces 57 in data1.
        String selection = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " = " + result.getData1();
        try {
            cursor = MainApplication.getContext().getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, null, selection,
                            null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                if (index != -1) {
                    String id = cursor.getString(index);
                    result.setData1(id);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean insert(ContactBean bean, byte[] headBit, boolean replaceExistContact) {
        // Same as insert(bean), plus optional head-image bytes and merging. When
        // replaceExistContact is true and a cached contact matches the bean's phone numbers,
        // fields are added to that contact instead of a new one. The return value is always true.
        notifyUI(internalInsertContact(bean, headBit, replaceExistContact));
        return true;
    }

    /**
     * Writes a bean to the provider and returns a progress record. Data1 is the raw contact id
     * used, data2 is a name to show, data3 is a phone number and data4 is "receive". With merging,
     * an existing contact found by phone numbers supplies the raw contact id, and each field kind
     * is written only when that contact has nothing of that kind yet. Rows are inserted one at a
     * time, not in a batch, so a failure partway leaves the rows written so far in place. The
     * shared ContentValues is cleared after every insert so that keys of one kind never leak into
     * the next row.
     */
    private Data internalInsertContact(ContactBean bean, byte[] headBit, boolean replaceExistContact) {
        ContactBean existContact = null;
        if (replaceExistContact) {
            // The phone-number list is loaded lazily through queryAll the first time merging is
            // requested. That call also rebuilds the bean cache, and erase empties the list again
            // so the next merge reloads it.
            if (ContactCacheManager.getInstance().getContactNumberList().size() == 0) {
                ContactCacheManager.getInstance().setContactNumberList(queryAll());
            }
            // existContact stays null when no cached contact matches the bean's phone list, and
            // then a fresh raw contact is created as without merging.
            existContact = ContactCacheManager.getInstance().getContactByNumbers(bean.getPhoneData());
        }
        long rawContactId;
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        if (existContact == null) {
            // values is still empty here, so the raw contact row is created with provider defaults
            // only. On failure the id is -1 and every Data row below carries raw contact id -1.
            rawContactId = createContactID(bean, values);
        } else {
            rawContactId = existContact.getRowContactId();
        }

        if (existContact == null) {
            // For a new raw contact, the row keys are set up front so that a StructuredName row is
            // inserted even when the bean carries no name parts at all.
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }

        // Name  1
        StringValues firstname = bean.getFirstName();
        if (firstname != null) {
            if (firstname.getValue() != null && !firstname.getValue().isEmpty()) {
                // Each name part is written only when it is non-empty and, when merging, only when
                // the existing contact lacks that part. Example: merging a bean with given name
                // "Ann" into a contact whose first-name holder is already set writes no
                // GIVEN_NAME.
                if (existContact == null || existContact.getFirstName() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstname.getValue());
                }
            }
        }
        StringValues lastname = bean.getLastName();
        if (lastname != null) {
            if (lastname.getValue() != null && !lastname.getValue().isEmpty()) {
                if (existContact == null || existContact.getLastName() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastname.getValue());
                }
            }
        }
        StringValues nameprefix = bean.getNamePrefix();
        if (nameprefix != null) {
            if (nameprefix.getValue() != null && !nameprefix.getValue().isEmpty()) {
                if (existContact == null || existContact.getNamePrefix() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, nameprefix.getValue());
                }
            }
        }
        StringValues middlename = bean.getMiddleName();
        if (middlename != null) {
            if (middlename.getValue() != null && !middlename.getValue().isEmpty()) {
                if (existContact == null || existContact.getMiddleName() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middlename.getValue());
                }
            }
        }
        StringValues namepostfix = bean.getNamePostfix();
        if (namepostfix != null) {
            if (namepostfix.getValue() != null && !namepostfix.getValue().isEmpty()) {
                if (existContact == null || existContact.getNamePostfix() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, namepostfix.getValue());
                }
            }
        }
        StringValues displayname;
        String name = "";
        StringValues structuredname = bean.getStructuredname();
        // The structured name, when non-empty, supplies DISPLAY_NAME. Otherwise the display name
        // does, and only that second path sets name, which becomes the progress record's name;
        // with a structured name the progress name is rebuilt from the name parts further down.
        if (structuredname != null && !TextUtils.isEmpty(structuredname.getValue())) {
            if (structuredname.getValue() != null && !structuredname.getValue().isEmpty()) {
                if (existContact == null || existContact.getStructuredname() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, structuredname.getValue());
                }
            }
        } else {
            displayname = bean.getDisplayname();
            if (displayname != null) {
                if (displayname.getValue() != null && !displayname.getValue().isEmpty()) {
                    name = displayname.getValue();
                    if (existContact == null || existContact.getDisplayname() == null) {
                        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayname.getValue());
                    }
                }
            }
        }
        StringValues firstphonetic = bean.getFirstPhoneticize();
        if (firstphonetic != null) {
            if (firstphonetic.getValue() != null && !firstphonetic.getValue().isEmpty()) {
                if (existContact == null || existContact.getFirstPhoneticize() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, firstphonetic.getValue());
                }
            }
        }
        StringValues middlephonetic = bean.getMiddlePhoneticize();
        if (middlephonetic != null) {
            if (middlephonetic.getValue() != null && !middlephonetic.getValue().isEmpty()) {
                if (existContact == null || existContact.getMiddlePhoneticize() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, middlephonetic.getValue());
                }
            }
        }
        StringValues lastphonetic = bean.getLastPhoneticize();
        if (lastphonetic != null) {
            if (lastphonetic.getValue() != null && !lastphonetic.getValue().isEmpty()) {
                if (existContact == null || existContact.getLastPhoneticize() == null) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, lastphonetic.getValue());
                }
            }
        }
        // The raw contact id and mimetype are put again whenever any name column was collected.
        // For a merge that adds no name parts, values remains empty.
        if (values.size() > 0) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }
        try {
            // A failed name insert is only printed; the method goes on to write the other field
            // kinds.
            resolver.insert(dataUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.clear();

        // phone  2
        String phoneNumber = "";
        List<LableValues> phones = bean.getPhoneData();
        if (existContact == null || existContact.getPhoneData() == null) {
            if (phones != null && phones.size() > 0) {
                // The progress phone number is the first entry of the bean's list as given, taken
                // before de-duplication and before empty numbers are dropped.
                phoneNumber = phones.get(0).getValue();

                // Phones are de-duplicated by number, keeping the first entry for each distinct
                // non-empty value. Example: numbers "123", "123", "" and "456" produce two rows,
                // "123" and "456".
                Map<String, LableValues> cache = new HashMap<>();
                for (LableValues value : phones) {
                    String key = value.getValue();
                    if (!TextUtils.isEmpty(key) && !cache.containsKey(key)) {
                        cache.put(key, value);
                    }
                }
                // Rows are inserted in HashMap iteration order, which need not match the order of
                // the bean's phone list.
                for (LableValues value : cache.values()) {
                    if (value == null) {
                        continue;
                    }
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, value.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, value.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Email  3
        List<LableValues> emails = bean.getEmailData();
        // Unlike phones, emails are neither de-duplicated nor filtered for empty addresses; every
        // non-null entry becomes its own row.
        if (existContact == null || existContact.getEmailData() == null) {
            if (emails != null && emails.size() > 0) {
                for (LableValues value : emails) {
                    if (value == null) {
                        continue;
                    }
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, value.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, value.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Relation  4
        List<LableValues> relations = bean.getRelationData();
        if (existContact == null || existContact.getRelationData() == null) {
            if (relations != null && relations.size() > 0) {
                for (LableValues value : relations) {
                    if (value == null) {
                        continue;
                    }
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Relation.TYPE, value.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Relation.NAME, value.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // headImage 5
        StringValues headimage = bean.getHeadImage();
        byte[] img = headBit;
        // A head image is written only when the bean has a head-image holder, and, when merging,
        // only when the existing contact has none. Its value is a file name resolved inside the
        // .headImage folder of the album directory that CreateAlbum prepares.
        if (existContact == null || existContact.getHeadImage() == null) {
            if (headimage != null) {
                try {
                    String headFolder = FileUtil.combine(new CreateAlbum().createdroidkit(), ".headImage");
                    String headimg = FileUtil.combine(headFolder, headimage.getValue());
                    File headab = new File(headimg);
                    // The canonical-path check keeps file operations inside the .headImage folder,
                    // so a name such as "../x.jpg" resolves outside and the file is neither read
                    // nor deleted.
                    boolean inHeadFolder = isInFolder(headFolder, headab);
                    // Supplied bytes are stored as the photo directly, and the named file is
                    // deleted if it lies inside the folder even though it was not read.
                    if (headBit != null) {
                        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, img);
                        resolver.insert(dataUri, values);
                        values.clear();
                        if (inHeadFolder) {
                            headab.delete();
                        }
                    } else {
                        // Without supplied bytes, the file is read only if it lies inside the
                        // folder and exists. The buffer is sized from available() and filled by a
                        // single read, and the file is deleted once the row has been inserted.
                        if (inHeadFolder && headab.exists()) {
                            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                            values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                            FileInputStream inputStream = new FileInputStream(headimg);
                            img = new byte[inputStream.available()];
                            inputStream.read(img);
                            inputStream.close();
                            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, img);
                            resolver.insert(dataUri, values);
                            values.clear();
                            headab.delete();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // company 6
        if (existContact == null || existContact.getCompanyName() == null) {
            StringValues companyName = bean.getCompanyName();
            StringValues companyTitle = bean.getCompanyJob();
            int status = 0;
            if (companyName != null) {
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, companyName.getValue());
                status++;
            }
            if (companyTitle != null) {
                if (status == 0) {
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                }
                values.put(ContactsContract.CommonDataKinds.Organization.TITLE, companyTitle.getValue());
                status++;
            }
            if (status > 0) {
                resolver.insert(dataUri, values);
                values.clear();
            }
        }

        // IM 7
        List<LableValues> ims = bean.getImData();
        // IM rows store only TYPE and the account value here; no protocol column is written on
        // insert.
        if (existContact == null || existContact.getImData() == null) {
            if (ims != null && ims.size() > 0) {
                for (LableValues value : ims) {
                    if (value == null) {
                        continue;
                    }
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Im.TYPE, value.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Im.DATA, value.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // nickName 8
        StringValues nickname = bean.getNickname();
        // Nickname and note are single rows, skipped when null or empty and, when merging, when
        // the existing contact already has one.
        if (existContact == null || existContact.getNickname() == null) {
            if (nickname != null) {
                if (nickname.getValue() != null && !nickname.getValue().isEmpty()) {
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickname.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // notes 9
        StringValues notes = bean.getNote();
        if (existContact == null || existContact.getNote() == null) {
            if (notes != null) {
                if (notes.getValue() != null && !notes.getValue().isEmpty()) {
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Note.NOTE, notes.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Address 10
        List<LableValues> addresss = bean.getAddressData();
        // Each address is written as one formatted-address string with its type; the individual
        // postal parts are not split out.
        if (existContact == null || existContact.getAddressData() == null) {
            if (addresss != null && addresss.size() > 0) {
                for (LableValues value : addresss) {
                    if (value == null) {
                        continue;
                    }
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, value.getValue());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, value.getLabletype());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Website  11
        List<StringValues> website = bean.getWebsiteData();
        if (existContact == null || existContact.getWebsiteData() == null) {
            if (website != null && website.size() > 0) {
                for (StringValues value : website) {
                    if (value == null) {
                        continue;
                    }
                    // Websites with an empty URL are skipped, and no website type is stored on
                    // insert.
                    if (value.getValue() != null && !value.getValue().isEmpty()) {
                        values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Website.URL, value.getValue());
                        resolver.insert(dataUri, values);
                        values.clear();
                    }
                }
            }
        }

        // Event  12
        List<LableValues> event = bean.getEventData();
        if (existContact == null || existContact.getEventData() == null) {
            if (event != null && event.size() > 0) {
                for (LableValues value : event) {
                    if (value == null) {
                        continue;
                    }
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    // The event's value is stored as the START_DATE text exactly as the bean holds
                    // it, with no date parsing.
                    values.put(ContactsContract.CommonDataKinds.Event.START_DATE, value.getValue());
                    values.put(ContactsContract.CommonDataKinds.Event.TYPE, value.getLabletype());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }
        // When the bean gave neither a display name nor a phone, the progress record borrows both
        // from the merged contact, falling back to "" for whichever it lacks. This branch is also
        // taken when the structured name was used, because name is set only from the display name.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phoneNumber)) {
            if (existContact != null && existContact.getDisplayname() != null && existContact.getDisplayname().getValue() != null) {
                name = existContact.getDisplayname().getValue();
            } else {
                name = "";
            }
            if (existContact != null && existContact.getPhoneData() != null && existContact.getPhoneData().size() > 0) {
                phoneNumber = existContact.getPhoneData().get(0).getValue();
            } else {
                phoneNumber = "";
            }
        }
        // If no name was found, the progress name is rebuilt from the given, middle and family
        // parts.
        String showName = name;
        if (TextUtils.isEmpty(showName)) {
            showName = getProgressDisplayname(firstname, lastname, middlename);
        }
        // The raw contact id is written back into the caller's bean, narrowed from long to int.
        bean.setRowContactId((int) rawContactId);
        Data data = new Data();
        data.setData1(rawContactId + "");
        data.setData2(showName);
        data.setData3(phoneNumber);
        data.setData4(ProgressDataType.receive.toString());
        return data;
    }

    /**
     * Joins the non-empty given, middle and family names in that order. Given and middle names are
     * each followed by a space. Example: "Ann", null and "Lee" give "Ann Lee", while "Ann" alone
     * gives "Ann " with a trailing space.
     */
    private String getProgressDisplayname(StringValues first, StringValues last, StringValues middle) {
        StringBuilder builderName = new StringBuilder();
        if (first != null && !TextUtils.isEmpty(first.getValue())) {
            builderName.append(first.getValue());
            builderName.append(" ");
        }
        if (middle != null && !TextUtils.isEmpty(middle.getValue())) {
            builderName.append(middle.getValue());
            builderName.append(" ");
        }
        if (last != null && !TextUtils.isEmpty(last.getValue())) {
            builderName.append(last.getValue());
        }
        return builderName.toString();
    }

    /**
     * Posts one finished progress item describing an imported contact to
     * TransferProgressCacheManager under a fresh GUID. The content length is fixed at 1 and the
     * status at succeed, because each contact counts as one complete unit.
     */
    private void notifyUI(Data data) {
        // 使用ProgressData通知客户端UI入库进度
        ProgressData progress = new ProgressData();
        progress.setFrom("client");
        progress.setCategory("contact");
        progress.setMemberId(GenerateUniqueId.getGuid());
        progress.setContentLength(1L);
        progress.setType(ProgressDataType.receive);
        progress.setTaskEnum(TaskEnum.succeed);
        progress.setPath("contact://" + new Gson().toJson(data));
        progress.setData(data);
        TransferProgressCacheManager.getInstance().post(progress);

    }

    @Override
    public boolean update(ContactBean bean) {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        long rawContactId;
        ContentValues values = new ContentValues();
        // An id of 0 means a new contact. A non-zero id reuses the bean's raw contact id only if
        // that contact still exists, and otherwise a fresh raw contact is created.
        if (bean.getId() == 0) {
            rawContactId = createContactID(bean, values);
        } else {
            if (checkContactIDExistence(context, bean.getId())) {
                rawContactId = bean.getRowContactId();
            } else {
                rawContactId = createContactID(bean, values);
            }
        }
        // lastname
        StringValues lastname = bean.getLastName();
        if (lastname != null) {
            // Each present name part writes just its own column. An empty value writes "" and so
            // clears that column of the StructuredName row.
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String family = "";
            if (!lastname.getValue().isEmpty()) {
                family = lastname.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, family);
            // isdelete() true inserts a new StructuredName row holding only this part. Otherwise
            // the raw contact's existing StructuredName row is updated in place.
            if (lastname.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                // Example: raw contact 57 updates "raw_contact_id=? AND mimetype=?" with 57 and
                // the StructuredName item type, which touches only that contact's name row.
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        }

        // firstname
        StringValues firstname = bean.getFirstName();
        if (firstname != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String given = "";
            if (!firstname.getValue().isEmpty()) {
                given = firstname.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, given);

            if (firstname.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        }

        // NamePrefix
        StringValues nameprefix = bean.getNamePrefix();
        if (nameprefix != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String prefixname = "";
            if (!nameprefix.getValue().isEmpty()) {
                prefixname = nameprefix.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefixname);
            if (nameprefix.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        }

        // MiddleName
        StringValues middlename = bean.getMiddleName();
        if (middlename != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String middle = "";
            if (!middlename.getValue().isEmpty()) {
                middle = middlename.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middle);
            if (middlename.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        }

        // NamePostfix
        StringValues namepostfix = bean.getNamePostfix();
        if (namepostfix != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String postfix = "";
            if (!namepostfix.getValue().isEmpty()) {
                postfix = namepostfix.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, postfix);
            if (namepostfix.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        }

        // FirstPhoneticize
        StringValues firstPhoneticize = bean.getFirstPhoneticize();
        if (firstPhoneticize != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String firstphonetic = "";
            if (!firstPhoneticize.getValue().isEmpty()) {
                firstphonetic = firstPhoneticize.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, firstphonetic);
            if (firstPhoneticize.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        }

        // MiddlePhoneticize
        StringValues middlePhoneticize = bean.getMiddlePhoneticize();
        if (middlePhoneticize != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String middlephonetic = "";
            if (!middlePhoneticize.getValue().isEmpty()) {
                middlephonetic = middlePhoneticize.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, middlephonetic);
            if (middlePhoneticize.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        }

        // LastPhoneticize
        StringValues lastPhoneticize = bean.getLastPhoneticize();
        if (lastPhoneticize != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String lastphonetic = "";
            if (!lastPhoneticize.getValue().isEmpty()) {
                lastphonetic = lastPhoneticize.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, lastphonetic);

            if (lastPhoneticize.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();

        }

        // Struname
        StringValues Struname = bean.getStructuredname();
        // The structured name is used only when it equals the display name, or when the bean has
        // no display name holder. Otherwise the display name branch below wins.
        if (Struname != null && bean.getDisplayname() != null && !TextUtils.equals(Struname.getValue(), bean.getDisplayname().getValue())) {
            Struname = null;
        }
        if (Struname != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            String structuredname = "";
            if (!Struname.getValue().isEmpty()) {
                structuredname = Struname.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, structuredname);
            if (Struname.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
            }
            values.clear();
        } else {
            // Updating from the display name alone also blanks every name part and phonetic column
            // in the same update. Because this runs after the per-part updates above, it overrides
            // them. Example: structured "Ann Lee" with display "A. Lee" leaves DISPLAY_NAME "A.
            // Lee" and all parts "".
            Struname = bean.getDisplayname();
            if (Struname != null) {
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                String structuredname = "";
                if (!Struname.getValue().isEmpty()) {
                    structuredname = Struname.getValue();
                }
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, structuredname);
                if (!Struname.isdelete()) {
                    values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, "");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, "");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, "");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, "");
                    values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, "");
                    resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
                } else {
                    // With isdelete() true, a new StructuredName row holding only the display name
                    // is inserted and the existing parts are not cleared.
                    resolver.insert(dataUri, values);
                }


                values.clear();
            }
        }

        // Nickname
        StringValues nickname = bean.getNickname();
        if (nickname != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.Nickname.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            String nick = "";
            if (!nickname.getValue().isEmpty()) {
                nick = nickname.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.Nickname.NAME, nick);
            // A nickname type of 0 or below falls back to TYPE_OTHER_NAME.
            values.put(ContactsContract.CommonDataKinds.Nickname.TYPE, nickname.getLabletype() > 0 ? nickname.getLabletype() : ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME);
            // Example: a nickname with dataid 0 is inserted as a new row, while one read earlier
            // with dataid 812 updates the row "_id=812". The same routing applies to every per-row
            // field below.
            if (nickname.isdelete() || nickname.getDataid() == 0) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(nickname.getDataid() > 0 ? nickname.getDataid() : rawContactId)});
            }
            values.clear();
        }

        // Notes
        StringValues notes = bean.getNote();
        if (notes != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.Note.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            String note = "";
            if (!notes.getValue().isEmpty()) {
                note = notes.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, note);
            if (notes.isdelete() || notes.getDataid() == 0) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(notes.getDataid() > 0 ? notes.getDataid() : rawContactId)});
            }
            values.clear();
        }

        //CompanyName
        StringValues company = bean.getCompanyName();
        // Company name and job title are routed separately. With distinct holders of dataid 0, two
        // Organization rows are inserted. With the shared dataid assigned by prepareContact, both
        // updates write to the same row, one column each.
        if (company != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.Organization.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            String companyname = "";
            if (!company.getValue().isEmpty()) {
                companyname = company.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, companyname);
            // An organization type of 0 or below falls back to TYPE_OTHER.
            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, company.getLabletype() > 0 ? company.getLabletype() : ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
            if (company.isdelete() || company.getDataid() == 0) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(company.getDataid() > 0 ? company.getDataid() : rawContactId)});
            }
            values.clear();
        }

        // CompanyJob
        StringValues companyjob = bean.getCompanyJob();
        if (companyjob != null) {
            values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.Organization.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            String companyjobtitle = "";
            if (!companyjob.getValue().isEmpty()) {
                companyjobtitle = companyjob.getValue();
            }
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, companyjobtitle);
            values.put(ContactsContract.CommonDataKinds.Organization.TYPE, companyjob.getLabletype() > 0 ? companyjob.getLabletype() : ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
            if (companyjob.isdelete() || companyjob.getDataid() == 0) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(companyjob.getDataid() > 0 ? companyjob.getDataid() : rawContactId)});
            }
            values.clear();
        }

        // Phone
        List<LableValues> phones = bean.getPhoneData();
        if (phones != null && phones.size() > 0) {
            for (LableValues value : phones) {
                if (value == null) {
                    continue;
                }
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // A phone type of 0 or below is stored as TYPE_OTHER.
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, value.getLabletype() > 0 ? value.getLabletype() : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

                String phonenumber = "";
                if (!value.getValue().isEmpty()) {
                    phonenumber = value.getValue();
                }
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phonenumber);
                if (value.isdelete() || value.getDataid() == 0) {
                    resolver.insert(dataUri, values);
                } else {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(value.getDataid() > 0 ? value.getDataid() : rawContactId)});
                }
                values.clear();
            }
        }

        // Email
        List<LableValues> emails = bean.getEmailData();
        if (emails != null && emails.size() > 0) {
            for (LableValues value : emails) {
                if (value == null) {
                    continue;
                }
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.TYPE, value.getLabletype() > 0 ? value.getLabletype() : ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                String emailaddress = "";
                if (!value.getValue().isEmpty()) {
                    emailaddress = value.getValue();
                }
                values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailaddress);
                if (value.isdelete() || value.getDataid() == 0) {
                    resolver.insert(dataUri, values);
                } else {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(value.getDataid() > 0 ? value.getDataid() : rawContactId)});
                }
                values.clear();
            }
        }

        // HeadImage
        StringValues headimage = bean.getHeadImage();

        // The head image is read from the named file inside the .headImage folder, and only when
        // the canonical-path check passes and the file exists. Any file or provider error here is
        // printed and the remaining fields are still written.
        if (headimage != null) {
            try {
                String headFolder = FileUtil.combine(new CreateAlbum().createdroidkit(), ".headImage");
                String headimg = FileUtil.combine(headFolder, headimage.getValue());
                File headab = new File(headimg);
                if (isInFolder(headFolder, headab) && headab.exists()) {
                    values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.CommonDataKinds.Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    FileInputStream inputStream = new FileInputStream(headimg);
                    byte[] img = new byte[inputStream.available()];
                    int len = inputStream.read(img);
                    inputStream.close();
                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, img);
                    if (headimage.isdelete() || headimage.getDataid() == 0) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(headimage.getDataid() > 0 ? headimage.getDataid() : rawContactId)});
                    }
                    values.clear();
                    // The source file is deleted only when the single read returned at least one
                    // byte.
                    if (len > 0) {
                        headab.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // IM
        List<LableValues> ims = bean.getImData();
        if (ims != null && ims.size() > 0) {
            for (LableValues value : ims) {
                if (value == null) {
                    continue;
                }
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Im.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Im.TYPE, value.getLabletype() > 0 ? value.getLabletype() : ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                String imdata = "";
                if (!value.getValue().isEmpty()) {
                    imdata = value.getValue();
                }
                values.put(ContactsContract.CommonDataKinds.Im.DATA, imdata);
                // A null label is replaced with "" on the caller's own bean before the protocol is
                // matched.
                if (value.getLable() == null) {
                    value.setLable("");
                }
                // The protocol comes from the first known name found in the upper-cased label,
                // checked in this order. Example: "Google Talk" maps to PROTOCOL_GOOGLE_TALK,
                // while a label containing both "AIM" and "MSN" maps to AIM.
                if (value.getLable().toUpperCase().contains("AIM")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM);
                } else if (value.getLable().toUpperCase().contains("MSN")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN);
                } else if (value.getLable().toUpperCase().contains("YAHOO")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO);
                } else if (value.getLable().toUpperCase().contains("SKYPE")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
                } else if (value.getLable().toUpperCase().contains("QQ")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
                } else if (value.getLable().toUpperCase().contains("GOOGLE TALK")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
                } else if (value.getLable().toUpperCase().contains("ICQ")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ);
                } else if (value.getLable().toUpperCase().contains("JABBER")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
                } else if (value.getLable().toUpperCase().contains("NETMEETING")) {
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING);
                } else {
                    // A label matching no known protocol is stored as the custom protocol text.
                    values.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, value.getLable().isEmpty() ? "" : value.getLable());
                }
                if (value.isdelete() || value.getDataid() == 0) {
                    resolver.insert(dataUri, values);
                } else {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(value.getDataid() > 0 ? value.getDataid() : rawContactId)});
                }
                values.clear();

            }
        }


        // Address
        List<LableValues> Addresss = bean.getAddressData();
        if (Addresss != null && Addresss.size() > 0) {
            for (LableValues value : Addresss) {
                if (value == null) {
                    continue;
                }
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                String address = "";
                if (!value.getValue().isEmpty()) {
                    address = value.getValue();
                }
                // Addresses are written as one formatted-address string, with type TYPE_OTHER when
                // none is given.
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, value.getLabletype() > 0 ? value.getLabletype() : ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                if (value.isdelete() || value.getDataid() == 0) {
                    resolver.insert(dataUri, values);
                } else {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(value.getDataid() > 0 ? value.getDataid() : rawContactId)});
                }
                values.clear();
            }
        }
        // Website
        List<StringValues> Websites = bean.getWebsiteData();
        if (Websites != null && Websites.size() > 0) {
            for (StringValues value : Websites) {
                if (value == null) {
                    continue;
                }
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Website.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                String website = "";
                if (!value.getValue().isEmpty()) {
                    website = value.getValue();
                }
                values.put(ContactsContract.CommonDataKinds.Website.URL, website);
                // The website type comes from the holder's labletype, with TYPE_OTHER when it is 0
                // or below.
                values.put(ContactsContract.CommonDataKinds.Website.TYPE, value.getLabletype() > 0 ? value.getLabletype() : ContactsContract.CommonDataKinds.Website.TYPE_OTHER);
                if (value.isdelete() || value.getDataid() == 0) {
                    resolver.insert(dataUri, values);
                } else {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(value.getDataid() > 0 ? value.getDataid() : rawContactId)});
                }
                values.clear();
            }
        }
        // Event
        List<LableValues> Events = bean.getEventData();
        if (Events != null && Events.size() > 0) {
            for (LableValues value : Events) {
                if (value == null) {
                    continue;
                }
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Event.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                String event = "";
                if (!value.getValue().isEmpty()) {
                    event = value.getValue();
                }
                values.put(ContactsContract.CommonDataKinds.Event.START_DATE, event);
                // The event's text is written as START_DATE unchanged, with type TYPE_OTHER when
                // none is given.
                values.put(ContactsContract.CommonDataKinds.Event.TYPE, value.getLabletype() > 0 ? value.getLabletype() : ContactsContract.CommonDataKinds.Event.TYPE_OTHER);
                if (value.isdelete() || value.getDataid() == 0) {
                    resolver.insert(dataUri, values);
                } else {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(value.getDataid() > 0 ? value.getDataid() : rawContactId)});
                }
                values.clear();
            }
        }
        // Relation
        List<LableValues> Relations = bean.getRelationData();
        if (Relations != null && Relations.size() > 0) {
            for (LableValues value : Relations) {
                if (value == null) {
                    continue;
                }
                values.put(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Relation.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
                String relation = "";
                if (!value.getValue().isEmpty()) {
                    relation = value.getValue();
                }
                values.put(ContactsContract.CommonDataKinds.Relation.NAME, relation);
                // A relation with a positive type stores only TYPE. Otherwise only the LABEL text
                // is stored, with "" for a missing label.
                if (value.getLabletype() > 0) {
                    values.put(ContactsContract.CommonDataKinds.Relation.TYPE, value.getLabletype());
                } else {
                    values.put(ContactsContract.CommonDataKinds.Relation.LABEL, TextUtils.isEmpty(value.getLable()) ? "" : value.getLable());
                }
                if (value.isdelete() || value.getDataid() == 0) {
                    resolver.insert(dataUri, values);
                } else {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(value.getDataid() > 0 ? value.getDataid() : rawContactId)});
                }
                values.clear();
            }
        }
        return true;
    }

    /**
     * Tells whether a file lies inside folder after canonical resolution of "..", "." and symbolic
     * links. A separator is appended to the base so that a sibling such as ".headImageOld/x" does
     * not match the prefix ".headImage". Canonicalization can throw IOException, which callers
     * catch.
     */
    private boolean isInFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Inserts a raw contact row built from values and returns its id parsed from the returned URI.
     * If the insert or the parse fails, it logs and returns -1.
     */
    private long createContactID(ContactBean bean, ContentValues values) {
        long rawContactId = -1;

        try {
            Uri rawContactUri = MainApplication.getContext().getContentResolver()
                    .insert(rawcontactsUri, values);
            rawContactId = ContentUris.parseId(rawContactUri);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        }
        return rawContactId;
    }

    /**
     * True only when the contacts table holds a row whose _ID equals contactId. It is false for no
     * row or a null cursor, and the cursor is closed on every path that opened one.
     */
    private boolean checkContactIDExistence(Context context, int contactId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(contactsUri,
                new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts._ID + "=" +
                        contactId, null, null);
        if (cursor == null) {
            return false;
        }
        boolean exist = false;
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            exist = id == contactId;
        }
        cursor.close();
        return exist;
    }

    /**
     * Returns the PHOTO blob of the first Photo Data row of the given contact, or null when the
     * contact has no such row. Query exceptions are not caught here; the finally block only closes
     * the cursor before they reach the caller.
     */
    public byte[] readContactImageHead(String itemId) {
        Context context = MainApplication.getContext();
        byte[] imageCache = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},

                    ContactsContract.Data.CONTACT_ID + "=?" + " AND "
                            + ContactsContract.Contacts.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{String.valueOf(itemId)}, null
            );

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                imageCache = cursor.getBlob(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageCache;
    }

    /**
     * Maps a raw contact id to the aggregated contact whose name comes from it, via
     * NAME_RAW_CONTACT_ID. It returns -1 when no contact matches or the query fails.
     */
    public int queryContactIdByRawContactId(int rawContactId) {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        int contactId = -1;
        Cursor cursor = null;
        try {
            String selection = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + "=" + rawContactId;
            cursor = resolver.query(
                    ContactsContract.Contacts.CONTENT_URI, null, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactId;
    }
}
