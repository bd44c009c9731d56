/*
 * Fills the widget with an ETreeMap built from three data arrays returned by one subroutine call,
 * with one array for each drill level. Each row with a positive total and a non-blank title
 * becomes a TreeMapElement. Its tooltip text holds the formatted totals and growth, and its id and
 * parent id link it across levels. The map is rendered at level 0 and added to this pane. The
 * constructor that takes a container and size must be used, because initContent sizes the map from
 * them.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.widgets.files.WidgetData;

import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javafx.scene.layout.AnchorPane;

public class TreeMapWidgetFX extends WidgetContentFX{
	
	WidgetSizeFX currentSize;
	SolarWidgetContainerFX container;
	
	public TreeMapWidgetFX(){
		super();
	}
	
	public TreeMapWidgetFX(SolarWidgetContainerFX container,WidgetSizeFX size){
		super();
			currentSize = size;
			this.container = container;
	}
	
	
	@Override
	public void initContent(WidgetData wd) {
		// Pixel size derived from the container and the chosen widget size.
		Rectangle size = WidgetSizeFX.getSize(container, currentSize);
		
		try {
			// Arguments 0 and 1 are inputs; arguments 2 to 4 are read back as outputs once call()
			// returns.
			EclipseSubroutine subr = new EclipseSubroutine("SLS.DVR.GET.DATA",5);
			subr.setArg(0, "16954");
			subr.setArg(1, "16976");
			subr.call();
			
			EDynArray custData = new EDynArray(subr.getArg(2));
			EDynArray plData = new EDynArray(subr.getArg(3));
			EDynArray pnData = new EDynArray(subr.getArg(4));
					
			// The map starts at the computed size, and the anchors then let it follow the pane.
			ETreeMap treeMap = new ETreeMap(size.getWidth(),size.getHeight());
			AnchorPane.setTopAnchor(treeMap, 0d);
			AnchorPane.setBottomAnchor(treeMap, 0d);
			AnchorPane.setLeftAnchor(treeMap, 0d);
			AnchorPane.setRightAnchor(treeMap, 0d);
			
			// Uses default-locale grouping, so 1234.5 prints as "1,234.5" in a US locale.
			DecimalFormat df = new DecimalFormat();
			
			// The order of adding sets the level order; the first list becomes level 0, which is
			// rendered first.
			ArrayList<EDynArray> levels = new ArrayList<EDynArray>();
			levels.add(custData);
			levels.add(plData);
			levels.add(pnData);
			
			for(EDynArray list:levels){
				ArrayList<TreeMapElement> level = new ArrayList<TreeMapElement>();
				// Dynamic arrays are indexed from 1 up to dcount() inclusive.
				for(int i =1; i <= list.dcount(); i++){
					double ext = Tools.uniDouble(Tools.oconvMR(list.get(i, 3),2));
					String content = "EXT Total: $"+ df.format(ext) + "\n\n" 
							+"Last Year EXT total: $"+ df.format(Tools.uniDouble(Tools.oconvMR(list.get(i, 6),2))) + "\n\n"
							+"Growth VS last year: "+ df.format(list.toDouble(i, 5)*100) +"%";
					double weight = ext;
					String title = list.toString(i, 2);
					// Rows with a total of zero or less, or with a blank title, are dropped, so a
					// level can end up empty.
					if(weight <= 0 || title.equals("")) continue;
					double factor =  list.toDouble(i, 4);
					// A blank column gives 0.6, and values above 1 are clamped, so 1.4 becomes 1.
					if(list.toString(i, 4).equals("")) factor = 0.6;
					if(factor > 1) factor = 1;
					TreeMapElement element = new TreeMapElement(title, content,weight,treeMap,factor);
					element.setID(list.toString(i, 1));
					element.setParentId(list.toString(i, 7));
					level.add(element);
		
				}
				treeMap.addLevel(level);
			}
			treeMap.renderTreeMap(0);
			
			this.getChildren().add(treeMap);
		} catch (SessionException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String getBackgroundColor() {
		return "rgb(255,255,255)";
	}

	@Override
	public void contentChanged(EDynArray contentData, WidgetData wd) {
		// Only the local parameter is reassigned, so nothing shown changes.
		contentData = contentData.raise(1);
		
	}
	
	@Override 
	public void setPrefSize(double width,double height){
		super.setPrefSize(width, height); 
	}

}
