/*
 * Keeps one shared client that binds to a messenger-based service class and relays messages in
 * both directions. The constructor binds only when that service already appears among running
 * services; otherwise the caller must call bind() itself. On connection, the binder is wrapped in
 * a Messenger and a registration message is sent with the inbox as replyTo. Replies then reach
 * IncomingHandler and are forwarded to the caller's Handler. unbind() sends a matching message
 * before releasing the connection.
 */
package app.media;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Manages the connection to the Auto Discovery Service.
 * 
 * Sends messages to the Auto Discovery Service.
 * 
 * Calls handleMessage of the given handler when new messages are received.
 * 
 */
public class AutoDiscoveryClient {

	public Context context;

	/**
	 * Shared instance; the first getInstance call fixes its context, handler and service class.
	 */
	private static AutoDiscoveryClient instance;

	/**
	 * True from bind() until unbind(), even while the connection is still pending, so sendMessage
	 * also requires service to be non-null.
	 */
	private boolean bound;
	private Messenger service = null;
	private Handler handler = null;
	/**
	 * Messenger handed to the service as replyTo; its handler uses the looper of the thread that
	 * constructs this client.
	 */
	private final Messenger inbox = new Messenger(new IncomingHandler());

	/**
	 * DeviceConnection for this client; both the running check and binding use this class.
	 */
	public Class<? extends MessengerService> serviceClass;

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = new Messenger(binder);
			try {
				// register this client with the service
				Message msg = Message.obtain(null, 4097);
				msg.replyTo = inbox;
				service.send(msg);
			} catch (Exception e) {
				Log.i("ServiceHandler", "AutoDiscoverySrvcMgr Ex"+e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
			Log.i("ServiceHandler", "Disconnected.");
		}
	};

	protected AutoDiscoveryClient(Context appContext, Handler handler, Class<? extends MessengerService> serviceClass) {
		this.context = appContext;
		this.serviceClass = serviceClass;
		this.handler = handler;
		if (isServiceRunning()) {
			bind();
		}
	}

	/**
	 * Later calls return the existing instance and ignore their context and handler arguments.
	 */
	public static AutoDiscoveryClient getInstance(Context appContext, Handler handler) {
		if (instance == null) {
			instance = new AutoDiscoveryClient(appContext, handler, DeviceConnection.class);
		}
		return instance;
	}

	/**
	 * Compares the fully qualified service class name against each running service;
	 * Integer.MAX_VALUE requests the whole list.
	 */
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Messages sent while unbound, or before onServiceConnected has run, are dropped without
	 * notice.
	 */
	public void sendMessage(Message msg) {
		try {
			if (bound && service != null) {
				service.send(msg);
			}
		} catch (RemoteException e) {
			Log.e(TAG,"Error Code: "+ msg.what);
			e.printStackTrace();
		}
	}

	public void bind() {
		Intent intent = new Intent(context, serviceClass);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		bound = true;
	}

	public void unbind() {
		try {
			if (bound) {
				if (service != null) {
					try {
						// unregister this client from the service
						Message msg = Message.obtain(null,	4098);
						msg.replyTo = inbox;
						service.send(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				context.unbindService(connection);
				bound = false;
				Log.i("ServiceHandler", "Unbinding.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	final class IncomingHandler extends Handler {
		private IncomingHandler() { }

		@Override
		public void handleMessage(Message msg) {
			// With no handler, incoming messages are discarded.
			if(handler !=null) {
				handler.handleMessage(msg);
			}
		}
	}

	private static final String TAG = AutoDiscoveryClient.class.getSimpleName();

}
