/*
 * Serves file-manager requests for one device: a request's "method" parameter is dispatched to
 * listing, searching, creating folders, renaming, moving, copying, deleting, media-scanning,
 * uploads, downloads, playback and zip packing, and each handler returns a ResponseData that
 * carries JSON or a stream. Most handlers parse the request body with Gson into a protocol object,
 * act on java.io.File paths, and describe the resulting files through the shared BuildFileMeta
 * instance. Packing takes two calls in order: preparePack stores a list of folders under a new
 * session id in PackConfig, and pack takes that list back out by the same id and streams a zip
 * built on a background thread.
 */
package com.zenrivio.droidkit.model.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.config.PackConfig;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.file.model.CopyData;
import com.zenrivio.droidkit.model.file.model.RefreshMediaData;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.model.media.IMBMediaScannerConnectionClient;
import com.zenrivio.droidkit.servicecenter.ResponseError;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.droidkit.util.GenerateUniqueId;
import com.zenrivio.droidkit.util.TimeUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.util.zipUtil.ByteArrayOutputStreamToInputStream;
import com.zenrivio.droidkit.util.zipUtil.ZipUtil;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileDeleteItemRequestData;
import com.zenrivio.protocol.request.file.FileDeleteRequestData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.file.FileMoveRequestData;
import com.zenrivio.protocol.request.file.FilePrePackRequestData;
import com.zenrivio.protocol.request.file.FileRenameRequestData;
import com.zenrivio.protocol.request.file.FileSearchData;
import com.zenrivio.protocol.request.file.FolderCreateRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

public class FileModel extends BaseModel {

    private static final String TAG = FileModel.class.getName();

    /**
     * Shared metadata builder; list, createFolder, rename, move and the upload response all use it
     * to turn a path into a FileMetaData.
     */
    private BuildFileMeta buildFileMeta = new BuildFileMeta();
    /**
     * Upload, export and play are routed through this instance; the overrides below build the
     * upload target from query parameters and produce the JSON reply for a finished import.
     */
    private FileOperation fileOperation = new FileOperation() {

        @Override
        public UploadInfo prepare(RequestData request) {
            UploadInfo info = new UploadInfo();

            if (!request.getParameters().containsKey("sessionId")) return null;

            String sessionId = request.getParameters().get("sessionId");
            info.setSessionId(sessionId);


            String finalPath = null;
            if(request.getParameters().containsKey("target")){
                finalPath = request.getParameters().get("target");
            }


            if (TextUtils.isEmpty(finalPath)) return null;
            info.setPath(finalPath);
            // The stored filename is the last path element of the target; for example,
            // "/sdcard/Music/a.mp3" gives "a.mp3".
            String fileName = new File(finalPath).getName();
            info.setFilename(fileName);


            // Size is optional and is left unset when absent; a value that is not a base-10 long
            // makes Long.parseLong throw NumberFormatException.
            if (request.getParameters().containsKey("size")) {
                String sizeStr = request.getParameters().get("size");
                info.setSize(Long.parseLong(sizeStr, 10));
            }

            return info;
        }

        @Override
        public String setUniqueImportResponse(String filePath) {
            FileMetaData metaData;
            FileModel.this.syncToDevice(filePath);
            metaData = buildFileMeta.getFileMetaData(filePath);
            Gson gson = new Gson();
            return metaData == null ? null : gson.toJson(metaData);
        }
    };

    @Override
    public ResponseData request(RequestData request) {
        return branch(request);
    }

    @Override
    public ResponseData branch(RequestData request) {
        ResponseData responseData = null;
        String key = request.getParameters().get("method");
        switch (key) {
            case "list":
                responseData = list(request);
                break;
            case "pack":
                responseData = pack(request);
                break;
            case "upload":
                responseData = importFile(request);
                break;
            case "preview":
                responseData = previewFile(request);
                break;
            case "refreshmedia":
                responseData = refreshMedia(request);
                break;
            case "copy":
                responseData = copy(request);
                break;
            case "load":
                responseData = exportFile(request);
                break;
            case "play":
                responseData = play(request);
                break;
            case "rename":
                responseData = rename(request);
                break;
            case "move":
                responseData = move(request);
                break;
            case "search":
                responseData = search(request);
                break;
            case "createfolder":
                responseData = createFolder(request);
                break;
            case "preparepack":
                responseData = preparePack(request);
                break;
            case "delete":
                responseData = delete(request);
                break;
            default:
                break;
        }

        return responseData;
    }

    /**
     * Scans every file of the requested folder into the media store.
     * @param request
     * @return
     */
    private ResponseData refreshMedia(RequestData request) {
        // Parses a folder from the body and hands each entry to SyncFile.syncToDevice; the loop
        // visits only the folder's direct children.
        SyncFile syncFile = new SyncFile();
        String refreshMediaDataJson = request.getJson();
        RefreshMediaData refreshMediaData = FastTransJson.fromToJson(refreshMediaDataJson, RefreshMediaData.class);
        // listFiles returns null when the path does not exist or is not a directory, so both
        // cases, along with a missing body or folder, produce the not-found response before any
        // scanning starts.
        if (refreshMediaData == null || refreshMediaData.getFolder() == null || new File(refreshMediaData.getFolder()).listFiles() == null) {
            ResponseData notFound = new ResponseData();
            BuildErrorMessage.notFound(notFound, new Gson());
            return notFound;
        }
        File file = new File(refreshMediaData.getFolder());
        File[] files = file.listFiles();

        for (File child : files) {
            syncFile.syncToDevice(child.getAbsolutePath());
        }


        ResponseData responseData = new ResponseData();

        ReturnData returnData = new ReturnData("success", 200);

        String json = FastTransJson.toJson(returnData);

        responseData.createJson(json);
        return responseData;
    }

    /**
     * copy file
     *
     * @param request
     * @return
     */
    private ResponseData copy(RequestData request) {
        String copyDataJson = request.getJson();
        // The body supplies source and target paths for FileUtil.copyFile; on success the copy is
        // scanned and a 200 ReturnData is sent, otherwise a 500 ReturnData.
        CopyData copyData = FastTransJson.fromToJson(copyDataJson, CopyData.class);
        File file = new File(copyData.getTarget());
        // An existing target is never overwritten: its name is replaced with one from
        // FileUtil.getUniqueFileName for the same parent folder, joined with "/".
        if (file.exists()) {
            copyData.setTarget(file.getParent() + "/" + FileUtil.getUniqueFileName(file.getParent(), file.getName()));
        }
        if (FileUtil.copyFile(copyData.getSource(), copyData.getTarget())) {
            ResponseData responseData = new ResponseData();

            // The scan uses the final target path, so a copy that was renamed to avoid a clash is
            // the file that gets scanned.
            new SyncFile().syncToDevice(copyData.getTarget());

            ReturnData returnData = new ReturnData("success", 200);

            String json = FastTransJson.toJson(returnData);

            responseData.createJson(json);
            return responseData;
        } else {
            ResponseData responseData = new ResponseData();

            ReturnData returnData = new ReturnData("failed", 500);

            String json = FastTransJson.toJson(returnData);

            responseData.createJson(json);
            return responseData;
        }
    }

    @Override
    public ResponseData importFile(RequestData request) {
        return fileOperation.importFile(request);
    }

    private boolean syncToDevice(String path) {
        // Hands the file to a scanner client built with the application context; its completion
        // callback is empty, the client object is not kept, and the method returns true whatever
        // the outcome.
        Context context = MainApplication.getContext();
        File file = new File(path);
        @SuppressWarnings("unused")
        IMBMediaScannerConnectionClient scannerClient = new IMBMediaScannerConnectionClient(context, file, null) {

            @Override
            public void onScanFileCompleted(String scanPath, Uri uri) {
            }
        };
        return true;
    }

    @Override
    public ResponseData exportFile(RequestData request) {
        // Any exception from the export path is printed and turned into the standard export error
        // response, so the caller never sees the exception itself.
        try {
            return fileOperation.exportFile(request);
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseError().exportFile();

        }
    }

    @Override
    public ResponseData play(RequestData request) {
        return fileOperation.play(request);
    }


    @Override
    public ResponseData list(RequestData request) {
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();

        Type fileListRequest = new TypeToken<FileListRequestData>() {
        }.getType();
        FileListRequestData fileListRequestData = gson.fromJson(request.getJson(), fileListRequest);


        String startStr = fileListRequestData.getStart();
        String countStr = fileListRequestData.getCount();
        String parentId = fileListRequestData.getParentId();


        //invalid parentId for rootDirectory to use externadStorage

        if (FileUtil.isRootDirectory(parentId)) {
            // A parent id that FileUtil treats as the root directory is replaced by the external
            // storage path, so clients can browse from the top without knowing the device path.
            parentId = Environment.getExternalStorageDirectory().getPath();
        }


        File parent = new File(parentId);
        boolean flag = parent.exists();
        // A parent that does not exist gets a not-found response before any listing is attempted.
        if (!flag) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }


        List<String> files = FileUtil.list(parentId);


        ResponseListData responseListData = new ResponseListData<FileMetaData>();

        List<FileMetaData> fileMetaDataList = new ArrayList<>();


        boolean shouldContinueReturn = false;
        if (files == null || files.size() < 0) {
            files = new ArrayList<>();
            responseListData.setStart(-1);
            shouldContinueReturn = true;
        }


        // start and count arrive as strings in the body; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int start = Integer.parseInt(startStr);
        int count = Integer.parseInt(countStr);

        //when startIndex more than the maxIndex, means we have loaded and return.
        if (start >= files.size()) {
            responseListData.setStart(-1);
            shouldContinueReturn = true;
        }

        if (!shouldContinueReturn) {


            List<String> wantedList;
            // Worked example with 25 entries and count 10: start 0 returns entries 0 to 9 and the
            // next start 10; start 20 takes the else branch, returns entries 20 to 24 and the next
            // start -1.
            if ((start + count) <= files.size()) {
                wantedList = files.subList(start, start + count);
                responseListData.setStart(start + count);
            } else {
                wantedList = files.subList(start, files.size());
                responseListData.setStart(-1);
            }

            FileMetaData fileMetaData;
            if (wantedList != null) {
                for (String fileName : wantedList) {
                    String filePath = FileUtil.combine(parentId, fileName);
                    fileMetaData = buildFileMeta.getFileMetaData(filePath);
                    // Entries whose metadata cannot be built are dropped, so a page may hold fewer
                    // than count items even though the next start still advances by count.
                    if (fileMetaData != null) {
                        fileMetaDataList.add(fileMetaData);
                    }
                }
            }
        }


        responseListData.setDataList(fileMetaDataList);
        responseData.createJson(gson.toJson(responseListData));
        return responseData;
    }

    /**
     * Deletes the requested files and returns the ids of those deleted.
     *
     * @param
     * @return
     */
    @Override
    public ResponseData delete(RequestData request) {
        Gson gson = new Gson();

        Type fileDeleteRequestDataObject = new TypeToken<FileDeleteRequestData>() {
        }.getType();
        // The body lists items whose file ids are passed directly to FileUtil.delete.
        FileDeleteRequestData fileDeleteRequestData = gson.fromJson(request.getJson(), fileDeleteRequestDataObject);

        List<FileDeleteItemRequestData> data = fileDeleteRequestData.getDelFileData();


        // Only ids whose deletion returned true go into the reply, a JSON array of strings, so the
        // client can find the failures by comparing it with what it sent.
        List<String> delIds = new ArrayList<>();
        if (data != null) {
            for (FileDeleteItemRequestData deleteFileDescDatum : data) {
                String fileId = deleteFileDescDatum.getFileId();
                boolean flag = FileUtil.delete(fileId);
                if (flag) {
                    delIds.add(fileId);
                }
            }
        }
        ResponseData responseData = new ResponseData();
        String delIdsJson = gson.toJson(delIds);
        responseData.createJson(delIdsJson);


        return responseData;
    }

    @Override
    public ResponseData createFolder(RequestData request) {
        Gson gson = new Gson();
        Type folderCreateRequest = new TypeToken<FolderCreateRequestData>() {
        }.getType();

        FolderCreateRequestData requestData = gson.fromJson(request.getJson(), folderCreateRequest);

        //invalid parentId for rootDirectory to use externadStorage
        String parentId = requestData.getParentId();
        // The same root-directory substitution as in list applies, so "root" folders are created
        // under external storage.
        if (FileUtil.isRootDirectory(parentId)) {
            parentId = Environment.getExternalStorageDirectory().getPath();
        }
        String fileName = requestData.getFileName();


        ResponseData responseData = new ResponseData();

        boolean flag = FileUtil.createFolder(parentId, fileName);
        // On success the reply is the new folder's metadata; if FileUtil.createFolder returns
        // false the reply is always a conflict error, whatever the cause of the failure.
        if (flag) {
            String newFilePath = FileUtil.combine(parentId, fileName);
            FileMetaData fileMetaData = buildFileMeta.getFileMetaData(newFilePath);
            responseData.createJson(gson.toJson(fileMetaData));
        } else {
            BuildErrorMessage.conflictError(responseData, gson);
        }

        return responseData;
    }

    @Override
    public ResponseData preparePack(RequestData request) {
        Gson gson = new Gson();
        Type requestType = new TypeToken<FilePrePackRequestData>() {
        }.getType();
        FilePrePackRequestData filePrePackRequestData = gson.fromJson(request.getJson(), requestType);
        // A fresh GUID keys the requested folder list in PackConfig; the client must send this id
        // back as the "sessionId" of a pack request to receive the archive.
        String id = GenerateUniqueId.getGuid();
        PackConfig.getInstance().put(id, filePrePackRequestData.getPackFileData());

        PreparePackData preparePackData = new PreparePackData();
        preparePackData.setSessionId(id);

        ResponseData responseData = new ResponseData();
        String json = gson.toJson(preparePackData);
        responseData.createJson(json);

        return responseData;
    }

    /**
     * Streams the folders registered by preparePack as a zip archive.
     *
     * @param request
     * @return
     */
    @Override
    public ResponseData pack(RequestData request) {
        Map<String, String> parameters = request.getParameters();
        String id = parameters.get("sessionId");


        // remove() rather than get() makes each session id usable once: a second pack with the
        // same id finds nothing and returns null, as does an unknown id or an empty list.
        List<String> needzipFolder = PackConfig.getInstance().remove(id);
        if (needzipFolder == null || needzipFolder.size() == 0) {
            return null;
        }
        // The reply streams pipeIn to the client while a background thread writes the zip into the
        // connected pipeOut, so the archive is never held whole in memory or on disk.
        PipedInputStream pipeIn = new PipedInputStream();

        PipedOutputStream pipeOut;
        ZipOutputStream zos = null;
        ByteArrayOutputStreamToInputStream bufferStream = null;

        try {
            pipeOut = new PipedOutputStream(pipeIn);
            bufferStream = new ByteArrayOutputStreamToInputStream(pipeOut);
            zos = new ZipOutputStream(bufferStream);

            ZipOutputStream finalZos = zos;
            ByteArrayOutputStreamToInputStream finalBufferStream = bufferStream;
            // Zipping runs off the request thread because a piped stream blocks its writer until
            // the reader drains it; writing on this thread before returning pipeIn would stall
            // once the pipe buffer filled.
            new Thread(() -> {

                try {

                    for (String next : needzipFolder) {

                        ZipUtil.zipFolder(next, finalZos);
                    }
                    LogMessagerUtil.logDebug(TAG, "pack finished");
                } catch (IOException e) {
                    LogMessagerUtil.logERROR("", "" + e.getMessage());
                } finally {
                    try {
                        // The zip stream is closed first so its trailing entries reach the pipe;
                        // closing pipeOut afterwards gives the reader end-of-stream, and an
                        // IOException during zipping still reaches these closes.
                        finalZos.close();
                        pipeOut.close();
                        finalBufferStream.close();
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (IOException e) {
            System.out.println(TAG + ":" + e.getMessage());
        }


        // The download name is "pic_droidkit_" plus TimeUtil.getNow() plus ".zip", sent as an
        // attachment disposition.
        StringBuilder sb = new StringBuilder();
        sb.append("attachment;");
        sb.append("filename=");
        sb.append("pic_droidkit_");
        sb.append(TimeUtil.getNow());
        sb.append(".zip");


        String disposition = sb.toString();
        ResponseData responseData = new ResponseData();
        responseData.addHeader("Content-Disposition", disposition);
        // INPUTSTREAM type tells the server to send the piped stream as the body instead of JSON.
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(pipeIn);
        return responseData;
    }

    public ResponseData search(RequestData request) {
        // Parses the search criteria from the body and runs the search overload below.
        Gson gson = new Gson();
        Type fileSearchDataType = new TypeToken<FileSearchData>() {
        }.getType();
        FileSearchData fileSearchData = gson.fromJson(request.getJson(), fileSearchDataType);
        return search(fileSearchData);
    }

    public ResponseData search(FileSearchData searchData) {
        ResponseListData responseListData = new ResponseListData<>();

        try {


            // Searches in windows and keeps asking for the next window until one has results or
            // the start index reaches -1, so a client never receives an empty page while matches
            // may still lie further on.
            FileSearchModel fileSearchModel = new FileSearchModel();

            do {
                fileSearchModel.buildResponseListData(searchData, responseListData);
                //when result is not complete  we should not return to client ,we should go on .
                if (responseListData.getDataList() != null && responseListData.getDataList().size() > 0) {
                    break;
                }
                // The next window begins where the last one ended; buildResponseListData is given
                // the start that it reported.
                searchData.setStart(String.valueOf(responseListData.getStart()));
            } while (responseListData.getStart() != -1);
        } catch (Exception exception) {
            LogMessagerUtil.logERROR(TAG, "search file ex:" + exception.getMessage());
            responseListData.setStart(-1);
            responseListData.setDataList(new ArrayList());
        }

        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(responseListData));

        return responseData;
    }

    public ResponseData rename(RequestData request) {
        Gson gson = new Gson();
        Type requestType = new TypeToken<FileRenameRequestData>() {
        }.getType();

        FileRenameRequestData requestData = gson.fromJson(request.getJson(), requestType);

        String oriPath = requestData.getOriPath();
        String desPath = requestData.getDesPath();

        // Rename is a single File.renameTo: a missing source gives not-found, an existing
        // destination gives conflict, so nothing is ever overwritten.
        File oriFile = new File(oriPath);
        File desFile = new File(desPath);


        ResponseData responseData = new ResponseData();
        if (!oriFile.exists()) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }

        if (desFile.exists()) {
            BuildErrorMessage.conflictError(responseData, gson);
            return responseData;
        }

        boolean flag;
        try {
            flag = oriFile.renameTo(desFile);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "rename file ex:" + e.getMessage());
            flag = false;
        }
        // renameTo returns false rather than throwing in most failure cases, and both that and any
        // caught exception end in an internal error.
        if (!flag) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }

        // The reply describes the file at its new path.
        FileMetaData fileMetaData = buildFileMeta.getFileMetaData(requestData.getDesPath());
        responseData.createJson(gson.toJson(fileMetaData));


        return responseData;
    }

    public ResponseData move(RequestData request) {
        Gson gson = new Gson();
        Type requestType = new TypeToken<FileMoveRequestData>() {
        }.getType();

        FileMoveRequestData requestData = gson.fromJson(request.getJson(), requestType);

        String oriPath = requestData.getOriPath();
        String desPath = requestData.getDesPath();

        // The same checks as rename apply first: the source must exist and the destination must
        // not.
        File oriFile = new File(oriPath);
        File desFile = new File(desPath);


        ResponseData responseData = new ResponseData();
        if (!oriFile.exists()) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }

        if (desFile.exists()) {
            BuildErrorMessage.conflictError(responseData, gson);
            return responseData;
        }

        boolean isFile = oriFile.isFile();
        boolean flag;
        // A plain rename is tried first; when it fails, for example across storage volumes, the
        // data is copied as a file or a whole folder instead.
        if (oriFile.renameTo(desFile)) {
            flag = true;
        } else if (isFile) {
            flag = FileUtil.copyFile(oriPath, desPath);
        } else {
            flag = FileUtil.copyFolder(oriPath, desPath);
        }
        // After a successful rename the source no longer exists, so the delete only runs after a
        // copy; if that delete fails the move is reported as an internal error even though the
        // copy exists at the destination.
        if (flag && oriFile.exists()) {
            flag = FileUtil.delete(oriPath);
        }
        if (!flag) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }

        // The reply carries the metadata of the destination path.
        FileMetaData fileMetaData = buildFileMeta.getFileMetaData(requestData.getDesPath());
        responseData.createJson(gson.toJson(fileMetaData));


        return responseData;
    }

}
