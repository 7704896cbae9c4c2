/*
 * Static entry points for a host app: keep the store listener and view, pass skin and setting
 * values through, open the book store or a book's detail page, and initialise the reader once per
 * process. All state sits in static fields shared by every caller, and init sets up image loading,
 * the app context manager, a background init thread, networking and account helpers.
 */
package cn.tormedex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tormedex.AppConst;
import com.tormedex.AppContextManager;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.lib.utils.alog;
import com.tormedex.mms.transaction.TransactionHelper;
import com.tormedex.model.InitThread;
import com.tormedex.model.MainNavigator;
import com.tormedex.net.TaskUrls;
import com.tormedex.skin.SkinManager;
import com.tormedex.utils.AccountHelper;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import imagecache.CacheNameGenerator;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 书城相关的接口
 */
public class AkBookStore {
    private static final String TAG = "_AkBookStore_";

    /**
     * sdk需要的书城回调
     */
    private static AkBookStoreListener listener = null;
    /**
     * 多线程
     */
    private static Executor executor = Executors.newFixedThreadPool(5);

    /**
     * Only stored by setView and returned by getView.
     */
    private static View view = null;

    /**
     * Set by the first init; being static it lasts for the process.
     */
    private static boolean initialized = false;

    /**
     * 打印日志
     */
    private static void log(String msg) {
        alog.logMessage(TAG + msg);
    }

    /**
     * 获取回调
     */
    public static AkBookStoreListener getListener() {
        return listener;
    }

    /**
     * 设置回调
     */
    public static void setListener(AkBookStoreListener listener) {
        AkBookStore.listener = listener;
    }

    /**
     * 获取书城view
     */
    public static View getView() {
        return view;
    }

    /**
     * 是否支持
     */
    public static boolean isSupport(Context context) {
        log("isSupport");
        // Always true; the context is not used.
        return true;
    }

    /**
     * 设置应用类型
     */
    public static void setAppType(int appType) {
        // The app type is stored as AppConst.dayNightChecks.
        AppConst.dayNightChecks = appType;
    }

    /**
     * 设置皮肤数据
     */
    public static void setSkinId(long id) {
        SkinManager.setSkinId(id);
    }

    /**
     * 是否开启皮肤模式
     */
    public static void setSkinEnabled(boolean enabled) {
        SkinManager.setSkinEnabled(enabled);
    }

    /**
     * 设置皮肤夜间模式
     */
    public static void setSkinNightMode(boolean isDay) {
        SkinManager.setNightMode(isDay);
    }

    /**
     * 记录下回调并打开书城或图书详情
     *
     * @param activity 上下文
     * @param sid      图书id
     * @param listener 书城回调
     */
    public static void openBookStore(final Activity activity, int sid, AkBookStoreListener listener) throws NullPointerException {
        log("intentBookStore,bid:" + sid);

        // Both arguments are required; a null throws before the stored listener is replaced.
        if (null == listener || null == activity) {
            throw new NullPointerException();
        }

        setListener(listener);
        // A positive id opens that book's detail page, passed as text (42 becomes "42"); 0 or less
        // opens the main page.
        if (sid > 0) {
            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookId", "" + sid);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, Main2Activity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 保存设置值
     *
     * @param context 上下文
     * @param value   值
     */
    public static void saveIntSetting(final Context context, int value) {
        PreferenceUtil.getInstance(context).setIntSetting(value);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param isload  为true时即使已初始化也重新初始化
     */
    public static void init(final Context context, boolean isload) {
        final Context appContext = context.getApplicationContext();

        // These preference writes and the debug mode setup run on every call, before the repeat
        // check.
        PreferenceUtil.getInstance(context).setSdkMode(true);
        PreferenceUtil.getInstance(context).setShowGuide(false);
        AppConst.initDebugMode();

        // A repeat call with isload false only logs; isload true runs the whole setup again.
        // Example: init(ctx, false) twice sets up once.
        if (!isload && initialized) {
            log("ak sdk init, Repeat!");
        } else {
            initialized = true;
            log("ak sdk init, GO!");
            // Image loading uses thread priority 3, one size per image in memory, disk cache names
            // from CacheNameGenerator, and a LIFO queue so the newest request is served first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).
                    threadPriority(3).
                    denyCacheImageMultipleSizesInMemory().
                    diskCacheFileNameGenerator(new CacheNameGenerator()).
                    tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
            ImageLoader.getInstance().init(config);

            AppContextManager.getInstance().init(appContext);

            BehaviorLogUtils.setLogEnabled(true);
            BehaviorLogUtils.setDebugMode(false);

            InitThread initThread = new InitThread(appContext);
            initThread.start();

            // A server address saved earlier is restored if one was stored.
            String url = PreferenceUtil.getInstance(appContext).getString("available_ip_v1");
            if (!TextUtils.isEmpty(url)) {
                TaskUrls.setAvailableIp(appContext, url);
            }
            // Navigator data and, when no present score is stored, an account request run on the
            // shared five-thread pool, off the caller's thread.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    MainNavigator.initData(appContext);

                    String presentScore = PreferenceUtil.getInstance(appContext).getPresentScore();
                    if (TextUtils.isEmpty(presentScore)) {
                        AccountHelper.getInstance().requestAccount(appContext, null);
                    }
                }
            });

            TransactionHelper.init(appContext);

            // The account helper is initialised only on a forced reinit.
            if (isload) {
                AccountHelper.getInstance().init(appContext.getApplicationContext());
            }
        }
    }

    public static void setView(View view) {
        AkBookStore.view = view;
    }

    public static void saveSwitchSetting(Context context, boolean value) {
        PreferenceUtil.getInstance(context).setSwitchSetting(value);
    }

    public static boolean isTargetSet(Context context) {
        // True only when the stored target setting equals 1.
        return 1 == PreferenceUtil.getInstance(context).getTargetSet();
    }

}
