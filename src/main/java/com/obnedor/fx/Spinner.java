package com.obnedor.fx;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import javafx.animation.Animation;
import javafx.animation.RotateTransition;
import javafx.scene.CacheHint;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;

/**
 * <code>Spinner</code> extends <code>BorderPane</code> and provides a
 * <code>BorderPane</code> that has an EclipseIcon in the
 * center that will be spun infinitely
 * 
 *
 */
public class Spinner extends BorderPane{

    private EclipseIcon icon;
    private String size;
    private Duration spinRate;
    private String color;
    private Label spinner;
    private RotateTransition transition;
    
    
    /**
     * Builds a white EclipseIcon spinner pane that spins over 1.5 seconds with a width of 36
     */
    public Spinner(){
        // The size is a string and is passed unchanged to createFXIconLabel when the spinner is
        // initialised.
        this("36");
    }
    
    /**
     * Builds a white EclipseIcon spinner pane that spins over 1.5 seconds with a width of <code>size</code>
     * 
     * @param size the width of the spinner pane
     */
    public Spinner(String size){
        this(EclipseIcon.SPINNER, size);
    }
    
    /**
     * Builds a white spinner pane with <code>icon</code> as the spinner that spins over 1.5 seconds with a width of <code>size</code>
     * 
     * @param icon the icon you want the spinner pane to have
     * @param size the width of the spinner pane
     */
    public Spinner(EclipseIcon icon, String size){
        // 1500 ms is the time for one full 360-degree turn.
        this(icon, size, new Duration(1500));
    }
    
    /**
     * Builds a white EclipseIcon spinner pane that spins over <code>spinRate</code> with a width of <code>size</code>
     * 
     * @param size the width of the spinner pane
     * @param spinRate the length of time for the spinner to spin 360 degrees
     */
    public Spinner(String size, Duration spinRate){
        this(EclipseIcon.SPINNER, size, spinRate);
    }

    /**
     * Builds a white icon spinner pane with <code>icon</code> as the spinner that spins over <code>spinRate</code> with a width of <code>size</code>
     * 
     * @param icon the icon you want the spinner pane to have
     * @param size the width of the spinner pane
     * @param spinRate the length of time for the spinner to spin 360 degrees
     */
    public Spinner(EclipseIcon icon, String size, Duration spinRate){
        this(icon, size, spinRate, "white");
    }
    
    /**
     * Builds a <code>color</code> EclipseIcon spinner pane that spins over <code>spinRate</code> with a width of <code>size</code>
     * 
     * @param size the width of the spinner pane
     * @param spinRate the length of time for the spinner to spin 360 degrees
     * @param color the color of the spinner pane, passed as a string to a fx.paint thats accepts colors
     *      to have a transparent spinner pane I suggest passing in (Color.TRANSPARENT.toString())
     */
    public Spinner(String size, Duration spinRate, String color){
        this(EclipseIcon.SPINNER, size, spinRate, color);
    }
    
    /**
     * Builds a color icon spinner pane with icon as the spinner that spins over <code>spinRate</code> with a width of <code>size</code>
     * 
     * @param icon the icon you want the spinner pane to have
     * @param size the width of the spinner pane
     * @param spinRate the length of time for the spinner to spin 360 degrees
     * @param color the color of the spinner pane, passed as a string to a fx.paint thats accepts colors
     *      to have a transparent spinner pane I suggest passing in (Color.TRANSPARENT.toString())
     */
    public Spinner(EclipseIcon icon, String size, Duration spinRate, String color){
        this.icon = icon;
        this.size = size;
        this.spinRate = spinRate;
        this.color = color;
        // Caching with a ROTATE hint lets JavaFX reuse the rendered bitmap while the node turns,
        // instead of redrawing the glyph on every frame.
        this.setCache(true);
        this.setCacheHint(CacheHint.ROTATE);
    }
    
    /** Method to init the spinner pane */
    public void initSpinner(){
        // Each call builds a new label and a new transition, then replaces the pane's center and
        // the transition field.
        spinner = icon.createFXIconLabel(size);
        // The color is appended to the label's existing style and is read only here. A color set
        // through setSpinnerColor therefore appears only after the next initSpinner, which start
        // runs.
        spinner.setStyle(spinner.getStyle() + " -fx-text-fill: " + color + ";");
        this.setCenter(spinner);
        
        transition = new RotateTransition(spinRate, spinner);
        // An indefinite cycle with a relative 360-degree angle adds one full turn per cycle, so
        // the spin is continuous. spinRate is the length of one turn.
        transition.setCycleCount(Animation.INDEFINITE);
        transition.setByAngle(360);
    }

    /**
     * Must run on the FX thread; stop() does this. The null check means a call before initSpinner,
     * or a second call, only clears the label reference.
     */
    public void disposeSpinner() {
        if(transition != null){
            transition.stop();
            transition = null;
        }
        // The label stays as the pane's center; only the field is cleared.
        spinner = null;
    }
    
    /**
     * Method to set the color of the spinner pane, passed as a string to a fx.paint thats accepts colors
     * to have a transparent spinner pane I suggest passing in (Color.TRANSPARENT.toString())
     * @param color the new color to set the spinner pane to
     */
    public void setSpinnerColor(String color) {
        this.color = color;
    }

    /** Method to kick off the <code>spinner</code> on the <code>FX thread</code> through <code>EclipseThreadHelper</code> */
    public void start(){
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            
            @Override
            protected Void run() {
                // initSpinner creates the transition, so it must run before playFromStart. Both
                // run in the same FX task.
                initSpinner();
                transition.playFromStart();
                return null;
            }
        });
    }

    /** Method to stop the <code>spinner</code> on the <code>FX thread</code> through <code>EclipseThreadHelper</code> */
    public void stop(){
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            
            @Override
            protected Void run() {
                disposeSpinner();
                return null;
            }
        });
    }
    
}
