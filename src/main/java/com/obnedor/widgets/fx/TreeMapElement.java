/*
 * Renders one tile of a tree map as an anchor pane whose title label is centred and stretched to
 * fill the tile, and which carries a weight, an original weight, a factor, an id and a parent id.
 * Mouse enter and exit ask the owning ETreeMap to show or hide a tooltip built from the title and
 * content. A primary click drills down into this tile, while a secondary, middle or
 * control-primary click drills up. Tiles order by descending weight through compare and by title
 * through compareTo. Mouse handling expects the tree map to be non-null.
 */
package com.obnedor.widgets.fx;

import com.obnedor.util.FXTools;

import java.util.Comparator;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class TreeMapElement extends AnchorPane implements EventHandler<MouseEvent>,Comparable<TreeMapElement>,Comparator<TreeMapElement>{
	
	private String title;
	private String content;
	private Label contentLabel;
	private Label titleLabel;
	private double weight;
	/**
	 * The constructors set this equal to weight unless it is given separately, and clone carries
	 * it over unchanged.
	 */
	private double originalWeight;
	private ETreeMap treeMap;
	/**
	 * The widget in this package fills this from data column 4, defaulting to 0.6 when that column
	 * is blank and capping it at 1.
	 */
	private double factor;
	/**
	 * The id and parent id link a tile to its parent on the level above; the widget sets them from
	 * data columns 1 and 7.
	 */
	private String id;
	private String parentId;
	
	/**
	 * Every other constructor delegates here, so initContent runs exactly once for each instance.
	 */
	public TreeMapElement(String title,String content,double weight,double originalWeight,ETreeMap treemap,double factor){
		this.title = title;
		this.content = content;
		this.weight = weight;
		this.originalWeight = originalWeight;
		this.treeMap = treemap;
		this.factor = factor;
		initContent();
	}
	
	public TreeMapElement(String title,String content,double weight,ETreeMap parent,double factor){
		this(title, content, weight,weight,parent,factor);
	}
	
	public TreeMapElement(String title,String content,double weight){
		this(title, content, weight,weight,null,0);
	}
	
	public TreeMapElement(){
		this("","",0);
	}
	
	/**
	 * Builds a new node with its own labels and handlers rather than copying the scene graph. The
	 * id and parent id are set afterwards because no constructor takes them.
	 */
	public TreeMapElement clone(){
		TreeMapElement element = new TreeMapElement(title, content,weight,originalWeight,treeMap,factor);
		element.setID(id);
		element.setParentId(parentId);
		return element;
	}

	public double getOriginalWeight() {
		return originalWeight;
	}

	public void setOriginalWeight(double originalWeight) {
		this.originalWeight = originalWeight;
	}

	/**
	 * The same handler object is registered for three event types, and handle() tells them apart
	 * by event type.
	 */
	private void initContent(){
		setOnMouseEntered(this);
		setOnMouseExited(this);
		setOnMouseClicked(this);
		contentLabel = new Label(content);
		contentLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";-fx-text-fill: black;-fx-font-size: 13;");
		contentLabel.getStyleClass().add("awesome");

		contentLabel.setAlignment(Pos.CENTER);
		titleLabel = new Label(title);
		titleLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";-fx-text-fill: white;-fx-font-size: 13;");
		titleLabel.getStyleClass().add("awesome");

		contentLabel.setAlignment(Pos.TOP_CENTER);
		Region spacer = new Region();
		Region spacer2 = new Region();
		VBox.setVgrow(spacer, Priority.ALWAYS);
		VBox.setVgrow(spacer2, Priority.ALWAYS);
		// The two spacers grow equally, which keeps the title vertically centred whatever the tile
		// height.
		VBox elementData = FXTools.createVBox(6, spacer,titleLabel,spacer2);
		elementData.setPadding(new Insets(5,10,15,10));
		elementData.setAlignment(Pos.CENTER);
		VBox.setVgrow(elementData, Priority.ALWAYS);
		elementData.getStyleClass().add("treeMapElement");
		// Anchoring all four sides at zero makes the box fill whatever size the tree map gives the
		// tile.
		AnchorPane.setBottomAnchor(elementData, 0d);
		AnchorPane.setLeftAnchor(elementData, 0d);
		AnchorPane.setRightAnchor(elementData, 0d);
		AnchorPane.setTopAnchor(elementData, 0d);
		getChildren().addAll(elementData);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		this.titleLabel.setText(title);
	}

	public String getContent() {
		return content;
	}

	/**
	 * The content field is what the tooltip reads on the next hover.
	 */
	public void setContent(String content) {
		this.content = content;
		this.contentLabel.setText(content);
	}
	
	

	public double getWeight() {
		return weight;
	}

	/**
	 * Only stores the value and does not trigger a new layout.
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	@Override
	public void handle(MouseEvent event) {
		if(event.getEventType().equals(MouseEvent.MOUSE_ENTERED)){
			treeMap.setTooltipContent(title,content);
			treeMap.showTooltip(true);
		}else if(event.getEventType().equals(MouseEvent.MOUSE_EXITED)){
			treeMap.showTooltip(false);
		}else if(event.getEventType().equals(MouseEvent.MOUSE_CLICKED)){
			// This check runs before the primary-button branch, so a control-primary click drills
			// up instead of down.
			if (isRightClick(event)){
				treeMap.drillUp();
				event.consume();
			}else if (event.getButton().equals(MouseButton.PRIMARY)){
				treeMap.drillDown(this);
			}
		}
	}
	
	@Override
	public int compare(TreeMapElement first, TreeMapElement second) {
		// Sorts heavier tiles first: comparing a tile of weight 5 with one of weight 3 returns -1,
		// so the 5 comes first, and equal weights return 0.
		return (first.getWeight() < second.getWeight()) ? 1 : (first.getWeight() == second.getWeight()) ? 0 : -1;

	}
	
	@Override
	public int compareTo(TreeMapElement o) {
		// Orders alphabetically by title, independent of the weight ordering used by compare.
		return title.compareTo(o.getTitle());
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Label getTitleLabel() {
		return titleLabel;
	}

	/**
	 * Only the reference is replaced; the label already placed in the layout stays, and later
	 * setTitle calls update the new label instead.
	 */
	public void setTitleLabel(Label titleLabel) {
		this.titleLabel = titleLabel;
	}
	/**
	 * True for the secondary or middle button, or for a primary click with control held.
	 */
	private boolean isRightClick(MouseEvent evt){
		if (evt.getButton().equals(MouseButton.PRIMARY) && evt.isControlDown()){
			return true;
		}
		if (evt.getButton().equals(MouseButton.MIDDLE)){
			return true;
		}
		if (evt.getButton().equals(MouseButton.SECONDARY)){
			return true;
		}
		return false;
	}

}
