// The start of the game under Robolectric (the Android host, see Device): boots JewelsActivity on
// the Device, draws frames in real time and takes typed commands from standard input or from the
// file named by its argument ("-" = standard input):
//   tap X Y | drag X1 Y1 X2 Y2 | back | wait SECONDS | pause | resume | restart | quit
// (coordinates of the 480x800 surface, y down). After each it prints
// "screen=... stage=... music=...", and it prints the log lines of the ad, store, analytics and
// platform stand-ins and of the host, and errors. The end of the input is quit.
//   mvn -q test-compile exec:exec -Dcommands=FILE     (or pipe the commands in)
// (Maven passes standard input on but not its end: piped through Maven, end with quit.)
// Run with java directly, -Dhost.activity=CLASS boots another AndroidApplication.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty(Session.COMMANDS, args.length > 0 ? args[0] : "-");
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.flush();
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
