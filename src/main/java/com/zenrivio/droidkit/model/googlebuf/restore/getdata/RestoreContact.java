/*
 * Restores contacts from a decoded IMBDevice message into the local contact store through
 * ContactOperaDb and returns one InsertResult per incoming contact. insertData builds a fresh
 * ContactBean from each IMBContact and passes it to ContactOperaDb.insert, together with the raw
 * head-image bytes and the merge flag. updateData first refills ContactCacheManager with every
 * stored contact. It then looks each incoming contact up by cId, overwrites that cached bean's
 * fields along with their delete flags, and passes the bean to ContactOperaDb.update. On both
 * paths, repeated fields become LableValues or StringValues lists and single fields become
 * StringValues. Failures are caught per contact, and each result is keyed by the JSON of the
 * contact's phone list.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import android.text.TextUtils;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.bean.ContactBean;
import com.zenrivio.droidkit.bean.LableValues;
import com.zenrivio.droidkit.bean.StringValues;
import com.zenrivio.droidkit.cache.dbcache.ContactCacheManager;
import com.zenrivio.droidkit.db.ContactOperaDb;
import com.zenrivio.droidkit.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact implementation of IRestore with no fields of its own, so each call works only on its
 * arguments, a ContactOperaDb and the shared ContactCacheManager singleton.
 */
public class RestoreContact extends IRestore {
    /**
     * Creates one contact for each entry in the device's contact list, in list order; an empty
     * list gives an empty result list. isMerge is not read here and is only forwarded to
     * ContactOperaDb.insert.
     */
    @Override
    public List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice imbDevice, boolean isMerge) {
        // Every contact adds exactly one entry, failed ones included, so the size of the returned
        // list always equals the number of incoming contacts.
        List<InsertResult> results = new ArrayList<>(); // 插入结果
        List<IMBDeviceOuterClass.IMBContact> contacts = imbDevice.getContactList();
        // Assigned in every iteration, either by the insert call or by the catch block, before it
        // is read.
        boolean isSuccess;
        for (IMBDeviceOuterClass.IMBContact item : contacts) {
            ContactBean bean = new ContactBean();
            bean.setId(item.getCId());
            // 电话
            List<LableValues> listNumber = new ArrayList<>();
            // Each phone entry copies its value, data id, label and label type; entries with empty
            // values are kept, unlike the event entries below.
            for (IMBDeviceOuterClass.IMBLabelValue value : item.getCPhoneNumberList()) {
                LableValues values = new LableValues();
                values.setValue(value.getValue());
                values.setDataid(value.getDataId());
                values.setLable(value.getLabel());
                values.setLabletype(value.getLabelType());
                listNumber.add(values);
            }
            bean.setPhoneData(listNumber);
            // 邮件
            List<LableValues> listEmail = new ArrayList<>();
            for (IMBDeviceOuterClass.IMBLabelValue value : item.getCEmailList()) {
                LableValues values = new LableValues();
                values.setValue(value.getValue());
                values.setDataid(value.getDataId());
                values.setLable(value.getLabel());
                values.setLabletype(value.getLabelType());
                listEmail.add(values);
            }
            bean.setEmailData(listEmail);
            // 即时通讯
            List<LableValues> listIM = new ArrayList<>();
            for (IMBDeviceOuterClass.IMBLabelValue value : item.getCIMList()) {
                LableValues values = new LableValues();
                values.setValue(value.getValue());
                values.setDataid(value.getDataId());
                values.setLable(value.getLabel());
                values.setLabletype(value.getLabelType());
                listIM.add(values);
            }
            bean.setImData(listIM);
            // 事件
            List<LableValues> listBrithday = new ArrayList<>();
            // Birthdays and generic dates share one event list, birthdays first and then dates,
            // each in input order; entries whose value is the empty string are dropped before they
            // reach the bean.
            for (IMBDeviceOuterClass.IMBLabelValue value : item.getCBirthdayList()) {
                if (value.getValue().isEmpty()) {
                    continue;
                }
                LableValues values = new LableValues();
                values.setValue(value.getValue());
                values.setDataid(value.getDataId());
                values.setLable(value.getLabel());
                values.setLabletype(value.getLabelType());
                listBrithday.add(values);
            }
            // Dates are appended after the birthdays with the same empty-value filter, so a
            // contact with one birthday and two dates ends up with three event entries.
            for (IMBDeviceOuterClass.IMBLabelValue value : item.getCDateList()) {
                if (value.getValue().isEmpty()) {
                    continue;
                }
                LableValues values = new LableValues();
                values.setValue(value.getValue());
                values.setDataid(value.getDataId());
                values.setLable(value.getLabel());
                values.setLabletype(value.getLabelType());
                listBrithday.add(values);
            }
            bean.setEventData(listBrithday);
            // 地址
            List<LableValues> listAddress = new ArrayList<>();
            // Each address becomes one LableValues whose value is a single multi-line display
            // string instead of separate components.
            for (IMBDeviceOuterClass.IMBContact.Address address : item.getCAddressList()) {
                LableValues values = new LableValues();
                String v = address.getAllAddress();
                if (TextUtils.isEmpty(v)) {      // 无完整地址时由各字段拼接
                    // Fallback layout puts the street on line one, city, region and postal code on
                    // line two and the country on line three; street 1 Main St, city Springfield,
                    // region IL, postal 62701 and country US give 1 Main St, then Springfield, IL
                    // 62701, then US.
                    v = StringUtils.format("%1$s\n%2$s, %3$s %4$s\n%5$s", address.getStreet(), address.getCity(), address.getRegion(), address.getPostalCode(), address.getCountry());
                }
                values.setValue(v);
                values.setDataid(address.getDataId());
                values.setLable(address.getLabel());
                values.setLabletype(address.getLabelType());
                listAddress.add(values);
            }
            bean.setAddressData(listAddress);
            // 相关人（不存标签）
            List<LableValues> listRelation = new ArrayList<>();
            // Relations copy the value, data id and label type but never a label, so the label of
            // every relation entry is left unset.
            for (IMBDeviceOuterClass.IMBLabelValue value : item.getCRelationList()) {
                LableValues values = new LableValues();
                values.setValue(value.getValue());
                values.setDataid(value.getDataId());
                values.setLabletype(value.getLabelType());
                listRelation.add(values);
            }
            bean.setRelationData(listRelation);
            // 网站
            List<StringValues> listWebsite = new ArrayList<>();
            // Websites are stored as StringValues rather than LableValues, with the same four
            // fields copied.
            for (IMBDeviceOuterClass.IMBLabelValue value : item.getCWebsiteList()) {
                StringValues values = new StringValues();
                values.setValue(value.getValue());
                values.setDataid(value.getDataId());
                values.setLable(value.getLabel());
                values.setLabletype(value.getLabelType());
                listWebsite.add(values);
            }
            bean.setWebsiteData(listWebsite);
            // 姓名
            StringValues stringValues = new StringValues();
            // Protobuf getters return a default instance for an unset message field, so a missing
            // full name yields empty strings here rather than a null; the display name is always
            // set.
            stringValues.setLabletype(item.getCFullName().getLabelType());
            stringValues.setLable(item.getCFullName().getLabel());
            stringValues.setDataid(item.getCFullName().getDataId());
            stringValues.setValue(item.getCFullName().getValue());
            bean.setDisplayname(stringValues);
            // 公司
            StringValues companyName = new StringValues();
            companyName.setLabletype(item.getCCompany().getLabelType());
            companyName.setLable(item.getCCompany().getLabel());
            companyName.setDataid(item.getCCompany().getDataId());
            companyName.setValue(item.getCCompany().getValue());
            // An empty company value makes the bean's company null instead of an empty
            // StringValues, so insert sees no company at all; the update path never does this.
            bean.setCompanyName(companyName.getValue().isEmpty() ? null : companyName);
            // 职位
            StringValues companyJob = new StringValues();
            companyJob.setLabletype(item.getCJob().getLabelType());
            companyJob.setLable(item.getCJob().getLabel());
            companyJob.setDataid(item.getCJob().getDataId());
            companyJob.setValue(item.getCJob().getValue());
            // The job title follows the same empty-to-null rule as the company.
            bean.setCompanyJob(companyJob.getValue().isEmpty() ? null : companyJob);
            // 昵称
            StringValues nickname = new StringValues();
            nickname.setLabletype(item.getCNickName().getLabelType());
            nickname.setLable(item.getCNickName().getLabel());
            nickname.setDataid(item.getCNickName().getDataId());
            nickname.setValue(item.getCNickName().getValue());
            // Nickname, first, middle and last name, and note are always attached, even when their
            // values are empty.
            bean.setNickname(nickname);
            // 名
            StringValues firstName = new StringValues();
            firstName.setLabletype(item.getCFirstName().getLabelType());
            firstName.setLable(item.getCFirstName().getLabel());
            firstName.setDataid(item.getCFirstName().getDataId());
            firstName.setValue(item.getCFirstName().getValue());
            bean.setFirstName(firstName);
            // 中间名
            StringValues middleName = new StringValues();
            middleName.setLabletype(item.getCMiddleName().getLabelType());
            middleName.setLable(item.getCMiddleName().getLabel());
            middleName.setDataid(item.getCMiddleName().getDataId());
            middleName.setValue(item.getCMiddleName().getValue());
            bean.setMiddleName(middleName);
            // 姓
            StringValues lastName = new StringValues();
            lastName.setLabletype(item.getCLastName().getLabelType());
            lastName.setLable(item.getCLastName().getLabel());
            lastName.setDataid(item.getCLastName().getDataId());
            lastName.setValue(item.getCLastName().getValue());
            bean.setLastName(lastName);
            // 备忘录
            StringValues note = new StringValues();
            note.setLabletype(item.getCNote().getLabelType());
            note.setLable(item.getCNote().getLabel());
            note.setDataid(item.getCNote().getDataId());
            note.setValue(item.getCNote().getValue());
            bean.setNote(note);

            // 头像
            if (!item.getCHeadImage().getData().isEmpty()) {
                // Only an empty StringValues placeholder is attached to mark that a picture
                // exists; the picture bytes themselves go to insert as a separate argument.
                bean.setHeadImage(new StringValues());
            }
            // Created before the try so that the catch block can record the exception message on
            // it.
            InsertResult insertResult = new InsertResult();
            try {
                // The bytes are read even when no placeholder was set above, so for a contact
                // without a picture insert receives an empty byte array.
                byte[] headImage = item.getCHeadImage() != null ? item.getCHeadImage().getData().toByteArray() : null;
                // A new ContactOperaDb is made for every contact; its boolean return alone decides
                // between the success and failed text below.
                isSuccess = new ContactOperaDb().insert(bean, headImage, isMerge);

            } catch (Exception e) {
                // An exception ends only this contact: it is printed, marked failed with its
                // message kept, and the loop goes on to the next contact.
                e.printStackTrace();
                isSuccess = false;
                insertResult.setException(e.getMessage());
            }
            // The result text is always exactly success or failed, whatever caused a failure.
            insertResult.setValue(isSuccess ? "success" : "failed");
            // Contacts whose phone lists are identical, including contacts with no numbers, get
            // the same key, so the key does not always tell two results apart.
            insertResult.setKey(FastTransJson.toJson(bean.getPhoneData()));
            results.add(insertResult);
        }
        // Never null; holds one result per contact in the message, in input order.
        return results;
    }

    /**
     * Applies edits to contacts that already exist, matched by cId. Incoming contacts with no
     * stored match are reported, not created; each match is rebuilt on the cached bean and written
     * back with ContactOperaDb.update.
     */
    @Override
    public List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice imbDevice) {
        List<InsertResult> list = new ArrayList<>();
        List<IMBDeviceOuterClass.IMBContact> items = imbDevice.getContactList();
        // One ContactOperaDb instance serves both the initial queryAll and every update in this
        // call.
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        // The cache is refilled with every stored contact before the loop, ahead of all getContact
        // lookups by cId below.
        ContactCacheManager.getInstance().setContactNumberList(contactOperaDb.queryAll());
        boolean isSuccess;
        for (IMBDeviceOuterClass.IMBContact item : items) {
            // A null result sends this contact to the else branch, where it is reported and
            // skipped.
            ContactBean bean = ContactCacheManager.getInstance().getContact(item.getCId());
            if (bean != null) {
                // The bean's lists are replaced wholesale, not merged: every repeated field is
                // rebuilt from the message, so a stored entry absent from the message is also
                // absent from the bean passed to update.
                bean.setId(item.getCId());
                // 电话
                List<LableValues> listNumber = new ArrayList<>();
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCPhoneNumberList()) {
                    LableValues values = new LableValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLable(value.getLabel());
                    values.setLabletype(value.getLabelType());
                    // Unlike insert, each entry also copies the message's delete flag into
                    // isdelete.
                    values.setIsdelete(value.getIsDelete());
                    listNumber.add(values);
                }
                bean.setPhoneData(listNumber);
                // 邮件
                List<LableValues> listEmail = new ArrayList<>();
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCEmailList()) {
                    LableValues values = new LableValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLable(value.getLabel());
                    values.setLabletype(value.getLabelType());
                    values.setIsdelete(value.getIsDelete());
                    listEmail.add(values);
                }
                bean.setEmailData(listEmail);
                // 即时通讯
                List<LableValues> listIM = new ArrayList<>();
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCIMList()) {
                    LableValues values = new LableValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLable(value.getLabel());
                    values.setLabletype(value.getLabelType());
                    values.setIsdelete(value.getIsDelete());
                    listIM.add(values);
                }
                bean.setImData(listIM);
                // 事件
                List<LableValues> listBrithday = new ArrayList<>();
                // There is no empty-value filter here, unlike insert: every birthday and date
                // entry, empty ones included, reaches the bean with its delete flag.
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCBirthdayList()) {
                    LableValues values = new LableValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLable(value.getLabel());
                    values.setLabletype(value.getLabelType());
                    values.setIsdelete(value.getIsDelete());
                    listBrithday.add(values);
                }
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCDateList()) {
                    LableValues values = new LableValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLable(value.getLabel());
                    values.setLabletype(value.getLabelType());
                    values.setIsdelete(value.getIsDelete());
                    listBrithday.add(values);
                }
                bean.setEventData(listBrithday);
                // 地址
                List<LableValues> listAddress = new ArrayList<>();
                for (IMBDeviceOuterClass.IMBContact.Address address : item.getCAddressList()) {
                    LableValues values = new LableValues();
                    String v = address.getAllAddress();
                    if (TextUtils.isEmpty(v)) {      // 无完整地址时由各字段拼接
                        // Same fallback address layout as on insert, used only when the full
                        // address string is empty.
                        v = StringUtils.format("%1$s\n%2$s, %3$s %4$s\n%5$s", address.getStreet(), address.getCity(), address.getRegion(), address.getPostalCode(), address.getCountry());
                    }
                    values.setValue(v);
                    values.setDataid(address.getDataId());
                    values.setLable(address.getLabel());
                    values.setLabletype(address.getLabelType());
                    values.setIsdelete(address.getIsDelete());
                    listAddress.add(values);
                }
                bean.setAddressData(listAddress);
                // 相关人（不存标签）
                List<LableValues> listRelation = new ArrayList<>();
                // As on insert, relations carry no label, only value, data id, label type and the
                // delete flag.
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCRelationList()) {
                    LableValues values = new LableValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLabletype(value.getLabelType());
                    values.setIsdelete(value.getIsDelete());
                    listRelation.add(values);
                }
                bean.setRelationData(listRelation);
                // 网站
                List<StringValues> listWebsite = new ArrayList<>();
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCWebsiteList()) {
                    StringValues values = new StringValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLable(value.getLabel());
                    values.setLabletype(value.getLabelType());
                    values.setIsdelete(value.getIsDelete());
                    listWebsite.add(values);
                }
                bean.setWebsiteData(listWebsite);
                // 姓名
                StringValues stringValues = new StringValues();
                stringValues.setLabletype(item.getCFullName().getLabelType());
                stringValues.setLable(item.getCFullName().getLabel());
                stringValues.setDataid(item.getCFullName().getDataId());
                stringValues.setValue(item.getCFullName().getValue());
                stringValues.setIsdelete(item.getCFullName().getIsDelete());
                bean.setDisplayname(stringValues);
                // 公司
                StringValues companyName = new StringValues();
                companyName.setLabletype(item.getCCompany().getLabelType());
                companyName.setLable(item.getCCompany().getLabel());
                companyName.setDataid(item.getCCompany().getDataId());
                companyName.setValue(item.getCCompany().getValue());
                companyName.setIsdelete(item.getCCompany().getIsDelete());
                // Company and job are always attached here, even when empty, together with their
                // delete flags; on insert an empty value becomes null instead.
                bean.setCompanyName(companyName);
                // 职位
                StringValues companyJob = new StringValues();
                companyJob.setLabletype(item.getCJob().getLabelType());
                companyJob.setLable(item.getCJob().getLabel());
                companyJob.setDataid(item.getCJob().getDataId());
                companyJob.setValue(item.getCJob().getValue());
                companyJob.setIsdelete(item.getCJob().getIsDelete());
                bean.setCompanyJob(companyJob);
                // 昵称
                StringValues nickname = new StringValues();
                nickname.setLabletype(item.getCNickName().getLabelType());
                nickname.setLable(item.getCNickName().getLabel());
                nickname.setDataid(item.getCNickName().getDataId());
                nickname.setValue(item.getCNickName().getValue());
                nickname.setIsdelete(item.getCNickName().getIsDelete());
                bean.setNickname(nickname);
                // 名
                StringValues firstName = new StringValues();
                firstName.setLabletype(item.getCFirstName().getLabelType());
                firstName.setLable(item.getCFirstName().getLabel());
                firstName.setDataid(item.getCFirstName().getDataId());
                firstName.setValue(item.getCFirstName().getValue());
                firstName.setIsdelete(item.getCFirstName().getIsDelete());
                bean.setFirstName(firstName);
                // 中间名
                StringValues middleName = new StringValues();
                middleName.setLabletype(item.getCMiddleName().getLabelType());
                middleName.setLable(item.getCMiddleName().getLabel());
                middleName.setDataid(item.getCMiddleName().getDataId());
                middleName.setValue(item.getCMiddleName().getValue());
                middleName.setIsdelete(item.getCMiddleName().getIsDelete());
                bean.setMiddleName(middleName);
                // 姓
                StringValues lastName = new StringValues();
                lastName.setLabletype(item.getCLastName().getLabelType());
                lastName.setLable(item.getCLastName().getLabel());
                lastName.setDataid(item.getCLastName().getDataId());
                lastName.setValue(item.getCLastName().getValue());
                lastName.setIsdelete(item.getCLastName().getIsDelete());
                bean.setLastName(lastName);
                // 备忘录
                StringValues note = new StringValues();
                note.setLabletype(item.getCNote().getLabelType());
                note.setLable(item.getCNote().getLabel());
                note.setDataid(item.getCNote().getDataId());
                note.setValue(item.getCNote().getValue());
                note.setIsdelete(item.getCNote().getIsDelete());
                bean.setNote(note);
                // 头像
                if (item.getCHeadImage() != null) {
                    // The head-image entry carries only its label fields, value string and delete
                    // flag; no picture bytes are handed to update on this path.
                    StringValues headImage = new StringValues();
                    headImage.setLabletype(item.getCHeadImage().getLabelType());
                    headImage.setLable(item.getCHeadImage().getLabel());
                    headImage.setDataid(item.getCHeadImage().getDataId());
                    headImage.setValue(item.getCHeadImage().getValue());
                    headImage.setIsdelete(item.getCHeadImage().getIsDelete());
                    bean.setHeadImage(headImage);
                }
            } else {
                // No stored contact has this cId: the result gets the text contactBean is null
                // with no key or exception, and no update is attempted.
                InsertResult insertResult = new InsertResult();
                insertResult.setValue("contactBean is null");
                list.add(insertResult);
                continue;
            }

            // Created per matched contact before the write so that the catch block can attach the
            // failure message.
            InsertResult insertResult = new InsertResult();
            try {
                // A false return or an exception marks only this contact as failed; the remaining
                // contacts are still updated.
                isSuccess = contactOperaDb.update(bean);

            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                insertResult.setException(e.getMessage());
            }
            insertResult.setValue(isSuccess ? "success" : "failed");
            // Keyed like insertData, by the JSON of the phone list that was just written onto the
            // bean.
            insertResult.setKey(FastTransJson.toJson(bean.getPhoneData()));
            list.add(insertResult);
        }
        // Holds one result per incoming contact, matched or not, in input order.
        return list;
    }
}
