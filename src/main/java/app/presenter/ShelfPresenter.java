package app.presenter;

import app.ui.BasePresenter;

/**
 * Resets book update flags and loads shelf books for the view.
 */
public interface ShelfPresenter extends BasePresenter {
    /**
     * 重置书籍状态
     */
    void resetUpdateStatus();

    /**
     * 加载书架的书籍，然后加载到书架显示
     *
     * @param sortType     排序类型
     * @param shelfBook    为true时加载完成后更新书架书籍
     * @param notifyChange 是否通知数据变化
     */
    void loadBooks(String sortType, boolean shelfBook,boolean notifyChange);
}
