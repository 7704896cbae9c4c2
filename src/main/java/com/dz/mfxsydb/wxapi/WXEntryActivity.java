/*
 * WeChat entry activity for this package; all handling comes from the inherited base class.
 */
package com.dz.mfxsydb.wxapi;

import android.os.Bundle;

import com.tormedex.BaseWXEnTryActivity;

public class WXEntryActivity extends BaseWXEnTryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
