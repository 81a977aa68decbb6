/*
 * Unwraps framework MediaSession.QueueItem objects passed as Object, returning their queue id or
 * description.
 */
package app.media;

import android.media.session.MediaSession;

 public class MediaQueue {
	 public static class QueueItemHelper {
		 public static long getQueueItemId(Object item) {
			 return ((MediaSession.QueueItem)item).getQueueId();
		 }
		 public static Object getQueueItemDescription(Object item) {
			 return ((MediaSession.QueueItem)item).getDescription();
		 }
	 }
 }
