/*
 * Shows lower-case ASCII letters as upper case on screen while the underlying text stays exactly
 * as typed.
 */
package cn.dalvotor.sdk.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示为大写字母, 实际内容不变
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    /**
     * Both arrays are matched by index, so they must keep equal length and the same order.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
