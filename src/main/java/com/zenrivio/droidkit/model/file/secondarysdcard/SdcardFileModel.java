/*
 * Serves the file routes for the secondary SD card: list, delete, createFolder, rename and
 * importFile. Each handler first resolves parentId to an absolute card path with folder(), where a
 * root id maps to root(). It then tries a plain java.io or FileUtil operation. Only when that
 * fails does document() map the path to a DocumentsContract document id inside the granted tree
 * uri and run the change through the ContentResolver. list hands the rewritten request on to
 * FileModel. The other handlers answer on their own, using the same Gson and BuildFileMeta.
 */
package com.zenrivio.droidkit.model.file.secondarysdcard;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.file.BuildFileMeta;
import com.zenrivio.droidkit.model.file.FileModel;
import com.zenrivio.droidkit.model.file.FileOperation;
import com.zenrivio.droidkit.model.file.SyncFile;
import com.zenrivio.droidkit.model.file.UploadInfo;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileDeleteItemRequestData;
import com.zenrivio.protocol.request.file.FileDeleteRequestData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.file.FileRenameRequestData;
import com.zenrivio.protocol.request.file.FolderCreateRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FileModel's jobs on the secondary SD card, with the same JSON: an empty or "/" parentId is the card's
 * root (ServerConfig's secondary path). Where the system refuses a plain write on the card, the change goes
 * through the document tree that the user granted (ServerConfig's tree uri).
 */
public class SdcardFileModel extends BaseModel {
    private static final String TAG = SdcardFileModel.class.getName();
    private final BuildFileMeta buildFileMeta = new BuildFileMeta();
    private final Gson gson = new Gson();

    @Override
    public ResponseData branch(RequestData request) {
        // Only rename is intercepted here. Every other method value goes to BaseModel's dispatch.
        if ("rename".equals(request.getParameters().get("method"))) {
            return rename(request);
        }
        return super.branch(request);
    }

    /**
     * The upload was saved where CreateAlbum put it (parentId, else the phone's storage root); it is moved
     * into the card's folder when it is not there.
     */
    @Override
    public ResponseData importFile(RequestData request) {
        return new FileOperation() {
            @Override
            public UploadInfo prepare(RequestData requestData) {
                // target is where the upload already sits. Without it, or without a card, prepare
                // returns null and FileOperation decides the reply.
                String target = requestData.getParameters().get("target");
                String root = root();
                if (TextUtils.isEmpty(target) || root == null) {
                    return null;
                }
                String folder = folder(requestData.getParameters().get("parentId"), root);
                String path = target;
                // File.equals compares normalized path strings, not canonical paths. A different
                // spelling of the same folder, such as one through a symlink, therefore counts as
                // different and triggers a move.
                if (!new File(folder).equals(new File(target).getParentFile())) {
                    path = FileUtil.combine(folder, FileUtil.getUniqueFileName(folder, new File(target).getName()));
                    // A failed move aborts the import. If the copy worked but deleting the source
                    // failed, the file exists at both target and path.
                    if (!move(target, path)) {
                        return null;
                    }
                }
                UploadInfo info = new UploadInfo();
                info.setSessionId(requestData.getParameters().get("sessionId"));
                info.setPath(path);
                info.setFilename(new File(path).getName());
                // The size is read after any move, from the final path.
                info.setSize(new File(path).length());
                return info;
            }

            @Override
            public String setUniqueImportResponse(String path) {
                // The file is synced before its metadata is built. A null FileMetaData gives a
                // null response string.
                new SyncFile().syncToDevice(path);
                FileMetaData metaData = buildFileMeta.getFileMetaData(path);
                return metaData == null ? null : gson.toJson(metaData);
            }
        }.importFile(request);
    }

    @Override
    public ResponseData list(RequestData request) {
        // Gson returns null for an empty body, which is answered with a 404.
        FileListRequestData data = gson.fromJson(request.getJson(), FileListRequestData.class);
        String root = root();
        if (data == null || root == null) {
            return notFound();
        }
        // The request's JSON is rewritten so that parentId holds the resolved absolute folder.
        // FileModel then lists a plain card path.
        data.setParentId(folder(data.getParentId(), root));
        request.setJson(gson.toJson(data));
        return new FileModel().list(request);
    }

    @Override
    public ResponseData delete(RequestData request) {
        FileDeleteRequestData data = gson.fromJson(request.getJson(), FileDeleteRequestData.class);
        List<String> delIds = new ArrayList<>();
        if (data != null && data.getDelFileData() != null) {
            for (FileDeleteItemRequestData item : data.getDelFileData()) {
                String fileId = item.getFileId();
                // Each fileId is a path. The plain delete is tried first, because && binds tighter
                // than ||. The tree delete runs only if the plain delete failed and the file still
                // exists, so a file that was already gone is never reported as deleted.
                if (FileUtil.delete(fileId) || new File(fileId).exists()
                        && document(fileId, (resolver, uri) -> DocumentsContract.deleteDocument(resolver, uri))) {
                    delIds.add(fileId);
                }
            }
        }
        ResponseData responseData = new ResponseData();
        // The reply is a JSON array of the ids actually removed. It may be empty and is never an
        // error.
        responseData.createJson(gson.toJson(delIds));
        return responseData;
    }

    @Override
    public ResponseData createFolder(RequestData request) {
        FolderCreateRequestData data = gson.fromJson(request.getJson(), FolderCreateRequestData.class);
        String root = root();
        if (data == null || root == null) {
            return notFound();
        }
        String parent = folder(data.getParentId(), root);
        String name = data.getFileName();
        ResponseData responseData = new ResponseData();
        // The plain mkdir comes first. The tree route runs only for a non-empty name that does not
        // exist yet, so an existing folder falls through to the conflict reply instead of a second
        // create.
        boolean made = FileUtil.createFolder(parent, name) || !TextUtils.isEmpty(name) && !new File(parent, name).exists()
                && document(parent, (resolver, uri) -> DocumentsContract.createDocument(resolver, uri,
                DocumentsContract.Document.MIME_TYPE_DIR, name) != null);
        if (made) {
            responseData.createJson(gson.toJson(buildFileMeta.getFileMetaData(FileUtil.combine(parent, name))));
        } else {
            // Every failure is answered as a conflict, including an empty name, a name that is
            // taken, or a missing grant.
            BuildErrorMessage.conflictError(responseData, gson);
        }
        return responseData;
    }

    public ResponseData rename(RequestData request) {
        FileRenameRequestData data = gson.fromJson(request.getJson(), FileRenameRequestData.class);
        ResponseData responseData = new ResponseData();
        if (data == null || data.getOriPath() == null || !new File(data.getOriPath()).exists()) {
            return notFound();
        }
        File oriFile = new File(data.getOriPath());
        File desFile = new File(data.getDesPath());
        // An existing destination is refused before either route is tried, so neither route ever
        // overwrites a file.
        if (desFile.exists()) {
            BuildErrorMessage.conflictError(responseData, gson);
            return responseData;
        }
        // renameDocument changes only the display name. The tree route is therefore allowed only
        // when both paths share one parent, and a move to another folder depends on File.renameTo
        // alone.
        boolean renamed = oriFile.renameTo(desFile) || desFile.getParentFile() != null && desFile.getParentFile().equals(oriFile.getParentFile())
                && document(oriFile.getPath(), (resolver, uri) -> DocumentsContract.renameDocument(resolver, uri, desFile.getName()) != null);
        if (!renamed) {
            // The destination was already checked to be free, so a failed rename is reported as an
            // internal error rather than a conflict.
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        responseData.createJson(gson.toJson(buildFileMeta.getFileMetaData(desFile.getPath())));
        return responseData;
    }

    /**
     * The card's root, null when the phone has no secondary card.
     */
    private static String root() {
        String root = ServerConfig.getInstance().getSecondarySdcardPath();
        return TextUtils.isEmpty(root) ? null : root;
    }

    private static String folder(String parentId, String root) {
        // A root id, as judged by FileUtil.isRootDirectory, maps to the card root. Any other id is
        // URL-decoded into an absolute path.
        return FileUtil.isRootDirectory(parentId) ? root : UrlUtil.urlDecode(parentId);
    }

    /**
     * Moves a file onto the card: a rename, else a plain copy, else a copy into the granted tree; then the
     * source goes.
     */
    private boolean move(String source, String target) {
        // File.renameTo does not work across filesystems. A move from the phone's storage onto the
        // card usually falls through to a copy.
        if (new File(source).renameTo(new File(target))) {
            return true;
        }
        File targetFile = new File(target);
        // The tree copy creates an application/octet-stream document named after the target, under
        // the target's parent. It then streams the bytes in 64 KiB blocks, and try-with-resources
        // closes both streams.
        boolean copied = FileUtil.copyFile(source, target) || document(targetFile.getParent(), (resolver, uri) -> {
            Uri created = DocumentsContract.createDocument(resolver, uri, "application/octet-stream", targetFile.getName());
            if (created == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = resolver.openOutputStream(created)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        });
        // The source is deleted only after a successful copy. If that delete fails, the method
        // returns false even though the copy now exists.
        return copied && FileUtil.delete(source);
    }

    /**
     * Lets each caller run its own DocumentsContract call on the resolved document uri. document()
     * catches any exception the call throws and turns it into false.
     */
    private interface DocumentAction {
        boolean run(ContentResolver resolver, Uri uri) throws Exception;
    }

    /**
     * Runs action on the document of path in the granted tree; false without a grant, outside the card, or
     * when the action fails.
     */
    private static boolean document(String path, DocumentAction action) {
        String tree = ServerConfig.getInstance().getTreeUri();
        String root = root();
        // Appending "/" to both sides stops a sibling such as /mnt/card2 from matching a root of
        // /mnt/card, while the root itself still matches.
        if (TextUtils.isEmpty(tree) || root == null || path == null || !(path + "/").startsWith(root + "/")) {
            return false;
        }
        try {
            Uri treeUri = Uri.parse(tree);
            String treeId = DocumentsContract.getTreeDocumentId(treeUri);
            // This is the path without the root and its separating slash, and empty for the root
            // itself. For example, root /mnt/card and path /mnt/card/Music/a.mp3 give Music/a.mp3.
            String relative = path.length() > root.length() ? path.substring(root.length() + 1) : "";
            // The id keeps the tree id only up to and including its colon, then appends the
            // relative path. For example, tree id VOL:Music and relative Music/a.mp3 give
            // VOL:Music/a.mp3, so any sub-path in the tree id is replaced, not extended.
            String documentId = treeId.substring(0, treeId.indexOf(':') + 1) + relative;
            return action.run(MainApplication.getContext().getContentResolver(), DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "document " + path + ": " + e.getMessage());
            return false;
        }
    }
}
