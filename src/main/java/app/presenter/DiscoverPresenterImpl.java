/*
 * Loads discover-page data for a DiscoverView. Each load or refresh starts a new background task.
 * That task first shows any cached response, then fetches from the network and hands the result
 * back to the view. The last good DiscoverInfo is kept in a field, so a later failed fetch can
 * leave the cached or earlier content on screen instead of the no-network view.
 */
package app.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import app.view.DiscoverView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.discover.DiscoverInfo;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.NetworkUtils;
import com.iss.view.common.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPresenterImpl implements DiscoverPresenter {
    /**
     * 发现页面展示UI View接口
     */
    private DiscoverView view;
    /**
     * Last parsed or fetched data. It outlives individual tasks and decides whether a fetch
     * failure shows the no-network view.
     */
    private DiscoverInfo discoverInfo;

    public DiscoverPresenterImpl(DiscoverView view) {
        this.view = view;
    }

    /**
     *在线获取发现相关推数据
     */
    @Override
    public void loadDiscover() {
        DiscoverLoadTask task = new DiscoverLoadTask((Activity) view.getContext());
        task.executeNew(new String[0]);
    }

    @Override
    public void refreshDiscover() {
        // Does exactly what loadDiscover does; a refresh has no separate path.
        DiscoverLoadTask task = new DiscoverLoadTask((Activity) view.getContext());
        task.executeNew(new String[0]);
    }


    /**
     * 获取发现数据和更新UI view
     */
    private class DiscoverLoadTask extends AbsNetAsyncTask {
        public DiscoverLoadTask(Activity activity) {
            super(activity, true, false, null, false);
        }

        /**
         * Runs from doInBackground. It shows the cached response under key "232" first. With no
         * usable cache and no network, it stops and returns null. Otherwise it goes on to the
         * network fetch and stores any error message in exception for showDiscoverResult.
         */
        protected DiscoverInfo loadDiscoverData(String... params) {
            DiscoverInfo result = null;
            view.showLoadDataDialog();
            HttpCacheInfo cacheInfo = BookDbHelper.getHttpCacheInfo(view.getContext(), "232");
            if (cacheInfo != null) {
                String response = cacheInfo.response;

                if (!TextUtils.isEmpty(response)) {
                    try {
                        discoverInfo = new DiscoverInfo();
                        discoverInfo.parseJSON(new JSONObject(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (discoverInfo != null && discoverInfo.isExistData()) {
                    view.setDiscoverData(discoverInfo);
                    view.dismissLoadDataDialog();
                } else {
                    if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                        view.showNoNetConnectView();
                        return result;
                    }
                }
            }

            try {
                result = GiftTaskApi.getInstance(activity).getDiscoverInfo();
            } catch (Exception e) {
                exception = e.getMessage();
                alog.logException(e);
            }
            return result;
        }

        /**
         * Chosen by outcome. A fetch error shows the no-network view and a toast only when no
         * earlier data exists, then clears exception. A successful result replaces discoverInfo
         * and is shown. Any other result passes null to the view.
         */
        protected void showDiscoverResult(DiscoverInfo result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(exception)) {
                if (discoverInfo == null || !discoverInfo.isExistData()) {
                    view.showNoNetConnectView();
                    ToastUtils.showToast(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
                }
                alog.logMessage("获取发现的接口出异常了，异常：" + exception);
                exception = "";
            } else if (result != null && result.isSuccess()) {
                discoverInfo = result;
                view.setDiscoverData(result);
            } else {
                view.setDiscoverData(null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Both callers pass an empty String array to executeNew, which this cast relies on.
            return loadDiscoverData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showDiscoverResult((DiscoverInfo) result);
        }
    }
}
