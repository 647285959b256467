/*
 * Rebuilds message threads on the phone from a backup device message. It first makes the app the
 * default SMS app, polling until the flag turns true or the wait runs out. It then converts each
 * IMBSMSChat into a ThreadsEntity that holds SmsEntity messages, each with PartEntity attachments
 * and AddrEntity addresses, and hands every thread to SmsOperDb.insert on its own. Each chat
 * yields one InsertResult, so a failing thread does not stop the rest. updateData returns null.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import android.util.Log;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.bean.sms.AddrEntity;
import com.zenrivio.droidkit.bean.sms.PartEntity;
import com.zenrivio.droidkit.bean.sms.SmsEntity;
import com.zenrivio.droidkit.bean.sms.ThreadsEntity;
import com.zenrivio.droidkit.db.SmsOperDb;
import com.zenrivio.droidkit.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.droidkit.model.message.MessagePermissionProcess;
import com.zenrivio.droidkit.util.FastTransJson;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RestoreMessage extends IRestore {
    @Override
    public List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice imbDevice, boolean isMerge) {
        List<InsertResult> result = new ArrayList<>();
        // The system request is made only when the app is not already the default, and the poll
        // below re-checks this same flag.
        boolean isThisDefaultApp = MessagePermissionProcess.getInstance().isDefaultSmsApp();
        if (!isThisDefaultApp) {
            MessagePermissionProcess.getInstance().setDefaultSMSApp();
        }

        // the user has a minute to answer the prompt; declined, the inserts below come back failed
        int tries = 0;
        // Each pass checks first and then sleeps 2 seconds, so at most 30 checks run and one extra
        // sleep follows a successful check. An interrupt is only printed and the loop keeps going,
        // and the restore carries on even if the flag is still false afterwards.
        while (!isThisDefaultApp && tries++ < 30) {
            isThisDefaultApp = MessagePermissionProcess.getInstance().isDefaultSmsApp();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List<IMBDeviceOuterClass.IMBSMSChat> smsChatList = imbDevice.getSmsChatList();

        for (IMBDeviceOuterClass.IMBSMSChat smsChat : smsChatList) {
            // Each chat gets one thread entity: its date, id and snippet come straight from the
            // chat, and its recipients are the display names of the chat's phone entries, in
            // order.
            ThreadsEntity threadsEntity = new ThreadsEntity();
            threadsEntity.setDate(smsChat.getCDate());
            threadsEntity.setId(smsChat.getCId());
            threadsEntity.setSnippet(smsChat.getCLastName());
            List<String> recipients = new ArrayList<>();
            List<IMBDeviceOuterClass.IMBSMSChat.ChatPhone> chatPhoneList = smsChat.getChatPhoneList();
            for (IMBDeviceOuterClass.IMBSMSChat.ChatPhone chatPhone : chatPhoneList) {
                recipients.add(chatPhone.getPhoneName());
            }
            threadsEntity.setRecipients(recipients);

            List<SmsEntity> messageList = new ArrayList<>();
            List<IMBDeviceOuterClass.IMBSMSChat.Message> smsMessageList = smsChat.getSmsMessageList();
            for (IMBDeviceOuterClass.IMBSMSChat.Message message : smsMessageList) {
                SmsEntity smsEntity = new SmsEntity();
                smsEntity._id = message.getMId();
                smsEntity.body = message.getMName();
                smsEntity.thread_id = message.getMChatId();
                // Dates are normalised by digit count. A type 1 message with more than 10 digits
                // is divided by 1000 (1234567890123 becomes 1234567890), a type 0 message with
                // fewer than 13 digits is multiplied by 1000 (1234567890 becomes 1234567890000),
                // and anything else is kept as is.
                if (message.getMType() == 1 && ("" + message.getMDate()).length() > 10) {
                    smsEntity.date = message.getMDate() / 1000;
                } else if (message.getMType() == 0 && ("" + message.getMDate()).length() < 13) {
                    smsEntity.date = message.getMDate() * 1000;
                } else {
                    smsEntity.date = message.getMDate();
                }

                // The boolean read flag becomes the 0/1 integer the entity stores.
                smsEntity.read = message.getMRead() ? 1 : 0;
                smsEntity.smsType = message.getMType();
                smsEntity.type = message.getMKindType();
                smsEntity.address = message.getMAddress();
                smsEntity.addrList = new ArrayList<>();
                smsEntity.partList = new ArrayList<>();
                List<IMBDeviceOuterClass.IMBSMSChat.Message.Attachment> attachmentList = message.getAttachmentList();
                for (IMBDeviceOuterClass.IMBSMSChat.Message.Attachment attachment : attachmentList) {
                    PartEntity partEntity = new PartEntity();
                    partEntity.ct = attachment.getACt();
                    partEntity.cid = attachment.getACid();
                    partEntity.cl = attachment.getACl();
                    // Keeps only the text before the first dot of the content location, so
                    // "image.jpg" becomes "image" and "a.b.c" becomes "a". Empty or dotless values
                    // are left unchanged.
                    if (!TextUtils.isEmpty(partEntity.cl) && partEntity.cl.contains(".")) {
                        partEntity.cl = partEntity.cl.substring(0, partEntity.cl.indexOf("."));
                    }
                    partEntity.chset = attachment.getACharset();
                    partEntity.id = attachment.getAPartId();
                    partEntity.text = attachment.getAText();
                    partEntity.attachmentUrl = attachment.getAUrl();
                    partEntity.name = attachment.getAName();
                    partEntity.seq = attachment.getASeq();
                    partEntity.partname = attachment.getAPartName();
                    smsEntity.partList.add(partEntity);
                }

                List<IMBDeviceOuterClass.IMBSMSChat.Message.Address> addressList = message.getAddressList();
                for (IMBDeviceOuterClass.IMBSMSChat.Message.Address address : addressList) {
                    AddrEntity addrEntity = new AddrEntity();
                    addrEntity.address = address.getANumber();
                    addrEntity.charset = address.getACharset();
                    addrEntity.type = address.getAType();

                    smsEntity.addrList.add(addrEntity);
                }

                // Only type 1 messages are written, as JSON, to the verbose log under the "mms"
                // tag; the insert does not depend on this.
                if (smsEntity.smsType == 1) {
                    Log.v("mms", FastTransJson.toJson(smsEntity));
                }

                messageList.add(smsEntity);
            }

            threadsEntity.setMessageList(messageList);
            InsertResult insertResult = new InsertResult();
            boolean flag = false;
            // The insert runs once per thread. An exception is caught so the loop continues: its
            // message is stored on the result, and the value stays "failed".
            try {
                flag = new SmsOperDb().insert(threadsEntity);
            } catch (Exception e) {
                e.printStackTrace();
                insertResult.setException(e.getMessage());
            }

            insertResult.setValue(flag ? "success" : "failed");
            // The key is the recipients list serialized to JSON, e.g. ["5551234","5559876"], so
            // two chats with the same recipients get equal keys.
            insertResult.setKey(FastTransJson.toJson(threadsEntity.getRecipients()));
            result.add(insertResult);
        }
        return result;
    }

    @Override
    public List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice imbDevice) {
        // Returns null rather than an empty list, so a caller of updateData must handle null.
        return null;
    }
}
