package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a display device on the network, which can't be had here. It speaks the device
 * protocol as the app's code (DeviceSocketClient, DeviceConnectTask, FileUploadTask,
 * FirmwareUploadTask, CancelUploadTask, DisconnectTask, DeviceCommandTask, OnOffTimerTask,
 * DiscoveryService) writes it, keeps the files it is sent in a folder, and stops by itself.
 * Run as its own process:
 * <pre>java stubs/standin/DisplayDevice.java --ip 127.0.0.2 --storage target/display-a [--name N]
 *   [--type 0X04] [--model M] [--fw V] [--region R] [--storage-type INTERNAL|USB|SDCARD]
 *   [--space BYTES] [--rate BYTES_PER_S] [--tls] [--blocked] [--announce 127.0.0.1] [--seconds 600]</pre>
 * Ports on its IP: commands 48484 (TLS 48443, with --tls), messages 58585 (TLS 58443), firmware
 * bytes 48485. Once a second it sends its announcement to the discovery address, port 58581.
 * With --tls it serves the certificate of stubs/standin/device.p12, which the app's asset
 * server_cert.pem trusts.
 */
public final class DisplayDevice {

    final Map<String, String> options = new HashMap<String, String>();
    File storage;
    /** The command connection of the tablet connected now (set by 1004), or null. */
    volatile Socket session;
    /** The connection that is receiving a file now, closed by a cancel (2017). */
    volatile Socket receiving;
    /** The firmware image expected on the firmware port: its file, bytes still to come, the command connection to answer. */
    volatile File pendingFirmware;
    volatile long pendingBytes;
    volatile Socket pendingReplyTo;
    volatile String timer = "";

    public static void main(String[] args) throws Exception {
        DisplayDevice device = new DisplayDevice();
        for (int i = 0; i < args.length; i++) {
            boolean flag = i + 1 >= args.length || args[i + 1].startsWith("--");
            device.options.put(args[i].substring(2), flag ? "true" : args[++i]);
        }
        device.run();
    }

    String option(String name, String otherwise) {
        return options.containsKey(name) ? options.get(name) : otherwise;
    }

    void run() throws Exception {
        InetAddress ip = InetAddress.getByName(option("ip", "127.0.0.2"));
        storage = new File(option("storage", "target/display-device"));
        storage.mkdirs();
        boolean tls = options.containsKey("tls");
        if (tls) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(option("key", "stubs/standin/device.p12"))) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            serve(context.getServerSocketFactory().createServerSocket(48443, 50, ip), false);
            serve(context.getServerSocketFactory().createServerSocket(58443, 50, ip), false);
        } else {
            serve(new ServerSocket(48484, 50, ip), false);
            serve(new ServerSocket(58585, 50, ip), false);
        }
        serve(new ServerSocket(48485, 50, ip), true);
        Thread announcer = new Thread(() -> announce(ip));
        announcer.setDaemon(true);
        announcer.start();
        System.out.println("display device " + option("name", "Display") + " at " + ip.getHostAddress() + " ready");
        System.out.flush();
        Thread.sleep(Long.parseLong(option("seconds", "600")) * 1000);
        System.exit(0);
    }

    void serve(ServerSocket server, boolean firmwarePort) {
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> {
                    try (Socket s = socket) {
                        if (firmwarePort) {
                            receiveFirmware(s);
                        } else {
                            converse(s);
                        }
                    } finally {
                        if (session == socket) {
                            session = null;
                        }
                    }
                });
            }
        });
    }

    interface Work {
        void run() throws Exception;
    }

    static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                // the connection ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads request frames and answers each with a frame of the same command id. */
    void converse(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            byte[] header = new byte[12];
            in.readFully(header);
            String code = String.format("%04X", ByteBuffer.wrap(header).getShort(2) & 0xFFFF);
            byte[] body = new byte[ByteBuffer.wrap(header).getInt(6)];
            in.readFully(body);
            String value = new String(body, StandardCharsets.UTF_8);
            String[] field = value.split(">>>>");
            switch (code) {
                case "1005": // may this tablet connect?
                    Socket holder = session;
                    answer(socket, code, options.containsKey("blocked") ? "BLOCKED"
                            : holder != null && !holder.isClosed() ? "TRUE" : "FALSE");
                    break;
                case "1004": // connect
                    session = socket;
                    answer(socket, code, option("name", "Display") + ">>>>" + option("type", "0X04") + ">>>>" + option("storage-type", "INTERNAL"));
                    break;
                case "100C": // keep-alive
                    answer(socket, code, option("name", "Display") + ">>>>1");
                    break;
                case "1006": // disconnect
                    session = null;
                    answer(socket, code, "OK");
                    break;
                case "2004": // an upload of count>>>>bytes>>>>1 is coming
                    answer(socket, code, Long.parseLong(field[1]) > available() ? "0X6001" : "OK");
                    break;
                case "2001": // size>>>>type>>>>folder/subfolder>>>>name>>>>modified, then the bytes
                    receiveFile(socket, in, code, Long.parseLong(field[0]), new File(new File(storage, field[2]), field[3]));
                    break;
                case "4008": // FirmwareFile>>>>name>>>>size[>>>>label]
                    File image = new File(storage, "firmware/" + new File(field[1]).getName());
                    long size = Long.parseLong(field[2]);
                    if (field.length < 4) { // the bytes follow on this connection
                        receiveFile(socket, in, code, size, image);
                    } else if (size > available()) {
                        answer(socket, code, "0X6001");
                    } else { // they come on the firmware port, from where an earlier upload stopped
                        File part = new File(image.getPath() + ".part");
                        part.getParentFile().mkdirs();
                        pendingFirmware = part;
                        pendingBytes = size - part.length();
                        pendingReplyTo = socket;
                        answer(socket, code, "OK>>>>" + image.getName() + ">>>>" + part.length());
                    }
                    break;
                case "2017": // cancel the upload
                    Socket stopped = receiving;
                    pendingFirmware = null;
                    if (stopped != null) {
                        stopped.close();
                    }
                    answer(socket, code, "OK");
                    break;
                case "4001": // firmware information
                    answer(socket, code, option("model", "QM55R") + ">>>>" + option("fw", "T-KTM2ELAKUC-1000.0") + ">>>>" + option("region", "EU"));
                    break;
                case "3001": // on/off timer: set when given, answered with the one held
                    if (!value.isEmpty()) {
                        timer = value;
                    }
                    answer(socket, code, timer);
                    break;
                default:
                    answer(socket, code, "");
            }
        }
    }

    void answer(Socket socket, String code, String value) throws IOException {
        byte[] body = value.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(12 + body.length);
        frame.putShort(2, (short) Integer.parseInt(code, 16));
        frame.putInt(6, body.length);
        frame.position(12);
        frame.put(body);
        OutputStream out = socket.getOutputStream();
        synchronized (out) {
            out.write(frame.array());
            out.flush();
        }
    }

    /** Answers the request, takes the file's bytes from the same connection and answers again. */
    void receiveFile(Socket socket, InputStream in, String code, long size, File file) throws IOException {
        if (size > available()) {
            answer(socket, code, "0X6001");
            return;
        }
        answer(socket, code, file.getName());
        file.getParentFile().mkdirs();
        receiving = socket;
        boolean complete = false;
        try (OutputStream out = new FileOutputStream(file)) {
            complete = copy(in, out, size) == size;
        } finally {
            receiving = null;
            if (!complete) {
                file.delete();
            }
        }
        answer(socket, code, complete ? "OK" : "0X6008");
    }

    /** The firmware port: bytes go to the image announced by the last 4008. */
    void receiveFirmware(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        while (true) {
            File part = pendingFirmware;
            if (part == null) {
                if (in.read() < 0) {
                    return;
                }
                continue; // bytes nobody waits for are dropped
            }
            receiving = socket;
            long copied;
            try (OutputStream out = new FileOutputStream(part, true)) {
                copied = copy(in, out, pendingBytes);
            } finally {
                receiving = null;
            }
            if (copied < pendingBytes) {
                return;
            }
            File image = new File(part.getPath().substring(0, part.getPath().length() - 5));
            image.delete();
            part.renameTo(image);
            pendingFirmware = null;
            answer(pendingReplyTo, "4008", "OK");
        }
    }

    /** Copies up to size bytes at the --rate given (bytes a second, 0: as fast as they come). */
    long copy(InputStream in, OutputStream out, long size) throws IOException {
        long rate = Long.parseLong(option("rate", "0"));
        long start = System.nanoTime();
        byte[] buffer = new byte[8192];
        long copied = 0;
        while (copied < size) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - copied));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            copied += n;
            long due = rate > 0 ? start + copied * 1000000000L / rate : 0;
            while (System.nanoTime() < due) {
                try {
                    Thread.sleep(Math.max(1, (due - System.nanoTime()) / 1000000));
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        return copied;
    }

    long used() {
        try (Stream<java.nio.file.Path> files = Files.walk(storage.toPath())) {
            return files.mapToLong(path -> path.toFile().isFile() ? path.toFile().length() : 0).sum();
        } catch (IOException e) {
            return 0;
        }
    }

    long available() {
        return Long.parseLong(option("space", "1073741824")) - used();
    }

    /** name>>>>type>>>>status>>>>storageType>>>>total>>>>available>>>>firmware>>>>mac>>>>tls after a 12-byte header. */
    void announce(InetAddress ip) {
        byte[] address = ip.getAddress();
        String mac = String.format("02:00:%02X:%02X:%02X:%02X", address[0], address[1], address[2], address[3]);
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ip, 0))) {
            InetAddress target = InetAddress.getByName(option("announce", "127.0.0.1"));
            while (true) {
                Socket holder = session;
                String text = option("name", "Display") + ">>>>" + option("type", "0X04") + ">>>>"
                        + (holder != null && !holder.isClosed() ? "1" : "0") + ">>>>" + option("storage-type", "INTERNAL")
                        + ">>>>" + option("space", "1073741824") + ">>>>" + available() + ">>>>" + option("fw", "T-KTM2ELAKUC-1000.0")
                        + ">>>>" + mac + ">>>>" + (options.containsKey("tls") ? "1" : "0");
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                byte[] datagram = new byte[12 + body.length];
                System.arraycopy(body, 0, datagram, 12, body.length);
                socket.send(new DatagramPacket(datagram, datagram.length, target, 58581));
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            System.out.println("announcements stopped: " + e);
        }
    }
}
