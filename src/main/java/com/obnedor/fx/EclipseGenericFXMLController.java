package com.obnedor.fx;

import com.obnedor.EclipseUIDefaults;

import java.io.IOException;
import java.security.InvalidParameterException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Builds a window from the FXML named by the instance of the class it is given, then binds a new
 * stage to the controller that the FXML creates.
 */
public class EclipseGenericFXMLController<T extends EclipseWindow> {
    //--- Instance Methods -----------------------------------------------------
    public EclipseWindow createFXMLScreen(Class<T> windowClass, EclipseWindow parent) throws IOException {
        // Defaults to a decorated, non-modal stage.
        return this.createFXMLScreen(windowClass, parent, StageStyle.DECORATED, Modality.NONE);
    }
    
    /**
     * This method will take the supplied class and use the defined FXML resource to
     * construct an {@code EclipseWindow} that is initialized and ready for use.
     * 
     * @param windowClass The class of the EclipseWindow we are creating.
     * @param parent The parent EclipseWindow for the window we are constructing. May be {@code null}.
     * @param initStyle The style of stage to use in creation of the FXML screen.
     * @param modality The modality to set for the FXML screen.
     * 
     * @return The newly created {@code EclipseWindow}.
     * 
     * @throws IOException If the FXML file cannot be loaded.
     * @throws InvalidParameterException If the window class cannot be instantiated or has no FXML file.
     */
    @SuppressWarnings("unchecked")
    public T createFXMLScreen(Class<T> windowClass, EclipseWindow parent,
                                    StageStyle initStyle, Modality modality) throws IOException, InvalidParameterException 
    {
        T windowInstance;
        
        //Get an instance of our requested class.
        try {
             // This instance is used only to read the FXML file name. The window that is returned
             // is the controller created by the loader.
             windowInstance = windowClass.newInstance();
        } catch(InstantiationException | IllegalAccessException ex) {
            throw new InvalidParameterException("Unable to instantiate instance of Window Class!");
        }
        
        //Get the name of the FXML file associated with the requested class.
        String fxmlFile = windowInstance.getFXMLFile();
        //Make sure we have an FXML file.
        if(fxmlFile == null || fxmlFile.isEmpty()) {
            throw new InvalidParameterException("The specified EclipseWindow has no FXML file!");
        }
        
        //Get an instance of the FXMLLoader class.
        FXMLLoader loader = new FXMLLoader();
        // Resources and controller classes resolve through this class's loader, so FXML paths are
        // taken relative to this package.
        loader.setClassLoader(EclipseGenericFXMLController.class.getClassLoader());
        //Prepare to load the specified FXML file.
        loader.setLocation(EclipseGenericFXMLController.class.getResource(fxmlFile));
        
        //Create a display Pane for this screen.
        Pane pane = (Pane)loader.load();
        
        //Create a scene for this screen.
        Scene scene = new Scene(pane);
        // A transparent fill lets styled or rounded panes show without a white backdrop.
        scene.setFill(Color.TRANSPARENT);//Make the background transparent.
        scene.getStylesheets().add(EclipseUIDefaults.CSS);//Set the default UI CSS for this scene.
    
        //Fetch our registered controller.
        windowInstance = loader.getController();
        
        //Create the stage.
        Stage stage = new Stage(initStyle);//Create a new stage with the provided style preference.
        stage.setScene(scene);
        // initModality and initOwner have to be called before the stage is first shown.
        stage.initModality(modality);//Set our modality.
        //Position this window relative to its parent, if a parent is specified.
        if(parent != null) {//Register the window as having a parent.
            Stage parentStage = parent.getStage();
            stage.initOwner(parentStage);
            
            //Positions this window relative to its parent window
            if(pane.getPrefWidth() > 0) {
                // Centers the window on its parent using the pane's preferred size. For example, a
                // parent at x=100 that is 800 wide and a pane 400 wide give x=100+400-200=300. A
                // pane with no positive preferred size keeps the default position.
                stage.setX(parentStage.getX() + 
                           (parentStage.getWidth()/2.0) - 
                           (pane.getPrefWidth()/2.0));
            }
            
            if(pane.getPrefHeight() > 0) {
                stage.setY(parentStage.getY() + 
                           (parentStage.getHeight()/2.0) - 
                           (pane.getPrefHeight()/2.0));
            }
        }
        
        // A controller not of type T, or a missing fx:controller, fails here.
        windowInstance.registerStage(stage);//Register this stage with its controller.
        
        return windowInstance;//Return the registered controller.
    }
}
