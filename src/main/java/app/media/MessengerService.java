package app.media;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's services. Clients bind and talk to the service through a Messenger: message
 * 4097 registers its replyTo, 4098 unregisters it, and every other message goes to handleMessage.
 * sendToClient sends a message to every registered client. onStartService and onStopService run at
 * create and destroy.
 */
public abstract class MessengerService extends Service {

    private final CopyOnWriteArrayList<Messenger> clients = new CopyOnWriteArrayList<Messenger>();

    private final Messenger inbox = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:
                    clients.addIfAbsent(msg.replyTo);
                    break;
                case 4098:
                    clients.remove(msg.replyTo);
                    break;
                default:
                    MessengerService.this.handleMessage(msg);
                    break;
            }
        }
    });

    public abstract void onStartService();

    public abstract void onStopService();

    public abstract void handleMessage(Message msg);

    @Override
    public void onCreate() {
        super.onCreate();
        onStartService();
    }

    @Override
    public void onDestroy() {
        onStopService();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return inbox.getBinder();
    }

    /**
     * Each client gets its own copy; a client that is gone is dropped.
     */
    public void sendToClient(Message msg) {
        for (Messenger client : clients) {
            try {
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }
}
