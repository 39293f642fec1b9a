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
 * The app's start, with Robolectric as its host: creates the Application, the manifest's content providers and its launcher
 * activity as Android does, idles the main looper while replies come in, follows every activity the app
 * starts and prints each screen, against the server replacement (stubs/server). Run: mvn -q test -Dtest=Start -Dstart="step;step…" (README).
 * Steps: tap:ID-or-text, type:ID=text, open:Activity[?key=value&…], broadcast:action[?key=value&…],
 * tap:ID@text (the ID nearest that text), view:URL (a link opened from outside the app), menu:ID-or-title (an item of the toolbar's menu or of a popup menu on screen), type:*=text (into the one field of an input dialog), enter:ID (the keyboard's action key), otp:ID (types the code the server sent), link:TEXT (follows a link of the web page on screen), scroll:ID (one screen down), allow or deny (the permission the screen asks for), back, recreate (the activity on top, as a rotation does), wait:ms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final List<String> screens = new ArrayList<>();
    /** What the app handed to other apps (a browser, the store), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private Activity current;
    /** The activities the app has started, the one on top last, as Android's back stack keeps them. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;
    private int frames;
    /** Activities paused, not stopped, under a translucent one. */
    private final java.util.Set<Activity> pausedOnly = new java.util.HashSet<>();

    /** The server replacement, in this process, unless -Drbt.server names one already running. */
    @BeforeClass
    public static void server() throws java.io.IOException {
        if (System.getProperty("rbt.server") == null) {
            System.setProperty("rbt.server", RbtServer.start(0).url());
        }
    }

    /**
     * A fresh install for each test of a class: the app's singletons and caches are static, so they outlive the
     * Application of the test before in this class loader; they are cleared as a new process would have them.
     */
    public static void freshInstall() throws ReflectiveOperationException {
        for (String name : new String[] {"app.prefs.AppPreferences", "app.prefs.PreferenceStore", "app.user.AppConfigStore",
                "app.tones.sdk.client.prefs.AuthPrefs", "app.meeting.prefs.MeetingPrefs", "app.autodetect.AutoDetectPrefs",
                "app.autodetect.prefs.PrefsStore", "app.tallavel.prefs.PrefsStore", "app.image.circle.AppUtils", "app.player.AudioPlayer"}) {
            for (java.lang.reflect.Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Date formats made at class load stay: a new process makes the same ones.
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && !java.text.Format.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // English chosen as the app language: card timers left running by an earlier test's screens read it.
        app.prefs.PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).prefs.edit()
                .putString("app_selected_locale", "en").commit();
    }

    /** The last screen printed. */
    public static String last(List<String> screens) {
        return screens.get(screens.size() - 1);
    }

    @Test
    public void start() {
        run(System.getProperty("start", ""));
    }

    /** Launches the app, then runs the steps; returns what was printed, one string per screen. */
    public List<String> run(String steps) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> playLength(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource")));
        createProviders(app);
        show(launch);
        return then(steps);
    }

    /** The Application whose process start created the manifest's content providers. */
    private static Application started;

    /**
     * Creates the manifest's content providers (androidx-startup's, which initialises WorkManager), as Android
     * does when the app's process starts; Robolectric creates them only on first use. The libraries' singletons
     * that an earlier test's providers made go first, as a new process has none.
     */
    private static void createProviders(Application app) {
        if (started == app) {
            return;
        }
        started = app;
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        try {
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs more steps on the screens as they stand, without launching the app again. */
    public List<String> then(String steps) {
        Application app = RuntimeEnvironment.getApplication();
        // No browser on this phone offers Custom Tabs: binding to that service fails, as Android answers.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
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
                View v = arg.startsWith("*=") ? field(root()) : find(arg.substring(0, arg.indexOf('=')));
                if (v == null) {
                    System.out.println("  (no view " + arg + ")");
                } else {
                    ((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
                }
            } else if (step.startsWith("view:")) {
                // A link opened from outside the app (a message, a browser): Android hands it to the activity that takes it.
                show(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
                continue;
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
            } else if (step.startsWith("scroll:")) {
                View v = find(arg);
                v.scrollBy(0, v.getHeight());
            } else if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.equals("recreate")) {
                // The activity on top is destroyed and made again from its saved state, as a rotation does.
                ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                Activity before = current;
                top.recreate();
                current = top.get();
                if (requests.containsKey(before)) {
                    requests.put(current, requests.remove(before));
                }
            } else if (step.startsWith("enter:")) {
                // The keyboard's action key on that field (search, done…).
                TextView field = (TextView) find(arg);
                int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action > android.view.inputmethod.EditorInfo.IME_ACTION_NONE ? action : android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            } else if (step.startsWith("link:")) {
                android.webkit.WebView web = webView(root());
                java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(arg) + "</a>").matcher(web == null ? "" : page(web));
                if (link.find()) {
                    String url = link.group(1).replace("&amp;", "&");
                    if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                        web.loadUrl(url);
                    }
                } else {
                    System.out.println("  (no link " + arg + ")");
                }
            } else if (step.startsWith("menu:")) {
                android.view.MenuItem item = menuItem(root(), arg);
                if (item == null && !popupItem(arg)) {
                    System.out.println("  (no menu item " + arg + ")");
                } else if (item != null) {
                    current.onOptionsItemSelected(item);
                }
            } else if (step.startsWith("otp:")) {
                if (find(arg) == null) {
                    System.out.println("  (no view " + arg + ")");
                } else {
                    ((TextView) find(arg)).setText(otp);
                }
            } else if (step.startsWith("wait:")) {
                settle(Long.parseLong(arg));
            }
            settle(1500);
            print();
        }
        return screens;
    }

    /** The last sign-in code the server sent (it prints "OTP for <number>: <code>"), as a person reads it off the SMS. */
    private static String otp;

    /** Every line printed in this process, the server's request lines among them, as the console shows them. */
    public static final StringBuffer printed = new StringBuffer();

    static {
        System.setOut(new java.io.PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                printed.append(line).append('\n');
                if (line != null && line.startsWith("OTP for ")) {
                    otp = line.substring(line.lastIndexOf(' ') + 1);
                }
                super.println(line);
            }
        });
    }

    /** The phone's media player: fetches the stream the app names and plays it as long as its WAV header says; null where it can't. */
    private static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo playLength(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.nio.ByteBuffer head = java.nio.ByteBuffer.wrap(in.readNBytes(44)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            System.out.println("  (plays " + url + ")");
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (head.getInt(40) * 1000L / head.getInt(28)), 100);
        } catch (Exception e) {
            return null;
        }
    }

    /** Leaves the app as closing its task does: every activity it started is destroyed, so their timers and receivers stop. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
        }
        stack.clear();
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
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            // Under a translucent window (an overlay) the screen below stays visible, so Android only pauses it.
            if (below != null && !controller.get().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false)) {
                below.stop();
            } else if (below != null) {
                pausedOnly.add(below.get());
            }
            stack.add(controller);
            if (forResult.remove(intent)) {
                requests.put(controller.get(), intent);
            }
            current = controller.get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(1500);
        print();
    }

    /** The intent that started each activity, to hand its result back to the one that asked for it. */
    private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<>();
    private final java.util.Set<Intent> forResult = new java.util.HashSet<>();

    /** Hands a finished activity's result to the activity that started it for a result, before that one resumes, as Android does. */
    private void result(Activity done, Activity back) {
        Intent request = requests.remove(done);
        if (request != null) {
            shadowOf(back).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** A shown item of the toolbar's menu, its overflow (⋮) included, by id or title; null if none. */
    private static android.view.MenuItem menuItem(View v, String idOrTitle) {
        if (v instanceof androidx.appcompat.widget.Toolbar) {
            android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) v).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                android.view.MenuItem item = menu.getItem(i);
                String id = item.getItemId() > 0x7f000000 ? v.getResources().getResourceEntryName(item.getItemId()) : "";
                if (item.isVisible() && (idOrTitle.equals(id) || idOrTitle.equals(String.valueOf(item.getTitle())))) {
                    return item;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.view.MenuItem item = menuItem(((ViewGroup) v).getChildAt(i), idOrTitle);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** Idles the main looper for about ms milliseconds, following each activity that is started or finished. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (current.isFinishing() && stack.size() > 1) {
                Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
                ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                if (pausedOnly.remove(back.get())) {
                    result(done, back.get());
                    back.resume();
                } else {
                    result(done, back.restart().start().get());
                    back.resume();
                }
                current = back.get();
                System.out.println("<- back to " + current.getClass().getSimpleName());
            }
            // The app's clock moves with the real one (at least 20 ms a loop, however long the loop took), so its delayed posts and frames run too.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(20, now - last)));
            last = now;
            if (++frames % 10 == 0) {
                frame();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult asked = shadowOf(current).getNextStartedActivityForResult();
                if (asked != null && asked.intent == next && asked.requestCode >= 0) {
                    forResult.add(next);
                }
                print();
                if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) == null) {
                    System.out.println("-> outside the app: " + next);
                    outside.add(next);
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
        if (onTop(dialog)) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    /** A dialog is on screen while it shows over the activity on top, not over one left behind. */
    private boolean onTop(Dialog dialog) {
        android.content.Context c = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c != null && c == current;
    }

    private View find(String idOrText) {
        View root = root();
        if (idOrText.contains("@")) {
            // ID@text: the view with that id nearest the text, as a person taps the card a name labels.
            int near = root.getResources().getIdentifier(idOrText.split("@")[0], "id", root.getContext().getPackageName());
            for (View t = findText(root, idOrText.split("@", 2)[1]); t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
                if (t.findViewById(near) != null) {
                    return t.findViewById(near);
                }
            }
        }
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
        frame();
        StringBuilder out = new StringBuilder("== " + current.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (onTop(dialog)) {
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

    /** The web page a WebView shows: the data it was given, or what its last URL answers. */
    private static String page(android.webkit.WebView web) {
        if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(web).getLastLoadDataWithBaseURL().data;
        }
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The first text field on screen, for type:*=text (an input dialog's one unnamed field). */
    private static EditText field(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the item of that title from a popup menu on screen (a row's options menu); false if none shows it. */
    private static boolean popupItem(String title) {
        List<View> roots = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.callStaticMethod(
                org.robolectric.util.ReflectionHelpers.loadClass(Start.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        for (int r = roots.size() - 1; r >= 0; r--) {
            android.widget.ListView list = listView(roots.get(r));
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    return list.performItemClick(null, i, list.getItemIdAtPosition(i));
                }
            }
        }
        return false;
    }

    private static android.widget.ListView listView(View v) {
        if (v instanceof android.widget.ListView && v.isShown()) {
            return (android.widget.ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView found = listView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void describe(View v, StringBuilder out, int depth) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A pager's other pages lie beside the screen: a person sees only the page in front.
        if (!v.isShown() || at[0] >= v.getRootView().getWidth() || at[0] + v.getWidth() <= 0 && !(v instanceof android.webkit.WebView)) {
            return;
        }
        String id = v.getId() != View.NO_ID && v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        if (v instanceof android.webkit.WebView && page((android.webkit.WebView) v) != null) {
            text = android.text.Html.fromHtml(page((android.webkit.WebView) v), 0).toString().trim();
        }
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
            text = "(" + ((EditText) v).getHint() + ")";
        }
        // A Material text field shows its field's hint itself.
        for (android.view.ViewParent p = v.getParent(); v instanceof EditText && text.isEmpty() && p instanceof View; p = p.getParent()) {
            if (p instanceof com.google.android.material.textfield.TextInputLayout && ((com.google.android.material.textfield.TextInputLayout) p).getHint() != null) {
                text = "(" + ((com.google.android.material.textfield.TextInputLayout) p).getHint() + ")";
            }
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

    /** Draws the screen once, as the display's next frame would: what moves on drawing (a pager's scroll) moves on. */
    private void frame() {
        View v = root();
        try {
            if (v.getWidth() > 0 && v.getHeight() > 0) {
                v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        } catch (Exception | LinkageError e) {
            // No native graphics on this machine: nothing is drawn.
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
