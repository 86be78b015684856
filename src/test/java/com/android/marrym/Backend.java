/*
 * Shared helpers for the Robolectric tests. start launches a separate server JVM once per run and
 * waits for port 80 to accept connections. post and upload send form and multipart requests to
 * that server and parse its JSON answers, and newUser chains the SMS sign-up, sex and profile
 * calls into a Session. startApp resets app statics and the chat login, stores the token as a
 * login would, and launches the app from its launcher intent. The other helpers drive Robolectric:
 * following started activities, running the main looper until a condition holds, and reaching
 * adapters, rows, dialogs and popups.
 */
package com.android.marrym;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.marrym.activity.LauncherActivity;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The tests' one helper: the stand-in server (started once per run), its users and the app's start. */
public final class Backend {
    /**
     * The file the server is told to write SMS codes to; smsCode reads it back line by line.
     */
    static final File OUTBOX = new File("target/sms-outbox.txt");
    private static final Random RANDOM = new Random();

    /** A user made through the server's own endpoints, as the app makes one. */
    public static final class Session {
        /**
         * Filled by newUser from the login answer. token is used for every later call and hxpwd
         * for the chat login.
         */
        public String phone, token, hxpwd;
        public int id;
    }

    private Backend() {
    }

    /**
     * synchronized so that concurrent callers launch at most one server. Any process already
     * listening on port 80 is taken to be the server.
     */
    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        // The classpath comes from the server.classes system property, defaulting to
        // target/server-classes. The outbox path is passed to the server as a system property, and
        // all of its output goes to target/server.log.
        Process server = new ProcessBuilder("java", "-cp", System.getProperty("server.classes", "target/server-classes"),
                "-Dserver.outbox=" + OUTBOX.getAbsolutePath(), "MarrymServer")
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        // Destroys the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 150 times, 100 ms apart, so the server has about 15 seconds to come up
        // before the assertion fails.
        for (int i = 0; i < 150 && !listening(); i++) {
            Thread.sleep(100);
        }
        assertTrue("stand-in server did not start, see target/server.log", listening());
    }

    private static boolean listening() {
        // Any successful TCP connect to port 80 on the loopback host counts as listening; every
        // exception counts as not listening.
        try (Socket s = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** One call to the server, as the app sends it (form fields, then the JSON answer). */
    public static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv alternates names and values, and only the values are URL-encoded: post(p, "a", "1 2",
        // "b", "x") sends a=1+2&b=x. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/v2/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send the request as a POST with this body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so callers get an IOException rather than a
        // parsed error answer.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A multipart upload as the app's UploadUtils sends it (one image part, then the token). */
    public static JsonObject upload(String path, String token, String part) throws Exception {
        // A boundary built from the nanosecond clock, so it changes with every upload.
        String b = "----b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/v2/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            // The image part comes first under the caller's field name, then a token field, then
            // the closing boundary with its trailing dashes.
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"a.png\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(png());
            out.write(("\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--" + b
                    + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A 60x40 RGB PNG generated in memory; its pixels are left at zero, so it is black.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The device's image store: rows of the media provider pointing at image files. */
    public static class Images extends android.content.ContentProvider {
        /**
         * An insertion-ordered map from numeric id to file path, filled by newImage. Being static,
         * it keeps its entries across tests in the same JVM.
         */
        static final Map<String, String> FILES = new java.util.LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_data"});
            List<Map.Entry<String, String>> newestFirst = new java.util.ArrayList<>(FILES.entrySet());
            java.util.Collections.reverse(newestFirst);
            for (Map.Entry<String, String> e : newestFirst) {
                // A Uri ending in an id gives that image's row. A Uri ending in media gives every
                // row, newest first.
                if (e.getKey().equals(uri.getLastPathSegment()) || "media".equals(uri.getLastPathSegment())) {
                    c.addRow(new Object[]{e.getValue()});
                }
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A new image file in the device's store, and its content uri. */
    public static android.net.Uri newImage() throws Exception {
        // Registers the provider under the media authority on every call, so the app's content
        // queries for that authority reach it.
        Robolectric.setupContentProvider(Images.class, "media");
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "img" + System.nanoTime() + ".png");
        Files.write(f.toPath(), png());
        // Ids count up from 1 with the map size: the third image gets id 3 and a Uri ending in
        // /media/3.
        String id = String.valueOf(Images.FILES.size() + 1);
        Images.FILES.put(id, f.getAbsolutePath());
        return android.net.Uri.parse("content://media/external/images/media/" + id);
    }

    /** Answers the image-store pick that this activity started with a new image. */
    public static void pickImage(Activity a) throws Exception {
        // Takes the next activity started for a result and delivers RESULT_OK with the new image's
        // content Uri, so the app runs its own result handling.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(newImage()));
    }

    /** Answers the camera that this activity started: the photo lands where the app asked. */
    public static void answerCamera(Activity a) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        android.net.Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes the PNG to the file Uri the app put in EXTRA_OUTPUT. The intent sent back carries
        // no data, as the app reads the file itself.
        Files.write(new File(out.getPath()).toPath(), png());
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    /** The album that this screen opened: its first folder, then these photos ticked on the wall (again unticks). */
    public static com.android.marrym.meet.commen.PhotoWallActivity tickInAlbum(Activity from, int... photos) throws Exception {
        // The album's first folder row opens the photo wall. Each index is clicked on a freshly
        // built grid item view, so naming an index twice ticks it and then unticks it.
        Activity album = follow(from);
        ((ListView) album.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        com.android.marrym.meet.commen.PhotoWallActivity wall = follow(album);
        android.widget.GridView grid = (android.widget.GridView) wall.findViewById(R.id.photo_wall_grid);
        for (int p : photos) {
            grid.getAdapter().getView(p, null, grid).findViewById(R.id.photo_wall_item_cb).performClick();
        }
        return wall;
    }

    /** The content view of the popup that the screen showed last. */
    public static View popup() {
        // Robolectric's shadow application keeps the most recently shown popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Turns the open picker dialog's wheels to these positions (the rest as shown) and takes them. */
    public static void pickInDialog(int... wheels) {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<android.widget.NumberPicker> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        // A breadth-first walk of the dialog's view tree that collects NumberPickers in layout
        // order.
        todo.add(d.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof android.widget.NumberPicker) {
                found.add((android.widget.NumberPicker) v);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        // wheels[i] goes to the i-th picker found. Pickers with no value given keep theirs, and
        // giving more values than there are pickers throws.
        for (int i = 0; i < wheels.length; i++) {
            found.get(i).setValue(wheels[i]);
        }
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the choice is applied before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** How many rows one of the server's lists (data.info) gives on its first page; -1 when the call fails. */
    public static int listSize(Session s, String path, String... kv) {
        String[] all = new String[kv.length + 6];
        // Prepends token, page 1 and num 10, so at most 10 rows are counted; the caller's pairs
        // follow.
        System.arraycopy(new String[]{"token", s.token, "page", "1", "num", "10"}, 0, all, 0, 6);
        System.arraycopy(kv, 0, all, 6, kv.length);
        try {
            return post(path, all).getAsJsonObject("data").getAsJsonArray("info").size();
        } catch (Exception e) {
            // Any network, parse or missing-field failure gives -1, so waitFor conditions on an
            // exact size keep polling.
            return -1;
        }
    }

    public static String newPhone() {
        // Eleven digits: 138 followed by eight zero-padded random digits, so a draw of 1234 gives
        // 13800001234.
        return "138" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** The last code the server's SMS outbox holds for this phone, as the user reads it. */
    public static String smsCode(String phone) throws Exception {
        String code = null;
        // Each line reads "phone code". The last matching line wins, so a resent code replaces the
        // earlier one; the result is null when no line matches.
        for (String line : Files.readAllLines(OUTBOX.toPath())) {
            if (line.startsWith(phone + " ")) {
                code = line.substring(phone.length() + 1);
            }
        }
        return code;
    }

    /** Signs up by SMS code, picks the sex and fills the first profile (key, value pairs). */
    public static Session newUser(int sex, String nickname, String... profile) throws Exception {
        start();
        Session s = new Session();
        s.phone = newPhone();
        // The sign-up round trip: request a code, read it from the outbox, confirm it with the
        // msg_id, then log in by phone with an empty invite code.
        String msgId = post("sms/sendsms", "phone", s.phone).getAsJsonObject("data").get("msg_id").getAsString();
        post("sms/checksms", "msgid", msgId, "code", smsCode(s.phone));
        JsonObject data = post("user/login", "phone", s.phone, "source", "sourcechannel", "invite_code", "")
                .getAsJsonObject("data");
        s.token = data.get("token").getAsString();
        s.id = data.getAsJsonObject("usr_info").get("userid").getAsInt();
        s.hxpwd = data.getAsJsonObject("usr_info").get("hxpwd").getAsString();
        post("user/set_sex", "token", s.token, "sex", String.valueOf(sex));
        JsonObject val = new JsonObject();
        val.addProperty("nickname", nickname);
        // profile alternates field names and values. They are added after the nickname into one
        // JSON object, which is sent as val.
        for (int i = 0; i < profile.length; i += 2) {
            val.addProperty(profile[i], profile[i + 1]);
        }
        post("modify/info", "token", s.token, "type", "personal_info", "val", val.toString());
        return s;
    }

    /** Stores the session as a login does (the chat SDK keeps its own), then starts the app from its icon. */
    public static Activity startApp(Session s) throws Exception {
        start();
        // A new app process: no photo picked yet, no chat signed in but the one the SDK keeps.
        com.android.marrym.meet.view.EditMomentActivity.selectionImage.clear();
        com.android.marrym.meet.view.EditMomentActivity.selectImgUrl.clear();
        com.android.marrym.meet.commen.PhotoWallActivity.into_type = "";
        // Ends any earlier chat session before signing in as this user; the callback ignores the
        // outcome.
        EMClient.getInstance().logout(true);
        if (s != null) {
            EMClient.getInstance().login(String.valueOf(s.id), s.hxpwd, new com.hyphenate.EMCallBack() {
                public void onSuccess() {
                }

                public void onError(int code, String error) {
                }

                public void onProgress(int progress, String status) {
                }
            });
        }
        // A null session stores an empty token and nickname, so the app starts signed out.
        AccountUtils.setToken(RuntimeEnvironment.getApplication(), s == null ? "" : s.token);
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "nickname", s == null ? "" : "x");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.android.marrym")).setup().get();
        // Runs 2.5 seconds of posted main-thread work, so the launcher can start its next activity
        // before follow looks for it.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Activity main = follow(launcher);
        if (s != null) {
            // Waits until the loaded user info is this session's user, or until the main screen
            // has started another activity.
            waitFor(() -> AccountUtils.getUserInfo().id == s.id || shadowOf(main).peekNextStartedActivity() != null);
        }
        return main;
    }

    /** Builds and shows the activity that this one started, as the host does. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test when nothing was started.
        assertTrue("no activity started from " + from.getClass().getSimpleName(), next != null);
        return follow(from, next);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Intent next) throws Exception {
        // The class to build comes from the intent's component. setup takes the activity through
        // create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's calls run on its worker threads). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of 20 ms of looper time plus a 20 ms sleep, so at least 6 seconds of
        // wall time pass before the final check fails with "timed out".
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Checks a bottom tab of the main screen and gives its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(Activity main, int tabId, Class<T> type) {
        ((RadioButton) main.findViewById(tabId)).setChecked(true);
        // Gives the first fragment of the requested class, so that fragment must already be added
        // once the tab is checked.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** A pull down (reload) or up (more) on a pull-to-refresh list, as the finger gives it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pull(View list, boolean up) throws Exception {
        // Reads the library's private listener field and calls it directly, so the reload runs
        // without a touch gesture.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(list);
        if (up) {
            l.onPullUpToRefresh((PullToRefreshBase) list);
        } else {
            l.onPullDownToRefresh((PullToRefreshBase) list);
        }
    }

    /** The app's own adapter behind a (pull-to-refresh) list, without the list's header rows. */
    public static ListAdapter adapter(View list) {
        ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        ListAdapter a = lv.getAdapter();
        // Unwraps HeaderViewListAdapter so positions count only the app's own rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view that the list's adapter gives for this position. */
    public static View row(View list, int position) {
        // Builds a fresh row view from the adapter without attaching it to the list.
        return adapter(list).getView(position, null, (ViewGroup) list);
    }

    public static int rows(View list) {
        // A list with no adapter set yet counts as 0 rows.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    public static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Takes the next started intent from the queue and gives its class name, or null when none
        // is waiting.
        return next == null ? null : next.getComponent().getClassName();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    public static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
