/*
 * Talks to a device over up to three sockets: a command socket (plain 48484 or TLS 48443), a data
 * socket (48485) and a message socket (plain 58585 or TLS 58443), all addressed by
 * config.ipAddress. Requests frame the code and value with FrameCodec.buildFrame, open the socket
 * lazily, write the frame and read a 12-byte header followed by the body length it announces. The
 * result is a three-entry array: the header byte and command id in hex, and the body as UTF-8
 * text. The request methods are synchronized on the instance, and start() and closeSockets() drop
 * sockets so the next request reconnects.
 */
package app.media;

import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

/**
 * device communication 
 */
public class DeviceSocketClient extends MessengerService {
    /**
     * Uses DeviceConnection's name, so logs from both classes share one tag.
     */
    private static String TAG = DeviceConnection.class.getSimpleName();

    /**
     * Kept open across calls; null means the next performDataPortCommunication opens a fresh
     * connection.
     */
    public Socket commandSocket = null;

    public DataOutputStream commandOutput = null;

    public InputStream commandInput = null;

    /**
     * Opened only by performTizenSWUpgradeDataPortCommunication; start() closes and clears it.
     */
    public Socket dataSocket = null;

    public DataOutputStream dataOutput = null;

    public InputStream dataInput = null;

    /**
     * Reopened when null or never connected. isConnected() stays true after the peer closes, so
     * such a socket is reused and the failure shows up on write or read.
     */
    public Socket messageSocket = null;

    private DataOutputStream messageOutput = null;

    private InputStream messageInput = null;

    /**
     * Shared singleton. ipAddress and tlsEnabled are read only when a socket is opened, so changes
     * take effect after start() or closeSockets() clears the sockets.
     */
    public FirmwareState config = FirmwareState.getInstance();
    
    /**
     * Sends a request on the data port, opening the socket if there is none yet, and reads the response
     */
    
    public final synchronized String[] performDataPortCommunication(String msgCode, String msgValue) throws IOException {
        Log.d(TAG, "@performDataPortCommunication");
        Log.d(TAG, "DATA PORT : CONECTION CMD:  " + msgCode + " ,  REQUEST MSG :   " + msgValue);
        byte[] byteBuffer = FrameCodec.buildFrame(msgCode, msgValue);
        String[] response = new String[3];
        // If connecting fails, the half-made socket is closed and nulled so the next call retries
        // from scratch. TLS key and algorithm errors are rethrown as IOException, so callers
        // handle a single exception type.
        if (commandSocket == null) {
            try {
                if (this.config.tlsEnabled) {
                    Log.d(TAG, "performDataPortCommunication: TLS Socket Connection");
                    TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(this.getApplicationContext());
                    commandSocket = tlsSocketFactory.createTlsSocket(this.config.ipAddress, 48443);
                    commandSocket.setSoTimeout(30000);
                    ((SSLSocket)commandSocket).setUseClientMode(true);
                    ((SSLSocket)commandSocket).startHandshake();
                } else {
                    Log.d(TAG, "performDataPortCommunication: Non TLS Socket Connection");
                    commandSocket = new Socket();
                    commandSocket.setSoTimeout(30000);
                    // The plain path gets a 30 s connect timeout and a 30 s read timeout. The TLS
                    // path sets only the read timeout after the factory has connected.
                    commandSocket.connect(new InetSocketAddress(this.config.ipAddress, 48484), 30000);
                }
            } catch (KeyManagementException e) {
                e.printStackTrace();
                throw new IOException(e);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new IOException(e);
            } catch (IOException e) {
                if (commandSocket != null) {
                    try {
                        commandSocket.close();
                    } catch (IOException ignored) {
                    }
                    commandSocket = null;
                }
                throw e;
            }
        }
        commandOutput = new DataOutputStream(commandSocket.getOutputStream());
        commandOutput.write(byteBuffer);
        commandInput = commandSocket.getInputStream();
        byte[] header = new byte[12];
        try {
            Log.d(TAG, "@ Start Reading response stream");
            // readFully blocks until all 12 bytes arrive. It throws SocketTimeoutException after
            // 30 s or EOFException if the stream ends; either goes to the caller, and the socket
            // is left open in commandSocket.
            new DataInputStream(commandInput).readFully(header, 0, 12);
            Log.d(TAG, "@ Read Success");
        } catch (SocketTimeoutException e2) {
            Log.e(TAG, " Exception : " + e2.getMessage());
            e2.printStackTrace();
            Log.e(TAG, " @ Response: Agent response failed to retreive. ");
            throw e2;
        }
        byte[] header_Info = new byte[1];
        byte[] command_Id = new byte[2];
        byte[] message_len = new byte[4];
        byte[] message;
        try {
            // Header layout: byte 0 is header info, bytes 2–3 are the command id, and bytes 6–9
            // are the body length as a big-endian int (ByteBuffer's default). Bytes 1, 4–5 and
            // 10–11 are ignored. Example: length bytes 00 00 01 2C give 300.
            System.arraycopy(header, 0, header_Info, 0, 1);
            System.arraycopy(header, 2, command_Id, 0, 2);
            System.arraycopy(header, 6, message_len, 0, 4);
            int messageSize = ByteBuffer.wrap(message_len).getInt();
            Log.d(TAG, "Message Length " + messageSize);
            // A negative length leaves all three entries null. Callers must handle nulls even
            // after a successful header read.
            if (messageSize >= 0) {
                message = readMessage(commandInput, messageSize);
                String headerInfo = FrameCodec.toHex(header_Info);
                Log.d(TAG, "Header Info : " + headerInfo);
                response[0] = headerInfo;
                String commandId = FrameCodec.toHex(command_Id);
                Log.d(TAG, "Command Id : " + commandId);
                response[1] = commandId;
                // If the stream ends before the announced length, readMessage returns fewer bytes
                // and the shorter text is stored without any error.
                String stringMessage = new String(message, "UTF-8");
                Log.d(TAG, "msg response : " + stringMessage);
                response[2] = stringMessage;
                Log.d(TAG, "Response Message :" + Arrays.asList(response));
            }
        } catch (OutOfMemoryError e) {
        	Log.e(TAG, "OutOf Memory Occure: " + e.getMessage());
        } catch (Error e) {
        	Log.e(TAG, "Error: " + e.getMessage());
        }
        return response;
    }
    /**
     *  Tizen Firmware update method
     */
    public final synchronized String[] performTizenSWUpgradeDataPortCommunication(String msgCode, String msgValue) throws IOException {
        Log.d(TAG, "@performTizenSWUpgradeDataPortCommunication");
        Log.d(TAG, "TIZEN DATA PORT : CONECTION CMD:  " + msgCode + " ,  REQUEST MSG :   " + msgValue);
        FrameCodec.buildFrame(msgCode, msgValue);
        String[] response = new String[3];
        // Opens a plain socket on 48485 with 30 s timeouts only when none exists. The streams are
        // stored in dataOutput and dataInput, and the returned array holds only nulls.
        if (dataSocket == null) {
            Log.d(TAG, "before 48485 connection");
            dataSocket = new Socket();
            dataSocket.setSoTimeout(30000);
            dataSocket.connect(new InetSocketAddress(this.config.ipAddress, 48485), 30000);
            Log.d(TAG, "after 48485 connection");
        }
        dataOutput = new DataOutputStream(dataSocket.getOutputStream());
        dataInput = dataSocket.getInputStream();
        return response;
    }
    /**
     *  Sends a request on the message port, opening the socket if it is not connected, and reads the response
     */
    public final synchronized String[] performMsgPortCommunication(String msgCode, String msgValue) throws IOException {
        Log.d(TAG, "2ND PORT : CONECTION CMD : " + msgCode + ", REQUEST MSG :  " + msgValue);
        byte[] byteBuffer = FrameCodec.buildFrame(msgCode, msgValue);
        String[] response = new String[3];
        if (messageSocket == null || !messageSocket.isConnected()) {
            try {
                if (this.config.tlsEnabled) {
                    Log.d(TAG, "performMsgPortCommunication: TLS Socket Connection");
                    TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(this.getApplicationContext());
                    messageSocket = tlsSocketFactory.createTlsSocket(this.config.ipAddress, 58443);
                    messageSocket.setSoTimeout(30000);
                    ((SSLSocket)messageSocket).setUseClientMode(true);
                    ((SSLSocket)messageSocket).startHandshake();
                } else {
                    Log.d(TAG, "performMsgPortCommunication: Non TLS Socket Connection");
                    messageSocket = new Socket();
                    messageSocket.setSoTimeout(30000);
                    messageSocket.connect(new InetSocketAddress(this.config.ipAddress, 58585), 30000);
                }
            } catch (KeyManagementException e) {
                e.printStackTrace();
                throw new IOException(e);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new IOException(e);
            } catch (IOException e) {
                if (messageSocket != null) {
                    try {
                        messageSocket.close();
                    } catch (IOException ignored) {
                    }
                    messageSocket = null;
                }
                throw e;
            }
        }
        messageOutput = new DataOutputStream(messageSocket.getOutputStream());
        messageOutput.write(byteBuffer);
        messageInput = messageSocket.getInputStream();
        byte[] header = new byte[12];
        try {
            // Same 12-byte header read as the data port; a timeout is rethrown while messageSocket
            // stays open for reuse.
            new DataInputStream(messageInput).readFully(header, 0, 12);
        } catch (SocketTimeoutException e2) {
            Log.e(TAG, " @ Response: Agent response failed to retreive. ");
            throw e2;
        }
        byte[] header_Info = new byte[1];
        byte[] command_Id = new byte[2];
        byte[] message_len = new byte[4];
        byte[] message;
        try {
            System.arraycopy(header, 0, header_Info, 0, 1);
            System.arraycopy(header, 2, command_Id, 0, 2);
            System.arraycopy(header, 6, message_len, 0, 4);
            int messageSize = ByteBuffer.wrap(message_len).getInt();
            // No negative-length check here. A negative size makes readMessage return an empty
            // array, so the body becomes "".
            message = readMessage(messageInput, messageSize);
            response[0] = FrameCodec.toHex(header_Info);
            response[1] = FrameCodec.toHex(command_Id);
            String stringMessage = new String(message, "UTF-8");
            response[2] = stringMessage;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOf Memory Occure: " + e.getMessage());
        } catch (Error e3) {
            Log.e(TAG, "Error: " + e3.getMessage());
        }
        return response;
    }

    /**
     * Reads up to the given number of message bytes, growing the buffer only as data arrives
     */
    private static byte[] readMessage(InputStream in, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in chunks of up to 8 KB. Example: size 20000 takes reads of at most 8192, 8192 and
        // 3616 bytes, or more reads if the stream returns less each time. A size of 0 or below
        // returns an empty array without reading.
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // End of stream stops early and returns whatever arrived.
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Empty hooks; DeviceConnection overrides them.
     */
    @Override
    public void onStartService() {
    }

    @Override
    public void onStopService() {
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Starts a new session: the sockets of an earlier one are closed and dropped, so the next
     * requests open them to the device now in config.
     */
    public final void start() throws SocketException {
        closeSockets();
        // closeSockets() handles the message socket; this loop closes the other two. Close errors
        // are only logged, and both fields are nulled regardless, so the next request always
        // reconnects.
        for (Socket socket : new Socket[] {commandSocket, dataSocket}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "start: " + e.getMessage());
            }
        }
        commandSocket = null;
        dataSocket = null;
    }

    /**
     * Closes the message socket and then its streams, logging each failure separately.
     * messageSocket is nulled even if closing fails, so the next performMsgPortCommunication opens
     * a new connection and replaces the stream fields.
     */
    public final void closeSockets() {

        if (messageSocket != null && !messageSocket.isClosed()) {
            try {
            	messageSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "messageSocketClose: "+e.getMessage());
            } catch (Exception e) {
            	Log.e(TAG, "messageSocketClose: "+e.getMessage());
            }
        }
        if (messageOutput != null) {
            try {
            	messageOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (messageInput != null) {
            try {
            	messageInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            
            }

        }
        messageSocket = null;
    }

}
