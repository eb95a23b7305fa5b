/*
 * Single-method listener through which a pay channel reports its one outcome.
 */
package com.valrelia.android.pay.interfaces;

import java.util.List;

/**
 * Result of one pay channel run. code 0 is a purchase the server confirmed; any other code is a
 * failure, with responseCode/responseMessage naming the step, subCode the billing response (or
 * -9999) and other the channel name.
 */
public interface PayCallback {
    /**
     * The callers shown pass pay.resultList through as responseList.
     */
    void onCallBack(List<String> responseList, int code, int responseCode, String responseMessage,
                    int subCode, String subMessage, String other);
}
