/*
 * Turns a raw JSON response into one of five outcomes (success, re-login, business failure, JSON
 * error, network error) and then calls finish. The field names and the success and re-login codes
 * come from static settings that init sets once for every handler. On success, the data field is
 * decoded with Gson into the type argument T that a subclass fixes, found by walking its generic
 * superclass chain. An optional progress dialog is shown by onStart when OKVolley queues the
 * request, and it is dismissed in finish before onFinish runs.
 */
package com.vellero.netengine;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务接口结果处理基类。响应为JSON对象，错误码、提示信息和数据的字段名由 {@link #init} 指定；
 * 数据按子类声明的泛型参数T解析，T为String时交出数据的原始文本
 *
 * @param <T> 数据的类型
 */
public abstract class ApiRespHandler<T> extends VolleyRespHandler {

    private static final Gson GSON = new Gson();

    /**
     * These settings are static, so one init call applies to every handler, including ones already
     * created.
     */
    private static String sErrorKey;
    private static String sMessageKey;
    private static String sDataKey;
    private static int sSuccessCode;
    /**
     * This is the varargs array from init; an empty array means no error code leads to
     * jumpToLogin.
     */
    private static int[] sReLoginCodes;

    protected Activity mActivity;

    /**
     * 加载对话框，loadingMsg为null时不创建
     */
    private ProgressDialog mLoadingDialog;

    /**
     * @param requester  请求发起者，用作请求的tag
     * @param activity   请求发起Activity
     * @param loadingMsg 加载对话框提示信息，为null时不显示
     */
    public ApiRespHandler(Object requester, Activity activity, String loadingMsg) {
        super(requester);
        mActivity = activity;
        if (loadingMsg != null) {
            mLoadingDialog = new ProgressDialog(activity);
            mLoadingDialog.setMessage(loadingMsg);
            // Only outside taps are blocked; the dialog stays cancelable, so the back key can
            // still close it.
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 指定响应的字段名和错误码
     *
     * @param errorKey     错误码字段名
     * @param messageKey   提示信息字段名
     * @param dataKey      数据字段名
     * @param successCode  表示成功的错误码
     * @param reLoginCodes 表示需要重新登录的错误码
     */
    public static void init(String errorKey, String messageKey, String dataKey, int successCode, int... reLoginCodes) {
        sErrorKey = errorKey;
        sMessageKey = messageKey;
        sDataKey = dataKey;
        sSuccessCode = successCode;
        sReLoginCodes = reLoginCodes;
    }

    /**
     * 请求加入队列时由OKVolley调用，显示加载对话框
     */
    void onStart() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    @Override
    protected void handleResponse(String response) {
        int error;
        String message;
        T content = null;
        try {
            // The whole response must be a JSON object; a top-level array or non-JSON text throws
            // and is reported through onJsonError.
            JsonObject root = JsonParser.parseString(response).getAsJsonObject();
            // The error-code field is required: if it is missing, root.get returns null and the
            // resulting exception is caught as a JSON error.
            error = root.get(sErrorKey).getAsInt();
            JsonElement messageElement = root.get(sMessageKey);
            message = messageElement == null || messageElement.isJsonNull() ? null : messageElement.getAsString();
            // Data is parsed only on success, so the data of a failed response can never cause a
            // JSON error.
            if (error == sSuccessCode) {
                content = parseContent(root.get(sDataKey));
            }
        } catch (Exception e) {
            onJsonError(e);
            finish();
            // The early return means no business callback runs after a parse error.
            return;
        }

        // The callbacks run outside the try block, so exceptions thrown by subclass callbacks are
        // not misreported as JSON errors.
        if (error == sSuccessCode) {
            onSucess(content, message);
        } else if (isReLoginCode(error)) {
            jumpToLogin();
        } else {
            onFailure(error, message);
        }
        finish();
    }

    @Override
    protected void handleError(VolleyError error) {
        onNetError(error);
        finish();
    }

    /**
     * 按T解析数据；数据缺失或为null时返回null
     */
    @SuppressWarnings("unchecked")
    private T parseContent(JsonElement data) {
        // For example, "data": null or a missing data field gives a null content without looking
        // up T.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        Type contentType = getContentType();
        // When T is String, a primitive such as "abc" yields abc without quotes, while an object
        // such as {"a":1} yields its JSON text {"a":1}.
        if (contentType == String.class) {
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        // If the data does not fit T, Gson throws, and handleResponse reports it through
        // onJsonError.
        return GSON.fromJson(data, contentType);
    }

    /**
     * 沿子类的继承链解析出ApiRespHandler的类型参数T，如 new BBApiRespHandler&lt;AuthModel&gt;(...){} 得到AuthModel；
     * 以原始类型使用时为Object
     */
    private Type getContentType() {
        Map<TypeVariable<?>, Type> resolved = new HashMap<>();
        Class<?> clazz = getClass();
        // The walk starts at the concrete class and moves upward. For example, with Base<X>
        // extending ApiRespHandler<X> and a handler created as new Base<AuthModel>(){}, the first
        // step records X to AuthModel. The second step finds ApiRespHandler<X> and records T to
        // AuthModel.
        while (clazz != ApiRespHandler.class) {
            Type superType = clazz.getGenericSuperclass();
            Class<?> superClass = clazz.getSuperclass();
            // A raw superclass records nothing, so T stays unresolved and Object is used. Gson
            // then gives plain maps, lists, strings or numbers.
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < args.length; i++) {
                    // An argument that is itself a type variable takes the binding recorded one
                    // step lower, which the upward walk has already stored. It is null if that
                    // variable was never bound.
                    resolved.put(vars[i], args[i] instanceof TypeVariable ? resolved.get(args[i]) : args[i]);
                }
            }
            clazz = superClass;
        }
        Type contentType = resolved.get(ApiRespHandler.class.getTypeParameters()[0]);
        return contentType == null ? Object.class : contentType;
    }

    private boolean isReLoginCode(int error) {
        for (int code : sReLoginCodes) {
            if (code == error) {
                return true;
            }
        }
        return false;
    }

    /**
     * 每种结果之后：先关闭加载对话框（子类的onFinish不一定调用super），再回调onFinish
     */
    private void finish() {
        // The dialog is closed here rather than in onFinish, so it closes even when an override of
        // onFinish does not call super.
        dismissLoadingDialog();
        onFinish();
    }

    private void dismissLoadingDialog() {
        // The isShowing check skips a dialog that was never shown or was already closed with the
        // back key.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 业务成功
     *
     * @param content 按T解析的数据，数据缺失时为null
     * @param message 提示信息
     */
    protected abstract void onSucess(T content, String message);

    /**
     * 登录失效，需要重新登录
     */
    protected abstract void jumpToLogin();

    /**
     * 业务失败
     *
     * @param errorCode 错误码
     * @param message   提示信息
     */
    protected abstract void onFailure(int errorCode, String message);

    /**
     * 响应不是合法JSON，或数据与T不符
     */
    protected abstract void onJsonError(Exception e);

    /**
     * 网络请求失败
     */
    protected abstract void onNetError(VolleyError error);

    /**
     * 每种结果处理完之后调用，此时加载对话框已关闭；子类按需覆盖
     */
    protected void onFinish() {
    }
}
