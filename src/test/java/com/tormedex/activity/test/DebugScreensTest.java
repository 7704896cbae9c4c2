/*
 * Reaches the debug-only screens through the app's own navigation in Robolectric. settings()
 * creates the external "dz" folder, or requires that it does not exist, then runs
 * AppConst.initDebugMode and waits for DevMode to agree. It then opens Main2Activity, taps its
 * settings row and builds PersonSetActivity from the intent that tap started. fromSettings() goes
 * one step further into InterfaceTestActivity for either the interface-code list or the
 * installed-app list. Every activity built goes into one list so @After can tear it down. The
 * app-list tests add packages through the shadow package manager before the list is built.
 */
package com.tormedex.activity.test;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AppConst;
import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.person.PersonSetActivity;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import debug.DevMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interface test screens, from the settings rows of debug mode: the interface codes with their
 * detail, and the installed apps.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void close() {
        // Tears down every screen the test opened, in the order they were opened.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked right away.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The settings screen, reached from the personal tab, after the app's debug check with or without the "dz" folder. */
    private PersonSetActivity settings(boolean dz) throws Exception {
        // External storage must report mounted for the "dz" folder check to see the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "dz");
        // For dz true the folder is created or must already exist; for dz false it must be absent
        // beforehand, because nothing here deletes it.
        assertTrue(dz ? folder.mkdirs() || folder.isDirectory() : !folder.exists());
        AppConst.initDebugMode();
        Wait.until("debug mode " + dz, () -> DevMode.isEnabled() == dz);
        // The selectTab extra 3 opens the tab holding row_person_settings.
        Main2Activity main = open(Main2Activity.class, new Intent(app, Main2Activity.class).putExtra("selectTab", 3));
        main.findViewById(R.id.row_person_settings).performClick();
        // Builds the settings screen from the intent the main screen started, so any extras it set
        // are passed along.
        return open(PersonSetActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The interface test screen that a settings row opens (1 the codes, 2 the apps). */
    private InterfaceTestActivity fromSettings(int row) throws Exception {
        PersonSetActivity set = settings(true);
        set.findViewById(row == 1 ? R.id.row_person_set_interface_test : R.id.row_person_set_app_list).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        // The list type travels as an int extra; a missing extra reads as 0 and fails this check.
        assertEquals(row, next.getIntExtra(InterfaceTestActivity.ListAvtivityType, 0));
        return open(InterfaceTestActivity.class, next);
    }

    @Test
    public void withoutTheDzFolderTheSettingsHaveNoDebugRows() throws Exception {
        PersonSetActivity set = settings(false);
        assertEquals(View.GONE, set.findViewById(R.id.row_person_set_interface_test).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.row_person_set_app_list).getVisibility());
    }

    /**
     * Builds each row fresh from the adapter without a recycled view, so all rows are read, not
     * only those the ListView has laid out.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_interface_test)).getText().toString());
        }
        return out;
    }

    private static void tap(ListView list, int position) {
        // Passes a freshly built row view and the position; the id argument is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void interfaceCodesOpenTheirDetailWhichSendsTheCall() throws Exception {
        InterfaceTestActivity codes = fromSettings(1);
        ListView list = codes.findViewById(R.id.lv_interface_test);
        List<String> shown = rows(list);
        StringBuilder order = new StringBuilder();
        for (String row : shown) {
            // Keeps the text before the first colon, so "157:书籍详情" contributes "157".
            order.append(row, 0, row.indexOf(':')).append(' ');
        }
        // The codes follow the list's own order, not numeric order: 178 comes after 200.
        assertEquals("101 102 103 105 110 114 119 124 125 127 129 157 165 168 194 195 198 199 200 178 201 202 203 204 205 ",
                order.toString());
        assertEquals("157:书籍详情", shown.get(11));

        // Position 6 in that order is code 119.
        tap(list, 6);
        Intent next = shadowOf(codes).getNextStartedActivity();
        assertEquals(InterfaceTestDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the code as a serializable Integer under "call".
        assertEquals(119, next.getSerializableExtra("call"));
        InterfaceTestDetailActivity detail = open(InterfaceTestDetailActivity.class, next);
        assertEquals("119:获取书架通知信息列表", ((TextView) detail.findViewById(R.id.tv_interface_call)).getText().toString());
        TextView answer = detail.findViewById(R.id.tv_interface_answer);
        detail.findViewById(R.id.btn_interface_send).performClick();
        Wait.until("the answer", () -> answer.getText().toString().contains("notices"));
        assertTrue(answer.getText().toString().contains("\"status\":\"0\""));
        // The first recorded call-119 request body includes a "deviceId" field.
        assertTrue(StandInServer.shared().received("119").get(0).has("deviceId"));

        // Position 1 is code 102, which the server does not answer, so the detail shows an error
        // text instead.
        tap(list, 1);
        InterfaceTestDetailActivity unserved = open(InterfaceTestDetailActivity.class, shadowOf(codes).getNextStartedActivity());
        TextView error = unserved.findViewById(R.id.tv_interface_answer);
        unserved.findViewById(R.id.btn_interface_send).performClick();
        Wait.until("the error answer", () -> error.getText().toString().contains("unknown call 102"));
    }

    /**
     * Builds a minimal PackageInfo with fixed version 2.1 / 21 and first install time 0, uses the
     * label both as the non-localized label and as the name, and installs it through the shadow
     * package manager.
     */
    private static PackageInfo install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.firstInstallTime = 0;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.name = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    private InterfaceTestActivity appList() throws Exception {
        install("com.example.maps", "Maps");
        install("org.post.letters", "Mail");
        // The label "Clock" and the package containing "mailbox" let the filter tests tell label
        // matches from package matches.
        install("com.example.mailbox", "Clock");
        return fromSettings(2);
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message joined by a newline; a missing title shows as "null".
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    @Test
    public void appListFiltersCaseSensitivelyAndShowsTheTappedAppsInfo() throws Exception {
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Gives the app's own package a signature so the info dialog has bytes to hash; the hex
        // string "cafe01" stands for the same three bytes that are hashed below.
        own.signatures = new Signature[]{new Signature("cafe01")};
        shadowOf(app.getPackageManager()).installPackage(own);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(new byte[]{(byte) 0xca, (byte) 0xfe, 1})) {
            // b & 0xff keeps negative bytes from sign-extending, so each byte gives two lowercase
            // hex digits.
            md5.append(String.format("%02x", b & 0xff));
        }
        InterfaceTestActivity screen = appList();
        ListView list = screen.findViewById(R.id.lv_interface_test);
        assertTrue(rows(list).contains("Maps : com.example.maps"));
        assertTrue(rows(list).contains("Clock : com.example.mailbox"));

        ((EditText) screen.findViewById(R.id.edittext_search)).setText("Mail");
        // "Mail" with a capital M matches only the row labelled Mail.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mail : org.post.letters", rows(list).get(0));
        ((EditText) screen.findViewById(R.id.edittext_search)).setText("mail");
        // Lowercase "mail" again matches a single row, this time the Clock row through its package
        // name, which shows that the match is case-sensitive and covers package names too.
        assertEquals(1, list.getAdapter().getCount());

        tap(list, 0);
        String info = dialogText();
        // The dialog title is the app label and the message starts with the package line.
        assertTrue(info, info.startsWith("Clock\n包名 : com.example.mailbox\n"));
        assertTrue(info, info.contains("版本名 : 2.1\n版本号 : 21\n"));
        assertTrue(info, info.contains("首次安装 : "));
        assertTrue(info, info.contains("MD5签名 : " + md5 + "\n"));
    }

    @Test
    public void aTapOnAFilteredRowFindsItsPackageThroughTheStoredPosition() throws Exception {
        InterfaceTestActivity screen = appList();
        ListView list = screen.findViewById(R.id.lv_interface_test);
        List<String> all = rows(list);
        ((EditText) screen.findViewById(R.id.edittext_search)).setText("example");
        List<String> filtered = rows(list);
        assertEquals(2, filtered.size());
        // The two matches are not the first two rows of the full list, so a filtered position
        // differs from that app's position in the full list.
        assertNotEquals(all.subList(0, 2), filtered);
        for (int row = 0; row < filtered.size(); row++) {
            tap(list, row);
            // split(" : ")[1] takes the package part of a row such as "Maps : com.example.maps".
            assertTrue(dialogText().contains("包名 : " + filtered.get(row).split(" : ")[1] + "\n"));
        }
        shadowOf(app.getPackageManager()).deletePackage(filtered.get(0).split(" : ")[1]);
        tap(list, 0);
        // Once the package is gone, the tapped row yields a dialog with a null title and an empty
        // message.
        assertEquals("null\n", dialogText());
    }
}
