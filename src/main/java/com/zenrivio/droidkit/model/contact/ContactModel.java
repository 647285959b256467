/*
 * Serves the contact routes over the contact database. request reads the "method" parameter and
 * sends insert, update, vCard export and import and the SIM contacts to their own handlers, and
 * everything else to the branch method inherited from BaseModel. Each handler reads its JSON body
 * or parameters from the RequestData and works through the one ContactOperaDb held here. The
 * answer is JSON, a byte stream, or the success and notFound answers of BaseModel.
 */
package com.zenrivio.droidkit.model.contact;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.ContactBean;
import com.zenrivio.droidkit.db.ContactOperaDb;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.PageRequestData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The contact routes. Bodies: list {start, count}; delete a JSON list of contact ids; insert and
 * update a ContactBean (a head image uploaded before through /fileupload?fileType=contactHeadImage
 * is named by headImage.value); the head image by parameter id; importvcf an uploaded vCard file.
 */
public class ContactModel extends BaseModel {
    private final ContactOperaDb contactOperaDb = new ContactOperaDb();

    @Override
    public ResponseData request(RequestData requestData) {
        // The method parameter picks the route; when it is missing or unknown none of the checks
        // match, and the request falls through to branch.
        String method = requestData.getParameters().get("method");
        if (Operation.insert.equals(method)) {
            return insert(requestData);
        } else if (Operation.update.equals(method)) {
            return update(requestData);
        } else if (Operation.exportvcf.equals(method)) {
            return exportvcf();
        } else if (Operation.importvcf.equals(method)) {
            return importvcf(requestData);
        } else if (Operation.simcontact.equals(method)) {
            // SIM contacts are streamed as raw bytes with no content length, because the stream
            // comes straight from SimContactGet and its size is not known here.
            ResponseData responseData = new ResponseData();
            responseData.setType(typeEnum.INPUTSTREAM);
            responseData.setMimeType("application/octet-stream");
            responseData.setInputStream(new SimContactGet().getSimContact(MainApplication.getContext()));
            return responseData;
        }
        return branch(requestData);
    }

    @Override
    public ResponseData list(RequestData requestData) {
        PageRequestData page = PageRequestData.from(requestData.getJson());
        List<ContactBean> contacts = contactOperaDb.pageQuery(page.getStart(), page.getCount(), null);
        ResponseListData<ContactBean> listData = new ResponseListData<>();
        listData.setDataList(contacts);
        // The next start is computed by PageRequestData from how many contacts this page actually
        // returned, not from the requested count.
        listData.setStart(page.next(contacts.size()));
        return json(listData);
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        List<String> ids = FastTransJson.fromToListJson(requestData.getJson(), String.class);
        boolean deleted = false;
        if (ids != null) {
            for (String id : ids) {
                // The |= keeps deleting every id even after one succeeds. The answer is success
                // when at least one id was deleted, so a list with some unknown ids still
                // succeeds; a null or empty list gives notFound.
                deleted |= contactOperaDb.delete(id);
            }
        }
        return deleted ? success() : notFound();
    }

    private ResponseData insert(RequestData requestData) {
        ContactBean bean = FastTransJson.fromToJson(requestData.getJson(), ContactBean.class);
        // A body that does not parse as a ContactBean answers notFound, not a bad-request error.
        if (bean == null) {
            return notFound();
        }
        return json(contactOperaDb.insertContact(bean));
    }

    private ResponseData update(RequestData requestData) {
        ContactBean bean = FastTransJson.fromToJson(requestData.getJson(), ContactBean.class);
        if (bean == null) {
            return notFound();
        }
        return contactOperaDb.update(bean) ? success() : notFound();
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        String id = requestData.getParameters().get("id");
        // No lookup is made without an id. A missing id and a contact without a head image both
        // answer notFound.
        byte[] image = id == null ? null : contactOperaDb.readContactImageHead(id);
        if (image == null) {
            return notFound();
        }
        String mime = null;
        try {
            // The type is sniffed from the image's first bytes, which needs mark and reset;
            // ByteArrayInputStream supports both. An unknown format or an IOException leaves mime
            // null, so image/jpeg is sent.
            mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
        } catch (IOException ignored) {
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType(mime == null ? "image/jpeg" : mime);
        responseData.setContentLength(image.length);
        // A new stream is made for the body so it starts at byte 0, apart from the one used for
        // sniffing.
        responseData.setInputStream(new ByteArrayInputStream(image));
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return contactOperaDb.erase() ? success() : notFound();
    }

    private ResponseData exportvcf() {
        // The whole export is built as one string and encoded to UTF-8 first, so the content
        // length counts bytes. For non-ASCII names this differs from the string's length.
        byte[] vcf = ContactVcf.export(contactOperaDb).getBytes(StandardCharsets.UTF_8);
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("text/vcard");
        responseData.addHeader("Content-Disposition", "attachment; filename=\"contacts.vcf\"");
        responseData.setContentLength(vcf.length);
        responseData.setInputStream(new ByteArrayInputStream(vcf));
        return responseData;
    }

    private ResponseData importvcf(RequestData requestData) {
        String target = requestData.getParameters().get("target");
        // target names the uploaded vCard on disk. A missing parameter, or a path that is not a
        // regular file, answers notFound and deletes nothing.
        if (target == null || !new File(target).isFile()) {
            return notFound();
        }
        try {
            int count = ContactVcf.importFile(new File(target), contactOperaDb);
            // The number of imported cards goes back as the message text of a ReturnData with code
            // 200; for example, a file with three cards gives "3".
            return json(new ReturnData(String.valueOf(count), 200));
        } catch (IOException e) {
            return notFound();
        } finally {
            // The uploaded file is deleted once an import was tried, after a success and after an
            // IOException alike.
            new File(target).delete();
        }
    }
}
