package standin.phone;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * The start's terminal: launches an activity of the app (system property phone.activity, default the launcher
 * SplashActivity; extras in phone.extras), prints the screen and reads commands from standard input. Run by ./start
 * through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMain {

    private static final String HELP = "commands: tap ID | longtap ID | type ID TEXT | back | wait SECONDS"
            + " | enter ID | pull ID | drag ID DX DY | dragrow LIST N DX DY | list ID N | longlist ID N | tapin LIST N ID | typein LIST N ID TEXT | reopen | screen | quit";

    /** Log tags of the host itself, not shown */
    private static final List<String> HOST_TAGS = Arrays.asList("LifecycleMonitor", "WindowOnBackDispatcher");

    private final PrintStream out = System.out;
    private int logsShown;

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String name = System.getProperty("phone.activity", "").trim();
        if (name.isEmpty()) {
            name = "SplashActivity";
        }
        if (name.indexOf('.') < 0) {
            name = Phone.APP + ".activity." + name;
        }
        logsShown = ShadowLog.getLogs().size();
        Phone phone;
        try {
            phone = launch((Class<? extends Activity>) Class.forName(name));
            phone.waitSeconds(0.5);
        } catch (Throwable e) {
            report(e);
            return;
        }
        out.println(HELP);
        print(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            out.print("> ");
            out.flush();
            String line = in.readLine();
            if (line == null) {
                break;
            }
            String[] w = line.trim().split("\\s+", 3);
            String cmd = w[0];
            if (cmd.isEmpty()) {
                continue;
            }
            if ("quit".equals(cmd) || "exit".equals(cmd)) {
                break;
            }
            try {
                if ("tap".equals(cmd) && w.length > 1) {
                    phone.tap(w[1]);
                } else if ("longtap".equals(cmd) && w.length > 1) {
                    phone.longTap(w[1]);
                } else if ("type".equals(cmd) && w.length > 1) {
                    phone.type(w[1], w.length > 2 ? w[2] : "");
                } else if ("enter".equals(cmd) && w.length > 1) {
                    phone.enter(w[1]);
                } else if ("pull".equals(cmd) && w.length > 1) {
                    phone.pull(w[1]);
                } else if ("drag".equals(cmd) && w.length > 2 && w[2].split("\\s+").length == 2) {
                    String[] d = w[2].split("\\s+");
                    phone.drag(w[1], Float.parseFloat(d[0]), Float.parseFloat(d[1]));
                } else if ("dragrow".equals(cmd) && w.length > 2 && w[2].split("\\s+").length == 3) {
                    String[] d = w[2].split("\\s+");
                    phone.dragRow(w[1], Integer.parseInt(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]));
                } else if ("tapin".equals(cmd) && w.length > 2 && w[2].split("\\s+").length == 2) {
                    phone.tapIn(w[1], Integer.parseInt(w[2].split("\\s+")[0]), w[2].split("\\s+")[1]);
                } else if ("typein".equals(cmd) && w.length > 2 && w[2].split("\\s+", 3).length == 3) {
                    String[] a = w[2].split("\\s+", 3);
                    phone.typeIn(w[1], Integer.parseInt(a[0]), a[1], a[2]);
                } else if ("back".equals(cmd)) {
                    phone.back();
                } else if ("reopen".equals(cmd)) {
                    phone.reopen();
                } else if ("wait".equals(cmd)) {
                    phone.waitSeconds(w.length > 1 ? Double.parseDouble(w[1]) : 1);
                } else if (("list".equals(cmd) || "longlist".equals(cmd)) && w.length > 2) {
                    if ("list".equals(cmd)) {
                        phone.list(w[1], Integer.parseInt(w[2]));
                    } else {
                        phone.longList(w[1], Integer.parseInt(w[2]));
                    }
                } else if (!"screen".equals(cmd)) {
                    out.println(HELP);
                    continue;
                }
                if (!"wait".equals(cmd) && !"screen".equals(cmd)) {
                    phone.waitSeconds(0.5);
                }
            } catch (Throwable e) {
                report(e);
            }
            try {
                print(phone);
            } catch (Throwable e) {
                report(e);
            }
        }
        out.println("bye");
    }

    /**
     * Launches the activity with the string extras of system property phone.extras (lines "key=value"); the pair
     * "login=PHONE:PASSWORD" first logs in through the login screen and opens the activity over the main screen;
     * a refused login stays on the login screen.
     */
    private Phone launch(Class<? extends Activity> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        String login = null;
        for (String pair : System.getProperty("phone.extras", "").split("\n")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "login".equals(pair.substring(0, eq).trim())) {
                login = pair.substring(eq + 1).trim();
            } else if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        if (login == null) {
            return Phone.launch(intent);
        }
        Phone phone = Phone.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                Phone.APP + ".activity.LoginActivity"));
        phone.type("et_login_phone", login.substring(0, Math.max(0, login.indexOf(':'))));
        phone.type("et_login_password", login.substring(login.indexOf(':') + 1));
        phone.tap("btn_login");
        for (int i = 0; i < 100 && !"MainActivity".equals(phone.current().getClass().getSimpleName())
                && phone.toast() == null; i++) {
            phone.waitSeconds(0.1);
        }
        if (!"MainActivity".equals(phone.current().getClass().getSimpleName())) {
            return phone;
        }
        phone.current().startActivity(intent);
        phone.settle();
        return phone;
    }

    /** The app's new log lines, then the screen */
    private void print(Phone phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsShown; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            if (item.type >= Log.DEBUG && !HOST_TAGS.contains(item.tag)) {
                out.println("log " + "??VDIWEA".charAt(Math.min(item.type, 7)) + "/" + item.tag + ": " + item.msg);
            }
        }
        logsShown = logs.size();
        out.print(phone.screen());
    }

    /** A short trace: messages and the frames outside the host */
    private void report(Throwable e) {
        if (e instanceof IllegalArgumentException || e instanceof IllegalStateException) {
            if (e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().startsWith("standin.phone")) {
                out.println("! " + e.getMessage());
                return;
            }
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            out.println((t == e ? "! " : "! caused by ") + t);
            int shown = 0;
            for (StackTraceElement f : t.getStackTrace()) {
                String c = f.getClassName();
                if (shown < 12 && !c.startsWith("org.robolectric") && !c.startsWith("org.junit")
                        && !c.startsWith("java.") && !c.startsWith("jdk.") && !c.startsWith("sun.")) {
                    out.println("!     at " + f);
                    shown++;
                }
            }
        }
    }
}
