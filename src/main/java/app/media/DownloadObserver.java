package app.media;

@SuppressWarnings("all")
public interface DownloadObserver {
	
    public int getCount() ;
    //to set the Listener
	public void setListener(ObserverException obj) throws ObserverException ;
	public int getStatus();

}
