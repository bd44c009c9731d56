package com.obnedor.help.tips;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Popup that shows one screen tip with a link to the screen's help and a checkbox that suppresses
 * the tip from then on.
 */
public class EclipseTipPane extends ContentPane implements HyperlinkListener {

   public EclipseTipPane(ContentPane parent, String tip, String tip_id) {
      setLayout(new BorderLayout(5, 5));
      setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

		// The tip is shown unless the screen setting for this tip has been set.
		screen_tips_allowed = ! Tools.uniBoolean(parent.getScreenSetting("SCREEN_TIP_" + tip_id));

      this.parent = parent;
      // Wrap this tip's html/text so it's properly molded into the dialog.
      this.tip = "<html><body>" + tip + "</body></html>";
		this.tip_id = tip_id;
   }

   public void initContent () {
      setLayout(new BorderLayout());
      addHeader();
      addBody();
      addFooter();
      setPreferredSize(new Dimension(480,300));
   }

   // Shows the tip popup, IF screen tips are allowed
   public void showTipPane() {
		showTipPane(false);
   }

   // Set force_show to true to show the tip even if screen tips are not allowed.
   public void showTipPane(boolean force_show) {

		// force_show lets a tip appear even when the user has turned it off.
		if ((screen_tips_allowed) || (force_show))
			EclipseWindowController.showDialog(parent, this, true);
   }

   public String getTitle () {
      return getDisplayTitle() + " - Did You Know?";
   }

   public void setTitle(String title) {
      this.title = title;
   }

   // Returns a shortened, human-readable version of the parent's title.
   private String getDisplayTitle () {

      String parent_title = parent.getTitle();
      // These titles keep their full prefix because cutting at the first dash would split them.
      if (parent_title.startsWith("Sales Order Entry"))
         return "Sales Order Entry";
      else if (parent_title.startsWith("Purchase Order Entry"))
         return "Purchase Order Entry";
      else if (parent_title.startsWith("Transfer Order Entry"))
         return "Transfer Order Entry";
      else
         return Tools.field(parent_title,"-",1).trim();
   }

   private void addHeader(){
      // Header for the popup, with icon
      ImageIcon tip_icon = ImageLoader.getImageIcon("ktip.png");
      JLabel image = new JLabel(tip_icon);
      String header_text = new String("Did You Know?");
      JLabel header_label = new JLabel(header_text);
      Font f = header_label.getFont();
      // XOR toggles bold. A font that is already bold would become plain.
      header_label.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
      JPanel panel = new JPanel(new FlowLayout());
      panel.add(image);
      panel.add(header_label);
      JPanel header = new JPanel(new BorderLayout());
      header.add(panel, BorderLayout.WEST);
      add(header, BorderLayout.NORTH);
   }

   private void addBody(){
      String body = tip;
      // The link's href is unused. Any activated link opens the parent screen's help.
      body = body.replaceAll("</body>","<p><a href=/>Click here to show screen help</a></body>");
      // Body contains the specific tip as well as a link to the help section for this screen
      JEditorPane bodyPanel = new JEditorPane();
      bodyPanel.setBackground(this.getBackground());
      bodyPanel.setOpaque(false);
      bodyPanel.setContentType("text/html");
      bodyPanel.setEditable(false);
      bodyPanel.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
      bodyPanel.setText(body);
      bodyPanel.addHyperlinkListener(this);
      bodyPanel.setCaretPosition(0);
      // The body needs scroll bars
      JScrollPane scrollPane = new JScrollPane(bodyPanel);
      add(scrollPane,BorderLayout.CENTER);
   }

   private void addFooter(){

		show_screen = new EclipseCheckBox("show_screen","Show This Tip Again");
		show_screen.setToolTipText("<html>Uncheck if you do not want to see this tip again.</html>");
		// The box starts in the current state, so leaving it unchanged keeps the stored setting.
		show_screen.setSelected(screen_tips_allowed);
		JPanel footer_grid = new JPanel(new GridLayout(1,1));
		footer_grid.add(show_screen);

      // Close button
      close_tip = new EButton("close_tip", "Close",'C',this);

      JPanel footer = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();
      Insets insets = new Insets(5, 5, 5, 5);

      gc.gridx = 0;
      gc.gridy = 0;
      gc.insets = insets;

      gc.weightx = 1.0;
      gc.anchor = GridBagConstraints.LINE_START;
      footer.add(footer_grid, gc);

      gc.gridx++;
      gc.weightx = 0.0;
      gc.anchor = GridBagConstraints.LAST_LINE_END;
      footer.add(close_tip, gc);

      add(footer,BorderLayout.SOUTH);
   }

   public void hyperlinkUpdate(HyperlinkEvent e) {

      if (e.getEventType()== HyperlinkEvent.EventType.ACTIVATED) {
         HelpManager.showHelpForContentPane(parent);
      }
   }

   public void actionPerformed(ActionEvent evt) {

      if (evt.getSource() == close_tip)
         closeWindow();
   }

   public boolean windowCloseAllowed () {

		// If the user unchecks the box, they don't want to see this tip again. Store this
		// setting for later.
		parent.setScreenSetting("SCREEN_TIP_" + tip_id, show_screen.isSelected() ? "" : "1");

      return true;
   }

   private EButton close_tip;
   private ContentPane parent;
   private EclipseCheckBox show_screen;
   private String tip;
	private String tip_id;
	private boolean screen_tips_allowed = true;
}
