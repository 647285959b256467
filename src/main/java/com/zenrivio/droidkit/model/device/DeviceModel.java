/*
 * Answers a device-info request by assembling a DeviceInfoData from AndroidDeviceInfo,
 * DeviceStorage and the app_store property, then returning it as JSON in a ResponseData. request
 * ignores its argument and delegates to getDeviceInfo. Any exception during assembly turns the
 * response into INTERNAL_ERROR carrying a serialized ErrorMessage with the message and stack
 * trace. Separately, execRootCmd runs shell commands under su and logs their output.
 */
package com.zenrivio.droidkit.model.device;

import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.config.PropConfig;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.response.device.DeviceInfoData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * @name 设备model
 */

public class DeviceModel extends BaseModel {
    private static final String TAG = DeviceModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        return getDeviceInfo();
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    private ResponseData getDeviceInfo() {
        // isError starts true and is cleared only after the last setter succeeds, so an exception
        // from any getter leaves it set and selects the error branch.
        boolean isError = true;
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        DeviceInfoData deviceInfo = null;
        ErrorMessage errorMessage = null;
        try {
            //打包
            deviceInfo = new DeviceInfoData();
            AndroidDeviceInfo androidDeviceInfo = new AndroidDeviceInfo();

            deviceInfo.setDeviceName(androidDeviceInfo.getDeviceName());
            deviceInfo.setDeviceModel(androidDeviceInfo.getDeviceModel());
            deviceInfo.setDeviceBrand(androidDeviceInfo.getBrand());
            deviceInfo.setScreenSize(androidDeviceInfo.getScreenSize());
            deviceInfo.setAndroidVersion(androidDeviceInfo.getAndroidVersion());
            deviceInfo.setSubPlatform(androidDeviceInfo.getSubPlatform());

            //从配置文件中获取应用的来源渠道
            deviceInfo.setAppStore(getAppLocation());

            //获取设备存储相关信息
            DeviceStorage deviceStorage = new DeviceStorage();
            deviceInfo.setStorageDataList(deviceStorage.getInfo());

            //imei和手机号传空
            deviceInfo.setImei("");
            deviceInfo.setPhoneNumber("");

            deviceInfo.setDeviceFirm(Build.MANUFACTURER);
            isError = false;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get device info ex:" + ex.getMessage());
            errorMessage = new ErrorMessage();
            // The error text is the message, a newline, and Arrays.toString of the stack, e.g.
            // "boom\n[a.B.c(B.java:1), ...]".
            errorMessage.setErrorStr(ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
        }
        if (!isError) {
            // Success goes through createJson, while the error branch sets the HTTP code and raw
            // JSON string directly.
            responseData.createJson(gson.toJson(deviceInfo));
        } else {
            responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
            responseData.setJsonString(gson.toJson(errorMessage));
        }
        return responseData;
    }
    private String getAppLocation()
    {
        String appLocation="";
        try{
            // A null property value and an exception both end as "".
            appLocation= new PropConfig().getPropertiesURL("app_store");
            if (appLocation == null) {
                appLocation = "";
            }
        }catch (Exception ex){
            LogMessagerUtil.logERROR(TAG, "get app store source ex:" + ex.getMessage());
        }
        return appLocation;
    }

    private String getScreenSize()
    {
        DisplayMetrics dm = MainApplication.getContext().getResources().getDisplayMetrics();
        return dm.widthPixels + " x " + dm.heightPixels;
    }

    //测试命令
    public boolean execRootCmd()
    {
        DataInputStream in =null;
        DataOutputStream out = null;
        Process process;
        boolean succeeded = true;
        try {
            //shell binary location
            process = Runtime.getRuntime().exec("su");
            out = new DataOutputStream(process.getOutputStream());
            in = new DataInputStream(process.getInputStream());
            out.writeBytes("cd /data/data/com.android.systemui" + '\n');
            out.flush();
            out.writeBytes("ls" + '\n');
            out.flush();
            out.writeBytes("exit" + '\n');
            out.flush();
            BufferedReader strRd = new BufferedReader(
                    new InputStreamReader(
                            in));
            String line = null;
            // Stdout is drained before waitFor; only stdout is read, and stderr is not consumed.
            while ((line = strRd.readLine()) != null) {
                LogMessagerUtil.debug(getClass(),"result:"+line);
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            // The result is false only when an exception is thrown. The exit code of su is not
            // checked, so a non-zero exit still returns true.
            succeeded=false;
        }finally {
            // Both streams are closed in finally, each in its own try, so a failure closing one
            // still lets the other close.
            if(out!=null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return succeeded;
    }
}
