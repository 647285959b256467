package com.zenrivio.droidkit.cache.dbcache;

import com.zenrivio.droidkit.bean.ContactBean;
import com.zenrivio.droidkit.bean.LableValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人缓存管理类
 */
public class ContactCacheManager {
    private static volatile ContactCacheManager instance;
    private Map<Integer, ContactBean> contactBeanMap = new ConcurrentHashMap<>();
    private Map<Integer, Boolean> headImgMap = new ConcurrentHashMap<>();
    private List<ContactBean> contactNumberList = new ArrayList<>();

    public static ContactCacheManager getInstance() {
        if (instance == null) {
            synchronized (ContactCacheManager.class) {
                if (instance == null) {
                    instance = new ContactCacheManager();
                }
            }
        }
        return instance;
    }

    private ContactCacheManager() {

    }


    public Map<Integer, ContactBean> getContactBeanMap() {
        return contactBeanMap;
    }

    public List<ContactBean> getContactNumberList() {
        return contactNumberList;
    }


    /**
     * 通过已有的号码集合来确定是否存在该联系人
     *
     * @param lableValues 该联系人号码集合
     */
    public ContactBean getContactByNumbers(List<LableValues> lableValues) {
        // A null query never matches. An empty query matches the first contact whose phone list is
        // empty but not null.
        if (lableValues == null) {
            return null;
        }

        // The numbers are compared as sets: [a, a] does not match [a, b].
        Set<String> queried = new HashSet<>();
        for (LableValues lableValue : lableValues) {
            queried.add(lableValue.getValue());
        }
        for (ContactBean contactBean : contactNumberList) {
            // Contacts without phone data are skipped and never match.
            if (contactBean.getPhoneData() == null) {
                continue;
            }
            Set<String> stored = new HashSet<>();
            for (LableValues phoneData : contactBean.getPhoneData()) {
                stored.add(phoneData.getValue());
            }
            if (stored.equals(queried)) {
                return contactBean;
            }
        }

        return null;
    }


    /**
     * 通过Contactid 获取联系人对象
     *
     * @param contactId 联系人id
     */
    public ContactBean getContact(int contactId) {
        // Scans contactNumberList, not contactBeanMap. The first contact with that id wins;
        // otherwise the result is null.
        for (ContactBean contactBean : contactNumberList) {
            if (contactBean.getId() == contactId) {
                return contactBean;
            }
        }
        return null;
    }


    public void setContactNumberList(List<ContactBean> contactNumberList) {
        this.contactNumberList = contactNumberList;
    }

    public Map<Integer, Boolean> getHeadImgMap() {
        return headImgMap;
    }


    /**
     * contactNumberList is not emptied here; only the two maps are.
     */
    public void clear() {
        contactBeanMap.clear();
        headImgMap.clear();
    }

}
