/*
 * Walks through the app's start. The logo screen hands off to the main screen, where the tab bar
 * and the selectTab extra pick the fragment shown, and the account request made at start reaches
 * the StandInServer. shown() finds the tab that is up by looking up each fragment under its simple
 * class name and taking the first one that is visible.
 */
package com.tormedex;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tormedex.activity.LogoActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.fragment.main.MainDiscoverFragment;
import com.tormedex.fragment.main.MainShelfFragment;
import com.tormedex.fragment.main.MainStoreFragment;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Screens;
import com.tormedex.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherLeadsToTheMainScreenWithFourTabs() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(Screens.visibleTexts(logo.getWindow().getDecorView()).contains("TextView#tv_app_name: 免费小说阅读"));
        // One simulated second lets the logo screen's delayed work run. After that it has started
        // Main2Activity and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class, next).setup();
        Main2Activity main = controller.get();
        List<String> texts = Screens.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "TextView#-: 书架", "TextView#-: 书城", "TextView#-: 发现", "TextView#-: 我的")));
        assertEquals(MainShelfFragment.class, shown(main));
        assertTrue(Main2Activity.isActivityRunning());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTabClickAndTheSelectTabExtraShowTheirFragment() {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = controller.get();
        // Child 4 of the tab bar is the third tab, 发现, which matches the MainDiscoverFragment
        // check once the looper has been idled.
        View tabBar = main.findViewById(com.dz.mfxsydb.R.id.main_tab_bar);
        ((android.view.ViewGroup) tabBar).getChildAt(4).performClick(); // tabs sit between dividers
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainDiscoverFragment.class, shown(main));
        assertTrue(((android.view.ViewGroup) tabBar).getChildAt(4).isSelected());

        controller.pause().stop().destroy();
        // A second main screen started with selectTab 1 opens on the store fragment without any
        // click, so the extra alone picks the second tab.
        ActivityController<Main2Activity> store = Robolectric.buildActivity(Main2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("selectTab", 1)).setup();
        assertEquals(MainStoreFragment.class, shown(store.get()));
        store.pause().stop().destroy();
    }

    @Test
    public void theAppRequestsItsAccountFromTheServerAtStart() throws Exception {
        // The account arrives in the background. The loop polls every 50 ms for up to 10 seconds
        // until a present score is stored. The test then checks that exactly one request of kind
        // 101 reached the StandInServer, which TestAppContext resets when the app is created.
        long end = System.currentTimeMillis() + 10000;
        while (PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getPresentScore().isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, StandInServer.shared().received("101").size());
        assertEquals("200", PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getPresentScore());
        assertFalse(PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getString("user_id").isEmpty());
    }

    private static Class<?> shown(Main2Activity main) {
        // Only three of the four tabs are checked, so the result is null when the 我的 tab is up or
        // when no fragment is visible.
        for (Class<?> tab : new Class<?>[]{MainShelfFragment.class, MainStoreFragment.class, MainDiscoverFragment.class}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab.getSimpleName());
            if (f != null && f.isVisible()) {
                return tab;
            }
        }
        return null;
    }
}
