package obrolio.common.gui;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import obrolio.common.gui.progress.ProgressPane;
import obrolio.common.gui.progress.SimpleProgressStage;
import obrolio.common.progress.LogicEvent;

/**
 * The library's parts that the backup program doesn't use, each shown once: a progress stage at
 * start, files dropped on the floating stage fill a list that the order buttons reorder and Copy
 * puts on the clipboard, Run starts a ten-step logic in a progress pane that can cancel it, and
 * Open shows the working folder.
 */
public class LibraryExample {

	public static void main(String[] args) {
		Platform.startup(LibraryExample::show);
	}

	static void show() {
		SimpleProgressStage starting = new SimpleProgressStage(null, null);
		starting.updateProgress("Starting the example", 0.5);

		ObservableList<String> files = FXCollections.observableArrayList();
		ListView<String> list = new ListView<>(files);
		OrderUtil<String> order = new OrderUtil<>(files, list.getSelectionModel());
		FloatingListStage dropTarget = new FloatingListStage(event -> {
			for (Object file : (List<?>) event.getValue()) {
				files.add(((File) file).getPath());
			}
			return null;
		}, new Pane(new Label("Drop files here")));

		VBox progressBox = new VBox();
		Button run = new Button("Run");
		run.setOnAction(e -> {
			ProgressPane pane = new ProgressPane(null) {
				@Override
				public void handleEventOnGThread(LogicEvent event) {
				}
			};
			progressBox.getChildren().setAll(pane);
			pane.runLogic(new ProgressPaneTest.CountingLogic(10, 500));
		});
		Button copy = new Button("Copy");
		copy.setOnAction(e -> ClipboardUtil.putPainText(String.join("\n", files)));
		Button open = new Button("Open");
		open.setOnAction(e -> LaunchUtils.exploreFolder(new File("").getAbsolutePath()));

		Stage stage = new Stage();
		stage.setTitle("Library example");
		stage.setScene(new Scene(new VBox(8, list, order.createButtonPane(false), new HBox(8, run, copy, open),
				progressBox), 500, 400));
		stage.setOnHidden(e -> System.exit(0));
		starting.close();
		stage.show();
		dropTarget.show();
	}
}
