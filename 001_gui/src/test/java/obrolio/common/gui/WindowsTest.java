/*
 * Checks the window helpers on a running FX toolkit: a file drop on FloatingListStage reaching its
 * listener, the splash and progress stage centred on the primary screen, plain text on the
 * clipboard, and both fixed-column resize policies sharing the spare width.
 */
package obrolio.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import obrolio.common.gui.progress.SimpleProgressStage;

class WindowsTest {

	@BeforeAll
	static void startFx() {
		FxTest.start();
	}

	@Test
	void filesDroppedOnTheFloatingStageReachItsListener() throws Exception {
		CompletableFuture<GUIEvent> received = new CompletableFuture<>();
		List<File> files = List.of(new File("/tmp/a.txt"), new File("/tmp/b.txt"));
		FxTest.fx(() -> {
			FloatingListStage stage = new FloatingListStage(received::complete, new Pane());
			stage.show();
			// No real drag takes place, so a dragboard is built over a local clipboard through the
			// toolkit's internal classes to carry the files in the DragEvent.
			Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			ClipboardContent content = new ClipboardContent();
			content.putFiles(files);
			board.setContent(content);
			// Fired straight at the scene as DRAG_DROPPED; the listener is expected to get the
			// same file list as the event value.
			Event.fireEvent(stage.getScene(), new DragEvent(DragEvent.DRAG_DROPPED, board, 1, 1, 1, 1,
					TransferMode.COPY, null, null, null));
			return null;
		});
		GUIEvent event = received.get(10, TimeUnit.SECONDS);
		assertEquals(FloatingListStage.EVENT_FILE_DROPPED, event.getName());
		assertEquals(files, event.getValue());
	}

	@Test
	void splashAndProgressStageShowCentredOnTheScreen() throws Exception {
		Rectangle2D screen = FxTest.fx(() -> Screen.getPrimary().getBounds());
		// Both windows are expected to show on construction, since the check below makes no show
		// call.
		Splash splash = FxTest.fx(() -> new Splash(new WritableImage(200, 100)));
		SimpleProgressStage progress = FxTest.fx(() -> new SimpleProgressStage(null, null));

		assertTrue(FxTest.fx(() -> splash.isShowing() && progress.isShowing()));
		// Centred means half the window width left of the screen's middle: the 200-wide image
		// gives minus 100 and the progress stage's minus 150 implies 300 wide, so on a 1920 screen
		// at x 0 these are 860 and 810.
		assertEquals(screen.getMinX() + screen.getWidth() / 2 - 100, splash.getX(), 0.5);
		assertEquals(screen.getMinX() + screen.getWidth() / 2 - 150, progress.getX(), 0.5);
	}

	@Test
	void clipboardGetsThePlainText() throws Exception {
		assertEquals("copied text", FxTest.fx(() -> {
			ClipboardUtil.putPainText("copied text");
			return Clipboard.getSystemClipboard().getString();
		}));
	}

	@Test
	void resizableColumnsShareTheWidthLeftByFixedOnes() throws Exception {
		TreeTableView<String> tree = new TreeTableView<>();
		TableView<String> table = new TableView<>();
		for (int i = 0; i < 3; i++) {
			TreeTableColumn<String, String> treeColumn = new TreeTableColumn<>();
			TableColumn<String, String> tableColumn = new TableColumn<>();
			treeColumn.setPrefWidth(40);
			tableColumn.setPrefWidth(40);
			// Column 0 is fixed at 40 and columns 1 and 2 are resizable, in both views.
			treeColumn.setResizable(i > 0);
			tableColumn.setResizable(i > 0);
			tree.getColumns().add(treeColumn);
			table.getColumns().add(tableColumn);
		}
		tree.setColumnResizePolicy(new TreeTableRetainFixedColumnResizePolicy());
		table.setColumnResizePolicy(new TableRetainFixedColumnResizePolicy());
		FxTest.fx(() -> {
			Stage stage = new Stage();
			VBox box = new VBox(tree, table);
			stage.setScene(new Scene(box, 500, 400));
			stage.show();
			return null;
		});
		// An empty step gives the FX thread another turn after showing, so the policies have run
		// on the final width.
		FxTest.fx(() -> null);

		// The two resizable columns split what the fixed 40 leave, and the last gets 2 less: a
		// 500-wide view gives 230 and 228.
		double share = (tree.getWidth() - 40) / 2;
		assertEquals(share, tree.getColumns().get(1).getWidth(), 1);
		assertEquals(share - 2, tree.getColumns().get(2).getWidth(), 1);
		assertEquals(share, table.getColumns().get(1).getWidth(), 1);
		assertEquals(share - 2, table.getColumns().get(2).getWidth(), 1);
	}
}
