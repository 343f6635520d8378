/*
 * Builds the signed-in member's own profile page. It requests the account, fills the profile views
 * from the reply, and sends taps to other screens, dialogs, logout, cache clearing and an update
 * check. initView binds the views that setListener, the reply handler and onClick later use, so it
 * has to run before them. loadData is started from processLogic and again from every onResume, so
 * the profile is fetched anew each time the screen comes back. mMine keeps the last successful
 * reply and stays null until one arrives, and onClick checks for that before using it.
 */
package com.vellero.bb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.resp.Mine;
import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.ui.activity.homepage.HisAnswerActivity;
import com.vellero.bb.ui.activity.homepage.HisQuestionActivity;
import com.vellero.bb.ui.activity.mine.DraftsActivity;
import com.vellero.bb.ui.activity.mine.InviteCodeActivity;
import com.vellero.bb.ui.activity.mine.SettingsActivity;
import com.vellero.bb.ui.activity.mine.UpdatePwdActivity;
import com.vellero.bb.ui.dialog.ClearCacheDialog;
import com.vellero.bb.ui.dialog.ConfirmDialog;
import com.vellero.bb.ui.dialog.NegativePositiveCalllback;
import com.vellero.bb.util.AnswerDraftsUtil;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.Logger;
import com.vellero.bb.util.QuestionDraftsUtil;
import com.vellero.bb.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MineFragment extends BaseFragment {

    private TextView mCacheTv;
    private ImageView mAvatarIv;
    private TextView mDomainTv;
    // 职位
    private TextView mJobtitleTv;
    private TextView mCompanyTv;
    private TextView mAgreeTv;
    private TextView mLetterTv;
    private TextView mUsername;
    private TextView mMineAnswer;
    private TextView mMineQuestion;

    /**
     * Last account reply received by loadData; null until the first success, and replaced on each
     * later one.
     */
    private Mine mMine;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_mine);
        mCacheTv = (TextView) getViewById(R.id.tv_mine_cache);
        mAvatarIv = (ImageView) getViewById(R.id.iv_mine_avatar);
        mDomainTv = (TextView) getViewById(R.id.tv_mine_domain);
        mJobtitleTv = (TextView) getViewById(R.id.tv_mine_jobtitle);
        mCompanyTv = (TextView) getViewById(R.id.tv_mine_company);
        mAgreeTv = (TextView) getViewById(R.id.tv_mine_agree);
        mLetterTv = (TextView) getViewById(R.id.tv_mine_letter);
        mUsername = (TextView) getViewById(R.id.tv_mine_username);
        mMineAnswer = (TextView) getViewById(R.id.tv_mine_answer);
        mMineQuestion = (TextView) getViewById(R.id.tv_mine_question);
    }

    @Override
    protected void setListener() {
        // The question and answer count views are click targets too; onClick tells every
        // registered view apart only by its id.
        getViewById(R.id.tv_mine_drafts).setOnClickListener(this);
        getViewById(R.id.tv_mine_updateProfile).setOnClickListener(this);
        getViewById(R.id.tv_mine_updatePwd).setOnClickListener(this);
        getViewById(R.id.tv_mine_inviteCode).setOnClickListener(this);
        getViewById(R.id.rl_mine_clearCache).setOnClickListener(this);
        getViewById(R.id.tv_mine_logout).setOnClickListener(this);
        getViewById(R.id.tv_mine_checkVersion).setOnClickListener(this);
        mLetterTv.setOnClickListener(this);
        getViewById(R.id.tv_mine_question).setOnClickListener(this);
        getViewById(R.id.tv_mine_answer).setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        loadData();
    }

    private void loadData() {
        Log.i(TAG, "loadData");
        // Each call sends a new account request. Only onSucess is overridden here, so a failed
        // request leaves the views as the previous success set them.
        ApiClient.getAccount(new BBApiRespHandler<Mine>(mActivity, mActivity, false) {

            @Override
            protected void onSucess(Mine content, String msg) {
                // A reply that comes after the screen was left or made again has nothing to show.
                if (!isAdded()) {
                    return;
                }
                mMine = content;

                ImageLoader.getInstance().displayImage(mMine.profile.avatar_file, mAvatarIv, App.getAvatarImgOptions());// 加载头像
                // Joins the goodat titles with the 、 separator. Titles A and B first build "A、B、",
                // and cutting the last character gives "A、B". An empty list stays the empty
                // string, and the length check keeps it from being cut.
                String domain = "";
                for (int i = 0; i < mMine.profile.goodat.size(); i++) {
                    domain += mMine.profile.goodat.get(i).title + "、";
                }
                if (domain.length() > 0) {
                    domain = domain.substring(0, domain.length() - 1);
                }
                mDomainTv.setText(domain);
                mJobtitleTv.setText(mMine.profile.position);
                mCompanyTv.setText(mMine.profile.company);
                // Each count is formatted into its string resource's pattern, so each of these
                // resources must take one argument that fits the field's type.
                mAgreeTv.setText(String.format(getString(R.string.param_get_agree_count), mMine.profile.agree_count));
                mUsername.setText(mMine.profile.username);
                mMineQuestion.setText(String.format(getString(R.string.mine_question), mMine.profile.question_count));
                mMineAnswer.setText(String.format(getString(R.string.mine_answer), mMine.profile.answer_count));
                // When the loaded account is the signed-in member, the letter button is hidden
                // with INVISIBLE, which keeps its space in the layout.
                if (mMine.member.uid == AuthUtil.getMember().uid) {
                    mLetterTv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A letter tap only shows the no-message-to-yourself toast, and only once the account
            // has loaded; before that the tap does nothing.
            case R.id.tv_mine_letter:
                if (mMine != null) {
                    ToastUtil.show(R.string.no_send_info_to_self);
                }
                break;
            case R.id.tv_mine_question:
                // Both lists are opened for the signed-in member's uid from AuthUtil rather than
                // the uid in mMine, so they can be opened before the account reply arrives.
                Intent intent = new Intent(mActivity, HisQuestionActivity.class);
                intent.putExtra("EXTRA_UID", AuthUtil.getMember().uid);
                mActivity.forward(intent);
                break;
            case R.id.tv_mine_answer:
                Intent answersIntent = new Intent(mActivity, HisAnswerActivity.class);
                answersIntent.putExtra("EXTRA_UID", AuthUtil.getMember().uid);
                // The loaded profile's name; before the account request has succeeded, the
                // signed-in member's.
                answersIntent.putExtra("EXTRA_USERNAME", mMine != null ? mMine.profile.username : AuthUtil.getMember().name);
                mActivity.forward(answersIntent);
                break;
            case R.id.tv_mine_drafts:
                mActivity.forward(DraftsActivity.class);
                break;
            case R.id.tv_mine_updateProfile:
                mActivity.forward(SettingsActivity.class);
                break;
            case R.id.tv_mine_updatePwd:
                mActivity.forward(UpdatePwdActivity.class);
                break;
            case R.id.tv_mine_inviteCode:
                mActivity.forward(InviteCodeActivity.class);
                break;
            case R.id.rl_mine_clearCache:
                clearCache();
                break;
            case R.id.tv_mine_checkVersion:
                checkNewVersion();
                break;
            case R.id.tv_mine_logout:
                // Logging out needs confirmation. The negative button does nothing here, and the
                // positive one calls AuthUtil.logout before leaving for LoginActivity with
                // backwardAndFinish.
                final ConfirmDialog logoutDialog = new ConfirmDialog(mActivity, R.string.cancel, R.string.confirm);
                logoutDialog.setMsg(R.string.confirm_logout_tip);
                logoutDialog.setBtnCallback(new NegativePositiveCalllback() {

                    @Override
                    public void onNegative() {}

                    @Override
                    public void onPositive(Object result) {
                        AuthUtil.logout();
                        mActivity.backwardAndFinish(LoginActivity.class);
                    }
                });
                logoutDialog.show();
                break;
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // The question and answer drafts are cleared as soon as the row is tapped, before
        // ClearCacheDialog is shown; this method asks for no confirmation.
        QuestionDraftsUtil.clearQuestion();
        AnswerDraftsUtil.clearAnswer();
        ClearCacheDialog cacheDialog = new ClearCacheDialog(mActivity);
        cacheDialog.show();
    }

    private void checkNewVersion() {
        // 检测更新
        Logger.i(TAG, "检测新版本");
        //友盟更新
        UmengUpdateAgent.setDefault();
        //true 增量更新 false 普通更新
        UmengUpdateAgent.setDeltaUpdate(false);
        //不自动弹出更新对话框
        UmengUpdateAgent.setUpdateAutoPopup(false);
        //只在wifi下检查更新
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Any status other than the three handled ones shows nothing.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
                        break;
                    case 1: // has no update
                        ToastUtil.show(R.string.toast_already_latest_version);
                        break;
                    case 2: // none wifi
                        ToastUtil.show(R.string.toast_check_version_nowifi);
                        break;
                }
            }
        });
        UmengUpdateAgent.update(mActivity);
    }
}
