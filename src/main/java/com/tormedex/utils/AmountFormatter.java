package com.tormedex.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/** An amount as text, with parts of other sizes after it. */
public class AmountFormatter extends SpannableStringBuilder {

    public AmountFormatter(String amount) {
        // A null amount starts the text empty.
        super(amount == null ? "" : amount);
    }

    /** Appends text at the given size (px). */
    public AmountFormatter appendSized(String text, int size) {
        int start = length();
        append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking this size.
        setSpan(new AbsoluteSizeSpan(size), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
