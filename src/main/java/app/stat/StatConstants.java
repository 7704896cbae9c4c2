/*
 * Defines the string keys, tag values, request codes and level numbers used for statistics
 * reporting. Four source-only annotations list which constants belong to each group. Many names
 * share one value, so code comparing strings cannot tell such pairs apart. The annotations carry
 * only compile-time lists and leave nothing at run time.
 */
package app.stat;

import a.l_2;
import a.u_2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatConstants {

    public static final String BANNER_TAG = "banner";
    public static final String DZ_TAG = "dz";
    /**
     * BID_KEY, BOOK_ID_KEY and BID_KEY_2 all hold "bid", so any of them names the same key.
     */
    public static final String BID_KEY = "bid";
    public static final String BOOK_ID_KEY = "bid";

    public static final String GB_TAG = "gb";
    public static final String TX_TAG = "tx";


    public static final String RECHARGE_PAY_ORDER_TAG = "RechargePayOrder";

    public static final String MFZQ_TAG = "mfzq";
    public static final String QD_TAG = "qd";
    public static final String BOOK_TAG = "book";
    /**
     * REQUEST_CODE_FIRST to REQUEST_CODE_FOURTH run 100, 101, 102, 103, each distinct, so none
     * collides with another.
     */
    public static final int REQUEST_CODE_FIRST = 100;
    public static final String PMD_TAG = "pmd";
    /**
     * Same value as PMD_TAG; likewise BANNER_2_TAG, MENU_2_TAG and FX_2_TAG repeat BANNER_TAG,
     * MENU_TAG and FX_TAG.
     */
    public static final String PMD_2_TAG = "pmd";
    public static final String MENU_TAG = "menu";
    public static final String PDSJ_TAG = "pdsj";
    public static final String PDGD_TAG = "pdgd";
    public static final String RMFL_TAG = "rmfl";
    public static final String BOY_TAG = "boy";
    public static final String GIRL_TAG = "girl";
    public static final String PHB_TAG = "phb";
    public static final String BANNER_2_TAG = "banner";
    public static final String MENU_2_TAG = "menu";
    public static final String FX_2_TAG = "fx";
    public static final String QTSJ_TAG = "qtsj";
    public static final String HZK_TAG = "hzk";
    public static final String PLXZ_TAG = "plxz";
    public static final String MFSD_TAG = "mfsd";
    public static final String JRSJ_TAG = "jrsj";
    public static final String JRSJ_QD_TAG = "jrsj_qd";
    public static final String JRSJ_QX_TAG = "jrsj_qx";
    public static final String JRSJ_FF_TAG = "jrsj_ff";

    public static final String CZJG_KEY = "czjg";
    public static final String PHSZHC_KEY = "phszhc";
    public static final String KW_KEY = "kw";
    public static final String TYPE_KEY = "type";
    /**
     * RESULT_KEY_2 and ID_KEY_2 further down repeat "result" and "id".
     */
    public static final String RESULT_KEY = "result";

    public static final String SEARCH_RESULT_KEY = "SearchResult";
    public static final String INDEX_KEY = "index";
    public static final String ID_KEY = "id";
    public static final String TITLE_KEY = "title";
    public static final String SJMS_KEY = "sjms";
    public static final String MONEY_KEY = "money";

    /**
     * The VALUE_n_A, _B, _C and _D groups hold the same digit strings, so VALUE_1_A equals
     * VALUE_1_B and only the group name differs. Group A alone reaches "10", with no "8" or "9".
     */
    public static final String VALUE_1_A = "1";
    public static final String VALUE_2_A = "2";
    public static final String VALUE_3_A = "3";
    public static final String VALUE_4_A = "4";
    public static final String VALUE_5_A = "5";
    public static final String VALUE_6_A = "6";
    public static final String VALUE_7_A = "7";
    public static final String VALUE_10_A = "10";

    public static final String RMSS_TAG = "rmss";
    public static final String LXSS_TAG = "lxss";
    public static final String MRCSS_TAG = "mrcss";
    public static final String CGSS_TAG = "cgss";
    public static final String BQPP_TAG = "bqpp";
    public static final String BQPP_QB_TAG = "bqpp_qb";
    public static final String MZPP_TAG = "mzpp";
    public static final String ZT_TAG = "zt";
    public static final String TJSJ_TAG = "tjsj";
    public static final String VALUE_1_B = "1";
    public static final String VALUE_2_B = "2";
    public static final String VALUE_3_B = "3";
    public static final String VALUE_4_B = "4";
    public static final String VALUE_5_B = "5";
    public static final String VALUE_6_B = "6";
    public static final String VALUE_7_B = "7";
    public static final String BID_KEY_2 = "bid";

    public static final String SUBTYPE_KEY = "subtype";
    public static final String DJ_TAG = "dj";
    public static final String DL_TAG = "dl";
    public static final String WDZH_TAG = "wdzh";
    public static final String YSJ_TAG = "ysj";
    public static final String YJMS_TAG = "yjms";
    public static final String XTSZ_TAG = "xtsz";
    public static final String ZHAQ_TAG = "zhaq";
    public static final String XSBZ_TAG = "xsbz";
    public static final String LXKF_TAG = "lxkf";
    public static final String SX_TAG = "sx";
    public static final String YHPH_TAG = "yhph";
    public static final String VALUE_1_C = "1";
    public static final String VALUE_2_C = "2";
    public static final String VALUE_3_C = "3";

    public static final int REQUEST_CODE_SECOND = 101;
    public static final String CID_KEY = "cid";
    public static final String EXT_KEY = "ext";
    public static final String ID_KEY_2 = "id";
    public static final String URL_KEY = "url";

    public static final String OPERATE_FROM_KEY = "operatefrom";
    public static final String PART_FROM_KEY = "partfrom";
    public static final String TRACK_ID_KEY = "trackId";
    public static final String CZ_TYPE_KEY = "cztype";
    public static final String RESULT_KEY_2 = "result";
    public static final String CZ_CODE_KEY = "czcode";
    public static final String ORDER_ID_KEY = "orderid";
    public static final String DESC_KEY = "desc";
    public static final String VALUE_1_D = "1";
    public static final String VALUE_2_D = "2";
    public static final String VALUE_3_D = "3";
    public static final String VALUE_4_D = "4";
    public static final int REQUEST_CODE_THIRD = 102;
    public static final int REQUEST_CODE_FOURTH = 103;

    /**
     * The five level numbers, 1 to 5, that LevelCode lists.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;

    public static final String SJ_TAG = "sj";
    public static final String SC_TAG = "sc";
    public static final String FL_TAG = "fl";
    public static final String FX_TAG = "fx";
    public static final String SJXQ_TAG = "sjxq";
    public static final String YDQ_TAG = "ydq";
    public static final String SSYM_TAG = "ssym";
    public static final String SSJGYM_TAG = "ssjgym";
    public static final String DGDZ_TAG = "dgdz";
    public static final String CZ_TAG = "cz";
    public static final String WD_TAG = "wd";
    public static final String YDYM_TAG = "ydym";
    public static final String DGJDYM_TAG = "dgjdym";
    public static final String PHSZ_TAG = "phsz";
    public static final String DGCMC_TAG = "dgcmc";
    public static final String DGCMB_TAG = "dgcmb";
    public static final String DGCMJ_TAG = "dgcmj";

    /**
     * Like RECHARGE_PAY_ORDER_TAG, this holds a class-like name, and both appear in ReportKey.
     */
    public static final String LOT_SIZE_DOWNLOAD_DIALOG_TAG = "LotSizeDownloadDialog";

    /**
     * SOURCE retention makes the compiler discard this annotation, so it is absent from the class
     * file and reflection cannot read it; its list names TYPE_ONE to TYPE_FIVE.
     */
    @l_2(a = {TYPE_ONE, TYPE_TWO, TYPE_THREE, TYPE_FOUR, TYPE_FIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LevelCode {
    }

    /**
     * PageName's list also takes VALUE_1_C to VALUE_3_C and SUBTYPE_KEY, so "1", "2", "3" and
     * "subtype" count as members. Pairs such as PMD_TAG and PMD_2_TAG add the same value twice.
     */
    @u_2(a = {MFZQ_TAG, PMD_TAG, QD_TAG, BOOK_TAG, BANNER_TAG,
            PMD_2_TAG, MENU_TAG, PDSJ_TAG, PDGD_TAG, RMFL_TAG,
            BOY_TAG, GIRL_TAG, PHB_TAG, BANNER_2_TAG, MENU_2_TAG,
            DZ_TAG, FX_2_TAG, QTSJ_TAG, HZK_TAG, PLXZ_TAG,
            MFSD_TAG, JRSJ_TAG, JRSJ_QD_TAG, JRSJ_QX_TAG,
            RMSS_TAG, LXSS_TAG, MRCSS_TAG, CGSS_TAG,
            BQPP_TAG, BQPP_QB_TAG, MZPP_TAG, ZT_TAG, TJSJ_TAG,
            VALUE_1_C, VALUE_2_C, VALUE_3_C, SUBTYPE_KEY,
            GB_TAG, TX_TAG, DJ_TAG, DL_TAG, WDZH_TAG,
            YSJ_TAG, YJMS_TAG, XTSZ_TAG, ZHAQ_TAG, XSBZ_TAG,
            LXKF_TAG, SX_TAG, YHPH_TAG, DGJDYM_TAG, JRSJ_FF_TAG
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageName {
    }

    /**
     * ReportKey groups the screen tags from SJ_TAG to DGCMJ_TAG with two class-name strings; the
     * StatConstants. prefix on those two changes nothing inside this class.
     */
    @u_2(a = {SJ_TAG, SC_TAG, FL_TAG, FX_TAG, SJXQ_TAG,
            YDQ_TAG, SSYM_TAG, SSJGYM_TAG, DGDZ_TAG, CZ_TAG,
            WD_TAG, YDYM_TAG, PHSZ_TAG, DGCMC_TAG, DGCMB_TAG,
            DGCMJ_TAG, StatConstants.LOT_SIZE_DOWNLOAD_DIALOG_TAG,
            StatConstants.RECHARGE_PAY_ORDER_TAG
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportKey {
    }

    /**
     * Only the two charge source keys, "czjg" and "phszhc", are listed.
     */
    @u_2(a = {CZJG_KEY, PHSZHC_KEY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChargeSource {
    }
}
