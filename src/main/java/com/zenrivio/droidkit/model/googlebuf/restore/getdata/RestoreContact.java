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

public class RestoreContact extends IRestore {
    @Override
    public List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice imbDevice, boolean del) {
        List<InsertResult> results = new ArrayList<>(); // 插入结果
        List<IMBDeviceOuterClass.IMBContact> contacts = imbDevice.getContactList();
        boolean isSuccess;
        for (IMBDeviceOuterClass.IMBContact item : contacts) {
            ContactBean bean = new ContactBean();
            bean.setId(item.getCId());
            // 电话
            List<LableValues> listNumber = new ArrayList<>();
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
            for (IMBDeviceOuterClass.IMBContact.Address address : item.getCAddressList()) {
                LableValues values = new LableValues();
                String v = address.getAllAddress();
                if (TextUtils.isEmpty(v)) {      // 无完整地址时由各字段拼接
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
            stringValues.setLabletype(item.getCFullName().getLabelType());
            stringValues.setLable(item.getCFullName().getLabel());
            stringValues.setDataid(item.getCFullName().getDataId());
            stringValues.setValue(item.getCFullName().getValue());
            bean.setDisplayname(stringValues);
            // 公司
            StringValues stringValues10 = new StringValues();
            stringValues10.setLabletype(item.getCCompany().getLabelType());
            stringValues10.setLable(item.getCCompany().getLabel());
            stringValues10.setDataid(item.getCCompany().getDataId());
            stringValues10.setValue(item.getCCompany().getValue());
            bean.setCompanyName(stringValues10.getValue().isEmpty() ? null : stringValues10);
            // 职位
            StringValues stringValues11 = new StringValues();
            stringValues11.setLabletype(item.getCJob().getLabelType());
            stringValues11.setLable(item.getCJob().getLabel());
            stringValues11.setDataid(item.getCJob().getDataId());
            stringValues11.setValue(item.getCJob().getValue());
            bean.setCompanyJob(stringValues11.getValue().isEmpty() ? null : stringValues11);
            // 昵称
            StringValues stringValues2 = new StringValues();
            stringValues2.setLabletype(item.getCNickName().getLabelType());
            stringValues2.setLable(item.getCNickName().getLabel());
            stringValues2.setDataid(item.getCNickName().getDataId());
            stringValues2.setValue(item.getCNickName().getValue());
            bean.setNickname(stringValues2);
            // 名
            StringValues stringValues3 = new StringValues();
            stringValues3.setLabletype(item.getCFirstName().getLabelType());
            stringValues3.setLable(item.getCFirstName().getLabel());
            stringValues3.setDataid(item.getCFirstName().getDataId());
            stringValues3.setValue(item.getCFirstName().getValue());
            bean.setFirstName(stringValues3);
            // 中间名
            StringValues stringValues4 = new StringValues();
            stringValues4.setLabletype(item.getCMiddleName().getLabelType());
            stringValues4.setLable(item.getCMiddleName().getLabel());
            stringValues4.setDataid(item.getCMiddleName().getDataId());
            stringValues4.setValue(item.getCMiddleName().getValue());
            bean.setMiddleName(stringValues4);
            // 姓
            StringValues stringValues5 = new StringValues();
            stringValues5.setLabletype(item.getCLastName().getLabelType());
            stringValues5.setLable(item.getCLastName().getLabel());
            stringValues5.setDataid(item.getCLastName().getDataId());
            stringValues5.setValue(item.getCLastName().getValue());
            bean.setLastName(stringValues5);
            // 备忘录
            StringValues stringValues6 = new StringValues();
            stringValues6.setLabletype(item.getCNote().getLabelType());
            stringValues6.setLable(item.getCNote().getLabel());
            stringValues6.setDataid(item.getCNote().getDataId());
            stringValues6.setValue(item.getCNote().getValue());
            bean.setNote(stringValues6);

            // 头像
            if (!item.getCHeadImage().getData().isEmpty()) {
                bean.setHeadImage(new StringValues());
            }
            InsertResult insertResult = new InsertResult();
            try {
                byte[] headImage = item.getCHeadImage() != null ? item.getCHeadImage().getData().toByteArray() : null;
                isSuccess = new ContactOperaDb().insert(bean, headImage, del);

            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                insertResult.setException(e.getMessage());
            }
            insertResult.setValue(isSuccess ? "success" : "failed");
            insertResult.setKey(FastTransJson.toJson(bean.getPhoneData()));
            results.add(insertResult);
        }
        return results;
    }

    @Override
    public List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice imbDevice) {
        List<InsertResult> list = new ArrayList<>();
        List<IMBDeviceOuterClass.IMBContact> items = imbDevice.getContactList();
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        ContactCacheManager.getInstance().setContactNumberList(contactOperaDb.queryAll());
        boolean isSuccess;
        for (IMBDeviceOuterClass.IMBContact item : items) {
            ContactBean bean = ContactCacheManager.getInstance().getContact(item.getCId());
            if (bean != null) {
                bean.setId(item.getCId());
                // 电话
                List<LableValues> listNumber = new ArrayList<>();
                for (IMBDeviceOuterClass.IMBLabelValue value : item.getCPhoneNumberList()) {
                    LableValues values = new LableValues();
                    values.setValue(value.getValue());
                    values.setDataid(value.getDataId());
                    values.setLable(value.getLabel());
                    values.setLabletype(value.getLabelType());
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
                StringValues stringValues10 = new StringValues();
                stringValues10.setLabletype(item.getCCompany().getLabelType());
                stringValues10.setLable(item.getCCompany().getLabel());
                stringValues10.setDataid(item.getCCompany().getDataId());
                stringValues10.setValue(item.getCCompany().getValue());
                stringValues10.setIsdelete(item.getCCompany().getIsDelete());
                bean.setCompanyName(stringValues10);
                // 职位
                StringValues stringValues11 = new StringValues();
                stringValues11.setLabletype(item.getCJob().getLabelType());
                stringValues11.setLable(item.getCJob().getLabel());
                stringValues11.setDataid(item.getCJob().getDataId());
                stringValues11.setValue(item.getCJob().getValue());
                stringValues11.setIsdelete(item.getCJob().getIsDelete());
                bean.setCompanyJob(stringValues11);
                // 昵称
                StringValues stringValues2 = new StringValues();
                stringValues2.setLabletype(item.getCNickName().getLabelType());
                stringValues2.setLable(item.getCNickName().getLabel());
                stringValues2.setDataid(item.getCNickName().getDataId());
                stringValues2.setValue(item.getCNickName().getValue());
                stringValues2.setIsdelete(item.getCNickName().getIsDelete());
                bean.setNickname(stringValues2);
                // 名
                StringValues stringValues3 = new StringValues();
                stringValues3.setLabletype(item.getCFirstName().getLabelType());
                stringValues3.setLable(item.getCFirstName().getLabel());
                stringValues3.setDataid(item.getCFirstName().getDataId());
                stringValues3.setValue(item.getCFirstName().getValue());
                stringValues3.setIsdelete(item.getCFirstName().getIsDelete());
                bean.setFirstName(stringValues3);
                // 中间名
                StringValues stringValues4 = new StringValues();
                stringValues4.setLabletype(item.getCMiddleName().getLabelType());
                stringValues4.setLable(item.getCMiddleName().getLabel());
                stringValues4.setDataid(item.getCMiddleName().getDataId());
                stringValues4.setValue(item.getCMiddleName().getValue());
                stringValues4.setIsdelete(item.getCMiddleName().getIsDelete());
                bean.setMiddleName(stringValues4);
                // 姓
                StringValues stringValues5 = new StringValues();
                stringValues5.setLabletype(item.getCLastName().getLabelType());
                stringValues5.setLable(item.getCLastName().getLabel());
                stringValues5.setDataid(item.getCLastName().getDataId());
                stringValues5.setValue(item.getCLastName().getValue());
                stringValues5.setIsdelete(item.getCLastName().getIsDelete());
                bean.setLastName(stringValues5);
                // 备忘录
                StringValues stringValues6 = new StringValues();
                stringValues6.setLabletype(item.getCNote().getLabelType());
                stringValues6.setLable(item.getCNote().getLabel());
                stringValues6.setDataid(item.getCNote().getDataId());
                stringValues6.setValue(item.getCNote().getValue());
                stringValues6.setIsdelete(item.getCNote().getIsDelete());
                bean.setNote(stringValues6);
                // 头像
                if (item.getCHeadImage() != null) {
                    StringValues stringValues8 = new StringValues();
                    stringValues8.setLabletype(item.getCHeadImage().getLabelType());
                    stringValues8.setLable(item.getCHeadImage().getLabel());
                    stringValues8.setDataid(item.getCHeadImage().getDataId());
                    stringValues8.setValue(item.getCHeadImage().getValue());
                    stringValues8.setIsdelete(item.getCHeadImage().getIsDelete());
                    bean.setHeadImage(stringValues8);
                }
            } else {
                InsertResult insertResult = new InsertResult();
                insertResult.setValue("contactBean is null");
                list.add(insertResult);
                continue;
            }

            InsertResult insertResult = new InsertResult();
            try {
                isSuccess = contactOperaDb.update(bean);

            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                insertResult.setException(e.getMessage());
            }
            insertResult.setValue(isSuccess ? "success" : "failed");
            insertResult.setKey(FastTransJson.toJson(bean.getPhoneData()));
            list.add(insertResult);
        }
        return list;
    }
}
