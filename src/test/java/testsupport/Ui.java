package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galsavo.core.common.DialogForPay;
import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.service.PaySDKCoreService;
import cn.valnonix.paysdk.core.PandaSDK;
import cn.valnonix.paysdk.core.net.FusionHttpUtil;
import cn.galsavo.core.widget.CustomeMovebutton;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.PlatformServer;

/** What a user does on screen, and the host's part: the server, the looper, screenshots. */
public final class Ui {

    private Ui() {
    }

    /**
     * Starts the platform server stand-in on a free loopback port and points Config at it; the
     * device's key store is put in place too.
     */
    public static PlatformServer startServer() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        System.setProperty(Config.SERVER_PROPERTY, server.baseUrl());
        // the platform's image hosts (cdn.example, assets.example) go through the stand-in, which serves their pictures
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(URI.create(server.baseUrl()).getPort()));
        DeviceKeyStore.install();
        return server;
    }

    /** A new process: the SDK's static state starts empty, as it does when the app starts. */
    public static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {PaySDKCoreService.class, DialogForPay.class, FusionHttpUtil.class,
                PandaSDK.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Final fields keep their values, and declared initial values are not restored.
                // Non-final int statics become 0 and all others null, so these classes must hold
                // no non-final static of another primitive type.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
    }

    /** Posts a form to the server stand-in as the SDK would, and gives its JSON reply. */
    public static JSONObject post(PlatformServer server, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        // This makes the request a POST. The form is sent as given, so its values must already be
        // URL-encoded.
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // \\A reads the whole body as one token. A 404 for an unknown path makes
            // getInputStream throw IOException.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Registers an account; with an id card recorded when realName is true. Gives its user id. */
    public static String newPlayer(PlatformServer server, String name, String password, boolean realName)
            throws Exception {
        // The name is also the login's mobile, since the server finds accounts by name or by bound
        // mobile. Replies are not checked, so a taken name with its old password still logs in.
        post(server, "/user/registAccount", "nick_name=" + name + "&password=" + password + "&app_no=1001");
        String userId = post(server, "/user/login", "mobile=" + name + "&password=" + password)
                .getJSONObject("data").getString("user_id");
        if (realName) {
            post(server, "/user/recordIdCard", "user_id=" + userId + "&real_name=Li&id_card_no=11010519491231002X");
        }
        return userId;
    }

    /** Logs in from the demo's 登录 button through the login dialog. */
    public static void login(Activity main, String name, String password) throws Exception {
        click(main.getWindow().getDecorView(), "登录");
        View login = root(waitForDialog("登录游戏"));
        type(login, "userName", name);
        type(login, "passWord", password);
        click(login, "登录游戏");
        waitForToast("login success");
    }

    /** The SDK's floating button of a demo screen. */
    public static CustomeMovebutton floatingButton(Activity activity) throws Exception {
        // Renaming mCustomeMovebutton, or a demo screen's sdk field, breaks this with
        // NoSuchFieldException.
        Field button = PandaSDK.class.getDeclaredField("mCustomeMovebutton");
        button.setAccessible(true);
        return (CustomeMovebutton) button.get(sdk(activity));
    }

    /** The SDK a demo screen made. */
    public static PandaSDK sdk(Activity activity) throws Exception {
        Field sdk = activity.getClass().getDeclaredField("sdk");
        sdk.setAccessible(true);
        return (PandaSDK) sdk.get(activity);
    }

    /** Runs the main looper until the condition holds, for at most about 15 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // idleFor moves the looper's clock 50 ms, and the 20 ms sleep is real time for other
            // threads, such as the server's. 300 rounds give 15 s of looper time and 6 s of real
            // sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the latest toast says something that contains the text. */
    public static String waitForToast(String text) throws InterruptedException {
        // With no toast yet, String.valueOf gives "null" rather than throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
        return ShadowToast.getTextOfLatestToast();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The newest dialog on screen that shows this text, or null. */
    public static Dialog dialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && find(root(dialogs.get(i)), text) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static Dialog waitForDialog(String text) throws InterruptedException {
        waitFor(() -> dialog(text) != null);
        return dialog(text);
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The view under root whose text equals text: one on screen first, then one that takes clicks. */
    public static View find(View root, String text) {
        View found = null;
        for (View view : all(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                // A shown view with a click listener wins at once; otherwise the first shown
                // match, else the first match. Hidden A, shown B and shown C with no listeners
                // give B.
                if (view.isShown() && view.hasOnClickListeners()) {
                    return view;
                }
                if (found == null || !found.isShown() && view.isShown()) {
                    found = view;
                }
            }
        }
        return found;
    }

    /** Clicks the view with this text, or the row or tile around it that takes the click. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view says " + text);
        }
        // If nothing up to the decor view takes clicks, the decor view gets performClick and
        // nothing fails.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps a view with a finger: down and up on the same spot. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time and sit 10 px in from the view's top-left, in its own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Presses a dialog's close button, the first image button in it. */
    public static void close(View root) {
        for (View view : all(root)) {
            if (view instanceof ImageButton) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no close button");
    }

    /** The text field under root with this hint. */
    public static EditText fieldWithHint(View root, String hint) {
        for (View view : all(root)) {
            if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
                return (EditText) view;
            }
        }
        throw new AssertionError("no field hints " + hint);
    }

    /**
     * A missing tag throws NullPointerException; a view that is not an EditText throws
     * ClassCastException.
     */
    public static void type(View root, String tag, String text) {
        ((EditText) root.findViewWithTag(tag)).setText(text);
    }

    /** Every view under root, depth first. */
    public static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // The list grows as it is read, so views come breadth first: root, then its children, then
        // theirs.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }

    /** Every text shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Draws the view as it is laid out and saves a PNG under target/. */
    public static File screenshot(View view, String name) throws Exception {
        // This re-measures at the current size so layout runs again. A view never laid out has
        // width 0, and createBitmap then throws.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // target/ must exist or FileOutputStream throws; a shot with the same name overwrites the
        // old one.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
