package view;

import android.content.Context;

import com.tormedex.activity.search.SearchHotAndHistoryBeanInfo;
import com.tormedex.activity.search.SearchKeysBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;

/**
 * The search screen as its presenter sees it. The presenter calls most of these from worker
 * threads, so implementations post their UI work to the main thread.
 */
public interface SearchView {
    /** The screen's activity. */
    Context getContext();

    /**
     * Implementations post this to the main thread, since the presenter may call it from a worker.
     */
    void showLoadDataDialog();

    void dismissLoadDataDialog();

    void setHotAndHistoryData(SearchHotAndHistoryBeanInfo info);

    void showNoNetConnectView(int type);

    /** Shows the hint of the edit box; searching with an empty box searches the hint's word. */
    void setEditTextData(BookstoreSearchBeanInfo.BookstoreSearchKeyBean bean);

    /** Puts the text in the edit box; showPrompt false keeps the prompts from loading for it. */
    void setEditTextData(String text, boolean showPrompt);

    void setKeyPromptDatas(SearchKeysBeanInfo info);

    void referenceHistory(SearchHotAndHistoryBeanInfo info);

    /** Runs the search and shows its results. */
    void search(String keyword);

    /** True when the last results are recommended books because nothing matched. */
    boolean getSearchResultType();

    /**
     * The presenter may call this from a worker thread too.
     */
    void disableHistoryView(boolean existHistory);
}
