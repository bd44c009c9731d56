/*
 * A search row for a customer/order or vendor/order lookup. It holds a text field, a Search button
 * enabled only while the field has non-blank text, and a New Customer or New Vendor button picked
 * from the order mode. addActionListener routes both the Search button and Enter in the field to
 * one listener with the command DoSearch. The field's events pass through an EventDispatchDelegate
 * on their way to that listener.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EventDispatchDelegate;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class OrderEntityFieldPanel extends JPanel {

    private InputField customerField;
    private EButton    newCustomerButton;
    private EButton    searchButton;
    private String     orderMode;

    public OrderEntityFieldPanel(String orderMode) {
        this.orderMode = orderMode;
        init();
    }

    public void addActionListener(ActionListener listener) {

        searchButton.addActionListener(listener);
        // The button and the Enter key share the DoSearch command, so the listener treats them
        // alike; the new-entity button keeps its own command.
        searchButton.setActionCommand("DoSearch");

        newCustomerButton.addActionListener(listener);

        // Requires the field's editor component to be a JTextField; otherwise this cast fails.
        JTextField field = (JTextField)customerField.getEditor().getEditorComponent();

        // The task manager is looked up each time it is needed, from the field's content pane, and
        // is null while the field has none.
        EventDispatchDelegate delegate = new EventDispatchDelegate(new TaskManagerProvider() {
                public TaskManager getTaskManager() {
                    ContentPane p = customerField.getContentPane();

                    if (p != null) {

                        return p.getTaskManager();
                    }

                    return null;
                }
            });


        field.setActionCommand("DoSearch");

        field.addActionListener(delegate);

        delegate.addEventListener(EventType.ACTION_LISTENER, listener);

    }

    public String getSearchText() {
        return customerField.getEditor().getText();
    }

    public void setSearchText(String text) {
        customerField.getEditor().setText(text);
    }


    private void init() {
        customerField = new InputField("orderField", null, -1, true){
            
                public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close)  {
                    
                    return 0;
                }               
        };
        
        customerField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
                // Runs only on key release, so text set through setSearchText leaves the Search
                // button's state unchanged.
                public void keyReleased(KeyEvent e) {
                    String text = customerField.getEditor().getText().trim();
                    if (text.equals("") && searchButton.isEnabled()) {
                        searchButton.setEnabled(false);        
                    }
                    else if (!text.equals("") && !searchButton.isEnabled()) {
                        searchButton.setEnabled(true);
                    }
                }
        
        });
        
        
        String entityButtonText = "New Customer";
        
        String label = "Customer/Order#";
        
        // Only mode P switches the texts to vendor; any other mode keeps the customer texts.
        if (orderMode.equals("P")) {
            entityButtonText = "New Vendor";
            label = "Vendor/Order#";
        }
        
        newCustomerButton = new EButton("newentity", entityButtonText);
        newCustomerButton.setEnabled(false);
        
        searchButton = new EButton("Search","Search");
        searchButton.setEnabled(false);

        setLayout(new GridBagLayout());

        GridBagConstraints gc = Tools.createConstraints();

        // Row 0 holds a separator across six columns. Row 1 has the label in column 0, the field
        // stretched over columns 1 to 3, Search in column 4 and the new-entity button in column 5.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.gridwidth = 6;

        add(new JSeparator(JSeparator.HORIZONTAL), gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0;
        gc.gridwidth = 1;
        add(new JLabel(label), gc);
        

        gc.gridx++;
        gc.weightx = 1.0;
        gc.gridwidth = 3;
        add(customerField, gc);
        
        gc.gridx += 3;
        gc.weightx = 0;
        // Buttons keep their natural size instead of stretching with the grid cell.
        gc.fill = GridBagConstraints.NONE;
        gc.gridwidth = 1;
        add(searchButton, gc);

        gc.gridx++;
        add(newCustomerButton, gc);

    }

    public InputField getCustomerField() {
        return customerField;
    }

    public EButton getNewCustomerButton() {
        return newCustomerButton;
    }

    public void setNewCustomerButton(EButton newCustomerButton) {
        // Only replaces the stored reference; the button already added to the panel, and any
        // listeners on it, stay as they were.
        this.newCustomerButton = newCustomerButton;
    }


    public String getOrderMode() {
        return orderMode;
    }


    public void setOrderMode(String orderMode) {
        this.orderMode = orderMode;
    }


    public EButton getSearchButton() {
        return searchButton;
    }
}
