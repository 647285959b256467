/*
 * Handles an incoming contact transfer. Without WRITE_CONTACTS, it only posts a ContactPermission
 * event with false and sends no answer. With the permission, it answers allow through
 * CTransferPairModel in a background run, and that answer's callback starts fetch. fetch downloads
 * each DownloadData into a temporary .vcf in the system cache folder, imports it through
 * ContactVcf into ContactOperaDb, deletes the file, and marks that index's cached progress succeed
 * or failed.
 */
package com.zenrivio.droidkit.cmodel.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.cmodel.transfer.CTransferPairModel;
import com.zenrivio.droidkit.db.ContactOperaDb;
import com.zenrivio.droidkit.eventbus.ContactPermission;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.model.contact.ContactVcf;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Receives contacts sent by a peer: the ask is answered, then each of its files (a vCard the
 * sender serves) is fetched and its contacts inserted, which posts their progress.
 */
public class Contact {

    public void receiveContact(Context context, TransferAsk transferAsk) {
        if (context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ContactPermission contactPermission = new ContactPermission();
            contactPermission.setPermission(false);
            EventBusSendMsg.post(contactPermission);
            return;
        }
        // The sender's ip is both where the answer goes and the host each download url is resolved
        // against.
        String ip = transferAsk.getWifiConnectionData().getIp();
        TransferAnswer transferAnswer = new TransferAnswer();
        transferAnswer.setGroupId(transferAsk.getGroupId());
        transferAnswer.setAllow(true);
        // fetch runs inside transferAnswer's callback, so nothing is downloaded until that
        // callback fires.
        new RxJavaUtil<>().syncRun("", o -> new CTransferPairModel().transferAnswer(ip, transferAnswer, o1 -> fetch(ip, transferAsk)));
    }

    private void fetch(String ip, TransferAsk transferAsk) {
        List<DownloadData> downloadDatas = transferAsk.getDownloadDatas();
        // An ask without download entries ends here, after the answer.
        if (downloadDatas == null) {
            return;
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        for (int i = 0; i < downloadDatas.size(); i++) {
            // Progress entries use the key groupId_index, the same as the temp file name. Example:
            // index 2 of group g1 uses key g1_2 and file g1_2.vcf. A missing entry only means no
            // progress is posted.
            ProgressData progress = TransferProgressCacheManager.getInstance().get(transferAsk.getGroupId() + "_" + i);
            File vcf = new File(new CreateAlbum().getSystemCacheFolder(), transferAsk.getGroupId() + "_" + i + ".vcf");
            // Starts as failed and becomes succeed only after the import returns, so any exception
            // in download or import leaves it failed.
            TaskEnum state = TaskEnum.failed;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(UrlUtil.getAddress(ip, downloadDatas.get(i).getUrl(), false)).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // REPLACE_EXISTING overwrites a leftover file of the same name.
                    Files.copy(in, vcf.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    connection.disconnect();
                }
                int count = ContactVcf.importFile(vcf, contactOperaDb);
                LogMessagerUtil.info(getClass(), count + " contacts received from " + ip);
                state = TaskEnum.succeed;
            } catch (Exception e) {
                LogMessagerUtil.error(getClass(), "contacts from " + ip + " failed: " + e.getMessage());
            } finally {
                // The temporary vCard is removed after success and failure alike; the result of
                // delete is not checked.
                vcf.delete();
            }
            if (progress != null) {
                progress.setTaskEnum(state);
                // Posted once per file, after its outcome is known.
                TransferProgressCacheManager.getInstance().post(progress);
            }
        }
    }
}
