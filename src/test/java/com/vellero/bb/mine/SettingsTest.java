/*
 * Robolectric tests of the profile settings screen and the change password screen. The main test
 * opens settings from the Mine tab and raises the completion percentage in the title from 30 to 60
 * step by step through job title, address, expert fields and avatar. It then saves and checks the
 * Mine tab after a resume. Three helpers support this: done reads that title, shows compares an
 * ImageView's bitmap with ImageLoader's memory cache, and giveResult answers the screen's pending
 * result request with RESULT_OK. Other tests cover a profile that never loads and the inputs both
 * forms refuse.
 */
package com.vellero.bb.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.ui.activity.mine.ChooseDomainActivity;
import com.vellero.bb.ui.activity.mine.SettingsActivity;
import com.vellero.bb.ui.activity.mine.UpdatePwdActivity;
import com.vellero.bb.ui.widget.wheelview.WheelView;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Matches the whole title, fixed text included, around the given number; for example,
     * done(settings, 40) is true once the job title counts.
     */
    private static boolean done(Activity settings, int percent) {
        return title(settings).equals("个人资料（已完成" + percent + "%）");
    }

    /** Whether the image view shows the image ImageLoader loaded from url. */
    private static boolean shows(View image, String url) {
        // The key is matched by its prefix, the URL, and the cached bitmap is compared with the
        // drawn one by identity. The cast works only once the view holds a BitmapDrawable, which
        // is why callers poll this inside waitFor.
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        return cache.keys().stream().anyMatch(k -> k.startsWith(url)
                && cache.get(k) == ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
    }

    /** Hands the screen the result of what it started last for a result; returns that request. */
    private static Intent giveResult(Activity activity, String action, Intent result) {
        // Takes the oldest request not yet answered, so callers must answer in the order the
        // screen asked: the gallery pick first, then the crop.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        // Makes the requested screen look as if it returned RESULT_OK with the given intent;
        // Robolectric passes this to the screen's onActivityResult.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
        // The request is returned so the caller can check what the screen sent, such as the data
        // URI of the crop request.
        return asked.intent;
    }

    @Test
    public void settingsLoadScoreAddressFieldsAvatarAndSaveShowOnMineTab() throws Exception {
        Member me = signUpAndIn("setuser");
        ActivityController<MainActivity> mainController = MineTest.mineTab();
        MainActivity main = mainController.get();
        click(main, R.id.tv_mine_updateProfile);
        SettingsActivity settings = next(main, SettingsActivity.class);
        // The name field starts out as the sign-up username once the asynchronous profile load
        // ends.
        waitFor(() -> text(settings, R.id.et_settings_compellation).equals("setuser"));
        assertEquals(me.cellphone, text(settings, R.id.tv_settings_phone));
        // A newly signed-up member starts at 30 percent.
        assertTrue(done(settings, 30));

        // a field counts once the focus leaves it
        view(settings, R.id.et_settings_jobTitle).requestFocus();
        type(settings, R.id.et_settings_jobTitle, "PM");
        view(settings, R.id.et_settings_companyName).requestFocus();
        assertTrue(done(settings, 40));

        // the city wheel follows the province wheel once it stops
        click(settings, R.id.rl_settings_address);
        Dialog address = ShadowDialog.getLatestDialog();
        WheelView provinces = (WheelView) view(address, R.id.wv_update_address_province);
        WheelView cities = (WheelView) view(address, R.id.wv_update_address_city);
        // setSelection alone does not refresh the city wheel. The test waits for the province rows
        // to exist, then reports the idle scroll state by hand, which is when the cities follow.
        provinces.setSelection(2);
        waitFor(() -> provinces.getChildCount() > 0);
        provinces.onScrollStateChanged(provinces, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The first city row is read from the adapter, so it reflects the cities of province
        // position 2.
        assertEquals("杭州市", text(cities.getAdapter().getView(0, null, cities), R.id.tv_item_address_content));
        cities.setSelection(1);
        click(address, R.id.tv_update_address_confirm);
        // The row shows the province and city joined by one space, and the address raises the
        // total to 50.
        assertEquals("浙江省 宁波市", text(settings, R.id.tv_settings_address));
        assertTrue(done(settings, 50));
        // Reopening the dialog uses the same wheels, which must still be on positions 2 and 1;
        // cancel then leaves the address as it was.
        click(settings, R.id.rl_settings_address);
        assertEquals(2, provinces.getSelectedItemPosition());
        assertEquals(1, cities.getSelectedItemPosition());
        click(address, R.id.tv_update_address_cancel);

        // expert fields: none refused, at most 3
        click(settings, R.id.rl_setting_expertDomain);
        // The chooser is only recorded as started for a result. The test builds it from that
        // recorded intent and later passes its result back by hand.
        IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
        ChooseDomainActivity domains = Robolectric.buildActivity(ChooseDomainActivity.class, choose.intent).setup().get();
        ListView list = (ListView) view(domains, R.id.elv_domain_data);
        // The rows are clicked by position, so at least four must be loaded first.
        waitFor(() -> list.getAdapter().getCount() >= 4);
        // Saving with no field chosen is refused with a toast.
        clickTitleRight(domains);
        assertEquals(domains.getString(R.string.invalid_update_domain_emp_tip), toast());
        // The fourth tap is refused because of the limit, so positions 0 to 2 stay chosen and
        // three ids come back.
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i, i);
        }
        assertEquals(domains.getString(R.string.invalid_update_domain_tip), toast());
        clickTitleRight(domains);
        waitFor(domains::isFinishing);
        String picked = shadowOf(domains).getResultIntent().getStringExtra(ChooseDomainActivity.EXTRA_FIELD);
        assertEquals(3, picked.split(",").length);
        // Hands the chooser's own result code and intent to settings, as the platform would on
        // return.
        shadowOf(settings).receiveResult(choose.intent, shadowOf(domains).getResultCode(), shadowOf(domains).getResultIntent());
        assertEquals(picked, text(settings, R.id.tv_settings_expertDomain));
        assertTrue(done(settings, 60));

        // avatar: the gallery's pick goes to the crop, whose image is uploaded
        mountExternalStorage();
        // A real 8x8 PNG gives the gallery pick a file URI and gives the crop result a bitmap that
        // BitmapFactory can decode for its data extra.
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(settings, R.id.rl_settings_avator);
        clickInDialog(R.id.tv_update_avatar_gallery);
        // The answers come in the order the screen asks: the pick, then the crop. The crop request
        // must carry the picked file's URI.
        giveResult(settings, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = giveResult(settings, "com.android.camera.action.CROP", new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
        assertEquals(Uri.fromFile(png), crop.getData());
        // A non-empty avatar path on the server shows that the cropped image was uploaded.
        waitFor(() -> !call(me.auth, "account/profile").getAsJsonObject("profile").get("avatar_file").getAsString().isEmpty());
        String url = call(me.auth, "account/profile").getAsJsonObject("profile").get("avatar_file").getAsString();
        // Once the URL is known, the test waits until the settings avatar draws exactly that
        // cached image.
        waitFor(() -> shows(view(settings, R.id.iv_settings_avatar), url));

        // save: back on the Mine tab the new name shows
        type(settings, R.id.et_settings_compellation, "setuser2");
        clickTitleRight(settings);
        waitFor(settings::isFinishing);
        // The static flag is expected to be true after a save that changed both the name and the
        // avatar.
        assertTrue(SettingsActivity.IS_AVATAR_AND_COMPELLATION_CHANGED);
        // Resuming the same Mine tab must show the new name, job title, avatar and fields. The
        // fields are the chooser's comma list with the separator put back.
        mainController.pause().resume();
        waitFor(() -> text(main, R.id.tv_mine_username).equals("setuser2"));
        assertEquals("PM", text(main, R.id.tv_mine_jobtitle));
        assertEquals(picked.replace(',', '、'), text(main, R.id.tv_mine_domain));
        waitFor(() -> shows(view(main, R.id.iv_mine_avatar), url));
    }

    /** With no network the profile does not load: save and the address row do nothing. */
    @Test
    public void withoutTheProfileSaveAndAddressDoNothing() throws Exception {
        signUpAndIn("noprofile");
        // Only the profile path is cut off, so the screen opens but its profile never loads.
        offline("/api/account/profile");
        SettingsActivity settings = open(SettingsActivity.class);
        waitForToast(settings.getString(R.string.network_error_tip));
        type(settings, R.id.et_settings_compellation, "noprofile");
        clickTitleRight(settings);
        // Neither save nor the address row opens a dialog, and the screen stays open, while the
        // profile is missing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(settings, R.id.rl_settings_address);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void changePasswordStoresNewMemberAndOldPasswordNoLongerLogsIn() throws Exception {
        Member me = signUpAndIn("pwduser");
        UpdatePwdActivity pwd = open(UpdatePwdActivity.class);
        type(pwd, R.id.et_updatepwd_oldPwd, PASSWORD);
        type(pwd, R.id.et_updatepwd_newPwd, "newpass1");
        type(pwd, R.id.et_updatepwd_cpwd, "newpass1");
        click(pwd, R.id.btn_updatepwd_confirm);
        // A successful change closes the screen and shows the success toast.
        waitFor(pwd::isFinishing);
        assertEquals(pwd.getString(R.string.toast_updatepwd_success), toast());
        // A new auth value must replace the old one, both in memory and under the auth key in
        // shared preferences. The server must accept it on the account endpoint.
        assertNotEquals(me.auth, AuthUtil.getMember().auth);
        assertEquals(AuthUtil.getMember().auth, SPUtil.getString("auth"));
        assertEquals(0, post("account", "auth", AuthUtil.getMember().auth).get("error").getAsInt());

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_login_phone, me.cellphone);
        type(login, R.id.et_login_pwd, PASSWORD);
        // Earlier toasts are cleared so the wait below ends only on the login attempt's toast.
        ShadowToast.reset();
        click(login, R.id.btn_login_login);
        waitFor(() -> toast() != null);
        // The old password must be refused, since the login screen stays open; the new password
        // must sign in on the server.
        assertFalse(login.isFinishing());
        assertEquals(0, post("sign/in", "cellphone", me.cellphone, "password", "newpass1").get("error").getAsInt());
    }

    @Test
    public void refusedInputsKeepTheScreenAndTheLogin() throws Exception {
        Member me = signUpAndIn("refused");
        UpdatePwdActivity pwd = open(UpdatePwdActivity.class);
        // Each row lists the old password, the new one, the confirmation and the toast expected.
        // The first three rows are refused by checks on the screen, and the last by the server,
        // whose message is compared as it stands.
        String[][] cases = {{"", "newpass1", "newpass1", pwd.getString(R.string.invalid_pwd_emp_tip)},
                {PASSWORD, "abc", "abc", pwd.getString(R.string.invalid_pwd_tip)},
                {PASSWORD, "newpass1", "newpass2", pwd.getString(R.string.invalid_pwd_not_equal_tip)},
                {"wrong11", "newpass1", "newpass1", "原密码错误"}};
        for (String[] c : cases) {
            type(pwd, R.id.et_updatepwd_oldPwd, c[0]);
            type(pwd, R.id.et_updatepwd_newPwd, c[1]);
            type(pwd, R.id.et_updatepwd_cpwd, c[2]);
            click(pwd, R.id.btn_updatepwd_confirm);
            // The screen is kept open, so each case reuses it. The test waits for the toast
            // because the last case only answers after a server call.
            waitForToast(c[3]);
        }
        assertFalse(pwd.isFinishing());
        // No case may change the stored auth, and the old value must still be valid on the server.
        assertEquals(me.auth, AuthUtil.getMember().auth);
        assertEquals(0, post("account", "auth", me.auth).get("error").getAsInt());

        // a name the pattern refuses is not saved
        SettingsActivity settings = open(SettingsActivity.class);
        waitFor(() -> done(settings, 30));
        // The email is valid and only the name breaks the pattern. The unchanged email on the
        // server shows that nothing was saved.
        type(settings, R.id.et_settings_email, "a@b.cn");
        type(settings, R.id.et_settings_compellation, "a b");
        clickTitleRight(settings);
        assertEquals(settings.getString(R.string.invalid_name_tip), toast());
        assertFalse(settings.isFinishing());
        assertEquals("", call(me.auth, "account/profile").getAsJsonObject("profile").get("email").getAsString());
    }
}
