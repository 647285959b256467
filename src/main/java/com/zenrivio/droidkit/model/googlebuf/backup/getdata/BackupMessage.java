/*
 * Turns the cached SMS/MMS conversation threads into a protobuf IMBDevice with one IMBSMSChat per
 * thread, returned as an in-memory stream. getMessage takes the threads from SmsCacheManager,
 * filling that cache from the database when it is empty. For each thread it maps the recipients to
 * ChatPhone entries and each message to one or more Message entries. Message parts are split three
 * ways: SMIL parts are dropped, non-empty plain-text parts become standalone messages, and all
 * other parts become attachments of the message built from the body.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBSMSChat;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBSMSChat.ChatPhone;
import com.zenrivio.droidkit.IMBDeviceOuterClass.IMBSMSChat.Message;
import com.zenrivio.droidkit.bean.sms.AddrEntity;
import com.zenrivio.droidkit.bean.sms.PartEntity;
import com.zenrivio.droidkit.bean.sms.SmsEntity;
import com.zenrivio.droidkit.bean.sms.ThreadsEntity;
import com.zenrivio.droidkit.cache.dbcache.SmsCacheManager;
import com.zenrivio.droidkit.db.SmsOperDbQuery;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BackupMessage {
    public InputStream getMessage() {
        // The shared cache is read first, and the database is queried only when the cache is null
        // or empty. The result is stored back so later calls can reuse it, but an empty database
        // leaves the cache empty, so every call queries again.
        List<ThreadsEntity> threadsEntityList = SmsCacheManager.getInstance().getThreadsEntities();
        if (threadsEntityList == null || threadsEntityList.size() == 0) {
            SmsCacheManager.getInstance().setThreadsEntities(new SmsOperDbQuery().getAllThreadSMS());
            threadsEntityList = SmsCacheManager.getInstance().getThreadsEntities();
        }

        List<IMBSMSChat> smsChatList = new ArrayList<>();
        for (ThreadsEntity threadsEntity : threadsEntityList) {

            IMBSMSChat.Builder chatBuilder = IMBSMSChat.newBuilder();
            List<Message> messageList = new ArrayList<>();
            List<ChatPhone> chatPhoneList = new ArrayList<>();
            // Recipients are untyped objects, and each one becomes a ChatPhone named by its
            // toString text, with no deduplication.
            for (Object phone : threadsEntity.getRecipients()) {
                LogMessagerUtil.debug(getClass(), "手机号：" + phone.toString());
                chatPhoneList.add(ChatPhone.newBuilder().setPhoneName(phone.toString()).build());
            }
            for (SmsEntity smsEntity : threadsEntity.getMessageList()) {

                // The address list is built once per message and is shared by the standalone
                // text-part messages and the body message below.
                List<Message.Address> addressList = new ArrayList<>();
                for (AddrEntity addrEntity : smsEntity.getAddrList()) {
                    addressList.add(Message.Address.newBuilder()
                            .setACharset(addrEntity.charset)
                            .setANumber(addrEntity.address == null ? "" : addrEntity.address)
                            .setAType(addrEntity.type).build());
                }
                List<Message.Attachment> attachmentList = new ArrayList<>();
                for (PartEntity partEntity : smsEntity.getPartList()) {
                    Message.Attachment attachment = null;
                    // SMIL parts produce neither a message nor an attachment.
                    if ("application/smil".equals(partEntity.ct)) {
                        continue;
                    } else if ("text/plain".equals(partEntity.ct) && !TextUtils.isEmpty(partEntity.text)) {
                        // A plain-text part with non-empty text becomes its own Message, with the
                        // part text as its name, type 0 and no attachments. A plain-text part with
                        // empty text falls through to the attachment branch instead.
                        messageList.add(Message.newBuilder()
                                .addAllAddress(addressList)
                                .setMAddress(smsEntity.address == null ? "" : smsEntity.address)
                                .setMBox(smsEntity.smsType)
                                .setMChatId(smsEntity.thread_id)
                                .setMCtt(smsEntity.ct_t == null ? "" : smsEntity.ct_t)
                                .setMDate(smsEntity.date)
                                .setMKindType(smsEntity.type)
                                .setMTrId(smsEntity.tr_id == null ? "" : smsEntity.tr_id)
                                .setMId(smsEntity._id)
                                .setMMCls(smsEntity.m_cls == null ? "" : smsEntity.m_cls)
                                .setMName(partEntity.text)
                                .setMPri(smsEntity.pri)
                                .setMRead(smsEntity.read == 1)
                                .setMSize(smsEntity.m_size)
                                .setMStatus(smsEntity.status)
                                .setMSubCs(smsEntity.sub_cs)
                                .setMSubName(smsEntity.sub == null ? "" : smsEntity.sub)
                                .setMType(0)
                                .setHasSent(smsEntity.type == 2 && smsEntity.status == 0)
                                .setHasRead(smsEntity.type == 1 && smsEntity.status == -1)
                                .setMVersion(smsEntity.v)
                                .build());
                        // Skips the attachment add below, so these text parts never appear as
                        // attachments.
                        continue;
                    } else {
                        // The file extension is looked up from the part's content type. An unknown
                        // type gives null, which becomes an empty suffix.
                        String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(partEntity.ct);
                        if (suffix == null) {
                            suffix = "";
                        }

                        // The content location is cut down to a base name and changed in place on
                        // the part entity. Null becomes the current time in milliseconds, and
                        // everything from the first dot on is cut, so "image001.jpg" becomes
                        // "image001".
                        if (partEntity.cl == null) {
                            partEntity.cl = System.currentTimeMillis() + "";
                        } else if (partEntity.cl.contains(".")) {
                            partEntity.cl = partEntity.cl.substring(0,partEntity.cl.indexOf("."));
                        }

                        // When partname is null, the name is the trimmed location plus the suffix.
                        // The location has no dot by now, so "image001" with suffix "jpg" gives
                        // "image001.jpg", and an empty suffix gives "image001.".
                        String partName = partEntity.partname == null ? partEntity.cl.contains(".") ? partEntity.cl : (partEntity.cl + "." + suffix) : partEntity.partname;
                        try {
                            // cid, cl and the part name are re-read by taking each char as one
                            // ISO-8859-1 byte and decoding those bytes as UTF-8. This turns text
                            // whose UTF-8 bytes were stored one byte per char back into the
                            // intended characters.
                            attachment = Message.Attachment.newBuilder()
                                    .setACharset(partEntity.chset)
                                    .setACid(partEntity.cid == null ? "" : new String(partEntity.cid.getBytes("ISO-8859-1"), "UTF-8"))
                                    .setACl(partEntity.cl == null ? "" : new String(partEntity.cl.getBytes("ISO-8859-1"), "UTF-8"))
                                    .setACt(partEntity.ct == null ? "" : partEntity.ct)
                                    .setAName(partEntity.name == null ? "" : partEntity.name)
                                    .setAUrl(partEntity.attachmentUrl == null ? "" : partEntity.attachmentUrl)
                                    .setASeq(partEntity.seq)
                                    .setAPartId(partEntity.id)
                                    .setAPartName(new String(partName.getBytes("ISO-8859-1"), "UTF-8"))
                                    .setAText(partEntity.text == null ? "" : partEntity.text)
                                    .build();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each part that reaches this point adds exactly one entry to the attachment
                    // list.
                    attachmentList.add(attachment);
                }

                // A body message is kept when the body is non-empty, or when smsType is 1 and at
                // least one attachment was collected. A message whose only content was plain-text
                // parts is represented only by the standalone messages added above.
                if (!TextUtils.isEmpty(smsEntity.body) || (smsEntity.smsType == 1 && attachmentList.size() > 0)) {
                    // hasSent is true only for type 2 with status 0, and hasRead only for type 1
                    // with status -1. Unlike the text-part messages, this message uses smsType as
                    // its type and sets isDelete to false.
                    messageList.add(Message.newBuilder()
                            .addAllAddress(addressList)
                            .addAllAttachment(attachmentList)
                            .setMAddress(smsEntity.address == null ? "" : smsEntity.address)
                            .setMBox(smsEntity.smsType)
                            .setMChatId(smsEntity.thread_id)
                            .setMCtt(smsEntity.ct_t == null ? "" : smsEntity.ct_t)
                            .setMDate(smsEntity.date)
                            .setMKindType(smsEntity.type)
                            .setMTrId(smsEntity.tr_id == null ? "" : smsEntity.tr_id)
                            .setMId(smsEntity._id)
                            .setMMCls(smsEntity.m_cls == null ? "" : smsEntity.m_cls)
                            .setMName(smsEntity.body == null ? "" : smsEntity.body)
                            .setMPri(smsEntity.pri)
                            .setMRead(smsEntity.read == 1)
                            .setMSize(smsEntity.m_size)
                            .setMStatus(smsEntity.status)
                            .setMSubCs(smsEntity.sub_cs)
                            .setMSubName(smsEntity.sub == null ? "" : smsEntity.sub)
                            .setMType(smsEntity.smsType)
                            .setHasSent(smsEntity.type == 2 && smsEntity.status == 0)
                            .setHasRead(smsEntity.type == 1 && smsEntity.status == -1)
                            .setMVersion(smsEntity.v)
                            .setIsDelete(false)
                            .build());
                }
            }

            // Every thread yields a chat entry, even when none of its messages passed the filters.
            // The message count comes from the thread record, not from the number of messages
            // built here.
            smsChatList.add(chatBuilder
                    .addAllChatPhone(chatPhoneList)
                    .addAllSmsMessage(messageList)
                    .setCDate(threadsEntity.date)
                    .setCName(threadsEntity.threadsname == null ? "" : threadsEntity.threadsname)
                    .setCType(threadsEntity.type)
                    .setCId(threadsEntity.id)
                    .setCLastName(threadsEntity.snippet == null ? "" : threadsEntity.snippet)
                    .setCMessageCount(threadsEntity.message_count)
                    .build());


        }

        // All chats go into one message, which is serialized to a single byte array in memory.
        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllSmsChat(smsChatList)
                .build();

        byte[] bytes = device.toByteArray();
        return new ByteArrayInputStream(bytes);
    }

}
