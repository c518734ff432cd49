/*
 * Resize policy for a tree table that keeps non-resizable visible columns at their width and
 * shares the remaining width evenly among the resizable visible ones. It splits only when the
 * table width has changed since the last split and no single column is being dragged; otherwise it
 * defers to the unconstrained policy. mTVWidth holds the width of the last split.
 */
package obrolio.common.gui;

import java.util.ArrayList;

import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.util.Callback;

public class TreeTableRetainFixedColumnResizePolicy implements Callback<TreeTableView.ResizeFeatures, Boolean> {

    /**
     * Starts at 0, so the first call with a positive width always splits.
     */
    double mTVWidth;

    @Override
    public Boolean call(TreeTableView.ResizeFeatures features) {
        TreeTableView tv = features.getTable();
        Double tvWidth = tv.widthProperty().getValue();
        if(tvWidth == null || tvWidth <= 0){
        	return false;
        }
        // getColumn() is null when the table itself is resizing rather than the user dragging one
        // column.
        if (mTVWidth != tvWidth.doubleValue() && features.getColumn() == null){
        	mTVWidth = tvWidth;
            int numColsToSize = 0;
            double fixedColumnsWidths = 0;
            // Only top-level columns are visited; nested child columns are neither counted nor
            // sized.
            for (Object col : new ArrayList<>(tv.getColumns())) {
            	if(col instanceof TreeTableColumn){
            		TreeTableColumn ttc = (TreeTableColumn)col;
            		if(ttc.isResizable() && ttc.isVisible()){
    	                numColsToSize++;
                    } else {
                    	if(ttc.isVisible()) {
                    		fixedColumnsWidths += ttc.getWidth();
                    	}
                    }
            	}
            }

            // With no resizable column there is nothing to share, so the new width is recorded and
            // sizing is left to the unconstrained policy.
            if (numColsToSize == 0) {
                return TreeTableView.UNCONSTRAINED_RESIZE_POLICY.call(features);
            }
            
            TreeTableColumn lastCol = null;
            for (Object col : new ArrayList<>(tv.getColumns())) {
            	if(col instanceof TreeTableColumn){
            		TreeTableColumn ttc = (TreeTableColumn)col;
            		if(ttc.isResizable() && ttc.isVisible()){
                        // Width 800 with one fixed column of 200 and three resizable ones gives
                        // each resizable column 200.
                        double new_width = (tvWidth - fixedColumnsWidths) / numColsToSize;
                        ttc.setPrefWidth(new_width);
                        lastCol = ttc;
                   }
            	} 
            }
            
            if(lastCol != null){
            	lastCol.setPrefWidth(lastCol.getPrefWidth()-2);  // Shrink the last column slightly to absorb leftover padding.
            }

            return true;
        } else {
            // User is resizing the control.
            return TreeTableView.UNCONSTRAINED_RESIZE_POLICY.call(features);
        }
    }
}
