/*
 * Shows a report page inside an embedded browser on a dashboard tile. The page URL is built from
 * the SSRS.SETUP control record plus the widget id, and reloaded whenever content changes. When
 * the widget's "params" parameter holds more than one entry, a settings button is offered.
 * Clicking the button opens a parameter dialog whose result is appended to the default URL. Mouse
 * clicks on the tile itself are consumed.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.fx.Tooltip;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.maintenance.SSRSWidgetChangeParams;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class SSRSWebWidgetFX extends WidgetContentFX implements EventHandler<MouseEvent> {

  
  /**
   * Created in initContent; updateWebContent only creates one if it is still null and otherwise
   * points it at the new URL.
   */
  protected EclipseBrowser webContent;
  protected boolean enableJSObjects = true;
  
  private Node[] externalButtons;
  private Label ssrsEditButton;
  private SSRSWidgetChangeParams paramScreen;
  private WidgetData widgetData;

  public SSRSWebWidgetFX() {
    super();
  }

  @Override
  public void initContent(WidgetData wd) {
	// Dropping the cached dialog makes the next edit rebuild it from the current widget data.
	paramScreen = null;
	widgetData = wd;
	final NumberAxis xAxis = new NumberAxis(1, 31, 1);
        final NumberAxis yAxis = new NumberAxis();
        xAxis.setTickLabelFill(Color.WHITESMOKE);
        yAxis.setTickLabelFill(Color.WHITESMOKE);
        
		
    webContent = new EclipseBrowser(enableJSObjects);
	// createExternalButtons reads the widgetData field, so the assignment above must happen first.
	createExternalButtons();
    VBox widgetData = FXTools.createVBox(6.0, webContent);
    VBox.setVgrow(webContent, Priority.ALWAYS);
	this.getChildren().add(widgetData);
	// The widget is its own click handler, and handle consumes each click on the tile.
	this.setOnMouseClicked(this);
  }

  protected String getURL() {
    if (parent == null) {
      return "www.widgets.example";
    }
    WidgetData wd = parent.getWidgetData();
    return wd.getParameters().getNonNullParamValue("url");
  }

  @Override
  public String getBackgroundColor() {
    return "rgb(81,79,100)";
	
  }

  @Override
  public void contentChanged(EDynArray contentData, WidgetData wd) {
	// Each content change reloads the default report URL without any earlier parameter suffix and
	// discards the cached dialog.
	String url = getDefaultUrl(wd.getId());
    updateWebContent(url);
	paramScreen = null;
  }
  
  
  public void updateUrl(String url, WidgetData wd) {
	  String newUrl = getDefaultUrl(wd.getId());
      // The dialog's text is appended as-is after the trailing parameters of the default URL.
      newUrl = newUrl + url;
      updateWebContent(newUrl);
  }
  
  private String getDefaultUrl(String widgetID) {
	// Attribute 3 of the control record is the base URL and attribute 4 is passed as urlWS. For
	// example "rep/page", widget "W1" and "svc" give "rep/page?WID=W1&urlWS=svc".
	EDynArray ctrl = Tools.readControlRecord("SSRS.SETUP");
    String url = ctrl.get(3).toString();
    url = url + "?WID=" + widgetID + "&";
    url = url + "urlWS=" + ctrl.get(4).toString();
	return url;
  }
  
  protected void updateWebContent(String newUrl) {
	if (!newUrl.startsWith("http://") && !newUrl.startsWith("https://")) {
		newUrl = "http://" + newUrl;
	}
    if (webContent == null) {
      	webContent = new EclipseBrowser(enableJSObjects);
	} else {
		webContent.setUrl(newUrl);
	}
  }

  @Override
  public boolean redrawOnRefresh() {
    return false;
  }

	@Override
	public void handle(MouseEvent arg0) {
		arg0.consume();
	}
	
	@Override
  	public boolean hasExternalButtons() {
  	  if (externalButtons != null) {
	  	  return true;
  	  }
	  
	  return false;
  	}
  
	private void createExternalButtons() {
		EDynArray parameters = new EDynArray(Tools.raise(widgetData.getParameters().getNonNullParamValue("params"),3));
		// The settings button appears only when the raised "params" value has more than one entry;
		// otherwise getExternalButtons returns null and hasExternalButtons is false.
		if (parameters.dcount() > 1) {
			ssrsEditButton = EclipseIcon.SETTINGS.createFXIconLabel(12);
			ssrsEditButton.setTooltip(new Tooltip("Edit SSRS Parameters"));
			ssrsEditButton.setStyle(ssrsEditButton.getStyle() + " -fx-text-fill: rgba(255,255,255,0.8);");
			externalButtons = new Node[1];
			externalButtons[0] = ssrsEditButton;
		} else {
			externalButtons = null;
		}
	}
  
	@Override
	public Node[] getExternalButtons() {
		return externalButtons;
	}
  
	@Override
	public void handleEvents(MouseEvent evt) {
		if (evt.getEventType().equals(MouseEvent.MOUSE_CLICKED)
				&& evt.getButton().equals(MouseButton.PRIMARY)) {
			// Only a primary click on the settings button opens the dialog.
			if (evt.getSource().equals(ssrsEditButton)) {
				editSSRSParameters();
			} 
		}
	}
  
	private void editSSRSParameters() {
		// The dialog is reused across clicks until initContent or contentChanged clears it, and
		// only an "OK" result changes the URL.
		if (paramScreen == null) {
			paramScreen = new SSRSWidgetChangeParams(parent.getWidgetData());
		}
		
		String result = EclipseWindowController.showDialog(null, paramScreen, true);
		if (result.equals("OK")) {
		    String newUrl = paramScreen.getNewUrl();
			updateUrl(newUrl, parent.getWidgetData());
		}
	}
	
	@Override
	public boolean refreshParentContent() {
		return true;
	}
}
