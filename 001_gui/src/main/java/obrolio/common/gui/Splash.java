/*
 * Shows an undecorated window, centred on the primary screen, as soon as it is constructed. It
 * holds an image above a progress bar and a message label. Callers change the bar and the message
 * through updateProgress, and this class never hides the window itself.
 */
package obrolio.common.gui;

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
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Splash extends Stage {
	private Pane splashLayout;
	private ProgressBar loadProgress = new ProgressBar();
	private Label progressText = new Label("Loading . . .");

	public Splash(Image img) {
		splashLayout = new VBox();

		// The image size sets the bar width and the window offset; the bar and label add height
		// below the image, but centring uses only the image height.
		double width = img.getWidth();
		double height = img.getHeight();
		loadProgress.setPrefWidth(img.getWidth());
		ImageView splash = new ImageView(img);
		splashLayout.getChildren().add(splash);
		
		splashLayout.getChildren().addAll(loadProgress, progressText);
		progressText.setAlignment(Pos.CENTER);
		splashLayout
				.setStyle("-fx-padding: 5; -fx-background-color: cornsilk; -fx-border-width:5; -fx-border-color: linear-gradient(to bottom, chocolate, derive(chocolate, 50%));");
		splashLayout.setEffect(new DropShadow());
		Scene splashScene = new Scene(splashLayout);
		
		initStyle(StageStyle.UNDECORATED);
		final Rectangle2D bounds = Screen.getPrimary().getBounds();
		setScene(splashScene);
		// On a 1920x1080 screen at the origin with a 400x300 image, the top-left corner lands at
		// (760, 390).
		setX(bounds.getMinX() + bounds.getWidth() / 2 - width / 2);
		setY(bounds.getMinY() + bounds.getHeight() / 2 - height / 2);
		show();
	}

	/**
	 * Touches live controls, so call it on the JavaFX thread; percentage is a fraction from 0 to
	 * 1, and ProgressBar shows a negative value as indeterminate.
	 */
	public void updateProgress(String msg, double percentage) {
		progressText.setText(msg);
		loadProgress.setProgress(percentage);
	}
}
