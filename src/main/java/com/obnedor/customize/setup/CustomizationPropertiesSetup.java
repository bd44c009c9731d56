/*
 * Runs the dialog that creates or edits one customization property for a screen component. A
 * background task first asks which property to set, then opens this pane, whose four steps
 * (general settings, refresh, execute conditions, exception conditions) all edit one shared field
 * configuration. The configuration sends events to this pane so the description view can be
 * refreshed. The OK and Cancel buttons close the window through windowCloseAllowed, which saves or
 * deletes the record and keeps the rules cache in step with it.
 */
package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SteppablePanel;
import com.obnedor.Tools;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.properties.AbstractProperty;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.files.SolarFieldUDConfig;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CustomizationPropertiesSetup extends ContentPane {

  private ContentPane parent;
  private SolarFieldUDConfig fieldConfig;
  private SteppablePanel steppablePanel;

  //UI Items
  private JLabel currentLabel;
  private JEditorPane descriptionField;
  private PropertySetupPanel propertySetupPanel;
  private RefreshSetupPanel refreshSetupPanel;
  private ConditionsPanel executionConditionPanel;
  private ConditionsPanel exceptionConditionPanel;
  

  public static void showPropertiesDialog(final ContentPane parent, final EclipseCustomizableComponent component) {
    if (parent != null) {
      // Both the selection dialog and the setup dialog run on a pool thread; nothing happens when
      // parent is null or no property is chosen.
      ApplicationThreadPool.submit(new Runnable() {
        public void run() {
          PropertySelectionDialog propertySelectionDialog = new PropertySelectionDialog(parent);
          String property = propertySelectionDialog.showDialog(component);
          
          if (property.isEmpty()) {
            return;
          }
          CustomizationPropertiesSetup setup = new CustomizationPropertiesSetup(parent, component, property);
          EclipseWindowController.showDialog(parent, setup ,true);
        }
      });
    }

  }

  public CustomizationPropertiesSetup(ContentPane parent, EclipseCustomizableComponent component, String property_id) {
    super();
    // The title reads the parent's title, so parent must be non-null here.
    super.setTitle( PropertyConstants.getPropertyDescription(property_id) +" Property for " + component.getCustomizationText() + " on " + parent.getTitle() + " Screen");

    this.parent = parent;
    
    fieldConfig = new SolarFieldUDConfig(component, property_id);
    // Lets the configuration send change events to actionPerformed, where event ID 1 refreshes the
    // description.
    fieldConfig.addActionListener(this);
    
    setPreferredSize(new Dimension(650, 570));

    steppablePanel = new SteppablePanel(this, 18.0F, 1, Color.BLACK);

    // For an existing property the OK button does not wait for every step to be viewed; for a new
    // item this setting is left as SteppablePanel sets it.
    if (!fieldConfig.isNewItem()) {
      steppablePanel.setOKEnabledOnlyAfterAllPanelsViewed(false);
    }
  }

  public void initContent() {
    setLayout(new BorderLayout());
    
    propertySetupPanel = new PropertySetupPanel(this,parent, fieldConfig);
    refreshSetupPanel = new RefreshSetupPanel(this,parent, fieldConfig);
    
    // Both condition steps share the same configuration; the last argument selects the execute
    // side (false) or the exception side (true).
    executionConditionPanel = new ConditionsPanel(this,parent, fieldConfig, false);
    exceptionConditionPanel = new ConditionsPanel(this,parent, fieldConfig, true);
    
    steppablePanel.addStep(propertySetupPanel, "Step 1: General Settings");
    steppablePanel.addStep(refreshSetupPanel, "Step 2: Refresh Property");
    steppablePanel.addStep(executionConditionPanel, "Step 3: Specify Conditions to Apply Property");
    steppablePanel.addStep(exceptionConditionPanel, "Step 4: Specify Exceptions to the Property");
    
    add(createLabelPanel(), BorderLayout.NORTH);
    add(steppablePanel.getSteppablePanel(), BorderLayout.CENTER);
    add(createSouthPanel(), BorderLayout.SOUTH);
    
    setFieldCustomizationAllowed(false);
  }

  private JPanel createLabelPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    
    currentLabel = steppablePanel.getCurrentLabel();
    
    GridBagConstraints gc = new GridBagConstraints();
    gc.insets = new Insets(5, 5, 5, 5);
    gc.anchor = GridBagConstraints.LINE_START;
    gc.fill = GridBagConstraints.HORIZONTAL;
    
    gc.gridx = 0;
    gc.gridy = 0;
    panel.add(currentLabel, gc);
    
    gc.gridx = 1;
    gc.weightx = 1.0;
    panel.add(new JLabel(), gc);

    return panel;
  }
  
  private JPanel createSouthPanel() {
    JPanel southPanel = new JPanel(new BorderLayout());
    
    JPanel descriptionPanel = new JPanel(new BorderLayout());
    descriptionPanel.setBorder(BorderFactory.createTitledBorder("Property Description"));
    
    descriptionField = new JEditorPane();
    descriptionField.setBackground(Color.white);
    descriptionField.setOpaque(true);
    descriptionField.setContentType("text/html");
    descriptionField.setEditable(false);
    
    descriptionField.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,Boolean.TRUE);
    descriptionField.setCaretPosition(0);
    refreshDescription();
    
    JScrollPane scrollable = new JScrollPane(descriptionField);
    scrollable.setPreferredSize(new Dimension(0, 100));
    descriptionPanel.add(scrollable, BorderLayout.CENTER);

    southPanel.add(descriptionPanel, BorderLayout.CENTER);
    southPanel.add(steppablePanel.getButtonPanel(), BorderLayout.SOUTH);
    
    return southPanel;
  }
  
  private void refreshDescription() {
    // Change events can arrive before createSouthPanel has built the view; they are ignored then,
    // and the view is filled when it is built.
    if(descriptionField == null) {
      return;
    }
    
    String description = fieldConfig.getPropertyDescription();
    if(!description.equals(descriptionField.getText())) {
      // An empty description shows a body holding a single non-breaking space instead of empty
      // text.
      if (description.isEmpty()) {
        descriptionField.setText("<html><body>&nbsp</body></html>");
      } else {
        descriptionField.setText(description);
      }
    }
  }
  
  public boolean windowCloseAllowed() {
    boolean do_delete = false;
    
    // A disabled property prompts for deletion: Cancel keeps the window open, Yes marks the
    // property for deletion, and No keeps it as a disabled record.
    if (!fieldConfig.isPropertyEnabled()) {
      String message = "The property is not enabled. Do you wish to delete this property?";
      int opt = EclipseOptionPane.showYesNoCancelDialog("do_delete",  this, message);
      
      if (opt == EclipseOptionPane.CANCEL_OPTION) {
        return false;
      } else {
        do_delete = opt == EclipseOptionPane.YES_OPTION;
      }
    }
    
    if(do_delete) {
      RulesCache.getInstance().removeRuleFromCache(fieldConfig.getID());
    }

    // Changed or new items are written in one update, which deletes the record when do_delete is
    // set; an error message keeps the window open. After a successful save the property goes back
    // into the cache, replacing any entry with the same full ID.
    if(fieldConfig.isChanged() || fieldConfig.isNewItem()) {
      String error_message = Tools.updateRecord(this, fieldConfig.getID(), fieldConfig.getValue(), fieldConfig.getOldValue(), do_delete,  "", fieldConfig.getFileCode(), false, true);
  
      if(!error_message.isEmpty())  {
        EclipseOptionPane.showErrorMessage("save_error", this, "Unable to save changes : "+  error_message);
        return false;
      } else {
        if(!do_delete) {
          AbstractProperty property = fieldConfig.getAbstractProperty();
          RulesCache.getInstance().addRuleToCache(property);
        }
      }
    } else {
      // An unchanged item that is being deleted has its record removed directly.
      if(do_delete) {
        Tools.deleteRecord(fieldConfig.getFileCode(), fieldConfig.getID());
      }
    }
    
    return true;
  }
  
  public void actionPerformed(ActionEvent evt) {
    if(evt.getSource() == fieldConfig) {
      if(evt.getID() == 1) {
        refreshDescription();
      }
    } else if (evt.getActionCommand().equals("Cancel")) {
      closeWindow(false);
    } else if (evt.getActionCommand().equals("OK")) {
      closeWindow(true);
    }
  }
}
