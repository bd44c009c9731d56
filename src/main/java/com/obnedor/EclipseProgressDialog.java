/*
 * Shows a progress dialog with a message painted inside a progress bar, an optional collapsible
 * detail text area, and optional OK and Cancel buttons. Most setters store values in fields and
 * call updateData, which applies them on the Swing event thread through the set_data runnable, but
 * only while the frame is open; frameOpened then applies everything stored before the dialog
 * appeared. initContent creates the components, so it must run before the methods that touch them
 * directly (setProgressMessage, appendDetail, getDetail, closeDialog). setComplete swaps the bar
 * for a colored completion label and enables OK, and the buttons record OK_OPTION or CANCEL_OPTION
 * for showDialog to return.
 */
package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class EclipseProgressDialog extends ContentPane implements ActionListener, EProgressInterface {

   /**
    * Defaults to no OK button and no Detail toggle.
    */
   public EclipseProgressDialog(String title, String message, int max_value, boolean show_detail, boolean cancel_allowed) {
      this(title, message, max_value, show_detail, cancel_allowed, false, false);
   }

   public EclipseProgressDialog(String title, String message, int max_value, boolean show_detail, boolean cancel_allowed, boolean ok_allowed, boolean detail_allowed) {
      super();
      this.title = title;
      this.show_detail = show_detail;
      this.cancel_allowed = cancel_allowed;
      this.ok_allowed = ok_allowed;
      this.detail_allowed = detail_allowed;

      // These values are only held here; they reach the components when set_data runs after the
      // frame opens.
      msg_val = message;
      slider_val = 0;
      slider_max_val = max_value;
      detail_string = new StringBuffer();

      /* This is a runnable object passed to event thread to ensure data 
         values are updated in the correct thread. */
      set_data = new Runnable() {
            @Override
		public void run() {
               if (msg_val != null) {
                  progress_bar.setString(msg_val);
               }

               progress_bar.setValue(slider_val);
               progress_bar.setMaximum(slider_max_val);
               detail_field.setText(detail_string.toString());
               // Runs after the value and maximum are set because refreshTitle reads the bar's
               // percent complete.
               refreshTitle();
               Thread.yield();  /* Allow UPDATEs to happen. */
            }
         };
   }

   @Override
public void frameOpened(EclipseFrameEvent e) {
      // showing is set first because updateData does nothing while it is false.
      showing = true;
      updateData();  // all data values need to be updated in event thread.
   }

   @Override
public void frameClosed(EclipseFrameEvent e) {
      showing = false;
   }

   public int showDialog(ContentPane c) {
      // Preset so OK_OPTION is reported unless the Cancel button stores CANCEL_OPTION before the
      // value is read.
      return_value = OK_OPTION;
      EclipseWindowController.showDialog(c, this, true);
      return return_value;
   }


   @Override
public synchronized void setMessage(String message) {
      msg_val = message;
      updateData();
   }

   /**
    * Unlike setMessage, this writes the bar directly on the calling thread, whether or not the
    * frame is open; null becomes an empty string.
    */
   public synchronized void setProgressMessage(String message) {
      if ( message == null ) {
         message = "";
      }
      msg_val = message;
      progress_bar.setString(message);
   }

   @Override
public synchronized void setValue(int value) {
      slider_val = value;
      updateData();
   }

   @Override
public synchronized void setMaxValue(int max_value) {
      slider_max_val = max_value;
      updateData();
   }

   @Override
public synchronized void setTitle(String title) {
      this.title = title;
      updateData();
   }

   public synchronized void setShowDetail(boolean show_det) {
      show_detail = show_det;

      // The visibility change is deferred to the event thread, and pack resizes the window to fit
      // the shown or hidden text area; direction 1 marks the open state, matching initContent.
      SwingUtilities.invokeLater(new Runnable() {
            @Override
		public void run() {
               if (show_detail && detail_allowed) {
                  detail_button.setDirection(1);
                  scroller.setVisible(true);
               } else {
                  if (detail_allowed) {
                     detail_button.setDirection(0);
                  }

                  scroller.setVisible(false);
               }

               pack();
            }
         });
   }

   public synchronized void setDetail(String text) {
      // Replaces the buffer; a null text makes the StringBuffer constructor throw
      // NullPointerException.
      detail_string = new StringBuffer(text);
      updateData();
   }

   public synchronized void appendDetail(String text) {
      // Updates both the buffer and the text area at once, bypassing updateData, so text appears
      // even before the frame opens, and a later set_data run shows the same content.
      detail_string.append(text + "\n");
      detail_field.append(text + "\n");
   }


   public synchronized void appendDetail(char c) {
      detail_string.append(c);
      detail_field.append(Character.toString(c));
   }

   public synchronized void clearDetail() {
      detail_string = new StringBuffer();
      updateData();
   }

   public synchronized String getDetail() {
      return (detail_field.getText());
   }

   public synchronized void setComplete(final String message) {
      // Defaults to COMPLETE_FAIL, so the message is shown in red.
      setComplete(message, COMPLETE_FAIL);
   }

   public synchronized void setComplete(final String message, final int complete_type) {
      SwingUtilities.invokeLater(new Runnable() {
            @Override
		public void run() {
               complete_label.setText(message);
               progress_bar.setVisible(false);
               complete_label.setVisible(true);

               if (ok_allowed) {
                  ok_button.setEnabled(true);
               }

               if (cancel_allowed) {
                  cancel_button.setEnabled(false);
               }

               // Any type other than COMPLETE_SUCCESS is colored red.
               if (complete_type == COMPLETE_SUCCESS) {
                  complete_label.setForeground(success_color);
               } else {
                  complete_label.setForeground(Color.red);
               }
            }
         });
   }

   @Override
public boolean isShowing() {
      return (showing);
   }

   @Override
public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();

      // Buttons that were not allowed stay null, and equals with null returns false, so absent
      // buttons never match.
      if (src.equals(detail_button)) {
         setShowDetail(!show_detail);
      } else if (src.equals(ok_button)) {
         return_value = OK_OPTION;
         closeDialog();
      } else if (src.equals(cancel_button)) {
         return_value = CANCEL_OPTION;
         closeDialog();
      }
   }

   private void updateData() {
      if (showing) {
         // Runs immediately when already on the event thread; otherwise it is queued.
         if (SwingUtilities.isEventDispatchThread()) {
            set_data.run();
         } else {
            SwingUtilities.invokeLater(set_data);
         }
      }
   }

   private void refreshTitle() {
      String temp_title;

      // Once complete, the plain title is shown; otherwise, for example, title "Copy" at 25 of 100
      // gives "Copy - 25%" in an English locale.
      if (complete_label.isVisible()) {
         temp_title = title;
      } else {
         NumberFormat fmt = NumberFormat.getPercentInstance();
         temp_title = title + " - " + fmt.format(progress_bar.getPercentComplete());
      }

      super.setTitle (temp_title);
   }

   @Override
public void initContent() {
      setLayout(new BorderLayout(0, 5));
      setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

      msg_label = new JLabel();
      // The range starts at 0 to 100; set_data later replaces the maximum with slider_max_val.
      progress_bar = new JProgressBar(0, 100);
      progress_bar.setStringPainted(true);
      complete_label  = new JLabel();

      int dir = 0;

      if (show_detail) {
         dir = 1;
      }

      if (detail_allowed) {
         detail_button = new OrdinalArrowButton(dir, "Detail");
         detail_button.setMnemonic('D');
         detail_button.addActionListener(this);
      }

      if (ok_allowed) {
         ok_button = new EButton("**help**","OK");
         ok_button.setMnemonic('O');
         ok_button.addActionListener(this);
         ok_button.setEnabled(false);  /* Disabled until complete */
      }

      if (cancel_allowed) {
         cancel_button = new EButton("**help**","Cancel");
         cancel_button.setMnemonic('D');
         cancel_button.addActionListener(this);
      }

      detail_field = new JTextArea(10,10);
      scroller = new JScrollPane(detail_field);

      JPanel top_panel = new JPanel(new BorderLayout(10,0));
      JPanel p;
      p = new JPanel(new GridBagLayout());

      GridBagConstraints gc = new GridBagConstraints();
      gc.anchor = GridBagConstraints.WEST;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.weighty = 0.0;
      gc.weightx = 1.0;
      gc.gridx = 0;
      gc.gridy = GridBagConstraints.RELATIVE;

      p.add(msg_label, gc);
      gc.weighty = 1.0;

      Dimension dim = progress_bar.getPreferredSize();
      // The same size is applied to complete_label, so swapping the two in setComplete keeps the
      // layout steady.
      dim.width = 300;                // Assume 300 wide is ok
      dim.height += 5;

      progress_bar.setPreferredSize(dim);
      p.add(progress_bar, gc);

      complete_label.setPreferredSize(dim);
      p.add(complete_label, gc);
      complete_label.setVisible(false);   // initially hidden.

      top_panel.add(p, "Center");

      // Three rows when Cancel is present, else two; buttons fill the rows in order Detail, OK,
      // Cancel.
      p = new JPanel(new GridLayout((cancel_allowed ? 3 : 2), 1, 0 , 5));

      if (detail_allowed) {
         p.add(detail_button);
      }

      if (ok_allowed) {
         p.add(ok_button);
      }

      if (cancel_allowed) {
         p.add(cancel_button);
      }

      top_panel.add(p, "East");

      add(top_panel, "North");
      add(scroller, "Center");


      if ( !show_detail) { // Hide on initial display.
         scroller.setVisible(false);
      }
   }

   /**
    * Resets the bar, the buttons and the detail text before closing, so the same dialog shows its
    * initial state when reopened.
    */
   public void closeDialog() {
      setValue(0);
      setMaxValue(100);
      progress_bar.setVisible(true);
      complete_label.setVisible(false);

      if (ok_allowed) {
         ok_button.setEnabled(false);
      }

      if (cancel_allowed) {
         cancel_button.setEnabled(true);
      }

      clearDetail();
      closeWindow();
   }

   public OutputStream getAppendingOutputStream() {
      return (new AppendWriter());
   }

   /**
    * Each byte written is cast to a char and appended, so text written to the stream appears in
    * the detail area as it arrives; no character decoding is done.
    */
   private class AppendWriter extends OutputStream {
      @Override
	public void write(int b) {
         appendDetail((char)b);
      }
   }

   public static final int OK_OPTION       = 0;
   public static final int CANCEL_OPTION   = 2;

   public static final int COMPLETE_SUCCESS = 0;
   public static final int COMPLETE_FAIL   = 1;

   protected JLabel           msg_label;
   protected String           msg_val;
   protected JLabel           complete_label;
   protected String           title;
   protected String           title_val;
   protected OrdinalArrowButton       detail_button;
   protected EButton           ok_button;
   protected EButton           cancel_button;
   protected JProgressBar     progress_bar;
   protected JTextArea        detail_field;
   protected StringBuffer     detail_string;
   protected JScrollPane      scroller;

   protected boolean          show_detail;
   protected boolean          ok_allowed;
   protected boolean          detail_allowed;
   protected boolean          cancel_allowed;

   /**
    * Gates updateData; it is true only between frameOpened and frameClosed.
    */
   private boolean            showing = false;
   protected int              return_value;
   /**
    * Built once in the constructor and reused for every update.
    */
   protected Runnable          set_data;
   protected int              slider_val;
   protected int              slider_max_val;
   protected boolean          is_dialog_visible;

   private static final Color  success_color = new Color(0, 100, 0);  /* Dark Green */
}
