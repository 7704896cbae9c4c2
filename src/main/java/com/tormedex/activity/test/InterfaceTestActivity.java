/*
 * Debug screen that, depending on the int extra under ListAvtivityType (default 1), lists either
 * interface request codes with their descriptions or installed packages with a search box.
 * contentType is read in onCreate, and initView, initData and setListener all branch on it. Mode 1
 * uses InterfaceTestAdapter over map and list, and a click opens InterfaceTestDetailActivity with
 * the clicked code. Mode 2 builds showList from installedPkgs, filters it as the search text
 * changes, and a click shows a dialog of package and application details. Each PostionValue keeps
 * its package's index in installedPkgs, so filtered rows still resolve to the right package.
 */
package com.tormedex.activity.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;
import com.tormedex.lib.utils.alog;
import com.dalreren.recharge.utils.SystemUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InterfaceTestActivity extends AbsLoadActivity {
    /**
     * Intent extra key for the mode: 1 selects the interface-code list and 2 the app list. Any
     * other value leaves the list with no adapter and no click action.
     */
    public static final String ListAvtivityType = "InterfaceTestActivityType";
    /**
     * map holds code to description and list holds the same codes in display order; initMap fills
     * both.
     */
    private HashMap<Integer, String> map = new HashMap<>();
    private List<Integer> list = new ArrayList<>();
    private ListView lv_interface_test;
    private View bt_back;
    private TextView title_text;
    private int contentType; //1接口测试。2app包名列表
    /**
     * Filled in mode 2 only; every PostionValue.position is an index into this list.
     */
    private List<PackageInfo> installedPkgs;
    private EditText edittext_search; // 搜索框
    private RelativeLayout rl_search_frame;
    private ImageView imageview_search;
    /**
     * Full unfiltered app rows built in initData; updateSearchListView reads from it, builds new
     * lists and never changes it.
     */
    private ArrayList<PostionValue> showList;
    private AppListAdapter appListAdapter;

    /**
     * Formats epoch millis as yyyy-MM-dd HH:mm:ss in the default time zone; if formatting throws,
     * returns the raw number with a marker, e.g. 1234 becomes "1234 TimeParseError ".
     */
    private String getTime(long timeMillis) {
        String formartDate;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formartDate = sdf.format(new Date(timeMillis));

        } catch (Exception e) {
            formartDate = timeMillis + " TimeParseError ";
        }
        return formartDate;
    }

    // 接口请求码及其说明
    private void initMap() {
        list.add(101);
        map.put(101, "注册+软件升级+计费配置文件");
        list.add(102);
        map.put(102, "软件升级+计费配置文件");
        list.add(103);
        map.put(103, "loading页面+计费配置文件+分享语+计费参数");
        list.add(105);
        map.put(105, "获取频道类型信息");
        list.add(110);
        map.put(110, "内容目录获取接口：章节来源+组装计费地址");
        list.add(114);
        map.put(114, "检查章节更新信息");
        list.add(119);
        map.put(119, "获取书架通知信息列表");
        list.add(124);
        map.put(124, "阅读推荐书籍信息");
        list.add(125);
        map.put(125, "获取活动中心信息列表");
        list.add(127);
        map.put(127, "获取短信屏蔽列表");
        list.add(129);
        map.put(129, "内容评论获取");
        list.add(157);
        map.put(157, "书籍详情");
        list.add(165);
        map.put(165, "新版搜索页");
        list.add(168);
        map.put(168, "搜索接口");
        list.add(194);
        map.put(194, "充值记录");
        list.add(195);
        map.put(195, "消费记录");
        map.put(198, "【个人中心】成长值增加");
        list.add(198);
        map.put(199, "快捷方式广告推广");
        list.add(199);
        map.put(200, "基地订购页面信息请求");
        list.add(200);
        map.put(178, "获取我的包月包列表");
        list.add(178);
        map.put(201, "【包月】包月充值列表");
        list.add(201);
        map.put(202, "【包月】包月退订|包括同步订购关系|获取服务端订购关系)接口");
        list.add(202);
        map.put(203, "包月】下订单接口");
        list.add(203);
        map.put(204, "【包月】 订单通知接口");
        list.add(204);
        map.put(205, "包月】黑明单用户校验接口");
        list.add(205);
    }

    /**
     * The description initMap gives an interface code (shown by the detail screen).
     */
    static String describe(int call) {
        // Builds an instance only to run initMap on it, then returns the stored description, or
        // null for a code initMap does not add.
        InterfaceTestActivity codes = new InterfaceTestActivity();
        codes.initMap();
        return codes.map.get(call);
    }

    /**
     * 获取安装包的信息
     */
    private void initPackageInfoList() {
        // Flags 0 requests plain PackageInfo entries; the null check leaves initData a list to
        // iterate even when none is returned.
        installedPkgs = getPackageManager().getInstalledPackages(0);
        if (installedPkgs == null) {
            installedPkgs = new ArrayList<>();
        }

    }

    /**
     * Empty text restores the full showList. Otherwise it keeps rows whose showStr contains the
     * text, case-sensitively, each copied with its original position. For example, "notes" keeps a
     * row "Notes : com.example.notes" through its package part but drops "Notes :
     * com.example.memo".
     */
    private void updateSearchListView() {
        String str = edittext_search.getText().toString();
        alog.logMessage("edittext_search : " + str);
        if (str.equals("")) { // 判断输入框是否为空

            appListAdapter.notifyDataSetChanged(showList);
        } else {
            List<PostionValue> showListNew = new ArrayList<>();
            for (int i = 0; i < showList.size(); i++) {

                String name = showList.get(i).showStr;
                int position = showList.get(i).position;
                PostionValue postionValue = new PostionValue(position, name);
                if (name.contains(str)) {
                    showListNew.add(postionValue);
                }
            }
            alog.logMessage("update showListNew.size() = " + showListNew.size());
            appListAdapter.notifyDataSetChanged(showListNew);
        }
    }

    @Override
    protected void initData() {
        // Relies on initView having already found lv_interface_test.
        if (contentType == 1) {
            initMap();
            lv_interface_test.setAdapter(new InterfaceTestAdapter(this, map, list));

        } else if (contentType == 2) {
            initPackageInfoList();

            // Row i reads "label : package", e.g. "Notes : com.example.notes"; when the label
            // lookup returns null the text begins with "null". Storing i lets a click reach
            // installedPkgs.get(i) even after filtering has moved the row.
            showList = new ArrayList<>();
            // 填充itemlist
            for (int i = 0; i < installedPkgs.size(); i++) {
                PackageInfo pkgInfo = installedPkgs.get(i);
                String packageName = pkgInfo.packageName;
                String appName = AppListAdapter.getApplicationeName(InterfaceTestActivity.this, packageName);
                String name = null;
                name = appName + " : " + packageName;
                PostionValue postionValue = new PostionValue(i, name);
                showList.add(postionValue);
            }

            // Kept in a field because updateSearchListView and the item-click handler both work
            // through this adapter.
            appListAdapter = new AppListAdapter(InterfaceTestActivity.this, showList);
            lv_interface_test.setAdapter(appListAdapter);
        }
    }

    @Override
    protected void initView() {
        bt_back = findViewById(R.id.btn_back);
        bt_back.setVisibility(View.VISIBLE);

        title_text = (TextView) findViewById(R.id.title_text);
        // Only mode 2 shows and wires the search frame. edittext_search and imageview_search stay
        // null in mode 1, and updateSearchListView is reached only from these listeners, so mode 1
        // never touches them.
        if (contentType == 1) {
            title_text.setText("接口测试");
        } else if (contentType == 2) {
            title_text.setText("app列表");
            rl_search_frame = (RelativeLayout) findViewById(R.id.rl_search_frame);
            rl_search_frame.setVisibility(View.VISIBLE);

            edittext_search = (EditText) findViewById(R.id.edittext_search);
            imageview_search = (ImageView) findViewById(R.id.imageview_search);

            edittext_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    alog.logMessage("beforeTextChanged : " + charSequence.toString());
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    alog.logMessage("onTextChanged : " + charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    alog.logMessage("afterTextChanged : " + editable.toString());
                    // Filters on every edit, so typing and tapping the search icon give the same
                    // result.
                    updateSearchListView();

                }
            });


            // 添加监听器
            imageview_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alog.logMessage("click search button");
                    updateSearchListView();
                }
            });

        }


        // Found in both modes; initData sets its adapter and setListener its click handler.
        lv_interface_test = (ListView) findViewById(R.id.lv_interface_test);

    }

    @Override
    protected boolean isCustomPv() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to mode 1 when the extra is absent. It is read here because initView,
        // initData and setListener all branch on it.
        contentType = getIntent().getIntExtra(ListAvtivityType, 1);
        setContentView(R.layout.ac_interface_test);
    }

    @Override
    protected void setListener() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_interface_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (contentType == 1) {

                    // Row positions match list order because InterfaceTestAdapter draws rows from
                    // that list. The clicked code is passed as the "call" extra, boxed as a
                    // Serializable Integer.
                    Intent intent = new Intent(InterfaceTestActivity.this, InterfaceTestDetailActivity.class);
                    intent.putExtra("call", (Serializable) list.get(position));
                    startActivity(intent);
                } else if (contentType == 2) {

                    // position is relative to the list currently shown, which may be filtered, so
                    // it goes through the stored PostionValue.position back to installedPkgs.
                    PackageInfo info = installedPkgs.get(appListAdapter.getShowList().get(position).position);
                    String packageName = info.packageName;
                    String appName = AppListAdapter.getApplicationeName(InterfaceTestActivity.this, packageName);

                    AlertDialog.Builder builder = new AlertDialog.Builder(InterfaceTestActivity.this);
                    // String concatenation makes the title read "null" when the label lookup
                    // fails.
                    builder.setTitle("" + appName);

                    StringBuffer buffer = new StringBuffer();
                    // A null label means the package lookup failed, so the dialog then shows only
                    // the title with an empty message.
                    if (null != appName) {

                        ApplicationInfo applicationInfo = null;
                        // A lookup failure leaves applicationInfo null, which skips the
                        // ApplicationInfo block below but keeps the PackageInfo lines.
                        try {
                            applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        buffer.append("包名 : " + info.packageName + "\n"

                            + "版本名 : " + info.versionName + "\n" + "版本号 : " + info.versionCode + "\n");
                        // 安装与更新时间需要 API 9 及以上
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            buffer.append("首次安装 : " + getTime(info.firstInstallTime) + "\n" + "最后更新 : " + getTime(info.lastUpdateTime) + "\n");
                        }
                        buffer.append("MD5签名 : " + SystemUtils.getAppSignNature(InterfaceTestActivity.this) + "\n");
                        buffer.append("sharedUserId : " + info.sharedUserId + "\n");
                        if (applicationInfo != null) {

                            buffer.append("sourceDir : " + applicationInfo.sourceDir + "\n"

                                + "publicSourceDir : " + applicationInfo.publicSourceDir + "\n"

                                + "nativeLibraryDir : " + applicationInfo.nativeLibraryDir + "\n"

                                + "dataDir : " + applicationInfo.dataDir + "\n"

                                + "uid : " + applicationInfo.uid + "\n"

                                + "targetSdkVersion : " + applicationInfo.targetSdkVersion + "\n"

                                + "App enabled : " + applicationInfo.enabled + "\n"

                                + "manageSpaceActivityName : " + applicationInfo.manageSpaceActivityName + "\n"

                                + "descriptionRes : " + applicationInfo.descriptionRes + "\n"

                                + "uiOptions : " + applicationInfo.uiOptions + "\n"

                                + "backupAgentName : " + applicationInfo.backupAgentName + "\n" + "taskAffinity : "
                                + applicationInfo.taskAffinity + "\n" + "processName : " + applicationInfo.processName + "\n"
                                + "flags : " + applicationInfo.flags + "\n" + "requiresSmallestWidthDp : "
                                + applicationInfo.requiresSmallestWidthDp + "\n" + "compatibleWidthLimitDp : "
                                + applicationInfo.compatibleWidthLimitDp + "\n" + "largestWidthLimitDp : "
                                + applicationInfo.largestWidthLimitDp + "\n" + "permission : " + applicationInfo.permission);
                        }
                    }

                    builder.setMessage(buffer);

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss(); // 在这关闭对话框;
                        }
                    });

                    // Lets the back key close the dialog as well as the positive button.
                    builder.setCancelable(true);
                    AlertDialog dialog1 = builder.create();
                    dialog1.show();

                    // Logs the same title and text that the dialog shows.
                    alog.logMessage(appName + "\n" + buffer.toString());
                }
            }
        });
    }
}
