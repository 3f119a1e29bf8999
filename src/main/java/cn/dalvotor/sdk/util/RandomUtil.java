/*
 * Static helpers that build random strings with SecureRandom, and that rearrange a string by
 * sampling every seventh character or by reversing it.
 */
package cn.dalvotor.sdk.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {

    /**
     * 字符和数字两者随机都取，长度为10
     */
    public static String randomAlphaNumeric() {

        try {
            // Builds a 10-character string. nextInt(36) covers exactly the indices of the
            // 36-character alphabet, each equally likely.
            String result = "";
            String abc = "0aq1bs2rc3td4ue5gv6fp7hw8ox9ijklmnyz";
            int sum = abc.length();
            // Prints the alphabet length to standard output on every call.
            System.out.println("数字长度:" + sum);
            int i = 0;
            Random random = new SecureRandom();
            while (i < 10) {
                int index = random.nextInt(36);
                result += abc.charAt(index);
                i++;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 随机生成长度为10的数字
     */
    public static String randomDigits() {
        String key = "";
        Random random = new SecureRandom();
        for (int i = 0; i < 10; i++) {
            // Appends one decimal digit per pass, so leading zeros are kept and the result always
            // has 10 characters.
            key += random.nextInt(10);
        }
        return key;
    }

    /**
     * 将字符串重复四次后每隔7个字符取出1个字符，最多取16个
     *
     * @param key 原字符串
     */
    public static String sampleChars(String key) {

        try {
            // Repeating the key four times lengthens short keys, and positions 0, 7, 14 and onward
            // are taken until 16 characters. A 10-character key gives a 40-character string and 6
            // characters; 16 characters need a key of at least 27. An empty key gives an empty
            // result, and a null key is concatenated as the text null.
            String keyTmp = key + key + key + key;
            int interval = 7;//为间隔长度，即每7个字符取出1个字符
            String result = new String();

            for (int i = 0, length = keyTmp.length(); i <= length - 1; i += interval) {
                if (result.length() >= 16) {
                    break;
                }
                result = result + keyTmp.charAt(i);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将字符串进行反转
     *
     * @param key 字符串
     */
    public static String reverse(String key) {

        try {
            String result = new String();
            // A null key throws inside the try and the method returns null; an empty key gives an
            // empty string.
            for (int i = 0, length = key.length(); i < length; i++) {
                int pos = length - 1 - i;
                result = result + key.charAt(pos);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
