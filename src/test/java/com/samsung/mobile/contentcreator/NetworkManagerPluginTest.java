/*
 * Tests NetworkManagerPlugin's numbered actions against separate JVM processes,
 * standin.DisplayDevice and standin.UpdateServer, listening on loopback addresses 127.0.1.x with
 * storage directories under target. standIn() starts and records each process, and stopStandIns
 * destroys them after every test and clears the discovery.address and update.server properties the
 * tests set. start() gives a fresh, permitted, Wi-Fi-connected host; connected() also sends 7003
 * and waits for 8002. answers() collects result messages until an expected code, and the tests
 * assert the sequence of codes and progress strings each action produces.
 */
package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The display device jobs of NetworkManagerPlugin, against the stand-ins of stubs/standin, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerPluginTest {

    private final List<Process> standIns = new ArrayList<>();

    /** Starts a stand-in (DisplayDevice or UpdateServer) as its own process; answers its ready line. */
    String standIn(String name, String... args) throws Exception {
        // Runs the named class from target/classes on the same Java installation as the test.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", "standin." + name, "--seconds", "120"));
        command.addAll(Arrays.asList(args));
        // redirectErrorStream merges stderr into stdout, so a start-up error becomes the first
        // line and shows up as the assertion message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        standIns.add(process);
        // readLine blocks until the process prints its first line, so callers proceed only once it
        // is listening.
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue(ready, ready.endsWith(" ready"));
        return ready;
    }

    @After
    public void stopStandIns() throws Exception {
        System.clearProperty("discovery.address");
        System.clearProperty("update.server");
        for (Process process : standIns) {
            process.destroy();
            // waitFor makes sure the process has ended before the next test starts one on the same
            // address.
            process.waitFor();
        }
    }

    static AppStart.Host start() throws Exception {
        AppStart.Host.freshDevice();
        AppStart.Host host = MainActivityTest.start(true);
        host.wifi(true);
        return host;
    }

    static String device(String ip) {
        return new File("target/display-" + ip).getAbsolutePath();
    }

    /** The messages of the results that come until the last one expected, or for 30 s. */
    static List<String> answers(AppStart.Host host, String last) throws Exception {
        List<String> messages = new ArrayList<>();
        // Stops as soon as the last expected message is seen, or after 30 s; the caller's
        // assertion then reports whatever arrived.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !messages.contains(last); ) {
            for (String result : host.results(50, 50)) {
                // " message=" is 9 characters, so only the message text after it is kept.
                messages.add(result.substring(result.indexOf(" message=") + 9));
            }
        }
        return messages;
    }

    /** A file of that many bytes in external storage. */
    static File file(String name, int size) throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes equal-sized files identical from run to run.
        new java.util.Random(size).nextBytes(bytes);
        java.nio.file.Files.write(file.toPath(), bytes);
        return file;
    }

    /** The export recipe as the page sends it: escaped JSON in a string, entries for the S3 device type. */
    static String recipe(String... entries) throws Exception {
        // uploadFiles_E is left empty and only uploadFiles_S3 carries entries; JSONObject.quote
        // wraps the whole recipe as one escaped JSON string.
        JSONObject files = new JSONObject().put("uploadFiles_E", new JSONArray()).put("uploadFiles_S3", new JSONArray(Arrays.asList(entries)));
        return JSONObject.quote(new JSONObject().put("exportfile", files).toString());
    }

    static AppStart.Host connected(String ip) throws Exception {
        AppStart.Host host = start();
        // A connect request has the form "<ip>>>>>0".
        host.exec("NetworkManagerPlugin", "7003", "\"" + ip + ">>>>0\"");
        assertEquals("[8002]", answers(host, "8002").toString());
        return host;
    }

    @Test
    public void uploadSendsTheRecipesFilesForTheDeviceType() throws Exception {
        standIn("DisplayDevice", "--ip", "127.0.1.6", "--storage", device("127.0.1.6"));
        AppStart.Host host = connected("127.0.1.6");
        File image = file("pictures/photo.png", 300000);
        File text = file("pictures/notes.txt", 100000);
        host.exec("NetworkManagerPlugin", "7005", recipe("content|images|file://" + image + "|Welcome \"home\".png", "content|text| " + text + " "));
        List<String> answers = answers(host, "8006");
        assertEquals("8006", answers.get(answers.size() - 1));
        // Progress starts at "1" and reaches "100" just before the final 8006.
        assertEquals(Arrays.asList("1", "100"), Arrays.asList(answers.get(0), answers.get(answers.size() - 2)));
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(image.toPath()),
                java.nio.file.Files.readAllBytes(new File(device("127.0.1.6"), "content/images/Welcome \"home\".png").toPath())));
        assertEquals(100000, new File(device("127.0.1.6"), "content/text/notes.txt").length());

        // a missing file stops the upload before anything is sent
        host.exec("NetworkManagerPlugin", "7005", recipe("content|images|/nowhere/gone.png"));
        // The missing path is answered with 8023 alone, with no progress.
        assertEquals("[8023]", answers(host, "8023").toString());

        // the device's storage, on USB, is too small
        standIn("DisplayDevice", "--ip", "127.0.1.7", "--storage", device("127.0.1.7"), "--space", "200000", "--storage-type", "USB");
        host.exec("NetworkManagerPlugin", "7003", "\"127.0.1.7>>>>0\"");
        assertEquals("[8002]", answers(host, "8002").toString());
        host.exec("NetworkManagerPlugin", "7005", recipe("content|images|" + image));
        // The device reports only 200,000 bytes of USB space for a 300,000-byte image, so the
        // upload is refused with 0x6016.
        assertEquals("[0x6016]", answers(host, "0x6016").toString());
    }

    @Test
    public void discoveryListsTheDevicesHeardAndTheirTlsPortIsChecked() throws Exception {
        // this machine's loopback has no multicast: discovery listens on 127.0.0.1, where the devices announce
        System.setProperty("discovery.address", "127.0.0.1");
        standIn("DisplayDevice", "--ip", "127.0.1.3", "--storage", device("127.0.1.3"), "--name", "Lobby", "--tls");
        standIn("DisplayDevice", "--ip", "127.0.1.2", "--storage", device("127.0.1.2"), "--name", "Atrium", "--type", "0X01");
        AppStart.Host host = start();
        host.exec("NetworkManagerPlugin", "7001", "\"\"");
        host.idle(100);
        Thread.sleep(2500); // the devices announce themselves once a second, in real time
        List<String> found = host.results(60000, 20000);
        // All devices heard during one discovery come back in a single result holding a JSON
        // array.
        assertEquals(1, found.size());
        JSONArray devices = new JSONArray(found.get(0).substring(found.get(0).indexOf(" message=") + 9));
        assertEquals("Atrium", devices.getJSONObject(0).getString("device_name"));
        // The TLS-announcing device's entry carries tls_required "1" alongside the values its
        // process announces.
        assertEquals("{\"device_name\":\"Lobby\",\"device_ip\":\"127.0.1.3\",\"connect_status\":\"0\",\"device_type\":\"0X04\","
                + "\"network_type\":0,\"storage_type\":\"INTERNAL\",\"total_space\":\"1073741824\",\"available_space\":\"1073741824\","
                + "\"firmware_version\":\"T-KTM2ELAKUC-1000.0\",\"mac_address\":\"02:00:7F:00:01:03\",\"tls_required\":\"1\"}",
                devices.getJSONObject(1).toString());

        host.exec("NetworkManagerPlugin", "7029", "\"127.0.1.3\"");
        // 7029 answers 8029 for the device that asked for TLS and 8030 for the one that did not.
        assertEquals("[8029]", answers(host, "8029").toString());
        host.exec("NetworkManagerPlugin", "7029", "\"127.0.1.2\"");
        assertEquals("[8030]", answers(host, "8030").toString());
        // its announcement asked for TLS: the connection takes the TLS ports
        host.exec("NetworkManagerPlugin", "7003", "\"127.0.1.3>>>>0\"");
        assertEquals("[8002]", answers(host, "8002").toString());
        // an announcement from that address without the flag doesn't take TLS away: the plain one isn't reached
        standIns.get(0).destroy();
        standIns.get(0).waitFor();
        standIn("DisplayDevice", "--ip", "127.0.1.3", "--storage", device("127.0.1.3"), "--name", "Lobby");
        host.exec("NetworkManagerPlugin", "7001", "\"\"");
        Thread.sleep(2500);
        assertTrue(host.results(60000, 20000).toString().contains("\"device_ip\":\"127.0.1.3\""));
        host.exec("NetworkManagerPlugin", "7003", "\"127.0.1.3>>>>0\"");
        // The restarted device listens only on its plain port, while the plugin still holds the
        // earlier TLS flag for that address, so the connection fails with 8003.
        assertEquals("[8003]", answers(host, "8003").toString());

        // stopped before its report: none comes
        host.exec("NetworkManagerPlugin", "7001", "\"\"");
        host.idle(500);
        host.exec("NetworkManagerPlugin", "7002", "\"\"");
        // After 7002 no report arrives within the 20 s wait.
        assertEquals(0, host.results(20000, 20000).size());

        host.wifi(false);
        // With Wi-Fi off, discovery answers 8001 immediately.
        assertTrue(host.exec("NetworkManagerPlugin", "7001", "\"\"").get(0).endsWith("message=8001"));
        // The element download answers 8027 immediately, without contacting the URL.
        assertTrue(host.exec("NetworkManagerPlugin", "7017", "\"http://127.0.0.1:1/a.zip>>>>x\"").get(0).endsWith("message=8027"));
    }

    /** The stand-in update server with firmware images of that size, newest last; answers its address. */
    String updateServer(String... images) throws Exception {
        File dir = new File("target/update-files").getAbsoluteFile();
        for (String image : images) {
            File file = new File(dir, image);
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), new byte[300000]);
        }
        String ready = standIn("UpdateServer", "--dir", dir.getPath());
        return ready.substring("update server ".length(), ready.length() - " ready".length());
    }

    @Test
    public void firmwareIsCheckedDownloadedAndSentToTheDevice() throws Exception {
        standIn("DisplayDevice", "--ip", "127.0.1.11", "--storage", device("127.0.1.11"));
        String server = updateServer("QM55R/T-KTM2ELAKUC-1000.0", "QM55R/T-KTM2ELAKUC-1010.0");
        System.setProperty("update.server", server + "/lms/ag/SVCGW");
        AppStart.Host host = connected("127.0.1.11");
        // The firmware checks here run with player type 4.
        app.media.FirmwareState.getInstance().playerType = 4;
        host.exec("NetworkManagerPlugin", "7010", "\"08:00-22:00\"");
        // 7010 echoes its argument back as a quoted string.
        assertEquals("[\"08:00-22:00\"]", answers(host, "\"08:00-22:00\"").toString());
        host.exec("NetworkManagerPlugin", "7007", "\"\"");
        // 7007 answers "model>>>>version>>>>region", used unchanged as the argument of each 7011
        // check.
        String info = answers(host, "QM55R>>>>T-KTM2ELAKUC-1000.0>>>>EU").get(0);

        host.exec("NetworkManagerPlugin", "7011", JSONObject.quote(info));
        // The server holds 1010.0, newer than the device's 1000.0, so 7011 reports that version
        // followed by 8016.
        assertEquals("[T-KTM2ELAKUC-1010.0, 8016]", answers(host, "8016").toString());
        host.exec("NetworkManagerPlugin", "7008", "\"\"");
        List<String> download = answers(host, "8011");
        assertTrue(download.get(0).startsWith("0>>>>"));
        // 300,000 bytes is 292 KB after integer division by 1024; the download's last progress
        // line is "50>>>>292 KB/292 KB", followed by 8011.
        assertEquals(Arrays.asList("50>>>>292 KB/292 KB", "8011"), download.subList(download.size() - 2, download.size()));
        File image = new File(android.os.Environment.getExternalStorageDirectory(), ".ETabletAuthor/TIZEN/Firmware/EU_T-KTM2ELAKUC-1010.0_swuimage.bem");
        // replace("//", "/") lets the stored preference path match even if it holds a doubled
        // slash.
        assertEquals(image.getPath(), android.preference.PreferenceManager.getDefaultSharedPreferences(host.activity).getString("firmwarePathforRHE", "").replace("//", "/"));
        host.exec("NetworkManagerPlugin", "7011", JSONObject.quote(info));
        // Once the image is downloaded, the same check answers 8017 instead of 8016.
        assertEquals("[T-KTM2ELAKUC-1010.0, 8017]", answers(host, "8017").toString());
        host.exec("NetworkManagerPlugin", "7009", "\"\"");
        List<String> upload = answers(host, "8006");
        // Sending the image to the device reports progress from 50 up to 100, and the device ends
        // up with all 300,000 bytes at firmware/swuimage.bem.
        assertEquals(Arrays.asList("50>>>>2 KB/292 KB", "100>>>>292 KB/292 KB", "8006"), Arrays.asList(upload.get(0), upload.get(upload.size() - 2), upload.get(upload.size() - 1)));
        assertEquals(300000, new File(device("127.0.1.11"), "firmware/swuimage.bem").length());

        // no newer version, no such product, a request the server refuses, no server
        host.exec("NetworkManagerPlugin", "7011", "\"QM55R>>>>T-KTM2ELAKUC-1010.0>>>>EU\"");
        // Same version as the newest gives 8014 with the version; an unknown model gives 8014
        // alone; an empty model gives 8013; a server on port 1 that cannot be reached gives 8012.
        assertEquals("[T-KTM2ELAKUC-1010.0, 8014]", answers(host, "8014").toString());
        host.exec("NetworkManagerPlugin", "7011", "\"QB13R>>>>T-1>>>>EU\"");
        assertEquals("[8014]", answers(host, "8014").toString());
        host.exec("NetworkManagerPlugin", "7011", "\">>>>T-1>>>>EU\"");
        assertEquals("[8013]", answers(host, "8013").toString());
        System.setProperty("update.server", "http://127.0.0.1:1/lms/ag/SVCGW");
        host.exec("NetworkManagerPlugin", "7011", JSONObject.quote(info));
        assertEquals("[8012]", answers(host, "8012").toString());
        // a tablet without room for the image
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100, 0, 0);
        host.exec("NetworkManagerPlugin", "7008", "\"\"");
        assertEquals("[8024]", answers(host, "8024").toString());
        // a device without room for it
        standIn("DisplayDevice", "--ip", "127.0.1.12", "--storage", device("127.0.1.12"), "--space", "1000");
        host.exec("NetworkManagerPlugin", "7003", "\"127.0.1.12>>>>0\"");
        assertEquals("[8002]", answers(host, "8002").toString());
        host.exec("NetworkManagerPlugin", "7009", "\"\"");
        assertEquals("[0x6015]", answers(host, "0x6015").toString());
    }

    @Test
    public void designElementsAreDownloadedAndUnzippedAndAPathDeleted() throws Exception {
        File dir = new File("target/update-files/elements");
        dir.mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(dir, "frames.zip")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("frames/gold.png"));
            // The archive holds one 200,000-byte entry, frames/gold.png, so the unzipped size can
            // be checked exactly.
            zip.write(new byte[200000]);
        }
        String server = updateServer();
        AppStart.Host host = start();
        // The argument is "<url>>>>><destination>"; the destination is relative to external
        // storage.
        host.exec("NetworkManagerPlugin", "7017", "\"" + server + "/elements/frames.zip>>>>.ETabletAuthor/Design\"");
        List<String> answers = answers(host, "8021");
        // 8019 and then 8021 close the sequence; the file is unzipped into the destination and the
        // zip itself is removed.
        assertEquals(Arrays.asList("8019", "8021"), answers.subList(answers.size() - 2, answers.size()));
        File design = new File(android.os.Environment.getExternalStorageDirectory(), ".ETabletAuthor/Design");
        assertEquals(200000, new File(design, "frames/gold.png").length());
        assertTrue(!new File(design, "frames.zip").exists());

        // not on the server; no destination given
        host.exec("NetworkManagerPlugin", "7017", "\"" + server + "/elements/none.zip>>>>.ETabletAuthor/Design\"");
        assertEquals("[8020]", answers(host, "8020").toString());
        host.exec("NetworkManagerPlugin", "7017", "\"" + server + "/elements/frames.zip\"");
        // A missing file on the server, or an argument without a destination, both answer 8020.
        assertEquals("[8020]", answers(host, "8020").toString());

        host.exec("NetworkManagerPlugin", "7018", "\".ETabletAuthor/Design\"");
        assertTrue(host.idleUntil(() -> !design.exists(), 5000)); // files go by an rm it doesn't wait for
    }

    @Test
    public void connectAsksTheDeviceThenDisconnects() throws Exception {
        standIn("DisplayDevice", "--ip", "127.0.1.4", "--storage", device("127.0.1.4"));
        // --blocked makes this device refuse connections, which the plugin reports as 8028.
        standIn("DisplayDevice", "--ip", "127.0.1.5", "--storage", device("127.0.1.5"), "--blocked");
        AppStart.Host host = connected("127.0.1.4");
        host.exec("NetworkManagerPlugin", "7004", "\"\"");
        // 7004 on the connected device answers 8005.
        assertEquals("[8005]", answers(host, "8005").toString());
        // over Wi-Fi Direct the device's answer comes first
        host.exec("NetworkManagerPlugin", "7016", "\"127.0.1.4>>>>1>>>>secret\"");
        // 7016 takes "<ip>>>>>1>>>>secret" and first reports "name>>>>type>>>>storage" from the
        // device, then 8002.
        assertEquals("[Display>>>>0X04>>>>INTERNAL, 8002]", answers(host, "8002").toString());

        host.exec("NetworkManagerPlugin", "7003", "\"127.0.1.5>>>>0\"");
        assertEquals("[8028]", answers(host, "8028").toString());
        // nothing listens there
        host.exec("NetworkManagerPlugin", "7003", "\"127.0.1.9>>>>0\"");
        assertEquals("[8003]", answers(host, "8003").toString());
        // another tablet holds the device
        try (java.net.Socket other = new java.net.Socket("127.0.1.4", 48484)) {
            // Sends a "1004" frame on its own connection to port 48484 and reads the reply, so the
            // device counts this socket as its holder until the try block closes it.
            other.getOutputStream().write(app.media.FrameCodec.buildFrame("1004", ""));
            other.getInputStream().read(new byte[64]);
            host.exec("NetworkManagerPlugin", "7003", "\"127.0.1.4>>>>0\"");
            // While the other socket holds the device, the connect request answers 8004.
            assertEquals("[8004]", answers(host, "8004").toString());
        }
    }

    @Test
    public void cancelStopsTheRunningUpload() throws Exception {
        standIn("DisplayDevice", "--ip", "127.0.1.8", "--storage", device("127.0.1.8"), "--rate", "1000000");
        AppStart.Host host = connected("127.0.1.8");
        // A 16,000,000-byte file, with the device started with --rate 1000000, keeps the upload
        // running long enough to be cancelled after the first progress.
        host.exec("NetworkManagerPlugin", "7005", recipe("content|video|" + file("clip.mp4", 16000000)));
        assertEquals("1", answers(host, "1").get(0));
        // 7006 answers at once with 8018 and keepCallback true.
        assertTrue(host.exec("NetworkManagerPlugin", "7006", "\"\"").get(0).endsWith("keepCallback=true message=8018"));
        List<String> answers = answers(host, "8018");
        assertEquals(Arrays.asList("8007", "8018"), answers.subList(answers.size() - 2, answers.size()));
        // The upload's own callback then ends with 8007 and 8018, never reaches 8006, and leaves
        // no file on the device.
        assertTrue(!answers.contains("8006") && !new File(device("127.0.1.8"), "content/video/clip.mp4").exists());
    }

    @Test
    public void threeFailedKeepAlivesReportTheConnectionLost() throws Exception {
        standIn("DisplayDevice", "--ip", "127.0.1.10", "--storage", device("127.0.1.10"));
        AppStart.Host host = connected("127.0.1.10");
        // Killing the device process leaves the plugin's connection unanswered, and 8007 must
        // arrive within the 30 s answers() waits.
        standIns.get(0).destroy();
        assertEquals("[8007]", answers(host, "8007").toString());
    }
}
