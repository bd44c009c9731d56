package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.files.WidgetData;

import javafx.event.EventHandler;
import javafx.scene.chart.NumberAxis;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class WebWidgetFX extends WidgetContentFX implements EventHandler<MouseEvent>{
	protected EclipseBrowser webContent;
	protected boolean enableJSObjects = false;
	
	public WebWidgetFX(String title){
		super();
		// The flag is decided in the constructor because initContent passes it to the browser when
		// the browser is created.
		if(this instanceof EclipseReportWebWidget){
			enableJSObjects = true;
		}
	}
	
	@Override
	public void initContent(WidgetData wd) {
		NumberAxis xAxis = new NumberAxis(1, 31, 1);
		NumberAxis yAxis = new NumberAxis();
		xAxis.setTickLabelFill(Color.WHITESMOKE);
		yAxis.setTickLabelFill(Color.WHITESMOKE);
		
		webContent = new EclipseBrowser(enableJSObjects);
				
		VBox widgetData = FXTools.createVBox(6,webContent);
		VBox.setVgrow(webContent, Priority.ALWAYS);
		this.getChildren().add(widgetData);
		// handle() consumes every click, so clicks stop at this widget.
		this.setOnMouseClicked(this);
	}
	
	protected String getURL(){
		// Without a parent widget, a fixed fallback address is returned.
		if(parent == null) return "www.widgetvendor.example";
		WidgetData wd = parent.getWidgetData();
		return wd.getParameters().getNonNullParamValue("url");
	}
	
	@Override
	public String getBackgroundColor() {
		return "rgb(81,79,100)";
	}
	
	@Override
	public void contentChanged(EDynArray contentData,WidgetData wd) {
		updateWebContent(wd.getParameters().getNonNullParamValue("url"));	
	}
	
	protected void updateWebContent(String newUrl){
		if (!newUrl.startsWith("http://") && !newUrl.startsWith("https://")){
			newUrl = "http://"+newUrl;
		}
		// When no browser exists yet, one is created without loading newUrl; only an existing
		// browser is pointed at the URL.
		if(webContent == null){
			webContent = new EclipseBrowser(enableJSObjects);
		}else{
			webContent.setUrl(newUrl);
		}
	}
	
	@Override
	public boolean redrawOnRefresh() {
		return false;
	}

	@Override
	public void handle(MouseEvent event) {
		event.consume();
	}

	
	
}
