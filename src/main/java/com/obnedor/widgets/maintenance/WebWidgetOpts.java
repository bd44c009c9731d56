/*
 * Edits the single parameter of a web widget: a URL typed into a wrapping text area inside a
 * scroll pane. getParameters saves the text under url, loadData puts it back, and
 * windowCloseAllowed refuses to close while the text is empty.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.JPopupTextArea;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * WebWidgetOpts
 */
public class WebWidgetOpts
    extends AbstractWidgetParamPanel
{
    private static final long serialVersionUID = 1L;
    protected JPopupTextArea  urlField         = new JPopupTextArea(10, 30);

    /**
     * Constructor
     */
    public WebWidgetOpts()
    {
        urlField.setName("url");
        // The minimum size keeps the text area usable when the GridBag layout has little room to
        // give it.
        urlField.setMinimumSize(new Dimension(205, 155));
        urlField.setLineWrap(true);
        JScrollPane scrollpane = new JScrollPane(urlField, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.NONE;
        add(new JLabel("URL:"), gc);

        // The scroll pane goes one column right of the label. With both weights at 1 and BOTH
        // fill, it takes all the extra space, while the label keeps its size in the top-left
        // corner.
        gc.gridx++;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        add(scrollpane, gc);
    }

    /**
     * Gets widget param data from GUI
     */
    @Override
    public WidgetParameters getParameters()
    {
        WidgetParameters param = new WidgetParameters();

        param.addParameter("url", urlField.getText());

        return param;
    }

    /**
     * Loads widget param data into GUI
     */
    @Override
    public void loadData(WidgetParameters param)
    {
        urlField.setText(param.getNonNullParamValue("url"));
    }

    /**
     * Does any validation needed before closing the window.
     */
    @Override
    public boolean windowCloseAllowed(ContentPane contentPane)
    {
        String url = urlField.getText();

        // Only null or empty text is rejected, so text made only of spaces passes; the refusal
        // returns focus to the URL field.
        if (url == null || url.equals(""))
        {
            EclipseOptionPane.showErrorMessage("eb2", contentPane, "URL is required");
            urlField.requestFocus();
            return false;
        }
        return true;
    }

}
