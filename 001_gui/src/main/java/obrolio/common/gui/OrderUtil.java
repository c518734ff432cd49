/*
 * Reorders an observable list in place and keeps a selection model on the moved item. The
 * constructor builds four buttons once. Each one reads the selected index, calls the matching move
 * method and selects the index that method returns. createButtonPane only lays out those same
 * buttons in a row or a column. Every move removes the item and re-inserts it, so list listeners
 * see a removal followed by an addition.
 */
package obrolio.common.gui;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionModel;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class OrderUtil<T>{
	
	private ObservableList<T> items;
	private Button btnTop;
	private Button btnUp;
	private Button btnDown;
	private Button btnBottom;
	/**
	 * Raw type; only getSelectedIndex and select are used on it.
	 */
	private SelectionModel selectionModel;
	
	public OrderUtil(ObservableList<T> items, SelectionModel selectionModel) {
		super();
		this.items = items;
		
		this.selectionModel = selectionModel;
		// Each handler passes the returned index straight to select, so a refused move hands -1 to
		// select.
		btnTop = new Button("<<");
		btnTop.setOnAction((ActionEvent e) -> {
			int newIdx = gotoTop(selectionModel.getSelectedIndex());
			selectionModel.select(newIdx);
		});
		
		btnUp = new Button("<");
		btnUp.setOnAction((ActionEvent e) -> {
			int newIdx = goUp(selectionModel.getSelectedIndex());
			selectionModel.select(newIdx);
		});

		btnDown = new Button(">");
		btnDown.setOnAction((ActionEvent e) -> {
			int newIdx = goDown(selectionModel.getSelectedIndex());
			selectionModel.select(newIdx);
		});
		
		btnBottom = new Button(">>");
		btnBottom.setOnAction((ActionEvent e) -> {
			int newIdx = gotoButtom(selectionModel.getSelectedIndex());
			selectionModel.select(newIdx);
		});
	}
	
	public Pane createButtonPane(boolean isVertical) {
		if(isVertical) {
			VBox box = new VBox();
			// An unbounded max width lets the VBox stretch every button to the column width,
			// giving them even edges.
			btnTop.setMaxWidth(Double.MAX_VALUE);
			btnUp.setMaxWidth(Double.MAX_VALUE);
			btnDown.setMaxWidth(Double.MAX_VALUE);
			btnBottom.setMaxWidth(Double.MAX_VALUE);
			box.getChildren().addAll(btnTop, btnUp, btnDown, btnBottom);
			return box;
		} else {
			HBox box = new HBox();
			box.getChildren().addAll(btnTop, btnUp, btnDown, btnBottom);
			return box;
		}
	}
	
	/**
	 * Returns 0, or -1 when the row is already first or out of range; row 3 of 5 goes to 0 and the
	 * old rows 0..2 shift down one.
	 */
	public int gotoTop(int rowIndex) {
		if(rowIndex > 0 && rowIndex < items.size()) {
			T affectedItem = items.remove(rowIndex);
			items.add(0, affectedItem);
			return 0;
		} else {
			return -1;
		}
	}

	public int gotoButtom(int rowIndex) {
		// The last row and anything outside 0..size-2 are refused; after remove then add the item
		// sits at size-1, so row 1 of 4 ends at 3.
		if(rowIndex >= 0 && rowIndex < items.size()-1) {
			T affectedItem = items.remove(rowIndex);
			items.add(affectedItem);
			return items.size()-1;
		} else {
			return -1;
		}
	}
	
	public int goUp(int rowIndex) {
		// Row 0 cannot go up; row 2 is removed and re-inserted at 1, which pushes the old row 1 to
		// 2.
		if(rowIndex > 0 && rowIndex < items.size()) {
			T affectedItem = items.remove(rowIndex);
			items.add(rowIndex-1, affectedItem);
			return rowIndex-1;
		} else {
			return -1;
		}
	}
	
	public int goDown(int rowIndex) {
		// The remove shortens the list by one, yet rowIndex+1 stays a valid insert position
		// because rowIndex was at most size-2 beforehand.
		if(rowIndex >= 0 && rowIndex < items.size()-1) {
			T affectedItem = items.remove(rowIndex);
			items.add(rowIndex+1, affectedItem);
			return rowIndex+1;
		} else {
			return -1;
		}
	}
}
