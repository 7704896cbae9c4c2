/*
 * Checks how AkBookStore.openBookStore routes a host Activity and that it rejects null arguments.
 * A positive book id starts BookDetailActivity with the id as a string extra and stores the
 * listener; 0 starts Main2Activity.
 */
package cn.tormedex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AkBookStoreTest {

    /**
     * An anonymous listener that overrides nothing, so it compiles only if the interface has no
     * abstract methods.
     */
    private final AkBookStoreListener listener = new AkBookStoreListener() {
    };

    @Test
    public void openBookStoreOpensTheBookForAPositiveIdAndTheMainScreenOtherwise() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AkBookStore.openBookStore(host, 12, listener);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("bookId"));
        // The listener given to openBookStore is the one getListener returns afterwards.
        assertEquals(listener, AkBookStore.getListener());

        AkBookStore.openBookStore(host, 0, listener);
        assertEquals(Main2Activity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openBookStoreRefusesANullActivityOrListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // fail() after each call makes a call that returns normally count as a failure; only a
        // NullPointerException passes.
        try {
            AkBookStore.openBookStore(host, 1, null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            AkBookStore.openBookStore(null, 1, listener);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
