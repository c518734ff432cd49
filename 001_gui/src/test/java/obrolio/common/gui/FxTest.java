package obrolio.common.gui;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the FX toolkit once and runs test steps on its thread. Actions that open a modal window
 * are posted with later, and the window is then found with waitForStage.
 */
public class FxTest {
	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			Platform.startup(() -> {
			});
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	public static <T> T fx(Callable<T> step) throws Exception {
		FutureTask<T> task = new FutureTask<>(step);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	public static void later(Runnable step) {
		Platform.runLater(step);
	}

	/**
	 * The showing stage with this title; fails after 20 seconds.
	 */
	public static Stage waitForStage(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			Stage found = fx(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) {
						return (Stage) w;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/**
	 * Fires the button with this text in the stage, on the FX thread; returns at once.
	 */
	public static void click(Stage stage, String text) {
		later(() -> {
			for (Node n : stage.getScene().getRoot().lookupAll(".button")) {
				if (text.equals(((ButtonBase) n).getText())) {
					((ButtonBase) n).fire();
					return;
				}
			}
			throw new AssertionError("no button " + text);
		});
	}
}
