package com.privedor.util;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** * 校验工具 */
public class Checks {
    /** * 校验String * * @param testStr 待验证字符串 * @param p 预处理的正则 * @return false 表示没有通过验证 */
    public static boolean doCheckPattern(String testStr, Pattern p) {
        // Null fails. matches() requires the whole string to match, not just a substring.
        if (testStr != null) {
            Matcher m = p.matcher(testStr);
            return m.matches();
        }
        return false;
    }

    /** * 校验number * * @param testStr 待验证字符串 * @param length 最大位数 * @return */
    public static boolean doCheckNum(String testStr, int length) {
        // 正则表达式的模式 首位可以是正负符号
        if (!isNull(testStr)) {
            // length is the maximum digit count, and an optional leading minus is not counted.
            // Null or empty input fails.
            Pattern p = Pattern.compile("-?[0-9]{1," + length + "}");
            Matcher m = p.matcher(testStr);
            boolean verity = m.matches();
            if (verity) {
                try {
                    // Only lengths 19, 10, 5 and 3 also check the range of long, int, short and
                    // byte. Example: length 3 accepts "300" by pattern, but Byte.parseByte rejects
                    // it. Other lengths check the digit count only.
                    if (length == 19) {
                        Long.parseLong(testStr);
                    } else if (length == 10) {
                        Integer.parseInt(testStr);
                    } else if (length == 5) {
                        Short.parseShort(testStr);
                    } else if (length == 3) {
                        Byte.parseByte(testStr);
                    }
                    // 没有溢出，返回true
                    return true;
                } catch (NumberFormatException e) {
                    // 如果一旦进这了，那就说明区域溢出了，返回false
                    return false;
                }
            } else {
                // 不是数字
                return false;
            }
        } else {
            return false;
        }
    }

    /** * 校验整数 * * @param str 待验证字符串 * @return 1 表示是int范围内的整数(可带负号) 0 表示不是 */
    public static int isNumber(String str) {
        return doCheckNum(str, 10) ? 1 : 0;
    }

    /** * 非空判断 * * @param str * @return */
    public static boolean isNull(String str) {
        // Only null and "" count as empty, so strings of only whitespace are not empty.
        if (str == null || str.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /** * 判断html内容是否为空 * * @param str * @return */
    public static boolean isHtmlNull(String str) {
        if (str == null) {
            return true;
        } else {
            // Lower-cased first so "<BR>" and "&NBSP;" are stripped too. Trimming after removal
            // leaves an empty string for content that is only these tags and spaces.
            String temp = str.toLowerCase();
            temp = (temp.replace("&nbsp;", "").replace("<br />", "").replace("<br/>", "").replace("<br>", "")).trim();
            if (temp.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /** * 校验HTML * * @param testStr 待验证字符串 * @return false 表示没有通过验证 */
    public static boolean doCheckHtmlSpace(String testStr) {
        if (testStr != null) {
            // Any '<', '>', '&' or plain space fails. The empty string passes, and null fails.
            if (testStr.indexOf("<") != -1 || testStr.indexOf(">") != -1 || testStr.indexOf("&") != -1
                    || testStr.indexOf(" ") != -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    /** * 校验长度 * * @param testStr 待验证字符串 * @param minLength 验证长度min区间 * @param maxLength 验证长度max区间 * @return True表示通过验证 false 表示没有通过验证 */
    public static boolean doCheckLength(String testStr, int minLength, int maxLength) {
        if (testStr != null) {
            int len = testStr.length();
            // Both bounds are inclusive.
            if ((len >= minLength) && (len <= maxLength)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /** * 校验空格 * * @param testStr 待验证字符串 * @return false 表示没有通过验证 */
    public static boolean doCheckSpace(String testStr) {
        if (testStr != null) {
            // Only the ASCII space is checked, so tabs and other whitespace pass.
            if (testStr.indexOf(" ") != -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    /** * 校验日期区间 * * @param testDate 待验证Date * @param startDate 区间开始日期 * @param endDate 区间结束日期 * @return True表示通过验证 false 表示没有通过验证 */
    public static boolean doCheckDateRange(Date testDate, Date startDate, Date endDate) {
        if (testDate != null) {
            long dtime = testDate.getTime();
            // Both ends are inclusive, and startDate and endDate must be non-null.
            if ((dtime >= startDate.getTime()) && (endDate.getTime() >= dtime)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /** * 校验数字区间 * * @param num 待验证数 * @param minNum 区间最小值 * @param maxNum 区间最大值 * @return True表示通过验证 false 表示没有通过验证 */
    public static boolean doCheckNumRange(int num, int minNum, int maxNum) {
        if ((num >= minNum) && (maxNum >= num)) {
            return true;
        } else {
            return false;
        }
    }
}
