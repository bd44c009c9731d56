package com.obnedor.fx;

import com.obnedor.util.EclipseIcon;

import java.util.Collection;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * This class is intended to reproduce the function of the standard Swing collapsible
 * panels, and components such as JXTaskPane. These panels offer a title bar, with an
 * expando icon which allows the users to expand and collapse the content of the panel.
 *
 */
public class EclipseCollapsiblePaneFX extends Region {
    //--- Instance Members -----------------------------------------------------
    protected BorderPane panel;//The main panel contained inside this collapsible pane.
    /**
     * Its text is cleared on collapse; the expanded and collapsed states are shown only through
     * its graphic.
     */
    private Label collapseLabel;//The label string for the button indicating the expand/collapse state.
    private Label headerLabel;//The label string for the header Label.
    /**
     * Holds the region whose sizes are saved and restored; it stays null until setContent, so
     * collapsing before then fails on the null.
     */
    private Region content;//The content of the panel.
    private boolean collapsed = false;//Default to an expanded state.
    /**
     * The six size fields keep the content's own limits while it is collapsed. Each starts at -1
     * until a collapse or a setPane* call overwrites it.
     */
    private double minWidth = -1;
    private double prefWidth = -1;
    private double maxWidth = -1;
    private double minHeight = -1;
    private double prefHeight = -1;
    private double maxHeight = -1;

    //--- Constructors ---------------------------------------------------------
    /**
     * Creates an expanded EclipseCollapsiblePaneFX with the specified title and no content.
     * 
     * @param title The title shown in the header bar.
     */
    public EclipseCollapsiblePaneFX(String title) {
        // Panes built with this constructor start expanded.
        this(title, false);
    }
    
    /**
     * Constructor which sets the initial collapsed state. Will create an EclipseCollapsiblePaneFX
     * with the specified title and no content.
     * 
     * @param title The title shown in the header bar.
     * @param startCollapsed The initial collapsed state. {@code true} will initialize the
     *                       pane as collapsed initially.
     */
    public EclipseCollapsiblePaneFX(String title, boolean startCollapsed) {
    	//Create our title label and actions.
    	headerLabel = new Label(title);
    	// Clicks on the header text toggle the pane as well as clicks on the icon.
    	headerLabel.setPadding(new Insets(5));
    	headerLabel.setOnMouseClicked( event -> 
    	{
    		toggleCollapsed();
    	});
    	
    	//Create our expand/collapse icon label and its actions.
        this.collapsed = startCollapsed;
        // The icon matches the starting state. No content exists yet, so no sizes are saved here.
        collapseLabel = collapsed ? EclipseIcon.COLLAPSED.createFXIconLabel() : EclipseIcon.EXPANDED.createFXIconLabel();
        collapseLabel.setPadding(new Insets(5, 0, 5, 5));
        collapseLabel.setOnMouseClicked( event ->
        {
        	toggleCollapsed();
        });
        // Raises the icon one pixel so it lines up with the header text.
        collapseLabel.setTranslateY(-1);//Vertical alignment of the collapse icon.

        //Create our panel and its title bar.
        HBox header = new HBox();
        header.getChildren().addAll(collapseLabel, headerLabel);
        panel = new BorderPane();
        panel.setTop(header);
        // The BorderPane is the only child of this region, so all layout passes through it.
        getChildren().add(panel);//Add the panel to this region.
        
		//Finally, bind the preferred width of the panel to the width of this region.
		panel.prefWidthProperty().bind(widthProperty());
    }

    //--- Instance Methods -----------------------------------------------------
    /**
     * Sets the title of the collapsible pane header bar to the specified title.
     * 
     * @param title The new title of the collapsible pane header.
     */
    public void setTitle(String title) {
        headerLabel.setText(title);
    }

    /**
     * Sets the content of the collapsible pane.
     * 
     * @param content The content to place into the collapsible pane.
     */
    public void setContent(Region content) {
        // The previous center is replaced and is not restored.
        this.content = content;
        panel.setCenter(this.content);
        // Forced, because the state flag may already equal collapsed while the new content still
        // has its own sizes. A pane that started collapsed saves those sizes and shrinks the new
        // content to zero here.
        setCollapsed(collapsed, true);
    }

    /**
     * Toggles the collapsed state of the collapsible pane. If the pane was expanded 
     * this method will collapse it. If the pane was collapsed this method will expand
     * it.
     */
    public void toggleCollapsed() {
        // Never forced, so each call flips the state exactly once.
        setCollapsed(!collapsed, false);
    }

    /**
     * Sets the collapsed state of the EclipseCollapsiblePane. If {@code true} the pane
     * will be collapsed, {@code false} will cause the pane to expand back to its original
     * state.
     * 
     * @param collapsed {@code true} to collapse the pane. {@code false} will expand it back
     *                  to its original size.
     */
    public void setCollapsed(boolean collapsed) {
        setCollapsed(collapsed, false);
    }

    /**
     * Method that allows finer control over the state changes of the
     * EclipseCollapsiblePaneFX class.
     * 
     * @param collapsed {@code true} to collapse the pane. {@code false} will expand it back
     *                  to its original size.
     * @param forceUpdate {@code true} to force a state change otherwise if the
     *                    new collapsed state specified is the same as the current state no
     *                    change is made.
     */
    public void setCollapsed(boolean collapsed, boolean forceUpdate) {
        //Handle the case where we are ask to set to the same state.
        if(this.collapsed == collapsed && !forceUpdate) {
            // Without this check, a second collapse would save the already zeroed sizes and a
            // later expand would restore 0x0.
            return;//No state change.
        }
        this.collapsed = collapsed;//Update the internal state of this panel.
        
        if(collapsed) {//Collapse the panel.
            // Reads the center again in case it was replaced behind this class. A center that is
            // not a Region makes this cast throw.
            content = (Region)panel.getCenter();//Save the current content of the panel.
            // The sizes are saved before they are zeroed, so an expand can restore them. For
            // example, a pref height of 200 is saved and the region shrinks to 0, then expand sets
            // it back to 200.
            minWidth = content.getMinWidth();
            prefWidth = content.getPrefWidth();
            maxWidth = content.getMaxWidth();
            minHeight = content.getMinHeight();
            prefHeight = content.getPrefHeight();
            maxHeight = content.getMaxHeight();
            content.setVisible(false);
            // The region is both hidden and given zero size, so the BorderPane leaves no space for
            // it.
            content.setMinSize(0, 0);
            content.setPrefSize(0, 0);
            content.setMaxSize(0, 0);
            collapseLabel.setText("");
            collapseLabel.setGraphic(EclipseIcon.COLLAPSED.createFXIconLabel());
        }
        else {//Expand the panel.
            //Restore the saved sizes.
            content.setMinSize(minWidth, minHeight);
            // These are the values saved at the last collapse, unless a setPane* call has changed
            // them since.
            content.setPrefSize(prefWidth, prefHeight);
            content.setMaxSize(maxWidth, maxHeight);
            content.setVisible(true);
            // A fresh icon label is built on each change rather than reused.
            collapseLabel.setGraphic(EclipseIcon.EXPANDED.createFXIconLabel());
        }
    }

    /**
     * Tests if the EclipseCollapsiblePaneFX is currently collapsed or not.
     * 
     * @return true if this pane is currently collapsed.
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Sets the minimum size height for the content of the collapsible pane.
     * The value is also restored each time the pane is expanded.
     * 
     * @param value The minimum height for the content.
     */
    public void setPaneMinHeight(double value) {
        // The value is stored even when no content exists yet. The next expand then applies it,
        // and so does a forced update from setContent.
        minHeight = value;
        if(content != null) {
            // This applies at once even while collapsed, which makes the hidden content take its
            // size again until the next expand or collapse.
            content.setMinHeight(value);
        }
    }

    /**
     * Sets the preferred size height for the content of the collapsible pane.
     * The value is also restored each time the pane is expanded.
     * 
     * @param value The preferred height for the content.
     */
    public void setPanePrefHeight(double value) {
        prefHeight = value;
        if(content != null) {
            content.setPrefHeight(value);
        }
    }

    /**
     * Sets the maximum size height for the content of the collapsible pane.
     * The value is also restored each time the pane is expanded.
     * 
     * @param value The maximum height for the content.
     */
    public void setPaneMaxHeight(double value) {
        maxHeight = value;
        if(content != null) {
            content.setMaxHeight(value);
        }
    }

    /**
     * Sets the minimum size width for the content of the collapsible pane.
     * The value is also restored each time the pane is expanded.
     * 
     * @param value The minimum width for the content.
     */
    public void setPaneMinWidth(double value) {
        minWidth = value;
        if(content != null) {
            content.setMinWidth(value);
        }
    }

    /**
     * Sets the preferred size width for the content of the collapsible pane.
     * The value is also restored each time the pane is expanded.
     * 
     * @param value The preferred width for the content.
     */
    public void setPanePrefWidth(double value) {
        prefWidth = value;
        if(content != null) {
            content.setPrefWidth(value);
        }
    }

    /**
     * Sets the maximum size width for the content of the collapsible pane.
     * The value is also restored each time the pane is expanded.
     * 
     * @param value The maximum width for the content.
     */
    public void setPaneMaxWidth(double value) {
        maxWidth = value;
        if(content != null) {
            content.setMaxWidth(value);
        }
    }

    /**
     * Sets the minimum size for the content of the collapsible pane.
     * The values are also restored each time the pane is expanded.
     * 
     * @param width The minimum width for the content.
     * @param height The minimum height for the content.
     */
    public void setPaneMinSize(double width, double height) {
        minWidth = width;
        minHeight = height;
        if(content != null) {
            content.setMinSize(width, height);
        }
    }

    /**
     * Sets the preferred size for the content of the collapsible pane.
     * The values are also restored each time the pane is expanded.
     * 
     * @param width The preferred width for the content.
     * @param height The preferred height for the content.
     */
    public void setPanePrefSize(double width, double height) {
        prefWidth = width;
        prefHeight = height;
        if(content != null) {
            content.setPrefSize(width, height);
        }
    }

    /**
     * Sets the maximum size for the content of the collapsible pane.
     * The values are also restored each time the pane is expanded.
     * 
     * @param width The maximum width for the content.
     * @param height The maximum height for the content.
     */
    public void setPaneMaxSize(double width, double height) {
        maxWidth = width;
        maxHeight = height;
        if(content != null) {
            content.setMaxSize(width, height);
        }
    }

    //-----------------------------------------------
    // CSS methods.
    //-----------------------------------------------
    public void addStylesheet(String stylesheet) {
        // Each stylesheet is added to the panel and to both header labels, so calls that add and
        // remove it should come in matching pairs.
        panel.getStylesheets().add(stylesheet);
        headerLabel.getStylesheets().add(stylesheet);
        collapseLabel.getStylesheets().add(stylesheet);
    }
    
    public void addStylesheet(Collection<String> stylesheets) {
        panel.getStylesheets().addAll(stylesheets);
        headerLabel.getStylesheets().addAll(stylesheets);
        collapseLabel.getStylesheets().addAll(stylesheets);
    }
    
    public void removeStylesheet(String stylesheet) {
        panel.getStylesheets().remove(stylesheet);
        headerLabel.getStylesheets().remove(stylesheet);
        collapseLabel.getStylesheets().remove(stylesheet);
    }
    
    public void removeStylesheet(Collection<String> stylesheets) {
        panel.getStylesheets().removeAll(stylesheets);
        headerLabel.getStylesheets().removeAll(stylesheets);
        collapseLabel.getStylesheets().removeAll(stylesheets);
    }
    
    public void addPanelStyleClass(String styleClass) {
        // Style classes are applied to this region itself, not to the inner panel.
        getStyleClass().add(styleClass);
    }
    
    public void addPanelStyleClass(Collection<String> stylesheets) {
        getStyleClass().addAll(stylesheets);
    }
    
    public void removePanelStyleClass(String styleClass) {
        getStyleClass().remove(styleClass);
    }
    
    public void removePanelStyleClass(Collection<String> stylesheets) {
        getStyleClass().removeAll(stylesheets);
    }
    
    public void addHeaderStyleClass(String styleClass) {
        headerLabel.getStyleClass().add(styleClass);
        collapseLabel.getStyleClass().add(styleClass);
        // Each call appends the font declaration again, so the inline style grows with every add
        // or remove. The declaration keeps the icon glyphs in their font whatever the style class
        // sets.
        collapseLabel.setStyle(collapseLabel.getStyle() + "-fx-font-family: \"Font Awesome 5 Free Regular\";");
    }
    
    public void addHeaderStyleClass(Collection<String> stylesheets) {
        headerLabel.getStyleClass().addAll(stylesheets);
        collapseLabel.getStyleClass().addAll(stylesheets);
        collapseLabel.setStyle(collapseLabel.getStyle() + "-fx-font-family: \"Font Awesome 5 Free Regular\";");
    }
    
    public void removeHeaderStyleClass(String styleClass) {
        headerLabel.getStyleClass().remove(styleClass);
        collapseLabel.getStyleClass().remove(styleClass);
        collapseLabel.setStyle(collapseLabel.getStyle() + "-fx-font-family: \"Font Awesome 5 Free Regular\";");
    }
    
    public void removeHeaderStyleClass(Collection<String> stylesheets) {
        headerLabel.getStyleClass().removeAll(stylesheets);
        collapseLabel.getStyleClass().removeAll(stylesheets);
        collapseLabel.setStyle(collapseLabel.getStyle() + "-fx-font-family: \"Font Awesome 5 Free Regular\";");
    }
}
