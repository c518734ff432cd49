package obrolio.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class SingleProcessUtil {

	/**
	 * Kept for the life of the process; the lock goes when the process ends.
	 */
	private static FileLock lock;

	/**
	 * Locks a file named after the program in the temporary folder, and exits with a message when
	 * another process holds it.
	 */
	public static void acquireOrExit(String name) {
		File file = new File(System.getProperty("java.io.tmpdir"),
				name + "-" + System.getProperty("user.name") + ".lock");
		try {
			lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
		} catch (IOException ex) {
			lock = null;
		}
		if (lock == null) {
			System.err.println("Another " + name + " is running (" + file + " is locked).");
			System.exit(1);
		}
	}
}
