/*
 * Receives GUIEvents raised by the windows and returns a result of type T.
 */
package obrolio.common.gui;

public interface GUIListener<T> {
	public T dispatch(final GUIEvent event);
}
