/*
 * Offers the camera or the album as the source of an avatar and starts the chosen activity through
 * the given fragment, so the result reaches that fragment's onActivityResult with request code 161
 * for the camera or 160 for the album. Every button closes the dialog first; cancel does nothing
 * more.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dz.mfxsydb.R;
import com.iss.app.BaseDialog;
import com.tormedex.AppContext;

import java.io.File;

/**
 * Picks where the avatar comes from: the camera (request 161, the photo written to
 * AppContext.IMAGE_FILE_SAVE_PATH) or the album (request 160); the fragment hears the result.
 */
public class AvatarSelectDialog extends BaseDialog implements View.OnClickListener {

    private final Fragment fragment;

    public AvatarSelectDialog(Activity activity, Fragment fragment) {
        super(activity, R.style.dialog_normal);
        this.fragment = fragment;
        setContentView(R.layout.dialog_avatar_select);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_avatar_camera).setOnClickListener(this);
        findViewById(R.id.btn_avatar_album).setOnClickListener(this);
        findViewById(R.id.btn_avatar_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs for every button, so cancel needs no branch of its own.
        dismiss();
        if (v.getId() == R.id.btn_avatar_camera) {
            File photo = new File(AppContext.IMAGE_FILE_SAVE_PATH);
            // The camera app writes its photo to this path through EXTRA_OUTPUT, so the parent
            // folders are created before it starts.
            photo.getParentFile().mkdirs();
            // Started through the fragment, not the activity, so the result comes back to the
            // fragment.
            fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), 161);
        } else if (v.getId() == R.id.btn_avatar_album) {
            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 160);
        }
    }
}
