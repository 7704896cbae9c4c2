/*
 * Builds the four-tab main screen and switches between its fragments while holding a binding to
 * PerpareDataService, whose instance is published in mService. onCreate binds the service, builds
 * each tab view in code and selects the tab named by the intent. Clicks and later intents go
 * through selectTab, which hides the current fragment and adds or shows the chosen one. The static
 * running flag is true from onCreate until onDestroy.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.main.MainDiscoverFragment;
import com.tormedex.fragment.main.MainPersonalFragment;
import com.tormedex.fragment.main.MainShelfFragment;
import com.tormedex.fragment.main.MainStoreFragment;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.DensityUtil;
import com.tormedex.view.BookStoreTableHostImgView;
import com.tormedex.view.LineVerticalView;

/**
 * The main screen: four tabs (shelf, store, discover, personal) over one fragment each. The int
 * extra "selectTab" picks the tab.
 */
public class Main2Activity extends FragmentActivity implements View.OnClickListener {

    /**
     * The three arrays are indexed by tab position and must stay in the same order as
     * createFragment's cases: 0 shelf, 1 store, 2 discover, 3 personal.
     */
    private static final String[] TAB_SKIN_KEYS = {"main_tab_shelf", "main_tab_store", "main_tab_discover",
            "main_tab_personal"};
    private static final int[] TAB_ICONS = {R.drawable.main_tab_shelf, R.drawable.main_tab_store,
            R.drawable.main_tab_discover, R.drawable.main_tab_personal};
    private static final int[] TAB_NAMES = {R.string.main_tab_shelf, R.string.main_tab_store,
            R.string.main_tab_discover, R.string.main_tab_personal};

    private static boolean activityRunning;

    /** The bound chapter loader; null until the binding connects and after it drops. */
    public PerpareDataService mService;

    private final Fragment[] fragments = new Fragment[4];
    private final View[] tabs = new View[4];
    private int currentTab = -1;
    private ProgressDialog dialog;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((PerpareDataService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public static boolean isActivityRunning() {
        return activityRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main2);
        activityRunning = true;
        bindService(new Intent(this, PerpareDataService.class), connection, Context.BIND_AUTO_CREATE);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabs.length; i++) {
            if (i > 0) {
                // A 1-pixel divider goes before every tab but the first, so four tabs get three
                // dividers.
                tabBar.addView(new LineVerticalView(this), new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            tabs[i] = createTab(i);
            // Width 0 with weight 1 makes the tabs split the bar's width equally.
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(getIntent().getIntExtra("selectTab", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The old tab is the default, so an intent without the extra hits the index == currentTab
        // check and changes nothing.
        selectTab(intent.getIntExtra("selectTab", currentTab));
    }

    private View createTab(int index) {
        LinearLayout tab = new LinearLayout(this);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setTag(index);
        tab.setOnClickListener(this);
        int iconSize = DensityUtil.dip2px(this, 24);
        BookStoreTableHostImgView icon = new BookStoreTableHostImgView(this, TAB_SKIN_KEYS[index], TAB_ICONS[index]);
        // Duplicating the parent's state lets the icon and the text follow the selected state that
        // selectTab sets on the tab, so the color state list and icon switch with it.
        icon.setDuplicateParentStateEnabled(true);
        tab.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView name = new TextView(this);
        name.setText(TAB_NAMES[index]);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
        name.setDuplicateParentStateEnabled(true);
        tab.addView(name);
        return tab;
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    /**
     * Shows the tab's fragment, creating it the first time, and marks its tab selected.
     */
    public void selectTab(int index) {
        // Out-of-range indexes and the tab already shown are ignored; e.g. selectTab(4) or a
        // repeat of the current tab returns without a transaction.
        if (index < 0 || index >= fragments.length || index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            // Hiding rather than removing keeps each fragment and its views alive, so returning to
            // a tab keeps its state.
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.main_content, fragments[index], fragments[index].getClass().getSimpleName());
        } else {
            transaction.show(fragments[index]);
        }
        // commitAllowingStateLoss lets the switch commit even after the activity's state has been
        // saved, such as from onNewIntent while stopped, at the cost of the change not being kept
        // in that saved state.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        currentTab = index;
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new MainShelfFragment();
            case 1:
                return new MainStoreFragment();
            case 2:
                return new MainDiscoverFragment();
            default:
                return new MainPersonalFragment();
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Opens the reader at the chapter.
     */
    public void intoReader(CatelogInfo catelog) {
        ReaderUtils.openBook(this, catelog, catelog.currentPos);
    }

    /**
     * Shows the loading dialog; callable from any thread.
     */
    public void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity's window may already be going away, so no dialog is shown
                // then.
                if (isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new ProgressDialog(Main2Activity.this);
                    // Created once and reused; not cancelable, so only dissMissDialog closes it.
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        });
    }

    /**
     * Hides the loading dialog; callable from any thread.
     */
    public void dissMissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Called on the UI thread here, so runOnUiThread runs the dismissal at once, before the
        // window is torn down.
        dissMissDialog();
        unbindService(connection);
        activityRunning = false;
        super.onDestroy();
    }

    /**
     * Results of requests the activity itself made for a tab (the avatar's crop page) go to the
     * personal tab; the fragments' own requests reach them through FragmentActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity puts a nonzero fragment index in the upper 16 bits of a
        // fragment's request code, so a zero upper half means the activity itself started the
        // request; e.g. code 5 is forwarded, 0x10005 is not.
        if ((requestCode >> 16) == 0 && fragments[3] != null) {
            fragments[3].onActivityResult(requestCode, resultCode, data);
        }
    }
}
