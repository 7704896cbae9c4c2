/*
 * Acts as the view side of SearchPresenterImpl: initView creates the presenter and both adapters,
 * initData asks for hot words, and setListener turns typing, the keyboard's search key and taps
 * into presenter calls. The presenter answers through the SearchView callbacks, and showPanel
 * keeps one of the no-network, hot, prompt and result panels visible at a time. The flags promptOn
 * and typing decide whether a text change loads prompts and whether a late prompt answer may still
 * be shown. A confirmed search arrives in search, which runs SearchTask to fetch, show and report
 * the result books.
 */
package com.tormedex.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.view.BookStoreSearchItemView;

import java.util.List;

import app.presenter.SearchPresenterImpl;
import app.shelf.FuzzyQueryAdapter;
import app.shelf.SearchResultAdapter;
import view.SearchView;

/**
 * The search screen: hot words and history, the prompts while typing (matching shelf books and
 * the server's key words), and the results. The presenter calls the SearchView methods from
 * worker threads, so each posts its work to the main thread.
 */
public class SearchActivity extends AbsLoadActivity implements SearchView, View.OnClickListener {

    /** Search sources for the stats: typed, the edit box's hint, a hot word, history, a prompt. */
    private static final String SOURCE_TYPED = "1";
    /**
     * Each entry point passes its own code with the word it searches.
     */
    private static final String SOURCE_HINT = "2";
    private static final String SOURCE_HOT = "3";
    private static final String SOURCE_HISTORY = "4";
    private static final String SOURCE_PROMPT = "5";

    /**
     * Created in initView, released in onDestroy, and also the result adapter's stat listener.
     */
    private SearchPresenterImpl presenter;
    private FuzzyQueryAdapter fuzzyQueryAdapter;
    private SearchResultAdapter resultAdapter;

    private EditText editText;
    private View backView;
    private View searchView;
    private View loadingView;
    private View noNetView;
    private View hotPanel;
    private View promptPanel;
    private View resultPanel;
    private View historyTitle;
    private View clearHistoryView;
    private View recommendView;
    private LinearLayout hotLayout;
    private LinearLayout historyLayout;
    private LinearLayout promptBooksLayout;
    private ListView promptListView;
    private RecyclerView resultListView;

    /**
     * Set through setEditTextData with a bean; searchTyped searches its word when the box is
     * empty.
     */
    private BookstoreSearchBeanInfo.BookstoreSearchKeyBean hintBean;
    /** Whether text changes load prompts (off while the screen puts a word in the box). */
    private boolean promptOn = true;
    /** Whether the user is typing: prompts show only then, not over the results. */
    private boolean typing;
    /**
     * The last successful result's isRecommend flag, returned by getSearchResultType.
     */
    private boolean recommend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search);
    }

    @Override
    protected void initView() {
        // Created before the adapters because the result adapter takes it as its stat listener.
        presenter = new SearchPresenterImpl(this);
        editText = (EditText) findViewById(R.id.et_search);
        backView = findViewById(R.id.tv_search_back);
        searchView = findViewById(R.id.tv_search_go);
        loadingView = findViewById(R.id.pb_search_loading);
        noNetView = findViewById(R.id.tv_search_no_net);
        hotPanel = findViewById(R.id.sv_search_hot);
        promptPanel = findViewById(R.id.ll_search_prompt);
        resultPanel = findViewById(R.id.ll_search_result);
        historyTitle = findViewById(R.id.ll_search_history_title);
        clearHistoryView = findViewById(R.id.tv_search_clear_history);
        recommendView = findViewById(R.id.tv_search_recommend);
        hotLayout = (LinearLayout) findViewById(R.id.ll_search_hot);
        historyLayout = (LinearLayout) findViewById(R.id.ll_search_history);
        promptBooksLayout = (LinearLayout) findViewById(R.id.ll_search_prompt_books);
        promptListView = (ListView) findViewById(R.id.lv_search_prompt);
        resultListView = (RecyclerView) findViewById(R.id.rv_search_result);

        fuzzyQueryAdapter = new FuzzyQueryAdapter(this);
        promptListView.setAdapter(fuzzyQueryAdapter);
        resultAdapter = new SearchResultAdapter(this);
        resultAdapter.setStatListener(presenter);
        resultListView.setAdapter(resultAdapter);
    }

    @Override
    protected void initData() {
        // The hot words and history come back later through setHotAndHistoryData.
        presenter.loadHotSearch();
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        noNetView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // promptOn is false only inside setEditTextData with showPrompt false, so putting
                // a word in the box then loads no prompts.
                if (!promptOn) {
                    return;
                }
                // Trimmed, so a box of only spaces counts as empty and brings back the hot panel
                // instead of asking for prompts.
                String text = s.toString().trim();
                typing = text.length() > 0;
                if (typing) {
                    presenter.loadKeyPrompt(text);
                } else {
                    showPanel(hotPanel);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; any other action returns false
                // and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTyped();
                    return true;
                }
                return false;
            }
        });
        promptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoSearchLenovoBeanInfo.AutoSearchLenovoBean key =
                        (AutoSearchLenovoBeanInfo.AutoSearchLenovoBean) fuzzyQueryAdapter.getItem(position);
                // A prompt word goes through the same search path as a history word, tagged as a
                // prompt.
                presenter.searchFromHistory(key.getLenovoKey(), SOURCE_PROMPT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == searchView) {
            searchTyped();
        } else if (v == noNetView) {
            presenter.handleMenuAction(0);
        } else if (v == clearHistoryView) {
            presenter.clearHistory();
        }
    }

    /** Searches the typed words, or the hint's word when the box is empty. */
    private void searchTyped() {
        // An empty box falls back to the hint's word; with no hint set, nothing happens.
        String text = editText.getText().toString().trim();
        if (text.length() > 0) {
            presenter.onSearch(text, SOURCE_TYPED);
        } else if (hintBean != null) {
            presenter.searchFromHistory(hintBean.getKey(), SOURCE_HINT);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    /**
     * Shows only the given panel and hides the other three; the loading view is not among them and
     * is handled separately.
     */
    private void showPanel(View panel) {
        for (View each : new View[]{noNetView, hotPanel, promptPanel, resultPanel}) {
            each.setVisibility(each == panel ? View.VISIBLE : View.GONE);
        }
    }

    /** One tappable word row of the hot or history list. */
    private void addWord(LinearLayout layout, final String word, final String source) {
        // Inflated against the layout for its parameters but not attached, then added below.
        View item = getLayoutInflater().inflate(R.layout.item_search_fuzzy_query, layout, false);
        ((TextView) item.findViewById(R.id.textView_fuzzy_query_name)).setText(word);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row keeps its own word and source for the search it starts.
                presenter.searchFromHistory(word, source);
            }
        });
        layout.addView(item);
    }

    private void showHistory(SearchHotAndHistoryBeanInfo info) {
        // Rebuilt from scratch each time, so repeated calls do not add duplicate rows.
        historyLayout.removeAllViews();
        for (String word : info.getHistoryList()) {
            addWord(historyLayout, word, SOURCE_HISTORY);
        }
        // Title and list are shown or hidden together.
        showHistoryViews(info.isExistHistoryList());
    }

    private void showHistoryViews(boolean existHistory) {
        historyTitle.setVisibility(existHistory ? View.VISIBLE : View.GONE);
        historyLayout.setVisibility(existHistory ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoadDataDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void dismissLoadDataDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setHotAndHistoryData(final SearchHotAndHistoryBeanInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Arriving data also hides the loading view.
                loadingView.setVisibility(View.GONE);
                hotLayout.removeAllViews();
                for (BookstoreSearchBeanInfo.BookstoreSearchKeyBean key : info.getSearchHotKeys()) {
                    addWord(hotLayout, key.getKey(), SOURCE_HOT);
                }
                showHistory(info);
                // The hot panel is brought up only while the box is empty, so late data does not
                // cover prompts or results already showing.
                if (editText.getText().toString().trim().length() == 0) {
                    showPanel(hotPanel);
                }
            }
        });
    }

    @Override
    public void showNoNetConnectView(int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                showPanel(noNetView);
            }
        });
    }

    @Override
    public void setEditTextData(final BookstoreSearchBeanInfo.BookstoreSearchKeyBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kept so searchTyped can search the hint when the box is empty.
                hintBean = bean;
                editText.setHint(bean.getKey());
            }
        });
    }

    @Override
    public void setEditTextData(final String text, final boolean showPrompt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // afterTextChanged runs inside setText, so promptOn set here applies only to this
                // change; it is turned back on right after for the user's own typing.
                promptOn = showPrompt;
                editText.setText(text);
                // Puts the cursor after the inserted text.
                editText.setSelection(editText.getText().length());
                promptOn = true;
            }
        });
    }

    @Override
    public void setKeyPromptDatas(final SearchKeysBeanInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A prompt answer arriving after a search started or the box was cleared is
                // dropped, so it cannot cover results or the hot panel.
                if (!typing) {
                    return;
                }
                promptBooksLayout.removeAllViews();
                for (BookstoreSearchResultBeanInfo.SearchBookBean book : info.getBooks()) {
                    BookStoreSearchItemView row = new BookStoreSearchItemView(SearchActivity.this);
                    row.setData(book);
                    promptBooksLayout.addView(row);
                }
                fuzzyQueryAdapter.setItems(info.getKeys(), true);
                showPanel(promptPanel);
            }
        });
    }

    @Override
    public void referenceHistory(final SearchHotAndHistoryBeanInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHistory(info);
            }
        });
    }

    @Override
    public void search(final String keyword) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Turned off first so prompt answers still on their way are dropped.
                typing = false;
                new SearchTask().executeNew(keyword);
            }
        });
    }

    @Override
    public boolean getSearchResultType() {
        return recommend;
    }

    @Override
    public void disableHistoryView(final boolean existHistory) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are removed only when there is no history left; either way the history
                // views follow the flag.
                if (!existHistory) {
                    historyLayout.removeAllViews();
                }
                showHistoryViews(existHistory);
            }
        });
    }

    /**
     * Searches the words (168) and shows the books; recommended books come with a note.
     */
    private class SearchTask extends AbsNetAsyncTask<String, Void, BookstoreSearchResultBeanInfo> {

        SearchTask() {
            super(SearchActivity.this, false, false, loadingView, false);
        }

        @Override
        protected BookstoreSearchResultBeanInfo doInBackground(String... params) {
            try {
                // Any exception becomes a null result, with its message kept in exception.
                return GiftTaskApi.getInstance(activity).search(params[0]);
            } catch (Exception e) {
                exception = e.getMessage();
                alog.printException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(BookstoreSearchResultBeanInfo info) {
            super.onPostExecute(info);
            // A null result shows the network toast, an unsuccessful one the request-failed toast,
            // and only a successful one replaces the results.
            if (info == null) {
                ToastUtils.showResource(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
            } else if (!info.isSuccess()) {
                ToastUtils.showResource(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
            } else {
                recommend = info.isRecommend();
                recommendView.setVisibility(recommend ? View.VISIBLE : View.GONE);
                // The recommend note above is shown or hidden with each successful result.
                resultAdapter.setBooks(info.books, true);
                showPanel(resultPanel);
                List<BookstoreSearchResultBeanInfo.SearchBookBean> books = info.books;
                for (int i = 0; i < books.size(); i++) {
                    // Exposure positions count from 1, so the first book is reported with 1.
                    presenter.reportBookExposure(books.get(i).getBookId(), i + 1);
                }
            }
        }
    }
}
