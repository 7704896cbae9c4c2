package com.tormedex.bean;

import android.content.Context;

import com.tormedex.utils.PreferenceUtil;

import java.io.Serializable;

/**
 * A book of the shelf, one row of the books table. A fresh BookInfo leaves its fields unset
 * (null strings, -1 numbers), so updateBook writes only the fields that were set on it.
 */
public class BookInfo implements Serializable {

    public String bookid;
    public String bookname;
    public String author;
    public String coverurl;
    public String currentCatelogId;
    public int bookfrom = -1;
    public int isUpdate = -1;
    /** 2 marks a default book, put on the shelf of a new install. */
    public int isdefautbook = -1;
    /** 1 once the book has been read. */
    public int hasRead = -1;
    public int payStatus = -1;
    public int confirmStatus = -1;
    public int payRemind = -1;
    /** 2 and 10 are off sale; 3 and 5 are free for a limited time. */
    public int marketStatus = -1;
    public String marketId;
    public String payWay;
    /** When the book was last opened, in milliseconds. */
    public String time;
    /** 1 while the book is on the shelf. */
    public int isShelf = -1;

    public boolean blnIsChecked;
    public boolean blnIsLightShow;

    private boolean addButton;

    public BookInfo() {
    }

    /**
     * A shelf placeholder ("add", "advert", "headView"): it has a name but no book id.
     */
    public BookInfo(String name, boolean isAddButton) {
        this.bookname = name;
        this.addButton = isAddButton;
    }

    public boolean isAddButton() {
        return addButton;
    }

    /**
     * A locked book keeps the market status stored for it on this device.
     */
    public boolean isLockStatus(Context context) {
        // Any non-empty value stored under BOOK_STATE plus the book id counts as locked.
        return !PreferenceUtil.getInstance(context).getString(PreferenceUtil.BOOK_STATE + bookid).isEmpty();
    }

    public int getMarketStatus(Context context) {
        if (isLockStatus(context)) {
            // The stored value must be an integer text. Otherwise parseInt throws
            // NumberFormatException.
            return Integer.parseInt(PreferenceUtil.getInstance(context).getString(PreferenceUtil.BOOK_STATE + bookid));
        }
        return marketStatus;
    }

    /**
     * Whether the book shows as free for a limited time; lockAware uses the locked status.
     */
    public boolean isShowFreeStatus(Context context, boolean lockAware) {
        // With lockAware false, only the field is used and the device's stored value is ignored.
        return isShowFreeStatus(lockAware ? getMarketStatus(context) : marketStatus);
    }

    public boolean isShowFreeStatus(int marketStatus) {
        // The unset value -1 counts as not free.
        return marketStatus == 3 || marketStatus == 5;
    }

    public boolean isShowOffShelf(Context context, boolean lockAware) {
        int status = lockAware ? getMarketStatus(context) : marketStatus;
        // The unset value -1 reads as on sale.
        return status == 2 || status == 10;
    }

    public String realPayWay() {
        return payWay;
    }

    /** The tips shown with the book's pay way; not stored. */
    public String payTips;

    /** 1 while buying the book's chapters needs the reader's confirmation. */
    public int getLimitConfirmStatus() {
        return confirmStatus;
    }

    /**
     * Sets both together, so the tips always match the pay way they were given with.
     */
    public void setRechargeParams(String payWay, String payTips) {
        this.payWay = payWay;
        this.payTips = payTips;
    }
}
