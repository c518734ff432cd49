package obrolio.common.utils;

public class JDKVersionUtil {

	/**
	 * Exits with a message when the running Java is older than the given release, such as 8 and
	 * 45 for 8u45.
	 */
	public static void versionCheckOrExit(int major, int update) {
		String version = System.getProperty("java.version");
		if (!isAtLeast(version, major, update)) {
			System.err.println("Java " + major + " update " + update + " or later is needed, this is Java "
					+ version);
			System.exit(1);
		}
	}

	/**
	 * Reads both "1.8.0_45" (major 8, update 45) and "17.0.15" (major 17, update 15).
	 */
	static boolean isAtLeast(String version, int major, int update) {
		String[] parts = version.split("[^0-9]+");
		int idx = "1".equals(parts[0]) ? 1 : 0;
		int runningMajor = Integer.parseInt(parts[idx]);
		if (runningMajor != major) {
			return runningMajor > major;
		}
		int updateIdx = idx == 1 ? 3 : 2;
		int runningUpdate = parts.length > updateIdx ? Integer.parseInt(parts[updateIdx]) : 0;
		return runningUpdate >= update;
	}
}
