package app.ui;

import android.content.Context;

/**
 * <dl>
 * <dt>BaseView</dt>
 * <dd>Description:视图接口基类</dd>
 * </dl>
 */
public interface BaseView {
    /**
     * Presenters read this context for database, network and UI calls, and some cast it to
     * Activity.
     */
    Context getContext();
}
