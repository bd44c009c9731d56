/*
 * Forwards both Swing action events and input-change events to one customizable component's
 * refreshCustomPropertiesOnFieldChanged, ignoring what the event carries, so one delegate can be
 * registered on either kind of source.
 */
package com.obnedor.customize;

import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EclipseComponentRefreshDelegate implements ActionListener, InputChangeListener
{
  EclipseCustomizableComponent component;

  public EclipseComponentRefreshDelegate( EclipseCustomizableComponent component )
  {
    this.component = component;
  }


  public void actionPerformed( ActionEvent e )
  {
    component.refreshCustomPropertiesOnFieldChanged();
  }


  public void inputValueChanged( InputChangeEvent evt )
  {
    component.refreshCustomPropertiesOnFieldChanged();
  }


}
