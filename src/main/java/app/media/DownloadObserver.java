package app.media;

import com.android.volley.VolleyError;

@SuppressWarnings("all")
public interface DownloadObserver extends com.android.volley.RetryPolicy {
	
    public int getCurrentRetryCount() ;
    //counts a retry, or throws the error when none is left
	public void retry(VolleyError obj) throws VolleyError ;
	public int getCurrentTimeout();

}
