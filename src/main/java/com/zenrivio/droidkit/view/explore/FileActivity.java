/*
 * Browses folders under external storage. folder holds the folder on show, load asks FilePresenter
 * for all of its entries, and list rebuilds the rows from the answer. Opening a folder, or
 * pressing Back, changes folder and loads again; at root, Back leaves the screen. Rename, delete
 * and new-folder all end in a reload. A new folder's path waits in added until list meets that
 * entry and highlights it once.
 */
package com.zenrivio.droidkit.view.explore;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.file.CFileModel;
import com.zenrivio.droidkit.presenter.FilePresenter;
import com.zenrivio.droidkit.view.viewinterface.IFileView;
import com.zenrivio.droidkit.viewmodel.manager.FileMetaViewData;
import com.zenrivio.droidkit.widget.FileInputNameDialog;
import com.zenrivio.droidkit.widget.ItemAddAnimatorView;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.io.File;
import java.io.InputStream;

/**
 * The phone's folders: a folder's files and folders; a folder opens, a file plays; rename, delete, a new
 * folder (highlighted when it appears) and search by name.
 */
public class FileActivity extends ExploreListActivity implements IFileView {
    /**
     * Names typed into the dialogs are cut at 255 characters.
     */
    private static final InputFilter[] NAME_FILTERS = {new InputFilter.LengthFilter(255)};
    private final FilePresenter<IFileView> presenter = new FilePresenter<>(this);
    /**
     * The same CFileModel serves the presenter and the direct createFolder and rename calls.
     */
    private final CFileModel model = new CFileModel();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Starts at root; only Back moves it upward, and Back stops at root.
     */
    private File folder = root;
    /**
     * Path of a folder just created; cleared once its row has been highlighted.
     */
    private String added;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_files);
        presenter.setModel(model);
        findViewById(R.id.new_folder).setOnClickListener(v -> FileInputNameDialog.start(this, NAME_FILTERS, R.string.new_folder, "",
                R.string.name_hint, name -> {
                    boolean made = model.createFolder(folder.getPath(), name);
                    if (made) {
                        // Set before load so that the reload can pick out the new row by its path.
                        added = new File(folder, name).getPath();
                        load();
                    }
                    // The lambda answers whether the folder was made; on failure nothing reloads.
                    return made;
                }));
        findViewById(R.id.search).setOnClickListener(v -> startActivity(new Intent(this, FileSearchActivity.class)
                .putExtra("title", getString(R.string.search))));
        load();
    }

    @Override
    public void onBackPressed() {
        // At root, Back closes the screen; inside a subfolder it moves one level up, for example
        // from root/Music/Rock to root/Music.
        if (folder.equals(root)) {
            super.onBackPressed();
        } else {
            folder = folder.getParentFile();
            load();
        }
    }

    private void load() {
        // At root the header shows the title extra; elsewhere it shows the folder's own name.
        title.setText(folder.equals(root) ? getIntent().getStringExtra("title") : folder.getName());
        FileListRequestData request = new FileListRequestData();
        // The folder path serves as its id; start 0 and a count of Integer.MAX_VALUE ask for every
        // entry in one page.
        request.setParentId(folder.getPath());
        request.setStart("0");
        request.setCount(String.valueOf(Integer.MAX_VALUE));
        presenter.list(request);
    }

    @Override
    public void list(Object result) {
        list.removeAllViews();
        // The result is cast to a ResponseListData of FileMetaData; the file ids are paths, which
        // open and added depend on.
        for (FileMetaData data : ((ResponseListData<FileMetaData>) result).getDataList()) {
            LinearLayout row = addRow(data.isFolder() ? R.mipmap.device_folder : R.mipmap.documents_other, data.getFileName(), v -> open(data),
                    v -> choose(data.getFileName(), new int[]{R.string.rename, R.string.delete}, which -> {
                        // In the long-press menu, index 0 renames and any other index deletes.
                        if (which == 0) {
                            FileInputNameDialog.start(this, NAME_FILTERS, R.string.rename, data.getFileName(), R.string.name_hint,
                                    name -> model.rename(data.getFileId(), name) && reload());
                        } else {
                            // The file id goes as both the id and the url of the request; the list
                            // reloads in delete once the presenter reports back.
                            presenter.delete(deleteRequest(data.getFileId(), data.getFileId()));
                        }
                    }));
            // Folders keep the folder icon; a file shows a thumbnail only when the presenter
            // returns a stream, and otherwise keeps documents_other.
            InputStream thumbnail = data.isFolder() ? null : presenter.thumbnail(data.getFileId());
            if (thumbnail != null) {
                icon(row).setImageBitmap(BitmapFactory.decodeStream(thumbnail));
            }
            // Compared with the path saved when the folder was made, then cleared at once, so a
            // later reload does not highlight the row again.
            if (data.getFileId().equals(added)) {
                added = null;
                highlight(row);
            }
        }
    }

    @Override
    public void delete() {
        load();
    }

    private boolean reload() {
        load();
        return true;
    }

    private void open(FileMetaData data) {
        if (data.isFolder()) {
            // Folder ids are paths, so the new folder is a File on that path.
            folder = new File(data.getFileId());
            load();
        } else {
            FileMetaViewData viewData = new FileMetaViewData();
            viewData.setFileId(data.getFileId());
            presenter.play(this, viewData);
        }
    }

    /**
     * The row gets ItemAddAnimatorView's border drawn around it.
     */
    private void highlight(LinearLayout row) {
        // The row is swapped, at its own index, for a frame that holds the row with the animator
        // on top at the same size.
        int index = list.indexOfChild(row);
        list.removeView(row);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(row);
        ItemAddAnimatorView animator = new ItemAddAnimatorView(this);
        frame.addView(animator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.addView(frame, index);
        animator.startAnim();
    }
}
