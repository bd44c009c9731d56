/*
 * Draws a title bar: a white label, centred by a FlowLayout with 3-pixel horizontal and 2-pixel
 * vertical gaps, over a cyclic diagonal blue gradient. setText changes only the label.
 */
package com.obnedor.widgets;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class WidgetTitleComponent extends JComponent{

	private static final long serialVersionUID = -5076240394347860999L;
	
    protected JLabel titleLabel;
    
    public WidgetTitleComponent(String title)
    {
    	titleLabel=new JLabel(title);
    	titleLabel.setForeground(Color.WHITE);
    	
        setLayout(new FlowLayout(FlowLayout.CENTER, 3, 2));
        add(titleLabel);   	
    }

    public void paintComponent(Graphics g) {
        
        Graphics2D g2=(Graphics2D) g;
        
        // The gradient fills the full bounds on each paint, and the child label is painted over it
        // afterwards.
        g2.setPaint(new GradientPaint(0, 0, new Color(52, 96, 156), getWidth(), getHeight(), new Color(35,71,120), true));
        g2.fillRect(0,0, getWidth(), getHeight());    
        
        super.paintComponent(g);
    }
    
    public void setText(String text)
    {
    	this.titleLabel.setText(text);
    }

}
