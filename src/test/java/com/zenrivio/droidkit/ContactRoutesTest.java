/*
 * Drives the contact routes: insert, paged listing, update, delete, erase, head-image upload and
 * download, vCard export and import, and reading SIM contacts as a protobuf message. Contact
 * bodies are written with single quotes for readability, and the insert helper turns them into
 * JSON double quotes. The ANN template leaves a %s slot where each test appends extra fields. The
 * insert reply's data1 gives each contact's id, which later fetches the head image and deletes the
 * contact; the last test checks that malformed or unknown input answers 404.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactRoutesTest {
    /**
     * The %s sits just before the closing brace, so extra fields are spliced in with a leading
     * comma, and formatting it with an empty string still gives a valid object.
     */
    private static final String ANN = "{'structuredname':{'value':'Ann Lee'},'firstName':{'value':'Ann'},'lastName':{'value':'Lee'},"
            + "'phoneData':[{'value':'+15550001','labletype':2},{'value':'+15550002','labletype':1}],"
            + "'emailData':[{'value':'ann@example.com','labletype':1}]%s}";

    /**
     * Posts the given filter body, fails unless the status is 200, and returns dataList.
     */
    private static JsonArray list(String body) throws Exception {
        Http reply = Http.post("/contactlist", body);
        assertEquals(200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject().getAsJsonArray("dataList");
    }

    private static String insert(String json) throws Exception {
        // Every single quote becomes a double quote, so no value passed here may itself contain a
        // single quote.
        Http reply = Http.post("/insertcontact", json.replace('\'', '"'));
        assertEquals(200, reply.code);
        // The new contact's id comes back as the string in data1.
        return JsonParser.parseString(reply.text()).getAsJsonObject().get("data1").getAsString();
    }

    private static String value(JsonObject contact, String field) {
        return contact.getAsJsonObject(field).get("value").getAsString();
    }

    @Test
    public void insertListUpdateHeadImageDeleteErase() throws Exception {
        // Arbitrary bytes: the test only checks that they come back unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};
        // Uses Http.call so a filename header can be sent; the contactHeadImage fileType puts the
        // file where an insert naming head.png as headImage can find it.
        assertEquals(200, Http.call(9928, "POST", "/fileupload?fileType=contactHeadImage&sessionId=1",
                Map.of("filename", "head.png"), image).code);
        // Ann carries the uploaded image, an IM entry and a relation, which the update below must
        // keep.
        String ann = insert(String.format(ANN, ",'headImage':{'value':'head.png'},'imData':[{'value':'ann.im'}],'relationData':[{'value':'Bob'}]"));
        insert("{'firstName':{'value':'Bob'},'lastName':{'value':'Ray'},'phoneData':[{'value':'+15550003','labletype':2}]}");

        JsonArray contacts = list("{}");
        assertEquals(2, contacts.size());
        // Ann was inserted first but is listed at index 1, with Bob at index 0.
        JsonObject contact = contacts.get(1).getAsJsonObject();
        assertEquals(ann, contact.get("id").getAsString());
        // The structuredname value posted on insert is listed as displayname.
        assertEquals("Ann Lee", value(contact, "displayname"));
        assertEquals("Ann", value(contact, "firstName"));
        assertEquals("Lee", value(contact, "lastName"));
        assertEquals(2, contact.getAsJsonArray("phoneData").size());
        assertEquals("ann@example.com", contact.getAsJsonArray("emailData").get(0).getAsJsonObject().get("value").getAsString());
        // image is a flag saying a head image exists, not the image data itself.
        assertTrue(contact.get("image").getAsBoolean());
        // Bob was inserted without structuredname, yet his display name is his first and last name
        // joined by a space.
        assertEquals("Bob Ray", value(contacts.get(0).getAsJsonObject(), "displayname"));
        // start and count are sent as strings; one contact comes back, and the returned start is
        // 1, the position after this page (0 plus 1).
        JsonObject page = JsonParser.parseString(Http.post("/contactlist", "{\"start\":\"0\",\"count\":\"1\"}").text()).getAsJsonObject();
        assertEquals(1, page.getAsJsonArray("dataList").size());
        assertEquals(1, page.get("start").getAsLong());

        Http head = Http.get("/contactheadimage?id=" + ann);
        assertEquals(200, head.code);
        // The uploaded bytes are served back unchanged, typed as image/png.
        assertEquals("image/png", head.header("Content-Type"));
        assertArrayEquals(image, head.body);

        // the name changed in displayname only, a phone changed, an e-mail added: the rest stays
        contact.getAsJsonObject("displayname").addProperty("value", "Ann Smith");
        contact.getAsJsonArray("phoneData").get(0).getAsJsonObject().addProperty("value", "+15559999");
        contact.getAsJsonArray("emailData").add(JsonParser.parseString("{\"value\":\"a2@example.com\",\"labletype\":2}"));
        // The whole listed object, id included, is posted back as the update.
        assertEquals(200, Http.post("/updatecontact", contact.toString()).code);
        contact = list("{}").get(1).getAsJsonObject();
        assertEquals("Ann Smith", value(contact, "displayname"));
        JsonArray phones = contact.getAsJsonArray("phoneData");
        assertEquals("+15559999", phones.get(0).getAsJsonObject().get("value").getAsString());
        // The second phone was not edited and keeps both its value and its position.
        assertEquals("+15550002", phones.get(1).getAsJsonObject().get("value").getAsString());
        assertEquals(2, contact.getAsJsonArray("emailData").size());
        // Neither imData nor the head image was part of the edit, and both survive it.
        assertEquals("ann.im", contact.getAsJsonArray("imData").get(0).getAsJsonObject().get("value").getAsString());
        assertArrayEquals(image, Http.get("/contactheadimage?id=" + ann).body);

        assertEquals(200, Http.post("/delcontact", "[\"" + ann + "\"]").code);
        assertEquals(1, list("{}").size());
        assertEquals(200, Http.get("/erasecontact").code);
        assertEquals(0, list("{}").size());

        // a contact without a family name lists an empty last name
        insert("{'firstName':{'value':'Cher'},'phoneData':[{'value':'+15550004','labletype':2}]}");
        // A missing family name is listed as an empty string, not as an absent field.
        assertEquals("", value(list("{}").get(0).getAsJsonObject(), "lastName"));
    }

    @Test
    public void vcardExportThenImport() throws Exception {
        insert(String.format(ANN, ",'companyName':{'value':'Acme'},'note':{'value':'met at work'}"));
        Http export = Http.get("/exportvcf");
        assertEquals(200, export.code);
        assertTrue(export.header("Content-Disposition").contains("contacts.vcf"));
        String vcf = export.text();
        // The whole vCard is the failure message, so a failing run prints what was exported; the
        // phone with labletype 2 is written with TYPE=cell.
        assertTrue(vcf, vcf.contains("FN:Ann Lee") && vcf.contains("N:Lee;Ann") && vcf.contains("TEL;TYPE=cell:+15550001"));
        // Clears the contacts so that the import below is the only source of the listed contact.
        Http.get("/erasecontact");

        // Posts the exported bytes back unchanged, with a filename header.
        Http imported = Http.call(9928, "POST", "/importvcf", Map.of("filename", "contacts.vcf"), export.body);
        assertEquals(200, imported.code);
        JsonObject contact = list("{}").get(0).getAsJsonObject();
        assertEquals("Ann Lee", value(contact, "displayname"));
        assertEquals("Ann", value(contact, "firstName"));
        assertEquals(2, contact.getAsJsonArray("phoneData").size());
        assertEquals("ann@example.com", contact.getAsJsonArray("emailData").get(0).getAsJsonObject().get("value").getAsString());
        // Company and note also survive the export and import round trip.
        assertEquals("Acme", value(contact, "companyName"));
        assertEquals("met at work", value(contact, "note"));
    }

    @Test
    public void simContactsAndWhyNone() throws Exception {
        Http.get("/deviceinfo");
        // SIM contacts are read from this content URI, so rows are inserted into it directly
        // through the app's resolver.
        Uri adn = Uri.parse("content://icc/adn");
        // Carol's emails value ends with a comma, and Dan has no emails at all.
        for (String[] row : new String[][]{{"Carol", "+15550010", "carol@example.com,"}, {"Dan", "+15550011", null}}) {
            ContentValues values = new ContentValues();
            values.put("name", row[0]);
            values.put("number", row[1]);
            values.put("emails", row[2]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(adn, values);
        }
        Http reply = Http.get("/simcontact");
        assertEquals("application/octet-stream", reply.header("Content-Type"));
        // simcontact replies with binary protobuf bytes, parsed with the generated IMBDevice
        // parser.
        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.parseFrom(reply.body);
        assertEquals(2, device.getSimContactCount());
        IMBDeviceOuterClass.IMBContact carol = device.getSimContact(0);
        assertEquals("Carol", carol.getCFullName().getValue());
        assertEquals("+15550010", carol.getCPhoneNumber(0).getValue());
        // Carol's first e-mail is the address before the trailing comma.
        assertEquals("carol@example.com", carol.getCEmail(0).getValue());
        assertEquals("Dan", device.getSimContact(1).getCFullName().getValue());
        // a row with no alternate number (anrs) but an additional one lists that one last
        ContentValues eve = new ContentValues();
        eve.put("name", "Eve");
        eve.put("number", "+15550012");
        eve.put("additionalNumber", "+15550013");
        RuntimeEnvironment.getApplication().getContentResolver().insert(adn, eve);
        IMBDeviceOuterClass.IMBContact read = IMBDeviceOuterClass.IMBDevice.parseFrom(Http.get("/simcontact").body).getSimContact(2);
        // Eve has no anrs column, so her additionalNumber is listed as her last phone number.
        assertEquals("+15550013", read.getCPhoneNumber(read.getCPhoneNumberCount() - 1).getValue());

        // Without READ_PHONE_STATE the reply carries the status "permission refuse" in place of
        // contacts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("permission refuse", IMBDeviceOuterClass.IMBDevice.parseFrom(Http.get("/simcontact").body).getStatus());
        // The permission is still denied, yet an empty SIM operator yields "not sim card", so the
        // SIM check takes precedence over the permission check.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("");
        assertEquals("not sim card", IMBDeviceOuterClass.IMBDevice.parseFrom(Http.get("/simcontact").body).getStatus());
    }

    @Test
    public void mistakesAnswerNotFound() throws Exception {
        // An empty body sent as JSON is answered with 404.
        assertEquals(404, Http.call(9928, "POST", "/insertcontact", Map.of("Content-Type", "application/json"), new byte[0]).code);
        // No contact has id 77, so there is no head image to return.
        assertEquals(404, Http.get("/contactheadimage?id=77").code);
        assertEquals(404, Http.post("/delcontact", "[\"77\"]").code);
        // A body that is not a vCard, sent without a filename header, answers 404.
        assertEquals(404, Http.call(9928, "POST", "/importvcf", null, "x".getBytes(StandardCharsets.UTF_8)).code);
    }
}
