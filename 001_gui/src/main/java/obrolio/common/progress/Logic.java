package obrolio.common.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Work split into steps, run by CancellableLogicTask: prepare, then step while hasNextStep, then
 * cleanUp. After each of them the logic's current event goes to its listeners.
 */
public abstract class Logic {

	private List<LogicListener> listeners = new ArrayList<>();

	/**
	 * The event dispatchProgressEvent sends next; each stage sets it.
	 */
	protected LogicEvent currentEvent;

	/**
	 * Returns true when there is work to do.
	 */
	public abstract boolean prepare();

	public abstract boolean hasNextStep();

	public abstract void step();

	public abstract void cleanUp();

	public void addIEventNotifier(LogicListener listener) {
		listeners.add(listener);
	}

	public void dispatchProgressEvent() {
		if (currentEvent != null) {
			for (LogicListener listener : listeners) {
				listener.dispatch(currentEvent);
			}
		}
	}
}
