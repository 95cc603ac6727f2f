// The device, a stand-in for the phone under Robolectric (the Android host of the game): it
// creates an AndroidApplication (JewelsActivity, or any other) with Robolectric, gives it a
// 480x800 GL surface (GlStandIn, drawing nothing), draws its frames on the main thread and idles
// the main looper between them, feeds it touches and the back key through the GLSurfaceView, and
// drives its lifecycle. Time is Robolectric's simulated clock (libGDX is instrumented, so its
// System.nanoTime reads that clock): 60 frames a simulated second, or paced in real time.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

public final class Device {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;
    /** One frame of the simulated 60 frames a second. */
    public static final long FRAME_NANOS = 1_000_000_000L / 60;
    /** The tag of the host's own log lines. */
    public static final String TAG = "host";

    private static final int DRAG_STEPS = 10;
    /** How long a lifecycle step may wait for a frame before the host's GL thread draws it. */
    private static final long GL_THREAD_GRACE_MILLIS = 1000;
    /** Length given to audio whose length the host cannot read (not Ogg Vorbis). */
    private static final int NOMINAL_AUDIO_MILLIS = 60_000;

    private final Class<? extends AndroidApplication> activityClass;
    private GL10 gl;
    private ActivityController<? extends AndroidApplication> controller;
    private AndroidApplication activity;
    private boolean paused;
    private boolean destroyed;
    private boolean realTime;
    private long lastRealFrame;
    private long touchDownTime;
    private int logCursor;
    private final Map<String, String> audioByKey = new LinkedHashMap<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private String music = "-";

    public Device(Class<? extends AndroidApplication> activityClass) {
        this.activityClass = activityClass;
    }

    /** A device with the activity started and its surface ready (create() has run). */
    public static Device boot(Class<? extends AndroidApplication> activityClass) {
        Device device = new Device(activityClass);
        device.start();
        return device;
    }

    // ---- lifecycle -----------------------------------------------------------------------------

    /** Creates, starts and resumes the activity, then gives it its GL surface. */
    public void start() {
        setUpAudio();
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        paused = false;
        destroyed = false;
        lastRealFrame = System.nanoTime();
        gl = GlStandIn.create();
        newSurface();
        idle();
    }

    /** The Home key: focus lost, onPause (which waits for one more frame), onStop. No frames then. */
    public void pause() {
        if (paused || destroyed) {
            return;
        }
        controller.windowFocusChanged(false);
        withGlThread(controller::pause);
        controller.stop();
        paused = true;
        idle();
    }

    /**
     * Back to the app: onRestart, onStart, onResume, focus. As on a phone, whose GLSurfaceView
     * (libGDX's GL10 path keeps no context over a pause) gives up its EGL context and surface in
     * the background, the GL context and surface come anew (onSurfaceCreated: libGDX reloads its
     * managed textures; onSurfaceChanged: resize); the next frame resumes libGDX.
     */
    public void resume() {
        if (!paused || destroyed) {
            return;
        }
        controller.restart();
        controller.resume();
        controller.windowFocusChanged(true);
        paused = false;
        lastRealFrame = System.nanoTime();
        newSurface();
        idle();
    }

    /**
     * The GL context and the 480x800 surface (re)created. (libGDX wraps the GL object it gets
     * first, so one stand-in serves the activity's life.)
     */
    private void newSurface() {
        // A null EGLConfig is passed here, where a phone's GLSurfaceView hands the renderer the
        // config it chose.
        graphics().onSurfaceCreated(gl, null);
        graphics().onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /** Finishes and destroys the activity (libGDX disposes the game), then starts a fresh one. */
    public void restart() {
        destroy();
        start();
    }

    /** Finishes the activity and takes it through onPause, onStop and onDestroy. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
        if (!paused) {
            controller.windowFocusChanged(false);
            withGlThread(controller::pause);
            controller.stop();
        }
        controller.destroy();
        paused = true;
        destroyed = true;
        idle();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isPaused() {
        return paused;
    }

    // ---- frames and time -----------------------------------------------------------------------

    /** Frames paced in real time (about 60 a second) instead of simulated time. */
    public void realTime(boolean on) {
        realTime = on;
        lastRealFrame = System.nanoTime();
    }

    /**
     * One frame: the clock moves on by a frame (1/60 s simulated, or the real time since the last
     * frame), messages due by then run, the frame is drawn (not while paused), and the messages it
     * posted run. When the app has finished itself (e.g. back on the main menu), it is destroyed.
     */
    public void frame() {
        long nanos = FRAME_NANOS;
        if (realTime) {
            long next = lastRealFrame + FRAME_NANOS;
            long now = System.nanoTime();
            if (next > now) {
                sleepNanos(next - now);
            }
            now = System.nanoTime();
            nanos = now - lastRealFrame;
            lastRealFrame = now;
        }
        // (ShadowSystemClock keeps nanoseconds; the looper's idleFor would cut them to milliseconds)
        ShadowSystemClock.advanceBy(Duration.ofNanos(nanos));
        idle();
        if (!paused && !destroyed) {
            graphics().onDrawFrame(gl);
        }
        idle();
        if (!destroyed && activity.isFinishing()) {
            Log.i(TAG, "the app finished itself");
            destroy();
        }
    }

    /** n frames. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Frames for the given seconds of (simulated or real) time. */
    public void waitSeconds(double seconds) {
        if (realTime) {
            long end = System.nanoTime() + (long) (seconds * 1e9);
            while (System.nanoTime() < end) {
                frame();
            }
        } else {
            frames((int) Math.round(seconds * 60));
        }
    }

    /**
     * Frames until the condition holds; false if it still does not after the given seconds of real
     * time. Background work (libGDX's AssetManager loads on its own thread) takes real time even
     * when the frames are simulated, so a test waits for its result with this.
     */
    public boolean until(BooleanSupplier condition, double realSeconds) {
        long end = System.nanoTime() + (long) (realSeconds * 1e9);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            frame();
        }
        return true;
    }

    /** libGDX's frame time (its mean over the last frames), as the game sees it. */
    public float deltaTime() {
        return activity.getGraphics().getDeltaTime();
    }

    // ---- input ---------------------------------------------------------------------------------

    /** A touch down and up at (x, y) of the 480x800 surface (y down), a frame after each. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** A touch down at (x1, y1), moves to (x2, y2) over several frames, and up there. */
    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= DRAG_STEPS; i++) {
            float t = i / (float) DRAG_STEPS;
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    /** The back key, down and up, a frame after each. */
    public void back() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        frame();
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        frame();
    }

    /** Dispatches one touch event to the GLSurfaceView; libGDX delivers it on the next frame. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(touchDownTime, now, action, x, y, 0);
        try {
            // The touch goes straight to the view, where on a phone it would come through the
            // activity's window first.
            view().dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    /** Dispatches one key event to the GLSurfaceView. */
    public void key(int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        view().dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0));
    }

    // ---- what shows ----------------------------------------------------------------------------

    /** The simple class name of the game's current Screen, or "-". */
    public String screen() {
        Screen screen = currentScreen();
        return screen == null ? "-" : name(screen);
    }

    /**
     * The current stage of the current screen: what its getCurrentStage() returns, or else its
     * currentStage field (a screen with several stages); "-" for a screen without stages.
     */
    public String stage() {
        Screen screen = currentScreen();
        if (screen == null) {
            return "-";
        }
        Object stage = null;
        try {
            Method getter = screen.getClass().getMethod("getCurrentStage");
            stage = getter.invoke(screen);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = screen.getClass(); c != null && stage == null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField("currentStage");
                    field.setAccessible(true);
                    stage = field.get(screen);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return stage == null ? "-" : name(stage);
    }

    /** The audio assets now playing as music (MediaPlayer), comma-separated, or "-". */
    public String music() {
        TreeSet<String> playing = new TreeSet<>();
        synchronized (players) {
            players.removeIf(player -> player.getState() == ShadowMediaPlayer.State.END);
            for (ShadowMediaPlayer player : players) {
                if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                    playing.add(audioName(player.getDataSource()));
                }
            }
        }
        return playing.isEmpty() ? "-" : String.join(",", playing);
    }

    /** One line: screen=... stage=... music=... */
    public String status() {
        return "screen=" + screen() + " stage=" + stage() + " music=" + music();
    }

    /** Log lines ("I/Tag: message") written since the last call. */
    public List<String> newLogs() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        List<String> lines = new ArrayList<>();
        for (int i = Math.min(logCursor, items.size()); i < items.size(); i++) {
            ShadowLog.LogItem item = items.get(i);
            String line = levelChar(item.type) + "/" + item.tag + ": " + item.msg;
            if (item.throwable != null) {
                line += "\n" + Log.getStackTraceString(item.throwable);
            }
            lines.add(line);
        }
        logCursor = items.size();
        if (logCursor > 5000) {
            // Robolectric keeps every log line: let a long session drop the ones already read.
            ShadowLog.clear();
            logCursor = 0;
        }
        return lines;
    }

    // ---- the parts -----------------------------------------------------------------------------

    public AndroidApplication activity() {
        return activity;
    }

    public ActivityController<? extends AndroidApplication> controller() {
        return controller;
    }

    public AndroidGraphics graphics() {
        return (AndroidGraphics) activity.getGraphics();
    }

    public ApplicationListener listener() {
        return activity.getApplicationListener();
    }

    public View view() {
        return graphics().getView();
    }

    public GL10 gl() {
        return gl;
    }

    // ---- inside ----------------------------------------------------------------------------------

    private Screen currentScreen() {
        if (activity == null || destroyed) {
            return null;
        }
        ApplicationListener listener = activity.getApplicationListener();
        return listener instanceof Game ? ((Game) listener).getScreen() : null;
    }

    private static String name(Object o) {
        String name = o.getClass().getSimpleName();
        return name.isEmpty() ? o.getClass().getName() : name;
    }

    private static org.robolectric.shadows.ShadowLooper mainLooper() {
        return shadowOf(Looper.getMainLooper());
    }

    /** Runs the main looper's messages that are due, then reports music that started or stopped. */
    private void idle() {
        mainLooper().idle();
        String now = music();
        if (!now.equals(music)) {
            Log.i(TAG, now.equals("-") ? "music stopped" : "music playing: " + now);
            music = now;
        }
    }

    /**
     * Runs a lifecycle step that may wait for a frame (AndroidApplication.onPause waits for one, and
     * for a second one when the activity finishes). On a phone the GL thread draws it; here, if
     * nobody else (JewelsActivity's forcePause) has drawn it within a second, a helper thread
     * standing in for the GL thread draws one.
     */
    private void withGlThread(Runnable step) {
        CountDownLatch done = new CountDownLatch(1);
        Thread glThread = new Thread(() -> {
            try {
                while (!done.await(GL_THREAD_GRACE_MILLIS, TimeUnit.MILLISECONDS)) {
                    Log.i(TAG, "no frame came for the lifecycle step: the host's GL thread draws one");
                    try {
                        graphics().onDrawFrame(gl);
                    } catch (RuntimeException | Error e) {
                        // The frame had let the waiting step go on before the game threw: the
                        // error goes to the log, where the start shows it.
                        Log.e(TAG, "the frame drawn for the lifecycle step threw", e);
                    }
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }, "host GL thread");
        glThread.setDaemon(true);
        glThread.start();
        try {
            step.run();
        } finally {
            done.countDown();
        }
        try {
            glThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sleepNanos(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000, (int) (nanos % 1_000_000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static char levelChar(int level) {
        switch (level) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            case Log.ASSERT:
                return 'A';
            default:
                return '?';
        }
    }

    // ---- audio: what Robolectric's MediaPlayer needs to play the music -----------------------

    /**
     * Robolectric's MediaPlayer plays a data source only when it is told its length. libGDX hands
     * it asset file descriptors (offset into the apk): each audio asset of the apk is named by its
     * offset, and its length is read from its Ogg headers.
     */
    private void setUpAudio() {
        audioByKey.clear();
        synchronized (players) {
            players.clear();
        }
        Map<Long, String> assetByOffset = new LinkedHashMap<>();
        android.content.res.AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String path : audioAssets()) {
            try (AssetFileDescriptor fd = assets.openFd(path)) {
                assetByOffset.put(fd.getStartOffset(), path);
                int millis;
                try (InputStream in = fd.createInputStream()) {
                    millis = OggLength.millis(in.readAllBytes());
                }
                if (millis < 0) {
                    millis = NOMINAL_AUDIO_MILLIS;
                }
                String key = "asset:" + path;
                audioByKey.put(key, path);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key), mediaInfo(Math.max(millis, 1)));
            } catch (IOException e) {
                Log.e(TAG, "cannot read audio asset " + path, e);
            }
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String path = assetByOffset.get(offset);
            return path != null ? "asset:" + path : fd + ":" + offset;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (players) {
                players.add(shadow);
            }
        });
    }

    /**
     * Media info of the given length. Its end of playback is Robolectric's, except for a looping
     * player: Robolectric's own end event restarts such a player and schedules its next event, and
     * the looper's handler schedules one more after every event, so the pending events of looping
     * music double with every loop (soon millions of messages). Here the end of a looping track
     * only winds the position back to 0; the handler then schedules the one next event.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(int millis) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(millis, 0);
        info.events.clear();
        info.scheduleEventAtOffset(millis, (player, shadow) -> {
            if (player.isLooping()) {
                // position = offset + time since start: with offset = -(time since start) it is 0
                shadow.setCurrentPosition(0);
                shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
            } else {
                shadow.doStop();
                shadow.invokeCompletionListener();
            }
        });
        return info;
    }

    private String audioName(DataSource source) {
        for (Map.Entry<String, String> e : audioByKey.entrySet()) {
            if (DataSource.toDataSource(e.getKey()).equals(source)) {
                return e.getValue();
            }
        }
        return String.valueOf(source);
    }

    /** The .ogg assets in the resources apk that Robolectric reads. */
    private static List<String> audioAssets() {
        List<String> paths = new ArrayList<>();
        Properties config = new Properties();
        try (InputStream in = Device.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            if (in == null) {
                return paths;
            }
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String apk = config.getProperty("android_resource_apk");
        if (apk == null) {
            return paths;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                if (name.startsWith("assets/") && name.endsWith(".ogg")) {
                    paths.add(name.substring("assets/".length()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + apk, e);
        }
        return paths;
    }

    /** The length of an Ogg Vorbis file: its last granule position over its sample rate. */
    static final class OggLength {
        private OggLength() {
        }

        static int millis(byte[] b) {
            if (b.length < 58 || b[0] != 'O' || b[1] != 'g' || b[2] != 'g' || b[3] != 'S') {
                return -1;
            }
            int segments = b[26] & 0xff;
            int packet = 27 + segments;
            if (packet + 16 > b.length || b[packet] != 1 || !new String(b, packet + 1, 6).equals("vorbis")) {
                return -1;
            }
            long rate = le(b, packet + 12, 4);
            for (int i = b.length - 27; i >= 0; i--) {
                if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S') {
                    long granule = le(b, i + 6, 8);
                    return rate <= 0 ? -1 : (int) (granule * 1000 / rate);
                }
            }
            return -1;
        }

        private static long le(byte[] b, int at, int n) {
            long v = 0;
            for (int i = n - 1; i >= 0; i--) {
                v = (v << 8) | (b[at + i] & 0xff);
            }
            return v;
        }
    }
}
