/*
 * Keeps one list, items, that is refilled either by browse for a single folder or by searchTxt for
 * a recursive .txt search. One set of checked paths outlives both, so files checked in one folder
 * stay checked after moving to another. shown is the filter and sort used by both modes. bean
 * marks files already stored under their path and restores their checked state from the set.
 * importChecked writes one book row and one chapter row per checked path, then closes the screen.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.view.LocalFileItemView;
import com.tormedex.view.LocalFileSearchItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Imports .txt files of external storage onto the shelf as local books (bookfrom 2, one chapter
 * whose path is the file; the book id is the path). Browses the folders, or in search mode lists
 * the .txt files found under the current folder; the checked files are imported.
 */
public class ImportLocalBooksActivity extends AbsLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * External storage's root; going back stops climbing here.
     */
    private File root;
    private File current;
    /**
     * Also picks the row view type in FileAdapter.
     */
    private boolean searchMode;
    private final List<FileInformationBean> items = new ArrayList<FileInformationBean>();
    /**
     * Holds paths rather than beans, so the checks survive items being rebuilt.
     */
    private final Set<String> checked = new HashSet<String>();
    private final FileAdapter adapter = new FileAdapter();

    private TextView back;
    private TextView search;
    private TextView pathText;
    private ListView listView;
    private Button importButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_import_local);
    }

    @Override
    protected void initView() {
        back = (TextView) findViewById(R.id.tv_import_back);
        search = (TextView) findViewById(R.id.tv_import_search);
        pathText = (TextView) findViewById(R.id.tv_import_path);
        listView = (ListView) findViewById(R.id.lv_import);
        importButton = (Button) findViewById(R.id.btn_import);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        root = Environment.getExternalStorageDirectory();
        browse(root);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        importButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            // Routed through onBackPressed so the button behaves like the system back key.
            onBackPressed();
        } else if (v == search) {
            if (searchMode) {
                // In search mode the same button returns to the folder that was being browsed.
                browse(current);
            } else {
                searchTxt();
            }
        } else if (v == importButton) {
            importChecked();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInformationBean item = items.get(position);
        if (item.isDir()) {
            browse(new File(item.getPath()));
        } else {
            toggle(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode, then climbs one folder at a time up to root, and only
        // then closes.
        if (searchMode) {
            browse(current);
        } else if (!current.equals(root) && current.getParentFile() != null) {
            browse(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    /** Lists the folder's folders and .txt files, folders first. */
    private void browse(File dir) {
        searchMode = false;
        current = dir;
        items.clear();
        for (File file : shown(dir)) {
            FileInformationBean item = bean(file);
            if (item.isDir()) {
                // Counts the entries one level down, which costs one listFiles per subfolder
                // shown.
                item.setFileNums(getString(R.string.import_folder_count, shown(file).size()));
            }
            items.add(item);
        }
        search.setText(R.string.import_search);
        pathText.setText(dir.getAbsolutePath());
        refresh();
    }

    /** Lists the .txt files under the current folder, found off the main thread. */
    private void searchTxt() {
        searchMode = true;
        items.clear();
        search.setText(R.string.import_browse);
        pathText.setText(R.string.import_searching);
        refresh();
        // Captured so the result can be matched against the folder when it arrives.
        final File dir = current;
        new Thread() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<File>();
                // Walks the folders on a plain thread; found is touched only by this thread until
                // it is handed to the UI thread.
                collectTxt(dir, found);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results are dropped if the user returned to browsing, moved to another
                        // folder, or is leaving.
                        if (!searchMode || dir != current || isFinishing()) {
                            return;
                        }
                        for (File file : found) {
                            items.add(bean(file));
                        }
                        pathText.setText(getString(R.string.import_found, found.size()));
                        refresh();
                    }
                });
            }
        }.start();
    }

    private void collectTxt(File dir, List<File> found) {
        // Depth-first over every visible folder, in shown's order; hidden folders are never
        // entered.
        for (File file : shown(dir)) {
            if (file.isDirectory()) {
                collectTxt(file, found);
            } else {
                found.add(file);
            }
        }
    }

    /** The folder's visible folders and .txt files, folders first, each by name. */
    private static List<File> shown(File dir) {
        List<File> list = new ArrayList<File>();
        // listFiles gives null for an unreadable folder, which yields an empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // Names starting with a dot are skipped, and .txt is matched ignoring case, so
                // "A.TXT" counts.
                if (!name.startsWith(".") && (file.isDirectory() || name.toLowerCase().endsWith(".txt"))) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come before files, then everything is sorted by name ignoring case.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    private FileInformationBean bean(File file) {
        FileInformationBean item = new FileInformationBean(file);
        if (!item.isDir()) {
            // A file counts as imported when a book row with its path as id exists; such files
            // ignore taps in toggle.
            item.setHasBeenImported(BookDbHelper.queryBook(this, item.getPath()) != null);
            item.setBlnIsCheckBoxShow(true);
            item.setBlnIsChecked(checked.contains(item.getPath()));
        }
        return item;
    }

    private void toggle(FileInformationBean item) {
        if (item.getHasBeenImported()) {
            return;
        }
        item.setBlnIsChecked(!item.isBlnIsChecked());
        if (item.isBlnIsChecked()) {
            checked.add(item.getPath());
        } else {
            checked.remove(item.getPath());
        }
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The button shows the checked count and is disabled at zero.
        importButton.setText(getString(R.string.import_button, checked.size()));
        importButton.setEnabled(!checked.isEmpty());
    }

    /** Puts each checked file on the shelf as a local book with one chapter: the file itself. */
    private void importChecked() {
        for (String path : checked) {
            String name = new File(path).getName();
            BookInfo book = new BookInfo();
            book.bookid = path;
            // Drops the last four characters; shown lets through only names ending in .txt in any
            // case, so "Notes.TXT" gives "Notes".
            book.bookname = name.substring(0, name.length() - ".txt".length());
            book.bookfrom = 2;
            // "0" matches the id of the single chapter row added below.
            book.currentCatelogId = "0";
            book.hasRead = 0;
            book.isShelf = 1;
            BookDbHelper.addBook(this, book);
            // Keyed by the path as book id and "0" as chapter id, with the file itself as the
            // chapter's path.
            CatelogInfo chapter = new CatelogInfo(path, "0");
            chapter.catelogname = book.bookname;
            chapter.path = path;
            chapter.ispay = "1";
            chapter.isalreadypay = "0";
            chapter.isdownload = "0";
            BookDbHelper.addCatelog(this, chapter);
        }
        ToastUtils.showToast(this, getString(R.string.import_done, checked.size()), Toast.LENGTH_SHORT);
        finish();
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row types, so a recycled view matches the current mode.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return searchMode ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FileInformationBean item = items.get(position);
            if (searchMode) {
                // Only a row of the search class is reused; anything else is replaced with a new
                // one.
                LocalFileSearchItemView row = convertView instanceof LocalFileSearchItemView
                        ? (LocalFileSearchItemView) convertView : LocalFileSearchItemView.create(ImportLocalBooksActivity.this);
                row.setData(item);
                return row;
            }
            LocalFileItemView row = convertView instanceof LocalFileItemView
                    ? (LocalFileItemView) convertView : LocalFileItemView.create(ImportLocalBooksActivity.this);
            row.setData(item);
            // The checkbox gets a fresh listener on each bind, so a recycled row toggles its
            // current item; search rows get no such listener here.
            row.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(item);
                }
            });
            return row;
        }
    }
}
