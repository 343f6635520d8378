/*
 * Validates form input and reports the first problem with a toast. Each public check method first
 * rejects null or empty input with its empty-tip message. It then runs a private format test and
 * shows a second message if that fails, returning true only when both pass. The format tests
 * compile a regular expression on every call and use matches(), so the whole string must fit, not
 * just a part of it.
 */
package com.vellero.bb.util;

import android.text.TextUtils;

import com.vellero.bb.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式匹配
 */
public class PatternUtil {
    private PatternUtil() {

    }

    /**
     * 验证手机格式
     */
    private static boolean validatePhone(String phone) {
        // Exactly eleven digits starting with 1: "12345678901" passes, while a ten-digit string or
        // one with a leading 0 fails.
        String regex = "(1\\d{10})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 验证密码格式
     */
    private static boolean validatePassword(String password) {
        // \w in Java defaults to ASCII letters, digits and underscore, so "abc_12" passes, while
        // "abc-12" fails and so do 5 or 17 characters.
        String regex = "(\\w{6,16})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * 验证name格式
     */
    public static boolean validateName(String name) {
        // Between 1 and 20 of the same ASCII word characters, so a name with Chinese characters or
        // spaces fails.
        String regex = "(\\w{1,20})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * 验证邀请码格式
     */
    private static boolean validateInviteCode(String inviteCode) {
        // Exactly six word characters, so "ab12_9" passes.
        String regex = "(\\w{6})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(inviteCode);
        return matcher.matches();
    }

    /**
     * 验证短信验证码格式
     */
    private static boolean validateSmsVcode(String smsVcode) {
        // Exactly four digits, so "0123" passes, while "123" and "12a4" fail.
        String regex = "(\\d{4})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(smsVcode);
        return matcher.matches();
    }

    /**
     * 验证图片验证码格式
     */
    private static boolean validateImgVcode(String imgVcode) {
        // Exactly five word characters, with letters and digits mixed freely.
        String regex = "(\\w{5})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(imgVcode);
        return matcher.matches();
    }

    /**
     * 验证问题标题
     */
    private static boolean validateQuestionTitle(String questionTitle) {
        // Counts UTF-16 chars, so a 40-character title passes and 41 fails; the empty case is
        // already caught by checkQuestionTitle.
        return questionTitle.length() > 0 && questionTitle.length() <= 40;
    }

    /**
     * 验证回答
     */
    private static boolean validateAnswer(String answer) {
        // The upper bound is 10240 chars; 10241 chars fail.
        return answer.length() > 0 && answer.length() <= 10240;
    }

    /**
     * 验证邮箱
     */
    public static boolean validateEmail(String email) {
        String regex =
                "(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 检测电话号码
     *
     * @return true是有效
     */
    public static boolean checkPhone(String s) {
        // TextUtils.isEmpty treats null like "", so validatePhone never sees null.
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(R.string.invalid_phone_emp_tip);
            return false;
        } else if (!validatePhone(s)) {
            ToastUtil.show(R.string.invalid_phone_tip);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测邀请码
     *
     * @return true是有效
     */
    public static boolean checkInviteCode(String s) {
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(R.string.invalid_inviteCode_emp_tip);
            return false;
        } else if (!validateInviteCode(s)) {
            ToastUtil.show(R.string.invalid_inviteCode_tip);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测name
     *
     * @return true有效
     */
    public static boolean checkName(String s) {
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(R.string.invalid_name_emp_tip);
            return false;
        } else if (!validateName(s)) {
            ToastUtil.show(R.string.invalid_name_tip);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测短信验证码
     *
     * @return true有效
     */
    public static boolean checkSmsVcode(String smsVcode) {
        if (TextUtils.isEmpty(smsVcode)) {
            ToastUtil.show(R.string.invalid_sms_vcode_emp_tip);
            return false;
        } else if (!validateSmsVcode(smsVcode)) {
            ToastUtil.show(R.string.invalid_sms_vcode_tip);
            return false;
        }
        return true;
    }

    /**
     * 检测图片验证码
     *
     * @return true有效
     */
    public static boolean checkImgVcode(String imgVcode) {
        if (TextUtils.isEmpty(imgVcode)) {
            ToastUtil.show(R.string.invalid_img_vcode_emp_tip);
            return false;
        } else if (!validateImgVcode(imgVcode)) {
            ToastUtil.show(R.string.invalid_img_vcode_tip);
            return false;
        }
        return true;
    }

    /**
     * 检测密码
     *
     * @return true有效
     */
    public static boolean checkPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(R.string.invalid_pwd_emp_tip);
            return false;
        } else if (!validatePassword(pwd)) {
            ToastUtil.show(R.string.invalid_pwd_tip);
            return false;
        }
        return true;
    }

    /**
     * 两次输入的密码是否相等
     */
    public static boolean checkIsEqualsPwd(String pwd, String cpwd) {
        // pwd must be non-null since equals is called on it; a null cpwd simply makes the
        // passwords unequal.
        if (!pwd.equals(cpwd)) {
            ToastUtil.show(R.string.invalid_pwd_not_equal_tip);
            return false;
        }
        return true;
    }

    /**
     * 检测问题标题
     */
    public static boolean checkQuestionTitle(String questionTitle) {
        if (TextUtils.isEmpty(questionTitle)) {
            ToastUtil.show(R.string.invalid_question_title_emp_tip);
            return false;
        } else if (!validateQuestionTitle(questionTitle)) {
            ToastUtil.show(R.string.invalid_question_title_tip);
            return false;
        }
        return true;
    }


    /**
     * 检测回答
     */
    public static boolean checkAnswer(String answer) {
        if (TextUtils.isEmpty(answer)) {
            ToastUtil.show(R.string.invalid_answer_emp_tip);
            return false;
        } else if (!validateAnswer(answer)) {
            ToastUtil.show(R.string.invalid_answer_tip);
            return false;
        }
        return true;
    }
}
