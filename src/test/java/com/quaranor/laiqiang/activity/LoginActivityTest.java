/*
 * Robolectric tests of the login screen, run against the ApiServer that AppTestCase starts. Small
 * helpers build the screen, type into fields, click views and read the toast a click leads to.
 * Each test then checks visibility, stored user info, push accounts or the intent of the next
 * screen. Most tests start through laiqiangLogin, which stores login flag 1 before building the
 * screen, and they expect the phone and password form.
 */
package com.quaranor.laiqiang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quaranor.laiqiang.AppTestCase;
import com.quaranor.laiqiang.R;
import com.quaranor.laiqiang.api.ApiUser;
import com.quaranor.laiqiang.api.LocalString;
import com.quaranor.laiqiang.biz.UserCoreInfo;
import com.quaranor.laiqiang.util.DeviceUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /**
     * Set by laiqiangLogin or by the first test; the helpers below read it, so a screen must be
     * built before they are called.
     */
    private LoginActivity login;

    private LoginActivity laiqiangLogin() {
        UserCoreInfo.setLoginFlag(app, 1);
        return login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /**
     * Resets the toast record first, so a toast from an earlier click is not taken for this one;
     * if none comes within ten seconds, null is returned and the caller's assertEquals fails.
     */
    private String toastAfter(int buttonId) throws Exception {
        ShadowToast.reset();
        click(buttonId);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private int visibility(int id) {
        return login.findViewById(id).getVisibility();
    }

    private boolean showsImage(int id) {
        return ((ImageView) login.findViewById(id)).getDrawable() != null;
    }

    @Test
    public void loginMethodSwitchesAndIsKept() {
        // Built without setting a login flag, so the screen starts with the other login method:
        // input form hidden, 51job button shown.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, visibility(R.id.ll_input_layout));
        assertEquals(View.VISIBLE, visibility(R.id.bt_51_login));

        ((RadioButton) login.findViewById(R.id.rb_laiqiang_login)).setChecked(true);
        assertEquals(View.VISIBLE, visibility(R.id.ll_input_layout));
        assertEquals(View.VISIBLE, visibility(R.id.bt_login));
        assertEquals(View.GONE, visibility(R.id.bt_51_login));

        // A new instance must come up with the same choice, so the selection is kept outside the
        // activity.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((RadioButton) login.findViewById(R.id.rb_laiqiang_login)).isChecked());
    }

    @Test
    public void goodLoginOpensMainPage() throws Exception {
        laiqiangLogin();
        // One click from the start state turns remember-me on, as rememberMeTogglesIconAndSetting
        // shows.
        click(R.id.rem_layout);
        type(R.id.phone_num, "13800000001");
        type(R.id.edit_password, "laiqiang123");
        assertEquals(app.getString(R.string.login_ok), toastAfter(R.id.bt_login));

        Intent main = nextStartedActivity();
        assertEquals(MainPageWebActivity.class.getName(), main.getComponent().getClassName());
        // The extras must match what the login stored: token and valid date are read back from
        // UserCoreInfo, and the token must not be empty.
        assertEquals(ApiUser.main_page(), main.getStringExtra(LocalString.WEB_URL));
        String params = main.getStringExtra(LocalString.WEB_PARAMS);
        assertTrue(params.contains("accesstoken=" + UserCoreInfo.getAccesstoken(app)));
        assertTrue(params.contains("validdate=" + UserCoreInfo.getValidDate(app)));
        assertFalse(UserCoreInfo.getAccesstoken(app).isEmpty());
        assertEquals("13800000001", UserCoreInfo.getUserName(app));
        // Logging in must register a push account made of MIPUSH_SUBMIT followed by this user's
        // number.
        assertTrue(MiPushClient.getAllUserAccount(app).contains(LocalString.MIPUSH_SUBMIT + "20160001"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void pushAccountIsUnsetWhenTheLoginScreenResumes() throws Exception {
        laiqiangLogin();
        type(R.id.phone_num, "13800000002");
        type(R.id.edit_password, "qiang456");
        toastAfter(R.id.bt_login);
        assertTrue(MiPushClient.getAllUserAccount(app).contains(LocalString.MIPUSH_SUBMIT + "20160002"));

        // Building a second login screen must remove the account that the first login set.
        laiqiangLogin();
        assertFalse(MiPushClient.getAllUserAccount(app).contains(LocalString.MIPUSH_SUBMIT + "20160002"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndAsksForVerifyCode() throws Exception {
        laiqiangLogin();
        type(R.id.phone_num, "13800000001");
        // A wrong password makes the server mark this device as needing a verify code and reply
        // with its message and a new code image.
        type(R.id.edit_password, "wrong");
        assertEquals("手机号或密码错误", toastAfter(R.id.bt_login));
        assertEquals(View.VISIBLE, visibility(R.id.identify_layout));
        assertTrue(showsImage(R.id.iv_identify));
        // No token is stored on failure; the empty string is what UserCoreInfo returns when none
        // is set.
        assertEquals("", UserCoreInfo.getAccesstoken(app));

        type(R.id.edit_password, "laiqiang123");
        // With the code field shown but empty, the expected result is the verifycode_not_null
        // toast, not a login.
        assertEquals(app.getString(R.string.verifycode_not_null), toastAfter(R.id.bt_login));
        type(R.id.edit_identify, "no code");
        // The server checks the code before the password and compares it, ignoring case, with the
        // four-digit code it last drew for the device, so text like "no code" never matches and
        // the reply is 验证码错误 though the password is now right.
        assertEquals("验证码错误", toastAfter(R.id.bt_login));
    }

    @Test
    public void emptyFieldsShowTheirToastAndSendNothing() throws Exception {
        laiqiangLogin();
        // Each empty field has its own toast, phone first, then password.
        assertEquals(app.getString(R.string.phone_num_not_null), toastAfter(R.id.bt_login));
        type(R.id.phone_num, "13800000001");
        assertEquals(app.getString(R.string.password_not_null), toastAfter(R.id.bt_login));
        // No dialog was created in the whole test, which the test takes as no request having been
        // started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownShowsLoginError() throws Exception {
        // Stopped before the screen is built, so the login request cannot connect.
        server.stop(0);
        laiqiangLogin();
        type(R.id.phone_num, "13800000001");
        type(R.id.edit_password, "laiqiang123");
        assertEquals(app.getString(R.string.login_error), toastAfter(R.id.bt_login));
        // The test expects a dialog to have been created for the request and to be closed again
        // after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifyCodeImageIsFetchedAndRetriedAfterAnError() throws Exception {
        laiqiangLogin();
        // A tap on the code image fetches a new image from the server's /verifycode path; waitFor
        // holds until the drawable is set.
        click(R.id.iv_identify);
        waitFor(() -> showsImage(R.id.iv_identify));
        assertTrue(showsImage(R.id.iv_identify));
        assertEquals(View.GONE, visibility(R.id.loading));

        server.stop(0);
        // With the server down a second tap fails: the expected toast, and the loading view shown
        // in place of the image, which becomes INVISIBLE.
        assertEquals(app.getString(R.string.verifycode_get_error), toastAfter(R.id.iv_identify));
        assertEquals(View.VISIBLE, visibility(R.id.loading));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_identify));

        // A stopped HttpServer cannot be started again, so restartServer makes a new one on the
        // same port; tapping the loading view then retries and the image comes back.
        restartServer();
        click(R.id.loading);
        waitFor(() -> visibility(R.id.iv_identify) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.loading));
    }

    @Test
    public void rememberMeTogglesIconAndSetting() {
        laiqiangLogin();
        ImageView icon = login.findViewById(R.id.forget_unselect_iv);
        // Each click flips remember-me, changing both the icon resource and the IS_SELECT flag in
        // the APP_PRODUCT_NAME preferences.
        click(R.id.rem_layout);
        assertEquals(R.mipmap.forget_select, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(app.getSharedPreferences(LocalString.APP_PRODUCT_NAME, Context.MODE_PRIVATE)
                .getBoolean(LocalString.IS_SELECT, false));
        click(R.id.rem_layout);
        assertEquals(R.mipmap.forget_unselect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The default here is true, so a key that was never written would fail; only a stored
        // false passes.
        assertFalse(app.getSharedPreferences(LocalString.APP_PRODUCT_NAME, Context.MODE_PRIVATE)
                .getBoolean(LocalString.IS_SELECT, true));
    }

    @Test
    public void linksOpenTheirPagesOnTheMainPageScreen() throws Exception {
        laiqiangLogin();
        String guid = "guid=" + DeviceUtil.getUUID(app);
        // Clicks queue their starts and assertPage takes them off in click order; reset-password
        // and 51job get the device id as params, register gets it in its URL and no params.
        click(R.id.tv_loss_psd);
        assertPage(ApiUser.reset_password(), guid);
        click(R.id.bt_register);
        assertPage(ApiUser.user_register(DeviceUtil.getUUID(app)), "");
        click(R.id.bt_51_login);
        assertPage(ApiUser.login_51job_page(), guid);
        // The screen is expected to be finishing once the 51job login page has been opened.
        assertTrue(login.isFinishing());
    }

    private void assertPage(String url, String params) throws Exception {
        Intent page = nextStartedActivity();
        assertEquals(MainPageWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra(LocalString.WEB_URL));
        assertEquals(params, page.getStringExtra(LocalString.WEB_PARAMS));
    }

    @Test
    public void cleanButtonsEmptyTheirFieldAndTouchHidesKeyboard() {
        laiqiangLogin();
        EditText password = login.findViewById(R.id.edit_password);
        // The clean button is hidden while the field is empty and shown once it has text.
        assertEquals(View.GONE, visibility(R.id.psd_clean));
        password.setText("secret");
        assertEquals(View.VISIBLE, visibility(R.id.psd_clean));
        click(R.id.psd_clean);
        assertEquals("", password.getText().toString());
        assertEquals(View.GONE, visibility(R.id.psd_clean));

        InputMethodManager im = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(password, 0);
        long now = SystemClock.uptimeMillis();
        // A touch down at (10, 10), passed straight to the activity, must close the soft keyboard
        // opened just before.
        login.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(shadowOf(im).isSoftInputVisible());
    }
}
