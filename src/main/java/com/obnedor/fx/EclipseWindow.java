package com.obnedor.fx;

import javafx.stage.Stage;

/**
 * A screen backed by an FXML file and shown in a JavaFX stage registered with it.
 */
public interface EclipseWindow {

	public void registerStage(
			Stage stage);
	
	public Stage getStage();
	
	/**
	 * Return the FXML file for this screen.
	 * @return
	 */
	public String getFXMLFile();
}
