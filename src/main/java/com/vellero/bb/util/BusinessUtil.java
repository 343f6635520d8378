/*
 * Formats agree counts with truncation: 1234 gives "1.2k", while 1000 itself stays "1000".
 */
package com.vellero.bb.util;

public class BusinessUtil {
    /**
     * 格式化赞同数,超过1000时以k为单位并保留一位小数
     */
    public static String getAgreeCount(int agreeCount) {
        return agreeCount > 1000 ? agreeCount / 1000 + "." + (agreeCount % 1000) / 100 + "k" : String.valueOf(agreeCount);
    }
}
