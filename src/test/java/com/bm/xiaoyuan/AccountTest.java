/*
 * Drives the account screens under Robolectric and checks where each screen leads and what it
 * saves. Each test logs in or registers, either through the screens themselves or by direct
 * service calls through Flow. It then asserts the next started activity, the error text shown, or
 * the preference values written. A test that changes shared stub data in Store does so while
 * holding the Store class lock and puts the old value back in finally, so that later tests see the
 * original data. Every test runs under the rule from Flow.served().
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.FillInfoActivity;
import com.bm.xiaoyuan.activity.ForgetPasswordActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.LaunchActivity;
import com.bm.xiaoyuan.activity.LoginActivity;
import com.bm.xiaoyuan.activity.RegisterActivity;
import com.bm.xiaoyuan.activity.SetNewPasswordActivity;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.bean.User;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.Sms;
import stub.Store;

/** The account jobs: start, log in, register, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final TestRule served = Flow.served();

    /**
     * Waits until the start image has a drawable, then advances the main looper by three seconds
     * so any delayed move to the next screen has fired.
     */
    private Activity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView image = launch.findViewById(R.id.iv_launch);
        Flow.waitFor(() -> image.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return launch;
    }

    /** The saved login is kept for its 60 days. */
    private static void savedFor60Days() {
        // The value is stored as an expiry time in milliseconds. Checking against 59 days instead
        // of 60 leaves room for the time that passes between saving it and reading it here.
        long until = (long) SharePreferenceUtil.get(App.getInstance(), "login_count_down", 0L);
        assertTrue(until > System.currentTimeMillis() + Duration.ofDays(59).toMillis());
    }

    @Test
    public void startShowsTheStartImageThenLogin() {
        // First pass, with the stub's normal start pages: the launch still ends on the login
        // screen.
        Flow.started(launch(), LoginActivity.class);
        JsonElement pages;
        // Replaces the start pages with an empty array while holding the lock, keeping the old
        // value so finally can restore it.
        synchronized (Store.class) {
            pages = Store.data.remove("startPages");
            Store.data.add("startPages", new JsonArray());
        }
        try {  // no start image: the start goes on to log in
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Flow.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Flow.started(launch, LoginActivity.class);
        } finally {
            synchronized (Store.class) {
                Store.data.add("startPages", pages);
            }
        }
    }

    @Test
    public void startWithASavedLoginLogsIn() {
        Flow.login("13800000001", Flow.PASSWORD, HomeActivity.class);
        Flow.started(launch(), HomeActivity.class);
        assertEquals("demokey0001", App.getInstance().getLoginUser().userkey);
        savedFor60Days();

        String phone = Flow.newUser();  // its password since changed elsewhere: the start opens the login screen
        Flow.login(phone, Flow.PASSWORD, HomeActivity.class);
        User u = App.getInstance().getLoginUser();
        // Changes the password by a direct call, so the saved credentials no longer match and the
        // next launch must fall back to the login screen.
        Flow.call("user/updatepwd.json", "userkey", u.userkey, "sign", u.sign, "pwd", Flow.PASSWORD, "newpwd", "newpass99");
        Flow.started(launch(), LoginActivity.class);
    }

    @Test
    public void startWithAnIncompleteProfileOpensFillInfo() {
        String phone = Flow.newPhone();
        // Registers by direct calls, using the SMS code the stub recorded for this phone. No
        // profile is filled in, so both the login and the launch land on FillInfoActivity.
        Flow.call("user/sendMsg.json", "phone", phone, "source", "1");
        Flow.call("user/userRegister.json", "username", phone, "valcode", Sms.lastCode(phone), "password", Flow.PASSWORD);
        Flow.login(phone, Flow.PASSWORD, FillInfoActivity.class);
        Flow.started(launch(), FillInfoActivity.class);
    }

    @Test
    public void logIn() {
        Flow.login("13800000001", Flow.PASSWORD, HomeActivity.class);
        assertEquals("13800000001", SharePreferenceUtil.get(App.getInstance(), "username", ""));
        savedFor60Days();
    }

    @Test
    public void logInRefusesAWrongPasswordAndAMalformedPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.tv_error);
        // Ten digits fail the local phone check before any request is made, which is why the error
        // can be asserted without waiting.
        Flow.type(login, R.id.et_phone_number, "1380000000");
        Flow.type(login, R.id.et_Password, Flow.PASSWORD);
        Flow.click(login, R.id.btn_login);
        assertEquals("请正确填写手机号码", error.getText().toString());
        Flow.type(login, R.id.et_phone_number, "13800000001");
        Flow.type(login, R.id.et_Password, "wrong1234");
        Flow.click(login, R.id.btn_login);
        // The wrong password needs a reply from the server, so the test first waits for the phone
        // error text to change.
        Flow.waitFor(() -> !"请正确填写手机号码".equals(error.getText().toString()));
        assertEquals("用户名或密码错误", error.getText().toString());
        // Neither failure starts another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void register() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flow.click(login, R.id.tv_right);
        RegisterActivity register = Flow.next(login, RegisterActivity.class);
        String phone = Flow.newPhone();
        Flow.type(register, R.id.et_phone_number, phone);
        Flow.click(register, R.id.btn_obtain_check_code);
        Flow.waitFor(() -> Sms.lastCode(phone) != null);
        String code = Sms.lastCode(phone);
        TextView error = register.findViewById(R.id.tv_error);
        // Types a code that is certain to differ from the real one: 4321 if the sent code is 1234,
        // otherwise 1234.
        Flow.type(register, R.id.et_check_code, code.equals("1234") ? "4321" : "1234");
        Flow.type(register, R.id.et_Password, Flow.PASSWORD);
        Flow.click(register, R.id.btn_login);
        Flow.waitFor(() -> error.getText().length() > 0);
        // A wrong code shows an error and opens nothing.
        assertNull(shadowOf(register).getNextStartedActivity());
        Flow.type(register, R.id.et_check_code, code);
        Flow.click(register, R.id.btn_login);
        Flow.started(register, FillInfoActivity.class);
        assertNotNull(App.getInstance().getLoginUser().userkey);
        savedFor60Days();
        // Successful registration also finishes the login screen underneath it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetAForgottenPassword() {
        String phone = Flow.newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flow.click(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = Flow.next(login, ForgetPasswordActivity.class);
        Flow.type(forget, R.id.et_phone_number, phone);
        // Records any earlier code so the wait below can detect the code sent by this request.
        String before = Sms.lastCode(phone);
        Flow.click(forget, R.id.btn_obtain_check_code);
        Flow.waitFor(() -> Sms.lastCode(phone) != before);
        Flow.type(forget, R.id.et_check_code, Sms.lastCode(phone));
        Flow.click(forget, R.id.btn_next_step);
        SetNewPasswordActivity set = Flow.next(forget, SetNewPasswordActivity.class);
        Flow.type(set, R.id.et_Password, "newpass99");
        Flow.click(set, R.id.btn_login);
        // The new-password screen closes itself once the change succeeds.
        Flow.waitFor(set::isFinishing);
        Flow.login(phone, "newpass99", HomeActivity.class);
        // The old password must now be refused; this part only waits for some error text to
        // appear.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flow.type(again, R.id.et_phone_number, phone);
        Flow.type(again, R.id.et_Password, Flow.PASSWORD);
        Flow.click(again, R.id.btn_login);
        TextView error = again.findViewById(R.id.tv_error);
        Flow.waitFor(() -> error.getText().length() > 0);
    }
}
