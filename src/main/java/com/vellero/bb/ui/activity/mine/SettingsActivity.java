/*
 * Edits the signed-in member's profile. loadData fetches Settings from ApiClient and fills the
 * fields. The title bar's right button, or the GO key on the last field, sends the fields back
 * through saveSettings, and a successful save closes the screen. Address, expert domain and avatar
 * are edited outside the text fields: a reused address dialog writes into the loaded profile,
 * ChooseDomainActivity returns a text, and the avatar goes from camera or gallery to the system
 * crop screen, then to a JPEG file, then to a multipart upload on a background thread. mSettings
 * stays null until the load succeeds, and it gates saving, the address dialog and the progress
 * count; every edit path ends in onFocusChange, which recounts the filled fields and rewrites the
 * title with a completion percentage.
 */
package com.vellero.bb.ui.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.google.gson.Gson;
import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.engine.ApiClient;
import com.vellero.bb.engine.BBApiRespHandler;
import com.vellero.bb.model.AuthModel;
import com.vellero.bb.model.City;
import com.vellero.bb.model.Province;
import com.vellero.bb.model.resp.Settings;
import com.vellero.bb.model.resp.UpdateAvatarResp;
import com.vellero.bb.ui.activity.BaseActivity;
import com.vellero.bb.ui.dialog.UpdateAddressDialog;
import com.vellero.bb.ui.dialog.UpdateAvatarDialog;
import com.vellero.bb.util.AuthUtil;
import com.vellero.bb.util.IntentUtil;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.PatternUtil;
import com.vellero.bb.util.StorageUtil;
import com.vellero.bb.util.ToastUtil;
import com.vellero.netengine.OKVolley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Request codes that onActivityResult uses to tell the camera, gallery, crop and expert-domain
     * results apart, so each must stay distinct.
     */
    private static final int REQUESTCODE_CHOOSE_BY_PHOTOGRAPH = 1000;
    private static final int REQUESTCODE_CHOOSE_BY_GALLERY = 1001;
    private static final int REQUESTCODE_CROP = 1002;
    private static final int REQUESTCODE_EXPERTDOMAIN = 1003;
    /**
     * 标志用户是否修改了头像或姓名
     */
    public static boolean IS_AVATAR_AND_COMPELLATION_CHANGED = false;
    private ImageView mAvatarIv;
    private EditText mCompellationEt;
    private TextView mPhoneTv;
    private EditText mJobTitleEt;
    private EditText mCompanyNameEt;
    private TextView mExpertDomainTv;
    private EditText mEmailEt;
    private TextView mAddressTv;
    private EditText mRepresentativeWorksEt;
    private EditText mGraduationSchoolEt;
    private EditText mWeixin;

    /**
     * Profile as loaded from the server. saveSettings sends its province and city, which the
     * address dialog overwrites, while every other value is read from the views.
     */
    private Settings mSettings;

    /**
     * 修改头像对话框
     */
    private UpdateAvatarDialog mUpdateAvatarDialog;

    /**
     * 修改地址对话框
     */
    private UpdateAddressDialog mUpdateAddressDialog;

    /**
     * 拍照保存的图片名字
     */
    private String mImgName = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The view lookups below rely on this layout being set first.
        setContentView(R.layout.activity_settings);

        mTitlebar = (BGATitlebar) getViewById(R.id.titlebar);
        mAvatarIv = (ImageView) getViewById(R.id.iv_settings_avatar);
        mCompellationEt = (EditText) getViewById(R.id.et_settings_compellation);
        mPhoneTv = (TextView) getViewById(R.id.tv_settings_phone);
        mJobTitleEt = (EditText) getViewById(R.id.et_settings_jobTitle);
        mCompanyNameEt = (EditText) getViewById(R.id.et_settings_companyName);
        mEmailEt = (EditText) getViewById(R.id.et_settings_email);
        mAddressTv = (TextView) getViewById(R.id.tv_settings_address);
        mRepresentativeWorksEt = (EditText) getViewById(R.id.et_settings_representativeWorks);
        mGraduationSchoolEt = (EditText) getViewById(R.id.et_settings_graduationSchool);
        mExpertDomainTv = (TextView) getViewById(R.id.tv_settings_expertDomain);
        mWeixin = (EditText) getViewById(R.id.et_settings_weixin);
    }

    @Override
    protected void setListener() {
        // The left button leaves through onBackPressed and the right one saves; saving closes the
        // screen only once the server's success callback runs.
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                onBackPressed();
            }

            @Override
            public void onClickRightCtv() {
                saveSettings();
            }
        });

        getViewById(R.id.rl_settings_avator).setOnClickListener(this);
        getViewById(R.id.rl_setting_expertDomain).setOnClickListener(this);
        getViewById(R.id.rl_settings_address).setOnClickListener(this);

        // GO on the last field saves, like the right title button. Returning true consumes every
        // editor action, including ones other than GO.
        mGraduationSchoolEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    saveSettings();
                }
                return true;
            }
        });

        // Each text field recounts the completion title on every focus change, gained or lost, so
        // leaving a field after editing updates the percentage. The address and expert-domain
        // views are not listed because their own result paths call onFocusChange.
        mCompellationEt.setOnFocusChangeListener(this);
        mJobTitleEt.setOnFocusChangeListener(this);
        mCompanyNameEt.setOnFocusChangeListener(this);
        mWeixin.setOnFocusChangeListener(this);
        mEmailEt.setOnFocusChangeListener(this);
        mRepresentativeWorksEt.setOnFocusChangeListener(this);
        mGraduationSchoolEt.setOnFocusChangeListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        loadData();
    }

    private void loadData() {
        ApiClient.getSettings(new BBApiRespHandler<Settings>(this, this, true) {
            @Override
            protected void onSucess(Settings content, String msg) {
                mSettings = content;

                // Runs only after a successful load. Until then mSettings is null, and
                // saveSettings and the address dialog do nothing.
                ImageLoader.getInstance().displayImage(mSettings.profile.avatar_file, mAvatarIv, App.getAvatarImgOptions());
                mCompellationEt.setText(mSettings.profile.compellation);
                // Puts the cursor after the loaded name.
                mCompellationEt.setSelection(mSettings.profile.compellation.length());
                mPhoneTv.setText(mSettings.profile.mobile);
                mJobTitleEt.setText(mSettings.profile.position);
                mCompanyNameEt.setText(mSettings.profile.company);
                mEmailEt.setText(mSettings.profile.email);
                mWeixin.setText(mSettings.profile.weixin_settings);
                mAddressTv.setText(mSettings.profile.province + " " + mSettings.profile.city);
                mRepresentativeWorksEt.setText(mSettings.profile.homepage);
                mGraduationSchoolEt.setText(mSettings.profile.school_name);

                // Each goodat title gets a trailing comma. For example, the titles Design and Code
                // give "Design,Code,", which the next step trims to "Design,Code"; an empty list
                // stays "" and is left as is.
                String filedNames = "";
                for(int i = 0; i < mSettings.profile.goodat.size(); i++) {
                    filedNames += mSettings.profile.goodat.get(i).title + ",";
                }

                // 去掉末尾的逗号
                final String finalFiledNames = filedNames.isEmpty() ? filedNames : filedNames.substring(0, filedNames.length() - 1);
                mExpertDomainTv.setText(finalFiledNames);

                // Fills the progress title now that mSettings is set. The null view is fine
                // because onFocusChange never reads its arguments.
                onFocusChange(null, false);
            }
        });
    }

    private void saveSettings() {
        final String complellation = mCompellationEt.getText().toString().trim();
        // An invalid name, or a profile not loaded yet, stops the save here. Email and the other
        // fields are sent unchecked.
        if (mSettings == null || !PatternUtil.checkName(complellation)) {
            return;
        }

        KeyboardUtil.closeKeyboard(this);
        // Province and city come from mSettings rather than the address text view, so they carry
        // any dialog choice. Email is sent untrimmed, while the other text fields are trimmed.
        ApiClient.saveSettings(mSettings.profile.province, mSettings.profile.city, mEmailEt.getText().toString(),
                mJobTitleEt.getText().toString().trim(), complellation, mCompanyNameEt.getText().toString().trim(),
                mRepresentativeWorksEt.getText().toString().trim(), mGraduationSchoolEt.getText().toString().trim(),
                mWeixin.getText().toString().trim(), new BBApiRespHandler<AuthModel>(this, this, true) {
            @Override
            protected void onSucess(AuthModel content, String msg) {
                // Compares against the name as loaded. Only a changed name (or a new avatar) sets
                // the static flag, which stays set until other code clears it.
                if (!mSettings.profile.compellation.equals(complellation)) {
                    IS_AVATAR_AND_COMPELLATION_CHANGED = true;
                }

                // Leaving happens here, so the screen closes only when this success callback runs.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every exit, including the title bar's left button, goes through backward().
        backward();
    }

    /**
     * Builds a two-part title: the settings title in dark, 17-size bold, followed by the progress
     * text in light, 14-size normal. For progress 40, the second part is settings_finish_progress
     * formatted with 40.
     */
    private void setTitleText(int progress) {
        // Resets the paint's typeface so that only the StyleSpans decide which part is bold.
        mTitlebar.getTitleCtv().getPaint().setTypeface(Typeface.DEFAULT); // 取消设置的粗体
        String settingsTitle = getString(R.string.settings_title);
        String settingsProgress = String.format(getString(R.string.settings_finish_progress), progress);
        // All span ranges split at settingsTitle.length(): [0, that) is the title and [that, end)
        // is the progress text.
        SpannableString titleSs = new SpannableString(settingsTitle + settingsProgress);
        titleSs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_dark)), 0, settingsTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSs.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.textSize_17), false), 0,
                settingsTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSs.setSpan(new StyleSpan(Typeface.BOLD), 0, settingsTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_light)), settingsTitle.length(),
                titleSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSs.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.textSize_14), false),
                settingsTitle.length(), titleSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSs.setSpan(new StyleSpan(Typeface.NORMAL), settingsTitle.length(), titleSs.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitlebar.setTitleText(titleSs);
    }

    @Override
    public void onClick(View v) {
        // Routes the three tappable rows registered in setListener.
        switch (v.getId()) {
            case R.id.rl_settings_avator:
                showUpdateAvatarDialog();
                break;
            case R.id.rl_setting_expertDomain:
                // The chosen domains come back in onActivityResult as the EXTRA_FIELD string under
                // REQUESTCODE_EXPERTDOMAIN.
                startActivityForResult(new Intent(this, ChooseDomainActivity.class), REQUESTCODE_EXPERTDOMAIN);
                executeForwardAnim();
                break;
            case R.id.rl_settings_address:
                showUpdateAddressDialog();

                break;
        }
    }

    private void showUpdateAddressDialog() {
        // The dialog starts from the loaded address and writes into it.
        if (mSettings == null) {
            return;
        }
        // The dialog and its delegate are built once and reused on later taps.
        if (mUpdateAddressDialog == null) {
            mUpdateAddressDialog = new UpdateAddressDialog(this);
            mUpdateAddressDialog.setDelegate(new UpdateAddressDialog.UpdateAddressDialogDelegate() {
                @Override
                public void updateAddressConfirm(Province province, City city) {
                    // Changes only the in-memory profile; nothing reaches the server until
                    // saveSettings.
                    mSettings.profile.province = province.name;
                    mSettings.profile.city = city.name;
                    mAddressTv.setText(province.name + " " + city.name);
                    onFocusChange(null, false);
                }
            });
        }

        mUpdateAddressDialog.show(mSettings.profile.province, mSettings.profile.city);
    }

    private void showUpdateAvatarDialog() {
        // Built once; its delegate starts either the gallery or the camera activity.
        if (null == mUpdateAvatarDialog) {
            mUpdateAvatarDialog = new UpdateAvatarDialog(this);
            mUpdateAvatarDialog.setDelegate(new UpdateAvatarDialog.UpdateAvatarDialogDelegate() {
                @Override
                public void chooseByGallery() {
                    startActivityForResult(IntentUtil.getGalleryIntent(), REQUESTCODE_CHOOSE_BY_GALLERY);
                    executeForwardAnim();
                }

                @Override
                public void chooseByPhotograph() {
                    // A fresh name is made before each shot so the camera writes to a new file in
                    // the image directory; onActivityResult rebuilds that path from mImgName.
                    generateImgName();
                    Intent intent = IntentUtil.getPhotographIntent(new File(
                            StorageUtil.getImageDir(), mImgName));
                    startActivityForResult(intent, REQUESTCODE_CHOOSE_BY_PHOTOGRAPH);
                }
            });
        }
        mUpdateAvatarDialog.show();
    }

    private void generateImgName() {
        // 获取当前系统时间戳，作为照片文件名
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        mImgName = "IMG_" + timeStamp + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results go on, so a cancelled pick, photo or crop changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUESTCODE_CHOOSE_BY_PHOTOGRAPH) {
            // 从相机中获取信息裁剪
            File file = new File(StorageUtil.getImageDir(), mImgName);
            // The photo is read back from the file the camera was told to write, then handed to
            // the crop screen.
            Uri uri = Uri.fromFile(file);
            startPhotoZoom(uri);
        } else if (requestCode == REQUESTCODE_CHOOSE_BY_GALLERY) {
            // 从图片库中获取信息, 裁剪
            startPhotoZoom(data.getData());
        } else if (requestCode == REQUESTCODE_CROP) {
            // The crop result is written to a file before upload; a null file means nothing could
            // be written, and a toast is shown instead.
            File avatarFile = saveAvatarToFile(data);

            if (avatarFile != null) {
                updateAvatar(avatarFile);
            } else {
                ToastUtil.show(R.string.toast_update_avatar_failure);
            }
        } else if (requestCode == REQUESTCODE_EXPERTDOMAIN) {
            // Shows the domain text from ChooseDomainActivity and recounts progress, since this
            // view has no focus listener.
            mExpertDomainTv.setText(data.getStringExtra("EXTRA_FIELD"));
            onFocusChange(null, false);
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square 200 by 200 image. Because return-data is set,
        // the bitmap comes back in the result extras, where saveAvatarToFile reads it under the
        // key data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUESTCODE_CROP);
    }

    private File saveAvatarToFile(Intent data) {
        File avatorFile = null;
        if (data != null) {
            Bitmap bit = data.getExtras().getParcelable("data");
            OutputStream stream = null;
            // Gallery picks never set mImgName, so a name is made here. After a camera shot the
            // same name is reused, and the cropped image replaces the original photo.
            if("".equals(mImgName)) {
                generateImgName();
            }
            avatorFile = new File(StorageUtil.getImageDir(), mImgName);

            // An older file with the same name is removed before writing.
            if (avatorFile.exists()) {
                avatorFile.delete();
            }

            try {
                stream = new FileOutputStream(avatorFile);
                // Without a bitmap, or if writing fails, null is returned, so no empty or partial
                // file is uploaded.
                bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (Exception e) {
                e.printStackTrace();
                avatorFile = null;
            } finally {
                // The stream is closed on both the success and the failure path. A failure while
                // closing is only logged and keeps the returned file.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return avatorFile;
    }

    private void updateAvatar(final File avatarFile) {
        // Runs the upload off the main thread. onPreExecute and onPostExecute run on the main
        // thread and own the loading dialog.
        new AsyncTask<Void, Void, UpdateAvatarResp>() {

            private ProgressDialog mLoadingDialog;

            @Override
            protected void onPreExecute() {
                mLoadingDialog = new ProgressDialog(SettingsActivity.this);
                // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses
                // it.
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setMessage(App.getInstance().getString(R.string.loading_data_tip));
                mLoadingDialog.show();
            }

            @Override
            protected UpdateAvatarResp doInBackground(Void... params) {
                try {
                    // A multipart form with the member's auth value and the cropped file under the
                    // avatar part.
                    RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                            .addFormDataPart("auth", AuthUtil.getMember().auth)
                            .addFormDataPart("avatar", "avatar.png", RequestBody.create(MediaType.parse("image/png"), avatarFile)).build();
                    Request request = new Request.Builder()
                            .url(System.getProperty("bb.avatar.url", "https://socket.app.example/1.02/api/account/avatarsave"))
                            .post(requestBody).build();

                    // A synchronous call, which can run here because doInBackground is off the
                    // main thread.
                    Response response = OKVolley.getOkHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        // A successful body is parsed with Gson into UpdateAvatarResp. Any other
                        // status closes the body and returns null, as does any thrown exception.
                        return new Gson().fromJson(response.body().string(), UpdateAvatarResp.class);
                    }
                    response.body().close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(UpdateAvatarResp updateAvatarResp) {
                // Dismissed first, whatever the outcome.
                mLoadingDialog.dismiss();

                // Success needs both a parsed response and error equal to 0. The static flag is
                // then raised, and the avatar is shown from the URL the server returned rather
                // than from the local file.
                if (updateAvatarResp != null && updateAvatarResp.error == 0) {
                    IS_AVATAR_AND_COMPELLATION_CHANGED = true;
                    ImageLoader.getInstance().displayImage(updateAvatarResp.data.url, mAvatarIv, App.getAvatarImgOptions());
                } else {
                    ToastUtil.show("修改头像失败");
                }
            }
        }.execute();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mSettings != null) {
            // Starts at 2 and adds one for each filled item among eight checks, so the title shows
            // 20 to 100. Name and email count only if they are also valid. For example, with name,
            // job title and address filled and the rest empty, itemCount is 5 and the title shows
            // 50.
            int itemCount = 2;
            if (!TextUtils.isEmpty(mCompellationEt.getText().toString()) && PatternUtil.validateName(mCompellationEt.getText().toString().trim())) {
                itemCount++;
            }
            if (!TextUtils.isEmpty(mJobTitleEt.getText().toString())) {
                itemCount++;
            }
            if (!TextUtils.isEmpty(mCompanyNameEt.getText().toString())) {
                itemCount++;
            }
            if (!TextUtils.isEmpty(mExpertDomainTv.getText().toString())) {
                itemCount++;
            }
            if (!TextUtils.isEmpty(mEmailEt.getText().toString()) && PatternUtil.validateEmail(mEmailEt.getText().toString().trim())) {
                itemCount++;
            }
            if (!TextUtils.isEmpty(mAddressTv.getText().toString().trim())) {
                itemCount++;
            }
            if (!TextUtils.isEmpty(mRepresentativeWorksEt.getText().toString().trim())) {
                itemCount++;
            }
            if (!TextUtils.isEmpty(mGraduationSchoolEt.getText().toString().trim())) {
                itemCount++;
            }
            setTitleText(itemCount * 10);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
