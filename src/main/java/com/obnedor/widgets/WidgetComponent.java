/*
 * Shows one widget as a bordered card: a title bar over an icon and a text line, placed by
 * WidgetLayoutManager under the "title", "icon" and "text" names. The background is a grey
 * gradient while loading and a blue one otherwise, and red or highlight outlines are drawn over
 * it. setLoading and setDisplayText drive the loading state. The edit dialog can start a
 * background refresh that sets refreshed when it ends, so the next setDisplayText call is skipped.
 */
package com.obnedor.widgets;

import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.logging.LogConfigurator;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.maintenance.WidgetParamMaint;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class WidgetComponent extends BasicWidgetComponent{
	
	private static final long serialVersionUID = -7022454117602934956L;
	
	protected JLabel iconLabel;
	protected JLabel textLabel;
	protected WidgetTitleComponent titleLabel;
	
	/**
	 * Set true by the background refresh in editComponent after refreshOneWidget and saveWidgets
	 * return; setDisplayText consumes it, skipping one update and resetting it.
	 */
	protected boolean refreshed=false;
	
	private boolean loading=false;
	
	public WidgetComponent(WidgetData widgetData, String text) {
		
		this.widgetData=widgetData;
		setBackground(Color.white);
		setOpaque(true);
		
		iconLabel = new JLabel();
		iconLabel.setIconTextGap(2);
		
		if(widgetData.getImageIcon()!=null && !widgetData.getImageIcon().equals("")){
			
			ImageIcon icon = ImageLoader.getImageIcon(widgetData.getImageIcon());
			iconLabel.setIcon(icon);			
			iconLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		}

		textLabel = new JLabel(text);
		textLabel.setForeground(new Color(35,71,120));
		textLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	     
		setLayout(new WidgetLayoutManager());
		titleLabel=new WidgetTitleComponent(widgetData.getTitle());
		
		this.add(titleLabel, "title");
		this.add(iconLabel, "icon");
		this.add(textLabel, "text");

		setBorder(BorderFactory.createLineBorder(new Color(35,71,120)));	
		
		// The tooltip with the widget ID appears only when the log threshold's text equals
		// "Debug", ignoring case.
		String logLevel = LogConfigurator.getInstance().getLogThreshold().toString();
		
		if("Debug".equalsIgnoreCase(logLevel))
			setToolTipText("<<Debug Info>>: Widget ID="+getWidgetData().getId());
	}
	
	public void paintComponent(Graphics g) {
          
	  Color c=g.getColor();
          
	  Graphics2D g2=(Graphics2D) g;
          // Both gradients run from the top-left to the bottom-right corner and repeat cyclically:
          // grey while loading, blue once loaded.
          if (isLoading()) {
            g2.setPaint(new GradientPaint(0, 0, new Color(214,214,214), getWidth(), getHeight(), new Color(183,183,183), true));
	  } else {	  
            g2.setPaint(new GradientPaint(0, 0, new Color(195,212,235), getWidth(), getHeight(), new Color(151,179,220), true));
          }
          g2.fillRect(0,0, getWidth(), getHeight()); 
          
          // Setting a colour also replaces the gradient paint, so the superclass and the outlines
          // below don't draw with it.
          g.setColor(c);
          
          super.paintComponent(g);
  
          // Attention and highlight outlines use the same rectangle, inset one pixel, so when both
          // are on, the highlight colour, drawn later, is what shows.
          if(attentionOn){
			g.setColor(Color.RED);
			g.drawRect(1, 1, getWidth()-3, getHeight()-3);
          }
          
          if(this.isHightLighted()){

        	  c=g.getColor();
        	  g.setColor(hightLightColor);
        	  g.drawRect(1, 1, getWidth()-3, getHeight()-3);
        	  g.setColor(c);          
          }

        paintTemplateIndicator(g); 
        
	}
	
	public void setDisplayText(String text)
	{
		// While refreshed is set, this call is dropped: the text stays and loading is not cleared.
		if(refreshed)
		{
			refreshed=false;
			return;
		}
		
		this.textLabel.setText(text);
		setLoading(false);
		
	}
	
	public String getDisplayText(){
		return this.textLabel.getText();
	}
	
	protected void openScreen() {
		WidgetTools.openScreen(this.widgetData.getSolarScreen(), this.widgetData.getParameters());		
	}

	@Override
	protected void editComponent() {
		String s = EclipseWindowController.showDialog(null, new WidgetParamMaint(widgetData, false), true);

		// Only an "ok" result starts the refresh; the refresh and save are handed to the thread
		// pool instead of running on the calling thread.
		if (s.equals("ok")) {
			
			ApplicationThreadPool.submit(new Runnable(){ 
				
				@Override
				public void run() {
					refreshed=false;
										
					SolarWidgetContainer.getInstance().refreshOneWidget(WidgetComponent.this, true);
					SolarWidgetContainer.getInstance().saveWidgets();
				
					refreshed=true;
				}
				
			});
		}		
	}
	
	public void updateHeaderLabels()
	{
		  // A null path clears the icon. The padding is added for a non-empty path and is never
		  // removed here.
		  ImageIcon icon = widgetData.getImageIcon()==null ? null : ImageLoader.getImageIcon(widgetData.getImageIcon());
		  iconLabel.setIcon(icon);	 
		  
		  titleLabel.setText(widgetData.getTitle());
		  
		  if(widgetData.getImageIcon()!=null && !widgetData.getImageIcon().equals("")){
			  iconLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		  }	
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	/**
	 * For true, the nested setDisplayText runs setLoading(false) on the same, reentrant monitor,
	 * but the outer assignment runs last, so loading ends true with the waiting tooltip. If
	 * refreshed is set, the waiting text is skipped and the state still becomes loading.
	 */
	public synchronized void setLoading(boolean loading) {
		if (loading) {
		  setDisplayText("<html>Waiting for data.</html>");
		  setToolTipText("<html>Waiting for data.<br>Right click to refresh now.</html>");
		} else if (this.loading) {
	          setToolTipText(null);
                
                  // z-order 0 puts this widget in front of overlapping siblings; with no parent,
                  // only the flag changes.
                  if(getParent() != null){
                    getParent().setComponentZOrder(this, 0);            
                    repaint();
                  }
                  
		}
		this.loading = loading;
	}
}
