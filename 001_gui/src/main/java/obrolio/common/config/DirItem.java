package obrolio.common.config;

/**
 * A setting that holds a folder.
 */
public class DirItem extends Item {
	public DirItem(String path, String title, boolean major, String defaultValue) {
		super(path, title, major, defaultValue);
	}
}
