/*
 * Checks isAtLeast against old "1.major.0_update" strings, with or without a build suffix, and new
 * "major.minor.patch" strings, including a bare major number.
 */
package obrolio.common.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JDKVersionUtilTest {

	@Test
	void readsOldAndNewVersionForms() {
		assertTrue(JDKVersionUtil.isAtLeast("1.8.0_45", 8, 45));
		assertTrue(JDKVersionUtil.isAtLeast("1.8.0_121-b13", 8, 45));
		assertFalse(JDKVersionUtil.isAtLeast("1.8.0_40", 8, 45));
		assertFalse(JDKVersionUtil.isAtLeast("1.7.0_80", 8, 45));
		assertTrue(JDKVersionUtil.isAtLeast("17.0.15", 8, 45));
		assertTrue(JDKVersionUtil.isAtLeast("21", 8, 45));
		// A new-style string is read with its third number as the update, so 17.0.1 falls short of
		// 17 update 2.
		assertFalse(JDKVersionUtil.isAtLeast("17.0.1", 17, 2));
	}
}
