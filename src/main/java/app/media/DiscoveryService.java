/*
 * Listens for UDP device announcements on port 58581, turns those containing ">>>>" into
 * DeviceInfo entries in knownDevices with their last-seen time, and sends the list to the client
 * as message 16385. onStartService starts a ReceiveMulticastTask thread and schedules uiUpdateTask
 * for 15 s later; uiUpdateTask reports the list, reschedules itself, sets status to 1 and stops
 * the service. The volatile status field is shared between threads: 0 keeps receive loops running
 * and lets a finished receiver start a replacement, and 1 ends both. Each receiver run ends by
 * closing its socket, releasing the multicast lock and clearing knownDevices. When status is still
 * 0 it then starts a new receiver, choosing WiFi Direct when StorageUtils.isWifiNotConnected
 * returns true.
 */
package app.media;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives multicast discovery messages from devices on the network and
 * reports the discovered devices to the UI.
 */

public class DiscoveryService extends MessengerService {

    /**
     * Size of the datagram buffer and of the socket receive buffer; any longer datagram is cut to
     * its first 256 bytes.
     */
    private static final int BUFFER_SIZE = 256;

    public static String TAG = DiscoveryService.class.getSimpleName();

    /**
     * 0 while discovery should continue, 1 once stopping; written on the main thread and read by
     * the receiver thread, hence volatile.
     */
    private volatile int status = 0;

    /** The wifi manager. */
    private WifiManager wifiManager = null;

    /**
     * Holds the information of all devices discovered over the network.
     *
     * The key is the device info, the value is the time the device was last active.
     */

    private ConcurrentHashMap<DeviceInfo, Long> knownDevices = new ConcurrentHashMap<DeviceInfo, Long>();

    /** The multicast lock. */
    private WifiManager.MulticastLock multicastLock = null;

    /** The multicast socket. */
    private volatile MulticastSocket multicastSocket = null;
    /**
     * Overwritten for each parsed announcement and used only inside parseDeviceResponse.
     */
    private DeviceInfo currentDevice;
    /**
     * Set only by a receiver restarting itself; the thread started in onStartService is not stored
     * here.
     */
    private ReceiveMulticastTask receiveThread;
    /**
     * Chosen in the receiver's finally block just before a restart and read when the new receiver
     * run begins, so it takes effect on the next run.
     */
    private boolean useWifiDirect = false;

    /**
     * Created while the service is constructed, so it posts to the main thread's looper and
     * uiUpdateTask runs there.
     */
    private Handler handler = new Handler();
    Runnable uiUpdateTask = new Runnable() {
        @Override
        public void run() {
            sendDevicesToUi();
            // Removing before posting leaves at most one pending run of this task.
            handler.removeCallbacks(uiUpdateTask);
            handler.postDelayed(uiUpdateTask, 15000);
            // Setting status before stopSelf makes the receive loops exit at their next check and
            // stops the receiver from restarting itself.
            status = 1;
            DiscoveryService.this.stopSelf();
        }
    };

    /**
     * Starts receiving multicast messages and schedules the periodic UI update.
     */
    @Override
    public final void onStartService() {

        Log.d(TAG, "@onStartService");

        // Retrieve an instance of the WiFi Manager
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Start receiving multicast broadcasts (device scanning)
        status = 0;
        // The receiver blocks in socket receives, so it runs on its own thread rather than on the
        // main thread.
        new ReceiveMulticastTask().start();

        handler.removeCallbacks(uiUpdateTask);
        handler.postDelayed(uiUpdateTask, 15000);
    }

    @Override
    public final void onStopService() {
        Log.d(TAG, "@ onStopService");

        // Receive loops see this only after their current receive returns; on normal WiFi that is
        // within the 7 s timeout, while the WiFi Direct socket waits until a packet arrives or
        // onDestroy closes it.
        status = 1;
        handler.removeCallbacks(uiUpdateTask);
    }

    @Override
    public final void handleMessage(Message msg) {

        // Message 16386 reports the list at once and pushes the automatic stop back to 15 s from
        // now.
        if (msg.what == 16386) {
            sendDevicesToUi();
            handler.removeCallbacks(uiUpdateTask);
            handler.postDelayed(uiUpdateTask, 15000);
        }
    }

    /**
     * Send message to UI thread containing discovered IP addresses.
     */
    private synchronized void sendDevicesToUi() {

        Log.e(TAG, " !!    SENDING MESSAGE TO UI    !!");
        try {
            // The key set of a ConcurrentHashMap is weakly consistent, so this snapshot can run
            // while the receiver adds or prunes entries without a ConcurrentModificationException.
            ArrayList<DeviceInfo> ipAddrList = new ArrayList<DeviceInfo>();

            if (knownDevices != null) {
                Set<DeviceInfo> keys = knownDevices.keySet();
                for (DeviceInfo ip : keys) {
                    Log.d(TAG, "Adding to send: " + ip.deviceName);
                    ipAddrList.add(ip);
                }
            }

            // create bundle and insert the list as parcelable
            Bundle b = new Bundle();
            // When the bundle is parcelled, DeviceInfo writes only deviceName, ipAddress and
            // status, so the other fields do not survive the trip.
            b.putParcelableArrayList("ipAddrList", ipAddrList);

            Message msg = Message
                    .obtain(null, 16385);
            msg.setData(b);
            sendToClient(msg);
        } catch (Exception e) {
            Log.e(TAG, "@sendMessageToUI: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Set before closing the socket so the receiver's finally block sees 1 and does not start
        // a replacement.
        status = 1;
        useWifiDirect = false;

        // A local copy of the volatile field makes the null check and the close act on the same
        // socket; closing makes a blocked receive throw, which ends the receiver run.
        MulticastSocket socket = multicastSocket;
        if (socket != null) {
            socket.close();
        }

        if (receiveThread != null) {
            if (receiveThread.isAlive()) {
                receiveThread.interrupt();
                receiveThread = null;
            }
        }

        Log.d(TAG, " !!  Auto Discovery stop successfully  !! ");
    }

    /**
     * This class is responsible for receiving Multicast messages from the
     * network connected
     */
    final class ReceiveMulticastTask extends Thread {

        @Override
        public void run() {

            // Android drops incoming multicast packets unless an app holds a multicast lock; it is
            // released in the finally block below.
            multicastLock = wifiManager.createMulticastLock("mylock");
            multicastSocket = null;

            if (multicastLock != null)
                multicastLock.acquire();

            // The setting discovery.address points discovery elsewhere, e.g. at this machine's
            // loopback where it has no multicast.
            String multicastAddress = System.getProperty("discovery.address", "FF15::1");
            // Reused for every packet; each message is built from the packet length, so stale
            // bytes from a longer earlier packet are not read.
            byte[] buf = new byte[BUFFER_SIZE];

            try {

                if (useWifiDirect) {

                    InetSocketAddress mcastaddr = new InetSocketAddress(multicastAddress, 58581);

                    multicastSocket = new MulticastSocket(58581);
                    multicastSocket.setReceiveBufferSize(BUFFER_SIZE);

                    // Only interfaces whose names start with "p2p-wlan0-0" are joined, and the
                    // inner loop below leaves only on status 1 or an exception, so one run listens
                    // on at most one such interface.
                    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
                    while (interfaces.hasMoreElements()) {


                        if (status == 1) {
                            if (receiveThread != null) {
                                if (receiveThread.isAlive()) {
                                    receiveThread.interrupt();
                                    receiveThread = null;
                                }
                            }
                            DiscoveryService.this.stopSelf();
                            break;
                        }
                        NetworkInterface networkInterface = (NetworkInterface) interfaces
                                .nextElement();
                        String interfaceName = networkInterface.getName();

                        Log.d(TAG, "Interface: " + interfaceName);

                        if (interfaceName.startsWith("p2p-wlan0-0")) { // Apparent name of
                            // WiFi direct
                            // interface
                            Log.e("LOG_TAG", "Listener Adding " + interfaceName
                                    + " to our interface set");

                            multicastSocket.joinGroup(mcastaddr, networkInterface);

                            while (true) {

                                if (status == 1)
                                    break;

                                DatagramPacket packet = new DatagramPacket(buf, buf.length, mcastaddr.getAddress(), 58581);
                                multicastSocket.receive(packet);

                                String message = new String(packet.getData(), 0,
                                        packet.getLength());
                                // Drops the first 12 characters and trims the rest; a message
                                // shorter than 12 characters becomes empty and is logged as no
                                // device.
                                message = message.length() >= 12 ? message.substring(12).trim() : "";
                                // InetAddress.toString puts a slash before the address literal,
                                // which parseDeviceResponse removes.
                                String remoteIp = packet.getAddress().toString();

                                if (remoteIp != null && message != null
                                        && message.contains(">>>>")) {
                                    parseDeviceResponse(remoteIp, message, 1);

                                } else {
                                    Log.e(TAG, "No Device Found.");
                                }

                            }
                        }

                    }

                } else {
                    performDiscoveryForNormalWifi(buf, multicastAddress);
                }

            } catch (SocketTimeoutException e) {
                // Reached when a normal-WiFi receive waits 7 s with no packet; the finally block
                // then clears knownDevices and, if status is still 0, restarts the receiver.
                Log.e(TAG, "Socket Closed:  " + e.getMessage());
            } catch (IOException e) {

                Log.e(TAG, "@ReceiveMulticastTask[IOException] : " + e.getMessage());
                e.printStackTrace();

            } catch (Exception e) {
                Log.e(TAG, "@ReceiveMulticastTask: " + e.getMessage());
                e.printStackTrace();
            } finally {

                if (multicastSocket != null)
                    multicastSocket.close();

                if (multicastLock != null) {
                    multicastLock.release();
                }

                // Because of this, a report made after a restart lists only devices heard since
                // that restart.
                if (knownDevices != null) {
                    knownDevices.clear();
                }

                if (receiveThread != null) {
                    // When receiveThread is this running thread, it is still alive here, so this
                    // only sets its own interrupt flag before the replacement starts.
                    if (receiveThread.isAlive()) {
                        receiveThread.interrupt();
                        System.out.println("alive !!");
                    }
                }

                // restart discovery, switching between normal WiFi and WiFi Direct
                if (status == 0) {
                    if (StorageUtils.isWifiNotConnected(getApplicationContext())) {
                        useWifiDirect = true;
                        Log.d(TAG, "Trying for WiFiDirect.");
                    } else {
                        useWifiDirect = false;
                        Log.d(TAG, "Network Available So, No WiFiDirect");
                    }

                    receiveThread = null;
                    receiveThread = new ReceiveMulticastTask();
                    receiveThread.start();
                }

            }
        }

        /**
         * Unlike the WiFi Direct path, this socket has a 7 s receive timeout, so a quiet network
         * ends the run through SocketTimeoutException.
         */
        private void performDiscoveryForNormalWifi(byte[] buf, String multicastAddress) throws IOException {
            Log.d(TAG, "@performDiscoveryForNormalWifi");

            multicastSocket = new MulticastSocket(58581);
            multicastSocket.setSoTimeout(7000);
            // isMulticastAddress alone decides whether the configured address is joined as a
            // group.
            InetAddress group = InetAddress.getByName(multicastAddress);
            // A unicast address joins no group: devices send their announcements to it.
            if (group.isMulticastAddress()) {
                multicastSocket.joinGroup(group);
            }

            while (true) {

                if (status == 1)
                    break;

                DatagramPacket packet = new DatagramPacket(buf, buf.length, group, 58581);
                multicastSocket.receive(packet);

                String message = new String(packet.getData(), 0,
                        packet.getLength());
                message = message.length() >= 12 ? message.substring(12).trim() : "";
                String remoteIp = packet.getAddress().toString();

                if (remoteIp != null && message != null
                        && message.contains(">>>>")) {
                    parseDeviceResponse(remoteIp, message, 0);
                } else {
                    Log.e(TAG, "No Device Found.");
                }
            }
        }

        /**
         * Fields split on ">>>>" map as 0 name, 1 model, 2 status (its first character), 3 to 6
         * storage type, total space, available space and firmware, and 7 to 8 MAC address and TLS
         * flag. String.split drops trailing empty fields, so "Cam>>>>M1>>>>1>>>>" yields three
         * fields: name "Cam", model "M1", status "1". With fewer than seven fields the storage
         * values become "" and tlsRequired "0", while macAddress stays null. With seven or eight
         * fields macAddress becomes "" and tlsRequired "0".
         */
        private void parseDeviceResponse(String remoteIp, String message, int source) {

            String[] dataArray = message.split(">>>>");
            if (dataArray.length < 3 || dataArray[2].trim().isEmpty()) {
                Log.e(TAG, "No Device Found.");
                return;
            }
            currentDevice = null;
            currentDevice = new DeviceInfo();
            String fullAddress = remoteIp.replace("/", "");
            currentDevice.ipAddress = fullAddress;
            currentDevice.deviceName = dataArray[0];
            currentDevice.model = dataArray[1];
            currentDevice.discoverySource = source;
            // The check above guarantees a non-blank third field, so taking one character cannot
            // fail.
            String devicestatus = dataArray[2].toString().trim().substring(0, 1);
            currentDevice.status = devicestatus;
            // Once stopping, the parsed device is dropped rather than stored.
            if (status != 1) {

                if (dataArray.length > 6) {
                    currentDevice.storageType = dataArray[3];
                    currentDevice.totalSpace = dataArray[4];
                    currentDevice.availableSpace = dataArray[5];
                    currentDevice.firmwareVersion = dataArray[6];

                    if (dataArray.length > 8 && dataArray[7] != null) {
                        currentDevice.macAddress = dataArray[7];
                        currentDevice.tlsRequired = dataArray[8];
                    } else {
                        currentDevice.macAddress = "";
                        currentDevice.tlsRequired = "0";
                    }

                } else {
                    currentDevice.storageType = "";
                    currentDevice.totalSpace = "";
                    currentDevice.availableSpace = "";
                    currentDevice.firmwareVersion = "";
                    currentDevice.tlsRequired = "0";
                }

                Log.d(TAG, "@************* X ****************@");
                Log.d(TAG, "DeviceName = " + currentDevice.deviceName);
                Log.d(TAG, "Device IP = " + currentDevice.ipAddress);
                Log.d(TAG, "Status = " + devicestatus);
                Log.d(TAG, "StorageType: " + currentDevice.storageType);
                Log.d(TAG, "Available Space: " + currentDevice.availableSpace);
                Log.d(TAG, "Total Space: " + currentDevice.totalSpace);
                Log.d(TAG, "FirmwareVersion: " + currentDevice.firmwareVersion);
                Log.d(TAG, "MacAddress: " + currentDevice.macAddress);
                Log.d(TAG, "TLS Required: " + currentDevice.tlsRequired);
                Log.d(TAG, "@************* X ****************@");

                addMulticastDevice(currentDevice, System.currentTimeMillis());
            }
        }

        /**
         * Adds a multicast IP to the knownDevices
         *
         * @param deviceInfo
         */
        private synchronized void addMulticastDevice(DeviceInfo deviceInfo, Long lastActiveTime) {
            Log.d(TAG, "@addMulticastIp");

            // DeviceInfo does not override equals or hashCode, so map keys compare by identity;
            // this case-insensitive match on ipAddress removes at most one older entry for the
            // same device before the new one is added.
            Iterator<DeviceInfo> it = knownDevices.keySet().iterator();
            Log.d(TAG, "New IP Size Before Remove : " + knownDevices.size());
            while (it.hasNext()) {
                DeviceInfo temp = it.next();
                if (temp.ipAddress.equalsIgnoreCase(deviceInfo.ipAddress)) {
                    {
                        knownDevices.remove(temp);
                        break;
                    }
                }
            }

            Log.d(TAG, "New IP Size After Remove: " + knownDevices.size());

            // Drops entries idle for over 20 s. Map order is not by age, so every entry is
            // checked.
            Iterator<DeviceInfo> removeIt = knownDevices.keySet().iterator();
            while (removeIt.hasNext()) {
                DeviceInfo temp = removeIt.next();
                long lastactive = knownDevices.get(temp);
                long currentTime = System.currentTimeMillis();
                long difference = currentTime - lastactive;
                // Example: an entry last seen at t = 0 is dropped when any announcement arrives
                // after t = 20000 ms.
                if (difference > 20000) {
                    System.out.println("delay occurred !!");
                    removeIt.remove();
                    knownDevices.remove(temp);
                }
            }

            // The new entry is added after pruning, so it is never removed in the same call.
            knownDevices.put(deviceInfo, lastActiveTime);
            Log.d(TAG, "Final IP Size : " + knownDevices.size());
        }
    }
}
