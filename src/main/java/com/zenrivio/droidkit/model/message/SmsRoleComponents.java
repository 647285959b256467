/*
 * Groups four empty Android components that the platform requires an app to declare before it can
 * hold the default SMS role. Each is a static nested class so the manifest can name it on its own;
 * none keeps state or uses the others.
 */
package com.zenrivio.droidkit.model.message;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The components without which Android does not offer this app the default SMS app role (see the
 * manifest). DroidKit only holds the role while it writes restored or inserted messages, so they do
 * nothing: messages that arrive meanwhile are not stored, and the compose screen closes at once.
 */
public class SmsRoleComponents {

    /** android.provider.Telephony.SMS_DELIVER */
    public static class SmsDeliverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /** android.provider.Telephony.WAP_PUSH_DELIVER (MMS) */
    public static class MmsDeliverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /** android.intent.action.RESPOND_VIA_MESSAGE (quick reply to a call) */
    public static class RespondViaMessageService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // Returning null refuses every bind, so no caller can ever reach the quick-reply
            // service.
            return null;
        }
    }

    /** android.intent.action.SENDTO on sms:, smsto:, mms:, mmsto: */
    public static class ComposeActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // finish() right after super.onCreate closes the activity before it shows any content.
            finish();
        }
    }
}
