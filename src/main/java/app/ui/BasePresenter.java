package app.ui;

/**
 * Base of the presenters: the business side that a view uses.
 */
public interface BasePresenter {
}
