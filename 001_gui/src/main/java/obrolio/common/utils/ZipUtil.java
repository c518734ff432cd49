package obrolio.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Writes the folder's whole tree into one zip, under the folder's own name, so that unzipping
	 * gives the folder back. Empty folders are kept.
	 */
	public static void zipFile(File folder, File zip) throws IOException {
		Path base = folder.toPath().toAbsolutePath().getParent();
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(folder.toPath().toAbsolutePath())) {
			paths = walk.collect(Collectors.toList());
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (Path path : paths) {
				String name = base.relativize(path).toString().replace(File.separatorChar, '/');
				if (Files.isDirectory(path)) {
					out.putNextEntry(new ZipEntry(name + "/"));
				} else {
					out.putNextEntry(new ZipEntry(name));
					Files.copy(path, out);
				}
				out.closeEntry();
			}
		}
	}
}
