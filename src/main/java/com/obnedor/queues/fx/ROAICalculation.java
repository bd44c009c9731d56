/*
 * Shows a window that tabulates the return on additional investment of buying one to twelve extra
 * months of supply for a buy line, either to earn a quantity discount or ahead of a price
 * increase. initContent embeds a JFXPanel and builds the scene later on the JavaFX thread.
 * createContent then gives each of the two tabs its own header, input grid and result table, and
 * each control's id ends with the tab id ("Qty" or "Price"). calculateROAI can be reached from the
 * File menu, the Calculate button or Enter; it finds the selected tab's controls by those ids,
 * checks them and fills the table. A row's button hands that row's purchase amount back as the
 * pane's return value and closes the window.
 */
package com.obnedor.queues.fx;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.fx.Tooltip;
import com.obnedor.inputs.fx.NumberTextField;
import com.obnedor.maintenance.BuyLineMaint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Callback;
import javafx.util.Duration;

/*
 * Description: For this Buy Line, calculates the Return On Additional Investment
 * for a range of purchase amounts.
 */

@SuppressWarnings({ "unused" })
public class ROAICalculation extends ContentPane implements ActionListener, EventHandler<ActionEvent> {

	private static final long serialVersionUID = 1897718056424731260L;
	private String buyLine;
	private String target;
	// This value seeds the Carrying Cost % field, not a quantity. If it arrives empty,
	// createCenter overwrites it with the default.
	private String eoq;
	private String branch;

	// Constructor with branch, Buy Line code, current target and EOQ
	public ROAICalculation(String branch, String buyLine, String target, String eoq) {
		this.branch = branch;
		this.buyLine = buyLine;
		this.target = target;
		this.eoq = eoq;
	}

	@Override
	// Override from ContentPane
	public void initContent() {
		// Prevent JFX application from exiting
		Platform.setImplicitExit(false);

		// Must use JFXPanel because this is a Swing component running JavaFX
		final JFXPanel fxPanel = new JFXPanel();
		setLayout(new BorderLayout());
		add(fxPanel);

		setTitle("Return On Additional Investment Calculation");

		setBackground(Color.WHITE);
        // initFX builds JavaFX nodes, so it runs on the JavaFX thread. pack() follows it, so it is
        // called only after the scene has been set on the panel.
        Platform.runLater(new Runnable() {
        	public void run() {
        		initFX(fxPanel);
        		pack();
        	}
       });
	}
	
	@Override
	// Override from ContentPane
	public boolean hasExternalMenus() {
		return true;
	}
	
	@Override
	// Override from ContentPane
	public Component[] getExternalMenus() {
		// The menus are built on the first call, and later calls return the same array.
		if (menus == null)
			createMenus();
		return menus;
	}
	
	private void createMenus() {
		// Create menus
		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		// actionPerformed dispatches on the strings "Calculate", "Buy Line Maintenance" and
		// "Exit". These line up with the item labels here, so renaming a label needs the same
		// change there.
		menus[0].addItem("Calculate", KeyEvent.VK_A, KeyEvent.VK_A, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Maintenance", 'M');
		menus[1].setParentPane(this);
		menus[1].addItem("Buy Line Maintenance", KeyEvent.VK_B, 0, this);
	}
	
	// Objects possible to be used by inner inner classes
	private final Image lineAddImg = new Image(EclipseMainWindow.class.getResourceAsStream("images/table_line-add_32x32.png"));
	private final Image runProcessImg = new Image(EclipseMainWindow.class.getResourceAsStream("images/process-debug_run_16x16.png"));
	private final Image itemImg = new Image(EclipseMainWindow.class.getResourceAsStream("images/pin_blue_16x16.png"));
	private final Image itemGreenImg = new Image(EclipseMainWindow.class.getResourceAsStream("images/pin_green_16x16.png"));
	private final Image itemRedImg = new Image(EclipseMainWindow.class.getResourceAsStream("images/pin_red_16x16.png"));
	private TabPane tabs;
	private Scene scene;
	private EMenu[] menus;

	// Accelerators and initial focus both use the scene field, so they come after the scene is
	// created and set. Any exception is printed and not rethrown.
	protected void initFX(JFXPanel fxPanel) {
		try {
			scene = new Scene(createContent());
			scene.getStylesheets().add(EclipseMainWindow.class.getResource("fx/css/solar.css").toExternalForm());
			fxPanel.setScene(scene);
			addAccelerators();
			focusTabField("#purchasesField", "Qty");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addAccelerators(){
		// Alt+Left and Alt+Q select the first (quantity) tab. Alt+Right and Alt+P select the
		// second (price) tab.
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.LEFT, KeyCombination.ALT_DOWN), selectTabRunnable(0));
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.RIGHT, KeyCombination.ALT_DOWN), selectTabRunnable(1));
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.Q, KeyCombination.ALT_DOWN), selectTabRunnable(0));
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.P, KeyCombination.ALT_DOWN), selectTabRunnable(1));
	}
	
	// Scene accelerators take Runnables, so the tab index is captured here when each accelerator
	// is added.
	private Runnable selectTabRunnable(final int tab){
		Runnable r = new Runnable() {
			public void run() {
				tabs.getSelectionModel().select(tab);
			}
		};		
		return r;
	}
	
	private Parent createContent() {
		// New TabPane
		tabs = new TabPane();
		tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
		// A click anywhere on the tab pane, including a tab header, moves focus to the purchases
		// field of the tab that is then selected, found through that tab's id.
		tabs.setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent e){
				Tab selectedTab = tabs.getSelectionModel().getSelectedItem();
				focusTabField("#purchasesField", selectedTab.getId());				
			}
		});

		// Quantity Tab
		Tab tab1 = new Tab("Quantity or Volume Discount");
		// Each tab id is the suffix of every control id in that tab, and it picks the formula in
		// calculateROAI. So "Qty" and "Price" must match the literals tested there and in
		// createCenter.
		tab1.setId("Qty");
		Tab tab2 = new Tab("Price Increase");
		tab2.setId("Price");
		tabs.getTabs().addAll(tab1, tab2);
		
		VBox quantityTabContent = new VBox();
		// createUpper and createCenter are called once per tab because a JavaFX node can have only
		// one parent, so the two tabs cannot share controls.
		Node upperQuantityContent = createUpper();
    	Separator separatorTab1= new Separator();
    	Node centerQuantityContent = createCenter(tab1.getId());      	
    	VBox.setVgrow(centerQuantityContent, Priority.ALWAYS);
		quantityTabContent.getChildren().addAll(upperQuantityContent, separatorTab1, centerQuantityContent);
		tab1.setContent(quantityTabContent);
		
		// Price Tab
		VBox priceTabContent = new VBox();
		Node upperPriceContent = createUpper();
    	Separator separatorTab2= new Separator();
    	Node centerPriceContent = createCenter(tab2.getId());      	
    	VBox.setVgrow(centerPriceContent, Priority.ALWAYS);
		priceTabContent.getChildren().addAll(upperPriceContent, separatorTab2, centerPriceContent);
		tab2.setContent(priceTabContent);
		return tabs;
	}
	
	protected void focusTabField(String fieldId, String tabId){
		// The lookup builds a CSS id selector such as "#purchasesField" + "Qty". The cast assumes
		// such a node is in the scene and is a NumberTextField.
		NumberTextField textField = (NumberTextField) scene.lookup(fieldId + tabId);
		textField.requestFocus();
	}

	private Node createUpper() {
		// The header row places the branch, buy line and current target labels, with two growing
		// spacers pushing them to the left, centre and right.
		final HBox upperInfo = new HBox();
		upperInfo.setPadding(new Insets(2, 15, 2, 15));
		upperInfo.setAlignment(Pos.CENTER);
		
		// Header labels about branch, target details
        Label branchLabel = new Label("Branch: " + branch);
    	branchLabel.setGraphic(new ImageView(itemImg));
    	branchLabel.setStyle("-fx-font-size: 1.2em");
        final Label buyLineLabel = new Label("Buy Line: " + buyLine);
    	buyLineLabel.setGraphic(new ImageView(itemRedImg));
    	buyLineLabel.setStyle("-fx-font-size: 1.2em");
    	final Region spacer = new Region();
    	final Region spacer2 = new Region();
    	HBox.setHgrow(spacer, Priority.ALWAYS);
    	HBox.setHgrow(spacer2, Priority.ALWAYS);
        final Label targetLabel = new Label("Current Target: " + target);
        targetLabel.setAlignment(Pos.CENTER_RIGHT);
        targetLabel.setGraphic(new ImageView(itemGreenImg));
    	targetLabel.setStyle("-fx-font-size: 1.2em");
    	upperInfo.getChildren().addAll(branchLabel, spacer, buyLineLabel, spacer2, targetLabel);
		return upperInfo;
	}

	
	// Builds one tab's input grid, Calculate button, error label and result table. The id argument
	// is appended to each control id so calculateROAI finds this tab's copies and not the other
	// tab's.
	private Node createCenter(String id) {
		ColumnConstraints columnConstraints = new ColumnConstraints();
		columnConstraints.setFillWidth(true);
		columnConstraints.setHgrow(Priority.ALWAYS);
		
		final GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.getColumnConstraints().addAll(
                columnConstraints, columnConstraints, columnConstraints, columnConstraints
                );
		
		final NumberTextField purchasesField = new NumberTextField(DecimalFormat.getInstance(), new DecimalFormat("'$'#,###,###,###.##"));
		purchasesField.setId("purchasesField" + id);
		purchasesField.setPromptText("e.g. $4,000");
		
		// Check if carrying cost specified, otherwise use default from Control Record
		String defaultCC = Tools.readControlRecord("CARRY.COST").toString(1);
		if (defaultCC == null || defaultCC.equals(""))
			defaultCC = "28"; // Last default if control record not set
		// eoq is assigned here, so the second tab's call sees the value chosen during the first.
		if (eoq == null || eoq.equals(""))
			eoq = defaultCC;
		
		BigDecimal eoqBigDecimal;
		try {
			eoqBigDecimal = new BigDecimal(eoq);
		}
		catch(NumberFormatException e) {
			eoqBigDecimal = new BigDecimal(defaultCC);
		}
		final NumberTextField carryingCostField = new NumberTextField(eoqBigDecimal, DecimalFormat.getInstance(), new DecimalFormat("###.##'%'"), true);
		carryingCostField.setId("carryingCostField" + id);
		carryingCostField.setMaxLength(6);
		carryingCostField.setPromptText("e.g. 20%");
		
		final NumberTextField discountField = new NumberTextField(DecimalFormat.getInstance(), new DecimalFormat("###.##'%'"));
		discountField.setId("discountField" + id);
		discountField.setMaxLength(6);
		discountField.setPromptText("e.g. 5%");
		
		// Only used in Tab 1
		final NumberTextField targetField = new NumberTextField(DecimalFormat.getInstance(), new DecimalFormat("'$'#,###,###,###.##"));
		// This field is created for both tabs but added to the grid only for Qty. On the Price
		// tab, scene.lookup therefore finds nothing, and calculateROAI skips the null.
		targetField.setId("targetField" + id);
		targetField.setPromptText("e.g. $12,000");
		
		final Button calculateBtn = new Button("Calculate", new ImageView(runProcessImg));
		calculateBtn.setId("calculate" + id);
		calculateBtn.setCursor(Cursor.OPEN_HAND);
		// As the default button it fires on Enter. Its "calculate" id prefix is what handle()
		// tests.
		calculateBtn.setDefaultButton(true);
		calculateBtn.setOnAction(this);
		
		// Table display of results (left as reusable function)
		final TableView<TableRow> table = createTable();
		table.setId("table" + id);
		
		final DropShadow ds = new DropShadow();
        ds.setOffsetY(4.5);
        ds.setColor(javafx.scene.paint.Color.color(0.4f, 0.4f, 0.4f));
        
		final Label errorLabel = new Label("Please fill in the required fields");
		errorLabel.setFont(Font.font(null, FontWeight.BOLD, 12));
		errorLabel.setEffect(ds);
		errorLabel.setTextFill(javafx.scene.paint.Color.RED);
		// The error label stays hidden until calculateROAI finds an invalid field.
		errorLabel.setVisible(false);
		errorLabel.setId("errorLabel" + id);
		
		gridPane.add(new Label("Typical purchases per month"), 0, 0);
		gridPane.add(purchasesField, 1, 0);
		// The column 2 label depends on the tab. On the Price tab, the discount field holds the
		// expected price rise percentage, which calculateROAI reads the same way.
		if (id.equals("Price"))
			gridPane.add(new Label("Estimated % Increase"), 2, 0);
		else
			gridPane.add(new Label("Extra discount offered"), 2, 0);
		gridPane.add(discountField, 3, 0);
		gridPane.add(new Label("Carrying Cost %"), 0, 1);
		gridPane.add(carryingCostField, 1, 1);
		
		// Target field only needed in Quantity tab
		if (id.equals("Qty")) {
			gridPane.add(new Label("Target to reach discount"), 2, 1);
			gridPane.add(targetField, 3, 1);
		}
		
		gridPane.setStyle("-fx-font-size: 1em");
		
		// Error message goes over 2 spaces
		gridPane.add(errorLabel, 0, 2, 2, 1);
		
		// Button under it
		gridPane.add(calculateBtn, 1, 2, 2, 1);
		GridPane.setHalignment(calculateBtn, HPos.CENTER);
		
		// Table goes below all
		gridPane.add(table, 0, 3, 4, 1);
		GridPane.setHalignment(table, HPos.CENTER);
		GridPane.setVgrow(table, Priority.ALWAYS);
		return gridPane;
	}
	
	// The first three columns bind through PropertyValueFactory names, which read TableRow's
	// getTarget, getExtraSupply and getRoai by reflection. If those getters are renamed, the cells
	// get null and show blank.
	private TableView<TableRow> createTable() {
		// Setup the first 3 columns normally
		final TableView<TableRow> table = new TableView<>();
	    table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	    table.setPrefHeight(290);
	    
	    table.setPlaceholder(new Label("Click 'Calculate' to display ROAI %"));
	    
	    // First the target
	    TableColumn<TableRow, Object> targetCol = new TableColumn<>("Purchase Amount");
	    targetCol.setCellValueFactory(new PropertyValueFactory<TableRow, Object>("target"));  
	    targetCol.setCellFactory(
                new DecimalFormatCenterCellFactory("$#,###,###.##"));
	    
	    // Then the extra supply in months
	    TableColumn<TableRow, Object> supplyCol = new TableColumn<>("Extra Month's Supply");
	    supplyCol.setCellValueFactory(new PropertyValueFactory<TableRow, Object>("extraSupply"));  
	    supplyCol.setCellFactory(
                new DecimalFormatCenterCellFactory("##"));
	    
	    // Then the ROAI percentage
	    TableColumn<TableRow, Object> roaiCol = new TableColumn<>("ROAI %");
	    roaiCol.setCellValueFactory(new PropertyValueFactory<TableRow, Object>("roai"));  
	    roaiCol.setCellFactory(
                new DecimalFormatCenterCellFactory("##0.00%"));

	    //Create TableColumn with Button objects for the "select" button column
	    TableColumn<TableRow, TableRow> selectCol = new TableColumn<>("");
	    selectCol.setMaxWidth(60);
	    // This column's value is the whole row rather than one property, so the button cell can
	    // read the row's target when clicked.
	    selectCol.setCellValueFactory(
	            new Callback<TableColumn.CellDataFeatures<TableRow, TableRow>, ObservableValue<TableRow>>(){
	                @Override public ObservableValue<TableRow> call(TableColumn.CellDataFeatures<TableRow, TableRow> features) {
	                    return new ReadOnlyObjectWrapper<>(features.getValue());
	                }
	                
	            });
	        selectCol.setCellFactory(new ButtonImageCellFactory());

	   table.getColumns().addAll(targetCol, supplyCol, roaiCol, selectCol);
	   return table;
	}

	// Checks the selected tab's inputs, then fills the table with twelve rows, one per extra month
	// of supply. On the Qty tab it also preselects the row nearest the entered target.
	private void calculateROAI() {
		// First, look up the components and clear anything done before
		Tab selectedTab = tabs.getSelectionModel().getSelectedItem();
		@SuppressWarnings("unchecked")
		TableView<TableRow> table = (TableView<TableRow>) scene.lookup("#table" + selectedTab.getId());
		final NumberTextField discountField = (NumberTextField) scene.lookup("#discountField" + selectedTab.getId());
		final NumberTextField carryingCostField = (NumberTextField) scene.lookup("#carryingCostField" + selectedTab.getId());
		final NumberTextField purchasesField = (NumberTextField) scene.lookup("#purchasesField" + selectedTab.getId());
		final NumberTextField targetField = (NumberTextField) scene.lookup("#targetField" + selectedTab.getId());
		final Label errorLabel = (Label) scene.lookup("#errorLabel" + selectedTab.getId());
	
	    // Every field is checked in turn, without stopping at the first failure. A null here is a
	    // field absent from this tab's scene, namely the target field on the Price tab.
	    final Iterator<NumberTextField> it = Arrays.asList(discountField, carryingCostField, purchasesField, targetField).iterator();
	    boolean fieldError = false;
		while(it.hasNext()){
			final NumberTextField current = it.next();
			if (current == null)
				continue;
			boolean fieldOk = true;
			fieldOk = current.validateText();
			if (!fieldOk) {
				fieldError = true;
			}
		} 
		
		// On any failure, the message fades in over 500 ms and the previous table contents are
		// left as they were.
		if (fieldError) {
			errorLabel.setVisible(true);
			fadeInNode(errorLabel);
 			return;
		}
		else
			errorLabel.setVisible(false);

		// Clear data and related selections
		table.getSelectionModel().clearSelection();
		table.getItems().removeAll(table.getItems());
		
		// Percent inputs become fractions, so 5 becomes 0.05 and 28 becomes 0.28. P stays the
		// typical monthly purchase amount in dollars.
		double Q = discountField.getDoubleValue() / 100;
		double I = carryingCostField.getDoubleValue() / 100;
		double P = purchasesField.getDoubleValue();

		for (int c = 1; c <= 12; c++) {
			// Row c buys c extra months on top of the usual month, so its purchase amount is P
			// times (c+1); with P = 4000 and c = 1, that is 8000.
			double newTarget = P * (c + 1);
			
			double roai;
			// With Q = 0.05, I = 0.28 and c = 1, the Qty formula gives 24*0.05/(0.95*2 - 1) - 0.28
			// = 1.2/0.9 - 0.28 ≈ 1.0533. The Price formula gives 1.2/2 - 0.28 = 0.32.
			if (selectedTab.getId().equals("Qty"))
				roai = 24 * Q / ((1.0 - Q) * (1 + c) - 1) - I;
			else
				roai = 24 * Q / (c + 1) - I;

			// Select column empty will be added by factory
			TableRow newRow = new TableRow(newTarget, c, roai, "0");
			table.getItems().add(newRow);
		}
			
		// Preselect the row closest to the entered target
		if (selectedTab.getId().equals("Qty")) {
			double T = targetField.getDoubleValue();
			// This is the row position in the ROAI table
			int E = (int) Math.round((T - P) / P);
			if (E > 0)
				E--;
			
			table.getSelectionModel().select(E);
		}

		table.requestFocus();
	}

	private void fadeInNode(Node node){
		// Fades the node from transparent to opaque over half a second, once. playFromStart
		// restarts the fade each time validation fails again.
		FadeTransition fadeIn = new FadeTransition(Duration.millis(500));
		fadeIn.setNode(node);
	    fadeIn.setFromValue(0);
	    fadeIn.setToValue(1.0);
	    fadeIn.setCycleCount(1);
	    fadeIn.setAutoReverse(false);
	    fadeIn.playFromStart();
	}

	// Row model for the result table. It is public and static with getters so PropertyValueFactory
	// can read it by reflection, and the enclosing class builds rows through the private
	// constructor.
	public static class TableRow {

		private double target;
		private int extraSupply;
		private double roai;
        private SimpleStringProperty select;

		private TableRow(Double target, int extraSupply, Double roai, String select) {
			this.target = target;
			this.extraSupply = extraSupply;
			this.roai = roai;
			this.select = new SimpleStringProperty(select);
		}

		public double getTarget() {
			return this.target;
		}

		public void setTarget(double target) {
			this.target = target;
		}
		
		public int getExtraSupply() {
			return this.extraSupply;
		}

		
		public void setExtraSupply(int extraSupply) {
			this.extraSupply = extraSupply;
		}

		public double getRoai() {
			return this.roai;
		}
		
		public void setRoai(double roai) {
			this.roai = roai;
		}
		
        public String getSelect() {
            return this.select.get();
        }

        public void setSelect(String select) {
            this.select.set(select);
        }
	}
	
	// Renders numeric cells centred with the given DecimalFormat pattern, building a new formatter
	// on each update. Empty or null cells clear both text and graphic, so reused cells do not keep
	// an earlier row's value.
	public class DecimalFormatCenterCellFactory implements Callback<TableColumn<TableRow, Object>, TableCell<TableRow, Object>> {

	    private String format;

	    DecimalFormatCenterCellFactory(String format) {
	        this.format = format;
	    }

	    @Override
	    public TableCell<TableRow, Object> call(TableColumn<TableRow, Object> param) {
	        return new TableCell<TableRow, Object>(){
	            @Override
	            protected void updateItem(Object item, boolean empty) {
	                super.updateItem(item, empty);
	                if(item != null){
	                    DecimalFormat df = new DecimalFormat(format);
	                    setText(df.format(item));
	                    setAlignment(Pos.CENTER);
	                }else{
	                    setText(null);
	                    setGraphic(null);
	                }
	            }
	        };
	    }
	}

	//Define the button cell
	public class ButtonImageCellFactory implements Callback<TableColumn<TableRow, TableRow>, TableCell<TableRow, TableRow>>{ 
	        @Override
	        public TableCell<TableRow, TableRow> call(TableColumn<TableRow, TableRow> btnCol) {
	            // Each cell owns one button, which is reused as the cell is reassigned to
	            // different rows.
	            return new TableCell<TableRow, TableRow>(){
	                final Button button = new Button("");
	                
	                {
	                	setCursor(Cursor.OPEN_HAND);
	                }
	                
	                // Cells are reused, so the icon, tooltip and action are set again for each
	                // row. A cell with no row shows no button.
	                @Override public void updateItem(final TableRow option, boolean empty) {
	                    super.updateItem(option, empty);
	                    if (option != null) {
	                        DecimalFormat df = new DecimalFormat("#,###,###.##");
	                        String targetString = df.format(option.getTarget());

	                        button.setGraphic(new ImageView(lineAddImg));
	                        button.setTooltip(new Tooltip("Add target " + targetString + " to the Suggest P/O Queue"));
	                                                
	                        button.setOnAction(new EventHandler<ActionEvent>() {
	                            @Override public void handle(ActionEvent event) {
	                            	// Target is returned to the Suggest P/O Queue
	                            	setReturnValue("" + option.getTarget());
	                            	closeWindow();
	                            }
	                        });
	                        setGraphic(button);
	                    } else
	                        setGraphic(null);
	                }
	            };
	        }
	}

	// Action listeners
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Commands are matched by their text. Buy Line Maintenance opens a BuyLineMaint window for
		// this buy line and branch, with this pane passed to createWindow.
		String cmd = e.getActionCommand();
		
		if (cmd.equals("Calculate"))
			calculateROAI();
		else if (cmd.equals("Buy Line Maintenance"))
			EclipseWindowController.createWindow(this, 
					new BuyLineMaint(this.buyLine, this.branch, false));
		else if (cmd.equals("Exit"))
			closeWindow();
	}

	// This JavaFX handler is registered on both tabs' Calculate buttons. Any button whose id
	// starts with "calculate" runs the calculation for whichever tab is currently selected.
	@Override
	public void handle(ActionEvent evt) {
		// Single handle() for all button presses
		if (evt.getSource() instanceof Button)
			if (((Button) evt.getSource()).getId().startsWith("calculate"))
				calculateROAI();
	}
}
