/*
 * Reads conversations from the Telephony providers into ThreadsEntity objects, each with its
 * recipients' addresses and a merged, newest-first list of SMS and MMS. getAllThreadSMS must run
 * its steps in order: empty the cache, load canonical addresses, group all SMS and MMS by thread,
 * then walk the threads and join each to its messages. MMS entities carry their parts, fetched in
 * one query up front, and their addresses, fetched per message; queryPart reads a single part by
 * id.
 */
package com.zenrivio.droidkit.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.sms.AddrEntity;
import com.zenrivio.droidkit.bean.sms.PartEntity;
import com.zenrivio.droidkit.bean.sms.SmsEntity;
import com.zenrivio.droidkit.bean.sms.ThreadsEntity;
import com.zenrivio.droidkit.cache.dbcache.SmsCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's conversations (Telephony threads, SMS, MMS with their parts and addresses),
 * newest first. getAllThreadSMS fills SmsCacheManager's maps again: SMS and MMS by thread id, parts
 * by MMS id, recipient addresses by canonical address id.
 */
public class SmsOperDbQuery {
    /**
     * The threads uri with the query parameter simple=true appended; getAllThreadSMS reads date,
     * snippet, message count, type and recipient ids from it.
     */
    private static final Uri THREADS_URI = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    /**
     * Every part of every MMS; appending a part id selects one part.
     */
    private static final Uri PART_URI = Uri.parse("content://mms/part");
    /**
     * Address-type values of the sender and the recipients in MMS addr rows, matched when choosing
     * an MMS's other party.
     */
    private static final int FROM = 137;
    private static final int TO = 151;

    private ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    public List<ThreadsEntity> getAllThreadSMS() {
        SmsCacheManager cache = SmsCacheManager.getInstance();
        // Clearing first means the maps hold only this pass's rows; the thread loop below reads
        // them, so they must be filled before it.
        cache.clear();
        Map<Integer, String> addressMap = cache.getAddressMap();
        try (Cursor cursor = resolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Canonical address ids map to the address text that threads refer to in
                // recipient_ids.
                addressMap.put(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("address")));
            }
        }
        for (SmsEntity sms : queryAllSms()) {
            // Thread ids are narrowed to int for the map key; each list keeps the query's
            // newest-first order.
            cache.getSmsEntityMap().computeIfAbsent((int) sms.thread_id, id -> new ArrayList<>()).add(sms);
        }
        for (SmsEntity mms : queryAllMms()) {
            cache.getMmsEntityMap().computeIfAbsent((int) mms.thread_id, id -> new ArrayList<>()).add(mms);
            // partContentMap keys each MMS id to its part list.
            cache.getPartContentMap().put((int) mms._id, mms.partList);
        }

        List<ThreadsEntity> threads = new ArrayList<>();
        try (Cursor cursor = resolver().query(THREADS_URI, null, null, null, Telephony.Threads.DATE + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ThreadsEntity thread = new ThreadsEntity();
                thread.id = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Threads._ID));
                thread.date = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Threads.DATE));
                thread.snippet = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Threads.SNIPPET));
                thread.message_count = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Threads.MESSAGE_COUNT));
                thread.type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Threads.TYPE));
                List<String> recipients = new ArrayList<>();
                String ids = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Threads.RECIPIENT_IDS));
                // recipient_ids is a space-separated list of canonical ids: trimming and splitting
                // on runs of spaces turns " 3  7" into ["3", "7"], empty or null text gives none,
                // and a non-number makes Integer.valueOf throw NumberFormatException.
                for (String id : TextUtils.isEmpty(ids) ? new String[0] : ids.trim().split(" +")) {
                    String address = addressMap.get(Integer.valueOf(id));
                    // Ids with no address in the map are left out rather than shown as blanks.
                    if (address != null) {
                        recipients.add(address);
                    }
                }
                thread.setRecipients(recipients);
                // Example: recipients A and B give the name "A, B".
                thread.threadsname = TextUtils.join(", ", recipients);
                // A copy is made so that adding MMS does not grow the cached SMS list; a thread
                // with no messages gets an empty list.
                List<SmsEntity> messages = new ArrayList<>(cache.getSmsEntityMap().getOrDefault((int) thread.id, Collections.emptyList()));
                messages.addAll(cache.getMmsEntityMap().getOrDefault((int) thread.id, Collections.emptyList()));
                // MMS dates are in seconds
                messages.sort(Comparator.comparingLong((SmsEntity message) -> message.smsType == 1 ? message.date * 1000 : message.date).reversed());
                // Only the sort key is scaled; MMS entities keep their date in seconds. Example:
                // an SMS at 1700000000500 ms and an MMS at 1700000001 s compare as 1700000000500
                // and 1700000001000, so the MMS comes first.
                thread.setMessageList(messages);
                threads.add(thread);
            }
        }
        return threads;
    }

    /**
     * Every SMS, newest first.
     */
    public List<SmsEntity> queryAllSms() {
        List<SmsEntity> list = new ArrayList<>();
        // The projection's order fixes the column indexes 0 to 7 read below; changing one means
        // changing the other.
        try (Cursor cursor = resolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms._ID, Telephony.Sms.THREAD_ID,
                Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.READ, Telephony.Sms.TYPE, Telephony.Sms.STATUS,
                Telephony.Sms.BODY}, null, null, Telephony.Sms.DATE + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                SmsEntity sms = new SmsEntity();
                sms._id = cursor.getLong(0);
                sms.thread_id = cursor.getLong(1);
                sms.address = cursor.getString(2);
                sms.date = cursor.getLong(3);
                sms.read = cursor.getInt(4);
                sms.type = cursor.getInt(5);
                sms.status = cursor.getInt(6);
                sms.body = cursor.getString(7);
                list.add(sms);
            }
        }
        return list;
    }

    private List<SmsEntity> queryAllMms() {
        Map<Long, List<PartEntity>> parts = new HashMap<>();
        // Sorting by seq keeps each message's parts in sequence order as they are grouped by
        // message id.
        try (Cursor cursor = resolver().query(PART_URI, null, null, null, Telephony.Mms.Part.SEQ)) {
            while (cursor != null && cursor.moveToNext()) {
                parts.computeIfAbsent(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.MSG_ID)), id -> new ArrayList<>())
                        .add(part(cursor));
            }
        }
        List<SmsEntity> list = new ArrayList<>();
        try (Cursor cursor = resolver().query(Telephony.Mms.CONTENT_URI, null, null, null, Telephony.Mms.DATE + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                SmsEntity mms = new SmsEntity();
                // smsType 1 marks the entity as MMS for the date scaling in the merge sort and for
                // SmsOperDb.
                mms.smsType = 1;
                mms._id = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Mms._ID));
                mms.thread_id = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Mms.THREAD_ID));
                mms.date = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Mms.DATE));
                mms.read = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.READ));
                mms.type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX));
                mms.ct_t = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.CONTENT_TYPE));
                mms.tr_id = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.TRANSACTION_ID));
                mms.m_cls = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_CLASS));
                mms.pri = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.PRIORITY));
                mms.m_size = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_SIZE));
                mms.sub = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.SUBJECT));
                mms.sub_cs = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.SUBJECT_CHARSET));
                mms.v = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.MMS_VERSION));
                // A message without parts gets its own empty list.
                mms.partList = parts.getOrDefault(mms._id, new ArrayList<>());
                // Addresses take one provider query per MMS.
                mms.addrList = addresses(mms._id);
                // the other party: the sender of a received MMS, else the first it went to
                for (AddrEntity addr : mms.addrList) {
                    // The first addr of the wanted type wins; when none matches, address stays
                    // unset.
                    if (addr.type == (mms.type == Telephony.Mms.MESSAGE_BOX_INBOX ? FROM : TO)) {
                        mms.address = addr.address;
                        break;
                    }
                }
                list.add(mms);
            }
        }
        return list;
    }

    private List<AddrEntity> addresses(long mmsId) {
        List<AddrEntity> list = new ArrayList<>();
        try (Cursor cursor = resolver().query(Uri.parse("content://mms/" + mmsId + "/addr"), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                AddrEntity addr = new AddrEntity();
                addr.address = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Addr.ADDRESS));
                addr.charset = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.Addr.CHARSET));
                addr.type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.Addr.TYPE));
                list.add(addr);
            }
        }
        return list;
    }

    /**
     * The MMS part content://mms/part/<id>, null when there is none.
     */
    public PartEntity queryPart(String id) {
        try (Cursor cursor = resolver().query(Uri.withAppendedPath(PART_URI, id), null, null, null, null)) {
            // Only the first row is mapped, through the same part mapping used for a message's
            // part list.
            return cursor != null && cursor.moveToFirst() ? part(cursor) : null;
        }
    }

    private PartEntity part(Cursor cursor) {
        PartEntity part = new PartEntity();
        part.id = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Mms.Part._ID));
        part.ct = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_TYPE));
        part.cid = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_ID));
        part.cl = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_LOCATION));
        part.chset = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CHARSET));
        part.name = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.NAME));
        part.text = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.TEXT));
        part.seq = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.SEQ));
        // partname falls back to the content location when there is no name.
        part.partname = part.name != null ? part.name : part.cl;
        // Every part other than plain text and SMIL gets a download path. Example: an image/jpeg
        // part with id 42 gets "/getMessageAttachment?id=42".
        if (!"text/plain".equals(part.ct) && !"application/smil".equals(part.ct)) {
            part.attachmentUrl = "/getMessageAttachment?id=" + part.id;
        }
        return part;
    }
}
