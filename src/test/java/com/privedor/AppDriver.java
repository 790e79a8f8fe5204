package com.privedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.UserInfo;
import com.privedor.event.Comm;
import com.privedor.server.AppServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a user would: starts screens, lets the main looper and the
 * app's worker threads run, follows the screens that one screen starts, and tells what a screen
 * shows.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** The server replacement the app talks to (started with the app, TestUILApplication). */
    public static AppServer server() {
        return AppServer.start();
    }

    /** Global.HOST with nothing listening behind it: each request of the app fails to connect. */
    public static String deadHost() {
        return server().host().replace("127.0.0.1", "127.0.0.2");
    }

    /** Whether a thread is in one of the methods, each given as "Class.method" (e.g. "Comm.logout"). */
    public static boolean running(String... methods) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                for (String method : methods) {
                    if ((frame.getClassName() + "." + frame.getMethodName()).endsWith("." + method)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A new account on the server (password 123456), saved as the app's logged-in user; its id. */
    public static int signIn(String account, int lebi) {
        int id = server().addUser(account, "123456", account, lebi);
        Comm.saveUserInfo(new UserInfo(server().userJson(id)), RuntimeEnvironment.getApplication());
        return id;
    }

    /** Sets the active network (Robolectric's default is mobile data, which the room asks about). */
    public static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens a room with the extras that IndexActivity's room grid gives. */
    public static ActivityController<VideoPlayActivity> room(int roomId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("roomId", roomId).putExtra("playPath", "rtmp://127.0.0.1/live/live" + (1000 + roomId))
                .putExtra("created", "false");
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    /** Another viewer's own chat line, signed in on the chat server. */
    public static final class Viewer implements AutoCloseable {
        private final Socket socket;
        private final Writer out;
        private final BufferedReader in;
        private final String who;

        public Viewer(int id, int roomId) throws Exception {
            who = id + " " + new JSONObject(server().userJson(id)).getString("dengluma");
            socket = new Socket("127.0.0.1", 1936);
            socket.setSoTimeout(5000);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            send("LOGIN " + roomId + " 0 0 ");
        }

        /** Sends the command with the viewer's id and login code after it. */
        public void send(String command) throws IOException {
            out.write(command + who + "\n");
            out.flush();
        }

        /** The next line the server sends this viewer that starts with the command; fails after 5 s. */
        public String line(String command) throws IOException {
            String line;
            while ((line = in.readLine()) != null && !line.startsWith(command + " ")) {
                // another line
            }
            return line;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /** Runs the main looper (its clock too) and real time until the condition holds; false after ms. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next screen that the activity, or the app on its behalf, started; null when none. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the activity to start another screen, and starts it. */
    public static Activity follow(Activity activity, long ms) {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStarted(activity)) != null, ms)) {
            return null;
        }
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible views of a screen, one a line: type, id and text. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
