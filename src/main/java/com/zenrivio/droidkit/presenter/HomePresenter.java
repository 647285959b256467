/*
 * Drives the home transfer screen: it lists devices that took part in transfers, opens a
 * transferred item, and can drop the connection. listDevices runs a one-time database migration
 * and the device listing through one RxJavaUtil call. Results go to the ITransferView given to the
 * constructor. play sends contacts to the system contacts app and everything else to PlayModel.
 */
package com.zenrivio.droidkit.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.cmodel.connection.CConnectModel;
import com.zenrivio.droidkit.cmodel.transferport.TransferRecordModel;
import com.zenrivio.droidkit.db.ContactOperaDb;
import com.zenrivio.droidkit.play.PlayModel;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.sqlite.MigrateDb;
import com.zenrivio.droidkit.util.SavePreference;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.viewinterface.ITransferView;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;

public class HomePresenter<T, V> extends BasePresenter<T> {
    private String TAG = HomePresenter.class.getName();
    private ITransferView iTransferView;
    private TransferRecordModel transferRecordModel;
    private PlayModel playModel;

    public HomePresenter(ITransferView iTransferView) {
        this.iTransferView = iTransferView;
        transferRecordModel = new TransferRecordModel();
        playModel = new PlayModel();
    }

    public void listDevices() {
        RxJavaUtil<String> rxJavaUtil = new RxJavaUtil<>();
        // The first lambda does the migration and returns true; the second asks the record model
        // for all devices, with a null request.
        rxJavaUtil.syncRun("", i -> {
            // migrate the transfer database only once
            String isMigrate = SavePreference.getStr(MainApplication.getContext(), "migrateTransferDb");
            // The flag is saved only once both migrations went through, so a migration that
            // throws is tried again on a later run.
            if (!"1".equals(isMigrate)) {
                MigrateDb migrateDb = new MigrateDb();
                try {
                    migrateDb.migrateSession();
                    migrateDb.migrateHistory();
                    SavePreference.save(MainApplication.getContext(), "migrateTransferDb", "1");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return true;
        }, j -> {
            transferRecordModel.listDevices(null, nextResult -> {
                if (this.iTransferView != null) {
                    this.iTransferView.showAllGroupByUser(nextResult);
                }
            });
        });

    }


    public void disConnect() {
        CConnectModel cConnectModel = new CConnectModel();
        cConnectModel.disConnect();
    }

    public boolean play(Context context, ProgressData fileMeta, String category) {
        boolean playSuccess = false;
        try {
            if ("contact".equals(fileMeta.getCategory())) {
                Data data = fileMeta.getData();
                if(data==null){
                    return false;
                }
                // data1 holds the contact id as text; a value that does not parse throws, is
                // caught below, and play returns false.
                int data1 = Integer.parseInt(data.getData1());
                // For received contacts the value is first mapped through
                // queryContactIdByRawContactId; sent ones use it unchanged.
                if (fileMeta.getType() == ProgressDataType.receive) {
                    data1 = new ContactOperaDb().queryContactIdByRawContactId(data1);
                }
                return showContactDetail(data1, context);
            }
            String path = fileMeta.getPath();
            // PlayModel receives the category argument with the path, not fileMeta's own category.
            this.playModel.play(context, path, category);
            // Set only when play returns without throwing, so true means no exception, not that
            // playback started.
            playSuccess = true;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "file paly ex:" + ex.getMessage());
        }
        return playSuccess;
    }

    public boolean showContactDetail(int contactId, Context context) {
        boolean isSuccess = false;
        try {
            // The id is appended to the contacts content URI, so 42 gives Contacts.CONTENT_URI
            // followed by /42, which is then opened with ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId + ""));
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception ex) {
            // A failed start, such as no activity for the intent, is printed and reported as
            // false.
            ex.printStackTrace();
        }
        return isSuccess;
    }
}
