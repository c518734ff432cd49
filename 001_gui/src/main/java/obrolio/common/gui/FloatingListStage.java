/*
 * Shows an undecorated, non-modal window that wraps a caller-supplied pane and accepts files
 * dragged onto it. Dropped files are passed to the GUIListener as an EVENT_FILE_DROPPED event that
 * carries the file list. The window remembers its screen position when hidden and restores it when
 * shown again.
 */
package obrolio.common.gui;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloatingListStage extends Stage {
	public static final String EVENT_FILE_DROPPED = "FloatingStage_dropped";

	/**
	 * Last screen position, saved on hiding and applied on showing. The first show uses 500,500.
	 */
	private double stageX = 500;
	private double stageY = 500;
	
	private double stageWidth = 600;
	private int PREFERRED_COLUMN = 30;
	private double stageHeight = 100;
	
	private static final double INSET_TOP = 30;
	private static final double INSET_LEFT = 25;

	private GUIListener guiListener;
	private Scene scene;
	private static final Logger logger = LoggerFactory.getLogger(FloatingListStage.class);

	public FloatingListStage(GUIListener listener, Pane pane) {
		super();
		initModality(Modality.NONE);
		initStyle(StageStyle.UNDECORATED);
		guiListener = listener;

		BorderPane bp = new BorderPane();
		scene = new Scene(bp);
		bp.setStyle("-fx-background: #d0bbe3;");
		stageHeight = 80;
		// The padding gives a 30-pixel band at top and bottom and 25 at the sides around the
		// content pane.
		bp.setPadding(new Insets(INSET_TOP, INSET_LEFT,INSET_TOP, INSET_LEFT));

		bp.setCenter(pane);
		setScene(scene);

		StageUtils.addDragListeners(this);
		// Only drags that carry files are accepted, and only as a copy. Any other drag is consumed
		// without accepting a transfer mode, so no drop is offered.
		scene.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				if (db.hasFiles()) {
					event.acceptTransferModes(TransferMode.COPY);
				} else {
					event.consume();
				}
			}
		});

		// The drop is marked complete before the listener runs, so the drag source is not kept
		// waiting on the dispatch.
		scene.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				boolean success = false;
				if (db.hasFiles()) {
					success = true;
					final List<File> files = db.getFiles();
					event.setDropCompleted(success);
					event.consume();
					if (files != null) {
						// Dispatching through runLater lets the drop handler return first; the
						// listener then runs in a later pass of the FX thread.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								guiListener.dispatch(new GUIEvent(FloatingListStage.this, EVENT_FILE_DROPPED, files));
							}
						});
					}
				}
			}
			});

		this.setOnHiding(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				stageX = getX();
				stageY = getY();
			}
		});

		this.setOnShowing(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				setX(stageX);
				setY(stageY);
			}
		});
	}
}
