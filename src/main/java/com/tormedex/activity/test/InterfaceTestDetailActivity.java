/*
 * Shows one interface code taken from the intent extra "call" and, when its button is pressed,
 * sends that code to the server on a background task and shows the raw answer. The number comes
 * from the launching screen, which also supplies its description through
 * InterfaceTestActivity.describe. The views found in initView are the ones setListener wires up,
 * so initView has to run first. While a request is out, the send button stays disabled and the
 * answer box shows a waiting text; the button comes back once the answer or an error has been
 * written.
 */
package com.tormedex.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;
import com.tormedex.net.GiftTaskApi;

import app.network.TaskExecutor;

/**
 * One interface code (extra "call"): shows the code and its description and, on the button, sends
 * that call with the common parameters to the app's server and shows the raw answer.
 */
public class InterfaceTestDetailActivity extends AbsLoadActivity {

    private int call;
    private View btnBack;
    private View btnSend;
    private TextView tvAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, the code falls back to 0, and that is the code that gets shown
        // and sent.
        call = getIntent().getIntExtra("call", 0);
        setContentView(R.layout.ac_interface_test_detail);
    }

    @Override
    protected void initView() {
        btnBack = findViewById(R.id.btn_back);
        // The back button is made visible here, and its click in setListener closes the screen.
        btnBack.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.interface_test_detail);
        ((TextView) findViewById(R.id.tv_interface_call)).setText(call + ":" + InterfaceTestActivity.describe(call));
        btnSend = findViewById(R.id.btn_interface_send);
        tvAnswer = (TextView) findViewById(R.id.tv_interface_answer);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Disabling the button first means only one request per screen can be in flight; it is
        // enabled again only in the UI-thread block at the end.
        btnSend.setEnabled(false);
        tvAnswer.setText(R.string.interface_test_sending);
        // The network call is handed to TaskExecutor so that it does not run on the UI thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = GiftTaskApi.getInstance(getActivity()).postCall(String.valueOf(call));
                } catch (Exception e) {
                    // Any failure becomes the exception's text instead of escaping, so the answer
                    // view is still filled and the button is always re-enabled.
                    answer = e.toString();
                }
                // The answer is copied into a final local because the anonymous Runnable below can
                // only capture final variables.
                final String shown = answer;
                // Views may only be changed on the UI thread, so the result is posted back there
                // before it is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAnswer.setText(shown);
                        btnSend.setEnabled(true);
                    }
                });
            }
        });
    }
}
