/*
 * Lays out weighted TreeMapElement nodes as a squarified treemap inside this pane, animates each
 * one into place, and lets the user drill between stored levels. squarifyElements clones the
 * chosen elements, interrupts any earlier layout thread and starts a background Task; the Task
 * waits for that thread, resets the free rectangle (xoffset, yoffset, width, height) to the
 * initial size, scales weights to fill it and runs squarify. squarify grows a row while its worst
 * aspect ratio does not get worse, then layoutRow places the row and cutArea shrinks the free
 * rectangle. Scene changes go through Platform.runLater. Levels must be added with addLevel before
 * renderTreeMap or drillDown.
 */
package com.obnedor.widgets.fx;

import com.obnedor.util.FXTools;

import java.util.ArrayList;
import java.util.Collections;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Also acts as its own mouse handler, so the tooltip popup follows the cursor.
 */
public class ETreeMap extends AnchorPane implements EventHandler<MouseEvent> {

    // The data for this treemap
    private ArrayList<ArrayList<TreeMapElement>> levels = new ArrayList<>();
    /**
     * Index into levels; 0 is the top level, and drillDown and drillUp move it by one.
     */
    private int currentLevel = 0;

    /**
     * Top-left corner of the free rectangle still to be filled; width and height below are its
     * size, shrunk by cutArea and reset at the start of each layout.
     */
    private double xoffset = 0;
    private double yoffset = 0;
    private double height;
    private double width;

    private BorderPane popup;
    private Label contentLabel;
    private Label popTitleLabel;

    /**
     * Only one step of history: drillUp re-renders previousElements when it returns to a level
     * above 0.
     */
    private ArrayList<TreeMapElement> previousElements;
    private ArrayList<TreeMapElement> currentElements;

    /**
     * Size restored at the start of every layout; also the point every element's move animation
     * starts from.
     */
    private double initialHeight;
    private double initialWidth;

    private Text levelTitle;
    /**
     * Saved by drillDown and put back by drillUp.
     */
    private String previousTitle;

    /**
     * Worker thread of the newest layout; showElement drops scene additions queued by any other
     * thread.
     */
    private Thread layoutThread;

    /**
     * Zero initial size, so layouts get no area to fill.
     */
    public ETreeMap() {
        this(0,0);
    }

    public ETreeMap(double initWidth, double initHeight) {
        this.initialHeight = initHeight;
        this.height = initialHeight;
        this.initialWidth= initWidth;
        this.width = initialWidth;
        initContent();
    }

    private void initContent() {
        // Mouse moves over this pane go to handle, which repositions the popup.
        setOnMouseMoved(this);

        popup = new BorderPane();
        popup.setStyle("-fx-border-color: #000000; -fx-border-width: 1px; -fx-background-color: #FFFFFF; -fx-border-radius: 5 5 5 5;-fx-background-radius: 5 5 5 5;");
        popup.setPrefSize(180,90);
        popup.setClip(null);
        popup.setOpacity(0.6);

        popTitleLabel = new Label("");
        popTitleLabel.setStyle("-fx-text-fill: black;");
        popTitleLabel.setAlignment(Pos.TOP_CENTER);
        popTitleLabel.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
        BorderPane.setAlignment(popTitleLabel, Pos.TOP_CENTER);

        contentLabel = new Label("");
        contentLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";-fx-text-fill: black;-fx-font-size: 12;-fx-font-weight: bold;");
        contentLabel.getStyleClass().add("awesome");
        contentLabel.setAlignment(Pos.TOP_CENTER);

        popup.setTop(popTitleLabel);
        popup.setCenter(contentLabel);
        // Stays hidden until showTooltip(true).
        popup.setVisible(false);

        levelTitle = new Text();
        levelTitle.setCache(true);
        levelTitle.setText("");
        levelTitle.setFill(Color.BLACK);
        levelTitle.setFont(Font.font("null", FontWeight.BOLD, 15));
        levelTitle.setTranslateY(15);
        levelTitle.setVisible(false);

        getChildren().addAll(popup, levelTitle);
        // Offset is half the initial width minus the text's current width; for a width of 400 and
        // empty text that gives 200.
        levelTitle.setTranslateX((initialWidth / 2) - levelTitle.getBoundsInLocal().getWidth());
    }

    public void setTooltipContent(String title, String content) {
        popTitleLabel.setText(title);
        contentLabel.setText(content);
    }

    public void showTooltip(boolean show) {
        if(show) {
            // Raised to the front so it draws over elements added after it.
            popup.toFront();
        }else {
            popup.toBack();
        }
        popup.setVisible(show);
    }

    /**
     * Squarify the list of worked on elements
     * @param children the children
     * @param row the row
     * @param w the width
     */
    private void squarify(ArrayList<TreeMapElement> children, ArrayList<TreeMapElement> row, double w) {

        // A newer layout interrupts this thread; returning here leaves the remaining elements
        // unplaced.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        // Nothing follows the last row, so it is placed without cutting the free area.
        if(children.size() == 0) {
            placeElements(row);
            return;
        }

        // Children are taken in the order normalize sorted them.
        TreeMapElement child = children.get(0);

        ArrayList<TreeMapElement> rowPlusChild = new ArrayList<>();
        rowPlusChild.add(child);
        for(TreeMapElement currentRow : row) {
            rowPlusChild.add(currentRow.clone());
        }
        // An empty row scores Double.MAX_VALUE, so the first child is always taken. With w 10 and
        // row [40], worst is max(100*40/1600, 1600/(100*40)) = 4; adding 30 gives sum 70 and
        // max(0.82, 1.63) = 1.63, which is not worse, so 30 joins the row.
        if (worst(row, w) >= worst(rowPlusChild, w)) {
            children.remove(0);
            squarify(children, rowPlusChild, w);
        } else {
            // The child made the ratios worse, so the current row is fixed and its area removed;
            // the child stays in children and starts a new row along the new shorter edge.
            layoutRow(row, sumArray(row));
            squarify(children, new ArrayList<TreeMapElement>(), getShortestEdge());
        }
    }

    private void layoutRow(ArrayList<TreeMapElement> row, double area) {
        placeElements(row);
        cutArea(area);
    }

    /**
     * When the free area is at least as wide as tall, the row is a column of width sum/height with
     * elements stacked downward; otherwise a strip of height sum/width filled left to right. For
     * width 100, height 50 and weights 30 and 20, the column is 1 wide and the heights are 30 and
     * 20, filling the height.
     */
    private void placeElements(ArrayList<TreeMapElement> row) {

        // show the elements on screen at the correct positions
        double subxoffset = xoffset;
        double subyoffset = yoffset;

        double areawidth = sumArray(row) / height;
        double areaheight = sumArray(row) / width;

        for (TreeMapElement element : row) {

            final double prefWidth = width >= height ? areawidth : element.getWeight() / areaheight;
            final double prefHeight = width >= height ? element.getWeight() / areawidth : areaheight;
            // Set color
            final String style = element.getStyle() + "-fx-background-color: #" + getColor(element.getFactor()) + ";";
            // Size and style go to the FX thread because this runs on the layout worker.
            Platform.runLater(() -> {
                element.setPrefSize(prefWidth, prefHeight);
                element.setStyle(style);
            });

            showElement(element, subxoffset, subyoffset);

            if (width >= height) {
                subyoffset += prefHeight;
            } else {
                subxoffset += prefWidth;
            }
        }
    }

    private void showElement(TreeMapElement element, double x, double y) {
        // Captured so the queued runnable can tell whether this layout was superseded before it
        // ran.
        Thread worker = Thread.currentThread();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (worker != layoutThread) {
                    return;
                }
                getChildren().add(element);

                FadeTransition fadeTransition = new FadeTransition(Duration.millis(1000), element);
                fadeTransition.setFromValue(0);
                fadeTransition.setToValue(1);
                fadeTransition.setCycleCount(1);
                fadeTransition.setAutoReverse(false);

                TranslateTransition translateTransition =
                        new TranslateTransition(Duration.millis(1000), element);
                // Each element slides from the initial bottom-right corner to its slot over one
                // second while fading in, turning once and growing from zero scale.
                translateTransition.setFromX(initialWidth);
                translateTransition.setToX(x);
                translateTransition.setFromY(initialHeight);
                translateTransition.setToY(y);
                translateTransition.setCycleCount(1);
                translateTransition.setAutoReverse(false);

                RotateTransition rotateTransition = new RotateTransition(Duration.millis(1000), element);
                rotateTransition.setFromAngle(0);
                rotateTransition.setByAngle(360);
                rotateTransition.setCycleCount(1);
                rotateTransition.setAutoReverse(false);

                ScaleTransition scaleTransition =
                        new ScaleTransition(Duration.millis(1000), element);
                scaleTransition.setFromX(0f);
                scaleTransition.setFromY(0f);
                scaleTransition.setToX(1f);
                scaleTransition.setToY(1f);
                scaleTransition.setCycleCount(1);
                scaleTransition.setAutoReverse(false);

                ParallelTransition parallelTransition = new ParallelTransition();
                parallelTransition.getChildren().addAll(
                        fadeTransition,
                        translateTransition,
                        rotateTransition,
                        scaleTransition
                );
                parallelTransition.setCycleCount(1);
                parallelTransition.play();
            }
        });
        try {
            // The pause staggers the appearance of elements. On interrupt the flag is set again,
            // so squarify's check at its next call stops the layout.
            Thread.sleep(70);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    /**
     * Returns the color's hex code as a string.
     *
     * @param factor a factor of the color to return
     * @return the color's hex code as a string, with Alpha value skipped
     */
    public static String getColor(double factor) {
        // Factor 0 gives hue 0 (red) and factor 1 gives hue 0.4 (green), with fixed saturation and
        // brightness.
        double H = factor * 0.4; // Hue (note 0.4 = Green)
        double S = 0.9; // Saturation
        double B = 0.9; // Brightness

        java.awt.Color color = java.awt.Color.getHSBColor((float) H, (float) S, (float) B);
        // getRGB packs alpha into the top byte, and the HSB colour is opaque, so the hex string
        // has eight digits; substring(2) leaves RRGGBB.
        String hex = Integer.toHexString(color.getRGB()).substring(2);
        return hex;
    }

    /**
     * Removes a placed strip across the longer side: with width 100, height 50 and area 50 the
     * strip is 1 wide, so xoffset grows by 1 and width becomes 99.
     */
    private void cutArea(double area) {
        if (width >= height) {
            double areawidth = area / height;
            double newwidth = width-areawidth;
            xoffset += areawidth;
            width = newwidth;
        } else {
            double areaheight = area / width;
            double newheight = height - areaheight;
            yoffset += areaheight;
            height = newheight;
        }
    }

    /**
     * Normalizes the array so that it uses all the allotted area.
     * @param data
     * @param area
     * @return the array of elements to use
     */
    public ArrayList<TreeMapElement> normalize(ArrayList<TreeMapElement> data, double area) {

        // The list is sorted in place with TreeMapElement as comparator, and its weights are
        // rescaled in place below.
        Collections.sort(data, new TreeMapElement());

        double sum = sumArray(data);
        // Weights 2 and 3 with area 100 give multiplier 20 and weights 40 and 60. A zero sum makes
        // the multiplier infinite or NaN.
        double multiplier = area / sum;

        for(int i = 0; i < data.size(); i++) {
            data.get(i).setWeight(data.get(i).getWeight() * multiplier);
        }
        return data;
    }

    private double sumArray(ArrayList<TreeMapElement> data) {
        double sum = 0;
        for(TreeMapElement currentRow : data) {
            sum += currentRow.getWeight();
        }
        return sum;
    }

    /**
     * Calculates the worst aspect ratio of any item in the row
     * @param row
     * @param length
     * @return returns the worst aspect ratio
     */
    private double worst(ArrayList<TreeMapElement> row, double length) {
        // For a row of total s along side l, the ratio is max(l²·max/s², s²/(l²·min)); an empty
        // row gives infinity, which is mapped to Double.MAX_VALUE below.
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        double sum = 0;

        for(TreeMapElement element : row) {
            double weight = element.getWeight();
            sum += weight;
            if (weight < min) {
                min = weight;
            }
            if (weight > max) {
                max = weight;
            }
        }
        double res = Math.max(
                (Math.pow(length, 2) * max) / Math.pow(sum, 2),
                Math.pow(sum, 2) / (Math.pow(length, 2) * min));

        if(Double.isNaN(res) || Double.isInfinite(res)) {
            res = Double.MAX_VALUE;
        }
        return res;

    }

    /**
     * Returns the shorter edge of the current free-space rect
     */
    public double getShortestEdge() {
        return Math.min(width, height);
    }

    /**
     * Only level 0 sets a title here; other levels keep the current title. levels.get throws for
     * an index with no added level.
     */
    public void renderTreeMap(int level){
        if(level == 0){
            levelTitle.setText("Customers");
        }
        squarifyElements(levels.get(level));
    }

    private void squarifyElements(ArrayList<TreeMapElement> elements) {
        // The history swap happens before the layout starts, so drillUp can return to the list
        // shown before this one.
        previousElements = currentElements;
        currentElements = elements;

        // The layout works on clones from cloneElements rather than on the stored lists.
        ArrayList<TreeMapElement> clonedElements = cloneElements(elements);
        Thread previousThread = layoutThread;
        // Interrupting makes the old squarify stop; the new task then joins it before touching the
        // free-rectangle fields both threads write.
        if (previousThread != null) {
            previousThread.interrupt();
        }

        Task task = new Task<Void>() {
            @Override
            public Void call() {
                if (previousThread != null) {
                    try {
                        previousThread.join();
                    } catch (InterruptedException e) {
                        // A still newer layout interrupted this task while it waited, so it quits
                        // without laying out.
                        return null;
                    }
                }
                width = initialWidth;
                height = initialHeight;
                xoffset = 0;
                yoffset = 0;
                ETreeMap.this.squarify(
                        normalize(clonedElements, width * height),
                        new ArrayList<>(), getShortestEdge());
                // The level title fades in on the FX thread once every row is placed.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        levelTitle.setVisible(true);
                        levelTitle.toFront();
                        FXTools.fadeInNode(levelTitle);
                    }
                });
                return null;
            }
        };
        Thread th = new Thread(task);
        // Assigned before start so that showElement calls from the new worker pass the check,
        // while those still queued by the old worker are dropped.
        layoutThread = th;
        th.start();
    }

    public void drillDown(TreeMapElement parent){
        String id = parent.getID();
        // Does nothing when no deeper level exists; otherwise keeps only the next level's elements
        // whose parent ID equals the clicked element's ID.
        if(currentLevel + 1 >= levels.size()) return;
        currentLevel ++;
        previousTitle = levelTitle.getText();
        if(currentLevel == 1){
            levelTitle.setText("Price Lines for Customer " + parent.getTitle());
        }else{
            levelTitle.setText("Products for Price Line " + parent.getTitle());
        }
        ArrayList<TreeMapElement> elements = new ArrayList<>();
        for(TreeMapElement element : levels.get(currentLevel)){
            if(element.getParentId().equals(id)){
                elements.add(element);
            }
        }
        //TODO fade out all items before removing them
        getChildren().removeAll(getChildren());
        getChildren().addAll(popup, levelTitle);
        levelTitle.setTranslateX((initialWidth / 2) - levelTitle.getBoundsInLocal().getWidth());
        levelTitle.setVisible(false);
        squarifyElements(elements);
    }

    public void drillUp(){
        if(currentLevel <= 0) return;
        currentLevel --;
        getChildren().removeAll(getChildren());
        getChildren().addAll(popup, levelTitle);
        levelTitle.setTranslateX((initialWidth / 2) - levelTitle.getBoundsInLocal().getWidth());
        levelTitle.setVisible(false);
        // The top level is rebuilt from levels with its fixed title; deeper levels reuse
        // previousElements and previousTitle.
        if(currentLevel == 0) {
            renderTreeMap(0);
        }else{
            levelTitle.setText(previousTitle);
            squarifyElements(previousElements);
        }
    }

    @Override
    public void handle(MouseEvent event) {
        if(event.getEventType().equals(MouseEvent.MOUSE_MOVED)){
            // The popup sits 15 px right of and below the cursor, and flips to the other side near
            // an edge: with pane width 400 and x 300, 315 + 180 > 400, so x becomes 115.
            double finalX = event.getX() + 15;
            double finalY = event.getY() + 15;
            if(finalX + popup.getPrefWidth() > getWidth()){
                finalX -= popup.getPrefWidth() + 20;
            }
            if(finalY + popup.getPrefHeight() > getHeight()){
                finalY -= popup.getPrefHeight() + 20;
            }
            popup.setTranslateX(finalX);
            popup.setTranslateY(finalY);
        }
    }

    /**
     * List order gives the level index; elements at level n are matched by parent ID against IDs
     * from level n-1 when drilling down.
     */
    public void addLevel(ArrayList<TreeMapElement> level) {
        levels.add(level);
    }


    private ArrayList<TreeMapElement> cloneElements(ArrayList<TreeMapElement> elements) {
        ArrayList<TreeMapElement> newElements = new ArrayList<>();
        for (TreeMapElement treeMapElement : elements) {
            newElements.add(treeMapElement.clone());
        }
        return newElements;
    }

}
