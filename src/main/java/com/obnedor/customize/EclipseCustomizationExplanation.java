/*
 * Dialog pane that lists, as HTML, the customization explanations of the customizable components
 * found in another pane. initContent builds a read-only, scrolling editor pane holding that text,
 * plus an OK button that closes the window. getBodyText collects the components through a
 * recursive walk of the container tree, then keeps only non-empty explanations. When none are
 * found it shows a fixed message instead.
 */
package com.obnedor.customize;

import com.obnedor.ContentPane;
import com.obnedor.EButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EclipseCustomizationExplanation extends ContentPane
{
  private ContentPane pane;
  public static final String NEW_LINE = "<br>&nbsp;&nbsp;&#149;&nbsp;";

  public EclipseCustomizationExplanation( ContentPane pane )
  {
    super( "Customization Rules - " + pane.getTitle() );
    this.pane = pane;
  }
  public void initContent()
  {
    setLayout( new BorderLayout() );
    JPanel bodyParent = new JPanel( new BorderLayout() );
    JEditorPane bodyPanel = new JEditorPane( );
    bodyPanel.setBackground( getBackground() );
    bodyPanel.setOpaque( false );
    bodyPanel.setContentType("text/html" );
    bodyPanel.setEditable( false );
    // Makes the HTML render with the editor pane's own font and colours rather than the HTML kit
    // defaults.
    bodyPanel.putClientProperty( "JEditorPane.honorDisplayProperties", Boolean.TRUE );
    bodyPanel.setText( getBodyText() );
    // Putting the caret back at the start keeps the scroll pane at the top after setText, instead
    // of at the end of the text.
    bodyPanel.setCaretPosition( 0 );
    bodyPanel.setPreferredSize( new Dimension( 480,200 ) );
    bodyPanel.setBorder( BorderFactory.createLineBorder(Color.black ) );
    bodyParent.add( new JScrollPane( bodyPanel ), BorderLayout.CENTER );
    bodyParent.setBorder( BorderFactory.createEmptyBorder( 10,10,10,10 ) );
    add( bodyParent, BorderLayout.CENTER );
    JPanel buttonPanel = new JPanel( new FlowLayout() );
    EButton okButton = new EButton( "OK", "OK" );
    okButton.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent evt )
        {
          closeWindow();
        }
      }
    );
    buttonPanel.add( okButton );
    this.add( buttonPanel, BorderLayout.SOUTH );
  }
  private String getBodyText()
  {
    boolean one_found = false;
    String body = "<body><b>The behavior of the following components has been customized:</b><p>";
    ArrayList<EclipseCustomizableComponent> components = new ArrayList<EclipseCustomizableComponent>();
    getCustomizableComponent( pane, components );
    for( EclipseCustomizableComponent comp : components )
    {
      String text = comp.getCustomizationExplanation();
      // An empty explanation means the component is not customized, so it is skipped. one_found
      // decides between the collected list and the fallback message.
      if( !text.isEmpty() )
      {
        one_found = true;
        body += text + "<p>"; 
      }
    }
    body += "</body>";
    return one_found ? body : "<body><center><b>No customized components in use on this screen.</b></center></body>";
  }
  private void getCustomizableComponent( Container container, ArrayList<EclipseCustomizableComponent> components )
  {
    if( container == null ) return;
    // The walk stops at a customizable component: its children are not searched, so a customizable
    // component nested inside another is not listed. A null container ends that branch.
    if( container instanceof EclipseCustomizableComponent )
    {
      components.add( (EclipseCustomizableComponent)container );
    }
    else
    {
      for( int ct=0; ct < container.getComponentCount(); ct++ )
      {
        Component comp = container.getComponent( ct );
        if( comp instanceof Container )
        {
          getCustomizableComponent( (Container)comp, components );
        }
      }
    }
  }
}
