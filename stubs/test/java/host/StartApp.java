/*
 * The start command's host: stands in for the phone's launcher and activity manager under Robolectric. It starts the
 * manifest's launcher activity, follows the activities the app starts, answers permission requests, plays a script
 * of user actions and prints the screen. Run on demand only:
 *   mvn -q test -Dtest=StartApp -Dscript="click:popup_ok; wait:1000; dump; shot:target/main.png"
 * Steps (separated by ';'): click:ID, text:LABEL (click the view showing that text), type:ID=TEXT, long:ID, back,
 * press:ID[#N] (touch down and up at the middle of the view, or of the N-th view with that id),
 * menu:ID (an options or navigation menu item; one with an action view, like search, expands it), enter:ID (the
 * keyboard's action key in that text field), select:ID=POSITION (pick a spinner's item), wait[:MS], deny (deny the
 * next permission request), dump, shot:FILE.png,
 * launch (the launcher icon again), push:JSON (a cloud message whose body is JSON), tapnotification (the latest one),
 * key:NAME (a key pressed and released on the screen, e.g. key:BACK reaches the focused panel first),
 * open:FILE (the karaoke screen opened on a song file, as a song row opens it).
 * click:ID@TEXT clicks the view ID in the row that shows TEXT. Views on screen are found before those scrolled off.
 * Device options: -Dstorage=STATE (external storage state, default mounted); -Dsongs=DIR (the audio files of DIR are
 * the device's songs, see MediaStoreStandIn); -Ddata=DIR (the app's databases are read from DIR at start and written
 * back at the end, so favorites, lyrics and memos outlive the run); -Dnotice=TEXT_OR_URL (a notice row in the notice
 * provider, as the notice feed would leave it; -Dnoticeflag=N its flag, default 0); -Dmic=FILE.wav (what the microphone
 * hears, default silence); -Dsdcard=DIR (the external storage is DIR, so what the app writes there is kept; default
 * DIR/sdcard of -Ddata, else a temporary folder); -Dapps=LABEL,... (apps that take shared audio and video, package
 * com.LABEL in lower case).
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaza.app.singplay.provider.KaraokeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import com.lanlaza.app.singplay.activity.KaraokeActivity;
import com.lanlaza.app.singplay.model.SongItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.shadows.Microphone;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();
    ShadowActivity.PermissionsRequest answered;
    boolean denyNext;
    Bitmap screen;

    @Test
    public void run() throws Exception {
        // The device's storage: mounted unless -Dstorage gives another state (e.g. "removed").
        String storage = System.getProperty("storage", Environment.MEDIA_MOUNTED);
        // The storage is kept under the -Ddata folder unless -Dsdcard names one, so the songs' paths that the kept
        // databases hold (favorites, lyrics) stay the same from run to run.
        String sdcard = System.getProperty("sdcard", System.getProperty("data") == null ? null : System.getProperty("data") + "/sdcard");
        if (sdcard != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(sdcard));
        }
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.trim().isEmpty()) {
                shareApp(app.trim(), "com." + app.trim().toLowerCase().replace(" ", ""));
            }
        }
        ShadowEnvironment.setExternalStorageState(storage);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), storage);
        String songs = System.getProperty("songs");
        MediaStoreStandIn.install(songs == null ? null : new File(songs));
        File data = System.getProperty("data") == null ? null : new File(System.getProperty("data"), "databases");
        File databases = RuntimeEnvironment.getApplication().getDatabasePath("karaokev2").getParentFile();
        if (data != null && data.isDirectory()) {
            // The provider opened its database when the app started: it opens the copied one anew.
            copy(data, databases);
            Robolectric.setupContentProvider(KaraokeProvider.class, KaraokeProvider.CONTENT_URI.getAuthority());
        }
        if (System.getProperty("mic") != null) {
            Microphone.useWav(new File(System.getProperty("mic")));
        }
        if (System.getProperty("notice") != null) {
            ContentValues notice = new ContentValues();
            notice.put("idx", 1);
            notice.put("type", "notice");
            notice.put("flag", Integer.parseInt(System.getProperty("noticeflag", "0")));
            notice.put("notice", System.getProperty("notice"));
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.parse("content://com.lanlaza.app.singplay.notice/notice"), notice);
        }
        launch();
        settle(500);
        for (String step : System.getProperty("script", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                System.out.println("> " + step);
                play(step);
                settle(200);
            }
        }
        dump();
        if (data != null) {
            copy(databases, data);
        }
    }

    /** An installed app named label whose activity takes ACTION_SEND of audio and video. */
    public static void shareApp(String label, String packageName) throws Exception {
        ActivityInfo send = new ActivityInfo();
        send.packageName = packageName;
        send.name = send.packageName + ".SendActivity";
        send.nonLocalizedLabel = label;
        send.applicationInfo = new ApplicationInfo();
        send.applicationInfo.packageName = send.packageName;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        filter.addDataType("video/*");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addOrUpdateActivity(send);
        packages.addIntentFilterForActivity(new ComponentName(send.packageName, send.name), filter);
    }

    static void copy(File from, File to) throws Exception {
        to.mkdirs();
        for (File file : to.listFiles()) {
            file.delete();
        }
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
    }

    void launch() throws Exception {
        start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    void start(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        // setup() without visible(), whose idling of the main looper never ends while a view reposts its animation at once
        // (a spinning disc): the window is added as visible() adds it, and settle() runs its layout task by task.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
        Activity activity = controller.get();
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            ReflectionHelpers.callInstanceMethod(controller, "callDispatchResized", ReflectionHelpers.ClassParameter.from(ViewRootImpl.class, root));
        }
        controller.topActivityResumed(true);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(controller);
        requestCodes.add(requestCode);
    }

    /** Runs posted work and lets time pass, following started and finished activities and permission requests. */
    void settle(long millis) throws Exception {
        long start = System.currentTimeMillis(), end = start + millis, clock = SystemClock.uptimeMillis();
        do {
            // The app's clock keeps pace with the wall clock, so a song plays as long as it lasts.
            runMain(Math.max(0, clock + System.currentTimeMillis() - start - SystemClock.uptimeMillis()));
            Thread.sleep(5);
            follow();
            refresh();
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    /** The screen's refresh: the top window is drawn, which moves what scrolls or animates as it draws (a pager's page). */
    void refresh() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
                screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(screen));
        }
    }

    /**
     * Runs the main thread's work due in the next millis one task at a time, letting 1 ms pass for each: work that
     * posts itself again at once (a view's animation) goes on as on a device instead of holding the clock.
     */
    public static void runMain(long millis) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long until = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() <= until && (!main.isIdle()
                || !main.getNextScheduledTaskTime().isZero() && main.getNextScheduledTaskTime().toMillis() <= until)) {
            main.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        if (SystemClock.uptimeMillis() < until) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(until - SystemClock.uptimeMillis()));
        }
    }

    void follow() throws Exception {
        Activity top = top();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            int requestCode = -1;
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                requestCode = shadowOf(top).getNextStartedActivityForResult().requestCode;
            }
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("[start " + intent.getComponent().getShortClassName() + "]");
                start(intent, requestCode);
            } else {
                System.out.println("[intent " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()) + "]");
            }
        }
        if (stack.isEmpty()) {
            return;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                System.out.println("[finish " + stack.get(i).get().getClass().getSimpleName() + "]");
                stack.remove(i).destroy();
                requestCodes.remove(i);
            }
        }
        top = top();
        if (top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            System.out.println("[finish " + top.getClass().getSimpleName() + "]");
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                below.restart().resume();
            }
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = denyNext ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            }
            if (!denyNext) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            System.out.println("[permissions " + (denyNext ? "denied" : "granted") + "]");
            denyNext = false;
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    View find(String name, boolean byText) {
        int id = byText ? 0 : top().getResources().getIdentifier(name, "id", top().getPackageName());
        for (boolean onScreen : new boolean[]{true, false}) {
            for (View root : roots()) {
                View view = find(root, byText ? name : null, id, onScreen);
                if (view != null) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    List<View> findAll(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, id, found);
        }
        return found;
    }

    void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    View find(View view, String text, int id, boolean onScreen) {
        if ((text == null ? view.getId() == id
                : view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    NavigationView findNavigation(View view, int itemId) {
        if (view instanceof NavigationView && ((NavigationView) view).getMenu().findItem(itemId) != null) {
            return (NavigationView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NavigationView found = findNavigation(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void play(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "click":
                if (arg.contains("@")) {
                    View row = find(arg.substring(arg.indexOf('@') + 1), true);
                    int rowId = top().getResources().getIdentifier(arg.substring(0, arg.indexOf('@')), "id", top().getPackageName());
                    while (row.findViewById(rowId) == null) {
                        row = (View) row.getParent();
                    }
                    row.findViewById(rowId).performClick();
                } else {
                    find(arg, false).performClick();
                }
                break;
            case "enter":
                TextView field = (TextView) find(arg, false);
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            case "text":
                View view = find(arg, true);
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                break;
            case "type":
                ((TextView) find(arg.substring(0, arg.indexOf('=')), false)).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "select":
                ((AdapterView<?>) find(arg.substring(0, arg.indexOf('=')), false)).setSelection(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                break;
            case "press":
                // A finger put down and lifted at the middle of a view: ID, or ID#N for the N-th view with that id.
                View pressed = arg.contains("#") ? findAll(arg.substring(0, arg.indexOf('#')))
                        .get(Integer.parseInt(arg.substring(arg.indexOf('#') + 1))) : find(arg, false);
                long now = SystemClock.uptimeMillis();
                pressed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pressed.getWidth() / 2f, pressed.getHeight() / 2f, 0));
                pressed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pressed.getWidth() / 2f, pressed.getHeight() / 2f, 0));
                break;
            case "long":
                find(arg, false).performLongClick();
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "menu":
                int id = top().getResources().getIdentifier(arg, "id", top().getPackageName());
                NavigationView navigation = findNavigation(top().getWindow().getDecorView(), id);
                Toolbar toolbar = top().findViewById(top().getResources().getIdentifier("toolbar", "id", top().getPackageName()));
                MenuItem item = toolbar == null ? null : toolbar.getMenu().findItem(id);
                if (navigation != null) {
                    navigation.getMenu().performIdentifierAction(id, 0);
                } else if (item != null && item.getActionView() != null) {
                    item.expandActionView();
                } else {
                    shadowOf(top()).clickMenuItem(id);
                }
                break;
            case "wait":
                settle(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                break;
            case "launch":
                launch();
                break;
            case "push":
                Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
                String service = RuntimeEnvironment.getApplication().getPackageManager()
                        .queryIntentServices(message, 0).get(0).serviceInfo.name;
                Robolectric.buildService(Class.forName(service).asSubclass(Service.class),
                        message.putExtra("gcm.notification.body", arg)).create().startCommand(0, 1);
                break;
            case "tapnotification":
                List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            case "deny":
                denyNext = true;
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "open":
                Intent karaoke = new Intent(top(), KaraokeActivity.class);
                karaoke.putExtra("extra_data", SongItem.fromMetadata(new File(arg)));
                top().startActivity(karaoke);
                break;
            case "dump":
                dump();
                break;
            case "shot":
                View root = top().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    if (shown.isShowing()) {
                        shown.getWindow().getDecorView().draw(new Canvas(bitmap));
                    }
                }
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    void dump() {
        if (top() == null) {
            System.out.println("== no activity: the app has closed");
        } else {
            System.out.println("== " + top().getClass().getSimpleName());
            for (View root : roots()) {
                dump(root, "");
            }
        }
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (StatusBarNotification shown : ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            System.out.println("notification " + shown.getId() + ": " + shown.getNotification().extras.get(Notification.EXTRA_TITLE)
                    + " / " + shown.getNotification().extras.get(Notification.EXTRA_TEXT));
        }
        if (ShadowToast.getLatestToast() != null) {
            CharSequence text = ShadowToast.getTextOfLatestToast();
            if (text == null && ShadowToast.getLatestToast().getView() instanceof TextView) {
                // A toast with its own view (the app's SingleToast) shows the text of that view.
                text = ((TextView) ShadowToast.getLatestToast().getView()).getText();
            }
            System.out.println("toast: " + text);
        }
    }

    void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (!view.isEnabled()) {
            line.append(" disabled");
        }
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            line.append(' ').append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" checked");
        }
        if (view.isSelected()) {
            line.append(" selected");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
