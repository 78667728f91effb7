/*
 * Drives the app end to end in Robolectric tests: logging in through the real screens, and waiting
 * on the Volley queue that the screens share. It also makes accounts, posts and uploads straight
 * to the backend over HTTP, the way the app's own calls do, so tests can set up data without
 * tapping through every screen. serve(), or the rule from served(), must run before each test, and
 * end() after it, because the queue is static and outlives a test. settle() and waitFor() idle the
 * main looper, where replies land; checks made without them see stale screens.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bm.xiaoyuan.activity.LoginActivity;
import com.bm.xiaoyuan.base.MyBaseService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.Sms;
import stub.StubServer;

/** Drives the app as a user does, against the stand-in backend. */
public final class Flow {
    public static final String PASSWORD = "abc12345";
    /**
     * Seeded from the clock, so runs close in time start from different numbers and newPhone()
     * rarely meets an account made by an earlier run against the same backend.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

    /**
     * Starts the stand-in backend (once), and ends the requests that an earlier test left open: their
     * replies went with that test's main looper, and Volley holds later requests to the same address
     * behind them.
     */
    public static void serve() {
        StubServer.start();
        end();
    }

    /** The rule of every test: the backend running, and no request left open before it or after it. */
    public static TestRule served() {
        // before() and after() bracket every test, so open requests are dropped on both sides of
        // it.
        return new ExternalResource() {
            @Override
            protected void before() {
                serve();
            }

            @Override
            protected void after() {
                end();
            }
        };
    }

    /**
     * Ends (cancels) the requests still open, so that none of their replies reaches the screens: run
     * after each test, since a reply that comes in while the next test is set up runs before serve().
     */
    public static void end() {
        List<Request<?>> left = new ArrayList<>();
        // List.add returns true, so the filter cancels every request in the queue and collects
        // each one into left.
        queue().cancelAll(left::add);
        try {
            // Cancelling alone keeps a request counted by the queue; finish is package-private in
            // Volley, so it is called by reflection to make the queue let go of each one.
            Method finish = Request.class.getDeclaredMethod("finish", String.class);
            finish.setAccessible(true);
            for (Request<?> r : left) finish.invoke(r, "left by an earlier test");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static RequestQueue queue() {
        try {
            // The queue is a private static field, so these helpers see the very queue the screens
            // send through.
            Field f = MyBaseService.class.getDeclaredField("requestQueue");
            f.setAccessible(true);
            return (RequestQueue) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until every request the screens have sent is answered and its reply handled. */
    public static void settle() {
        // A one-element array, so the lambdas below can write the count.
        int[] open = new int[1];
        do {
            waitFor(() -> {
                open[0] = 0;
                // The filter only counts: ++open[0] < 0 is false for any real count, so nothing is
                // cancelled and open[0] ends as the number of requests still in the queue.
                queue().cancelAll(r -> ++open[0] < 0);
                return open[0] == 0;
            });
            // A reply handled on the main looper can send a further request, so the looper runs a
            // short while longer before the count is taken again.
            long now = System.currentTimeMillis();
            waitFor(() -> System.currentTimeMillis() > now + 20);
            // Counts again after that grace; any request found sends the loop round to wait for it
            // as well.
            queue().cancelAll(r -> ++open[0] < 0);
        } while (open[0] > 0);
    }

    /** Runs the main looper, where the replies arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A condition that never holds fails the test after 20 seconds instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles first, so the condition sees every reply that has been posted to the main
            // looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The pause gives the network threads time to deliver before the looper is idled
                // again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another and checks its class; answers the intent it gave. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's record, so each call sees each
        // started activity once.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The activity that the given one starts next, brought up with the intent it got. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup() runs the new activity through create, start and resume, so its first requests
        // have been sent when it comes back.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /**
     * Taps the blank spacer below the list's last row (the footer added after the list's own) as a tap
     * reaches a row: ListView hands it to onItemClick only where its adapter reports the row enabled.
     * Nothing opens.
     */
    public static void tapSpacer(Activity a, ListView lv) {
        // The last adapter position is the spacer footer.
        int p = lv.getAdapter().getCount() - 1;
        // The exact class View, not a subclass, shows the row is the bare spacer and not a goods
        // row.
        assertEquals(View.class, lv.getAdapter().getView(p, null, lv).getClass());
        // A disabled position never reaches onItemClick; either way the assertion below proves
        // nothing was started.
        if (lv.getAdapter().isEnabled(p)) lv.performItemClick(null, p, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails on a missing id here, instead of a NullPointerException on the click.
        assertNotNull(v);
        v.performClick();
    }

    /** Logs in on the login screen and answers the screen it opens (T: HomeActivity or FillInfoActivity). */
    public static <T extends Activity> T login(String phone, String password, Class<T> opens) {
        // A fresh login screen each time, so no state carries over from an earlier login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_Password, password);
        click(login, R.id.btn_login);
        return next(login, opens);
    }

    /** A new phone number that no account has yet. */
    public static String newPhone() {
        // Eight zero-padded digits after 139 always make eleven: a counter at 1234568 gives
        // "13901234568".
        return "139" + String.format("%08d", phones.incrementAndGet() % 100000000);
    }

    /** A new account with a complete profile, made at the backend as the app's own calls make one. */
    public static String newUser() {
        String phone = newPhone();
        // The steps go in this order: the code sent first is the one registration reads back
        // through Sms.lastCode, and the userkey from login is what the profile call needs.
        call("user/sendMsg.json", "phone", phone, "source", "1");
        call("user/userRegister.json", "username", phone, "valcode", Sms.lastCode(phone), "password", PASSWORD);
        String userkey = call("user/login.json", "userName", phone, "password", PASSWORD).get("userkey").getAsString();
        // The name ends with the last four digits of the phone, so each user's name differs.
        call("user/perfectUserInfo.json", "userkey", userkey, "nickname", "n" + phone, "name", "名" + phone.substring(7), "uid", "30102", "uclass", "1");
        return phone;
    }

    /** Posts form fields to the backend as the app does and answers its reply, which must succeed. */
    public static JsonObject call(String path, String... fields) {
        StringBuilder body = new StringBuilder();
        // fields alternate name, value; an odd count fails with an index error at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            // Only values are URL-encoded; names go in as given. ("phone", "139…", "source", "1")
            // gives phone=139…&source=1.
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return post(path, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Posts form fields and one picture (stubs/files/task.png as the part named file) as a multipart form, as the app uploads; answers the reply, which must succeed. */
    public static JsonObject upload(String path, String file, String... fields) {
        // A boundary from nanoTime, so each upload body gets its own.
        String b = "flow" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            // Each field is a part of its own; its value is written as raw UTF-8, without
            // encoding.
            body.writeBytes(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The picture part carries the given part name and the file name task.png, and is followed
        // by the file's bytes.
        body.writeBytes(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"task.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        try {
            body.writeBytes(Files.readAllBytes(new File(StubServer.DIR, "files/task.png").toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The closing boundary, ending with "--", closes the form.
        body.writeBytes(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return post(path, "multipart/form-data; boundary=" + b, body.toByteArray());
    }

    /** Publishes a task as the publish screen does (multipart, stubs/files/task.png as "logo"); answers its id. */
    public static String publish(String userkey, String uid, String charge, String money, String taskName, String content, String typeIds) {
        // Maps the arguments to the backend's field names (uid goes as region, typeIds as
        // taskType, money as amount) and reads taskId from the reply.
        return upload("task/saveIndTask.json", "logo", "userkey", userkey, "amount", money, "startDate", "2026-01-01 08:00:00",
                "endDate", "2099-01-01 08:00:00", "instructions", content, "taskCount", "1", "taskName", taskName, "region", uid,
                "charge", charge, "taskType", typeIds).get("taskId").getAsString();
    }

    private static JsonObject post(String path, String type, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://server.campus.example/app/" + path).openConnection();
            // setDoOutput makes the connection send a body, so the request goes as a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            // An error status makes getInputStream throw an IOException, which the catch below
            // turns into a test failure.
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // The whole reply is the failure message, so a rejected call shows why.
                assertEquals(reply.toString(), 1, reply.get("status").getAsInt());
                return reply;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
