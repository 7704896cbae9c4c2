/*
 * Callbacks ShelfPresenterImpl drives: pushing book lists into the shelf adapter, signalling load
 * and update-task completion, setting list selection, and exposing that adapter.
 */
package app.view;

import app.shelf.BookShelfAdapter2;
import app.ui.BaseView;

import com.tormedex.bean.BookInfo;

import java.util.List;

public interface ShelfView extends BaseView {
    void setBookShlefMode(int mode);

    void setShelfBookTaskUIHandle();

    void updateShelfBook();

    void setDataAndNotifyForAdapter(List<BookInfo> mList, boolean notifyChange);

    BookShelfAdapter2 getHomeShelfAdapter();

    void openManager();

    void setRecycleViewSelection();


}
