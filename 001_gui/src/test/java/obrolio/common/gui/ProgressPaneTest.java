/*
 * Runs a counting logic through ProgressPane to check that it finishes, that a logic with nothing
 * to do ends the pane's timer thread, and that cancelling stops the remaining steps.
 */
package obrolio.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obrolio.common.gui.progress.ProgressPane;
import obrolio.common.progress.Logic;
import obrolio.common.progress.LogicEvent;

class ProgressPaneTest {

	@BeforeAll
	static void startFx() {
		FxTest.start();
	}

	/**
	 * Counts its steps, each taking the given time.
	 */
	static class CountingLogic extends Logic {
		final int steps;
		final long millis;
		/**
		 * Written by the thread that runs the logic and read by the test, hence volatile.
		 */
		volatile int done;

		CountingLogic(int steps, long millis) {
			this.steps = steps;
			this.millis = millis;
		}

		@Override
		public boolean prepare() {
			currentEvent = new LogicEvent("StartPreparing", null);
			return true;
		}

		@Override
		public boolean hasNextStep() {
			return done < steps;
		}

		@Override
		public void step() {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag so whatever runs the logic can still see it; the
				// step is counted anyway.
				Thread.currentThread().interrupt();
			}
			done++;
			// Whole percent by integer division: with 3 steps the updates are 33, 66 and 100.
			currentEvent = new LogicEvent("ProgressUpdate", done * 100 / steps);
		}

		@Override
		public void cleanUp() {
			currentEvent = new LogicEvent("FinishCleanup", null);
		}
	}

	private ProgressPane pane(CompletableFuture<String> ending) throws Exception {
		// The listener keeps the first event name it gets; later completes of the future have no
		// effect.
		return FxTest.fx(() -> new ProgressPane(event -> ending.complete(event.getName())) {
			@Override
			public void handleEventOnGThread(LogicEvent event) {
			}
		});
	}

	@Test
	void runsTheLogicStepByStepToDone() throws Exception {
		CompletableFuture<String> ending = new CompletableFuture<>();
		ProgressPane pane = pane(ending);
		CountingLogic logic = new CountingLogic(3, 10);

		pane.runLogic(logic);

		assertEquals(ProgressPane.EVENT_FINISHED, ending.get(10, TimeUnit.SECONDS));
		assertEquals(3, logic.done);
		// Child 1 of the pane is expected to be the status label.
		assertEquals("Done", FxTest.fx(() -> ((Label) pane.getChildren().get(1)).getText()));
	}

	@Test
	void aLogicWithNothingToDoStopsTheTimer() throws Exception {
		Thread[] timer = new Thread[1];
		ProgressPane pane = FxTest.fx(() -> new ProgressPane(null) {
			{
				// The instance initializer reads the protected timer thread so the test can join
				// it.
				timer[0] = timerThread;
			}

			@Override
			public void handleEventOnGThread(LogicEvent event) {
			}
		});

		pane.runLogic(new CountingLogic(0, 0) {
			@Override
			public boolean prepare() {
				// Reporting nothing to do from prepare is expected to end the run, timer included.
				return false;
			}
		});

		timer[0].join(10000);
		assertFalse(timer[0].isAlive());
	}

	@Test
	void cancelStopsBeforeTheRemainingSteps() throws Exception {
		CompletableFuture<String> ending = new CompletableFuture<>();
		ProgressPane pane = pane(ending);
		CountingLogic logic = new CountingLogic(50, 100);

		pane.runLogic(logic);
		// About two 100 ms steps have run before the cancel; the bound of ten allows for the step
		// under way and timing slack, far short of all fifty.
		Thread.sleep(250);
		FxTest.fx(() -> {
			pane.cancelLogic();
			return null;
		});

		assertEquals(ProgressPane.EVENT_CANCELLED, ending.get(10, TimeUnit.SECONDS));
		Thread.sleep(300);
		assertTrue(logic.done < 10, "steps run after cancel: " + logic.done);
	}
}
