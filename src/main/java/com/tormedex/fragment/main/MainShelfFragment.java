/*
 * Shows the shelf and its manage mode. On every resume the presenter reloads the books, and
 * setDataAndNotifyForAdapter puts them into the adapter on the main thread. The update check is a
 * round trip over the event bus: updateShelfBook asks the presenter to send the shelf's ids as
 * event 10001 addressed to TAG, and onMessage passes the ids string to loadShelfBookUpdate. The
 * adapter calls the public handlers to enter manage mode, tick books and switch tabs. openManager,
 * the adapter's check state and updateManageBar keep the bar's count, select-all label and delete
 * button in step.
 */
package com.tormedex.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.ImportLocalBooksActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.event.EventBusUtils;
import com.tormedex.utils.PreferenceUtil;

import java.util.List;

import app.presenter.ShelfPresenterImpl;
import app.shelf.BookShelfAdapter2;
import app.view.ShelfView;

/**
 * The main screen's shelf tab: the books in a grid or a list, their update check, and a manage
 * mode to delete books.
 */
public class MainShelfFragment extends Fragment implements ShelfView, EventBusUtils.Receiver, View.OnClickListener {

    /**
     * This is the event bus address. Other code sends to the literal "MainShelfFragment", such as
     * the 10002 reload event after the first-start default books are added, so changing this value
     * cuts those events off.
     */
    public static final String TAG = "MainShelfFragment";
    /** The shelf's id string is ready for the update check. */
    private static final int EVENT_BOOK_IDS = 10001;

    /**
     * Bound to the main looper, so onMain can post UI work from any thread, even while no activity
     * is attached.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private ShelfPresenterImpl presenter;
    private BookShelfAdapter2 adapter;
    private RecyclerView recyclerView;
    private View manageBar;
    private TextView modeButton;
    private TextView doneButton;
    private TextView importButton;
    private TextView checkedCount;
    private Button selectAll;
    private Button delete;
    /**
     * True from openManager until closeManager. Other code reads it through isOpenManager.
     */
    private boolean openManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_shelf, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_shelf);
        manageBar = view.findViewById(R.id.ll_shelf_manage);
        modeButton = (TextView) view.findViewById(R.id.tv_shelf_mode);
        doneButton = (TextView) view.findViewById(R.id.tv_shelf_manage_done);
        importButton = (TextView) view.findViewById(R.id.tv_shelf_import);
        checkedCount = (TextView) view.findViewById(R.id.tv_shelf_checked_count);
        selectAll = (Button) view.findViewById(R.id.btn_shelf_select_all);
        delete = (Button) view.findViewById(R.id.btn_shelf_delete);
        modeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        delete.setOnClickListener(this);

        adapter = new BookShelfAdapter2(getActivity(), this);
        presenter = new ShelfPresenterImpl(getActivity(), this);
        // The saved mode, grid by default, is set before the adapter is attached, so the first
        // layout already uses it.
        setBookShlefMode(PreferenceUtil.getInstance(getActivity()).getBoolean("shelf_list_mode", false)
                ? BookShelfAdapter2.typeList : BookShelfAdapter2.typeGrid);
        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists.
        EventBusUtils.getInstance().register(TAG, this);
        presenter.resetUpdateStatus();
        presenter.updateNotification();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with the stored sort order, so books added or removed on other
        // screens show up.
        presenter.loadBooks(sortId(), true, true);
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.getInstance().unregister(TAG, this);
        super.onDestroyView();
    }

    private String sortId() {
        // The sort id is "1" when none is stored.
        return PreferenceUtil.getInstance(getActivity()).getString("books_sort", "1");
    }

    @Override
    public void onMessage(int what, Bundle data) {
        // 10011 opens the reader at the catalogue entry in the bundle. The cast needs the host to
        // be a Main2Activity.
        if (what == 10011 && data != null) {
            ((Main2Activity) getActivity()).intoReader((CatelogInfo) data.getSerializable("catelog"));
        } else if (what == 10002) {
            // 10002 reloads the shelf and shows the bundle's notice when there is a non-empty one.
            // A null bundle, as InitThread sends, reloads with no toast.
            presenter.loadBooks(sortId(), false, true);
            String notice = data == null ? null : data.getString("notice");
            if (!TextUtils.isEmpty(notice)) {
                ToastUtils.showToast(getActivity(), notice, Toast.LENGTH_LONG);
            }
        } else if (what == EVENT_BOOK_IDS && data != null) {
            // The reply to updateShelfBook: the ids string under "idStrs" starts the update check.
            presenter.loadShelfBookUpdate(data.getString("idStrs"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == modeButton) {
            // Flips the mode: list becomes grid, and any other mode becomes list. The choice is
            // saved before it is applied, so the next onCreateView restores it.
            boolean list = adapter.getMode() != BookShelfAdapter2.typeList;
            PreferenceUtil.getInstance(getActivity()).setBoolean("shelf_list_mode", list);
            setBookShlefMode(list ? BookShelfAdapter2.typeList : BookShelfAdapter2.typeGrid);
        } else if (v == doneButton) {
            closeManager();
        } else if (v == importButton) {
            startActivity(new Intent(getActivity(), ImportLocalBooksActivity.class));
        } else if (v == selectAll) {
            // When all books are checked this clears every check, otherwise it checks them all.
            // The bar is redrawn afterwards because setAllChecked doesn't update it.
            adapter.setAllChecked(!adapter.isAllChecked());
            updateManageBar();
        } else if (v == delete) {
            // Delete is asked for while the books are still checked. closeManager then unchecks
            // every book and hides the bar.
            presenter.deleteSelectedBooks();
            closeManager();
        }
    }

    // ---- what the shelf's adapter calls ----

    public void addBookOnClick() {
        ((Main2Activity) getActivity()).selectTab(1);
    }

    public void showAdvertOnClick() {
        startActivity(new Intent(getActivity(), CenterDetailActivity.class)
                .putExtra("url", PreferenceUtil.getInstance(getActivity()).getString("url_featuredurl")));
    }

    public boolean isOpenManager() {
        return openManager;
    }

    public void bookOnLongClick(BookInfo book) {
        // A long press only enters manage mode and does nothing once it is open. The pressed book
        // is ticked first, so it is already selected when openManager redraws the list and the
        // bar.
        if (!openManager) {
            book.blnIsChecked = true;
            openManager();
        }
    }

    public void bookManageSelectOnClick(BookInfo book) {
        // The adapter changes the book's check state, then the count and buttons are redrawn to
        // match.
        adapter.setBookChecked(book);
        updateManageBar();
    }

    // ---- ShelfView ----

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void setBookShlefMode(int mode) {
        adapter.setMode(mode);
        // The button names the mode a tap would switch to. For example, in list mode it shows the
        // grid label.
        modeButton.setText(mode == BookShelfAdapter2.typeList ? R.string.shelf_mode_grid : R.string.shelf_mode_list);
    }

    /**
     * The shelf shows no progress for its update check, so nothing is left to do once it ends.
     */
    @Override
    public void setShelfBookTaskUIHandle() {
    }

    @Override
    public void updateShelfBook() {
        // Starts the round trip that ends in onMessage with EVENT_BOOK_IDS addressed to TAG.
        presenter.sendBookIds(getActivity(), EVENT_BOOK_IDS, TAG);
    }

    @Override
    public void setDataAndNotifyForAdapter(final List<BookInfo> books, boolean notifyChange) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // changeCount is bumped before the new list goes in. The bar is redrawn because
                // the checked count can change with the list.
                adapter.changeCount++;
                adapter.setBooks(books);
                adapter.notifyDataSetChanged();
                updateManageBar();
            }
        });
    }

    @Override
    public BookShelfAdapter2 getHomeShelfAdapter() {
        return adapter;
    }

    @Override
    public void openManager() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The flag is set before notifyDataSetChanged, so anything that rebinds items
                // during that redraw already sees isOpenManager return true.
                openManager = true;
                manageBar.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                updateManageBar();
            }
        });
    }

    @Override
    public void setRecycleViewSelection() {
        onMain(new Runnable() {
            @Override
            public void run() {
                recyclerView.setSelection(0);
            }
        });
    }

    private void closeManager() {
        // Runs on the caller's thread, unlike openManager. It is only called from onClick, which
        // runs on the UI thread. Apart from setAllChecked(false), it doesn't touch the adapter.
        openManager = false;
        adapter.setAllChecked(false);
        manageBar.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        modeButton.setVisibility(View.VISIBLE);
    }

    private void updateManageBar() {
        // For example, 2 checked books set the count text to 2 and enable delete, while 0 disables
        // it.
        int count = adapter.getCheckedCount();
        checkedCount.setText(getString(R.string.shelf_checked_count, count));
        selectAll.setText(adapter.isAllChecked() ? R.string.shelf_select_none : R.string.shelf_select_all);
        delete.setEnabled(count > 0);
    }

    private void onMain(Runnable work) {
        // Runs at once when already on the main thread and posts otherwise, so calls made on the
        // main thread take effect before they return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            main.post(work);
        }
    }
}
