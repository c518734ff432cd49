/*
 * Tests the small dialogs and helpers on a running FX toolkit: a template stage's OK and Cancel
 * results, the language choice setting the default locale, the labelled input grid, and the
 * confirmer's plain, always and closed-window answers.
 */
package obrolio.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DialogsTest {

	@BeforeAll
	static void startFx() {
		FxTest.start();
	}

	private TemplateStage openTemplate() throws Exception {
		// The subclass supplies the result that OK is expected to hand back.
		TemplateStage stage = FxTest.fx(() -> new TemplateStage() {
			@Override
			protected Object prepareResult() {
				return "accepted";
			}
		});
		FxTest.fx(() -> {
			stage.setTitle("Template");
			stage.show();
			return null;
		});
		return stage;
	}

	@Test
	void templateStageOkGivesTheResultAndCancelGivesNone() throws Exception {
		TemplateStage ok = openTemplate();
		FxTest.click(ok, "OK");
		// fx queues behind the posted click, so the result is read after OK has run.
		assertEquals("accepted", FxTest.fx(ok::getResult));
		assertFalse(FxTest.fx(ok::isShowing));

		TemplateStage cancel = openTemplate();
		FxTest.click(cancel, "Cancel");
		assertNull(FxTest.fx(cancel::getResult));
		assertFalse(FxTest.fx(cancel::isShowing));
	}

	@Test
	void langChoiceSetsTheChosenLocale() throws Exception {
		Locale before = Locale.getDefault();
		try {
			LangChoiceStage stage = FxTest.fx(() -> {
				// The combo box's index 1 is selected before showing; it is expected to be Chinese
				// (China), checked below as zh_CN.
				LangChoiceStage s = new LangChoiceStage();
				((ComboBox<?>) s.getScene().lookup(".combo-box")).getSelectionModel().select(1);
				s.show();
				return s;
			});
			FxTest.click(stage, "OK");
			assertEquals(Boolean.TRUE, FxTest.fx(stage::getResult));
			assertEquals(new Locale("zh", "CN"), Locale.getDefault());
		} finally {
			// Restores the default locale so later tests read their bundles as before.
			Locale.setDefault(before);
		}
	}

	@Test
	void inputGridPaneReadsSetsAndDisablesRowsByLabel() throws Exception {
		// Only the pane is made on the FX thread; its rows are added from the test thread while it
		// belongs to no scene.
		InputGridPane pane = FxTest.fx(InputGridPane::new);
		TextField name = pane.nextText("Name", "first");
		TextField folder = pane.nextDir("Folder", null);

		pane.setValueFor("Folder", "/tmp");
		pane.setDisabled("Folder", true);

		assertEquals("first", pane.getValueFor("Name"));
		assertEquals("/tmp", folder.getText());
		assertNull(pane.getValueFor("Missing"));
		assertTrue(folder.isDisabled());
		// Disabling the dir row is expected to disable every button in the grid along with its
		// text field, while the Name field stays enabled.
		assertTrue(pane.getChildren().stream().filter(n -> n instanceof Button).allMatch(n -> n.isDisabled()));
		assertFalse(name.isDisabled());
	}

	private CompletableFuture<Boolean> ask(GUIConfirmer confirmer, boolean enableAlways) {
		// The confirmer blocks its caller until answered, so each question runs on a pool thread
		// while the test thread finds and clicks the dialog.
		return CompletableFuture.supplyAsync(() -> enableAlways
				? confirmer.waitForAnswerEnableAlways("Overwrite?", "Confirm test", false)
				: confirmer.waitForAnswer("Create?", "Confirm test", false));
	}

	@Test
	void confirmerAnswersAndRemembersAlwaysUntilCleared() throws Exception {
		GUIConfirmer confirmer = new GUIConfirmer();

		CompletableFuture<Boolean> plain = ask(confirmer, false);
		// The Yes button is matched by ButtonType.YES's own text, which follows the locale.
		FxTest.click(FxTest.waitForStage("Confirm test"), ButtonType.YES.getText());
		assertTrue(plain.get(10, TimeUnit.SECONDS));

		CompletableFuture<Boolean> first = ask(confirmer, true);
		FxTest.click(FxTest.waitForStage("Confirm test"), "Always Yes");
		assertTrue(first.get(10, TimeUnit.SECONDS));
		// answered without a dialog
		assertTrue(ask(confirmer, true).get(10, TimeUnit.SECONDS));

		confirmer.clearAlwaysResponse();
		CompletableFuture<Boolean> afterClear = ask(confirmer, true);
		Stage dialog = FxTest.waitForStage("Confirm test");
		FxTest.click(dialog, "No");
		assertFalse(afterClear.get(10, TimeUnit.SECONDS));

		// a dialog closed without a button gives the default answer
		CompletableFuture<Boolean> closed = ask(new GUIConfirmer(), true);
		// A fresh confirmer holds no always answer, so a dialog opens; the close is posted, not
		// waited for.
		Stage unanswered = FxTest.waitForStage("Confirm test");
		FxTest.later(unanswered::close);
		assertFalse(closed.get(10, TimeUnit.SECONDS));
	}
}
