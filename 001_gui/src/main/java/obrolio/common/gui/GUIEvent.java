package obrolio.common.gui;

/**
 * What a GUIListener receives: who sent it, the event name and an optional value.
 */
public class GUIEvent {
	private Object source;
	private String name;
	private Object value;

	public GUIEvent(Object source, String name, Object value) {
		this.source = source;
		this.name = name;
		this.value = value;
	}

	public Object getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
