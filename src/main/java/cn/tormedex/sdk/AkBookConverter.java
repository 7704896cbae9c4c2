/*
 * Converts between the stored book and chapter records and the SDK's AkBookInfo and AkChapterInfo
 * objects, both ways for books and one way for chapters. Each method returns null for null input.
 */
package cn.tormedex.sdk;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbHelper;

/**
 * 数据转化类
 * 图书，目录
 */
public class AkBookConverter {

    /**
     * bookInfo => AkBookInfo
     */
    public static AkBookInfo toAkBookInfo(BookInfo bookInfo) {
        AkBookInfo result = null;

        if (null != bookInfo) {
            result = new AkBookInfo();
            result.author = bookInfo.author;
            result.bookCoverUrl = bookInfo.coverurl;
            result.bookId = bookInfo.bookid;
            result.cId = bookInfo.currentCatelogId;
            result.bookName = bookInfo.bookname;
            // Every converted book gets type 1 and the same fixed publisher text; chapter name and
            // content stay unset, and callers such as loadChapterContent fill them.
            result.bookType = 1;
            result.publish = "未知";
        }

        return result;
    }

    /**
     * CatelogInfo => AkChapterInfo
     */
    protected static AkChapterInfo toChapterInfo(CatelogInfo chapter) {
        AkChapterInfo result = null;
        if (null != chapter) {
            result = new AkChapterInfo();
            result.chapterId = chapter.catelogid;
            result.chapterName = chapter.catelogname;
            // Pay status is decided in order: ispay present and not "0" gives 0; otherwise
            // isalreadypay equal to "0" gives 1; anything else gives 2. For example ispay "0" with
            // isalreadypay "1" ends at 2.
            if (chapter.ispay != null && !"0".equals(chapter.ispay)) {
                result.payStatus = 0;
            } else if (chapter.isalreadypay != null && "0".equals(chapter.isalreadypay)) {
                result.payStatus = 1;
            } else {
                result.payStatus = 2;
            }
        }
        return result;
    }

    /**
     * AkBookInfo => bookInfo
     */
    protected static BookInfo toBookInfo(Context context, AkBookInfo akBookInfo) {
        BookInfo result = null;
        if (null != akBookInfo) {
            // The book must already be stored, since the looked-up record is written to directly;
            // only author, cover, current chapter and name are replaced, and other stored fields
            // are kept.
            result = BookDbHelper.queryBook(context, akBookInfo.bookId);
            result.author = akBookInfo.author;
            result.coverurl = akBookInfo.bookCoverUrl;
            result.currentCatelogId = akBookInfo.cId;
            result.bookname = akBookInfo.bookName;
        }
        return result;
    }
}
