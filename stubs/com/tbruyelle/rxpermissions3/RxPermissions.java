/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, served only from JitPack, not
 * reached here), on RxJava 3: asks the activity for what is not granted yet and emits one combined
 * Permission, at once when everything is granted, else when the activity gets the result.
 */
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity activity;
    private final Map<Integer, ObservableEmitter<Permission>> pending = new HashMap<>();
    private int nextCode = REQUEST_CODE;

    /**
     * Only this activity constructor and requestEachCombined exist here; RxPermissions also takes
     * a Fragment and offers request, requestEach, ensure and isGranted.
     */
    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        activity.addOnRequestPermissionsResultListener((requestCode, permissions, grantResults) -> {
            if (permissions.length == 0) {
                return; // a cancelled request (another one was in progress) gives no answer
            }
            ObservableEmitter<Permission> emitter = pending.remove(requestCode);
            if (emitter != null) {
                emitter.onNext(combined(permissions, grantResults));
                emitter.onComplete();
            }
        });
    }

    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                emitter.onNext(new Permission(TextUtils.join(", ", permissions), true, false));
                emitter.onComplete();
                return;
            }
            int code = nextCode++;
            pending.put(code, emitter);
            activity.requestPermissions(missing.toArray(new String[0]), code);
        });
    }

    /**
     * Granted only when all are; the rationale flag when some denied one may still be asked.
     */
    private Permission combined(String[] permissions, int[] grantResults) {
        boolean granted = true;
        boolean rationale = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        return new Permission(TextUtils.join(", ", permissions), granted, rationale);
    }
}
