/*
 * A row in the local file list showing a file or folder with its name, a size or item count, and
 * either a selection checkbox or an imported label. create inflates the layout and binds the
 * children; setData resets the row, then fills it from a FileInformationBean.
 */
package com.tormedex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.utils.FileSizeUtils;

/**
 * 本地文件item 
 */
public class LocalFileItemView extends RelativeLayout {

    private Context context;

    private TextView nameText;
    private TextView sizeText;
    private ImageView iconImage;
    /**
     * setData overwrites this checkbox's visibility and checked state on each bind, so changes
     * made through the public field last only until the next setData.
     */
    public CheckBox checkBox;
    private TextView importedText;

    public LocalFileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static LocalFileItemView create(Context context) {
        LocalFileItemView fileItemView = (LocalFileItemView) LayoutInflater.from(context).inflate(R.layout.item_upload, null);
        fileItemView.initViews();
        return fileItemView;
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.textview_upload_title);
        sizeText = (TextView) findViewById(R.id.textview_upload_num);
        iconImage = (ImageView) findViewById(R.id.imageview_upload_file_img);
        checkBox = (CheckBox) findViewById(R.id.checkbox_uploadfile_file);
        importedText = (TextView) findViewById(R.id.textview_imported);
    }

    /**
     * The icon is not reset, so a null bean or one with an empty name leaves the previous icon
     * beside blank text with no checkbox.
     */
    private void resetViews() {
        checkBox.setVisibility(View.GONE);
        checkBox.setChecked(false);
        nameText.setText("");
        sizeText.setText("");
        importedText.setVisibility(GONE);
    }

    public void setData(FileInformationBean fileInfo) {
        resetViews();
        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.getFileName())) {
            // Files show their byte size through FileSizeUtils.formatSize; folders show
            // getFileNums as given.
            if (!fileInfo.isDir()) {
                iconImage.setBackgroundResource(R.drawable.shelf_upload_file_icon);
                sizeText.setText(FileSizeUtils.formatSize(fileInfo.getSize()) + "");
            } else {
                iconImage.setBackgroundResource(R.drawable.shelf_upload_filedir_icon);
                sizeText.setText(fileInfo.getFileNums());
            }
            nameText.setText(fileInfo.getFileName());
            // An imported file hides the checkbox and shows the label, and its checked flag is not
            // applied, so the box stays unchecked from the reset.
            if (fileInfo.getHasBeenImported()) {
                checkBox.setVisibility(GONE);
                importedText.setVisibility(View.VISIBLE);
            } else {
                // For a file not yet imported, the checkbox's visibility and state both follow the
                // bean's flags.
                if (fileInfo.isBlnIsCheckBoxShow()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                if (fileInfo.isBlnIsChecked()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
    }
}
