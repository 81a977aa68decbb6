package com.samsung.mobile.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", "standin." + name, "--seconds", "120"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        standIns.add(process);
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue(ready, ready.endsWith(" ready"));
        return ready;
    }

    @After
    public void stopStandIns() throws Exception {
        for (Process process : standIns) {
            process.destroy();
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

    /** The messages of the results that come until none has come for the quiet time. */
    static List<String> answers(AppStart.Host host, long quietMillis) throws Exception {
        List<String> messages = new ArrayList<>();
        for (String result : host.results(60000, quietMillis)) {
            messages.add(result.substring(result.indexOf(" message=") + 9));
        }
        return messages;
    }

    @Test
    public void connectAsksTheDeviceThenDisconnects() throws Exception {
        standIn("DisplayDevice", "--ip", "127.0.0.4", "--storage", device("127.0.0.4"));
        AppStart.Host host = start();
        host.exec("NetworkManagerPlugin", "7003", "\"127.0.0.4>>>>0\"");
        assertEquals("[8002]", answers(host, 3000).toString());
        host.exec("NetworkManagerPlugin", "7004", "\"\"");
        assertEquals("[8005]", answers(host, 3000).toString());

        // nothing listens there
        host.exec("NetworkManagerPlugin", "7003", "\"127.0.0.5>>>>0\"");
        assertEquals("[8003]", answers(host, 3000).toString());
    }
}
