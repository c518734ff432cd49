package obrolio.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs LaunchUtils in a child JVM whose PATH starts with a recording xdg-open.
 */
class LaunchUtilsTest {

	/**
	 * Entry point of the child JVM, which opens the folder given as its only argument.
	 */
	public static void main(String[] args) {
		LaunchUtils.exploreFolder(args[0]);
	}

	@Test
	void exploreFolderHandsTheWholePathToTheSystemOpener(@TempDir Path dir) throws Exception {
		Path record = dir.resolve("opened");
		Path opener = dir.resolve("xdg-open");
		// The fake opener writes all its arguments, joined by spaces, into the record file.
		Files.writeString(opener, "#!/bin/sh\nprintf '%s' \"$*\" > " + record + "\n");
		opener.toFile().setExecutable(true);
		String folder = dir.resolve("a folder").toString();

		ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), LaunchUtilsTest.class.getName(), folder);
		// PATH can only be set for a new process, so the child JVM finds the fake opener first.
		child.environment().put("PATH", dir + File.pathSeparator + System.getenv("PATH"));
		assertTrue(child.inheritIO().start().waitFor(30, TimeUnit.SECONDS));

		// Waits up to ten seconds for the record, since the opener may still run after the child
		// exits; the extra sleep lets printf finish writing after the redirect has created the
		// file.
		for (int i = 0; i < 100 && !Files.exists(record); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(100);
		assertEquals(folder, Files.readString(record));
	}
}
