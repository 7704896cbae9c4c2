package com.tormedex.utils;

import android.app.Activity;

import com.dalreren.recharge.bean.RechargeAction;

/** Which kind of recharge a screen runs. */
public class RechargeTypeUtils {

    private static final RechargeTypeUtils INSTANCE = new RechargeTypeUtils();

    public static RechargeTypeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A screen opened with an "action" other than a plain recharge buys for a single book.
     */
    public boolean isSingleBook(Activity activity) {
        // A missing extra defaults to RECHARGE's ordinal, so a screen started without it counts as
        // a plain recharge. Comparing ordinals ties this to the order of RechargeAction's
        // constants.
        return activity.getIntent().getIntExtra("action", RechargeAction.RECHARGE.ordinal())
                != RechargeAction.RECHARGE.ordinal();
    }
}
