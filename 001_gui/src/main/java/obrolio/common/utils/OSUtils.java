package obrolio.common.utils;

public class OSUtils {

	public enum OS {
		WINDOWS, LINUX, MAC
	}

	/**
	 * Reads os.name; every system that is neither Windows nor macOS counts as LINUX.
	 */
	public static OS detectOS() {
		String name = System.getProperty("os.name").toLowerCase();
		if (name.startsWith("windows")) {
			return OS.WINDOWS;
		}
		return name.startsWith("mac") ? OS.MAC : OS.LINUX;
	}
}
