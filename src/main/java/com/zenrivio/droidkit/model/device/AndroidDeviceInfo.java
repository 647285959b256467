/*
 * Gathers device descriptors: name, baseband and serial properties, battery level, brand, model,
 * screen resolution, OS version and a sub-platform label, each from its own independent method.
 * Most read Build fields or system services through the application Context held by
 * MainApplication. Hidden system properties are read by reflection on android.os.SystemProperties.
 * Where a method has a try block, failures are logged and replaced by a fallback value instead of
 * being thrown.
 */
package com.zenrivio.droidkit.model.device;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.message.MessagePermissionProcess;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import java.lang.reflect.Method;

/**
 * @说明:Android device 信息
 **/

public class AndroidDeviceInfo {
    private static final String TAG=AndroidDeviceInfo.class.getName();

    /**
     * 获取设备名称
     *
     * @return
     */
    public String getDeviceName() {
        // The Bluetooth name from secure settings is preferred. If it is empty or unreadable,
        // manufacturer and model are joined with a space, e.g. "Acme" and "X1" give "Acme X1".
        String deviceName = null;
        try {
            deviceName = Settings.Secure.getString(MainApplication.getContext().getContentResolver(),
                    "bluetooth_name");
        } catch (Exception e) {
            Log.d(TAG, "get device name failed by bluetooth:" + e.toString());
        }
        //获取不到蓝牙名称时使用厂商和型号
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        } else {
            try {
                deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            } catch (Exception e) {
                deviceName = "Android";
                Log.d(TAG, "get device name failed:" + e.toString());
            }
            return deviceName;
        }
    }

    /**
     * 获取设备baseband版本
     *
     * @return
     */
    public String getBaseBand() {
        String baseBandVersion = "";
        try {
            Class<?> clsSys = Class.forName("android.os.SystemProperties");
            Method method = clsSys.getMethod("get", String.class, String.class);
            // The two-argument get returns "no message" when the property is unset. An empty
            // string comes back only if the reflective call fails.
            Object result = method.invoke(null, "gsm.version.baseband", "no message");
            baseBandVersion = (String) result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return baseBandVersion;
    }

    /**
     * 获取设备的 serialnocustom
     *
     * @return
     */
    public String getSerialNumber() {
        String serialnocustom = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The method is static, so the class object passed as receiver is ignored. A
            // reflection failure leaves null.
            serialnocustom = (String) get.invoke(c, "ro.serialnocustom");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serialnocustom;
    }

    /**
     * 获取电池电量
     *
     * @return
     */
    public int getBatteryLevel() {
        int value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager =
                    (BatteryManager) MainApplication.getContext().getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY reports remaining charge as a percentage. Before API 21
            // the constant 50 is returned, which is not a reading.
            value = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // 低版本无法获取电量，返回默认值
            value = 50;
        }
        return value;
    }

    /**
     * 获取设备品牌信息
     *
     * @return
     */
    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取分率 width x height
     *
     * @return
     */
    public String getScreenSize() {
        DisplayMetrics dm = MainApplication.getContext().getResources().getDisplayMetrics();
        // Width comes first, e.g. "1080 x 2340".
        return dm.widthPixels + " x " + dm.heightPixels;
    }

    /**
     * 操作系统版本
     *
     * @return
     */
    public String getAndroidVersion() {
        String androidVersion = Build.VERSION.RELEASE;
        //不含"."的短版本号补全，如 10 变为 10.0.0
        if (androidVersion.length() < 3 && !androidVersion.contains(".")) {
            androidVersion += ".0.0";
        }
        return androidVersion;
    }
    /**子平台。Android或aPid*/
    public String getSubPlatform()
    {
        String subPlatform="Android";
        try{
            // The label switches to "aPid" only when MessagePermissionProcess reports no SMS
            // support. An exception leaves "Android".
            if(!MessagePermissionProcess.getInstance().supportSMS()){
                subPlatform="aPid";
            }
        }catch (Exception ex){
            LogMessagerUtil.logERROR(TAG, "get subPlatform ex:" + ex.getMessage());
        }
        return subPlatform;
    }
}
