/*
 * Lists the chapters stored for a book by name and scrolls to the one being read. A tap returns
 * that chapter's CatelogInfo as the result, which the reader then opens at its start.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The open book's chapter list (extras "bookId", "catelogId" the chapter being read); a tap
 * hands the chapter back as the result's "catelog".
 */
public class ReaderCatelogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reader_catelog);
        final List<CatelogInfo> chapters = BookDbHelper.queryCatelogs(this, getIntent().getStringExtra("bookId"));
        List<String> names = new ArrayList<String>();
        // Stays 0, the top of the list, when the current chapter id is not found.
        int current = 0;
        for (int i = 0; i < chapters.size(); i++) {
            // Names are added in the same order as chapters, so a list position indexes both.
            names.add(chapters.get(i).catelogname);
            if (chapters.get(i).catelogid.equals(getIntent().getStringExtra("catelogId"))) {
                current = i;
            }
        }
        ListView list = (ListView) findViewById(R.id.lv_reader_catelog);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // Scrolls the list so the chapter being read is at the top.
        list.setSelection(current);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chapter object goes back as a serializable extra under the key the reader
                // reads.
                setResult(RESULT_OK, new Intent().putExtra("catelog", chapters.get(position)));
                finish();
            }
        });
    }
}
