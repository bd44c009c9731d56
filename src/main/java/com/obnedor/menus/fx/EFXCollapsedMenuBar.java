package com.obnedor.menus.fx;

import com.obnedor.EclipseFrame;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.util.EclipseIcon;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

/**
 * Collapsed JavaFX menu bar shown in place of the Eclipse menus
 *
 */
public class EFXCollapsedMenuBar extends BorderPane implements EventHandler<MouseEvent>
{
   private EclipseFrame frame;
   private EFXMenu menu;
   private Label collapsedLabel;
   
   public static final int DEFAULT_MENU_WIDTH = 30;
   
   /**
    * Create the collapsed JavaFX menu bar
    * @param frame the owning {@link EclipseFrame}
    * @param menu an {@link EFXMenu}
    */
   public EFXCollapsedMenuBar(EclipseFrame frame, EFXMenu menu)
   {
      this.frame = frame;
      this.menu = menu;
      
      getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
      getStyleClass().add("window-left-bar");
      addEventHandler(MouseEvent.MOUSE_ENTERED, this);
      
      // Depending on theme, the menu title should differ
      String title;
      // Classic menus take one title and every other theme takes the other, and the content pane
      // title is appended only when both the frame and its pane are non-null.
      if (EclipseUIDefaults.getSolarTheme().useClassicMenus())
         title = "My Favorites";
      else
         title = "Window Menu";
      
      // Add content pane title to menu bar label
      if (frame != null && frame.getContentPane() != null)
         title += " - " + frame.getContentPane().getTitle();
      
      
      collapsedLabel = new Label(title);
      collapsedLabel.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
      collapsedLabel.getStyleClass().add("main-menu-hidden");
      // The label gets a minimum width equal to the container height, unlike the null check above,
      // so a null frame fails here with a NullPointerException.
      collapsedLabel.setMinWidth(frame.getActualContainer().getHeight());
      
      // Load glyphs and set styles
      Label menuLabel = EclipseIcon.MENU.createFXIconLabel();
      menuLabel.getStyleClass().add("main-menu-button-label");
      // Keeps the menu glyph centred across the fixed narrow bar rather than pinned to the left
      // edge.
      setAlignment(menuLabel, Pos.CENTER);
      setTop(menuLabel);
      setCenter(collapsedLabel);
      
      // Set mins, maxes and preferred width
      setMinWidth(EFXCollapsedMenuBar.DEFAULT_MENU_WIDTH);
      // Min, max and preferred width all equal DEFAULT_MENU_WIDTH, so layouts can never stretch or
      // shrink the collapsed bar from 30 pixels.
      setMaxWidth(EFXCollapsedMenuBar.DEFAULT_MENU_WIDTH);
      setPrefWidth(EFXCollapsedMenuBar.DEFAULT_MENU_WIDTH);
   }
   
   /**
    * Returns the {@link EFXMenu} associated with the JavaFX menubar
    * @return {@link EFXMenu}
    */
   public EFXMenu getFXMenu()
   {
      return menu;
   }

   /**
    * Event handler for mouse events
    */
   @Override
   public void handle(MouseEvent event)
   {
      // If the user has taken the mouse over this component, then hide the EFXCollapsedMenuBar and display the EFXMenuBar
      // However, we should not display the menubar while a mouse button is held down
      if (event.getEventType() == MouseEvent.MOUSE_ENTERED)
      {
         // Entering with any button held, such as during a drag, leaves the bar collapsed so the
         // full menu does not open in the middle of the gesture.
         if (event.isPrimaryButtonDown() || event.isMiddleButtonDown() || event.isSecondaryButtonDown())
            return;
         
         // Swap out the collapsed menubar for the expanded
         
         frame.setFXMenuVisible(true);
         
         // Consumed only after the expanded menu has been requested, so ancestors never see an
         // enter that triggered the swap.
         event.consume();
      }
   }
}
