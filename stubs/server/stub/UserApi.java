/*
 * Binds request paths to handlers that read parameters through r.p and r.need, reject input by
 * throwing Refuse with a message, and otherwise change the user and feedback maps kept in Store
 * before returning a map as the response. Registration and password reset pass only when Sms.check
 * accepts the code for that phone. Login and reset answer through bean, which copies a fixed set
 * of user keys. Profile saves go through school and grade, which copy the matching data-file rows
 * into the user map.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): accounts, login, SMS codes, profile, schools and cities,
 * password, balance, start page, version and feedback.
 */
public class UserApi {
    static void register() {
        route("sys/getStartPage.json", r -> {
            List<String> urls = new ArrayList<>();
            Store.data.getAsJsonArray("startPages").forEach(e -> urls.add(StubServer.url(e.getAsString())));
            return Map.of("list", urls);
        });
        route("user/sendMsg.json", r -> {
            // source: 1 register, 3 forgotten password
            String phone = r.p("phone", "");
            if (!phone.matches("1\\d{10}")) throw new Refuse("请正确填写手机号码");
            boolean known = Store.userByPhone(phone) != null;
            if ("1".equals(r.p("source")) && known) throw new Refuse("该手机号已注册");
            if ("3".equals(r.p("source")) && !known) throw new Refuse("该手机号未注册");
            Sms.send(phone);
            return Map.of("message", "验证码已发送");
        });
        route("user/userRegister.json", r -> {
            String phone = r.p("username", "");
            if (!phone.matches("1\\d{10}")) throw new Refuse("请正确填写手机号码");
            if (Store.userByPhone(phone) != null) throw new Refuse("该手机号已注册");
            if (!Sms.check(phone, r.p("valcode"))) throw new Refuse("验证码错误");
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("phone", phone);
            u.put("password", r.need("password", "请填写密码"));
            u.put("userkey", UUID.randomUUID().toString().replace("-", ""));
            u.put("sign", UUID.randomUUID().toString().replace("-", ""));
            u.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            u.put("isPerfect", false);
            u.put("logo", StubServer.url("avatar.png"));
            u.put("money", 0);
            u.put("deviceNum", r.p("deviceNum"));
            Store.users.add(u);
            return Map.of("message", "注册成功");
        });
        route("user/login.json", r -> {
            Map<String, Object> u = Store.userByPhone(r.p("userName"));
            if (u == null || !u.get("password").equals(r.p("password"))) throw new Refuse("用户名或密码错误");
            u.put("deviceNum", r.p("deviceNum"));
            return bean(u, "登录成功");
        });
        route("user/forgetpwd.json", r -> {
            String phone = r.p("mobile", r.p("username"));
            Map<String, Object> u = Store.userByPhone(phone);
            if (u == null) throw new Refuse("该手机号未注册");
            if (!Sms.check(phone, r.p("valcode"))) throw new Refuse("验证码错误");
            u.put("password", r.need("pwd", "请输入密码"));
            return bean(u, "密码已重置");
        });
        route("user/updatepwd.json", r -> {
            Map<String, Object> u = Store.user(r);
            if (!u.get("sign").equals(r.p("sign"))) throw new Refuse("登录已失效，请重新登录");
            if (!u.get("password").equals(r.p("pwd"))) throw new Refuse("原密码错误，请重新输入");
            String pwd = r.need("newpwd", "请输入新密码");
            if (!pwd.matches(".{8,16}") || pwd.matches("\\d+|[a-zA-Z]+")) throw new Refuse("密码为8到16位，不能全为数字或字母");
            u.put("password", pwd);
            return Map.of("message", "密码修改成功");
        });

        route("user/getProvince.json", r -> Map.of("provinces", Store.data.get("provinces")));
        route("user/getCityByProvince.json", r ->
                Map.of("citys", where("citys", "fkProId", r.p("provinceid"), null, null)));
        route("user/getUniversityByCity.json", r ->
                Map.of("universitys", where("universitys", "fkCId", r.p("cityid"), null, null)));
        route("user/searchUniversityByCity.json", r ->
                Map.of("universitys", where("universitys", "fkCId", r.p("cityId"), "uvName", r.p("keyword", ""))));
        route("user/getUserClassList.json", r -> Map.of("userClass", Store.data.get("userClass")));

        route("user/perfectUserInfo.json", r -> {
            Map<String, Object> u = Store.user(r);
            u.put("nickName", r.need("nickname", "请填写昵称"));
            u.put("name", r.need("name", "请填写真实姓名"));
            school(u, r.need("uid", "请选择学校"));
            grade(u, r.need("uclass", "请选择年级"));
            u.put("isPerfect", true);
            return Map.of("message", "保存成功");
        });
        route("user/getUserInfo.json", r -> {
            Map<String, Object> u = Store.user(r), m = new LinkedHashMap<>();
            for (String k : new String[]{"logo", "nickName", "name", "birthday", "gread", "universityId",
                    "universityName", "userClassId", "userClassName"}) {
                if (u.get(k) != null) m.put(k, u.get(k));
            }
            return m;
        });
        route("user/updateUserInfo.json", r -> {
            Map<String, Object> u = Store.user(r);
            if (r.p("birthday") != null && !r.p("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Refuse("出生日期格式不正确");
            if (r.p("gender") != null && !r.p("gender").matches("[12]")) throw new Refuse("性别不正确");
            if (r.p("nickname") != null) u.put("nickName", r.need("nickname", "请填写昵称"));
            if (r.p("name") != null) u.put("name", r.need("name", "请填写真实姓名"));
            if (r.p("birthday") != null) u.put("birthday", r.p("birthday"));
            if (r.p("gender") != null) u.put("gread", r.p("gender"));
            if (r.p("uid") != null) school(u, r.p("uid"));
            if (r.p("uclass") != null) grade(u, r.p("uclass"));
            if (r.files.get("logo") != null) u.put("logo", StubServer.save(r.files.get("logo"), r.fileNames.get("logo")));
            return Map.of("message", "修改成功");
        });
        route("user/getMyMoney.json", r -> Map.of("money", String.valueOf(Store.money(Store.user(r)))));

        route("sys/getVersion.json", r -> Store.data.get("version"));
        route("sys/addFeedback.json", r -> {
            Map<String, Object> u = Store.user(r);
            String content = r.need("content", "反馈意见不能为空");
            if (content.length() > 200) throw new Refuse("反馈意见不能超过200字");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", Store.nextId());
            f.put("phone", u.get("phone"));
            f.put("content", content);
            f.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            Store.list("feedback").add(f);
            return Map.of("message", "反馈成功");
        });
    }

    /** The User bean's keys, as login hands them out. */
    static Map<String, Object> bean(Map<String, Object> u, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", message);
        for (String k : new String[]{"userkey", "isPerfect", "nickName", "date", "sign", "logo"}) m.put(k, u.get(k));
        m.put("grade", u.get("userClassName"));
        return m;
    }

    /** Rows of the data file whose key equals the value ("0" or none: all), and whose text key holds the text. */
    private static List<Map<String, Object>> where(String dataKey, String key, String value, String textKey, String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Store.rows(dataKey)) {
            boolean all = value == null || value.isEmpty() || "0".equals(value);
            if ((all || value.equals(m.get(key))) && (textKey == null || ((String) m.get(textKey)).contains(text))) out.add(m);
        }
        return out;
    }

    private static void school(Map<String, Object> u, String uid) {
        Map<String, Object> uv = Store.find(Store.rows("universitys"), "uvId", uid);
        if (uv == null) throw new Refuse("学校不存在");
        Map<String, Object> city = Store.find(Store.rows("citys"), "cityId", uv.get("fkCId"));
        u.put("universityId", uv.get("uvId"));
        u.put("universityName", uv.get("uvName"));
        u.put("cityId", city.get("cityId"));
        u.put("cityName", city.get("cityName"));
    }

    private static void grade(Map<String, Object> u, String id) {
        Map<String, Object> g = Store.find(Store.rows("userClass"), "id", id);
        if (g == null) throw new Refuse("年级不存在");
        u.put("userClassId", g.get("id"));
        u.put("userClassName", g.get("className"));
    }
}
