package obrolio.common.progress;

/**
 * A named event of a Logic, such as "StartPreparing", "ProgressUpdate" (an Integer value) or
 * "FinishCleanup".
 */
public class LogicEvent {
	private String eventName;
	private Object value;

	public LogicEvent(String eventName, Object value) {
		this.eventName = eventName;
		this.value = value;
	}

	public String getEventName() {
		return eventName;
	}

	public Object getValue() {
		return value;
	}
}
