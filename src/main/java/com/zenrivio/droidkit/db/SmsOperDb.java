/*
 * Writes conversations into the Telephony SMS and MMS providers and deletes threads, messages or
 * everything. insert resolves one thread id for the recipient set, then writes each message as an
 * SMS row, or through insertMms as an MMS row followed by its address rows and part rows, copying
 * any uploaded attachment into its part. Every public method first calls allowed, which also drops
 * SmsCacheManager's cached conversations, so readers reload after any attempt to write.
 */
package com.zenrivio.droidkit.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.sms.AddrEntity;
import com.zenrivio.droidkit.bean.sms.PartEntity;
import com.zenrivio.droidkit.bean.sms.SmsEntity;
import com.zenrivio.droidkit.bean.sms.ThreadsEntity;
import com.zenrivio.droidkit.cache.dbcache.SmsCacheManager;
import com.zenrivio.droidkit.model.media.CreateAlbum;
import com.zenrivio.droidkit.model.message.MessagePermissionProcess;
import com.zenrivio.droidkit.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes to the device's SMS/MMS store, which only the default SMS app may do: without that role
 * nothing is written. An MMS part's bytes come from the attachment uploaded before under the part's
 * name (droidkit/.cache), which is removed once copied.
 */
public class SmsOperDb {
    /**
     * Address-type values written into MMS addr rows for the sender and for each recipient;
     * SmsOperDbQuery matches the same values when reading.
     */
    private static final int FROM = 137;
    private static final int TO = 151;
    /**
     * Charset value given to every generated addr row.
     */
    private static final int UTF_8 = 106;

    private ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    /**
     * The cache is cleared before the default-app check, so it is dropped even when the write is
     * then refused.
     */
    private boolean allowed() {
        // the cached conversations no longer hold after a write
        SmsCacheManager.getInstance().setThreadsEntities(null);
        return MessagePermissionProcess.getInstance().isDefaultSmsApp();
    }

    /**
     * Writes the conversation's messages to the thread of its recipients.
     */
    public boolean insert(ThreadsEntity threadsEntity) throws IOException {
        if (!allowed()) {
            return false;
        }
        // A LinkedHashSet drops repeated recipients while keeping their order, so the first
        // recipient stays first; each entry is turned into text with toString.
        Set<String> recipients = new LinkedHashSet<>();
        for (Object recipient : threadsEntity.getRecipients()) {
            recipients.add(recipient.toString());
        }
        // One thread id is resolved for the whole recipient set and used for every message.
        long threadId = Telephony.Threads.getOrCreateThreadId(MainApplication.getContext(), recipients);
        for (SmsEntity message : threadsEntity.getMessageList()) {
            // A message without an address takes the first recipient; with no recipients at all,
            // next() throws NoSuchElementException.
            String address = TextUtils.isEmpty(message.address) ? recipients.iterator().next() : message.address;
            // smsType 1 marks an MMS, the value SmsOperDbQuery sets when reading.
            if (message.smsType == 1) {
                insertMms(threadId, message, address, recipients);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.THREAD_ID, threadId);
            values.put(Telephony.Sms.ADDRESS, address);
            values.put(Telephony.Sms.BODY, message.body);
            values.put(Telephony.Sms.DATE, message.date);
            values.put(Telephony.Sms.READ, message.read);
            values.put(Telephony.Sms.TYPE, message.type);
            resolver().insert(Telephony.Sms.CONTENT_URI, values);
        }
        // true is returned once every message is written; an IOException from insertMms propagates
        // and leaves the messages written before it stored.
        return true;
    }

    private void insertMms(long threadId, SmsEntity mms, String address, Set<String> recipients) throws IOException {
        // An MMS counts as received only when its box is the inbox; this picks the message type
        // value and decides which addresses are generated.
        boolean received = mms.type == Telephony.Mms.MESSAGE_BOX_INBOX;
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.THREAD_ID, threadId);
        values.put(Telephony.Mms.DATE, mms.date);
        values.put(Telephony.Mms.READ, mms.read);
        values.put(Telephony.Mms.MESSAGE_BOX, mms.type);
        values.put(Telephony.Mms.MESSAGE_TYPE, received ? 132 : 128);
        // A missing content type defaults to multipart/related.
        values.put(Telephony.Mms.CONTENT_TYPE, mms.ct_t == null ? "application/vnd.wap.multipart.related" : mms.ct_t);
        values.put(Telephony.Mms.TRANSACTION_ID, mms.tr_id);
        values.put(Telephony.Mms.MESSAGE_CLASS, mms.m_cls);
        values.put(Telephony.Mms.PRIORITY, mms.pri);
        values.put(Telephony.Mms.MESSAGE_SIZE, mms.m_size);
        values.put(Telephony.Mms.SUBJECT, mms.sub);
        values.put(Telephony.Mms.SUBJECT_CHARSET, mms.sub_cs);
        values.put(Telephony.Mms.MMS_VERSION, mms.v);
        // The new row's id is read from the returned uri, and the addr and part rows below are
        // written under it.
        long id = ContentUris.parseId(resolver().insert(Telephony.Mms.CONTENT_URI, values));

        List<AddrEntity> addrList = new ArrayList<>(mms.getAddrList());
        // Addresses carried by the message are written as they are; only when there are none are
        // they generated. Example: a sent MMS to {A, B} gets three rows, insert-address-token as
        // FROM plus A and B as TO; a received one gets a single FROM row holding address.
        if (addrList.isEmpty()) {
            addrList.add(addr(received ? address : "insert-address-token", FROM));
            for (String recipient : received ? List.<String>of() : recipients) {
                addrList.add(addr(recipient, TO));
            }
        }
        Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
        for (AddrEntity addr : addrList) {
            ContentValues row = new ContentValues();
            row.put(Telephony.Mms.Addr.ADDRESS, addr.address);
            row.put(Telephony.Mms.Addr.CHARSET, addr.charset);
            row.put(Telephony.Mms.Addr.TYPE, addr.type);
            resolver().insert(addrUri, row);
        }

        Uri partUri = Uri.parse("content://mms/" + id + "/part");
        for (PartEntity part : mms.getPartList()) {
            ContentValues row = new ContentValues();
            row.put(Telephony.Mms.Part.CONTENT_TYPE, part.ct);
            row.put(Telephony.Mms.Part.CONTENT_ID, part.cid);
            // Content location falls back to the part name.
            row.put(Telephony.Mms.Part.CONTENT_LOCATION, part.cl == null ? part.name : part.cl);
            row.put(Telephony.Mms.Part.CHARSET, part.chset);
            row.put(Telephony.Mms.Part.NAME, part.name);
            row.put(Telephony.Mms.Part.TEXT, part.text);
            row.put(Telephony.Mms.Part.SEQ, part.seq);
            Uri saved = resolver().insert(partUri, row);
            // The attachment is found by the part's name in the cache directory; a part without a
            // name has none.
            File attachment = TextUtils.isEmpty(part.name) ? null : new File(FileUtil.combine(new CreateAlbum().createdroidkitCache(), part.name));
            if (attachment != null && attachment.isFile()) {
                // Both streams close even when the copy throws; the bytes go to the storage of the
                // part row just inserted.
                try (InputStream in = new FileInputStream(attachment); OutputStream out = resolver().openOutputStream(saved)) {
                    in.transferTo(out);
                }
                // The uploaded file is removed only after a full copy; an IOException skips this
                // and leaves it on disk.
                new CreateAlbum().deleteMessageAttachment(part.name);
            }
        }
    }

    private static AddrEntity addr(String address, int type) {
        AddrEntity addr = new AddrEntity();
        addr.address = address;
        addr.charset = UTF_8;
        addr.type = type;
        return addr;
    }

    /**
     * Deletes the given threads (with their messages), SMS and MMS; the number of rows deleted.
     */
    public int delete(List<Long> threadIds, List<Long> smsIds, List<Long> mmsIds) {
        if (!allowed()) {
            return 0;
        }
        int count = 0;
        Uri[] uris = {Telephony.Threads.CONTENT_URI, Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI};
        List<?>[] ids = {threadIds, smsIds, mmsIds};
        for (int i = 0; i < uris.length; i++) {
            // Each uri is paired with the id list at the same index; a null list is skipped, and
            // ids may be any Number, read as long.
            for (Object id : ids[i] == null ? List.of() : ids[i]) {
                // Example: threadIds [5] and mmsIds [9, 10] delete thread 5, then MMS 9 and 10,
                // adding up the row counts each call reports.
                count += resolver().delete(ContentUris.withAppendedId(uris[i], ((Number) id).longValue()), null, null);
            }
        }
        return count;
    }

    /**
     * Deletes every conversation.
     */
    public boolean erase() {
        if (!allowed()) {
            return false;
        }
        // The delete count is not used; true means only that the app held the default SMS role.
        resolver().delete(Telephony.Threads.CONTENT_URI, null, null);
        return true;
    }
}
