/*
 * Asks the user yes/no questions from any calling thread by running the dialog on the FX thread
 * and blocking the caller until runAndWait returns. The chosen answer is mapped to a boolean, and
 * the caller's default is used for cancel. The four-button dialog also offers "Always" choices,
 * which are stored in alwaysResponse. Later waitForAnswerEnableAlways calls then return that
 * answer without showing anything until clearAlwaysResponse is called; waitForAnswer ignores the
 * stored choice.
 */
package obrolio.common.gui;

import com.sun.javafx.application.PlatformImpl;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import obrolio.common.interf.Confirmer;

public class GUIConfirmer implements Confirmer {
	
	/**
	 * Set on the FX thread by the dialog buttons and read by the caller once runAndWait returns.
	 * It is reset to CANCEL before each dialog, so closing the dialog without a button counts as
	 * CANCEL.
	 */
	FxOptionPane.Response response;
	
	/**
	 * Volatile because the FX thread writes it and caller threads read it. Null means no "Always"
	 * answer has been chosen.
	 */
	private volatile FxOptionPane.Response alwaysResponse;
	
	@Override
	public boolean waitForAnswerEnableAlways(final String prompt, final String title, boolean defaultAnswer){
		// For example, after "Always No", this call returns false without a dialog, even when
		// defaultAnswer is true.
		if(alwaysResponse!=null){
			switch(alwaysResponse){
			case YES: 
				return true;
			case NO: 
				return false;
			default: 
				return false;
			}
		}
		PlatformImpl.runAndWait(new Runnable(){
			@Override
			public void run() {
				response = FxOptionPane.Response.CANCEL;
				GUIConfirmer.this.showConfirmDialog(null, prompt, title);
			}
		});
		switch(response){
		case YES: return true;
		case NO: return false;
		case CANCEL: return defaultAnswer;
		default: return defaultAnswer;
		}
	}
		
	@Override
	public boolean waitForAnswer(final String prompt, final String title, boolean defaultAnswer){
		
		// Uses the plain yes/no dialog, so no "Always" choice can be recorded here.
		PlatformImpl.runAndWait(new Runnable(){
			@Override
			public void run() {
				response = FxOptionPane.showConfirmDialog(null, prompt, title);
			}
		});
		switch(response){
		case YES: return true;
		case NO: return false;
		case CANCEL: return defaultAnswer;
		default: return defaultAnswer;
		}
	}
	
	@Override
	public void clearAlwaysResponse(){
		alwaysResponse = null;
	}

	/**
	 * Builds the four-button dialog. Each button closes the dialog and then records its answer,
	 * and the "Always" buttons also store the answer in alwaysResponse.
	 */
	private void showConfirmDialog(Stage owner, String message,String title){
		
		VBox vb = new VBox();
		
		Scene scene = new Scene(vb);
		final FxOptionPane.Dialog dialog = new FxOptionPane.Dialog(title, owner, scene,
				"res/Confirm.png");
		vb.setSpacing(10);

		
		Button btnYes = new Button("Yes");
		btnYes.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				dialog.close();
				response = FxOptionPane.Response.YES;
			}
		});
		
		Button btnYesAlways = new Button("Always Yes");
		btnYesAlways.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				dialog.close();
				alwaysResponse = FxOptionPane.Response.YES;
				response = alwaysResponse;
			}
		});
		
		Button btnNo = new Button("No");
		btnNo.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				dialog.close();
				response = FxOptionPane.Response.NO;
			}
		});
		
		Button btnNoAlways = new Button("Always No");
		btnNoAlways.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				dialog.close();
				alwaysResponse = FxOptionPane.Response.NO;
				response = alwaysResponse;
			}
		});

		BorderPane bp = new BorderPane();
		HBox buttons = new HBox();
		buttons.setAlignment(Pos.CENTER);
		buttons.setSpacing(10);
		buttons.getChildren().addAll(btnYes,btnYesAlways,btnNo,btnNoAlways);
		bp.setCenter(buttons);

		HBox msg = new HBox();
		msg.setSpacing(5);
		msg.getChildren().addAll(new FxOptionPane.Message(message));
		vb.getChildren().add(msg);
		vb.getChildren().add(bp);
		dialog.showDialog();
	}

}
