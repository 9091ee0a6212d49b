/*
 * Plain JUnit tests cover JIdCardUtils.validate and the Config URL builders. Ids of 18 characters
 * need a real past birth date and the right check character, in either case of X; 15-digit ids
 * need a real date. Letters in the digit part, wrong lengths and null are refused. The URLs take
 * their base from a system property and form-encode each value.
 */
package cn.galsavo.core.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.galsavo.core.common.constants.Config;

import org.junit.Test;

/** The rules under the real-name check and the game list: resident id numbers, query parameters. */
public class RulesTest {

    @Test
    public void idNumbersNeedARealBirthDateAndTheCheckCharacter() {
        JIdCardUtils ids = new JIdCardUtils();
        assertTrue(ids.validate("11010519491231002X"));
        assertTrue(ids.validate("11010519491231002x"));
        assertTrue(ids.validate("440524198001010013"));
        assertTrue(ids.validate("110105491231002"));
        assertFalse("wrong check character", ids.validate("110105194912310021"));
        assertFalse("30 February", ids.validate("110105194902300020"));
        assertFalse("born tomorrow", ids.validate("110105299912310020"));
        assertFalse("15 digits, 31 November", ids.validate("110105491131002"));
        assertFalse("letters", ids.validate("1101051949123100AX"));
        assertFalse("17 characters", ids.validate("11010519491231002"));
        assertFalse(ids.validate(null));
    }

    @Test
    public void gameListUrlsCarryEncodedParameters() {
        // Set before building, since the base address is read from this property.
        System.setProperty(Config.SERVER_PROPERTY, "http://localhost:1234");
        // A space becomes +, & becomes %26, a null user id becomes empty, and 渠 becomes its UTF-8
        // percent-encoding.
        assertEquals("http://localhost:1234/game/list?app_no=10+01&user_id=u%261&page_size=10&page=2",
                Config.appList("10 01", "u&1", 10, 2));
        assertEquals("http://localhost:1234/game/down?app_no=1001&user_id=&channel_no=%E6%B8%A0&game_id=g1",
                Config.downUrl("1001", null, "渠", "g1"));
    }
}
