/*
 * Lays out one read-only row per task, with columns for status, name, type, source and
 * destination. The status cells take their values from the property map the caller owns, so status
 * updates made elsewhere show up in the table. User sorting is switched off, so the rows keep the
 * order in which the tasks were added.
 */
package obrolio.gui.backup;

import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import obrolio.common.gui.TableRetainFixedColumnResizePolicy;
import obrolio.logic.backup.task.Task;

public class ProgressTable extends TableView<Task> {
    
	protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");
	
	public ProgressTable(final Map<Task, SimpleObjectProperty> map){
		
		TableColumn colStatus = new TableColumn(rb.getString("COLUMN_STATUS"));
    	
        // the status column is bound to the task's status property from the map
        colStatus.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Task, String>, ObservableValue<String>>() {
             public ObservableValue<String> call(TableColumn.CellDataFeatures<Task, String> param) {
                 Task t = param.getValue();
                 // The cell uses the shared property from the map, not a copy, so later setValue
                 // calls on it refresh this cell.
                 return map.get(t);
             }
         });    	
		
    	TableColumn colName = new TableColumn(rb.getString("COLUMN_NAME"));
    	colName.setCellValueFactory(new PropertyValueFactory<>("name"));
    	
    	TableColumn colType = new TableColumn(rb.getString("COLUMN_TYPE"));
        // the type column shows the localized name of the task class
    	colType.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Task, String>, ObservableValue<String>>() {
             public ObservableValue<String> call(TableColumn.CellDataFeatures<Task, String> param) {
                 Task t = param.getValue();
                 // The type label is looked up with the task class's simple name as the bundle
                 // key. For example, a CopyFolderTask uses key "CopyFolderTask", and a class with
                 // no key makes getString throw MissingResourceException.
                 return new ReadOnlyStringWrapper(rb.getString(t.getClass().getSimpleName()));
             }
         });
    	
    	TableColumn colSrc = new TableColumn(rb.getString("COLUMN_SOURCE"));
    	colSrc.setCellValueFactory(new PropertyValueFactory<>("source"));
    	
    	TableColumn colDest = new TableColumn(rb.getString("COLUMN_DEST"));
    	colDest.setCellValueFactory(new PropertyValueFactory<>("destination"));
        
        
        getColumns().addAll(colStatus, colName, colType, colSrc, colDest);
        setColumnResizePolicy(new TableRetainFixedColumnResizePolicy());
        
        // The policy reports that no sort was performed, so clicking a header does not reorder the
        // rows.
        setSortPolicy(new Callback<TableView<Task>, Boolean>(){
				@Override
				public Boolean call(TableView param) {
					return false;
				}
        });
        
        setEditable(false);
        
	}
}
