package media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.media.AutoDiscoveryClient;
import app.media.DiscoveryService;

/**
 * The client of DiscoveryService: the same client as AutoDiscoveryClient, bound to that service.
 * NetworkManagerPlugin keeps one in instance.
 */
public class ServiceDiscoveryManager extends AutoDiscoveryClient {

	public static ServiceDiscoveryManager instance;

	public ServiceDiscoveryManager(Context context, Handler handler) {
		super(context, handler, DiscoveryService.class);
	}

	public void stop() {
		context.stopService(new Intent(context, serviceClass));
	}
}
