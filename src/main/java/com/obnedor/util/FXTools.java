package com.obnedor.util;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.Point;
import java.util.function.Consumer;

import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingNode;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import javax.swing.JComponent;

/**
 * This class contains useful utilities for interacting with JavaFX's Node system (if some utilities are not related to Node we should move them elsewhere).
 */
public class FXTools {

    /**
     * Children are added in argument order, so the first node given ends up leftmost; an empty
     * varargs gives an empty box.
     */
    public static HBox createHBox(double spacing, Node... children) {
        final HBox hbox = new HBox(spacing);
        hbox.getChildren().addAll(children);
        return hbox;
    }

    public static VBox createVBox(double spacing, Node... children) {
        final VBox vbox = new VBox(spacing);
        vbox.getChildren().addAll(children);
        return vbox;
    }

    /**
     * Runs a three second default fade in for a node
     *
     * @param node
     */
    public static FadeTransition fadeInNode(Node node) {
        // The default is one cycle of 3000 ms, going from opacity 0 to 1.
        return fadeInNode(node, 3000, 1, 0, 1);
    }

    /**
     * Fades in a node
     *
     * @param node
     * @param duration
     * @param count
     * @param from
     * @param to
     */
    public static FadeTransition fadeInNode(Node node, double duration, int count, double from, double to) {
        // This turns node caching off before the animation starts.
        node.setCache(false);
        FadeTransition fadeIn = new FadeTransition(Duration.millis(duration));
        fadeIn.setNode(node);
        fadeIn.setFromValue(from);
        fadeIn.setToValue(to);
        // Auto-reverse only matters when count is above 1: with a count of 2 the node fades in and
        // then back out, so an even count ends at the from value.
        fadeIn.setCycleCount(count);
        fadeIn.setAutoReverse(true);
        // The transition is already playing when it is returned, so callers can only stop it or
        // adjust it afterwards.
        fadeIn.playFromStart();
        return fadeIn;
    }

    public static SwingNode createSwingNode(final JComponent comp) {
        final SwingNode swingNode = new SwingNode();

        EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker<Void>() {
            @Override
            public Void run() {
                // The Swing content is set through EclipseThreadHelper.executeSwingUI rather than
                // directly on the caller's thread, so the SwingNode can be returned before it has
                // its content.
                swingNode.setContent(comp);
                return null;
            }
        });
        return swingNode;
    }

    /**
     * Add a filter that only allows at most maxLength characters to be entered
     *
     * @param tf
     * @param maxLength
     */
    public static void addTextLimiter(final TextField tf, final int maxLength) {
        // A zero or negative limit installs no listener, so the field stays unlimited.
        if (maxLength <= 0) {
            return;
        }

        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                String currentText = tf.getText();
                // The check reads the field rather than newValue, so it always sees the latest
                // text.
                if (currentText != null && currentText.length() > maxLength) {
                    String s = tf.getText().substring(0, maxLength);
                    // Setting the text fires this listener again, but the trimmed text passes the
                    // length check, so the recursion stops after one level.
                    tf.setText(s);
                }
            }
        });
    }

    public static String toRGBCode(Color color) {
        // Each channel is truncated, not rounded: 0.999 * 255 = 254.7 gives FE. Opacity is dropped
        // from the result.
        return String.format("#%02X%02X%02X",
                (int) (color.getRed() * 255),
                (int) (color.getGreen() * 255),
                (int) (color.getBlue() * 255));
    }

    public static Color getTextForBackground(String backgroundColor) {
        // Color.web throws IllegalArgumentException on an unparseable string and
        // NullPointerException on null.
        Color background = Color.web(backgroundColor);
        double brightness = getBrightness(background);

        // For example, pure green has brightness 0.72 and gets black text, while pure red has 0.21
        // and gets white.
        return brightness > 0.5 ? Color.BLACK : Color.WHITE;
    }
    
    private static double getBrightness(Color color) {
        // The weights add up to 1.0, so the result stays in 0..1. White gives 1.0 and black gives
        // 0.
        return color.getRed() * 0.21 + color.getGreen() * 0.72 + color.getBlue() * 0.07;
    }    

    public static Color getIconForBackground(String backgroundColor) {
        Color background = Color.web(backgroundColor);
        // The branch is chosen by this value, which is worked out from the un-gamma-adjusted
        // channels.
        double brightnessAparrent = getBrightness(background);
        
        double red = background.getRed();
        double green = background.getGreen();
        double blue = background.getBlue();

        // perform initial gamma correction for sRGB color space
        red = gammaAdjust(red, 2.5);
        // Raising to 2.5 here and later to 0.45 nearly cancels out, because 2.5 * 0.45 = 1.125.
        // The scaling in each branch happens in between.
        green = gammaAdjust(green, 2.5);
        blue = gammaAdjust(blue, 2.5);
        
        // The branches are checked in this order, so the narrower ranges above 0.75 and below 0.25
        // take priority over the 0.5 split.
        if (brightnessAparrent > 0.75) {
            // Very bright backgrounds: darken icon pretty significantly
            red *= 0.7;
            green *= 0.7;
            blue *= 0.7; 
            
            // perform final gamma correction for sRGB color space
            red = gammaAdjust(red, 0.45);
            green = gammaAdjust(green, 0.45);
            blue = gammaAdjust(blue, 0.45);
            
            // Every channel stays between 0 and 1 here, so the Color constructor does not throw.
            return new Color(red, green, blue, 1.0);
        }
        else if (brightnessAparrent < 0.25) {
            // Very dark backgrounds: brighten icon just a touch.
            red = 1.0 - (1.0 - red) * 0.8;
            green = 1.0 - (1.0 - green) * 0.8;
            blue = 1.0 - (1.0 - blue) * 0.8; 
            
            // perform final gamma correction for sRGB color space
            red = gammaAdjust(red, 0.45);
            green = gammaAdjust(green, 0.45);
            blue = gammaAdjust(blue, 0.45);
            
            return new Color(red, green, blue, 1.0);
        }
        else if (brightnessAparrent <= 0.5) {
            // medium to dark background: pull icon towards white
            red = 1.0 - (1.0 - red) * 0.5;
            green = 1.0 - (1.0 - green) * 0.5;
            blue = 1.0 - (1.0 - blue) * 0.5; 
            
            // perform final gamma correction for sRGB color space
            red = gammaAdjust(red, 0.45);
            green = gammaAdjust(green, 0.45);
            blue = gammaAdjust(blue, 0.45);
            
            return new Color(red, green, blue, 1.0);
        }
        else {
            // medium to bright background: darken icon.
            red *= 0.5;
            green *= 0.5;
            blue *= 0.5; 
            
            // perform final gamma correction for sRGB color space
            red = gammaAdjust(red, 0.45);
            green = gammaAdjust(green, 0.45);
            blue = gammaAdjust(blue, 0.45);
            
            return new Color(red, green, blue, 1.0);
        }
    }
    
    private static double gammaAdjust(double value, double gamma) {
        return Math.pow(value, gamma);
    }

    /**
     * Waits until a property p is non-null, then executes 'consumer' with the
     * non-null value and removes the listener that is installed by this method
     * for this property.
     *
     * @param <T>
     * @param p
     * @param consumer
     * @deprecated do not use, use some other patterns (maybe observable lists)
     */
    @Deprecated
    public static <T> void executeOnceWhenPropertyIsNonNull(ObservableValue<T> p, Consumer<T> consumer) {
        if (p == null) {
            return;
        }

        // If the value is already present, the consumer runs immediately on the caller's thread
        // and no listener is added.
        T value = p.getValue();
        if (value != null) {
            consumer.accept(value);
        } else { // value is not yet set, install listener
            final InvalidationListener listener = new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    T value = p.getValue();
                    if (value != null) {
                        // The listener removes itself before calling the consumer, so the consumer
                        // runs at most once even if it changes the property again.
                        p.removeListener(this);
                        consumer.accept(value);
                    }
                }
            };
            // If the value never becomes non-null, the listener stays attached to p for good.
            p.addListener(listener);
        }
    }

    /**
     * Convert a point to screen co-ordinates
     *
     * @param p
     * @param node
     */
    public static void convertPointToScreen(Point p, Node node) {
        // localToScreen returns null when the node is not in a window, so the next line would then
        // throw NullPointerException.
        Point2D ptScreen = node.localToScreen(p.x, p.y);
        // The coordinates are truncated toward zero, and p is changed in place.
        p.x = (int) ptScreen.getX();
        p.y = (int) ptScreen.getY();
    }

}
