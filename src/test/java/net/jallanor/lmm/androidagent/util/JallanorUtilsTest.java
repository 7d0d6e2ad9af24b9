package net.jallanor.lmm.androidagent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JallanorUtilsTest {

	@Test
	public void loginAndJoinInputChecks() {
		assertTrue(JallanorUtils.isEmail("user.name@example.co.kr"));
		assertFalse(JallanorUtils.isEmail("user@"));
		assertFalse(JallanorUtils.isEmail("user example.com"));
		assertFalse(JallanorUtils.isEmail(null));
		assertTrue(JallanorUtils.isAccount("a@b.com"));
		assertFalse(JallanorUtils.isAccount("plainid"));

		assertTrue(JallanorUtils.isPasswordValidation("abcd123!"));
		assertFalse(JallanorUtils.isPasswordValidation("abc12!"));       // too short
		assertFalse(JallanorUtils.isPasswordValidation("abcdefgh12345!!!x")); // 17, too long
		assertFalse(JallanorUtils.isPasswordValidation("abcdefgh1"));    // no special character
		assertFalse(JallanorUtils.isPasswordValidation("!!!!1111"));     // no letter
		assertFalse(JallanorUtils.isPasswordValidation("abcd 123!"));    // blank inside
	}

	@Test
	public void versionsCompareNumericallyPartByPart() {
		assertTrue(JallanorUtils.compareVersions("1.10.0", "1.9.9") > 0);
		assertTrue(JallanorUtils.compareVersions("1.2", "1.2.1") < 0);
		assertEquals(0, JallanorUtils.compareVersions("1.2", "1.2.0"));
		assertEquals(0, JallanorUtils.compareVersions("1.1.6", "1.1.6"));
	}

	@Test
	public void usagePercentagesOfUsedAndFree() {
		assertEquals(25, JallanorUtils.percentage(200L, 50L));
		assertEquals(75, JallanorUtils.percentage2(200L, 50L));
		assertEquals(0, JallanorUtils.percentage(0L, 0L));
		assertEquals(100, JallanorUtils.percentage2(3L, 0L));
		assertEquals("0", JallanorUtils.strDef("", "0"));
		assertEquals("0", JallanorUtils.strDef(null, "0"));
		assertEquals("12", JallanorUtils.strDef("12", "0"));
	}
}
