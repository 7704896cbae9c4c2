/*
 * Shows an image from a file path, optionally cut to its centre square, and saves it on confirm.
 * onCreate decodes the file named by the "from" extra, crops it when "crop" is "true", and keeps
 * the result in image. The done button writes image to the "output" path through
 * ImageUtils.saveBitmap and returns that path with RESULT_OK, while cancel finishes with no result
 * set.
 */
package com.tormedex.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.utils.ImageUtils;

/**
 * Crops the image at the extra "from" to its centre square (extra "crop" "true") and, on "done",
 * writes it to the extra "output" and returns RESULT_OK.
 */
public class CropImageActivity extends Activity {

    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_crop_image);
        Bitmap from = BitmapFactory.decodeFile(getIntent().getStringExtra("from"));
        // decodeFile gives null for a path it cannot decode; the crop is then skipped and image
        // stays null.
        if (from != null && "true".equals(getIntent().getStringExtra("crop"))) {
            // The square's side is the shorter edge, centred on the longer one. Example: an
            // 800x600 image gives side 600, x offset (800-600)/2 = 100 and y offset 0, so the
            // 600x600 square starts at x = 100.
            int side = Math.min(from.getWidth(), from.getHeight());
            from = Bitmap.createBitmap(from, (from.getWidth() - side) / 2, (from.getHeight() - side) / 2, side, side);
        }
        image = from;
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(image);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.saveBitmap(image, getIntent().getStringExtra("output"))) {
                    setResult(RESULT_OK, new Intent().putExtra("output", getIntent().getStringExtra("output")));
                    finish();
                } else {
                    // On a failed save the activity stays open, so the user can press done again
                    // or cancel.
                    ToastUtils.show(CropImageActivity.this, getString(R.string.crop_fail), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
