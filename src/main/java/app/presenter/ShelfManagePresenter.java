package app.presenter;

/**
 * Starts and stops loading, clears the cache and releases resources.
 */
public interface ShelfManagePresenter {
    void startLoading();

    void stopLoading();

    void clearCache();

    void release();
}
