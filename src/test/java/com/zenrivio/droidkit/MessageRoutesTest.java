/*
 * Tests the message, contact picture and default SMS routes under Robolectric through Http. A fake
 * device is set up first and its default SMS state is switched on or off, because writing and
 * deleting messages is allowed only while the app holds the SMS role. An attachment file is
 * uploaded to a cache folder, and a later insert call names that file, so the upload must come
 * first. Thread, SMS, MMS and attachment lists are then read back to check ordering, counts and
 * content.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.droidkit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageRoutesTest {
    /**
     * A short fixed byte array that the attachment and head image routes must return byte for byte
     * with an image/png content type.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 7, 7};

    private static JsonArray threads() throws Exception {
        return JsonParser.parseString(Http.get("/messagelist").text()).getAsJsonArray();
    }

    private static int post(String path, String json) throws Exception {
        // Single quotes become double quotes, so tests can write JSON inside Java strings without
        // escaping.
        return Http.post(path, json.replace('\'', '"')).code;
    }

    @Test
    public void insertListAttachmentDeleteErase() throws Exception {
        Device.setUp(null);
        Device.setDefaultSmsApp(true);
        assertEquals(200, Http.call(9928, "POST", "/fileupload?fileType=messageAttachMent&sessionId=1",
                Map.of("filename", "pic.png"), IMAGE).code);
        // The first two entries are SMS with millisecond dates; the third has smsType 1 with a
        // partList and a date given in seconds, and its image part names the uploaded pic.png.
        assertEquals(200, post("/insertmessage", "{'recipients':['+15550001'],'messageList':["
                + "{'body':'Hi Ann','date':1700000000000,'type':2},{'body':'Hi back','date':1700000100000,'type':1},"
                + "{'smsType':1,'date':1700000200,'type':2,'sub':'Photo','partList':[{'ct':'text/plain','text':'look'},"
                + "{'ct':'image/png','name':'pic.png','seq':1}]}]}"));
        assertEquals(200, post("/insertmessage", "{'recipients':['+15550002'],'messageList':[{'body':'Bob','date':1700000300000,'type':1}]}"));
        // The insert uses up the cached upload, so the cache file no longer exists.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "droidkit/.cache/pic.png").exists());

        JsonArray threads = threads();
        assertEquals(2, threads.size());
        // Threads are sorted newest first, so Bob's thread dated 1700000300000 is at index 0 and
        // Ann's is at 1.
        JsonObject ann = threads.get(1).getAsJsonObject();
        assertEquals("+15550001", ann.getAsJsonArray("recipients").get(0).getAsString());
        assertEquals(3, ann.get("message_count").getAsInt());
        assertEquals("Photo", ann.get("snippet").getAsString());
        // The MMS date of 1700000200 seconds is stored as 1700000200000 ms, which makes it the
        // thread's latest message and its snippet.
        assertEquals(1700000200000L, ann.get("date").getAsLong());
        JsonArray messages = ann.getAsJsonArray("messageList");
        // Messages in a thread are newest first: the MMS, then "Hi back", then "Hi Ann".
        assertEquals(1, messages.get(0).getAsJsonObject().get("smsType").getAsInt());
        assertEquals("Hi back", messages.get(1).getAsJsonObject().get("body").getAsString());
        JsonObject page = JsonParser.parseString(Http.post("/newmessagelist", "{\"start\":\"0\",\"count\":\"1\"}").text()).getAsJsonObject();
        // A page of 1 from 0 returns 1 as the next start, and page items leave out their
        // messageList.
        assertEquals(1, page.get("start").getAsInt());
        assertEquals("Bob", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("snippet").getAsString());
        assertFalse(page.getAsJsonArray("dataList").get(0).getAsJsonObject().has("messageList"));

        JsonObject sms = JsonParser.parseString(Http.get("/allsms").text()).getAsJsonObject();
        // Only the two plain SMS are counted under Ann's thread id; the MMS is listed separately.
        assertEquals(2, sms.getAsJsonArray(ann.get("id").getAsString()).size());
        JsonArray flat = JsonParser.parseString(Http.get("/message/list").text()).getAsJsonArray();
        // The flat list holds all three SMS across threads, newest first.
        assertEquals(3, flat.size());
        assertEquals("Bob", flat.get(0).getAsJsonObject().get("body").getAsString());
        JsonObject mms = JsonParser.parseString(Http.get("/allmms").text()).getAsJsonObject()
                .getAsJsonArray(ann.get("id").getAsString()).get(0).getAsJsonObject();
        assertEquals("+15550001", mms.get("address").getAsString());
        JsonArray parts = JsonParser.parseString(Http.get("/mmsattachment?id=" + mms.get("_id").getAsString()).text()).getAsJsonArray();
        assertEquals(2, parts.size());
        Http attachment = Http.get(parts.get(1).getAsJsonObject().get("attachmentUrl").getAsString());
        assertEquals("image/png", attachment.header("Content-Type"));
        assertArrayEquals(IMAGE, attachment.body);

        String first = messages.get(2).getAsJsonObject().get("_id").getAsString();
        // "Hi Ann" is deleted by id and Bob's whole thread by thread id, leaving Ann's thread with
        // two messages.
        assertEquals(200, post("/deletemessage", "{'sms':[" + first + "],'threads':[" + threads.get(0).getAsJsonObject().get("id") + "]}"));
        threads = threads();
        assertEquals(1, threads.size());
        assertEquals(2, threads.get(0).getAsJsonObject().get("message_count").getAsInt());
        // An id that is already gone gives 404, as do an unknown attachment id, a non-numeric MMS
        // id and an empty insert body.
        assertEquals(404, post("/deletemessage", "{'sms':[" + first + "]}"));
        assertEquals(404, Http.get("/getMessageAttachment?id=99").code);
        assertEquals(404, Http.get("/mmsattachment?id=x").code);
        assertEquals(404, Http.post("/insertmessage", "").code);
        assertEquals(200, Http.get("/erasemessage").code);
        assertEquals(0, threads().size());
    }

    @Test
    public void contactHeaderImageByNumberOrId() throws Exception {
        assertEquals(200, Http.call(9928, "POST", "/fileupload?fileType=contactHeadImage&sessionId=1",
                Map.of("filename", "head.png"), IMAGE).code);
        assertEquals(200, post("/insertcontact", "{'structuredname':{'value':'Ann'},'headImage':{'value':'head.png'},"
                + "'phoneData':[{'value':'+15550001','labletype':2}]}"));
        // The number is URL encoded, so %2B stands for the leading plus sign.
        Http image = Http.get("/getContactHeaderImage?number=%2B15550001");
        assertEquals("image/png", image.header("Content-Type"));
        assertArrayEquals(IMAGE, image.body);
        // Id 1 is the contact just inserted, so both kinds of lookup return the same picture.
        assertArrayEquals(IMAGE, Http.get("/getContactHeaderImage?id=1").body);
        assertEquals(404, Http.get("/getContactHeaderImage?number=%2B15550009").code);
    }

    private static boolean isDefault() throws Exception {
        return JsonParser.parseString(Http.get("/isDefaultSMSApp").text()).getAsJsonObject().get("default").getAsBoolean();
    }

    @Test
    public void defaultSmsAppAskedForAndGivenBack() throws Exception {
        Device.setUp(null);
        Device.setDefaultSmsApp(false);
        assertFalse(isDefault());
        // Without the default SMS role, insert, erase and delete are refused with 403.
        assertEquals(403, post("/insertmessage", "{'recipients':['+15550001'],'messageList':[{'body':'x','type':2}]}"));
        assertEquals(403, Http.get("/erasemessage").code);
        assertEquals(403, post("/deletemessage", "{'sms':[1]}"));

        // The reply names the app that held the role before, and the request opens the system role
        // request screen for the SMS role.
        JsonObject state = JsonParser.parseString(Http.get("/setDefaultSMSApp").text()).getAsJsonObject();
        assertEquals("com.android.messaging", state.get("previous").getAsString());
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, asked.getAction());
        assertEquals(RoleManager.ROLE_SMS, asked.getStringExtra(Intent.EXTRA_ROLE_NAME));
        Device.setDefaultSmsApp(true);
        assertTrue(isDefault());
        // Handing the role back opens the system default apps settings.
        Http.get("/resetDefaultSMSApp");
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
