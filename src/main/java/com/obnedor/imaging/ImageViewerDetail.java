/*
 * Builds a read-only pane that shows the name, path, size and last-modified time of a given file.
 * The pane has one Close button. Values are computed once, in initContent, from the File held in
 * source_file.
 */
package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.inputs.InputPanel;
import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Displays information about the image displayed in the image viewer.
 */
public class ImageViewerDetail extends ContentPane {
  
  /**
   * Creates a new image viewer detail dialog.
   * @param source_file The file used in the image viewer to get the information from.
   */
  public ImageViewerDetail(File source_file) {
    super("Image Viewer Detail Informatin");
    this.source_file = source_file;
  }

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getActionCommand().equals("Close")) {
        closeWindow();
    }
  }
  
  private JLabel createLabel(String s) {
      JLabel label = new JLabel(s);
      label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
      return label;
  }
  
  private String getPath() {
      String path = this.source_file.getAbsolutePath();
      // A path is hidden only when "$" appears after its first character. A "$" at index 0 leaves
      // the path shown.
      if (path.indexOf("$") > 0) {
          path = "Archive Path Hidden";
      }
      return path;
  }
  
  /**
   * Sizes above 1000 are divided by 1000 with integer division and shown as KB. For example, 2500
   * gives "2 KB" and exactly 1000 stays in bytes.
   */
  private String getImageSize() {
      long size = this.source_file.length();
      String measure;
      if (size > 1000) {
          size /= 1000;
          measure = " KB";
      } else {
          measure = " bytes";
      }
      return NumberFormat.getInstance().format(size) +
      		measure;
  }
  
  /**
   * Formats the file's modification time in the user's default time zone taken from TimeZoneUtil,
   * not the JVM default.
   */
  private String getLastModified() {
      SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy, hh:mm:ss aa z");
      format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
      return format.format(new Date(this.source_file.lastModified()));
  }
  
  public void initContent() {
    InputPanel top_panel = new InputPanel();
    top_panel.add("Name:", createLabel(this.source_file.getName()));
    top_panel.add("Path:", createLabel(getPath()));
    top_panel.add("Size:", createLabel(getImageSize()));
    top_panel.setBorder(BorderFactory.createTitledBorder(""));
    InputPanel bottom_panel = new InputPanel();
    // The archive date is always shown as the fixed text "Undefined".
    bottom_panel.add("Image Archive Date:", createLabel("Undefined"));
    bottom_panel.add("Last Modified Date:", createLabel(getLastModified()));
    bottom_panel.setBorder(BorderFactory.createTitledBorder(""));
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(top_panel, BorderLayout.NORTH);
    panel.add(bottom_panel, BorderLayout.CENTER);
    JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    button_panel.add(new EButton("", "Close", 'C', this));
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
    add(button_panel, BorderLayout.SOUTH);
  }
  
  /**
   * Set once by the constructor and read by every getter. initContent needs it to be non-null.
   */
  private File source_file;
}
