package app.media;

import com.android.volley.VolleyError;

public final class RetryPolicy implements DownloadObserver {
	private int currentTimeoutMs;
    private int currentRetryCount;
    private final float backoffMultiplier;
    private final int maxRetries;
	
	public RetryPolicy() {
        this(2500, 1, 1.0F);
    }
	
	public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
	}
	
	@Override
	public int getCurrentTimeout() {
		return currentTimeoutMs;
	}

	@Override
	public int getCurrentRetryCount() {
		return currentRetryCount;
	}

	/**
	 * Each call counts one retry and grows the timeout; once the count exceeds maxRetries the
	 * given error is rethrown.
	 */
	@Override
	public void retry(VolleyError error) throws VolleyError {
		currentRetryCount++;
        // Compound assignment truncates to int. With defaults 2500 and 1.0: the first call gives
        // 5000, and the second call throws.
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        if (!(currentRetryCount <= maxRetries)) {
            throw error;
        }
	}
}
