/*
 * Robolectric tests of the Mine tab of the main screen. They check the profile fields, that the
 * profile reloads on resume, and that each entry row opens its screen. They also cover the answers
 * entry without network, the invite code list with its copy action, and clearing the cache along
 * with the version check. Each test creates its member and server data through the static Backend
 * helpers before building MainActivity, so the first load already sees that data. SettingsTest
 * also calls mineTab, so both files depend on what it returns: a set-up MainActivity with the mine
 * tab already clicked.
 */
package com.vellero.bb.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellero.bb.R;
import com.vellero.bb.model.Member;
import com.vellero.bb.ui.activity.MainActivity;
import com.vellero.bb.ui.activity.homepage.HisAnswerActivity;
import com.vellero.bb.ui.activity.homepage.HisQuestionActivity;
import com.vellero.bb.ui.activity.mine.DraftsActivity;
import com.vellero.bb.ui.activity.mine.InviteCodeActivity;
import com.vellero.bb.ui.activity.mine.SettingsActivity;
import com.vellero.bb.ui.activity.mine.UpdatePwdActivity;
import com.vellero.bb.util.AnswerDraftsUtil;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.QuestionDraftsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import static com.vellero.bb.Backend.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Runs MainActivity through setup and then clicks the mine radio button. It returns the
     * controller rather than the activity so callers can pause and resume the same instance.
     */
    static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rb_main_mine);
        return main;
    }

    @Test
    public void mineTabShowsProfileRefreshesOnResumeAndOpensEachEntry() throws Exception {
        // The profile, two field ids and one question are all saved on the server before the
        // screen exists, so the tab's first load must show every one of them.
        Member me = signUpAndIn("mineuser");
        call(me.auth, "account/profilesave", "position", "PM", "company", "Acme");
        call(me.auth, "account/fieldsave", "fieldlist", "1,2");
        ask(me.auth, "mine question one", "", "1");
        ActivityController<MainActivity> controller = mineTab();
        MainActivity main = controller.get();
        // The profile loads asynchronously, so the test polls on the username first. The other
        // text views are then asserted directly, since they are expected from the same load.
        waitFor(() -> text(main, R.id.tv_mine_username).equals("mineuser"));
        assertEquals("PM", text(main, R.id.tv_mine_jobtitle));
        assertEquals("Acme", text(main, R.id.tv_mine_company));
        // The pattern checks for exactly two names joined by one separator, matching the two ids
        // sent in fieldlist. The names themselves are not checked.
        assertTrue(text(main, R.id.tv_mine_domain).matches("[^、]+、[^、]+"));
        // The counts follow the seeding: nothing agreed, one question from the ask call above, and
        // no answers.
        assertEquals("获得0个赞同", text(main, R.id.tv_mine_agree));
        assertEquals("我的提问 1", text(main, R.id.tv_mine_question));
        assertEquals("我的回答 0", text(main, R.id.tv_mine_answer));
        assertEquals(View.INVISIBLE, view(main, R.id.tv_mine_letter).getVisibility());

        // an edit made elsewhere shows when the tab comes back
        call(me.auth, "account/profilesave", "position", "CTO");
        // Pausing and resuming the same controller, instead of building a new activity, checks
        // that the tab fetches the profile again when it resumes.
        controller.pause().resume();
        waitFor(() -> text(main, R.id.tv_mine_jobtitle).equals("CTO"));

        // The entries array and the screens list are parallel: entry i must open screens.get(i).
        // Reordering one without the other makes the loop fail.
        int[] entries = {R.id.tv_mine_drafts, R.id.tv_mine_updateProfile, R.id.tv_mine_updatePwd,
                R.id.tv_mine_inviteCode, R.id.tv_mine_question, R.id.tv_mine_answer};
        List<Class<? extends Activity>> screens = Arrays.asList(DraftsActivity.class, SettingsActivity.class,
                UpdatePwdActivity.class, InviteCodeActivity.class, HisQuestionActivity.class, HisAnswerActivity.class);
        Activity screen = null;
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            // When the loop ends, screen holds the last screen opened, which is the answers
            // screen.
            screen = next(main, screens.get(i));
        }
        // The value is copied into an effectively final local so the waitFor lambda can capture
        // it.
        Activity answers = screen;
        waitFor(() -> title(answers).equals("我的回答"));
        // The username extra is what tells the answers screen whose answers to list, and here it
        // must be the member's own name.
        assertEquals("mineuser", answers.getIntent().getStringExtra(HisAnswerActivity.EXTRA_USERNAME));
    }

    /** With no network the profile does not load; the answers entry still opens, under the member's name. */
    @Test
    public void answersEntryOpensBeforeTheProfileHasLoaded() throws Exception {
        signUpAndIn("offlineuser");
        // Only paths under the account API are cut off, after sign-up has already succeeded, so
        // the stored member stays signed in.
        offline("/api/account");
        MainActivity main = mineTab().get();
        // The network error toast shows that the profile request failed before the entry is
        // tapped.
        waitForToast(main.getString(R.string.network_error_tip));
        click(main, R.id.tv_mine_answer);
        // The name can only come from the stored member, because the profile response never
        // arrived.
        assertEquals("offlineuser", started(main, HisAnswerActivity.class).getStringExtra(HisAnswerActivity.EXTRA_USERNAME));
    }

    @Test
    public void inviteCodesCopyUnusedAndShowWhoUsedTheOthers() throws Exception {
        Member owner = register("codeowner");
        // The owner's first invitation code is read from the server and then spent by a second
        // registration. As a result, one of the owner's codes is used and one is not.
        String used = call(owner.auth, "account/invitation").getAsJsonArray("invitation")
                .get(0).getAsJsonObject().get("invitation_code").getAsString();
        register("codeuser", used);
        // This makes the owner the stored member, so the invite code screen requests the owner's
        // codes.
        AuthUtil.updateMember(owner);

        InviteCodeActivity activity = open(InviteCodeActivity.class);
        RecyclerView list = (RecyclerView) view(activity, R.id.rv_invite_code_content);
        // The test waits until both rows are laid out before reading their child views.
        waitFor(() -> list.getChildCount() == 2);
        // The used code is expected in the first row, so this relies on the order the server
        // returns.
        View usedRow = list.getChildAt(0);
        View freeRow = list.getChildAt(1);
        assertEquals(used, text(usedRow, R.id.tv_item_invite_code_left));
        assertEquals("已使用", text(usedRow, R.id.tv_item_invite_code_center));
        assertEquals("codeuser", text(usedRow, R.id.tv_item_invite_code_right));
        // On a used row the right column shows who used the code. Tapping it must not copy
        // anything, so no toast appears.
        click(usedRow, R.id.tv_item_invite_code_right);
        assertNull(toast());
        assertEquals("复制", text(freeRow, R.id.tv_item_invite_code_right));
        click(freeRow, R.id.tv_item_invite_code_right);
        assertEquals(activity.getString(R.string.toast_invitecode_already_copy), toast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the code text shown in the unused row.
        assertEquals(text(freeRow, R.id.tv_item_invite_code_left), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clearCacheDropsDraftsAndImagesAndVersionCheckSaysLatest() throws Exception {
        signUpAndIn("cacheuser");
        // Both a question draft and an answer draft exist before the tab opens.
        QuestionDraftsUtil.saveQuestionTitle("draft title");
        AnswerDraftsUtil.saveAnswerQuestionId(4);
        AnswerDraftsUtil.saveAnswer("draft answer");
        ImageLoader loader = ImageLoader.getInstance();
        // The memory cache entry is put directly under a plain key, so its removal can be checked
        // without any image load.
        loader.getMemoryCache().put("cached_1x1", Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
        String url = "http://example.invalid/a.png";
        // Three bytes are saved to the disk cache under the URL. Nothing is downloaded; the URL
        // only serves as the cache key.
        loader.getDiskCache().save(url, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(loader.getDiskCache().get(url).exists());
        MainActivity main = mineTab().get();

        // The drafts are gone as soon as the row is clicked, before the dialog is answered. Only
        // the image caches wait for the confirm button.
        click(main, R.id.rl_mine_clearCache);
        assertFalse(QuestionDraftsUtil.isHaveQuestion());
        assertFalse(AnswerDraftsUtil.isHaveAnswer());
        clickInDialog(R.id.btn_clear_cache_confirm);
        assertNull(loader.getMemoryCache().get("cached_1x1"));
        assertFalse(loader.getDiskCache().get(url).exists());
        assertEquals(main.getString(R.string.toast_clear_cache_success), toast());

        click(main, R.id.tv_mine_checkVersion);
        // The version check answers asynchronously, so the test waits for its toast instead of
        // reading it at once.
        waitForToast(main.getString(R.string.toast_already_latest_version));
    }
}
