package obrolio.common.gui;

import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Modal message and confirmation dialogs. Call on the FX thread.
 */
public class FxOptionPane {

	public enum Response {
		YES, NO, CANCEL
	}

	public static void showErrorDialog(Stage owner, Exception ex, String title) {
		Alert alert = new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage()));
		alert.initOwner(owner);
		alert.setTitle(title);
		alert.showAndWait();
	}

	/**
	 * Closing the dialog without a button counts as CANCEL.
	 */
	public static Response showConfirmDialog(Stage owner, String message, String title) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message, ButtonType.YES, ButtonType.NO,
				ButtonType.CANCEL);
		alert.initOwner(owner);
		alert.setTitle(title);
		ButtonType answer = alert.showAndWait().orElse(ButtonType.CANCEL);
		if (answer == ButtonType.YES) {
			return Response.YES;
		}
		return answer == ButtonType.NO ? Response.NO : Response.CANCEL;
	}

	/**
	 * Modal window around the given scene, with its icon read from the class path.
	 */
	public static class Dialog extends Stage {
		public Dialog(String title, Stage owner, Scene scene, String iconResource) {
			initOwner(owner);
			initModality(Modality.APPLICATION_MODAL);
			setTitle(title);
			setScene(scene);
			getIcons().add(new Image(FxOptionPane.class.getClassLoader().getResourceAsStream(iconResource)));
		}

		/**
		 * Returns once the dialog is closed.
		 */
		public void showDialog() {
			sizeToScene();
			showAndWait();
		}
	}

	public static class Message extends Label {
		public Message(String text) {
			super(text);
			setWrapText(true);
		}
	}
}
