/*
 * Checks whether the device can handle SMS and whether this app holds the default SMS role, and
 * starts the system screens that grant the role or give it back. One lazily created instance is
 * shared, so the package that setDefaultSMSApp records is still there when resetDefaultSMSApp
 * later needs it. If reset is called without a prior set, it opens the default apps settings.
 * Every screen is started from the application context, so each intent carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.zenrivio.droidkit.model.message;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.zenrivio.droidkit.MainApplication;

/**
 * Whether the phone can do SMS, and whether this app is the default SMS app.
 */
public class MessagePermissionProcess {
    /**
     * volatile so that the double-checked locking in getInstance never lets another thread see a
     * reference to an object that is only partly built.
     */
    private static volatile MessagePermissionProcess instance;
    /**
     * The default SMS app before this one asked for the role, to hand it back to.
     */
    private String previousSmsPackage;

    /**
     * Checks instance once without the lock for the common path and again inside it, so two
     * threads that race on first use still create only one object.
     */
    public static MessagePermissionProcess getInstance() {
        if (instance == null) {
            synchronized (MessagePermissionProcess.class) {
                if (instance == null) {
                    instance = new MessagePermissionProcess();
                }
            }
        }
        return instance;
    }

    public boolean supportSMS() {
        TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager, meaning no telephony service, counts as not SMS capable instead
        // of throwing.
        return telephonyManager != null && telephonyManager.isSmsCapable();
    }

    public boolean isDefaultSmsApp() {
        Context context = MainApplication.getContext();
        // From Android 10 on the SMS role is kept by RoleManager, so its holder is asked; older
        // releases compare this package with the default that the telephony provider reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_SMS);
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * Asks the user to make this app the default SMS app.
     */
    public void setDefaultSMSApp() {
        Context context = MainApplication.getContext();
        String current = Telephony.Sms.getDefaultSmsPackage(context);
        // Only a different, non-null package is recorded: asking again while already default, or
        // with no default at all, keeps the earlier value instead of overwriting it with this app
        // or null.
        if (current != null && !current.equals(context.getPackageName())) {
            previousSmsPackage = current;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above the role request intent replaces ACTION_CHANGE_DEFAULT;
            // either way startActivity returns at once, and the user's choice is not awaited here.
            intent = context.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
        }
        // Required because the application context has no task of its own to start an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String getPreviousSmsPackage() {
        return previousSmsPackage;
    }

    /**
     * Gives the SMS role back: asks the user to make the previous default SMS app the default again.
     * Since Android 10 an app cannot name another holder of a role, so the user picks it in the
     * default apps settings.
     */
    public void resetDefaultSMSApp() {
        Context context = MainApplication.getContext();
        Intent intent;
        // A null previousSmsPackage also leads to the settings screen, even below Android 10,
        // because there is no package to name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && previousSmsPackage != null) {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, previousSmsPackage);
        } else {
            intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
