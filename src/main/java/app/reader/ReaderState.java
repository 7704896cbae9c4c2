package app.reader;

import java.util.Comparator;

/** Orders the indexes of selected items on a page, first to last. */
class ReaderState implements Comparator<Integer> {
    ReaderState(ReaderPageView view) {
    }

    @Override
    public int compare(Integer a, Integer b) {
        // Ascending order; a null index throws NullPointerException.
        return a.compareTo(b);
    }
}
