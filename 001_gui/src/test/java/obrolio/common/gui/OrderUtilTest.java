/*
 * Checks the four moves of OrderUtil on a plain list with no selection model, each returning the
 * item's new index or -1.
 */
package obrolio.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OrderUtilTest {

	@BeforeAll
	static void startFx() {
		FxTest.start();
	}

	@Test
	void movesAnItemToTheTopUpDownAndBottomAndRefusesAtTheEnds() {
		ObservableList<String> items = FXCollections.observableArrayList("a", "b", "c", "d");
		OrderUtil<String> order = new OrderUtil<>(items, null);

		// c at index 2 goes up to 1, giving a c b d; b then goes down from 2 to 3.
		assertEquals(1, order.goUp(2));
		assertEquals(List.of("a", "c", "b", "d"), items);
		assertEquals(3, order.goDown(2));
		assertEquals(List.of("a", "c", "d", "b"), items);
		assertEquals(0, order.gotoTop(3));
		assertEquals(List.of("b", "a", "c", "d"), items);
		assertEquals(3, order.gotoButtom(0));
		assertEquals(List.of("a", "c", "d", "b"), items);

		// Moves past either end return -1 and leave the list as it was.
		assertEquals(-1, order.goUp(0));
		assertEquals(-1, order.gotoTop(0));
		assertEquals(-1, order.goDown(3));
		assertEquals(-1, order.gotoButtom(3));
		assertEquals(List.of("a", "c", "d", "b"), items);
	}
}
