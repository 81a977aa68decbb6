package com.samsung.mobile.contentcreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start as Android runs it, with Robolectric as the host. README's start command runs it:
 * <pre>mvn -q test -Dtest=AppStart -Dcalls='ToastPlugin|7019|"hello"' [-Ddeny=true]</pre>
 * calls: service|action|JSON arguments, several separated by ';'; arguments "@file" are read from that file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.freshDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        Host host = new Host(activity);
        host.allowPermissions = !Boolean.getBoolean("deny");
        host.idle(3000);
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            String[] part = call.split("\\|", 3);
            String args = part.length > 2 ? part[2] : "[]";
            args = args.startsWith("@") ? new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args.substring(1)))) : args;
            List<String> results = host.exec(part[0].trim(), part[1].trim(), args);
            results.addAll(host.results(30000));
            for (String result : results) {
                System.out.println("result " + result);
            }
        }
        host.printViews(host.top().getWindow().getDecorView());
        host.screenshot(new File("target/app-start.png"));
    }

    /**
     * Android gives a toast of an app that targets SDK 29 its text view, which the app styles;
     * Robolectric's toast has none. Set for every run in robolectric.properties.
     */
    @Implements(Toast.class)
    public static class LegacyToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = new Toast(context);
            LinearLayout layout = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setText(text);
            layout.addView(message);
            toast.setView(layout);
            toast.setText(text);
            toast.setDuration(duration);
            return toast;
        }
    }

    /** Does Android's part for a running activity: time, permission answers, the JS bridge, started activities. */
    public static class Host {
        public final Activity activity;
        /** How a user answers the app's permission requests; null leaves them open. */
        public Boolean allowPermissions;
        private ExposedJsApi jsApi;
        private int secret;
        private int callbackCount;
        private final List<ActivityController<? extends Activity>> children = new ArrayList<>();
        private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();

        public Host(Activity activity) {
            this.activity = activity;
        }

        /**
         * A device with empty storage. Its external storage stays in one folder for the whole run,
         * as a device's does (StoragePaths reads it once).
         */
        public static void freshDevice() throws java.io.IOException {
            java.nio.file.Path storage = java.nio.file.Paths.get("target", "device-storage").toAbsolutePath();
            if (java.nio.file.Files.exists(storage)) {
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(storage)) {
                    files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
            }
            java.nio.file.Files.createDirectories(storage);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
            newProcess();
        }

        /** Android starts each launch in a new process: the app's singletons start empty. */
        public static void newProcess() {
            ReflectionHelpers.setStaticField(app.media.TemplateState.class, "instance", null);
            ReflectionHelpers.setStaticField(app.media.FirmwareState.class, "instance", null);
        }

        /** Lets the main looper's clock run on for that long, and background work with it. */
        public void idle(long millis) throws InterruptedException {
            for (long t = 0; t < millis; t += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                startActivities();
                giveSurfaces(top().getWindow().getDecorView());
                Thread.sleep(5);
            }
        }

        /** Idles until the condition holds or the time limit has passed; answers whether it holds. */
        public boolean idleUntil(java.util.function.BooleanSupplier condition, long limitMillis) throws InterruptedException {
            for (long t = 0; t < limitMillis && !condition.getAsBoolean(); t += 50) {
                idle(50);
                Thread.sleep(20);
            }
            return condition.getAsBoolean();
        }

        /** Answers the last permission request as a user tapping Allow or Deny. */
        public void answerPermission(boolean allow) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null) {
                return;
            }
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        /** cordova.exec as cordova.js makes it: the _cordovaNative interface, with the bridge secret. */
        public List<String> exec(String service, String action, String argsJson) throws Exception {
            if (jsApi == null) {
                CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
                CordovaBridge bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
                // bridge mode 0: results wait in the queue until the page asks for them
                secret = Integer.parseInt(bridge.promptOnJsPrompt("https://localhost/", "", "gap_init:0"));
                jsApi = (ExposedJsApi) shadowOf((WebView) appView.getView()).getJavascriptInterface("_cordovaNative");
            }
            String callbackId = service + (++callbackCount);
            List<String> results = new ArrayList<>();
            decode(jsApi.exec(secret, service, action, callbackId, argsJson), results);
            return results;
        }

        /** The results that come until none has come for a second, or until the time limit. */
        public List<String> results(long limitMillis) throws Exception {
            List<String> results = new ArrayList<>();
            long quiet = 0;
            for (long t = 0; t < limitMillis && quiet < 1000; t += 50) {
                idle(50);
                int before = results.size();
                decode(jsApi.retrieveJsMessages(secret, false), results);
                quiet = results.size() > before ? 0 : quiet + 50;
            }
            return results;
        }

        // The queue's encoding: "<length> <message>" each; a message is S|F, keepCallback 0|1,
        // the status number, the callback id, then the payload.
        private static void decode(String encoded, List<String> results) {
            int i = 0;
            while (encoded != null && i < encoded.length() && encoded.charAt(i) != '*') {
                int space = encoded.indexOf(' ', i);
                int length = Integer.parseInt(encoded.substring(i, space));
                String message = encoded.substring(space + 1, space + 1 + length);
                i = space + 1 + length;
                if (message.startsWith("S") || message.startsWith("F")) {
                    int first = message.indexOf(' ');
                    int second = message.indexOf(' ', first + 1);
                    String status = PluginResult.Status.values()[Integer.parseInt(message.substring(2, first))].name();
                    results.add(message.substring(first + 1, second) + " status=" + status
                            + " keepCallback=" + (message.charAt(1) == '1') + " message=" + payload(message.substring(second + 1)));
                }
            }
        }

        // The payload's first letter gives its type: s string, n number, t/f boolean, N null; JSON has none.
        private static String payload(String encoded) {
            switch (encoded.isEmpty() ? ' ' : encoded.charAt(0)) {
                case 's':
                case 'n':
                    return encoded.substring(1);
                case 't':
                    return "true";
                case 'f':
                    return "false";
                case 'N':
                    return "null";
                default:
                    return encoded;
            }
        }

        /** The activity on top: the last one launched that still runs, else the first. */
        public Activity top() {
            return children.isEmpty() ? activity : children.get(children.size() - 1).get();
        }

        /** Android gives an attached TextureView its surface when the window draws it; Robolectric draws none. */
        private static void giveSurfaces(View view) {
            if (view instanceof android.view.TextureView) {
                android.view.TextureView texture = (android.view.TextureView) view;
                if (texture.isAttachedToWindow() && texture.getSurfaceTexture() == null && texture.getSurfaceTextureListener() != null
                        && texture.getWidth() > 0 && texture.getHeight() > 0) {
                    android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
                    texture.setSurfaceTexture(surface);
                    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    giveSurfaces(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        /** Launches the app's own activities that it started; one that finishes is destroyed and hands its result back. */
        private void startActivities() {
            List<Intent> forResult = new ArrayList<>();
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                forResult.add(started.intent);
                launch(started);
            }
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                boolean seen = false;
                for (Intent other : forResult) {
                    seen |= other.filterEquals(intent);
                }
                if (!seen) {
                    launch(new ShadowActivity.IntentForResult(intent, -1, null));
                }
            }
            for (int i = children.size() - 1; i >= 0; i--) {
                Activity child = children.get(i).get();
                if (child.isFinishing()) {
                    children.remove(i).pause().stop().destroy();
                    ShadowActivity.IntentForResult request = requests.remove(i);
                    if (request.requestCode >= 0) {
                        shadowOf(activity).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                    }
                }
            }
        }

        // An activity of another app is answered as a user leaving it with Back.
        @SuppressWarnings("unchecked")
        private void launch(ShadowActivity.IntentForResult started) {
            System.out.println("started " + started.intent);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                if (allowPermissions != null) {
                    answerPermission(allowPermissions);
                }
                return;
            }
            Class<? extends Activity> type = null;
            if (started.intent.getComponent() != null) {
                try {
                    type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    type = null;
                }
            }
            if (type != null) {
                children.add(Robolectric.buildActivity(type, started.intent).setup());
                requests.add(started);
            } else if (started.requestCode >= 0) {
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            }
        }

        public void printViews(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            System.out.println("view " + view.getClass().getSimpleName() + " " + id + text
                    + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printViews(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        public void screenshot(File file) throws Exception {
            View root = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot " + file);
        }
    }
}
