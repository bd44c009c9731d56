package com.obnedor.fx;

import com.obnedor.EclipseDisplayController;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.EclipseWindowController;
import com.obnedor.imaging.fx.EclipseIconImages;
import com.obnedor.imaging.fx.ImageIcon;
import com.intuit.dms.framework.logging.Logger;

import java.io.IOException;
import java.util.prefs.Preferences;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * This class contains the code necessary to launch the Solar main window.
 * This class contains all the code necessary to build and initialize the application's
 * {@code EclipseMainWindowFX} Stage. This class also contains the code necessary to initialize and
 * release the splash screen used during application startup.
 *
 */
public class EclipseMainWindowLauncher {
    //--- Instance Members -----------------------------------------------------
    private Stage mainWindow;
    /**
     * The splash, logon and lock stages are all built up front and handed to the main window,
     * which shows them as needed.
     */
    private Stage splashStage;
    private Stage logonStage;
    private Stage lockStage;

    private static ImageIcon default_icon;
    private static boolean remote_site;
    
    //--- Instance Methods -----------------------------------------------------
    /**
     * Starts the main window and returns a reference to its controller for use.
     * 
     * @return The {@code EclipseMainWindowFX} which was just created, or {@code null} if it could not be loaded.
     */
    public EclipseMainWindowFX startMainWindow() {
        try {
            //Fetch the location of the main window and its desired display monitor.
            String[] props = EclipseWindowController.getInstance().getLocation(EclipseMainWindowFX.class);
            // The display monitor id is the sixth element of the saved location, so props needs at
            // least six entries.
            String monitorId = props[5];
            EclipseDisplayController.ScreenDescription monitor = EclipseDisplayController.getScreenDescriptionFor(monitorId);
            Screen screen = EclipseDisplayController.getFxScreenMatching(monitor);
            // remote_site has to be set before getDefaultIcon, because the icon is cached on its
            // first call and the choice is never made again.
            remote_site = System.getProperty("com.obnedor.site.id") != null;
            getDefaultIcon();
            
            //Step 1: Create the main solar window.
            FXMLLoader loader = new FXMLLoader();
            loader.setClassLoader(this.getClass().getClassLoader());
            loader.setLocation(this.getClass().getResource("SolarMainWindow.fxml"));
            
            //Create a display Pane for this screen.
            Pane pane = (AnchorPane)loader.load();
            
            //Create a scene for this screen.
            Scene scene = new MainWindowScene(pane);
            scene.getStylesheets().add(EclipseUIDefaults.CSS);//Set the default UI CSS for this scene.
            scene.setFill(Color.TRANSPARENT);//Make the background transparent.

            //Fetch our Solar Main Window instance.
            EclipseMainWindowFX solarMainWindow = loader.getController();

            //Create the main window.
            mainWindow = new Stage(StageStyle.TRANSPARENT);//Create a new stage
            mainWindow.setScene(scene);
            mainWindow.setTitle("Solar Eclipse");
            // The window fills the chosen screen's visual bounds, which leaves out taskbars.
            Rectangle2D bounds = screen.getVisualBounds();
            mainWindow.setX(bounds.getMinX());
            mainWindow.setY(bounds.getMinY());
            mainWindow.setWidth(bounds.getWidth());
            mainWindow.setHeight(bounds.getHeight());
            mainWindow.getIcons().add(default_icon.getIcon());
            
            //Register this stage.
            solarMainWindow.registerStage(mainWindow);//Initialize our main window with its Stage object.
            
            //Step 2: Create the main window splash screen.
            loader = new FXMLLoader();
            loader.setClassLoader(this.getClass().getClassLoader());
            loader.setLocation(this.getClass().getResource("splashwindow.fxml"));
            
            //Create a display Pane for this screen.
            pane = (AnchorPane)loader.load();
            
            //Fetch the Splash Window controller.
            SplashWindowFX splashWindow = loader.getController();
            
            //Fetch the size of this splash window.
            java.awt.geom.Rectangle2D.Double splashBounds = splashWindow.getWindowBounds();
            
            //Create a scene for this screen.
            scene = new Scene(pane, splashBounds.getWidth(), splashBounds.getHeight());
            scene.getStylesheets().add(EclipseUIDefaults.CSS);//Set the default UI CSS for this scene.
            scene.setFill(Color.TRANSPARENT);//Make the background transparent.

            //Create a stage for this scene.
            splashStage = new Stage();//Create a new stage.
            splashStage.setScene(scene);
            splashStage.initStyle(StageStyle.TRANSPARENT);//Make this stage transparent.
            splashStage.initModality(Modality.WINDOW_MODAL);//Set our modality to WINDOW_MODAL.
            // Splash and lock are owned by the main window and logon by the splash, so each modal
            // dialog blocks the window beneath it.
            splashStage.initOwner(mainWindow);//Register our mainWindow as our owner.
            //Move our splash screen to the center of our mainWindow.
            splashStage.setX(mainWindow.getX() + (mainWindow.getWidth()/2.0) - (splashBounds.getWidth()/2.0));
            splashStage.setY(mainWindow.getY() + (mainWindow.getHeight()/2.0) - (splashBounds.getHeight()/2.0));
            splashWindow.registerStage(splashStage);//Initialize our splash window with its Stage object.
            
            // This runs only after the splash stage has been built.
            teardownBootstrapSplashPage();
            
            //Step 3: Create the solar logon window.
            loader = new FXMLLoader();
            loader.setClassLoader(this.getClass().getClassLoader());
            loader.setLocation(this.getClass().getResource("solarlogin.fxml"));
            
            //Create a display Pane for this screen.
            pane = (AnchorPane)loader.load();
            
            //Create a scene for this screen.
            scene = new Scene(pane);
            scene.getStylesheets().add(EclipseUIDefaults.CSS);//Set the default UI CSS for this scene.
            scene.setFill(Color.TRANSPARENT);//Make the background transparent.
            
            //Fetch our logon window controller.
            SolarLogon solarLogon = loader.getController();
            
            //Create a stage for this scene.
            logonStage = new Stage();//Create a new stage.
            logonStage.setScene(scene);
            logonStage.initStyle(StageStyle.TRANSPARENT);//Make this stage transparent.
            logonStage.initModality(Modality.WINDOW_MODAL);//Set our modality to WINDOW_MODAL.
            logonStage.initOwner(splashStage);//Register our splashStage as our owner.
            //Center the dialog on the main window, shifted down by a tenth of the splash height.
            logonStage.setX(mainWindow.getX() + (mainWindow.getWidth()/2.0) - (pane.getPrefWidth()/2.0));
            // For example, with a splash 500 high the logon sits 50 pixels below the true center.
            logonStage.setY(mainWindow.getY() + (mainWindow.getHeight()/2.0) - (pane.getPrefHeight()/2.0) + (splashBounds.getHeight()/10.0));
            solarLogon.registerStage(logonStage);//Initialize our logon window with its Stage object.
            
            //Step 4: Create the solar lock window.
            loader = new FXMLLoader();
            loader.setClassLoader(this.getClass().getClassLoader());
            loader.setLocation(this.getClass().getResource("solarlock.fxml"));
            
            //Create a display Pane for this screen.
            pane = (StackPane)loader.load();
            
            //Create a scene for this screen.
            scene = new Scene(pane);
            scene.getStylesheets().add(EclipseUIDefaults.CSS);//Set the default UI CSS for this scene.
            scene.setFill(Color.TRANSPARENT);//Make the background transparent.
            
            //Fetch the lock dialog controller.
            SolarLockDialog solarLock = loader.getController();
            
            //Create a stage for this scene.
            lockStage = new Stage();//Create a new stage.
            lockStage.setScene(scene);
            lockStage.initStyle(StageStyle.TRANSPARENT);//Make this stage transparent.
            lockStage.initModality(Modality.WINDOW_MODAL);//Set our modality to WINDOW_MODAL.
            lockStage.initOwner(mainWindow);//Register our mainWindow as our owner.
            //Move our lock screen dialog into position.
            lockStage.setX(mainWindow.getX() + (mainWindow.getWidth()/2.0) - (pane.getPrefWidth()/2.0));
            lockStage.setY(mainWindow.getY() + (mainWindow.getHeight()/2.0) - (pane.getPrefHeight()/2.0));
            solarLock.registerStage(lockStage);//Initialize our lock window with its Stage object.
            
            //Register our Splash window.
            solarMainWindow.registerSplashWindow(splashWindow, solarLogon, solarLock);//Register the splash, logon and lock windows with the main window.
            
            //Once everything else is done, set our Main stage to be visible.
            mainWindow.show();//Show our main window
            // Closing the window never exits directly. It restores the window from minimized, logs
            // off and consumes the event, which cancels the close.
            mainWindow.setOnCloseRequest(new EventHandler<WindowEvent>() {
               @Override
                public void handle(WindowEvent event) {
                    if(mainWindow.isIconified()) {
                        mainWindow.setIconified(false);
                    }
                    solarMainWindow.logoff();
                    event.consume();
                } 
            });
           
            return solarMainWindow;
        } catch(IOException ex) {
            LOGGER.fatal("Unable to launch Main Window!", ex);
        }
        
        // Reached only after an IOException; any runtime failure propagates instead.
        return null;
    }
    
    //Removes the splash hook entry from the user preferences.
    private void teardownBootstrapSplashPage() {
        String SPLASH_HOOK = "SplashHook";
        
        // Deletes the SplashHook key under this preference node, if the key is present.
        Preferences prefs = Preferences.userRoot().node("Epicor").node("SolarEclipse");
        prefs.remove(SPLASH_HOOK);
    }
    //--- Getters and setters --------------------------------------------------
    public static ImageIcon getDefaultIcon() {
        if(default_icon == null) {
            EclipseIconImages icon;
            if(remote_site) {
                icon = EclipseIconImages.SOLAR_REMOTE_LOGO;
            }
            else {
                icon = EclipseIconImages.SOLAR_LOGO;
            }
            // Built once per JVM, from the first value seen for remote_site.
            default_icon = new ImageIcon(icon, "images/128x128/");
        }
        return default_icon;
    }
    //--- Inner-Classes --------------------------------------------------------
    private static class MainWindowScene extends Scene implements PopupAware {
        protected MainWindowScene(Pane pane) {
            super(pane);
        }
        
        @Override
        public void fixPopupZOrder() {
            // Keeps popups above this scene's window through the main window singleton.
            EclipseMainWindowFX.getInstance().forcePopupsToFront();
        }
    }
    
    private static final Logger LOGGER = Logger.getLogger(EclipseMainWindowLauncher.class);
}
