package com.nordetix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's driver, the device's input and nothing more: boots the application and the
 * manifest's launcher activity in Robolectric, prints the screen, then reads commands from standard
 * input (see README) and prints the screen after each, with any toast and each intent the app starts
 * for another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen and density: the preview's panels fit above the banner
public class StartDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Intent> requests = new ArrayList<Intent>();
    private String lastToast;
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    private final Set<Intent> followed = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    @Test
    public void run() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        settle();
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !stack.isEmpty()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            printScreen();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent, Intent request) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requests.add(request);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split(" ", 3);
        String name = words[0];
        String arg = words.length > 1 ? line.substring(name.length() + 1) : "";
        switch (name) {
            case "tap":
                tap(find(arg), false);
                break;
            case "longtap":
                tap(find(arg), true);
                break;
            case "tapitem":
                String[] item = arg.split(" ");
                View items = find(item[0]);
                int position = Integer.parseInt(item[1]);
                View row = items instanceof AdapterView
                        ? ((AdapterView<?>) items).getChildAt(position - ((AdapterView<?>) items).getFirstVisiblePosition())
                        // a scrolling row of item views (the horizontal lists)
                        : ((ViewGroup) ((ViewGroup) items).getChildAt(0)).getChildAt(position);
                if (item.length > 2) {
                    tap(row.findViewById(id(item[2])), false);
                } else if (items instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) items;
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    row.performClick();
                }
                break;
            case "drag":
                String[] parts = arg.split(" ");
                drag((AdapterView<?>) find(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                break;
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "touch":
            case "swipe":
                String[] point = arg.split(" ");
                View target = find(point[0]);
                float[] from = toWindow(target, Float.parseFloat(point[1]), Float.parseFloat(point[2]));
                float[] to = name.equals("touch") ? from
                        : toWindow(target, Float.parseFloat(point[3]), Float.parseFloat(point[4]));
                int steps = name.equals("touch") ? 0 : 5;
                long down = SystemClock.uptimeMillis();
                View window = target.getRootView();
                window.dispatchTouchEvent(fingers(down, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0, 1));
                for (int i = 1; i <= steps; i++) {
                    window.dispatchTouchEvent(fingers(down, i * 20, MotionEvent.ACTION_MOVE,
                            from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps, 0, 1));
                }
                window.dispatchTouchEvent(fingers(down, (steps + 1) * 20, MotionEvent.ACTION_UP, to[0], to[1], 0, 1));
                break;
            case "pinch":
                pinch(find(words[1]), Float.parseFloat(words[2]));
                break;
            case "back":
                View top = topWindow();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "menu":
                int id = id(arg);
                shadowOf(top()).clickMenuItem(id == 0 ? android.R.id.home : id);
                break;
            case "push":
                Application context = RuntimeEnvironment.getApplication();
                context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                        .putExtra("extra", arg));
                break;
            case "notification":
                NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = shadowOf(manager).getNotification(Integer.parseInt(arg));
                notification.contentIntent.send();
                break;
            case "launch":
                Application launcher = RuntimeEnvironment.getApplication();
                // Each launch stacks a new launcher activity on top, whereas on a device a
                // launcher usually brings the app's existing task to the front.
                start(launcher.getPackageManager().getLaunchIntentForPackage(launcher.getPackageName()), null);
                break;
            case "screen":
                break;
            case "shot":
                View root = topWindow();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                        Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("shot " + arg);
                break;
            default:
                System.out.println("! unknown command " + name);
        }
    }

    private void tap(View view, boolean longTap) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            if (longTap) {
                // The item long-click listener is called directly, with no touch events and no
                // long-press delay as on a device.
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else if (longTap) {
            view.performLongClick();
        } else {
            view.performClick();
        }
    }

    /** Long-presses the item at from, moves to the item at to and lets go. */
    private void drag(AdapterView<?> grid, int from, int to) {
        View start = grid.getChildAt(from - grid.getFirstVisiblePosition());
        View end = grid.getChildAt(to - grid.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start.getX() + 1, start.getY() + 1, 0));
        // The long-click listener is called directly right after the down event, with no
        // long-press timeout as a real finger would need.
        grid.getOnItemLongClickListener().onItemLongClick(grid, start, from, grid.getItemIdAtPosition(from));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, end.getX() + end.getWidth() / 2f,
                end.getY() + end.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, end.getX() + end.getWidth() / 2f,
                end.getY() + end.getHeight() / 2f, 0));
    }

    /** The point of the view's own pixels in its window, through each view's position and transform. */
    private static float[] toWindow(View view, float x, float y) {
        float[] point = { x, y };
        for (View v = view; v != null;) {
            v.getMatrix().mapPoints(point);
            point[0] += v.getLeft();
            point[1] += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v != null) {
                point[0] -= v.getScrollX();
                point[1] -= v.getScrollY();
            }
        }
        return point;
    }

    /** Two fingers on a line through the view's centre, a quarter of its width each side, moved by the factor. */
    private static void pinch(View target, float factor) {
        float[] centre = toWindow(target, target.getWidth() / 2f, target.getHeight() / 2f);
        float half = toWindow(target, target.getWidth() * 3 / 4f, target.getHeight() / 2f)[0] - centre[0];
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long down = SystemClock.uptimeMillis();
        View window = target.getRootView();
        window.dispatchTouchEvent(fingers(down, 0, MotionEvent.ACTION_DOWN, centre[0], centre[1], half, 1));
        window.dispatchTouchEvent(fingers(down, 10, MotionEvent.ACTION_POINTER_DOWN | second, centre[0], centre[1], half, 2));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(fingers(down, 10 + i * 20, MotionEvent.ACTION_MOVE, centre[0], centre[1],
                    half * (1 + (factor - 1) * i / 5), 2));
        }
        window.dispatchTouchEvent(fingers(down, 130, MotionEvent.ACTION_POINTER_UP | second, centre[0], centre[1], half * factor, 2));
        window.dispatchTouchEvent(fingers(down, 140, MotionEvent.ACTION_UP, centre[0], centre[1], half * factor, 1));
    }

    /** A touch-screen event of count fingers: the first at x - half, the second at x + half. */
    private static MotionEvent fingers(long down, long after, int action, float x, float y, float half, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, down + after, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<View>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private View topWindow() {
        List<View> roots = windows();
        return roots.isEmpty() ? top().getWindow().getDecorView() : roots.get(roots.size() - 1);
    }

    /** The id of the name, the app's or else the framework's; 0 for none. */
    private static int id(String key) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(key, "id", "android");
    }

    /** The shown view with the id name, or else with the text, on the top window first. */
    private View find(String key) {
        int id = id(key);
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), id, key);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private static View find(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper and background work until nothing changes, following activities and services. */
    private void settle() throws Exception {
        for (int round = 0; round < 2400; round++) {
            boolean moved = false;
            Thread.sleep(round < 10 ? 20 : 50);
            shadowOf(Looper.getMainLooper()).idle();
            if (stack.isEmpty()) {
                return;
            }
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started != null && followed.add(started.intent)) {
                moved = true;
                follow(started.intent, started.requestCode >= 0 ? started.intent : null);
            }
            Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (fromApp != null && followed.add(fromApp)) {
                moved = true;
                follow(fromApp, null);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                moved = true;
                runService(service);
            }
            if (top().isFinishing()) {
                moved = true;
                finishTop();
            }
            if (!moved && round > 10 && !busy()) {
                return;
            }
        }
    }

    /** Whether a spinning progress indicator shows: the app is still working, as a person would see. */
    private boolean busy() {
        for (View root : windows()) {
            if (showsProgress(root)) {
                return true;
            }
        }
        return false;
    }

    private static boolean showsProgress(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsProgress(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void follow(Intent intent, Intent request) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        boolean own = intent.getComponent() != null
                ? intent.getComponent().getPackageName().equals(app.getPackageName())
                : target != null && target.activityInfo.packageName.equals(app.getPackageName());
        if (own) {
            if (intent.getComponent() == null) {
                intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            }
            // Own activities are built directly and pushed on the stack, so intent flags such as
            // FLAG_ACTIVITY_CLEAR_TOP or NEW_TASK and launch modes have no effect here, unlike on
            // Android.
            start(intent, request);
            System.out.println("started " + intent.getComponent().getShortClassName());
        } else {
            // Activities of other apps are never started, only printed, where a device would open
            // the other app.
            System.out.println("intent for another app: " + describe(intent));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=')
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    private void finishTop() {
        ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
        Intent request = requests.remove(requests.size() - 1);
        Activity activity = finished.get();
        int resultCode = shadowOf(activity).getResultCode();
        Intent result = shadowOf(activity).getResultIntent();
        // The finished activity is paused, stopped and destroyed before the one below comes back,
        // whereas on Android the one below resumes before the finished one gets onStop and
        // onDestroy.
        finished.pause().stop().destroy();
        if (stack.isEmpty()) {
            System.out.println("the app has no screen left");
            return;
        }
        // The result is delivered before restart and resume, so onActivityResult runs before
        // onRestart and onStart, whereas Android delivers it after onStart, just before onResume.
        if (request != null) {
            shadowOf(top()).receiveResult(request, resultCode, result);
        }
        ActivityController<? extends Activity> now = stack.get(stack.size() - 1);
        now.restart().resume();
    }

    private void runService(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("service intent for another app: " + describe(intent));
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // onHandleIntent runs here on the calling thread through reflection, followed at once by
        // onDestroy, whereas Android's IntentService passes each intent through onStartCommand to
        // its own worker thread.
        handle.invoke(service, intent);
        service.onDestroy();
    }

    private void printScreen() {
        if (stack.isEmpty()) {
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName()
                + (top().getActionBar() != null && top().getActionBar().isShowing() ? " (action bar)" : ""));
        if (shadowOf(top()).getOptionsMenu() != null) {
            StringBuilder items = new StringBuilder("menu:");
            android.view.Menu menu = shadowOf(top()).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.append(' ').append(idName(menu.getItem(i).getItemId()));
                }
            }
            if (!items.toString().equals("menu:")) {
                System.out.println(items);
            }
        }
        print(topWindow(), "  ");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (shown.add(posted.getNotification())) {
                Notification n = posted.getNotification();
                System.out.println("notification " + posted.getId() + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (n.contentIntent == null ? "" : " -> " + describe(shadowOf(n.contentIntent).getSavedIntent())));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
    }

    private static String idName(int id) {
        if (id == View.NO_ID) {
            return "";
        }
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view.getId());
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            StringBuilder line = new StringBuilder(indent).append(id.isEmpty() ? "-" : id).append(' ')
                    .append(view.getClass().getSimpleName());
            if (!text.isEmpty()) {
                line.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                line.append(" checked");
            }
            if (!view.isEnabled()) {
                line.append(" disabled");
            }
            if (view instanceof AdapterView) {
                line.append(" items=").append(((AdapterView<?>) view).getCount());
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
