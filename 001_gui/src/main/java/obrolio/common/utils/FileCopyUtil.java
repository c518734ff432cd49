package obrolio.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtil {
	/**
	 * Copies everything from in to out, then closes both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try (InputStream input = in; OutputStream output = out) {
			input.transferTo(output);
		}
	}
}
