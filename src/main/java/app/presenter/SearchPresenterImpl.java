/*
 * Presenter for the search screen. HotSearchTask builds the hot-and-history data, showing a cached
 * hot list first and then replacing it with the network one. KeyPromptTask gathers suggestions
 * from local books and the network, and keeps one result per keyword in keyPromptCache. onSearch
 * records the keyword and source, which the click and exposure reports use later. release saves
 * the history and empties the cache. hotHistory exists only after a HotSearchTask has run, so
 * clearHistory expects loadHotSearch to have been called first.
 */
package app.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import stat.StatManager;
import view.SearchView;

import com.dz.mfxsydb.R;
import com.tormedex.AppContext;
import com.tormedex.activity.search.SearchHotAndHistoryBeanInfo;
import com.tormedex.activity.search.SearchKeysBeanInfo;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.NetworkUtils;
import com.iss.view.common.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenterImpl implements SearchPresenter {
    private SearchView view;
    private SearchHotAndHistoryBeanInfo hotHistory;
    /**
     * Keyed by the exact keyword text. Entries are added or replaced by KeyPromptTask and removed
     * only by release.
     */
    public Map<String, SearchKeysBeanInfo> keyPromptCache;//联想词缓存
    private String source = "0"; //搜索来源
    private String keyword = "";//搜索关键词


    public SearchPresenterImpl(SearchView view) {
        this.view = view;
        keyPromptCache = new HashMap<>();
    }

    /**
     * 热门搜索任务
     */
    private class HotSearchTask extends AbsNetAsyncTask {
        /**
         * Makes the edit-box hint change at most once per task, even though both the cache path
         * and the result path call applyEditKey.
         */
        private boolean editKeyShown = false;

        public HotSearchTask(Activity activity) {
            super(activity, true, false, null, false);
        }


        /**
         * Runs from doInBackground. Each run replaces hotHistory with a fresh object, so any
         * earlier history is reloaded from the context. The cache row is read first and the
         * network fetch follows.
         */
        protected BookstoreSearchBeanInfo loadHotSearchData(String... params) {
            BookstoreSearchBeanInfo info = null;
            view.showLoadDataDialog();

            hotHistory = new SearchHotAndHistoryBeanInfo();
            hotHistory.initHotHistory(view.getContext());
            //从数据库获取缓存数据
            HttpCacheInfo cacheInfo = BookDbHelper.getHttpCacheInfo(view.getContext(), "165");
            // When there is no cache row, the network is always tried. When there is a row but no
            // usable data and no connection, the method returns null before any fetch.
            if(cacheInfo!=null){
                String cachedata = cacheInfo.response;
                if(!TextUtils.isEmpty(cachedata)) {
                    try {

                        JSONObject jsonObjectCache = new JSONObject(cachedata);
                        hotHistory.getSearchHotInfo().parseJSON(jsonObjectCache);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //存在缓存则显示缓存
                if (hotHistory.isExistData()) {
                    applyEditKey();
                    view.setHotAndHistoryData(hotHistory);
                    view.dismissLoadDataDialog();
                } else {
                    //没有网络，则展示无网络页面
                    if (!NetworkUtils.isNetworkConnected(view.getContext())) {
                        view.showNoNetConnectView(0);
                        return info;
                    }
                }
            }


            try {
                info = GiftTaskApi.getInstance(activity).getSearchHot();
            } catch (Exception e) {
                // The message is stored in the inherited exception field, which onHotSearchLoaded
                // checks first. A null message would leave that check empty.
                exception = e.getMessage();
                alog.printException(e);
            }

            return info;
        }

        /**
         * AppContext.searchShowIndex rotates through the hints across tasks. For example, with 3
         * keys and an index of 3, the index is reset to 0, key 0 is shown and the index becomes 1.
         */
        private void applyEditKey(){
            if (hotHistory.isExistSearchEditKey() && !editKeyShown) {
                editKeyShown = true;
                List<BookstoreSearchBeanInfo.BookstoreSearchKeyBean> searchEditKeys = hotHistory.getSearchEditKeys();
                if (searchEditKeys != null && searchEditKeys.size() > 0) {
                    if (AppContext.searchShowIndex >= searchEditKeys.size()) {
                        AppContext.searchShowIndex = 0;
                    }
                    BookstoreSearchBeanInfo.BookstoreSearchKeyBean bean = searchEditKeys.get(AppContext.searchShowIndex);
                    if (bean != null && view != null) {
                        view.setEditTextData(bean);
                    }
                    AppContext.searchShowIndex++;
                }
            }
        }

        /**
         * There are three outcomes. A fetch exception shows the no-net view only when nothing was
         * cached. A successful result replaces the hot info when it has data. Any other result,
         * including the null from the early no-network return, shows a request-failed toast and
         * the no-net view.
         */
        protected void onHotSearchLoaded(BookstoreSearchBeanInfo info) {
            super.onPostExecute(info);

            if (!TextUtils.isEmpty(exception)) {//获取热门搜索词列表失败
                alog.logMessage("onPostExecute:" + NetworkUtils.isNetworkConnected(view.getContext()) + " mSearchHotAndHistory.isExistData(): " + hotHistory.isExistData());
                if (!hotHistory.isExistData()) {//缓存没有数据
                    view.showNoNetConnectView(0);
                    ToastUtils.showResource(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
                }
                view.dismissLoadDataDialog();
                alog.logMessage("获取热门搜索的接口出异常了，异常：" + exception);
                // The exception is cleared so that a later result from the same task is not
                // treated as a failure.
                exception = "";

                applyEditKey();
            } else if (info != null && info.isSuccess()) {
                if (info.isExistData()) {
                    hotHistory.searchHotInfo = info;
                    applyEditKey();
                    view.setHotAndHistoryData(hotHistory);
                }else{
                    view.dismissLoadDataDialog();
                }
            } else {
                ToastUtils.showResource(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                view.showNoNetConnectView(0);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadHotSearchData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onHotSearchLoaded((BookstoreSearchBeanInfo) result);
        }

    }

    /**
     * 查询联想词任务
     */
    private class KeyPromptTask extends AbsNetAsyncTask {
        /**
         * Shadows the presenter's keyword field. This is the text the suggestions are for, not the
         * last searched keyword.
         */
        private String keyword = "";
        private SearchKeysBeanInfo keysInfo;

        public KeyPromptTask(Activity activity, String keyword) {
            super(activity, true, false, null, false);
            this.keyword = keyword;
        }

        protected AutoSearchLenovoBeanInfo loadKeyPrompts(String... params) {
            AutoSearchLenovoBeanInfo info = null;

            // A cached entry that has books or keys is shown and null is returned without any
            // network call. onKeyPromptLoaded then changes nothing, because exception is empty.
            if (keyPromptCache.containsKey(this.keyword)) {
                this.keysInfo = keyPromptCache.get(this.keyword);
                if (this.keysInfo != null && (this.keysInfo.isExistBooks() || this.keysInfo.isExistKeys())) {
                    view.setKeyPromptDatas(this.keysInfo);
                    return info;
                }
            }

            this.keysInfo = new SearchKeysBeanInfo();
            // Local books matching the keyword are shown right away, before the network keys
            // arrive.
            List<BookInfo> localBooks = BookDbHelper.searchLocalBooks(view.getContext(), this.keyword);
            if (localBooks != null && localBooks.size() > 0) {
                this.keysInfo.addLocalBooks(localBooks);
            }

            if (this.keysInfo.isExistBooks()) {//从本地加载
                view.setKeyPromptDatas(this.keysInfo);
            }

            try {
                info = GiftTaskApi.getInstance(activity).getSearchKeys(this.keyword);
            } catch (Exception e) {
                exception = e.getMessage();
                alog.printException(e);
                info = null;
            }

            return info;
        }

        protected void onKeyPromptLoaded(AutoSearchLenovoBeanInfo result) {
            super.onPostExecute(result);

            // A failure is only logged, and only when the keyword is not already cached. Failures
            // for cached keywords fall through with a null result and change nothing.
            if (!TextUtils.isEmpty(exception) && !keyPromptCache.containsKey(this.keyword)) {
                alog.logMessage("获取搜索关键词提示的接口出异常了，异常：" + exception);
                exception = "";
            } else if (result != null && result.isSuccess()) {
                if (result.isExistKeys()) {
                    this.keysInfo.mSearchKeys = result;
                    view.setKeyPromptDatas(this.keysInfo);
                }

                // The entry is stored even when the result had no keys. A later lookup then serves
                // it only if it holds local books.
                if (!keyPromptCache.containsKey(this.keyword)) {
                    keyPromptCache.put(this.keyword, this.keysInfo);
                } else {//刷新缓存的数据
                    keyPromptCache.remove(this.keyword);
                    keyPromptCache.put(this.keyword, this.keysInfo);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadKeyPrompts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onKeyPromptLoaded((AutoSearchLenovoBeanInfo) result);
        }
    }

    /**
     * 上报搜索
     */
    private void reportSearch(String keyword, String source) {
        StatManager.getInstance().trackEvent(
                "ssym", source, keyword, null,null);
    }

    /**
     * 获取热门搜索
     */
    @Override
    public void loadHotSearch() {
        HotSearchTask hotSearchTask = new HotSearchTask((Activity) view.getContext());
        hotSearchTask.executeNew(new String[0]);
    }

    @Override
    public void handleMenuAction(int menu) {
        switch (menu) {
            case 0:
                loadHotSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 加载搜索关键词提示
     */
    @Override
    public void loadKeyPrompt(String keyword) {
        // Without a connection only a toast is shown. Local book suggestions are not searched
        // either.
        if (!NetworkUtils.isNetworkConnected(view.getContext())) {
            ToastUtils.showResource(view.getContext(), R.string.net_work_notcool, Toast.LENGTH_LONG);
        } else {
            KeyPromptTask keyPromptTask = new KeyPromptTask((Activity) view.getContext(), keyword);
            keyPromptTask.executeNew(new String[0]);
        }
    }

    /**
     * 上报搜索书籍曝光率
     */
    @Override
    public void reportBookExposure(String bookId, int index) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        map.put("index", index + "");
        // Uses the keyword from the last onSearch, not the text currently being typed.
        StatManager.getInstance().trackEvent(
                "ssjgym", "bqpp", keyword, map,null);
    }

    /**
     * 开始搜索
     */
    @Override
    public void onSearch(String keyword, String source) {
        // The source is recorded and the search reported and run even when hotHistory is null. In
        // that case no history is added.
        this.source = source;
        reportSearch(keyword, source);//上报搜索

        this.keyword = keyword;
        //加入历史记录
        if (hotHistory != null) {
            hotHistory.addHistoryList(keyword);
            view.referenceHistory(hotHistory);
        }
        view.search(keyword);
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        //保存数据
        if (hotHistory != null) {
            hotHistory.saveSearchHistoryToShareFile(view.getContext());
        }
        if (keyPromptCache != null && keyPromptCache.size() > 0) {
            keyPromptCache.clear();
        }
    }

    //普通搜索点击量上报
    @Override
    public void reportBookClick(String bookId, int index) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        map.put("index", index + "");
        // The event label depends on the view's result type: true reports "tjsj" and false reports
        // "mzpp". Both use the last searched keyword.
        if (view.getSearchResultType()) {
            StatManager.getInstance().trackEvent(
                    "ssjgym", "tjsj", keyword, map,null);
        } else {
            StatManager.getInstance().trackEvent(
                    "ssjgym", "mzpp", keyword, map,null);
        }
    }

    @Override
    public void searchFromHistory(String keyword, String source) {
        // Puts the history keyword into the edit box first, then runs the normal search path.
        view.setEditTextData(keyword, false);
        onSearch(keyword, source);
    }

    @Override
    public void clearHistory() {
        // Throws NullPointerException if no hot-search task has run yet. The view is then told
        // whether any history remains.
        hotHistory.clearHistoryList();
        view.disableHistoryView(hotHistory.isExistHistoryList());
    }

    @Override
    public String getSource() {
        // The default is "0" until onSearch sets it.
        return source;
    }

    @Override
    public String getKeyword(){
        // The default is the empty string until onSearch sets it.
        return keyword;
    }
}
