/*
 * The host's part, not the app's: the start. It starts the app under Robolectric from its launcher
 * activity, com.teltario.aihome.MainActivity (or the activity named by -Dactivity=CLASS), with the
 * stand-ins of stubs/host (the router's shadows come in through robolectric.properties; the cloud
 * account server, CloudServer, is started first and its account printed, then the AI stand-in,
 * AiServer), plays the system's part
 * for what the app starts (its activities, for their results, and its services) and the phone's
 * (Phone: the router's Wi-Fi, permissions allowed, the manifest's providers, push messages), and
 * runs a person's steps, printing the screen after each one.
 *
 *   bash stubs/host/start.sh                          steps typed at the prompt, one a line
 *   bash stubs/host/start.sh 'tap Accept' 'wait 2s'   steps as arguments
 *   bash stubs/host/start.sh -f steps.txt             steps from a file, one a line (# comments)
 *   mvn -q -B test -Dtest=AppStart -Dsteps="tap Accept; wait 2s; screenshot target/eula.png"
 *
 * Steps: tap TARGET | type TARGET = TEXT | scroll TARGET | slide TARGET | enter | back | menu ITEM |
 * wait [N|Nms|Ns] | screenshot FILE.png | expect TEXT | push {JSON} | notification TEXT |
 * router EVENT (what the world does to the router: ShadowDUTUtil.happen) | start CLASS (the system
 * starts that activity over the app's, as -Dactivity does first) | screen | quit. A TARGET is a view's id (its resource name, as printed: btn_next or #btn_next) or its text,
 * hint or content description (whole, else a part of it, ignoring case), or TARGET in TEXT (that
 * view inside the row holding TEXT); the topmost window is searched first.
 */
package com.teltario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class AppStart {

    /**
     * Chooses Robolectric's native graphics where its native runtime has a build for this machine
     * (Linux x86_64, macOS, Windows); elsewhere (Linux on Arm) the legacy graphics, with sketched
     * screenshots. -Drobolectric.graphicsMode=NATIVE|LEGACY overrides.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            if (System.getProperty("robolectric.graphicsMode") == null) {
                System.setProperty("robolectric.graphicsMode", nativeGraphicsHere() ? "NATIVE" : "LEGACY");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        static boolean nativeGraphicsHere() {
            String os = System.getProperty("os.name", "").toLowerCase();
            String arch = System.getProperty("os.arch", "");
            arch = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64" : arch.equals("aarch64") || arch.equals("arm64") ? "aarch64" : arch;
            String lib = os.contains("mac") ? "native/mac/" + arch + "/librobolectric-nativeruntime.dylib"
                    : os.contains("win") ? "native/windows/" + arch + "/robolectric-nativeruntime.dll"
                    : "native/linux/" + arch + "/librobolectric-nativeruntime.so";
            return Runner.class.getClassLoader().getResource(lib) != null;
        }
    }

    /** One activity of the task: its controller and, when it was started for a result, its caller. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> task = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Application app;
    private Screen screen;

    /** The connection check's internet hosts and the firmware server are settings: here they are this machine. */
    private static void pointChecksAtLoopback() {
        try {
            Class.forName("com.teltario.aihome.feature.FeatureDiagnosticFragment").getField("internetHosts")
                    .set(null, new String[]{"127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1"});
            Class.forName("com.teltario.aihome.feature.FwWanNoticeFragment").getField("firmwareHost").set(null, "127.0.0.1");
            Class.forName("com.teltario.aihome.gamemode.GameModePingDataGetter").getField("defaultHosts").set(null, new String[]{"127.0.0.1", "127.0.0.1"});
        } catch (ReflectiveOperationException e) {
            // the feature pages are not in the build yet
        }
    }

    @Test
    public void start() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        screen = new Screen(app);
        String activity = System.getProperty("activity", "com.teltario.aihome.MainActivity");
        System.out.println("graphics: " + System.getProperty("robolectric.graphicsMode")
                + (Runner.nativeGraphicsHere() ? "" : " (Robolectric has no native graphics for this machine: screenshots are sketches of the views)"));
        Throwable crash = null;
        try {
            CloudServer cloud = CloudServer.start();
            System.out.println("cloud account (stand-in server at " + cloud.host + "): " + cloud.accountName + " / " + cloud.accountPassword);
            try {
                AiServer.start();
                System.out.println("AI advisor and Ollama (stand-in server): 127.0.0.1:" + AiServer.PORT);
            } catch (java.net.BindException e) {
                // another start or test holds the port: the app asks that run's server
            }
            AiServer.pointAppAt(app);
            pointChecksAtLoopback();
            Phone.startProviders(app);
            Phone.playServices(app);
            Phone.onRouterWifi(app);
            // the unset router and the kit nodes the state's "ble" entry holds, heard over Bluetooth
            BleRouter.install();
            BleRouter.keepAdvertising();
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
            settle();
            screen.print(top());
            for (Iterator<String> steps = steps(); steps.hasNext(); ) {
                String step = steps.next().trim();
                if (step.isEmpty() || step.startsWith("#")) continue;
                if (step.equals("quit") || step.equals("exit")) break;
                if (!Boolean.getBoolean("interactive")) System.out.println("\n> " + step);
                if (task.isEmpty()) {
                    System.out.println("(the app has closed)");
                    break;
                }
                step(step);
                settle();
                screen.print(top());
            }
        } catch (Throwable t) {
            crash = t;
        }
        if (crash != null) {
            System.out.println("\nthe app stopped:");
            crash.printStackTrace(System.out);
            if (top() != null) screen.print(top());
            throw crash;
        }
    }

    private Iterator<String> steps() throws Exception {
        String steps = System.getProperty("steps");
        if (steps != null && steps.startsWith("@")) {
            return Files.readAllLines(Paths.get(steps.substring(1)), StandardCharsets.UTF_8).iterator();
        }
        if (steps != null) {
            return List.of(steps.split("[;\n]")).iterator();
        }
        if (!Boolean.getBoolean("interactive")) {
            return List.<String>of().iterator();
        }
        // Typed at the prompt (start.sh without steps): one step a line, until quit or end of input.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        return new Iterator<String>() {
            String next;

            @Override
            public boolean hasNext() {
                if (next == null) {
                    System.out.print("\nstep (tap, type, enter, back, menu, wait, screenshot, expect, screen, quit)> ");
                    System.out.flush();
                    try {
                        next = in.readLine();
                    } catch (java.io.IOException e) {
                        next = null;
                    }
                }
                return next != null;
            }

            @Override
            public String next() {
                String line = next;
                next = null;
                return line;
            }
        };
    }

    private void step(String step) throws Exception {
        int space = step.indexOf(' ');
        String verb = space < 0 ? step : step.substring(0, space);
        String arg = space < 0 ? "" : step.substring(space + 1).trim();
        switch (verb) {
            case "tap":
                screen.tap(top(), arg);
                break;
            case "type": {
                int eq = arg.indexOf('=');
                if (eq < 0) throw new IllegalArgumentException("type TARGET = TEXT");
                screen.type(top(), arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
                break;
            }
            case "scroll":
                screen.scroll(top(), arg);
                break;
            case "slide":
                screen.slide(top(), arg);
                break;
            case "enter":
                screen.enter(top());
                break;
            case "back":
                back();
                break;
            case "menu":
                menu(arg);
                break;
            case "wait":
                waitFor(arg.isEmpty() ? 1000 : arg.endsWith("ms") ? Long.parseLong(arg.substring(0, arg.length() - 2).trim())
                        : arg.endsWith("s") ? (long) (Double.parseDouble(arg.substring(0, arg.length() - 1).trim()) * 1000)
                        : Long.parseLong(arg));
                break;
            case "screenshot":
                screen.screenshot(top(), arg.isEmpty() ? "target/screen.png" : arg);
                break;
            case "expect":
                if (!screen.shows(top(), arg)) throw new AssertionError("not on the screen: " + arg);
                break;
            case "notification":
                screen.tapNotification(arg);
                break;
            case "push":
                Phone.push(app, new JSONObject(arg));
                break;
            case "router":
                ShadowDUTUtil.happen(arg);
                break;
            case "start":
                startActivity(new Intent().setClassName(app, arg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), top(), -1);
                break;
            case "screen":
                break;
            default:
                System.out.println("unknown step: " + verb);
        }
    }

    /** BACK goes to the topmost window: a dialog cancels, an activity runs onBackPressed. */
    private void back() {
        View root = screen.topWindow(top());
        if (root == null) return;
        long now = android.os.SystemClock.uptimeMillis();
        boolean handled = root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        handled |= root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        if (!handled && root == top().getWindow().getDecorView()) {
            top().onBackPressed();
        }
    }

    /** An options-menu item, by id or title, as the action bar or its overflow would pick it. */
    private void menu(String target) {
        Activity activity = top();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            activity.openOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            menu = shadowOf(activity).getOptionsMenu();
        }
        if (menu == null) throw new IllegalStateException("no options menu");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && (Screen.idMatches(activity, item.getItemId(), target)
                    || (item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(target)))) {
                if (!item.isEnabled()) {
                    System.out.println("(" + target + " is disabled)");
                    return;
                }
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + target);
    }

    /**
     * Time passes: the clock of the main looper moves on in steps of 100 ms, each as long in real
     * time, so that the app's own threads (and the stand-in servers) run along with it.
     */
    private void waitFor(long millis) throws Exception {
        for (long done = 0; done < millis && !task.isEmpty(); done += 100) {
            Thread.sleep(Math.min(100, millis - done));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
            if (top() != null) frame(top().getWindow().getDecorView());
            settle();
        }
    }

    /** What a drawn frame does that Robolectric leaves out: views that slide (the drawer) move on. */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Runs what is due on the main looper, and what the app started or finished, until all is still. */
    private void settle() {
        Phone.onRouterWifi(app);
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean phone = Phone.networkAvailable(app) | (top() != null && Phone.allow(top()));
            if (!dispatch() && !phone) return;
        }
    }

    // ---- the system's part: activities and services the app starts, results it gets back ----

    private Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).activity();
    }

    private boolean dispatch() {
        boolean changed = false;
        ShadowApplication system = shadowOf(app);
        Intent intent;
        while ((intent = system.getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = system.peekNextStartedActivityForResult();
            int requestCode = -1;
            if (forResult != null && forResult.intent == intent) {
                system.getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
            }
            startActivity(intent, top(), requestCode);
            changed = true;
        }
        while ((intent = system.getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).activity().isFinishing()) {
                finish(i);
                changed = true;
            }
        }
        return changed;
    }

    private Class<?> appClass(Intent intent, boolean activity) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = activity ? app.getPackageManager().resolveActivity(intent, 0)
                    : app.getPackageManager().resolveService(intent, 0);
            if (info != null && info.activityInfo != null) component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (info != null && info.serviceInfo != null) component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        if (component == null) return null;
        try {
            Class<?> c = Class.forName(component.getClassName(), false, AppStart.class.getClassLoader());
            return (activity ? Activity.class : Service.class).isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, Activity caller, int requestCode) {
        Class<?> c = appClass(intent, true);
        if (c == null) {
            if (task.isEmpty()) throw new IllegalStateException("no activity " + intent.getComponent().getClassName()
                    + " in the build (pom.xml's exclude list still holds it); -a CLASS starts another one");
            // Another app's screen (browser, store, system settings): the person comes straight back.
            System.out.println("(opens outside the app: " + intent + ")");
            if (requestCode >= 0 && caller != null) shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!task.isEmpty()) close(task.remove(task.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            for (int i = task.size() - 1; i >= 0; i--) {
                if (task.get(i).activity().getClass() != c) continue;
                if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 && i != task.size() - 1) break;
                while (task.size() > i + 1) close(task.remove(task.size() - 1));
                Entry kept = task.get(i);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    System.out.println("(back to " + c.getSimpleName() + ")");
                    kept.controller.newIntent(intent);
                    return;
                }
                close(task.remove(i));
                break;
            }
        }
        Entry below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null && !below.activity().isFinishing()) below.controller.pause();
        System.out.println("(starts " + c.getSimpleName() + (requestCode >= 0 ? ", for a result" : "") + ")");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) c, intent).setup();
        task.add(new Entry(controller, caller, intent, requestCode));
        if (below != null && !below.activity().isFinishing()) below.controller.stop();
    }

    /** A finished activity leaves; the one below it comes back, with the result when it asked for one. */
    private void finish(int index) {
        Entry done = task.remove(index);
        boolean wasTop = index == task.size();
        System.out.println("(" + done.activity().getClass().getSimpleName() + " finishes"
                + (done.requestCode >= 0 ? " with result " + shadowOf(done.activity()).getResultCode() : "") + ")");
        if (wasTop) {
            done.controller.pause();
            Entry below = task.isEmpty() ? null : task.get(task.size() - 1);
            if (below != null) below.controller.restart();
            if (done.requestCode >= 0 && done.caller != null && !done.caller.isDestroyed()) {
                shadowOf(done.caller).receiveResult(done.intent, shadowOf(done.activity()).getResultCode(),
                        shadowOf(done.activity()).getResultIntent());
            }
            if (below != null) below.controller.resume();
            done.controller.stop();
        }
        done.controller.destroy();
    }

    private void close(Entry entry) {
        if (entry.activity() == top()) entry.controller.pause();
        entry.controller.stop();
        entry.controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<?> c = appClass(intent, false);
        if (c == null) {
            System.out.println("(no service in the app for " + intent + ")");
            return;
        }
        ServiceController<? extends Service> service = services.get(c.getName());
        if (service == null) {
            System.out.println("(starts service " + c.getSimpleName() + ")");
            service = Robolectric.buildService((Class<? extends Service>) c, intent).create();
            services.put(c.getName(), service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }
}
