package obrolio.common.gui;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * The TableView counterpart of TreeTableRetainFixedColumnResizePolicy: when the table width
 * changes, the visible resizable columns share the width that the visible fixed ones leave.
 */
public class TableRetainFixedColumnResizePolicy implements Callback<TableView.ResizeFeatures, Boolean> {

	double mTVWidth;

	@Override
	public Boolean call(TableView.ResizeFeatures features) {
		TableView<?> tv = features.getTable();
		double tvWidth = tv.getWidth();
		if (tvWidth <= 0) {
			return false;
		}
		if (mTVWidth == tvWidth || features.getColumn() != null) {
			// User is resizing a column, or the width did not change.
			return TableView.UNCONSTRAINED_RESIZE_POLICY.call(features);
		}
		mTVWidth = tvWidth;
		List<TableColumn<?, ?>> resizable = new ArrayList<>();
		double fixedColumnsWidths = 0;
		for (TableColumn<?, ?> col : tv.getColumns()) {
			if (col.isVisible() && col.isResizable()) {
				resizable.add(col);
			} else if (col.isVisible()) {
				fixedColumnsWidths += col.getWidth();
			}
		}
		if (resizable.isEmpty()) {
			return TableView.UNCONSTRAINED_RESIZE_POLICY.call(features);
		}
		for (TableColumn<?, ?> col : resizable) {
			col.setPrefWidth((tvWidth - fixedColumnsWidths) / resizable.size());
		}
		TableColumn<?, ?> lastCol = resizable.get(resizable.size() - 1);
		lastCol.setPrefWidth(lastCol.getPrefWidth() - 2);
		return true;
	}
}
