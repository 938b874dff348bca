package com.cybenia.module.datareport.retry;

import com.cybenia.module.datareport.EventWrapper;

/**
 * Decides, after a send, whether a batch stays queued for another try. A delivered batch (HTTP
 * 2xx) leaves. A batch that failed for a reason a later try can mend (no answer, HTTP 408, 429 or
 * 5xx) stays while a next try, one retry interval on, still falls within the maximum duration
 * counted from its first send; any other answer (the server refused it) drops it.
 */
public class DefaultRetryPolicy {
    private final long mMaxDurationMillis;
    private final long mIntervalMillis;

    public DefaultRetryPolicy(int retryMaxDurationHours, int retryIntervalSeconds) {
        mMaxDurationMillis = retryMaxDurationHours * 3600_000L;
        mIntervalMillis = retryIntervalSeconds * 1000L;
    }

    /**
     * After the first send of a batch.
     */
    public boolean shouldRetry(int code, String data, Exception exception, EventWrapper wrapper, long now) {
        if (exception == null && code >= 200 && code < 300) {
            return false;
        }
        boolean retryable = exception != null || code < 0 || code == 408 || code == 429 || code >= 500;
        return retryable && now - wrapper.firstSendTime + mIntervalMillis <= mMaxDurationMillis;
    }

    /**
     * After a retry of a batch already in the retry queue: the same rule.
     */
    public boolean shouldQuestRetry(int code, String data, Exception exception, EventWrapper wrapper, long now) {
        return shouldRetry(code, data, exception, wrapper, now);
    }
}
