package obrolio.common.gui;

import javafx.stage.Stage;

public class StageUtils {
	/**
	 * Dragging anywhere on the stage's scene moves the window, for stages without a title bar. The
	 * scene must be set first.
	 */
	public static void addDragListeners(final Stage stage) {
		final double[] offset = new double[2];
		stage.getScene().setOnMousePressed(e -> {
			offset[0] = stage.getX() - e.getScreenX();
			offset[1] = stage.getY() - e.getScreenY();
		});
		stage.getScene().setOnMouseDragged(e -> {
			stage.setX(e.getScreenX() + offset[0]);
			stage.setY(e.getScreenY() + offset[1]);
		});
	}
}
