/*
 * Checks the Utils input rules directly, without Robolectric, using values just inside and just
 * outside each limit.
 */
package cn.dalvotor.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The login and register screens' rules, as their toasts state them. */
public class UtilsValidationTest {

    @Test
    public void usernames() {
        // 登录: 5-20位字母或数字
        assertTrue(Utils.usernameValidationForLogin("abcde"));
        assertTrue(Utils.usernameValidationForLogin("13800138000"));
        // Four characters is one short of the login minimum of 5.
        assertFalse(Utils.usernameValidationForLogin("abcd"));
        // Twenty-one characters: a letter followed by twenty digits.
        assertFalse(Utils.usernameValidationForLogin("a12345678901234567890"));
        assertFalse(Utils.usernameValidationForLogin("abc_de"));
        // 注册: 5-20位字母与数字组合
        assertTrue(Utils.usernameValidationForRegister("abc12"));
        // A registration name needs both letters and digits, so an all-letter or all-digit name
        // fails even at a valid length.
        assertFalse(Utils.usernameValidationForRegister("abcdef"));
        assertFalse(Utils.usernameValidationForRegister("123456"));
        // Names from the random generator must themselves meet the registration rule.
        assertTrue(Utils.usernameValidationForRegister(Utils.getRandomUserNameOrPassword()));
    }

    @Test
    public void passwordsAndPhones() {
        assertTrue(Utils.passwordValidation("abc123"));
        assertFalse(Utils.passwordValidation("abc12"));
        assertFalse(Utils.passwordValidation("abc 123"));
        // Twenty-two characters fails, while six passes and five does not.
        assertFalse(Utils.passwordValidation("a123456789012345678901"));
        assertTrue(Utils.phoneValidation("13800138000"));
        // A number starting with 12 fails even at eleven digits.
        assertFalse(Utils.phoneValidation("12800138000"));
        assertFalse(Utils.phoneValidation("1380013800"));
    }

    @Test
    public void idNumbersAndEmails() {
        assertTrue(Utils.idNumberValidation("110101199003070011"));
        // A lowercase x is accepted as the final character.
        assertTrue(Utils.idNumberValidation("11010120150101002x"));
        assertFalse(Utils.idNumberValidation("110101199003070012")); // check character
        assertFalse(Utils.idNumberValidation("110101199013070011")); // month 13
        // Seventeen characters, one short of a full number.
        assertFalse(Utils.idNumberValidation("11010119900307001"));
        assertTrue(Utils.emailValidation("player@game.example"));
        assertFalse(Utils.emailValidation("player@game"));
    }
}
