package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the firmware update server, which can't be had here. It answers FirmwareInfoTask's
 * update check (a POST of RQTCMD=CKUP&...&PRODID=model&VERSION=current&PROTYP=region) from a folder
 * of firmware files, DIR/PRODID/VERSION, giving the newest version of the product with its URL and
 * size, and serves every file of the folder by GET (firmware images and design element packages).
 * Run as its own process, on this machine's loopback; it prints its address and stops by itself:
 * <pre>java stubs/standin/UpdateServer.java --dir target/update-files [--port 0] [--seconds 600]</pre>
 */
public final class UpdateServer {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].substring(2), args[i + 1]);
        }
        File dir = new File(options.getOrDefault("dir", "target/update-files")).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(options.getOrDefault("port", "0"))), 10);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    send(exchange, 200, check(dir, base, form).getBytes(StandardCharsets.UTF_8));
                } else {
                    File file = new File(dir, URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8")).getCanonicalFile();
                    boolean served = file.isFile() && file.getPath().startsWith(dir.getPath() + File.separator);
                    send(exchange, served ? 200 : 404, served ? Files.readAllBytes(file.toPath()) : new byte[0]);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("update server " + base + " ready");
        System.out.flush();
        Thread.sleep(Long.parseLong(options.getOrDefault("seconds", "600")) * 1000);
        server.stop(0);
    }

    /** The answer's fields, as FirmwareInfoTask reads them: [4] ERRMSG, [5] version, [6] URL, [8] size. */
    static String check(File dir, String base, String form) throws IOException {
        Map<String, String> request = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            request.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        String head = "RSPCMD=CKUP&RSPVSN=1.0&";
        String product = request.getOrDefault("PRODID", "");
        if (!"CKUP".equals(request.get("RQTCMD")) || product.isEmpty() || product.contains("/") || product.contains("..")) {
            return head + "RESULT=1&ERRCODE=400&ERRMSG=Invalid request.";
        }
        File[] versions = new File(dir, product).listFiles(File::isFile);
        if (versions == null || versions.length == 0) {
            return head + "RESULT=1&ERRCODE=404&ERRMSG=Updated version data not found.";
        }
        Arrays.sort(versions);
        File newest = versions[versions.length - 1];
        return head + "RESULT=0&ERRCODE=0&ERRMSG=&VERSION=" + newest.getName() + "&URL=" + base + "/" + product + "/"
                + newest.getName() + "&FILENAME=" + newest.getName() + "&SIZE=" + newest.length();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
