/*
 * onBind returns null, so subclasses can only be started, not bound, unless they override it.
 */
package com.zenrivio.droidkit.daemonservice.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's started (unbound) services.
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
