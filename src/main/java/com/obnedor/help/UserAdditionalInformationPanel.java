/*
 * Shows a question-mark icon next to a line of HTML help text. Clicking the icon, or the text's
 * "moreinfo" link, opens the longer description in an information dialog. The two shorter
 * constructors chain to the five-argument form. That constructor stores the long description,
 * wires both click paths to displayInformation, and sets the short text before the link text.
 * setLinkText builds on the text saved by setShortText, so a later setShortText call drops the
 * link until setLinkText runs again.
 */
package com.obnedor.help;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseHyperlinkAction;
import com.obnedor.inputs.EclipseHyperlinkListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

//--------------------------------------------------------------------------------------------------

/**
 * Panel to display help, tooltip, and additional information about the dialog.
 *
 */
public class UserAdditionalInformationPanel extends JPanel
{
    public UserAdditionalInformationPanel(ContentPane parent, String helpid)
    {
        // Empty short and link texts leave the label without text or link, and the long
        // description starts as an empty EDynArray.
        this(parent, helpid, "", "", new EDynArray());
    }

    public UserAdditionalInformationPanel(ContentPane parent, String helpid, String shortText, String linkText)
    {
        this(parent, helpid, shortText, linkText, new EDynArray());
    }

    public UserAdditionalInformationPanel(ContentPane parent, String helpid, String shortText, String linkText, EDynArray longDescription)
    {
        this.parent = parent;
        this.helpid = helpid;

        setLongDescription(longDescription);

        ImageIcon icon = ImageLoader.getImageIcon("dialog_question_circle_small1.gif");

        ELabel help = new ELabel(helpid + "_questionMark", icon);

        help.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                displayInformation();
            }
        });

        help.setOpaque(true);

        setLayout(new BorderLayout());

        // Copies the icon label's background RGB into a new fully opaque Color, so the HTML label
        // is drawn on the same backdrop as the icon.
        Color bg_color = new Color(help.getBackground().getRed(), help.getBackground().getGreen(), help.getBackground().getBlue());

        this.helpLabel = new EclipseHtmlLabel(bg_color);
        this.helpLabel.addHyperlinkListener(new EclipseHyperlinkListener()
        {
            @Override
            public void hyperlinkClicked(EclipseHyperlinkAction action)
            {
                // Only the "moreinfo" href that setLinkText builds opens the description; other
                // links do nothing.
                if (action.getHyperlink().equals("moreinfo"))
                {
                    UserAdditionalInformationPanel.this.displayInformation();
                }
            }
        });

        setShortText(shortText);
        setLinkText(linkText);

        // put the ? on the left and the help text on the right
        add(help, BorderLayout.WEST);
        add(helpLabel, BorderLayout.CENTER);
    }

    /**
     * Set short text.
     * 
     * @param text text
     */
    public void setShortText(String text)
    {
        // Kept apart from the label so setLinkText can rebuild the label from the plain text
        // without stacking a second link.
        plainHelpText = text;
        helpLabel.setText(text);
    }

    /**
     * Set link text.
     * 
     * @param text text
     */
    public void setLinkText(String text)
    {
        // A null or empty link text leaves the label as just the saved short text.
        String helpText = plainHelpText;
        if ((text != null) && (! text.isEmpty()))
        {
            // Example: plain text "Enter a date" and link text "Details" give "Enter a
            // date&nbsp;<a href="moreinfo">Details</a>".
            helpText += "&nbsp;<a href=\"moreinfo\">" + text + "</a>";
        }
        helpLabel.setText(helpText);
    }

    /**
     * Set long description.
     * 
     * @param description description
     */
    public void setLongDescription(EDynArray description)
    {
        // Read at click time, so a new description takes effect on the next click.
        longDescription = description;
    }

    protected void displayInformation()
    {
        // The dialog is keyed by helpid and titled with the parent pane's title plus " - Help".
        EclipseOptionPane.showConfirmDialog(this.helpid, parent, longDescription, parent.getTitle() + " - Help", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
    }

    private ContentPane parent;
    private String helpid;
    private EDynArray longDescription;
    private EclipseHtmlLabel helpLabel;
    private String plainHelpText;
}

//--------------------------------------------------------------------------------------------------
