package com.tormedex.activity.test;

/**
 * One row of the installed-app list: its text, and the index of its package in the full
 * installed-package list (kept when the list is filtered).
 */
class PostionValue {

    /**
     * Indexes the full list, not the filtered rows, so a filtered row still opens its own package.
     */
    int position;
    String showStr;

    PostionValue(int position, String showStr) {
        this.position = position;
        this.showStr = showStr;
    }
}
