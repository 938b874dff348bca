package com.cybenia.common.module.personal_popup;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the once-a-day popup counter. Dates are local calendar days as yyyy-MM-dd.
 */
public class TodayUtil {
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    public String getTime() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date());
    }

    public boolean isToday(String date) {
        return getTime().equals(date);
    }

    /**
     * True once the user was sent to the store to comment (flag "is_go_market_common" in the
     * "now_date" preferences that GoodComment keeps its counters in).
     */
    public boolean isGoMarketCommon(Context context) {
        return context.getSharedPreferences("now_date", Context.MODE_PRIVATE)
                .getBoolean("is_go_market_common", false);
    }
}
