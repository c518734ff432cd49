/*
 * Shows a window where the user picks English or Chinese for the interface. On confirm, the
 * matching locale is configured through LocaleUtil. The Cancel button is removed and closing the
 * window exits the program, so the only way forward is to confirm a language.
 */
package obrolio.common.gui;

import java.util.Locale;

import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.WindowEvent;

import obrolio.common.utils.LocaleUtil;

public class LangChoiceStage extends TemplateStage {
	private ComboBox comboLang;


	public LangChoiceStage() {
		super();
		initModality(Modality.NONE);

		comboLang = new ComboBox();
		comboLang.getItems().addAll("English", "中文");
		// Chinese is preselected only when the default locale is exactly zh_CN; any other locale,
		// including other Chinese ones, starts on English.
		if (Locale.getDefault().equals(new Locale("zh", "CN"))) {
			comboLang.getSelectionModel().select("中文");
		} else {
			comboLang.getSelectionModel().select("English");
		}

		buttonPane.getChildren().remove(btnCancel);

		VBox box = new VBox();
		box.getChildren().addAll(new Label("Select GUI Language"), comboLang);
		this.setTitle("");
		
		bp.setCenter(box);

		this.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				System.exit(0);
			}
		});
		this.sizeToScene();
	}

	@Override
	protected Object prepareResult() {
		// Any selection other than "English" maps to zh_CN.
		if (comboLang.getSelectionModel().getSelectedItem().equals("English")) {
			LocaleUtil.configLocale("en_US");
		} else {
			LocaleUtil.configLocale("zh_CN");
		}
		return true;
	}
}
