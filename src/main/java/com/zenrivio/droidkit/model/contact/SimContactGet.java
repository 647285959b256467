/*
 * Reads the contacts stored on the SIM card through the icc/adn content provider and returns them
 * as a serialized IMBDevice protobuf in an in-memory stream. getSimContact first checks that a SIM
 * is present. On API 22+ it checks READ_PHONE_STATE and queries one URI per active subscription
 * id; on older releases it queries a single URI. getSimContacts turns each cursor row into a map
 * from column name to string, and those maps are then converted into IMBContact entries. When
 * there is no SIM or the permission is missing, the result is an IMBDevice that carries only a
 * status string and no contacts.
 */
package com.zenrivio.droidkit.model.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBContact;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBLabelValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimContactGet {

    /**
     * Callers get a stream in every case. Query exceptions are printed and swallowed, so a failed
     * read yields an IMBDevice with an empty contact list instead of an error.
     */
    public InputStream getSimContact(Context context){

        if(!hasSim(context)){
            IMBDevice device = IMBDevice.newBuilder().setStatus("not sim card").build();
            return new ByteArrayInputStream(device.toByteArray());
        }

        List<Map<String, String>> data = new ArrayList<>();
        // Per-subscription URIs need SubscriptionManager, which exists from API 22 (LOLLIPOP_MR1).
        // Older devices fall back to the single-card URI below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){

            try{
                SubscriptionManager sm = SubscriptionManager.from(context);
                //权限
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    IMBDevice device = IMBDevice.newBuilder().setStatus("permission refuse").build();
                    return new ByteArrayInputStream(device.toByteArray());
                }
                // When no subscription is active this can be null; subIds then stays empty and no
                // provider query runs.
                List<SubscriptionInfo> listAll = sm.getActiveSubscriptionInfoList();
                final List<String> subIds = new ArrayList<>();
                final List<String> slotNums = new ArrayList<>();
                if (listAll != null)
                {
                    for (int i = 0; i < listAll.size(); i++) {
                        final SubscriptionInfo sir = listAll.get(i);
                        if (sir != null) {
                            subIds.add(sir.getSubscriptionId() + "");
                            // The SIM slot index is zero-based, so adding one stores slot 0 as
                            // "1".
                            slotNums.add((sir.getSimSlotIndex() + 1) + "");
                        }
                    }
                }
                for(int i =0;i  < subIds.size();i++)
                {
                    // Rows from every subscription are appended to one list, so contacts from two
                    // cards end up side by side in the same output.
                    data.addAll(getSimContacts(context, "content://icc" + "/adn" + "/subId" +"/"+subIds.get(i)));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        else
        {
            try {
                data.addAll(getSimContacts(context, "content://icc/adn"));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        List<IMBContact> listContact = new ArrayList<>();
        for(Map<String, String> it:data){

            // A row is kept if any of name, number or emails is non-empty. Rows where all three
            // are blank or absent are dropped.
            if((!TextUtils.isEmpty(it.get("name")) || !TextUtils.isEmpty(it.get("number")) || !TextUtils.isEmpty(it.get("emails")))){
                List<IMBLabelValue> listPhone = new ArrayList<>();
                // The primary number is always the first phone entry, written as "" when the
                // column is null, so every contact has at least one phone value.
                listPhone.add(IMBLabelValue.newBuilder().setValue(it.get("number") == null ? "" : it.get("number")).build());
                if(it.containsKey("anrs"))
                {
                    listPhone.add(IMBLabelValue.newBuilder().setValue(it.get("anrs") == null ? "" : it.get("anrs")).build());
                }
                // additionalNumber is added only when it differs from anrs. For example, anrs
                // "123" and additionalNumber "123" give two phone entries instead of three.
                if(it.containsKey("additionalNumber") && !(it.containsKey("anrs") && TextUtils.equals(it.get("anrs"), it.get("additionalNumber"))))
                {
                    listPhone.add(IMBLabelValue.newBuilder().setValue(isTrimEmpty(it.get("additionalNumber")) ? "" : it.get("additionalNumber")).build());
                }

                // A blank _id becomes 0, and a non-numeric _id throws NumberFormatException out of
                // getSimContact. Whitespace-only name and email become "", and exactly one email
                // entry is always added.
                IMBContact contact = IMBContact.newBuilder().setCId(TextUtils.isEmpty(it.get("_id")) ? 0 : Integer.parseInt(it.get("_id"))).addAllCPhoneNumber(listPhone).setCFullName(IMBLabelValue.newBuilder().setValue(isTrimEmpty(it.get("name")) ? "" : it.get("name")).build()).addCEmail(IMBLabelValue.newBuilder().setValue(isTrimEmpty(it.get("emails")) ? "" : it.get("emails")).build()).build();

                listContact.add(contact);
            }
        }
        IMBDevice device = IMBDevice.newBuilder().addAllSimContact(listContact).build();
        return new ByteArrayInputStream(device.toByteArray());
    }

    /**
     * Null or whitespace-only counts as empty, whereas TextUtils.isEmpty treats " " as non-empty.
     */
    private boolean isTrimEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Every column is read as a string. A value ending in ":" or "," has all of its colons and
     * commas removed, e.g. "1,2," becomes "12". A query error is printed, and whatever rows were
     * already collected are returned.
     */
    private List<Map<String,String>> getSimContacts(Context context,String simContent){
        List<Map<String,String>> list = new ArrayList<>();
        try {
            Uri uri = Uri.parse(simContent);
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String value = cursor.getString(i);
                        if (null != value && (value.endsWith(":") || value.endsWith(",")))
                            value = value.replace(":", "").replace(",", "");
                        map.put(cursor.getColumnName(i), value);
                    }
                    list.add(map);
                }
                cursor.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * SIM presence is judged by a non-empty operator code (MCC+MNC), which is empty when no SIM is
     * ready.
     */
    private boolean hasSim(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if(TextUtils.isEmpty(operator))
            return false;
        else
            return true;
    }
}
