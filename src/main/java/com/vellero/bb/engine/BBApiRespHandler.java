package com.vellero.bb.engine;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.android.volley.VolleyError;
import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.util.ToastUtil;
import com.vellero.netengine.ApiRespHandler;

/**
 * 网络请求结果处理基类
 */
public abstract class BBApiRespHandler<T> extends ApiRespHandler<T> {

    /**
     * 构造函数
     *
     * @param requester    请求标识
     * @param activity     请求发起Activity
     * @param isShowDialog 是否显示加载对话框
     */
    public BBApiRespHandler(@NonNull Object requester, @NonNull Activity activity, boolean isShowDialog) {
        // Passing null as the loading message suppresses the dialog, so false here means no dialog
        // is shown.
        super(requester, activity, isShowDialog ? App.getInstance().getString(R.string.loading_data_tip) : null);
    }

    /**
     * 构造函数
     *
     * @param requester  请求标识
     * @param activity   请求发起Activity
     * @param loadingMsg 加载对话框提示信息，为null时不显示
     */
    public BBApiRespHandler(@NonNull Object requester, @NonNull Activity activity, @Nullable String loadingMsg) {
        super(requester, activity, loadingMsg);
    }

    /**
     * 构造函数
     *
     * @param requester       请求标识
     * @param activity        请求发起Activity
     * @param loadingMsgResId 加载对话框提示信息的资源ID
     */
    public BBApiRespHandler(@NonNull Object requester, @NonNull Activity activity, @StringRes int loadingMsgResId) {
        // The resource id is resolved through the App instance, so this constructor needs
        // App.onCreate to have run first.
        super(requester, activity, App.getInstance().getString(loadingMsgResId));
    }

    @Override
    protected void jumpToLogin() {
        // On an expired login, clears the activity stack back to the requesting activity and then
        // opens the login screen.
        App.getInstance().jumpToLogin(mActivity);
    }

    /**
     * 默认业务接口请求失败处理
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    @Override
    protected void onFailure(int errorCode, String message) {
        // Failures that come with no message are dropped without a toast. Subclasses override this
        // method when they need other handling.
        if (message != null) {
            ToastUtil.show(message);
        }
    }

    /**
     * 默认JSON解析失败处理
     */
    @Override
    protected void onJsonError(Exception e) {
        ToastUtil.show(R.string.server_error);
    }

    /**
     * 默认网络请求失败处理
     */
    @Override
    protected void onNetError(VolleyError error) {
        ToastUtil.show(R.string.network_error_tip);
    }

}
