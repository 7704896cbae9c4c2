package com.tormedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat's callback entry: takes the response WeChat hands back in the intent (its error code
 * in "_wxapi_baseresp_errcode": 0 done, -2 cancelled, else failed), broadcasts it to the app as
 * AppConst.WECHAT_CALLBACK_ACTION with "err_code" 0 (done), 1 (cancelled) or 2 (failed), and
 * finishes.
 */
public class BaseWXEnTryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent, so a later getIntent sees this response, not the first one.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent != null && intent.hasExtra("_wxapi_baseresp_errcode")) {
            // A value that is not an int reads as -1 and is reported as failed.
            int code = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
            Intent result = new Intent(AppConst.WECHAT_CALLBACK_ACTION);
            // A broadcast carrying a category reaches only receivers whose filter lists that
            // category, so they must include DEFAULT.
            result.addCategory(Intent.CATEGORY_DEFAULT);
            // 0 stays 0, -2 becomes 1, and every other code becomes 2.
            result.putExtra("err_code", code == 0 ? 0 : code == -2 ? 1 : 2);
            sendBroadcast(result);
        }
        // Finishes even without a response, so this entry never stays on screen.
        finish();
    }
}
