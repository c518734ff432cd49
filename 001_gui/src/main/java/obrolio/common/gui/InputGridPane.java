/*
 * Lays out labelled text inputs row by row in a three-column grid. Directory rows get a chooser
 * button in the middle column, while plain text rows span the middle and right columns. The label
 * string is the key for reading or writing a field's value and for enabling or disabling all
 * controls in its row.
 */
package obrolio.common.gui;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.DirectoryChooser;

public  class InputGridPane extends GridPane {
	private int nextRowIdx = 0;
	/**
	 * Label text to its input field. A repeated label replaces the entry, so lookups reach only
	 * the newest row.
	 */
	private Map<String, TextField> mapTextField = new HashMap<>();

	/**
	 * Label text to every control in that row (label, field and, for directories, the button) for
	 * setDisabled.
	 */
	private Map<String, Set<Control>> mapControl = new HashMap<>();

	public static ResourceBundle rb = ResourceBundle
			.getBundle("properties.gui-common");


	public InputGridPane() {
		final ColumnConstraints column1 = new ColumnConstraints();
		// The middle column is fixed at 100 pixels and holds the chooser button.
		final ColumnConstraints column2 = new ColumnConstraints(100);
		final ColumnConstraints column3 = new ColumnConstraints();
		column1.setFillWidth(true);
		column2.setHgrow(Priority.ALWAYS);
		column2.setFillWidth(true);
		column3.setHgrow(Priority.ALWAYS);
		column3.setFillWidth(true);
		this.getColumnConstraints().addAll(column1, column2, column3);

		this.setHgap(10);
		this.setVgap(10);
	}

	public TextField nextDir(String labelStr, String initialValue) {
		return nextItem(labelStr, initialValue, true);
	}

	public TextField nextText(String labelStr, String initialValue) {
		return nextItem(labelStr, initialValue, false);
	}

	public void setDisabled(String labelStr, boolean disabled) {
		Set<Control> controlSet = mapControl.get(labelStr);
		for (Control c : controlSet) {
			c.setDisable(disabled);
		}
	}

	/**
	 * Returns null when no row has this label.
	 */
	public String getValueFor(String labelStr) {
		final TextField input = mapTextField.get(labelStr);
		if (input != null) {
			return input.getText();
		}
		return null;
	}

	public void setValueFor(String labelStr, String value) {
		final TextField input = mapTextField.get(labelStr);
		if (input != null) {
			input.setText(value);
		}
	}
	
	private TextField nextItem(String labelStr, String initialValue,
			boolean isDir) {

		Label txt = new Label(labelStr);
		this.add(txt, 0, nextRowIdx);
		final TextField input = new TextField();
		// A null initialValue leaves the field empty.
		if (initialValue != null) {
			input.setText(initialValue);
		}
		Set<Control> controlSet = new HashSet<>();
		controlSet.add(txt);
		controlSet.add(input);
		mapControl.put(labelStr, controlSet);
		mapTextField.put(labelStr, input);

		if (isDir) {
			final Button btn = new Button(rb.getString("SELECT"));
			controlSet.add(btn);
			this.add(input, 2, nextRowIdx);
			this.add(btn, 1, nextRowIdx);

			btn.setOnAction(new EventHandler() {
				@Override
				public void handle(Event event) {
					DirectoryChooser dirChooser = new DirectoryChooser();
					// The chooser has no owner window. Cancelling it leaves the field unchanged;
					// otherwise the folder's canonical path replaces the text.
					File folder = dirChooser.showDialog(null);
					if (folder != null) {
						try {
							input.setText(folder.getCanonicalPath());
						} catch (Exception e) {

						}
					}
				}
			});
		} else {
			// Text rows span columns 1 and 2, so their field lines up with the button and field of
			// directory rows.
			this.add(input, 1, nextRowIdx, 2, 1);
		}

		nextRowIdx++;
		return input;
	}
}
