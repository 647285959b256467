package com.zenrivio.droidkit.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.zenrivio.droidkit.model.file.FileClassification;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import java.io.File;
import java.util.Locale;

public class DefaultOpenFile
{
	private static final String TAG = DefaultOpenFile.class.getName();
	
    /**
     * Used for every startActivity call. The extension-based path adds no FLAG_ACTIVITY_NEW_TASK,
     * so it needs an Activity context.
     */
    private Context mContext;
    //android获取一个用于打开HTML文件的intent
    private static final String DATA_TYPE_HTML = "text/html";
    //android获取一个用于打开图片文件的intent
    private static final String DATA_TYPE_IMAGE = "image/*";
    //android获取一个用于打开PPT文件的intent
    private static final String DATA_TYPE_PPT = "application/vnd.ms-powerpoint";
    //android获取一个用于打开Excel文件的intent
    private static final String DATA_TYPE_EXCEL = "application/vnd.ms-excel";
    //android获取一个用于打开Word文件的intent
    private static final String DATA_TYPE_WORD = "application/msword";
    //android获取一个用于打开CHM文件的intent
    private static final String DATA_TYPE_CHM = "application/x-chm";
    //android获取一个用于打开文本文件的intent
    private static final String DATA_TYPE_TXT = "text/plain";
    //android获取一个用于打开PDF文件的intent
    private static final String DATA_TYPE_PDF = "application/pdf";
    //android获取一个用于打开音频文件的intent
    private static final String DATA_TYPE_AUDIO = "audio/*";
    //android获取一个用于打开视频文件的intent
    private static final String DATA_TYPE_VIDEO = "video/*";
    //android获取一个用于打开APK文件的intent
    private static final String DATA_TYPE_APK = "application/vnd.android.package-archive";
    //android获取全部
    private static final String DATA_TYPE_ALL = "*/*";

    public DefaultOpenFile(Context context)
    {
        mContext = context;
    }

    public void OpenFile(Uri uri, File f)
    {
        String file = f.getName();
        String end = file.substring(file.lastIndexOf(".") + 1, file.length()).toLowerCase(Locale.getDefault());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        //按照不同的文件后缀名对应不同的MIME类型，来打开不同的应用程序组件
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
            end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
        {
            //音频文件
        	intent.setDataAndType(uri, DATA_TYPE_AUDIO);
        }
        else if (end.equals("3gp") || end.equals("mp4"))
        {
            //视频文件
        	intent.setDataAndType(Uri.fromFile(f), DATA_TYPE_VIDEO);
        }
        else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
            end.equals("jpeg") || end.equals("bmp"))
        {
            //图片文件
        	intent.setDataAndType(uri, DATA_TYPE_IMAGE);
        }
        else if (end.equals("apk"))
        {
            //apk文件
        	intent.setDataAndType(uri, DATA_TYPE_APK);
        }
        else if (end.equals("html") || end.equals("htm"))
        {
            //html文件
        	intent.setDataAndType(uri, DATA_TYPE_HTML);
        }
        else if (end.equals("ppt"))
        {
            //ppt文件
        	intent.setDataAndType(uri, DATA_TYPE_PPT);
        }
        else if (end.equals("xls"))
        {
            //excel文件
        	intent.setDataAndType(uri, DATA_TYPE_EXCEL);
        }
        else if (end.equals("doc"))
        {
            //word文件
        	intent.setDataAndType(uri, DATA_TYPE_WORD);
        }
        else if (end.equals("pdf"))
        {
            //pdf文件
        	intent.setDataAndType(uri, DATA_TYPE_PDF);
        }
        else if (end.equals("chm"))
        {
            //chm文件
        	intent.setDataAndType(uri, DATA_TYPE_CHM);
        }
        else if (end.equals("txt"))
        {
            //txt文件
        	intent.setDataAndType(uri, DATA_TYPE_TXT);
        }
        else
        {
            //其它
        	intent.setDataAndType(uri, DATA_TYPE_ALL);
        }
        // No flags are set here, so the call throws when started from a non-Activity context or
        // when no app handles the type. The String overload catches that exception.
        mContext.startActivity(intent);
    }

    private Uri getUri(String path, File f)
    {
        Uri uri = null;

        // From API 24 this installs an empty VmPolicy, which replaces the process-wide policy and
        // with it StrictMode's FileUriExposedException check on file Uris sent to other apps. Both
        // branches return Uri.fromFile(f).
        if (Build.VERSION.SDK_INT >= 24)
        {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            uri = Uri.fromFile(f);
        }
        else
        {
            uri = Uri.fromFile(f);
        }
        return uri;
    }

    public void OpenFile(String path, String mimeType)
    {
        File f = new File(path);
        // A missing file returns silently, with no launch and no log.
        if (!f.exists())
        {
            return;
        }

        String mediaType = FileClassification.getInstance().getFileTypeMedia(mimeType);
        if (!TextUtils.isEmpty(mediaType))
        {
            switch(mediaType)
            {
                case "doc":
                case "word":
                case "excel":
                case "ppt":
                case "pdf":
                case "text":
                case "book":
                    break;
                default:
                    break;
            }
        }

        try
        {   
            Uri uri = getUri(path, f);
            if (!TextUtils.isEmpty(mimeType) && !mimeType.equals(DATA_TYPE_ALL))
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);  
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_ACTIVITY_NEW_TASK lets this launch from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, mimeType);
                mContext.startActivity(intent);
            }
            else
            {
                OpenFile(uri, f);
            }
        }
        catch (Exception ex)
        {
        	// Launch failures end here, including the case where no app can view the type. The
        	// caller gets no result and no exception.
        	LogMessagerUtil.logDebug(TAG, "default open file ex:" + ex.getMessage());
        }
    }
}
