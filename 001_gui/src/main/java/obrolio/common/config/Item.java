package obrolio.common.config;

/**
 * One setting of an XMLConfigFile: the node path, a title (a key of the bundle the settings window
 * is given), whether it is a major setting, and its default value.
 */
public class Item {
	public String path;
	public String title;
	public boolean major;
	public String defaultValue;

	public Item(String path, String title, boolean major, String defaultValue) {
		this.path = path;
		this.title = title;
		this.major = major;
		this.defaultValue = defaultValue;
	}
}
