/*
 * Holds the simple class names of the app's main activities, fragments and the recharge order
 * screen. They are read once, when the class is first loaded, for use as page tags.
 */
package app.stat;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.BookDetailChapterActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.LogoActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.activity.reader.ReaderCatelogActivity;
import com.tormedex.fragment.main.MainDiscoverFragment;
import com.tormedex.fragment.main.MainPersonalFragment;
import com.tormedex.fragment.main.MainShelfFragment;
import com.tormedex.fragment.main.MainStoreFragment;
import com.tormedex.recharge.ui.RechargePayOrder;

/**
 * 记录页面tag
 */
public class PageTags {

    /**
     * getSimpleName drops the package, so this holds "BookDetailActivity"; these fields are public
     * and not final, so any code may reassign them.
     */
    public static String bookDetailActivityName = BookDetailActivity.class.getSimpleName();
    public static String bookDetailChapterActivityName = BookDetailChapterActivity.class.getSimpleName();
    public static String readerActivityName = ReaderActivity.class.getSimpleName();
    public static String readerCatalogActivityName = ReaderCatelogActivity.class.getSimpleName();
    /**
     * Equals StatConstants.RECHARGE_PAY_ORDER_TAG, since that constant holds the same bare class
     * name.
     */
    public static String rechargePayOrderName = RechargePayOrder.class.getSimpleName();

    public static String mainPersonalFragmentName = MainPersonalFragment.class.getSimpleName();
    public static String centerDetailActivityName = CenterDetailActivity.class.getSimpleName();
    public static String logoActivityName = LogoActivity.class.getSimpleName();
    public static String mainShelfFragmentName = MainShelfFragment.class.getSimpleName();
    public static String mainStoreFragmentName = MainStoreFragment.class.getSimpleName();
    public static String mainDiscoverFragmentName = MainDiscoverFragment.class.getSimpleName();

}
