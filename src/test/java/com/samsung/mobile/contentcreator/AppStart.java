package com.samsung.mobile.contentcreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start as Android runs it, with Robolectric as the host. README's start command runs it:
 * <pre>mvn -q test -Dtest=AppStart -Dcalls='ToastPlugin|7019|"hello"' [-Ddeny=true] [-Dwifi=off] [-Dquiet=1000] [-Dmedia=folder]</pre>
 * calls: service|action|JSON arguments, several separated by ';'; arguments "@file" are read from
 * that file. After each call its results are collected until none has come for the quiet time (ms).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.freshDevice();
        // -Dmedia=folder: the device holds that folder's files under DCIM/
        File[] media = new File(System.getProperty("media", "-")).listFiles();
        for (File file : media == null ? new File[0] : media) {
            File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/" + file.getName());
            copy.getParentFile().mkdirs();
            java.nio.file.Files.copy(file.toPath(), copy.toPath());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        Host host = new Host(activity);
        host.allowPermissions = !Boolean.getBoolean("deny");
        host.wifi(!"off".equals(System.getProperty("wifi")));
        host.idle(3000);
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            String[] part = call.split("\\|", 3);
            String args = part.length > 2 ? part[2] : "[]";
            args = args.startsWith("@") ? new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args.substring(1)))) : args;
            List<String> results = host.exec(part[0].trim(), part[1].trim(), args);
            results.addAll(host.results(30000, Long.getLong("quiet", 1000)));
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

    /**
     * Android's native side of a SurfaceTexture keeps a weak reference to it, to post each frame
     * that reaches it; a Surface made of it is named after it. Set for every run in robolectric.properties.
     */
    @Implements(android.graphics.SurfaceTexture.class)
    public static class FrameTarget extends org.robolectric.shadows.ShadowSurfaceTexture {
        private static final java.util.Map<String, java.lang.ref.WeakReference<android.graphics.SurfaceTexture>> TEXTURES =
                java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

        @Implementation
        protected void nativeInit(boolean detached, int texture, boolean singleBuffered, java.lang.ref.WeakReference<android.graphics.SurfaceTexture> self) {
            TEXTURES.put(String.valueOf(self.get()), self);
        }
    }

    /**
     * Android's media player shows a playing video on the surface it was given, and each frame
     * reaches the surface's texture; Robolectric's player keeps no surface. Set for every run in
     * robolectric.properties; the host hands on the frames.
     */
    @Implements(MediaPlayer.class)
    public static class VideoOutput extends ShadowMediaPlayer {
        private static final java.util.Set<VideoOutput> OUTPUTS = java.util.Collections.synchronizedSet(
                java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));
        private java.lang.ref.WeakReference<android.graphics.SurfaceTexture> texture;

        @Implementation
        protected void setSurface(android.view.Surface surface) {
            texture = surface == null ? null : FrameTarget.TEXTURES.get(ReflectionHelpers.<String>getField(surface, "mName"));
            OUTPUTS.add(this);
        }

        /** A frame on the texture of each player that plays, as Android's native side posts it. */
        static void showFrames() {
            synchronized (OUTPUTS) {
                for (VideoOutput output : OUTPUTS) {
                    if (output.texture != null && output.isReallyPlaying()) {
                        ReflectionHelpers.callStaticMethod(android.graphics.SurfaceTexture.class, "postEventFromNative",
                                ReflectionHelpers.ClassParameter.from(java.lang.ref.WeakReference.class, output.texture));
                    }
                }
            }
        }
    }

    /**
     * Android's metadata retriever reads a media's duration and video size from the media it is
     * handed; Robolectric's answers only what was registered for it. Set for every run in
     * robolectric.properties.
     */
    @Implements(android.media.MediaMetadataRetriever.class)
    public static class MediaReader extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        @Override
        public void setDataSource(org.robolectric.shadows.util.DataSource source) {
            int[] media = MediaFiles.measure(ReflectionHelpers.<String>getField(source, "dataSource"));
            if (media != null) {
                addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "" + media[0]);
            }
            if (media != null && media[1] > 0) {
                addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + media[1]);
                addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + media[2]);
            }
            super.setDataSource(source);
        }
    }

    /**
     * Android's media store, as the host gives it: the files under external storage, scanned
     * again for each query of MediaStore.Files.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                    + " media_type INTEGER, mime_type TEXT, title TEXT, width INTEGER, height INTEGER, duration INTEGER)");
            // no thumbnails are made ahead: the app makes its own
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, video_id INTEGER, kind INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            db.delete("files", null, null);
            scan(db, Environment.getExternalStorageDirectory());
            String table = uri.getPath().endsWith("/thumbnails") ? "thumbnails" : "files";
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }

        private static void scan(SQLiteDatabase db, File dir) {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.getName().startsWith(".")) {
                    continue; // the scanner skips hidden files and folders
                } else if (file.isDirectory()) {
                    scan(db, file);
                    continue;
                }
                String name = file.getName();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                // the scanner reads audio and video from their headers
                int[] media = mime != null && (mime.startsWith("video/") || mime.startsWith("audio/")) ? MediaFiles.measure(file.getPath()) : null;
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("_display_name", name);
                row.put("title", name.replaceAll("\\.[^.]*$", ""));
                row.put("date_added", file.lastModified() / 1000);
                row.put("date_modified", file.lastModified() / 1000);
                row.put("mime_type", mime);
                row.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0);
                row.put("width", media != null ? media[1] : Math.max(bounds.outWidth, 0));
                row.put("height", media != null ? media[2] : Math.max(bounds.outHeight, 0));
                row.put("duration", media != null ? media[0] : 0);
                db.insert("files", null, row);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** What Android's media framework reads of media, and what a camera app records. */
    public static class MediaFiles {
        private static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final int[] MP3_LOW_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

        /** The media at a file path, or a file: or http: URI, as a player opens it: see {@link #measure(ByteBuffer)}. */
        public static int[] measure(String source) {
            try {
                if (source.startsWith("http:") || source.startsWith("https:")) {
                    try (java.io.InputStream in = new java.net.URL(source).openStream()) {
                        return measure(ByteBuffer.wrap(in.readAllBytes()));
                    }
                }
                String path = source.startsWith("file:") ? Uri.parse(source).getPath() : source;
                try (FileChannel channel = FileChannel.open(java.nio.file.Paths.get(path))) {
                    return measure(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()));
                }
            } catch (java.io.IOException | RuntimeException e) {
                return null;
            }
        }

        /**
         * {duration in ms, width, height} from the media's headers (audio has no size), or null for
         * media that can't be read. MP4/3GP: the movie header's duration and the size in the video
         * track's header; WAV: its data over its byte rate; AAC (ADTS): its frames of 1024 samples;
         * MP3: the file over the bit rate of its first frame, as for a file without a frame count.
         */
        private static int[] measure(ByteBuffer in) {
            int length = in.limit();
            if (length >= 12 && "ftyp".equals(ascii(in, 4))) {
                int[] media = {-1, 0, 0};
                boxes(in, 0, length, media, new int[2]);
                return media[0] < 0 ? null : media;
            }
            if (length >= 12 && "RIFF".equals(ascii(in, 0)) && "WAVE".equals(ascii(in, 8))) {
                in.order(java.nio.ByteOrder.LITTLE_ENDIAN);
                long byteRate = 0;
                for (int at = 12; at + 8 <= length; at += 8 + (in.getInt(at + 4) + 1 & ~1)) {
                    if ("fmt ".equals(ascii(in, at))) {
                        byteRate = in.getInt(at + 16) & 0xffffffffL;
                    } else if ("data".equals(ascii(in, at)) && byteRate > 0) {
                        return new int[] {(int) ((in.getInt(at + 4) & 0xffffffffL) * 1000 / byteRate), 0, 0};
                    }
                }
                return null;
            }
            // an ID3 tag before the frames: its size is in 7-bit bytes
            int at = ascii(in, 0).startsWith("ID3") ? 10 + ((in.get(6) & 0x7f) << 21 | (in.get(7) & 0x7f) << 14 | (in.get(8) & 0x7f) << 7 | in.get(9) & 0x7f) : 0;
            int start = at;
            if (at + 7 > length || (in.get(at) & 0xff) != 0xff || (in.get(at + 1) & 0xe0) != 0xe0) {
                return null;
            } else if ((in.get(at + 1) & 0xf6) == 0xf0) {
                int rate = AAC_RATES[(in.get(at + 2) & 0x3c) >> 2];
                long samples = 0;
                while (at + 7 <= length && (in.get(at) & 0xff) == 0xff && (in.get(at + 1) & 0xf6) == 0xf0) {
                    int frame = (in.get(at + 3) & 3) << 11 | (in.get(at + 4) & 0xff) << 3 | (in.get(at + 5) & 0xff) >> 5;
                    if (frame < 7) {
                        break;
                    }
                    samples += 1024 * ((in.get(at + 6) & 3) + 1);
                    at += frame;
                }
                return new int[] {(int) (samples * 1000 / rate), 0, 0};
            }
            int kbps = ((in.get(at + 1) >> 3) & 3) == 3 ? MP3_KBPS[(in.get(at + 2) & 0xf0) >> 4] : MP3_LOW_KBPS[(in.get(at + 2) & 0xf0) >> 4];
            return ((in.get(at + 1) >> 1) & 3) != 1 || kbps == 0 ? null : new int[] {(int) ((length - start) * 8L / kbps), 0, 0};
        }

        // The boxes from..to: the movie header gives the duration; a track's header its size, kept where its handler is video.
        private static void boxes(ByteBuffer in, long from, long to, int[] media, int[] track) {
            for (long at = from, size; at + 8 <= to; at += size) {
                int i = (int) at;
                size = in.getInt(i) == 1 ? in.getLong(i + 8) : in.getInt(i) == 0 ? to - at : in.getInt(i) & 0xffffffffL;
                switch (size < 8 ? "" : ascii(in, i + 4)) {
                    case "":
                        return;
                    case "moov":
                    case "trak":
                    case "mdia":
                        boxes(in, at + 8, Math.min(at + size, to), media, track);
                        break;
                    case "mvhd":
                        boolean wide = in.get(i + 8) == 1;
                        long scale = in.getInt(i + (wide ? 28 : 20)) & 0xffffffffL;
                        media[0] = (int) ((wide ? in.getLong(i + 32) : in.getInt(i + 24) & 0xffffffffL) * 1000 / scale);
                        break;
                    case "tkhd":
                        track[0] = in.getInt((int) (at + size) - 8) >>> 16;
                        track[1] = in.getInt((int) (at + size) - 4) >>> 16;
                        break;
                    case "hdlr":
                        if ("vide".equals(ascii(in, i + 16))) {
                            media[1] = track[0];
                            media[2] = track[1];
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        private static String ascii(ByteBuffer in, int at) {
            byte[] text = new byte[4];
            for (int i = 0; i < 4 && at + i < in.limit(); i++) {
                text[i] = in.get(at + i);
            }
            return new String(text, java.nio.charset.StandardCharsets.ISO_8859_1);
        }

        /** What a camera records: an MP4 whose video track shows one frame (a JPEG, an 'mp4v' sample of object type 0x6C) for that long. */
        public static byte[] video(int width, int height, int millis) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff2255aa);
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
            byte[] ftyp = box("ftyp", "isom", 0x200, "isomiso2mp41");
            byte[] mdat = box("mdat", jpeg.toByteArray());
            byte[] entry = box("mp4v", 0, 1, 0, 0, 0, 0, width << 16 | height, 0x480000, 0x480000, 0, 1 << 16, new byte[30], 0x18ffff,
                    box("esds", 0, new byte[] {3, 21, 0, 1, 0, 4, 13, 0x6c, 0x11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 1, 2}));
            byte[] moov = box("moov",
                    box("mvhd", 0, 0, 0, 1000, millis, 0x10000, 0x1000000, 0, 0, matrix, new byte[24], 2),
                    box("trak",
                            box("tkhd", 3, 0, 0, 1, 0, millis, 0, 0, 0, 0, matrix, width << 16, height << 16),
                            box("mdia",
                                    box("mdhd", 0, 0, 0, 1000, millis, 0x55c40000),
                                    box("hdlr", 0, 0, "vide", 0, 0, 0, "VideoHandler\0"),
                                    box("minf",
                                            box("vmhd", 1, 0, 0),
                                            box("dinf", box("dref", 0, 1, box("url ", 1))),
                                            box("stbl",
                                                    box("stsd", 0, 1, entry),
                                                    box("stts", 0, 1, 1, millis),
                                                    box("stsc", 0, 1, 1, 1, 1),
                                                    box("stsz", 0, 0, 1, mdat.length - 8),
                                                    box("stco", 0, 1, ftyp.length + 8))))));
            return ByteBuffer.allocate(ftyp.length + mdat.length + moov.length).put(ftyp).put(mdat).put(moov).array();
        }

        // A box: its size, its type, then each part (an int as 4 bytes, an int[], text or bytes).
        private static byte[] box(String type, Object... parts) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            try {
                out.writeInt(0);
                out.writeBytes(type);
                for (Object part : parts) {
                    if (part instanceof Integer) {
                        out.writeInt((Integer) part);
                    } else if (part instanceof int[]) {
                        for (int value : (int[]) part) {
                            out.writeInt(value);
                        }
                    } else if (part instanceof String) {
                        out.writeBytes((String) part);
                    } else {
                        out.write((byte[]) part);
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            byte[] box = bytes.toByteArray();
            ByteBuffer.wrap(box).putInt(box.length);
            return box;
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
        /** Each VideoView opened: its media's duration (-1: played or unreadable), the time it started. */
        private final java.util.Map<ShadowVideoView, long[]> videos = new java.util.HashMap<>();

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
            org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
            camera.activityInfo = new android.content.pm.ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "Camera";
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
            // the media player opens what its media's headers give; a source it can't read fails as on Android
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                int[] media = MediaFiles.measure(ReflectionHelpers.<String>getField(source, "dataSource"));
                return media != null ? new ShadowMediaPlayer.MediaInfo(media[0], 0) : unreadable();
            });
            try {
                // Android's URL.getContent gives an image's stream, where the JVM gives its own AWT image source
                java.net.URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new java.net.ContentHandler() {
                    @Override
                    public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
                        return connection.getInputStream();
                    }
                });
            } catch (Error alreadySet) {
                // the JVM takes one factory: an earlier test of this run set it
            }
            String[] types = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "bmp", "image/bmp",
                "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "mp3", "audio/mpeg", "wav", "audio/x-wav",
                "aac", "audio/aac", "pdf", "application/pdf", "ppt", "application/vnd.ms-powerpoint",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
            for (int i = 0; i < types.length; i += 2) {
                shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(types[i], types[i + 1]);
            }
            File disk = storage.toFile();
            int block = ShadowStatFs.BLOCK_SIZE;
            ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / block), (int) (disk.getFreeSpace() / block), (int) (disk.getUsableSpace() / block));
            newProcess();
        }

        // MediaPlayer.setDataSource's IOException for a source it can't open
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> ShadowMediaPlayer.MediaInfo unreadable() throws T {
            throw (T) new java.io.IOException("setDataSource failed.: status=0x80000000");
        }

        /** Android starts each launch in a new process: the app's singletons start empty. */
        public static void newProcess() {
            ReflectionHelpers.setStaticField(app.media.TemplateState.class, "instance", null);
            ReflectionHelpers.setStaticField(app.media.FirmwareState.class, "instance", null);
            ReflectionHelpers.setStaticField(app.media.VideoCaptureHelper.class, "instance", null);
            ReflectionHelpers.setStaticField(app.media.AutoDiscoveryClient.class, "instance", null);
            media.ServiceDiscoveryManager.instance = null;
            // services are created when bound and destroyed at their last unbind, as on a device
            System.setProperty("robolectric.bindRealServices", "true");
            // the weather elements' request dispatcher and request queue
            Class<?> weather = com.samsung.player.element.lfd.weather.WeatherManager.class;
            ReflectionHelpers.setStaticField(weather, "instance", ReflectionHelpers.callConstructor(weather));
            ReflectionHelpers.setStaticField(com.samsung.player.element.lfd.weather.network.WeatherDataDownloader.class, "mInstance", null);
        }

        /** Lets the main looper's clock run on for that long, and background work with it. */
        public void idle(long millis) throws InterruptedException {
            for (long t = 0; t < millis; t += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                startActivities();
                listRunningServices();
                giveSurfaces(top().getWindow().getDecorView());
                VideoOutput.showFrames();
                Thread.sleep(5);
            }
        }

        /** Idles until the condition holds or the time limit has passed; answers whether it holds. */
        public boolean idleUntil(java.util.function.BooleanSupplier condition, long limitMillis) throws InterruptedException {
            // real time: background work and render threads run on real threads
            long end = System.currentTimeMillis() + limitMillis;
            // the answer is the last read of the condition: a second read may find the frame mid-redraw
            boolean held;
            while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
                idle(50);
                Thread.sleep(20);
            }
            return held;
        }

        /** Wi-Fi on and connected to the network, or off. */
        public void wifi(boolean on) throws InterruptedException {
            ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
            activity.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
                    WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
            idle(100);
        }

        /** Android lists the services that run: here those bound now. */
        private void listRunningServices() {
            Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (Object component : ((java.util.Map<?, ?>) ReflectionHelpers.getField(bound, "records")).keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = (ComponentName) component;
                running.add(info);
            }
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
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

        /** The soft keyboard of a resizing window: shown, the visible frame is the display's upper half; then the window lays out. */
        public void keyboard(boolean shown) throws InterruptedException {
            android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setHeight(shown ? metrics.heightPixels / 2 : metrics.heightPixels);
            activity.getWindow().getDecorView().requestLayout();
            idle(100);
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
            return results(limitMillis, 1000);
        }

        public List<String> results(long limitMillis, long quietMillis) throws Exception {
            List<String> results = new ArrayList<>();
            // real time: background work runs on real threads
            long start = System.currentTimeMillis();
            long last = start;
            while (System.currentTimeMillis() - start < limitMillis && System.currentTimeMillis() - last < quietMillis) {
                idle(50);
                int before = results.size();
                decode(jsApi.retrieveJsMessages(secret, false), results);
                last = results.size() > before ? System.currentTimeMillis() : last;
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

        /**
         * Android gives an attached TextureView its surface when the window draws it, and a VideoView
         * opens its media then; Robolectric draws none and plays no VideoView.
         */
        private void giveSurfaces(View view) {
            if (view instanceof android.view.TextureView) {
                android.view.TextureView texture = (android.view.TextureView) view;
                if (texture.isAttachedToWindow() && texture.getSurfaceTexture() == null && texture.getSurfaceTextureListener() != null
                        && texture.getWidth() > 0 && texture.getHeight() > 0) {
                    android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
                    texture.setSurfaceTexture(surface);
                    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
                }
            } else if (view instanceof VideoView) {
                play(shadowOf((VideoView) view));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    giveSurfaces(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        // A VideoView is prepared once its media is read, or reports an error where it can't be; started, it completes after the media's duration.
        private void play(ShadowVideoView video) {
            long[] played = videos.get(video);
            if (played == null && video.getVideoURIString() != null) {
                int[] media = MediaFiles.measure(video.getVideoURIString());
                videos.put(video, new long[] {media == null ? -1 : media[0], -1});
                if (media == null) {
                    video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                } else {
                    video.getOnPreparedListener().onPrepared(null);
                }
            } else if (played != null && played[0] >= 0 && video.getCurrentVideoState() == ShadowVideoView.START) {
                played[1] = played[1] < 0 ? SystemClock.uptimeMillis() : played[1];
                if (SystemClock.uptimeMillis() - played[1] >= played[0]) {
                    played[0] = -1;
                    video.getOnCompletionListener().onCompletion(null);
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
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()) || MediaStore.ACTION_VIDEO_CAPTURE.equals(started.intent.getAction())) {
                // the camera app: a photo, or a 5 s video, into the file it was handed
                try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    if (MediaStore.ACTION_VIDEO_CAPTURE.equals(started.intent.getAction())) {
                        out.write(MediaFiles.video(1280, 720, 5000));
                    } else {
                        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                        photo.eraseColor(0xff22aa22);
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
                return;
            }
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
            String id = "";
            try {
                id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = String.valueOf(view.getId()); // an id the app set, that names no resource
            }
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
