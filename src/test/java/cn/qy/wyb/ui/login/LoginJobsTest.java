/*
 * Robolectric tests that drive LoginActivity, BindPhoneActivity and WXEntryActivity against the
 * test server, then read the stored token, user info and bind flag through PreferencesUtils.
 * Before each test, reflection swaps the static api field of WxUtil for a proxy that records every
 * sendReq call, so WeChat requests can be checked without WeChat present. WeChat's reply is played
 * by building WXEntryActivity, feeding it a SendAuth.Resp, and handing the intent it starts to
 * LoginActivity through newIntent. The helpers type text, press only enabled views, and send an
 * SMS code whose value is then read back from the server.
 */
package cn.qy.wyb.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.qy.wyb.R;
import cn.qy.wyb.TestSupport;
import cn.qy.wyb.ui.DrawerJobsTest;
import cn.qy.wyb.ui.MainActivity;
import cn.qy.wyb.util.GsonUtil;
import cn.qy.wyb.util.PreferencesUtils;
import cn.qy.wyb.wxapi.WXEntryActivity;
import cn.qy.wyb.wxapi.WxUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 5 of issue 7: SMS login, password login, WeChat login with phone binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends TestSupport {

    private static final String PHONE = "13800000001";
    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test.
     * Only the proxy installed below fills it.
     */
    private final List<BaseReq> sentToWeChat = new ArrayList<>();

    /** WeChat is not installed: the SDK's api is replaced by one that records what would go to WeChat. */
    @Before
    public void recordWeChatRequests() throws Exception {
        // api is a static field, so set(null, ...) replaces it for all code that goes through
        // WxUtil during the test.
        Field api = WxUtil.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sentToWeChat.add((BaseReq) args[0]);
            // Boolean methods answer true only for sendReq, so a caller checking that return value
            // sees a successful send. Every other method answers null.
            return m.getReturnType() == boolean.class ? Boolean.valueOf(m.getName().equals("sendReq")) : null;
        }));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // waitUntil is given a condition that already holds; its only effect is whatever waitUntil
        // does before it checks, run after each edit.
        waitUntil(() -> true);
    }

    private static void click(Activity a, int id) {
        // performClick runs the click listener even on a disabled view, so this check keeps the
        // test to what a user could actually press.
        assertTrue("disabled: " + a.getResources().getResourceEntryName(id), a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        return PreferencesUtils.getString(context(), key);
    }

    private static String storedName() {
        // The stored user info is JSON; it is parsed into UserInfo and only the name is returned.
        return GsonUtil.fromJson(pref(PreferencesUtils.KEY_USER_INFO), UserInfo.class).getUname();
    }

    private void sendCode(Activity a, String phone) {
        type(a, R.id.phone, phone);
        click(a, R.id.send_verification);
        // Waiting for the 59s label means the send has gone through before the server's last code
        // for this phone is read and typed.
        waitUntil(() -> "59s".equals(text(a, R.id.send_verification)));
        type(a, R.id.verification, server.lastSmsCode(phone));
    }

    /** WeChat answers the login request in WXEntryActivity, which hands the code back to LoginActivity. */
    private static Intent weChatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        // WXEntryActivity starts LoginActivity for a result, so the intent is taken from the
        // for-result queue. It is then delivered to the test's own LoginActivity.
        Intent back = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        return back;
    }

    /** Job 3: from the avatar, the SMS code logs in, stores token and user, and the drawer shows the name. */
    @Test
    public void smsCodeLogsInFromTheAvatarAndTheDrawerShowsTheName() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // While no token is stored, clicking the drawer avatar starts login; that started intent
        // is reused to build LoginActivity.
        DrawerJobsTest.avatar(main.get()).performClick();
        Intent toLogin = shadowOf(main.get()).getNextStartedActivity();
        // Home is paused while login is in front and resumed afterwards, so the account label is
        // read after the resume.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        sendCode(login, PHONE);
        // The send button stays off while the countdown runs.
        assertFalse(login.findViewById(R.id.send_verification).isEnabled());
        click(login, R.id.login);
        waitUntil(login::isFinishing);
        assertFalse(pref(PreferencesUtils.KEY_TOKEN).isEmpty());
        assertEquals("张三", storedName());
        main.resume();
        assertEquals("张三", ((TextView) main.get().findViewById(R.id.account)).getText().toString());
    }

    /** SMS rules: a bad phone shows the error and keeps the buttons off; the countdown runs from 59s and typing does not end it. */
    @Test
    public void badPhoneKeepsButtonsOffAndTheCountdownRunsFrom59() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 12800000001 has eleven digits but is still refused, so the check covers more than
        // length.
        type(login, R.id.phone, "12800000001");
        assertEquals("手机号格式不正确", String.valueOf(((EditText) login.findViewById(R.id.phone)).getError()));
        assertFalse(login.findViewById(R.id.send_verification).isEnabled());
        assertFalse(login.findViewById(R.id.login).isEnabled());
        // No code was recorded for this number, which shows the invalid number never reached the
        // server.
        assertNull(server.lastSmsCode("12800000001"));

        sendCode(login, PHONE);
        // After one simulated second the label reads 58s: the count starts at 59 and drops by one
        // each second.
        advance(Duration.ofSeconds(1));
        assertEquals("58s", text(login, R.id.send_verification));
        // Typing into the code field must not re-enable sending while the countdown is still
        // running.
        type(login, R.id.verification, "1");
        assertFalse("typing re-enabled the send button", login.findViewById(R.id.send_verification).isEnabled());
    }

    /** With the server out of reach, sending a code says so and the button can be pressed again. */
    @Test
    public void unreachableServerGivesAReadableMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The server is stopped before the phone is typed, so the send request itself fails.
        server.stop();
        type(login, R.id.phone, PHONE);
        click(login, R.id.send_verification);
        waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.send_verification).isEnabled());
    }

    /** A wrong SMS code or password shows the server's message and stores nothing. */
    @Test
    public void wrongCodeOrPasswordShowsTheServerMessageAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, PHONE);
        String code = server.lastSmsCode(PHONE);
        // Picks a code that cannot match: 1111 when the real code is 0000, otherwise 0000.
        type(login, R.id.verification, code.equals("0000") ? "1111" : "0000");
        click(login, R.id.login);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The switch to password login becomes visible only later, so the test waits for it before
        // clicking.
        waitUntil(() -> login.findViewById(R.id.switch_login_type).getVisibility() == View.VISIBLE);
        click(login, R.id.switch_login_type);
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // pref returns null for keys never stored, so these checks show that neither failed login
        // wrote a token or user info.
        assertNull(pref(PreferencesUtils.KEY_TOKEN));
        assertNull(pref(PreferencesUtils.KEY_USER_INFO));
    }

    /** Job 4: where the server offers it, a seeded user's phone and password log in. */
    @Test
    public void passwordLogsInASeededUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // As in the previous test, the password option appears only once it is visible; the test
        // waits before switching.
        waitUntil(() -> login.findViewById(R.id.switch_login_type).getVisibility() == View.VISIBLE);
        click(login, R.id.switch_login_type);
        // Password mode hides the code field.
        assertEquals(View.GONE, login.findViewById(R.id.verification_layout).getVisibility());
        type(login, R.id.phone, "13800000002");
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        waitUntil(login::isFinishing);
        assertFalse(pref(PreferencesUtils.KEY_TOKEN).isEmpty());
        assertEquals("李四", storedName());
    }

    /** Job 5: the button asks WeChat to log in; WeChat's answer for a bound account logs it in. */
    @Test
    public void weChatLogsABoundAccountIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        click(login, R.id.wx_login);
        // Exactly one request reaches the proxy, and it asks for the snsapi_userinfo scope.
        assertEquals(1, sentToWeChat.size());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sentToWeChat.get(0)).scope);

        // newIntent delivers WeChat's answer to the running LoginActivity rather than to a new
        // instance.
        controller.newIntent(weChatAnswers("wx_code_bound"));
        waitUntil(login::isFinishing);
        assertFalse(pref(PreferencesUtils.KEY_TOKEN).isEmpty());
        // A value of 1 under KEY_WX_BIND marks the account as bound.
        assertEquals("1", pref(PreferencesUtils.KEY_WX_BIND));
        assertEquals("张三", storedName());
    }

    /** Job 5: an unbound WeChat account binds a phone with the SMS code, then is logged in. */
    @Test
    public void unboundWeChatBindsAPhoneThenLogsIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        controller.newIntent(weChatAnswers("wx_code_new"));
        // For an unknown WeChat code, the login screen starts BindPhoneActivity for a result. The
        // wait only peeks, so the entry is still there for the next read.
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toBind = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), toBind.intent.getComponent().getClassName());

        ActivityController<BindPhoneActivity> binding = Robolectric.buildActivity(BindPhoneActivity.class, toBind.intent).setup();
        sendCode(binding.get(), "13900000009");
        // turning the phone re-creates the screen; it keeps what was typed and the WeChat ids
        Configuration turned = new Configuration(binding.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange destroys and rebuilds the activity, and binding.get() then returns
        // the new instance. That instance must still show the phone and hold the WeChat ids from
        // its intent.
        binding.configurationChange(turned);
        BindPhoneActivity bind = binding.get();
        assertEquals("13900000009", text(bind, R.id.phone));
        click(bind, R.id.login);
        waitUntil(bind::isFinishing);
        // The bind screen finishes with RESULT_OK and has already stored a token.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertFalse(pref(PreferencesUtils.KEY_TOKEN).isEmpty());

        // Robolectric does not pass the bind screen's result to the login screen, so the test
        // delivers RESULT_OK with no data itself.
        shadowOf(login).receiveResult(toBind.intent, Activity.RESULT_OK, null);
        waitUntil(login::isFinishing);
        // The stored name ends with the last four digits of the bound phone.
        assertEquals("用户0009", storedName());
    }

    /** Binding rules: a bad phone keeps sending off; the code must have 4 characters; a failed send can be tried again. */
    @Test
    public void bindNeedsAMobileNumberAndAFourCharacterCode() {
        // The intent carries the two WeChat ids that the login screen would pass.
        Intent intent = new Intent(context(), BindPhoneActivity.class)
                .putExtra("unionid", "union_new_1").putExtra("openid", "open_new_1");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        // A ten-digit number is refused, and sending stays off.
        type(bind, R.id.phone, "1390000000");
        assertEquals("手机号格式不正确", String.valueOf(((EditText) bind.findViewById(R.id.phone)).getError()));
        assertFalse(bind.findViewById(R.id.send_verification).isEnabled());

        type(bind, R.id.phone, "13900000009");
        assertTrue(bind.findViewById(R.id.send_verification).isEnabled());
        // Codes of three and of five characters both set the error and keep login off; exactly
        // four characters enable it.
        for (String code : new String[]{"123", "12345"}) {
            type(bind, R.id.verification, code);
            assertEquals("验证码格式不正确", String.valueOf(((EditText) bind.findViewById(R.id.verification)).getError()));
            assertFalse(code, bind.findViewById(R.id.login).isEnabled());
        }
        type(bind, R.id.verification, "1234");
        assertTrue(bind.findViewById(R.id.login).isEnabled());

        // The server is stopped after the code is typed, so only the send fails. The label returns
        // to its starting text and the button can be pressed again.
        server.stop();
        click(bind, R.id.send_verification);
        waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送验证码", text(bind, R.id.send_verification));
        assertTrue(bind.findViewById(R.id.send_verification).isEnabled());
    }
}
