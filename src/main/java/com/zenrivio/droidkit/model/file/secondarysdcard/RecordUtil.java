/*
 * Keeps strings in the app's private shared-preferences file "secondary_sdcard", through one
 * lazily created instance shared by the whole process. The two-argument read and writeOrupdate
 * accept any key, while the one-argument read and write always use the tree uri key. Each call
 * looks the preferences up again from the Context it is given, so nothing about the context is
 * kept between calls.
 */
package com.zenrivio.droidkit.model.file.secondarysdcard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved key/value settings of the secondary SD card: its path and the tree uri it was granted.
 */
public class RecordUtil {
    private static final String TREE_URI = "tree_uri";
    /**
     * The field must be volatile for the double-checked locking in getInstance. Without it,
     * another thread could see a reference to an instance that is not fully built.
     */
    private static volatile RecordUtil instance;

    public static RecordUtil getInstance() {
        if (instance == null) {
            synchronized (RecordUtil.class) {
                if (instance == null) {
                    instance = new RecordUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("secondary_sdcard", Context.MODE_PRIVATE);
    }

    public String read(Context context, String key) {
        // Returns null when the key was never written.
        return preferences(context).getString(key, null);
    }

    /**
     * The saved tree uri of the secondary SD card.
     */
    public String read(Context context) {
        return read(context, TREE_URI);
    }

    public void write(Context context, String treeUri) {
        writeOrupdate(context, TREE_URI, treeUri);
    }

    public void writeOrupdate(Context context, String key, String value) {
        // apply() makes the new value visible to a following read at once and writes it to disk
        // later. Passing a null value removes the key.
        preferences(context).edit().putString(key, value).apply();
    }
}
