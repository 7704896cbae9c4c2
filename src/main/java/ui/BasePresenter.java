package ui;

/**
 * Marker of the search screen's presenter contract.
 */
public interface BasePresenter {
}
