/*
 * Receives each event a Logic dispatches through dispatchProgressEvent.
 */
package obrolio.common.progress;

public interface LogicListener {
	public void dispatch(LogicEvent event);
}
