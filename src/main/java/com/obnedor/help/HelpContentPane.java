package com.obnedor.help;

import com.obnedor.ContentPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Content pane for help. It uses a singleton design pattern so that
 * only one instance of the pane will ever exist at any given time.
 */
public class HelpContentPane extends ContentPane {
    /**
     * Restrict access to the constructors.
     */
    protected HelpContentPane(String help_url, String topic_id) {
        // The URL and topic are only kept from the very first call; later calls reuse that pane.
        current_url = help_url;
        current_topic = topic_id;
    }

    /**
     * Returns the shared help pane, creating it on first use.
     */
    public static HelpContentPane createHelpPane(String help_url) {
        // Arguments are ignored once the shared pane exists.
        return createHelpPane(help_url, null);
    }

    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        add(new JLabel("Not Supported"));
    }

    /**
     * Returns the shared help pane, creating it on first use.
     */
    public static HelpContentPane createHelpPane(String help_url, String topic_id) {
        // Not synchronized, so callers should only create the pane from a single thread.
        if (help_pane == null) {
            help_pane = new HelpContentPane(help_url, topic_id);
        }

        return help_pane;
    }

    //
    // Member data:
    //

    protected static HelpContentPane help_pane = null;
    /**
     * Kept for subclasses; this class never sets it.
     */
    protected String bad_url;
    protected String current_topic;
    protected String current_url;
}
