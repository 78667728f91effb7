/*
 * Drives the profile screens end to end under Robolectric and checks both what the screens show
 * and what Store holds for the user afterwards. Each test gets a fresh user through Flow, logs in,
 * and clicks through activities, dialogs and wheel-picker popups. The helpers read TextViews, grab
 * the latest popup and turn its WheelViews, open the Mine tab, and build started activities
 * through controllers when a test must pause and resume them. Robolectric does not hand a finished
 * child's result to its parent, so each test finishes the child screen first and then passes its
 * result intent back with receiveResult.
 */
package com.bm.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xiaoyuan.activity.AboutSoftwareActivity;
import com.bm.xiaoyuan.activity.AlterPasswordActivity;
import com.bm.xiaoyuan.activity.ChooseCityActivity;
import com.bm.xiaoyuan.activity.FillInfoActivity;
import com.bm.xiaoyuan.activity.HomeActivity;
import com.bm.xiaoyuan.activity.LoginActivity;
import com.bm.xiaoyuan.activity.OpinionActivity;
import com.bm.xiaoyuan.activity.PersonInfoActivity;
import com.bm.xiaoyuan.activity.SchoolAddressActivity;
import com.bm.xiaoyuan.activity.SettingActivity;
import com.bm.xiaoyuan.app.App;
import com.bm.xiaoyuan.bean.City;
import com.bm.xiaoyuan.bean.University;
import com.bm.xiaoyuan.fragment.MineFragment;
import com.bm.xiaoyuan.util.SharePreferenceUtil;
import com.bm.xiaoyuan.widget.IndexableView;
import com.bm.xiaoyuan.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.Sms;
import stub.Store;

/** The profile jobs: profile, school and city, password, settings, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Every test runs under the rule that Flow.served() returns, and the Flow.call and Store reads
     * below are made inside it.
     */
    @Rule
    public final TestRule served = Flow.served();

    /**
     * The cast needs the id to name a TextView or a subclass such as EditText or Button; an id
     * absent from the tree gives null and a NullPointerException here.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window's decor view, so views inside any layout of the activity are
     * found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The content of the picker popup now showing. */
    private static View popup() {
        // This is the most recently shown popup, and the assertion fails once it is dismissed, so
        // call popup() right after the click that opens a picker and before pressing its OK.
        PopupWindow pop = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    /** Turns a wheel of the popup to the row (as a drag that comes to rest there does). */
    private static void pick(View popup, int wheel, int row) {
        ((WheelView) popup.findViewById(wheel)).setSelection(row);
    }

    /** The rows a wheel of the popup shows. */
    private static String shown(View popup, int wheel) {
        // getChildCount counts only the rows laid out as children, not the whole adapter, so the
        // result lists what the wheel currently displays.
        WheelView w = popup.findViewById(wheel);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < w.getChildCount(); i++) s.append(((TextView) w.getChildAt(i)).getText()).append(' ');
        return s.toString();
    }

    private static Map<String, Object> user(String phone) {
        // Reads under the Store class lock, the same lock the feedback check takes; the returned
        // map is then read outside the lock.
        synchronized (Store.class) {
            return Store.userByPhone(phone);
        }
    }

    /**
     * Settles after login so the requests HomeActivity makes on start are answered before the test
     * clicks anything.
     */
    private static HomeActivity home(String phone) {
        HomeActivity home = Flow.login(phone, Flow.PASSWORD, HomeActivity.class);
        Flow.settle();
        return home;
    }

    /** Opens the Mine tab and answers its view once its requests are answered. */
    private static View mine(HomeActivity home) {
        // The fragment is looked up only after settling, once the tab has been switched and its
        // requests answered; with no MineFragment attached the loop falls through to the
        // AssertionError.
        Flow.click(home, R.id.iv_mine);
        Flow.settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no Mine tab");
    }

    private static SettingActivity setting(HomeActivity home) {
        // Flow.next is expected to find SettingActivity among the activities home started after
        // this click.
        mine(home).findViewById(R.id.iv_setting).performClick();
        return Flow.next(home, SettingActivity.class);
    }

    /** The screen the activity started, brought up by its controller (for screens that pause and come back). */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Builds the screen from the intent that `from` started for `type`, and setup() takes it
        // through create, start and resume; returning the controller lets a test later call pause,
        // stop, restart and resume on it.
        ActivityController<T> c = Robolectric.buildActivity(type, Flow.started(from, type)).setup();
        Flow.settle();
        return c;
    }

    @Test
    public void completeTheProfileAfterTheFirstLogin() {
        String phone = Flow.newPhone();
        Flow.call("user/sendMsg.json", "phone", phone, "source", "1");
        Flow.call("user/userRegister.json", "username", phone, "valcode", Sms.lastCode(phone), "password", Flow.PASSWORD);
        FillInfoActivity fill = Flow.login(phone, Flow.PASSWORD, FillInfoActivity.class);
        Flow.settle();
        // The grade has a preset value before the user picks anything, and it is saved unchanged
        // at the end.
        assertEquals("大一", text(fill, R.id.tv_grade));

        // Submitting with an empty nickname shows its error inline in tv_error; no toast is
        // involved.
        Flow.click(fill, R.id.btn_login);
        assertEquals("请填写昵称", text(fill, R.id.tv_error));
        Flow.type(fill, R.id.et_nickname, "阿福");
        Flow.type(fill, R.id.et_real_name, "张福");

        Flow.click(fill, R.id.rl_city);
        View city = popup();
        pick(city, R.id.wheel2, 2);
        // The city wheel refills after the province wheel turns, so the test waits until it lists
        // 绵阳市; picking row 1 any earlier would choose a city of the previous province.
        Flow.waitFor(() -> shown(city, R.id.wheel4).contains("绵阳市"));
        pick(city, R.id.wheel4, 1);
        city.findViewById(R.id.btn_opt_ok).performClick();
        assertEquals("四川省  绵阳市", text(fill, R.id.tv_city));

        Flow.click(fill, R.id.rl_school);
        // The school picker is filled by a request, so the test settles before reading the popup.
        Flow.settle();
        View school = popup();
        pick(school, R.id.wheel3, 0);
        school.findViewById(R.id.btn_opt_ok).performClick();
        assertEquals("西南科技大学", text(fill, R.id.tv_school));

        Flow.click(fill, R.id.btn_login);
        Flow.next(fill, HomeActivity.class);
        Map<String, Object> u = user(phone);
        assertEquals(true, u.get("isPerfect"));
        assertEquals("西南科技大学", u.get("universityName"));
        assertEquals("大一", u.get("userClassName"));
    }

    @Test
    public void chooseTheSchoolBySearchOrAllOfChina() {
        HomeActivity home = home(Flow.newUser());
        Flow.click(home, R.id.tv_center);
        SchoolAddressActivity school = open(home, SchoolAddressActivity.class).get();
        ListView list = school.findViewById(R.id.lv_listView);
        assertEquals(4, list.getAdapter().getCount());
        Flow.type(school, R.id.et_content, "交通");
        Flow.click(school, R.id.iv_fangjajing);
        Flow.settle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Tapping a school finishes the screen and has already written the choice into App's
        // current city before any result is delivered.
        assertTrue(school.isFinishing());
        assertEquals(30103, App.getInstance().getCity().getUniversityId());
        // receiveResult matches this intent against what home started, so home's onActivityResult
        // runs with the request code it used for the school screen.
        shadowOf(home).receiveResult(new Intent(home, SchoolAddressActivity.class), Activity.RESULT_OK, shadowOf(school).getResultIntent());
        // The title shows a shortened label rather than the full school name.
        assertEquals("西南交通..", text(home, R.id.tv_center));

        Flow.click(home, R.id.tv_center);
        school = open(home, SchoolAddressActivity.class).get();
        // Choosing 全国 sets the city id to "0", and home's title then reads 全国.
        Flow.click(school, R.id.rl_nationwide);
        assertEquals("0", App.getInstance().getCity().getCityId());
        shadowOf(home).receiveResult(new Intent(home, SchoolAddressActivity.class), Activity.RESULT_OK, shadowOf(school).getResultIntent());
        assertEquals("全国", text(home, R.id.tv_center));
    }

    @Test
    public void changeTheCurrentCity() {
        HomeActivity home = home(Flow.newUser());
        Flow.click(home, R.id.tv_center);
        ActivityController<SchoolAddressActivity> c = open(home, SchoolAddressActivity.class);
        SchoolAddressActivity school = c.get();
        assertEquals("成都市", text(school, R.id.tv_right));
        Flow.click(school, R.id.tv_right);
        // The school screen is paused and stopped as a real navigation would do, so that
        // restart().resume() later runs its return path.
        c.pause().stop();
        ChooseCityActivity choose = open(school, ChooseCityActivity.class).get();
        ListView list = choose.findViewById(R.id.lv_listView);
        assertEquals(13, list.getAdapter().getCount());
        // Checks each adjacent pair, i from 1 to 12, so all 13 cities are in non-decreasing
        // City.compareTo order.
        for (int i = 1; i < 13; i++) {
            assertTrue(((City) list.getAdapter().getItem(i - 1)).compareTo((City) list.getAdapter().getItem(i)) <= 0);
        }

        IndexableView bar = choose.findViewById(R.id.iv_indexView);
        // The bar is treated as 27 equal bands, and the touch lands in the middle of band 6 (the
        // seventh); for a bar 270 pixels high, y = 270 × 6.5 / 27 = 65.
        float y = bar.getHeight() * (6 + 0.5f) / 27;  // G
        long t = SystemClock.uptimeMillis();
        // Both times are set to now; x = 5 lies inside the bar, and meta state 0 means no modifier
        // keys.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        Flow.waitFor(() -> true);
        // The row at the top of the list after the touch must be the first city whose pinyin
        // starts with G.
        City first = (City) list.getAdapter().getItem(list.getFirstVisiblePosition());
        assertEquals('G', first.getPinyin().charAt(0));

        int mianyang = 0;
        while (!((City) list.getAdapter().getItem(mianyang)).getCityName().equals("绵阳市")) mianyang++;
        shadowOf(list).performItemClick(mianyang);
        assertTrue(choose.isFinishing());
        assertEquals("302", App.getInstance().getCity().getCityId());
        // The result is delivered before restart().resume(), the order a device uses, where
        // onActivityResult runs before the screen comes back.
        shadowOf(school).receiveResult(new Intent(school, ChooseCityActivity.class), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        c.restart().resume();
        Flow.settle();
        assertEquals("绵阳市", text(school, R.id.tv_right));
        ListView schools = school.findViewById(R.id.lv_listView);
        // After the city change, only one school is listed for the new city.
        assertEquals(1, schools.getAdapter().getCount());
        assertEquals("西南科技大学", ((University) schools.getAdapter().getItem(0)).uvName);
    }

    @Test
    public void viewAndEditMyProfile() {
        String phone = Flow.newUser();
        HomeActivity home = home(phone);
        View mine = mine(home);
        mine.findViewById(R.id.iv_portrait).performClick();
        PersonInfoActivity info = Flow.next(home, PersonInfoActivity.class);
        Flow.settle();
        // The nickname shown for a new user is "n" followed by the phone number.
        assertEquals("n" + phone, text(info, R.id.tv_nickname));

        // An empty nickname blocks leaving: back shows a toast and the screen stays open.
        Flow.type(info, R.id.tv_nickname, "");
        Flow.click(info, R.id.ib_left);
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        Flow.type(info, R.id.tv_nickname, "新昵称");
        Flow.click(info, R.id.rb_female);
        Flow.click(info, R.id.tv_birthday);
        View birthday = popup();
        // Row 23 gives 2003, so row 0 of the year wheel is 1980 here; month and day rows count
        // from 1, so rows 4 and 8 give 05 and 09.
        pick(birthday, R.id.wheel1, 23);
        pick(birthday, R.id.wheel2, 4);
        pick(birthday, R.id.wheel3, 8);
        birthday.findViewById(R.id.btn_opt_ok).performClick();
        assertEquals("2003-05-09", text(info, R.id.tv_birthday));
        Flow.click(info, R.id.tv_class);
        View grade = popup();
        pick(grade, R.id.wheel3, 3);
        grade.findViewById(R.id.btn_opt_ok).performClick();
        assertEquals("大四", text(info, R.id.tv_class));

        Flow.click(info, R.id.tv_universityId);
        SchoolAddressActivity school = open(info, SchoolAddressActivity.class).get();
        // Reached from the profile, the school screen hides the 全国 option, because a profile needs
        // a real school.
        assertEquals(View.GONE, school.findViewById(R.id.rl_nationwide).getVisibility());
        shadowOf((ListView) school.findViewById(R.id.lv_listView)).performItemClick(3);
        shadowOf(info).receiveResult(new Intent(info, SchoolAddressActivity.class), Activity.RESULT_OK, shadowOf(school).getResultIntent());
        assertEquals("西南财经大学", text(info, R.id.tv_universityId));

        Flow.click(info, R.id.rl_portrait);  // a picture from a gallery since removed: nothing changes
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        // The content URI points at a provider that does not exist, so the picture cannot be read
        // and the portrait keeps its earlier value.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gone/9")));
        for (int shot = 0; shot < 2; shot++) {  // a second photo taken instead of the first
            Flow.click(info, R.id.rl_portrait);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
            Intent camera = shadowOf(info).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // The camera returns its thumbnail in the "data" extra; on the second pass it replaces
            // the first photo.
            shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        }

        // The logo is read before back is pressed, because back is what uploads the new portrait
        // and saves it.
        String oldLogo = (String) user(phone).get("logo");
        Flow.click(info, R.id.ib_left);
        Flow.settle();
        assertTrue(info.isFinishing());
        Map<String, Object> u = user(phone);
        assertEquals("新昵称", u.get("nickName"));
        assertEquals("2003-05-09", u.get("birthday"));
        // Choosing 大四 stores gread as "2" and userClassName as 大四.
        assertEquals("2", u.get("gread"));
        assertEquals("大四", u.get("userClassName"));
        assertEquals("西南财经大学", u.get("universityName"));
        assertNotEquals(oldLogo, u.get("logo"));

        // The result comes back with RESULT_CANCELED, yet after settling the Mine tab shows the
        // new nickname, so its refresh does not depend on RESULT_OK.
        shadowOf(home).receiveResult(new Intent(home, PersonInfoActivity.class), Activity.RESULT_CANCELED, shadowOf(info).getResultIntent());
        Flow.settle();
        assertEquals("新昵称", text(mine, R.id.tv_name));
    }

    @Test
    public void backWithNoBirthdayAndNoChangeSendsNothing() {
        String phone = Flow.newUser();
        HomeActivity home = home(phone);
        mine(home).findViewById(R.id.iv_portrait).performClick();
        PersonInfoActivity info = Flow.next(home, PersonInfoActivity.class);
        Flow.settle();
        assertEquals("请填写出生日期", text(info, R.id.tv_birthday));
        Flow.click(info, R.id.ib_left);
        assertTrue(info.isFinishing());
        Flow.settle();
        assertNull(user(phone).get("birthday"));
    }

    @Test
    public void changeMyPassword() {
        String phone = Flow.newUser();
        HomeActivity home = home(phone);
        mine(home).findViewById(R.id.ll_alter_password).performClick();
        AlterPasswordActivity alter = Flow.next(home, AlterPasswordActivity.class);
        Flow.type(alter, R.id.old_pwd, "wrong1234");
        Flow.type(alter, R.id.new_pwd, "abcdefgh");
        Flow.click(alter, R.id.btn_login);
        assertEquals("密码不能全为数字或字母", text(alter, R.id.error_tell));
        Flow.type(alter, R.id.new_pwd, "1abcdefg");
        Flow.click(alter, R.id.btn_login);
        Flow.settle();
        assertEquals("原密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        Flow.type(alter, R.id.old_pwd, Flow.PASSWORD);
        Flow.click(alter, R.id.btn_login);
        Flow.settle();
        assertTrue(alter.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // A separate login screen checks that the old password is now refused and the new one
        // accepted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flow.type(login, R.id.et_phone_number, phone);
        Flow.type(login, R.id.et_Password, Flow.PASSWORD);
        Flow.click(login, R.id.btn_login);
        Flow.settle();
        assertEquals("用户名或密码错误", text(login, R.id.tv_error));
        Flow.login(phone, "1abcdefg", HomeActivity.class);
    }

    @Test
    public void settingsToggleClearCacheAndLogOut() {
        HomeActivity home = home(Flow.newUser());
        SettingActivity set = setting(home);
        View toggle = set.findViewById(R.id.rl_toggle);
        View knob = set.findViewById(R.id.iv_toggle);
        toggle.performClick();
        assertEquals(R.drawable.toggle_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertTrue(((RelativeLayout.LayoutParams) knob.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);
        toggle.performClick();
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertTrue(((RelativeLayout.LayoutParams) knob.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0);
        Flow.click(set, R.id.rl_clear_cookie);
        // Clearing the cache confirms itself in a dialog, read here through the dialog's decor
        // view.
        assertEquals("已清除缓存", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_text));
        Flow.click(set, R.id.rl_opinion);
        // Both entries start their screens from the settings screen itself, which stays open for
        // the log-out check.
        Flow.next(set, OpinionActivity.class);
        Flow.click(set, R.id.rl_about_software);
        Flow.next(set, AboutSoftwareActivity.class);

        Flow.click(set, R.id.btn_log_out);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要注销登录吗？", text(confirm.getWindow().getDecorView(), R.id.tv_content));
        // Confirming log-out clears App's login user and the saved username, finishes both home
        // and settings, and starts LoginActivity.
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertNull(App.getInstance().getLoginUser());
        assertEquals("", SharePreferenceUtil.get(set, "username"));
        assertTrue(home.isFinishing() && set.isFinishing());
        Flow.next(set, LoginActivity.class);
    }

    @Test
    public void aboutShowsTheServersTextAndVersion() {
        SettingActivity set = setting(home(Flow.newUser()));
        Flow.click(set, R.id.rl_about_software);
        AboutSoftwareActivity about = Flow.next(set, AboutSoftwareActivity.class);
        Flow.settle();
        // The about text is loaded into the WebView as data, and the test checks that data for the
        // version line; the update button is hidden.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.wv_webview)).getLastLoadData().data.contains("当前版本 1.0"));
        assertEquals(View.INVISIBLE, about.findViewById(R.id.btn_check_update).getVisibility());
    }

    @Test
    public void sendFeedback() {
        String phone = Flow.newUser();
        SettingActivity set = setting(home(phone));
        Flow.click(set, R.id.rl_opinion);
        OpinionActivity opinion = Flow.next(set, OpinionActivity.class);
        Flow.click(opinion, R.id.btn_log_out);
        assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
        EditText box = opinion.findViewById(R.id.ed_log_out);
        box.setText("好".repeat(200));
        // Putting the cursor at the end makes the append land after the 200 characters; appending
        // through the Editable goes through the same path as typing, so the box's limit applies
        // and the length stays 200.
        box.setSelection(200);
        box.getText().append("多");
        assertEquals(200, box.length());
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());

        box.setText("希望多一些跑腿任务");
        Flow.click(opinion, R.id.btn_log_out);
        Flow.settle();
        assertTrue(opinion.isFinishing());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        synchronized (Store.class) {
            List<Map<String, Object>> all = Store.list("feedback");
            assertEquals(phone, all.get(all.size() - 1).get("phone"));
            assertEquals("希望多一些跑腿任务", all.get(all.size() - 1).get("content"));
        }
    }
}
