// The start's session, under Robolectric (the Android host of the game, see Device and Start):
// one "test" that boots the activity on the Device, draws frames in real time and carries out the
// typed commands, printing after each which screen and stage show. Start runs it with JUnit;
// its name has no "Test" in it, so Maven's test run leaves it out.
package host;

import com.badlogic.gdx.backends.android.AndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class Session {
    /** Command source: a file name, or "-" for standard input. */
    public static final String COMMANDS = "host.commands";
    /** The activity to boot. */
    public static final String ACTIVITY = "host.activity";

    /** Log tags that the session prints: the stand-ins of the ad, store, analytics and platform libraries, and the host. */
    private static final Set<String> TAGS = new HashSet<>(Arrays.asList(
            "DoodleAds", "DoodleStore", "Flurry", "Platform", Device.TAG));

    private static final String END = "\u0000end";

    private final PrintStream out = System.out;

    @Test
    public void run() throws Exception {
        String source = System.getProperty(COMMANDS, "-");
        Class<? extends AndroidApplication> activity = Class.forName(
                System.getProperty(ACTIVITY, "com.prileren.jewels.JewelsActivity")).asSubclass(AndroidApplication.class);
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> read(source, commands), "host commands");
        reader.setDaemon(true);
        reader.start();

        Device device = new Device(activity);
        device.realTime(true);
        device.start();
        printLogs(device);
        out.println("booted " + activity.getSimpleName() + ": " + device.status());
        while (true) {
            String line = commands.poll();
            if (line == null) {
                device.frame();
                printLogs(device);
                continue;
            }
            if (line.equals(END)) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (!execute(device, line)) {
                break;
            }
            printLogs(device);
            out.println(device.status());
        }
        if (!device.isDestroyed()) {
            device.destroy();
        }
        printLogs(device);
        out.println("quit");
    }

    /** Carries out one command; false for quit. */
    private boolean execute(Device device, String line) {
        String[] w = line.split("\\s+");
        String command = w[0].toLowerCase(Locale.ROOT);
        try {
            switch (command) {
                case "tap":
                    device.tap(f(w[1]), f(w[2]));
                    return true;
                case "drag":
                    device.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
                    return true;
                case "back":
                    device.back();
                    return true;
                case "wait":
                    device.waitSeconds(Double.parseDouble(w[1]));
                    return true;
                case "pause":
                    device.pause();
                    return true;
                case "resume":
                    device.resume();
                    return true;
                case "restart":
                    device.restart();
                    return true;
                case "quit":
                case "exit":
                    return false;
                default:
                    out.println("unknown command (tap X Y, drag X1 Y1 X2 Y2, back, wait SECONDS, pause, resume, restart, quit)");
                    return true;
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            out.println("bad arguments: " + line);
            return true;
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }

    private void printLogs(Device device) {
        for (String line : device.newLogs()) {
            int slash = line.indexOf('/');
            int colon = line.indexOf(": ");
            String tag = slash > 0 && colon > slash ? line.substring(slash + 1, colon) : "";
            char level = line.charAt(0);
            if (TAGS.contains(tag) || level == 'E' || level == 'A') {
                out.println(line);
            }
        }
    }

    /** Reads the command lines into the queue; the end of the input is the end of the session. */
    private static void read(String source, BlockingQueue<String> commands) {
        try {
            InputStream in = source.equals("-") ? System.in : new FileInputStream(source);
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    commands.add(line);
                }
            }
        } catch (IOException e) {
            System.err.println("cannot read commands from " + source + ": " + e);
        } finally {
            commands.add(END);
        }
    }
}
