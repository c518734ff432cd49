/*
 * Base dialog with OK and Cancel buttons along the bottom of a border pane; subclasses fill the
 * rest of bp and build the result in prepareResult. OK stores that result and closes only when it
 * is non-null, so a subclass keeps the dialog open on bad input by returning null. Cancel clears
 * the result and closes, and callers read getResult after the stage hides.
 */
package obrolio.common.gui;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TemplateStage extends Stage{
	private static final Logger logger = LoggerFactory.getLogger(TemplateStage.class);

	/**
	 * This works although rb is declared further down, because static fields are set when the
	 * class loads, before any instance field.
	 */
	protected Button btnOK = new Button(rb.getString("OK"));
	
	protected Button btnCancel;
	
	protected HBox buttonPane;
	protected BorderPane bp;
	
	protected Object result;
	
	protected Scene scene;
	
	private static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-common");
	
	public TemplateStage(){
		btnOK.setOnAction((ActionEvent e)->{
			result = prepareResult();
			if(result != null){
				hide();
			}
		});
		
		btnCancel = new Button(rb.getString("CANCEL"));
		btnCancel.setOnAction((ActionEvent e)->{
			result = null;
			hide();
		});
		
		// Lets the Escape key fire Cancel as well.
		btnCancel.setCancelButton(true);
		
		buttonPane = new HBox();
		buttonPane.getChildren().addAll(btnOK, btnCancel);
		
		bp = new BorderPane();
		bp.setBottom(buttonPane);
		scene = new Scene(bp);
		setScene(scene);
	}
	
	protected abstract Object prepareResult();
	
	public Object getResult(){
		return result;
	}
	
}
