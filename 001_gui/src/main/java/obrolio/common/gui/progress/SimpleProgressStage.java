/*
 * Shows a centred, undecorated progress window with an optional image and an optional owner. With
 * an owner it is window-modal, blocking input to that owner while it is shown, and
 * StageUtils.addDragListeners is applied to it. The window shows itself at the end of the
 * constructor; callers push text and progress with updateProgress and hide it when done.
 */
package obrolio.common.gui.progress;

import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import obrolio.common.gui.StageUtils;

public class SimpleProgressStage extends Stage {
	private Pane splashLayout;
	private ProgressBar loadProgress = new ProgressBar();
	private Label progressText = new Label("Loading . . .");

	public SimpleProgressStage(Stage owner, Image img) {
		splashLayout = new VBox();

		// Without an image these sizes are used only to centre the window; the scene still sizes
		// itself to the bar and the label.
		double width = 300;
		double height = 100;
		if(img != null){
			loadProgress.setPrefWidth(img.getWidth());
			ImageView splash = new ImageView(img);
			splashLayout.getChildren().add(splash);
			width = img.getWidth();
			height = img.getHeight();
		}
		
		// The owner and modality can only be set before the stage is first shown, which is why
		// this comes ahead of show().
		if(owner != null){
			initOwner(owner);
			initModality(Modality.WINDOW_MODAL);
		}
		
		splashLayout.getChildren().addAll(loadProgress, progressText);
		progressText.setAlignment(Pos.CENTER);
		splashLayout
				.setStyle("-fx-padding: 5; -fx-background-color: cornsilk; -fx-border-width:5; -fx-border-color: linear-gradient(to bottom, chocolate, derive(chocolate, 50%));");
		splashLayout.setEffect(new DropShadow());
		Scene splashScene = new Scene(splashLayout);
		
		// The stage style likewise has to be set before show().
		initStyle(StageStyle.UNDECORATED);
		final Rectangle2D bounds = Screen.getPrimary().getBounds();
		setScene(splashScene);
		setX(bounds.getMinX() + bounds.getWidth() / 2 - width / 2);
		setY(bounds.getMinY() + bounds.getHeight() / 2 - height / 2);
		StageUtils.addDragListeners(this);
		show();
	}

	/**
	 * Call on the JavaFX thread; percentage is a fraction from 0 to 1.
	 */
	public void updateProgress(String msg, double percentage) {
		progressText.setText(msg);
		loadProgress.setProgress(percentage);
	}

}
