package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.server.RbtServer;

/**
 * The app's start, with Robolectric as its host: creates the Application and the manifest's launcher
 * activity as Android does, idles the main looper while replies come in, follows every activity the app
 * starts and prints each screen, against the server replacement (stubs/server). Run: mvn -q test -Dtest=Start -Dstart="step;step…" (README).
 * Steps: tap:ID-or-text, type:ID=text, open:Activity[?key=value&…], broadcast:action[?key=value&…],
 * allow or deny (the permission the screen asks for), back, wait:ms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final List<String> screens = new ArrayList<>();
    private Activity current;
    /** The activities the app has started, the one on top last, as Android's back stack keeps them. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;

    /** The server replacement, in this process, unless -Drbt.server names one already running. */
    @BeforeClass
    public static void server() throws java.io.IOException {
        if (System.getProperty("rbt.server") == null) {
            System.setProperty("rbt.server", RbtServer.start(0).url());
        }
    }

    @Test
    public void start() {
        run(System.getProperty("start", ""));
    }

    /** Launches the app, then runs the steps; returns what was printed, one string per screen. */
    public List<String> run(String steps) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("tap:")) {
                View v = find(arg);
                if (v == null) {
                    System.out.println("  (no view " + arg + ")");
                } else if (!touch(v)) {
                    v.performClick();
                }
            } else if (step.startsWith("type:")) {
                View v = find(arg.substring(0, arg.indexOf('=')));
                ((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("open:")) {
                show(intent(arg, new Intent()).setComponent(new ComponentName(app, clazz(arg))));
                continue;
            } else if (step.startsWith("broadcast:")) {
                app.sendBroadcast(intent(arg, new Intent(arg.split("\\?")[0])));
            } else if (step.equals("allow") || step.equals("deny")) {
                ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                int[] results = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(results, step.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (step.equals("allow")) {
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                }
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            } else if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("wait:")) {
                settle(Long.parseLong(arg));
            }
            settle(1500);
            print();
        }
        return screens;
    }

    private static String clazz(String arg) {
        String name = arg.split("\\?")[0];
        return name.contains(".") ? name : "com.vallevel.rbt.baseline.activities." + name;
    }

    private static Intent intent(String arg, Intent intent) {
        if (arg.contains("?")) {
            for (String kv : arg.substring(arg.indexOf('?') + 1).split("&")) {
                String[] p = kv.split("=", 2);
                intent.putExtra(Uri.decode(p[0]), p.length > 1 ? Uri.decode(p[1]) : "");
            }
        }
        return intent;
    }

    /** Creates the activity an intent names, as Android would, and follows where it leads. */
    private void show(Intent intent) {
        try {
            String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            current = controller.get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(1500);
        print();
    }

    /** Idles the main looper for about ms milliseconds, following each activity that is started or finished. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (current.isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                back.restart().start().resume();
                current = back.get();
                System.out.println("<- back to " + current.getClass().getSimpleName());
            }
            // The app's clock moves with the real one, so its delayed posts and frames run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                print();
                if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) == null) {
                    System.out.println("-> outside the app: " + next);
                    continue;
                }
                System.out.println("-> starts " + next);
                show(next);
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A finger down and up on the middle of the view; false where nothing took the touch. */
    private static boolean touch(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        return v.dispatchTouchEvent(down) & v.dispatchTouchEvent(up);
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    private View find(String idOrText) {
        View root = root();
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        return v != null ? v : findText(root, idOrText);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found.isClickable() || !(v.isClickable()) ? found : v;
                }
            }
        }
        return null;
    }

    /** Prints the screen: the activity or dialog, its visible texts, and the ids a person could tap. */
    private void print() {
        if (current == null || current.isFinishing()) {
            return;
        }
        StringBuilder out = new StringBuilder("== " + current.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append(" + ").append(dialog.getClass().getSimpleName());
        }
        out.append('\n');
        describe(root(), out, 1);
        String screen = out.toString();
        if (!screens.isEmpty() && screens.get(screens.size() - 1).equals(screen)) {
            return;
        }
        screens.add(screen);
        System.out.print(screen);
        save(root());
    }

    private static void describe(View v, StringBuilder out, int depth) {
        if (!v.isShown()) {
            return;
        }
        String id = v.getId() != View.NO_ID && v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
            text = "(" + ((EditText) v).getHint() + ")";
        }
        boolean tappable = v.isClickable() && id != null;
        if (!text.isEmpty() || tappable) {
            out.append("  ".repeat(depth)).append(tappable ? "[" + id + "] " : "").append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out, depth + (id != null && v.isClickable() ? 1 : 0));
            }
        }
    }

    /** Saves a PNG of the screen under target/screens, where native graphics run on the machine. */
    private void save(View v) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++shot, current.getClass().getSimpleName()));
            try (FileOutputStream png = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("  (picture: " + file + ")");
        } catch (Exception | LinkageError e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }
}
