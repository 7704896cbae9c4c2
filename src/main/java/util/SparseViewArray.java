package util;

import android.util.SparseArray;

/**
 * Views by int key, kept in ascending key order; values are compared by identity.
 */
public class SparseViewArray<E> extends SparseArray<E> {
}
