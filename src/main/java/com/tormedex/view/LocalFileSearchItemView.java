/*
 * A row in the local file search results with a title, a raw size and a checkbox; create inflates
 * it and binds the children, and setData clears then fills them from a FileInformationBean.
 */
package com.tormedex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.FileInformationBean;

/**
 * 本地文件搜索item 
 */
public class LocalFileSearchItemView extends RelativeLayout {

    private Context context;

    private TextView titleText;
    private CheckBox checkBox;
    private TextView sizeText;

    public LocalFileSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static LocalFileSearchItemView create(Context context) {
        LocalFileSearchItemView fileSearchItemView = (LocalFileSearchItemView) LayoutInflater.from(context).inflate(R.layout.item_search_upload, null);
        fileSearchItemView.initViews();
        return fileSearchItemView;
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.textview_upload_select_title);
        checkBox = (CheckBox) findViewById(R.id.checkbox_upload_file_check);
        sizeText = (TextView) findViewById(R.id.textview_upload_select_size);
    }

    private void resetViews() {
        titleText.setText("");
        sizeText.setText("");
        checkBox.setChecked(false);
    }

    public void setData(FileInformationBean fileInformationBean) {
        resetViews();
        // Only beans with a non-empty name and a non-zero size are shown; any other input leaves
        // the row blank and unchecked.
        if (fileInformationBean != null && !TextUtils.isEmpty(fileInformationBean.getFileName()) && fileInformationBean.getSize() != 0) {
            titleText.setText(fileInformationBean.getFileName());
            // The size is printed as the bare number, without the unit formatting used elsewhere.
            sizeText.setText(fileInformationBean.getSize() + "");
            checkBox.setChecked(fileInformationBean.isBlnIsChecked());
        }
    }
}
