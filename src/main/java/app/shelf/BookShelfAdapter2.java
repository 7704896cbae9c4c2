/*
 * Feeds a RecyclerView that shows a shelf of books, either as rows of three covers (mode 1) or as
 * one book per row (mode 2). Position 0 is always a sign-in row, and in list mode the last entry
 * is drawn as a bottom row. setBooks and setMode share the books list and the itemCount row total,
 * and both edit placeholder entries in books that the view-type and binding code rely on. A tap on
 * a book goes from onBookClick through a local chapter lookup, an optional server chapter fetch in
 * openBook and preloading in preloadAndOpen, and ends in openReader. When the host fragment
 * reports manage mode, taps toggle per-book check flags instead, and the checked-state helpers
 * read those flags back.
 */
package app.shelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.main.MainShelfFragment;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.net.TaskUrls;
import com.tormedex.service.CatelogService;
import com.tormedex.service.ChapterService;
import com.tormedex.service.PerpareDataService;
import com.tormedex.service.ShelfLoadTask;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.BitmapCache;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.DateUtil;
import com.tormedex.utils.DensityUtil;
import com.tormedex.utils.DeviceUtil;
import com.tormedex.utils.DisplayOptionUtil;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.StorageUtil;
import com.tormedex.view.BookView;
import com.iss.app.IssActivity;
import com.iss.view.common.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import stat.StatUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfAdapter2 extends RecyclerView.Adapter {
    /**
     * The grid and list constants equal the two mode values, so getItemViewType can return the
     * mode itself for ordinary rows; typeBottom and typeSign are the two extra row kinds.
     */
    public static final int typeGrid = 1;
    public static final int typeList = 2;
    public static final int typeBottom = 3;
    public static final int typeSign = 4;
    /**
     * Cells per grid row; BookGridHolder sizes its cell array from this but has exactly three
     * layout ids, so it must stay at three unless bookLayoutIds grows with it.
     */
    private static int columnCount = 3; //列数
    /**
     * Shared view that runs the book-opening animation; onBookClick clears its open flag and
     * openReader asks it to animate from the tapped cover.
     */
    public BookView bookView;
    /**
     * Time of the last accepted book open in milliseconds, used by onBookClick to drop opens that
     * come within one second of the previous one.
     */
    long lastClickTime;
    private Context context;
    /**
     * 1 for grid, 2 for list; setMode turns any other value into 1, but until setMode runs this
     * stays 0 and getItemCount reports no rows.
     */
    private int mode;
    /**
     * Lower bound on the number of grid book rows, so a short shelf still fills three rows, plus
     * the sign row, with empty cells.
     */
    private int minRows = 3;//至少显示3行
    /**
     * Entries drawn by the adapter: the books given to setBooks, an add entry at the end, an
     * advert entry at the front for one channel, and in list mode a headView placeholder at index
     * 0.
     */
    private List<BookInfo> books = new ArrayList<BookInfo>();
    private MainShelfFragment fragment;
    private BitmapCache bitmapCache;
    /**
     * Grid row count including the sign row, recomputed by setBooks and setMode; list mode ignores
     * it and counts entries instead.
     */
    private int itemCount = 0;
    /**
     * The checked-state helpers snapshot this before scanning and restart from the top if it
     * changes mid-scan; nothing in this class writes it.
     */
    public int changeCount = 0;

    /**
     * The context is later cast to Main2Activity on the open paths, so it must be that activity.
     */
    public BookShelfAdapter2(Context context, MainShelfFragment mainShelfFragment) {
        bookView = new BookView(context);
        this.context = context;
        this.fragment = mainShelfFragment;
    }

    /**
     * Handles a tap on a shelf entry. The add and advert entries go to the fragment. In manage
     * mode the tap is forwarded to the checkbox, so setCheckClick toggles the book. Otherwise the
     * book is opened, at most once per second, by one of three routes chosen from the local
     * chapter record: read the downloaded file, preload a chapter that has a record but no file,
     * or fetch the chapter list first when there is no record.
     */
    private void onBookClick(BookInfo bookInfo, CheckBox cb, ImageView img) {
        if (bookInfo.isAddButton()) {
            fragment.addBookOnClick();
        } else if ("advert".equals(bookInfo.bookname)) {
            fragment.showAdvertOnClick();
        } else if (fragment.isOpenManager()) {
            BehaviorLogUtils.onEvent(context, "c002", "管理图书-选择", 1);
            cb.performClick();
        } else if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();

            StatUtils.getInstance().logEvent("sj", "book", bookInfo.bookid, null, null);

            BehaviorLogUtils.onEvent(context, "c002", "打开图书", 1);

            BehaviorLogUtils.onEventValue(context, "b_shelf", "book_shelf_readerinto_value", 1L);

            //将上次的删掉
            if (bookView.getOpenState().get()) {
                bookView.getOpenState().set(false);
            }
            // Looks up the stored record for the book's current chapter; null means no chapter
            // record exists locally.
            CatelogInfo catelogInfo = BookDbHelper.findCatelog(context, bookInfo.bookid,
                    bookInfo.currentCatelogId);
            // For a book whose bookfrom is 2, a missing record is replaced by one built from the
            // book itself. Its path is the book id and its position is the current chapter id read
            // as a number, so chapter id "1200" gives position 1200 and a non-numeric id gives 0.
            // It starts with isdownload "0", so the file check below decides how it opens.
            if (bookInfo.bookfrom == 2) {
                if (catelogInfo == null) {
                    catelogInfo = new CatelogInfo(bookInfo.bookid, bookInfo.currentCatelogId);
                    try {
                        catelogInfo.currentPos = Long.parseLong(bookInfo.currentCatelogId);
                    } catch (NumberFormatException e) {
                        catelogInfo.currentPos = 0;
                    }
                    catelogInfo.path = bookInfo.bookid;
                    catelogInfo.catelogname = "开始";
                    catelogInfo.ispay = "1";
                    catelogInfo.isalreadypay = "0";
                    catelogInfo.isdownload = "0";
                }
            }

            if (catelogInfo != null) {
                // The record exists but its content file does not, so the chapter must be loaded
                // before reading.
                if (TextUtils.isEmpty(catelogInfo.path) || !new File(catelogInfo.path).exists()) {
                    // Marks the chapter as downloading only when the flag was "0"; the update
                    // passes a record holding just the two ids and the new flag rather than the
                    // full record.
                    if ("0".equals(catelogInfo.isdownload)) {
                        catelogInfo.isdownload = "1";
                        CatelogInfo catelogInfo2 = new CatelogInfo(bookInfo.bookid, catelogInfo.catelogid);
                        catelogInfo2.isdownload = catelogInfo.isdownload;
                        BookDbHelper.updateCatelog(context, catelogInfo2);
                    }

                    //章节没有内容，但是信息有
                    Main2Activity activity = (Main2Activity) context;
                    // When the activity's service is not available yet, a progress dialog is shown
                    // and openBook is retried once after 2000 ms. If the service is still missing
                    // then, preloadAndOpen closes the dialog and shows a toast.
                    if (activity.mService == null) {
                        activity.showDialog();

                        // A separate final local is needed because catelogInfo is reassigned
                        // above, and the anonymous Runnable can only capture locals that are never
                        // reassigned.
                        CatelogInfo finalCatelogInfo = catelogInfo;
                        // The Handler binds to the looper of the calling thread, which is the UI
                        // thread when this runs from a click listener.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openBook(bookInfo, finalCatelogInfo, img);

                            }
                        }, 2000);
                    } else {
                        openBook(bookInfo, catelogInfo, img);
                    }
                } else {
                    // File present: the chapter can be read as it is.
                    openReader((Main2Activity) context, bookInfo, catelogInfo, img);
                }
            } else {
                // No record at all: openBook fetches the chapter list from the server first.
                openBook(bookInfo, null, img);
            }
        }
    }


    /**
     * Opens the reader for a chapter that is ready. The animated route needs API 11 or higher and
     * StorageUtil.getAvailableSize() of at least 512. On that route the book's read time is saved
     * and BookView animates from the cover, with intoReader as the fallback when
     * startOpenAnimation returns false. Without those conditions intoReader is called at once.
     */
    private void openReader(Main2Activity activity, BookInfo bookInfo, CatelogInfo catelogInfo,
                            ImageView img) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && StorageUtil.getAvailableSize() >= 512) {
            ((Main2Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*加入数据库*/
                    BookInfo book = new BookInfo();
                    // Stores the current time in milliseconds as text, which bindBookInfo later
                    // formats as the read time.
                    book.time = "" + System.currentTimeMillis();
                    book.bookid = bookInfo.bookid;
                    BookDbHelper.updateBook(context, book);
                    Bundle bundle = new Bundle();
                    // The chapter record travels to the animation as the "catelog" bundle entry,
                    // together with request code 10011.
                    bundle.putSerializable("catelog", catelogInfo);
                    if (!bookView.startOpenAnimation(img, 10011, "MainShelfFragment", bundle, book.bookid)) {
                        activity.intoReader(catelogInfo);
                    }
                }
            });
        } else {
            activity.intoReader(catelogInfo);
        }
    }

    /**
     * Prepares chapter content through the activity's service and then opens the reader. Every
     * path dismisses the dialog that openBook or onBookClick showed.
     */
    private void preloadAndOpen(final Main2Activity activity, final BookInfo bookInfo, final CatelogInfo catelogInfo, ShelfLoadTask task, final ImageView img) {
        // Without the activity's service nothing can be loaded, so the dialog is closed and the
        // preload_loading toast is shown.
        if (activity.mService == null) {
            activity.dissMissDialog();
            ToastUtils.showToast(context, context.getResources().getString(R.string.preload_loading),
                    Toast.LENGTH_SHORT);

        } else {
            activity.mService.loadData(bookInfo, catelogInfo, task,
                    new PerpareDataService.LoadCallback(2, activity) {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                            activity.dissMissDialog();
                            // Re-reads the chapter from the database, because loading stores the
                            // content there and the record passed in was taken before that;
                            // isAvailable must hold before the reader opens.
                            CatelogInfo info = BookDbHelper.findCatelog(context,
                                    catelogInfo.bookid, catelogInfo.catelogid);
                            if (info != null && info.isAvailable()) {
                                openReader(activity, bookInfo, info, img);

                            } else {
                                ToastUtils.showToast(context,
                                        context.getResources().getString(
                                                R.string.preload_load_fail),
                                        Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onLoadFail(String msg, boolean isLocal) {
                            activity.dissMissDialog();
                            // A local failure still reads the stored chapter and, if it is usable,
                            // refreshes the book and opens it. Whatever isLocal is, the failure is
                            // logged with code "916" and msg goes to ReaderUtils.dialogOrToast,
                            // even when the book was opened.
                            if (isLocal) {
                                CatelogInfo info = BookDbHelper
                                        .findCatelog(context, catelogInfo.bookid,
                                                catelogInfo.catelogid);
                                if (info != null && info.isAvailable()) {
                                    //本地加载成功，就打开阅读
                                    CatelogService.refreshBook(context,
                                            catelogInfo.bookid);
                                    openReader(activity, bookInfo, info, img);
                                } else {
                                    ToastUtils.showToast(context,
                                            context.getResources().getString(
                                                    R.string.preload_load_fail),
                                            Toast.LENGTH_SHORT);
                                }
                            }

                            PerpareDataService.logLoadFail(activity, "916",
                                    "homeShelf,loadSingle:" + msg,
                                    catelogInfo.bookid,
                                    catelogInfo.catelogid);
                            ReaderUtils.dialogOrToast(activity, msg);

                        }
                    });
        }
    }


    /**
     * 绑定图书名称
     */
    private void bindBookName(BookInfo book, TextView tv_grid_bookitem_bookname) {
        // An empty name hides the label with INVISIBLE rather than GONE, so the label keeps its
        // space and the row layout does not shift.
        if (!TextUtils.isEmpty(book.bookname)) {
            tv_grid_bookitem_bookname.setVisibility(View.VISIBLE);
            tv_grid_bookitem_bookname.setText("" + book.bookname);
        } else {
            tv_grid_bookitem_bookname.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * list布局 绑定图书信息
     */

    private void bindBookInfo(BookInfo book, TextView tv_grid_bookitem_bookname, TextView tv_grid_bookitem_author, TextView tv_grid_bookitem_progress, TextView tv_grid_bookitem_readtime) {
        // Fills the list row text. The progress label queries the database for the current
        // chapter's name on each bind and falls back to the unknown text when the book has no
        // current chapter id or no stored record. The read time is the stored millisecond string
        // passed through DateUtil.formatTime.
        bindBookName(book, tv_grid_bookitem_bookname);
        if (!TextUtils.isEmpty(book.author)) {
            tv_grid_bookitem_author.setText(book.author);
        } else {
            tv_grid_bookitem_author.setText("");
        }
        String catelog;
        if (!TextUtils.isEmpty(book.currentCatelogId)) {
            CatelogInfo info = BookDbHelper.findCatelog(context,
                    book.bookid, book.currentCatelogId);
            if (info != null) {
                catelog = info.catelogname;
                tv_grid_bookitem_progress.setText("进度：" + catelog);
            } else {
                catelog = "未知";
                tv_grid_bookitem_progress.setText("进度：" + catelog);
            }
        } else {
            catelog = "未知";
            tv_grid_bookitem_progress.setText("进度：" + catelog);
        }

        if (!TextUtils.isEmpty(book.time)) {
            tv_grid_bookitem_readtime.setText(DateUtil.formatTime(book.time));
        } else {
            tv_grid_bookitem_readtime.setText("未知");
        }
    }

    /**
     * Starts opening a book that may lack a usable chapter record. The dialog is shown first and
     * stays up until preloadAndOpen or the failure branch closes it. The parameter named books
     * hides the adapter's field of the same name within this method.
     */
    private void openBook(final BookInfo books, CatelogInfo catelogInfo, final ImageView img) {
        final Main2Activity activity = (Main2Activity) context;
        activity.showDialog();
        // The load task carries the fixed values "3" and "10" and the simple class name of the
        // object returned by the activity's getActivity(), for use by PerpareDataService.
        final ShelfLoadTask task = new ShelfLoadTask("3", books);
        task.activityName = ((Main2Activity) context).getActivity().getClass().getSimpleName();
        task.loadPosition = "10";

        if (catelogInfo == null) {
            // Without a record, the chapter list is fetched on a new thread so the network call
            // stays off the UI thread; preloadAndOpen and the failure toast then run on this
            // worker thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    CatelogInfo catelogServer = null;
                    try {
                        BookInfoResBeanInfo.ChapterInfoResBeanInfo info = GiftTaskApi.getInstance(
                                context).loadChapters(books,
                                books.marketId, "",
                                "", books.currentCatelogId, "");
                        // Status "0" is the only status that leads to saving chapters and looking
                        // up a record; any other status, or any exception, leaves catelogServer
                        // null and ends in the failure toast.
                        if ("0".equals(info.getPublicBean().getStatus())) {
                            List<BookInfoResBeanInfo.ChapterInfo> chapterList = info.getChapterInfoList();

                            if (chapterList != null && !chapterList.isEmpty()) {
                                // saveChapters is given a separate ArrayList holding the same
                                // entries as the response list.
                                List<BookInfoResBeanInfo.ChapterInfo> chapterCopy = new ArrayList<BookInfoResBeanInfo.ChapterInfo>();
                                chapterCopy.addAll(chapterList);
                                ChapterService.saveChapters(context, chapterCopy, books.bookid, null);
                            }
                            // After saving, the current chapter is looked up again, and
                            // findBookCatelog is the fallback when the current chapter id matches
                            // no stored record.
                            catelogServer = BookDbHelper.findCatelog(context,
                                    books.bookid, books.currentCatelogId);
                            if (catelogServer == null) {
                                catelogServer = BookDbHelper.findBookCatelog(context, books.bookid);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (catelogServer != null) {
                        preloadAndOpen(activity, books, catelogServer, task, img);
                    } else {
                        ToastUtils.showToast(context,
                                context.getResources().getString(
                                        R.string.preload_loading_fail),
                                Toast.LENGTH_SHORT);
                        activity.dissMissDialog();
                    }
                }
            }.start();
        } else {
            preloadAndOpen(activity, books, catelogInfo, task, img);
        }
    }


    public int getMode() {
        return mode;
    }

    /**
     * ListMode or GridMode
     *
     * @param mode
     */
    public void setMode(int mode) {
        // Switches between grid (1) and list (2) and refreshes the view. List mode puts a headView
        // placeholder at index 0; grid mode removes one if present and recomputes itemCount.
        // Example in grid: 7 entries give (7 + 3 - 1) / 3 = 3 rows, max(3, 3) = 3, plus the sign
        // row = 4; 10 entries give 4 + 1 = 5.
        this.mode = mode;
        if (mode != 1 && mode != 2) {
            this.mode = 1;
        }
        if (getMode() == 2) {
            books.add(0, new BookInfo("headView", false));
        } else {
            if (books != null && books.size() > 0 && books.get(0) != null &&
                    TextUtils.equals(books.get(0).bookname, "headView")) { //适用于grid模式下，移除掉前面添加的item
                books.remove(0);
            }
            itemCount = (books.size() + columnCount - 1) / columnCount;
            itemCount = Math.max(itemCount, minRows);
            itemCount++;//第一行，放签到布局
        }
        notifyDataSetChanged();
    }

    /**
     * item点击
     */
    void setItemClick(View row, final ImageView img, final CheckBox cb, final BookInfo bookInfo) {
        // Routes a row tap to onBookClick. Only real books get a long-click listener, which logs
        // and lets the fragment start managing that book; it returns false, so the long press is
        // reported as not consumed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookClick(bookInfo, cb, img);
            }
        });
        // The add and advert entries get no long-click listener, which also clears any listener
        // left from a recycled row.
        if (bookInfo.isAddButton() || "advert".equals(bookInfo.bookname)) {
            row.setOnLongClickListener(null);
        } else {
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BehaviorLogUtils.onEvent(context, "c002", "管理图书", 1);
                    fragment.bookOnLongClick(bookInfo);
                    return false;
                }
            });
        }
    }

    /**
     * CheckBox Click
     */
    void setCheckClick(final CheckBox cb, final BookInfo item) {
        // Flips the model's check flag when the checkbox is tapped, or when onBookClick forwards a
        // row tap through performClick in manage mode, then reports the book to the fragment.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.blnIsChecked = !item.blnIsChecked;
                fragment.bookManageSelectOnClick(item);
            }
        });
    }


    void loadCover(BookInfo book, ImageView img) {
        // The cache is created on first use, with the default shelf cover drawable.
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache(context, R.drawable.aa_shelf_icon_default);
        }
        if (!TextUtils.isEmpty(book.coverurl) && book.coverurl.contains("http")) {
            File imagefile = DiskCacheUtils.findInCache(book.coverurl, ImageLoader.getInstance()
                    .getDiskCache());
            if (imagefile != null && imagefile.exists()) {
                String str = "file://" + imagefile;
                Bitmap bitmap = bitmapCache.get("" + imagefile);
                // A recycled bitmap cannot be drawn, so it is treated like a cache miss.
                if (bitmap != null && !bitmap.isRecycled()) {
                    img.setImageBitmap(bitmap);
                } else {
                    ImageLoader.getInstance().displayImage(
                            str,
                            img,
                            DisplayOptionUtil.getOptions(R.drawable.aa_shelf_icon_default,
                                    false));
                }
            } else {
                ImageLoader.getInstance().displayImage(
                        book.coverurl,
                        img,
                        DisplayOptionUtil.getOptions(R.drawable.aa_shelf_icon_default, false));
            }
        } else {
            Bitmap bitmap = bitmapCache.get(book.coverurl);
            if (bitmap != null && !bitmap.isRecycled()) {
                img.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(
                        "file://" + book.coverurl,
                        img,
                        DisplayOptionUtil.getOptions(R.drawable.aa_shelf_icon_default, false));
            }
        }
    }

    /**
     * Set books
     *
     * @param book
     */
    public void setBooks(List<BookInfo> book) {
        // Replaces the shelf contents. The add entry, and for channel K101805 an advert entry at
        // the front, are added to the caller's list itself before it is copied into books. Because
        // the add entry is always present, the copy always happens. Nothing here notifies
        // RecyclerView; setMode does.
        if (book == null) {
            book = new ArrayList<BookInfo>();
        }

        itemCount = 0;
        //静态添加一个
        book.add(new BookInfo("add", true));
        if ("K101805".equals(DeviceUtil.getChannel(context))) {
            book.add(0, new BookInfo("advert", false));    //广告栏 位置
        }
        if (book.size() > 0) {
            books.clear();
            books.addAll(book);
        }
        // itemCount is counted before any headView is inserted. Example: 5 books plus the add
        // entry give (6 + 2) / 3 = 2, raised to minRows 3, plus the sign row in grid mode = 4.
        itemCount = (book.size() + columnCount - 1) / columnCount;
        itemCount = Math.max(itemCount, minRows);
        // In list mode itemCount is not used; the headView placeholder shifts the books so that
        // list position equals books index, and position 0 is shown as the sign row.
        if (getMode() == 2) {
            books.add(0, new BookInfo("headView", false));//插入假的数据，起到headview的作用
        } else {
            itemCount++;//第一行，放签到布局
        }

    }

    /**
     * Sets the check flag on every entry, placeholders included, and redraws. If changeCount moves
     * during the loop, the whole pass starts over through a recursive call.
     */
    public void setAllChecked(boolean checked) {
        if (books != null) {

            int size = books.size();

            int changeCount2 = changeCount;

            for (int i = 0; i < size; i++) {
                if (changeCount != changeCount2) {
                    setAllChecked(checked);
                    return;
                }
                BookInfo localbookitems = books.get(i);
                if (localbookitems != null) {
                    localbookitems.blnIsChecked = checked;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Copies w's flag onto every entry with the same bookid and returns whether every entry that
     * has a bookid is now checked. Entries with a null bookid are skipped, and if w's own bookid
     * is null all entries are skipped and the result is true. Example: A checked, B unchecked, w =
     * B checked: B becomes checked and the result is true.
     */
    public boolean setBookChecked(BookInfo w) {
        boolean blnIsChecked = false;
        if (books != null) {
            blnIsChecked = true;

            int size = books.size();

            int changeCount2 = changeCount;

            for (int i = 0; i < size; i++) {
                if (changeCount != changeCount2) {
                    return setBookChecked(w);
                }
                BookInfo item = books.get(i);

                if (item == null || item.bookid == null || w.bookid == null) {
                    continue;
                }

                if (item.bookid.equals(w.bookid)) {
                    item.blnIsChecked = w.blnIsChecked;
                }

                if (blnIsChecked && !item.blnIsChecked) {
                    blnIsChecked = false;
                }
            }
        }
        return blnIsChecked;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    /**
     * True only when every entry with a non-null bookid is checked; entries without a bookid are
     * ignored, so a list with none of them gives true.
     */
    public boolean isAllChecked() {
        if (books != null) {

            int size = books.size();

            int changeCount2 = changeCount;

            for (int i = 0; i < size; i++) {
                if (changeCount != changeCount2) {
                    return isAllChecked();
                }
                BookInfo w = books.get(i);
                if (w == null || w.bookid == null) {
                    continue;
                }
                if (!w.blnIsChecked) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Counts entries that have a non-null bookid and a set check flag, restarting if changeCount
     * changes mid-scan.
     */
    public int getCheckedCount() {
        int count = 0;
        if (books != null) {

            int size = books.size();

            int changeCount2 = changeCount;

            for (int i = 0; i < size; i++) {
                if (changeCount != changeCount2) {
                    return getCheckedCount();
                }
                BookInfo w = books.get(i);
                if (w != null && w.bookid != null && w.blnIsChecked) {
                    count = count + 1;
                }
            }
        }
        return count;
    }

    /**
     * Row at position 0 in both modes, holding the daily sign-in reminder and its button.
     */
    public class SignItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout signRemind;
        private android.widget.Button signButton;

        public SignItemHolder(View itemView) {
            super(itemView);
            signRemind = (RelativeLayout) itemView.findViewById(R.id.rl_shelf_sign_remind);
            signButton = (Button) itemView.findViewById(R.id.btn_shelf_sign);
        }

        void bind() {
            signRemind.setVisibility(View.VISIBLE);
            // The reminder shows only when sign-in is enabled, today's sign flag is not set and
            // the shelf is not in manage mode. Each hidden case also sets 0 x 0 layout params so
            // the row takes no height, and the shown case restores full width and content height.
            if (PreferenceUtil.getInstance(context).isSignOpen() && !PreferenceUtil.getInstance(context).hasFlag("user.today.sign")) {
                if (fragment.isOpenManager()) {
                    signRemind.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                    signRemind.setLayoutParams(params);
                } else {
                    signRemind.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    signRemind.setLayoutParams(params);
                }
            } else {
                signRemind.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                signRemind.setLayoutParams(params);
            }

            signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录签到 数据量
                    StatUtils.getInstance().logEvent("sj", "qd", null, null, null);
                    // Without a stored user id, only a login prompt toast appears; otherwise the
                    // sign page opens in CenterDetailActivity with its URL, a title and a map
                    // holding the device phone number.
                    if (TextUtils.isEmpty(PreferenceUtil.getInstance(context).getUserId())) {
                        ToastUtils.showToast(context, "您还没登录，请先登录", Toast.LENGTH_LONG);
                    } else {
                        BehaviorLogUtils.onEventValue(context, "b_shelf_sign", null, 1L);
                        Intent intent = new Intent(
                                SignItemHolder.this.itemView.getContext(),
                                CenterDetailActivity.class);
                        intent.putExtra("url", TaskUrls.getSignUrl());
                        intent.putExtra("notiTitle", "签到");
                        // HashMap is Serializable, which lets putExtra carry it in the intent.
                        HashMap<String, String> priMap = new HashMap<String, String>();
                        priMap.put("phoneNum",
                                DeviceUtil.getPhoneNumber(SignItemHolder.this.itemView.getContext()));
                        intent.putExtra("priMap", priMap);
                        SignItemHolder.this.itemView.getContext().startActivity(intent);
                        IssActivity.showActivity(SignItemHolder.this.itemView.getContext());
                    }
                }
            });
        }
    }

    /**
     * Bottom row of list mode, drawn in place of the last entry; a tap on it goes to the fragment
     * the same way as a tap on the add entry.
     */
    public class BottomItemHolder extends RecyclerView.ViewHolder {
        public View bottomView;

        public BottomItemHolder(View itemView) {
            super(itemView);
            bottomView = itemView.findViewById(R.id.rl_main_shelf_list_bottom_item);
        }

        void bind() {
            // Both states use 15 dp side padding and 20 dp top padding. Manage mode hides the row
            // with INVISIBLE, so it keeps its size, and gives it no bottom padding; normal mode
            // shows it with 60 dp of bottom padding.
            if (fragment.isOpenManager()) {
                bottomView.setVisibility(View.INVISIBLE);
                bottomView.setPadding(DensityUtil.dip2px(context, 15),
                        DensityUtil.dip2px(context, 20),
                        DensityUtil.dip2px(context, 15),
                        0);
            } else {
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setPadding(DensityUtil.dip2px(context, 15),
                        DensityUtil.dip2px(context, 20),
                        DensityUtil.dip2px(context, 15),
                        DensityUtil.dip2px(context, 60));
            }
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorLogUtils.onEventValue(context, "b_shelf", "book_shelf_free_value", 1L);
                    fragment.addBookOnClick();
                }
            });
        }
    }

    public class BookGridHolder extends RecyclerView.ViewHolder {
        /**
         * One grid row holding columnCount cells, each wrapping one of the three included layouts
         * named in bookLayoutIds.
         */
        public BookGridItem[] bookViews = new BookGridItem[columnCount];

        public FrameLayout rootLayout;

        final int bookLayoutIds[] = {R.id.layout_grid_bookitem_book1, R.id.layout_grid_bookitem_book2,
                R.id.layout_grid_bookitem_book3};

        public BookGridHolder(View itemView) {
            super(itemView);
            rootLayout = (FrameLayout) itemView.findViewById(R.id.fl_shelf_grid_root);
            for (int i = 0; i < columnCount; i++) {
                bookViews[i] = new BookGridItem(itemView.findViewById(bookLayoutIds[i]));
            }
        }
    }

    public class BookListHolder extends RecyclerView.ViewHolder
    {
        /**
         * One list row per entry, with cover, status label, manage checkbox, name, author,
         * progress and read time.
         */
        View rootView;
        RelativeLayout rowLayout;
        public ImageView coverView, coverBg;
        CheckBox checkBox;
        TextView statusText, nameText;
        TextView authorText;
        TextView progressText, timeText;

        BookListHolder(View view)
        {
            super(view);
            this.rootView = view;
            this.rowLayout = ((RelativeLayout)view.findViewById(R.id.rl_main_shelf_book));
            this.coverView = ((ImageView)view.findViewById(R.id.iv_main_shelf_bookitem_bookcover));
            this.coverBg = ((ImageView)view.findViewById(R.id.iv_main_shelf_bookitem_bookbg));
            this.checkBox = ((CheckBox)view.findViewById(R.id.cb_shelf_bookitem_manage));
            this.statusText = ((TextView)view.findViewById(R.id.tv_shelf_bookitem_bookstatus));
            this.nameText = ((TextView)view.findViewById(R.id.tv_shelf_bookitem_bookname));
            this.authorText = ((TextView)view.findViewById(R.id.tv_shelf_bookitem_author));
            this.progressText = ((TextView)view.findViewById(R.id.tv_shelf_bookitem_read_progress));
            this.timeText = ((TextView)view.findViewById(R.id.tv_shelf_bookitem_readtime));
        }

        void bind(BookInfo book)
        {
            this.coverView.setTag(book.bookid);
            this.rootView.setVisibility(View.VISIBLE);
            this.coverView.setVisibility(View.VISIBLE);
            this.rowLayout.setVisibility(View.VISIBLE);
            this.statusText.setVisibility(View.GONE);

            this.authorText.setVisibility(View.VISIBLE);

            this.checkBox.setVisibility(View.GONE);
            this.authorText.setVisibility(View.VISIBLE);
            this.progressText.setVisibility(View.VISIBLE);

            // Manage mode shows the checkbox with the model's flag and hides the read time; normal
            // mode does the reverse.
            if (fragment.isOpenManager()) {
                this.checkBox.setVisibility(View.VISIBLE);
                this.checkBox.setChecked(book.blnIsChecked);
                this.timeText.setVisibility(View.GONE);
            } else {
                this.timeText.setVisibility(View.VISIBLE);
                this.checkBox.setVisibility(View.GONE);
            }

            // At most one status label shows, checked in order: off-shelf first, then free status,
            // then isUpdate equal to 2; a book matching none hides the label with GONE.
            if (book.isShowOffShelf(BookShelfAdapter2.this.context, false)) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("下架");
                this.statusText.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookdownflag);
            } else if (book.isShowFreeStatus(BookShelfAdapter2.this.context, false)) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("限免");
                this.statusText.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookfreeflag);
            } else if (book.isUpdate == 2) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("更新");
                this.statusText.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookupdateflag);
            } else {
                this.statusText.setVisibility(View.GONE);
            }


            bindBookInfo(book, this.nameText, authorText, progressText, timeText);
            loadCover(book, this.coverView);
            setCheckClick(this.checkBox, book);
            setItemClick(this.rootView, this.coverView, this.checkBox, book);
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(BookShelfAdapter2.this.context);

            // Auto-opens a book by simulating a tap, only once the row is laid out (width and
            // height above zero), so the open animation has a view to start from. The first-open
            // flag fires only when the shelf holds exactly one book and the add entry, after the
            // headView placeholder. Each preference flag is cleared before the click so the open
            // runs once.
            if (!TextUtils.isEmpty(book.bookid) && rootView.getWidth() > 0 && rootView.getHeight() > 0) {
                if (preferenceUtil.getBoolean("first.directOpen", false) && BookShelfAdapter2.this.books.size() == 3) {
                    preferenceUtil.setBoolean("first.directOpen", false);
                    rootView.performClick();
                } else if (PreferenceUtil.getInstance(BookShelfAdapter2.this.context).getBoolean(
                        "from.h5uri.book.will.open" + book.bookid, false)) {
                    alog.debug("H5唤醒的  就直接唤醒");
                    PreferenceUtil.getInstance(BookShelfAdapter2.this.context).setBoolean(
                            "from.h5uri.book.will.open" + book.bookid, false);
                    rootView.performClick();
                }
            }
        }
    }

    public class BookGridItem
    {
        /**
         * One cell of a grid row, drawn as the add entry, the advert entry or a book.
         */
        View rootView;
        RelativeLayout rowLayout;
        public ImageView coverView, coverBg;
        CheckBox checkBox;
        TextView statusText, nameText;

        BookGridItem(View view)
        {
            this.rootView = view;
            this.rowLayout = ((RelativeLayout)view.findViewById(R.id.rl_main_shelf_book));
            this.coverView = ((ImageView)view.findViewById(R.id.iv_main_shelf_bookitem_bookcover));
            this.coverBg = ((ImageView)view.findViewById(R.id.iv_main_shelf_bookitem_bookbg));
            this.checkBox = ((CheckBox)view.findViewById(R.id.cb_shelf_bookitem_manage));
            this.statusText = ((TextView)view.findViewById(R.id.tv_shelf_bookitem_bookstatus));
            this.nameText = ((TextView)view.findViewById(R.id.tv_shelf_bookitem_bookname));
        }

        void bind(BookInfo book)
        {

            this.coverView.setTag(book.bookid);

            this.rootView.setVisibility(View.VISIBLE);
            this.coverView.setVisibility(View.VISIBLE);
            this.rowLayout.setVisibility(View.VISIBLE);
            // Cover background params are reset to WRAP_CONTENT on every bind, because an
            // add-entry bind fixes them at 100 x 136 dp and a recycled cell would otherwise keep
            // that size for a book.
            ViewGroup.LayoutParams vgParams = this.coverBg.getLayoutParams();
            vgParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            vgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.coverBg.setLayoutParams(vgParams);
            this.coverBg.setBackgroundResource(R.drawable.ic_main_shelf_bookitem_bookbg);
            this.coverBg.setVisibility(View.VISIBLE);


            // The add entry shows a fixed add image over a transparent background and is hidden
            // entirely in manage mode; its name, checkbox and status stay invisible.
            if (book.isAddButton()) {
                this.nameText.setVisibility(View.INVISIBLE);
                vgParams = this.coverBg.getLayoutParams();
                vgParams.width = DensityUtil.dip2px(BookShelfAdapter2.this.context, 100);
                vgParams.height = DensityUtil.dip2px(BookShelfAdapter2.this.context, 136);
                this.coverBg.setLayoutParams(vgParams);
                this.coverView.setImageDrawable(BookShelfAdapter2.this.context.getResources()
                        .getDrawable(R.drawable.ab_shelf_add_free_book));
                this.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.coverBg.setBackgroundColor(BookShelfAdapter2.this.context.getResources().getColor(R.color.transparent));
                this.coverBg.setVisibility(View.INVISIBLE);
                if (BookShelfAdapter2.this.fragment.isOpenManager()) {
                    this.coverView.setVisibility(View.GONE);
                    this.coverBg.setVisibility(View.GONE);
                } else {
                    this.coverView.setVisibility(View.VISIBLE);
                    this.coverBg.setVisibility(View.VISIBLE);
                }
                this.checkBox.setVisibility(View.INVISIBLE);
                this.statusText.setVisibility(View.INVISIBLE);
            } else if ("advert".equals(book.bookname) && !book.isAddButton()) {
                this.nameText.setVisibility(View.INVISIBLE);
                this.coverView.setImageDrawable(BookShelfAdapter2.this.context.getResources()
                        .getDrawable(R.drawable.ab_shelf_jj_activity));
                this.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (BookShelfAdapter2.this.fragment.isOpenManager()) {
                    coverView.setVisibility(View.GONE);
                    coverBg.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                    coverBg.setVisibility(View.VISIBLE);
                }
                this.checkBox.setVisibility(View.INVISIBLE);
                this.statusText.setVisibility(View.INVISIBLE);

            } else {
                // For real books the checkbox uses INVISIBLE, not GONE, so the cell keeps the same
                // layout whether or not manage mode is on.
                if (BookShelfAdapter2.this.fragment.isOpenManager()) {
                    this.checkBox.setVisibility(View.VISIBLE);
                    this.checkBox.setChecked(book.blnIsChecked);
                } else {
                    this.checkBox.setVisibility(View.INVISIBLE);
                }

                // The status label order matches the list row: off-shelf, then free, then isUpdate
                // equal to 2.
                if (book.isShowOffShelf(BookShelfAdapter2.this.context, false)) {
                    this.statusText.setVisibility(View.VISIBLE);
                    this.statusText.setText("下架");
                    this.statusText.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookdownflag);
                } else if (book.isShowFreeStatus(BookShelfAdapter2.this.context, false)) {
                    this.statusText.setVisibility(View.VISIBLE);
                    this.statusText.setText("限免");
                    this.statusText.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookfreeflag);
                } else if (book.isUpdate == 2) {
                    this.statusText.setVisibility(View.VISIBLE);
                    this.statusText.setText("更新");
                    this.statusText.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookupdateflag);
                } else {
                    this.statusText.setVisibility(View.INVISIBLE);
                }


                // Name, cover and checkbox listener are bound only for real books; add and advert
                // cells use fixed images.
                BookShelfAdapter2.this.bindBookName(book, this.nameText);
                BookShelfAdapter2.this.loadCover(book, this.coverView);
                BookShelfAdapter2.this.setCheckClick(this.checkBox, book);

            }

            // The click listener goes on the inner row layout of every cell, so add and advert
            // taps reach onBookClick too.
            BookShelfAdapter2.this.setItemClick(this.rowLayout, this.coverView, this.checkBox, book);

            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(BookShelfAdapter2.this.context);
            if (!TextUtils.isEmpty(book.bookid) && this.rowLayout.getWidth() > 0 && this.rowLayout.getHeight() > 0) {
                // Grid mode has no headView placeholder, so size 2 here means one book plus the
                // add entry, one less than the list row's check.
                if (preferenceUtil.getBoolean("first.directOpen", false) && BookShelfAdapter2.this.books.size() == 2) {
                    preferenceUtil.setBoolean("first.directOpen", false);
                    this.rowLayout.performClick();
                } else if (PreferenceUtil.getInstance(BookShelfAdapter2.this.context).getBoolean("from.h5uri.book.will.open" + book.bookid, false)) {
                    alog.debug("H5唤醒的  就直接唤醒");
                    PreferenceUtil.getInstance(BookShelfAdapter2.this.context).setBoolean("from.h5uri.book.will.open" + book.bookid, false);
                    this.rowLayout.performClick();
                }
            }
        }
    }


    @Override
    public int getItemCount() {

        // Grid mode counts rows (itemCount, sign row included); list mode counts entries, since
        // the headView placeholder at index 0 gives the sign row its position.
        if (getMode() == 1) {
            return itemCount;
        }
        if (getMode() == 2) {
            return books.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the sign row. In list mode the last position, which holds the add
        // entry, becomes the bottom row. Example: books [headView, A, B, add] gives sign, A, B,
        // bottom. Other positions use the mode value, which matches typeGrid or typeList.
        if (position == 0) {
            return typeSign;
        }
        if (getMode() == 2 && position >= (books.size() - 1)) {
            return typeBottom;
        }
        return getMode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof BookGridHolder) {
                final BookGridHolder gridHolder = (BookGridHolder) holder;
                // 最后一行留出底部间距
                if (itemCount == position + 1 && books != null && books.size() >= 7) {
                    gridHolder.rootLayout.setPadding(0, 0, 0, DensityUtil.dip2px(context, 60));
                } else {
                    gridHolder.rootLayout.setPadding(0, 0, 0, 0);
                }
                final int s = books.size();
                for (int i = 0; i < columnCount; i++) {
                    // Row 0 is the sign row, so grid row p shows entries (p - 1) * 3 to (p - 1) *
                    // 3 + 2: row 1 shows 0 to 2 and row 2 shows 3 to 5. Cells past the end are
                    // made INVISIBLE so the row keeps three equal slots, and BookGridItem.bind
                    // makes a reused cell visible again.
                    final int index = (position - 1) * columnCount + i;
                    if (index < s) {
                        gridHolder.bookViews[i].bind(books.get(index));
                    } else {
                        gridHolder.bookViews[i].rootView.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (holder instanceof BookListHolder) {
                ((BookListHolder) holder).bind(books.get(position));
            } else if (holder instanceof BottomItemHolder) {
                ((BottomItemHolder) holder).bind();
            } else if (holder instanceof SignItemHolder) {
                ((SignItemHolder) holder).bind();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case typeGrid:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_shelf_recyclerview_grid_item, parent, false);
                holder = new BookGridHolder(itemView);
                break;

            case typeList:
                View layout = View.inflate(context, R.layout.main_shelf_recyclerview_list_item, null);
                holder = new BookListHolder(layout);
                break;
            case typeBottom:
                View view = View.inflate(context, R.layout.main_shelf_recyclerview_list_bottom_item, null);
                holder = new BottomItemHolder(view);
                break;
            case typeSign:
                View signView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_sign_item, parent, false);
                holder = new SignItemHolder(signView);
                break;
        }
        return holder;
    }
}
