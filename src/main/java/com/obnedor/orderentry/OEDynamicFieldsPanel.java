/*
 * Builds a tab panel whose field layout comes from the host subroutine JAVA.GET.UD.PANEL.DESIGN,
 * then fills those fields with data for one id at a time. updateDynamicPanel creates one
 * FieldPanel per design position into controlFieldPanels. clasifyContentForPanels then sorts those
 * panels by the type code in each field id. loadUserDefinedFields sends the user-defined panels in
 * batches to JAVA.GET.UD.FIELDS.DATA, and displayUDFieldsData matches each reply to its panel by
 * design position. PanelUpdateHandler runs reloads on one background worker and keeps restarting
 * while the requested id changes; loadFieldPane and loadUserDefinedFields check its currentId to
 * tell whether their work is out of date.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.UDFields;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseLayerPane;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Subclasses supply the key sources, the composed panels and the reset of their own static fields.
 * This base class builds, classifies and fills the generic field panels and coordinates the
 * background reloads.
 */
public abstract class OEDynamicFieldsPanel extends ContentPane {
  private static final long serialVersionUID = 1L;

  /**
   * Compared with containerPane's selected index to decide whether this panel is the tab being
   * shown.
   */
  private int indexTab;
  /**
   * Only used to reach an OEInfoBodyPanel's decoration pane during updates.
   */
  private JPanel parent;
  protected OrderEntry orderEntry;
  protected JPanel dynamicPanel;
  protected ScrollablePanel scrollablePanel;
  protected String panelId;
  protected EclipseTabbedPane containerPane;
  /**
   * Stays null until updateDynamicPanel runs, so clasifyContentForPanels, loadFieldPane and
   * displayUDFieldsData all need that call first.
   */
  protected List<FieldPanel> controlFieldPanels;
  protected PanelUpdateHandler updateHandler;

  public OEDynamicFieldsPanel(JPanel parent, OrderEntry orderEntry, EclipseTabbedPane tabbedPane, String panelId, int indexTab) {
    this.parent = parent;
    this.orderEntry = orderEntry;
    this.containerPane = tabbedPane;
    this.panelId = panelId;
    this.indexTab = indexTab;
    dynamicPanel = new JPanel(new GridBagLayout());
    this.updateHandler = new PanelUpdateHandler();
    this.standardFieldPanels = new ArrayList<FieldPanel>();
    this.composedFieldPanels = new ArrayList<FieldPanel>();
    this.userDefinedFieldPanels = new ArrayList<FieldPanel>();
    this.scrollablePanel = new ScrollablePanel();
  }

  /**
   * HTML collapses runs of spaces, so each pair of spaces becomes "&nbsp; " to keep its width, and
   * each tab becomes four non-breaking spaces. For example, text "A", a newline, then "B  C"
   * becomes "A<br>\nB&nbsp; C" inside a nowrap div.
   */
  protected String buildHTMLDivFromArray(EDynArray array) {
    StringBuilder sb = new StringBuilder();
    sb.append("<div style='white-space:nowrap'>");
    // Both special characters in the array text are mapped to one character and then to a newline,
    // so values at either level end up on separate lines.
    String text = array.toString().replace('\u00fe', '\u00fd');
    text = text.replace('\u00fd', '\n');
    text = text.replaceAll("\n", "<br>\n");
    text = text.replaceAll("  ", "&nbsp; ");
    text = text.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    sb.append(text);
    sb.append("</div>");
    return sb.toString();
  }

  protected abstract EDynArray buildKeySourcesArray(String id);

  /**
   * The type code is the first "~" part of the panel's id: 1 sends the panel to composed, 2 to
   * user-defined, and any other value to standard. Fresh lists are built on each call, so calling
   * it again after a rebuild does not duplicate panels.
   */
  protected void clasifyContentForPanels() {
    int ct = controlFieldPanels.size();
    int idx = 0;
    standardFieldPanels = new ArrayList<FieldPanel>();
    composedFieldPanels = new ArrayList<FieldPanel>();
    userDefinedFieldPanels = new ArrayList<FieldPanel>();
    for (idx = 0; idx < ct; idx++) {
      FieldPanel panel = controlFieldPanels.get(idx);
      String fieldId = panel.getPanelField().getID();
      int type = Tools.uniInt(Tools.field(fieldId, "~", 1));
      switch (type) {
      case 1:
        composedFieldPanels.add(panel);
        break;
      case 2:
        userDefinedFieldPanels.add(panel);
        break;
      default:
        standardFieldPanels.add(panel);
      }
    }
  }

  protected abstract FieldPanel createComposedFieldPanel(int designPos, PanelUDFields panelUDField);

  /**
   * Create an empty placeholder field panel, used when no panel can be created
   * for the field's control type.
   * 
   * @return an empty field panel
   */
  protected FieldPanel createEmptyFieldPanel() {
    // A design position of -1 never equals a real position, which counts from 1, so
    // displayUDFieldsData never fills or shows this placeholder.
    return new FieldPanel(-1, new PanelUDFields("", new EDynArray(""))) {

      private static final long serialVersionUID = 1L;

      @Override
      public void setContentField(EDynArray value) {
      }
    };
  }

  /**
   * Both switch branches replace the placeholder. Type 1 goes to the subclass's composed factory;
   * every other code, including the user-defined type 2, goes through the standard control lookup.
   */
  protected FieldPanel createFieldPanel(int designPos, String fieldId, EDynArray recField) {
    FieldPanel panel = createEmptyFieldPanel();
    int type = Tools.uniInt(Tools.field(fieldId, "~", 1));
    PanelUDFields panelUDField = new PanelUDFields(fieldId, recField);
    switch (type) {
    case 1:
      panel = createComposedFieldPanel(designPos, panelUDField);
      break;
    default:
      panel = createStandardFieldPanel(designPos, panelUDField);
      break;
    }
    return panel;
  }

  /**
   * The CONTROL attribute must equal a Controls name exactly ("Text" or "TextBox"). Any other
   * value falls back to the empty placeholder, whose setContentField does nothing.
   */
  private FieldPanel createStandardFieldPanel(int designPos, PanelUDFields panelUDField) {
    FieldPanel panel = createEmptyFieldPanel();
    String control = panelUDField.getField(PanelUDFields.CONTROL);
    if (control.equals(Controls.TEXT.getName())) {
      panel = new TextFieldPanel(designPos, panelUDField);
    } else if (control.equals(Controls.TEXT_BOX.getName())) {
      panel = new TextBoxFieldPanel(designPos, panelUDField);
    }
    return panel;
  }

  /**
   * Sends the whole batch in one call; attribute n of the reply holds the data for attribute n of
   * fieldsInfo. Errors from the call are logged, not rethrown, so the panels in that batch stay in
   * their reset state.
   */
  protected void displayUDFieldsData(EDynArray fieldsInfo) {
    EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.FIELDS.DATA", 2);
    try {
      subr.setArg(0, fieldsInfo.toString());
      subr.call();
      EDynArray fieldsData = new EDynArray(subr.getArg(1));
      int ct = controlFieldPanels.size();
      // For each panel the batch is scanned from the last entry back to the first, and a matched
      // entry is deleted from both arrays. Going backwards keeps unvisited indexes stable, and
      // deleting from both keeps them aligned. With positions 3, 5 and 7, the panel at 5 matches
      // at index 2; afterwards 3 and 7 sit at indexes 1 and 2, still beside their data.
      for (int idx = 0; idx < ct; idx++) {
        FieldPanel panel = controlFieldPanels.get(idx);
        int fieldCount = fieldsInfo.dcount();
        for (int fct = fieldCount; fct >= 1; fct--) {
          int designPos = Tools.uniInt(fieldsInfo.get(fct, 1));
          if (designPos == panel.getDesignPos()) {
            panel.setContentField(fieldsData.get(fct).raise(1));
            // Panels are hidden by loadFieldPane, so only fields that received data become visible
            // again.
            panel.setVisible(true);
            fieldsInfo.delete(fct);
            fieldsData.delete(fct);
          }
        }
      }
    } catch (Exception ex) {
      String errorMessage = "Failed to complete call to subroutine JAVA.GET.UD.FIELDS.DATA.";
      LOGGER.error(errorMessage, ex);
    }
  }

  protected int getIndexTab() {
    return indexTab;
  }

  /**
   * Each KEYS_DEFINITION value holds a key header and a separator. A header is looked up in row 1
   * of keySources, and the trimmed value in row 2 at the same position is appended, followed by
   * its separator. Headers that are not found add nothing, not even their separator. For example,
   * keys (CUST, "*") and (SHIP, "") with sources CUST/SHIP over " 100"/"A" give "100*A".
   */
  private String getKeyData(EDynArray keySources, PanelUDFields panelField) {
    String keyData = "";
    EDynArray keys = panelField.getEField(PanelUDFields.KEYS_DEFINITION).raise(1, 1);
    int keyCount = keys.dcount();
    for (int kct = 1; kct <= keyCount; kct++) {
      String key_header = keys.toString(kct, 1);
      String seperator = keys.toString(kct, 2);
      int pos = Tools.locate(key_header, keySources, 1, 1);
      if (pos > 0) {
        keyData += keySources.toString(2, pos).trim();
        keyData += seperator;
      }
    }
    return keyData;
  }

  protected abstract void resetStaticFieldsInPanel();

  /**
   * Reset the field pane on the Swing thread.
   * 
   * @param id -- the selected id
   * @return false when the id is empty or the update has been aborted, otherwise true
   * */
  protected boolean loadFieldPane(String id) {
    // Every control panel is emptied and hidden on the Swing UI before the id is checked, so a
    // null or empty id still clears the panel.
    new EclipseThreadResultsWorker<Void>() {
      @Override
      protected Void run() {
        resetStaticFieldsInPanel();
        EDynArray empty = new EDynArray();
        int ct = controlFieldPanels.size();
        for (int idx = 0; idx < ct; idx++) {
          FieldPanel panel = controlFieldPanels.get(idx);
          panel.setContentField(empty);
          panel.setVisible(false);
        }
        return null;
      }
    }.runNowWithSwingUI();

    // A false result with a non-empty id means a newer id has been requested, and the handler loop
    // restarts. False with an empty id means there is nothing to load, and the loop ends.
    if ((id != null) && (!id.isEmpty())) {
      // if execution has been aborted then exit the method
      if (updateHandler.shouldAbortFor(id)) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * The batch size is read from control record UD.FIELDS.LOADING.SIZE. When the record is empty,
   * it defaults to 5 and that default is written back. A batch is sent whenever pos is a multiple
   * of the size or the last panel is reached. With size 5 and 12 panels, calls happen after panels
   * 5, 10 and 12.
   */
  protected boolean loadUserDefinedFields(String id) {
    EDynArray keySources = buildKeySourcesArray(id);
    int ct = userDefinedFieldPanels.size();
    String ctrlId = "UD.FIELDS.LOADING.SIZE";
    EDynArray loadingSize = Tools.readControlRecord(ctrlId);
    int size = 5;
    if (loadingSize.toString().isEmpty()) {
      Tools.writeRecord("CONTROL", ctrlId, size);
    } else {
      size = Tools.uniInt(loadingSize.get(1));
    }
    int pos = 1;
    EDynArray fieldsInfo = new EDynArray();
    for (int idx = 0; idx < ct; idx++) {
      FieldPanel panel = userDefinedFieldPanels.get(idx);
      // pos counts panels across all batches and is used as the attribute index, so it is not
      // reset when fieldsInfo is replaced.
      fieldsInfo.set(pos, 1, panel.getDesignPos());
      fieldsInfo.set(pos, 2, panel.getPanelField().getValue().lower(2));
      fieldsInfo.set(pos, 3, getKeyData(keySources, panel.getPanelField()));
      if ((pos % size == 0) || ct - 1 == idx) {
        displayUDFieldsData(fieldsInfo);
        fieldsInfo = new EDynArray();

        // check if updating of the panel should be aborted
        if (updateHandler.shouldAbortFor(id)) {
          return false;
        }
      }
      ++pos;
    }

    return true;
  }

  /**
   * Clears the grid on the Swing UI, then asks the host for the design of panelId for the current
   * ledger. The ledger id and generation default to "" and 0 when there is no ledger. Arg 1
   * returns field ids, arg 2 their records and arg 3 an error text.
   */
  protected void updateDynamicPanel() {
    EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
      @Override
      protected Void run() {
        dynamicPanel.removeAll();
        return null;
      }
    });
    controlFieldPanels = new ArrayList<FieldPanel>();
    EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.PANEL.DESIGN", 6);
    try {
      String oid = "";
      int gen = 0;
      Ledger led = orderEntry.getLedger();
      if (led != null) {
        oid = led.getID();
        gen = led.getGen();
      }
      subr.setArg(0, panelId);
      subr.setArg(4, oid);
      subr.setArg(5, gen);
      subr.call();
      EDynArray ids = new EDynArray(subr.getArg(1));
      EDynArray recs = new EDynArray(subr.getArg(2));
      String errMsg = subr.getArg(3);
      // A non-empty error text is shown to the user and the panel is left empty with no field
      // panels.
      if (!errMsg.isEmpty()) {
        EclipseOptionPane.showErrorMessage("errorGetDesign", OEDynamicFieldsPanel.this, errMsg);
        return;
      }
      EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
        @Override
        protected Void run() {
          JLabel emptyLabel = new JLabel("") {
            private static final long serialVersionUID = -2074873421487537928L;

            @Override
            public Dimension getPreferredSize() {
              // The spacer reports a height of 1 and a width of at least three quarters of the
              // container's width. A container 800 pixels wide gives 600 unless the label itself
              // is wider.
              int width = Math.max(super.getPreferredSize().width, Tools.uniInt(containerPane.getBounds().width * 0.75));
              return new Dimension(width, 1);
            }
          };
          // add the spacers
          GridBagConstraints gc = new GridBagConstraints();
          gc.gridx = 0;
          gc.gridy = 0;
          gc.fill = GridBagConstraints.BOTH;
          dynamicPanel.add(emptyLabel, gc);
          // gridx stays at 1 after the second spacer, so every field panel below is placed
          // starting in column 1.
          gc.gridx = 1;
          dynamicPanel.add(emptyLabel, gc);
          int ctx = ids.dcount();

          // Design positions are the 1-based attribute indexes of the ids and recs arrays. Each
          // panel gets its own row, and a TextFieldPanel spans two columns instead of one.
          for (int designPos = 1; designPos <= ctx; designPos++) {
            String fieldId = ids.get(designPos).toString();
            FieldPanel panel = createFieldPanel(designPos, fieldId, recs.get(designPos).raise(1));
            gc.gridwidth = 1;
            if (panel instanceof TextFieldPanel) {
              gc.gridwidth = 2;
            }
            controlFieldPanels.add(panel);
            ++gc.gridy;
            dynamicPanel.add(panel, gc);
          }
          // trailing filler that takes the remaining vertical space
          ++gc.gridy;
          // Only this filler has a vertical weight, so extra height goes below the last field and
          // the fields stay packed at the top.
          gc.weighty = .1;
          dynamicPanel.add(new JLabel(" "), gc);
          return null;
        }
      });
    } catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine JAVA.GET.UD.PANEL.DESIGN.", ex);
    }
  }

  /**
   * A JEditorPane that takes part in the EComponent framework and takes its help id from the
   * owning component. In reminder mode it paints a solid background color itself and picks black
   * or white text for contrast with that color.
   */
  protected class FieldTextEditor extends JEditorPane implements EComponent {
    private static final long serialVersionUID = 1L;

    private boolean isReminder;

    /**
     * Constructs a FieldTextEditor whose help id is taken from the given parent.
     * 
     * @param parent component providing the help id
     * @param isReminder paint with the reminder background color
     * @param reminderBgColor reminder background color, or null for the default
     */
    FieldTextEditor(EComponent parent, boolean isReminder, Color reminderBgColor) {
      this.parent = parent;
      this.isReminder = isReminder;
      // making text area to be transparent when requested
      if (this.isReminder) {
        // reminderBgColor is a field initializer, so it is already set before this constructor
        // body runs; a null argument therefore keeps the default pale yellow.
        if (reminderBgColor != null) {
          this.reminderBgColor = reminderBgColor;
        }
        // The pane is made non-opaque so super.paint does not cover the background that paint
        // fills first.
        setOpaque(false);
        Color foregroundColor = EclipseColorManager.calculateBrightness(this.reminderBgColor, 1.0) > 0.5
            ? EclipseColorManager.BLACK
            : EclipseColorManager.WHITE;
        this.setForeground(foregroundColor);
      }
      comp_delegate = new EComponentDelegate(this);
    }

    @Override
    public void paint(Graphics g) {
      if (isReminder) {
        Graphics2D g2 = (Graphics2D) g;
        Dimension size = this.getSize();
        int width = size.width;
        int height = size.height;
        // The whole component area is filled with the reminder color before the normal painting
        // draws the text on top.
        g2.setPaint(reminderBgColor);
        g2.fillRect(0, 0, width, height);
        super.paint(g2);
        g2.dispose();
      } else {
        super.paint(g);
      }
    }

    @Override
    public ContentPane getContentPane() {
      return this.comp_delegate.getParentContentPane();
    }

    @Override
    public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
      return 0;
    }

    @Override
    public void componentActivated(Object source) {
    }

    @Override
    public void componentDeactivated(Object source) {
    }

    @Override
    public void clearValue() {
      setText("");
    }

    @Override
    public boolean isTableCellEditor() {
      return false;
    }

    @Override
    public EComponent getFocusParent() {
      return null;
    }

    @Override
    public boolean isCurrentFocusOwner() {
      return this.hasFocus();
    }

    @Override
    public String getHelpID() {
      return parent.getHelpID();
    }

    /**
     * The default reminder background color, used whenever the constructor receives null.
     */
    protected Color reminderBgColor = new Color(255, 255, 150);
    private EComponentDelegate comp_delegate;
    private EComponent parent;
  }

  /**
   * designPos is the 1-based key that displayUDFieldsData uses to route returned data to this
   * panel. shouldShowPane defaults to true, and some subclasses override it based on their
   * content.
   */
  protected abstract class FieldPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private int designPos;
    private PanelUDFields panelField;

    public FieldPanel(int designPos, PanelUDFields panelField) {
      this.designPos = designPos;
      this.panelField = panelField;
    }

    public int getDesignPos() {
      return designPos;
    }

    public PanelUDFields getPanelField() {
      return panelField;
    }

    public abstract void setContentField(EDynArray value);

    public boolean shouldShowPane() {
      return true;
    }
  }

  /**
   * Shows the label's HTML text. shouldShowPane is true only when that text contains the exact
   * substring "<a href=".
   */
  protected class HyperlinkFieldPanel extends SingleFieldPanel {
    private static final long serialVersionUID = 1L;
    private EclipseHtmlLabel linkLabel;

    public HyperlinkFieldPanel(int designPos, PanelUDFields panelField, EclipseHtmlLabel linkLabel) {
      super(designPos, panelField);
      this.linkLabel = linkLabel;
      addControlField(this.linkLabel);
    }

    @Override
    public void setContentField(EDynArray value) {
      // The text is cleared first, so a null value leaves the label empty instead of keeping the
      // previous id's content.
      linkLabel.setText("");
      if (value != null) {
        linkLabel.setText(value.toString());
      }
    }

    @Override
    public boolean shouldShowPane() {
      String text = linkLabel.getText();
      if (text.contains("<a href=")) {
        return true;
      }
      return false;
    }
  }

  /**
   * Holds a viewer panel inside imageContainer. getImageViewer returns null until setImageViewer
   * has been called, and that call also gives the viewer a titled border named after the field.
   */
  protected abstract class ImageFieldPanel extends FieldPanel {
    private static final long serialVersionUID = 1L;

    private ContentPane imageContainer = new ContentPane();
    private JPanel imageViewer;

    public ImageFieldPanel(int designPos, PanelUDFields panelField) {
      super(designPos, panelField);
      add(imageContainer, BorderLayout.CENTER);
    }

    public void addControlField(Component control) {
      imageContainer.add(control, BorderLayout.CENTER);
    }

    public ContentPane getImageContainer() {
      return imageContainer;
    }

    public JPanel getImageViewer() {
      return imageViewer;
    }

    @Override
    public abstract void setContentField(EDynArray value);

    public void setImageViewer(JPanel imageViewer) {
      this.imageViewer = imageViewer;
      // Panel title
      this.imageViewer.setBorder(BorderFactory.createTitledBorder(getPanelField().getField(PanelUDFields.NAME)));
      addControlField(this.imageViewer);
    }

  }

  /**
   * Launch the update to the ui panel, this can be executed from a non-swing thread
   * 
   * @param id The identifier, typically a product id
   * @param checkCurrentId When true update will not proceed if id is the same as the id
   *        cached in the update handler.
   * @param checkCurrentIndexTab Set to true to update the panel only if it is
   *        currently showing.
   * */
  public void updatePanelFor(String id, boolean checkCurrentId, boolean checkCurrentIndexTab) {
    if (checkCurrentId && !updateHandler.shouldAbortFor(id == null ? "" : id)) {
      return;
    }
    updateHandler.updatePanelFor(id, checkCurrentIndexTab);
  }

  /**
   * The stored id is prefixed with panelId and "~", so for panel PRODUCT and id 1~COLOR the stored
   * id is PRODUCT~1~COLOR. getID reads it back through Tools.field from the second "~" part
   * onward, the part after the panelId.
   */
  protected class PanelUDFields extends UDFields {
    public PanelUDFields(String id, EDynArray rec) {
      super(panelId + "~" + id, rec);
    }

    @Override
    public String getID() {
      return Tools.field(super.getID(), "~", 2, 2);
    }

    @Override
    public void setValue(String id, EDynArray new_rec, boolean new_item, boolean view_only) {
      // The prefix is added only when the first part is not already panelId, so ids that already
      // carry it are not prefixed twice.
      if (!Tools.field(id, "~", 1).equals(panelId)) {
        id = panelId + "~" + id;
      }
      super.setValue(id, new_rec, new_item, view_only);
    }
  }

  /** Handles the updating of this panel */
  public class PanelUpdateHandler {
    /**
     * The async reset and loading of the dynamic panels may occur on different id's.
     * Upon any change the current loading action should be aborted and new one started
     * only if the current is in progress.
     */
    private volatile boolean updateInProgress = false;
    private volatile String currentId = null;

    /** Blocks the current thread from loading panel if it is busy reloading.
     * Used like a shutdown trigger */
    private volatile CountDownLatch shutdownLatch = new CountDownLatch(0);

    /** [Optional] decoration pane to show busy cursor when updating the panel content. */
    private volatile EclipseLayerPane infoDecorationPanel = null;

    private boolean isPanelInForeground() {
      return (containerPane.getSelectedIndex() == getIndexTab());
    }

    /**
     * Only one {@code updatePanelFor} thread can run at a time.
     * It keeps loading until the requested id stops changing, always using the latest id.
     * 
     * @param id the id
     * @param checkCurrentIndexTab only update if the current panel is showing this panel */
    public void updatePanelFor(String id, boolean checkCurrentIndexTab) {
      if (id == null) {
        id = "";
      }

      // Returning here also skips recording the id, so currentId keeps whatever was requested
      // before.
      if (checkCurrentIndexTab && containerPane.getSelectedIndex() != getIndexTab()) {
        // don't update panel if not showing
        return;
      }

      // initialize the decoration panel (if applicable)
      if (parent instanceof OEInfoBodyPanel && isPanelInForeground()) {
        infoDecorationPanel = ((OEInfoBodyPanel) parent).getInfoDecorationPane();
      }

      synchronized (this) {
        currentId = id;

        if (updateInProgress) {
          // already going, it will pick up the current data
          return;
        } else {
          updateInProgress = true;
        }

        new EclipseThreadWorker() {
          @Override
          protected Void run() {
            try {
              // use the shut down latch to allow only 1 update thread to run in the thread pool
              while (shutdownLatch.getCount() > 0) {
                try {
                  shutdownLatch.await();
                } catch (InterruptedException e) {
                  // no problem
                }
              }

              String activeId;
              while (true) {
                // Takes a snapshot of the latest id; every check after this compares the snapshot
                // against currentId to spot a newer request.
                activeId = currentId;

                // if decoration is applicable then display it
                if (infoDecorationPanel != null && isPanelInForeground()) {
                  infoDecorationPanel.showDecoration(true);
                }

                // if the current id has changed meanwhile, start over with the new one
                if (!currentId.equals(activeId)) {
                  continue;
                }
                // Trigger the data loading
                // the method will handle any reset of the panel before updated
                boolean loadOk = loadFieldPane(activeId);
                // A true result, or a false result for the empty id, falls through to cleanup. A
                // false result for a real id means currentId has moved on, so the loop restarts
                // with the newer id.
                if (!loadOk && !activeId.equals("")) {
                  continue;
                }

                // shutting down the update
                // blocks new threads until current thread cleans up
                synchronized (PanelUpdateHandler.this) {
                  // Cleanup only if no new id has come in since the load
                  if (activeId.equals(currentId)) {
                    // Armed with count 1 before the flag is cleared, so a worker started right
                    // after this block waits until this worker's finally has hidden the decoration
                    // and counted down.
                    shutdownLatch = new CountDownLatch(1);
                    updateInProgress = false;
                    return null;
                  }
                }
              }
            } catch (Exception e) {
              LOGGER.error("Exception encountered during processing of loadPanelContent method", e);
              // On failure the worker is shut down the same way as a normal finish, so a later
              // request can start a new worker; the id that failed is not retried.
              synchronized (PanelUpdateHandler.this) {
                shutdownLatch = new CountDownLatch(1);
                updateInProgress = false;
              }
              return null;
            } finally {
              if (infoDecorationPanel != null && isPanelInForeground()) {
                // remove the decoration
                infoDecorationPanel.showDecoration(false);
              }

              // for safe guard
              shutdownLatch.countDown();
            }
          }
        }.runLaterWithoutUI();
      }
    }

    /**
     * True whenever id differs from the latest requested id, including before any request, when
     * currentId is still null. The argument must not be null because equals is called on it.
     */
    public boolean shouldAbortFor(String id) {
      return !id.equals(currentId);
    }

  }

  /**
   * Lays out one "Name:" label beside a single control. The label cell's preferred size is the
   * measured size of FLD_LABEL_STR_REFERENCE in this panel's font, so every single-field row
   * reserves the same label width and the controls line up.
   */
  protected abstract class SingleFieldPanel extends FieldPanel {
    private static final long serialVersionUID = 1L;
    private ELabel fieldName;
    private JPanel namePanel;

    public SingleFieldPanel(int designPos, PanelUDFields panelField) {
      super(designPos, panelField);
      fieldName = new ELabel(panelField.getID().toLowerCase() + "Label", panelField.getField(PanelUDFields.NAME) + ":");
      fieldName.setOpaque(false);
      namePanel = new JPanel(new BorderLayout());
      // Identity transform with antialiasing and fractional metrics; it is used only to measure
      // the reference string.
      FontRenderContext frc = new FontRenderContext(null, true, true);
      Rectangle2D sampleBounds = this.getFont().getStringBounds(FLD_LABEL_STR_REFERENCE, frc);
      int height = (int) sampleBounds.getHeight();
      int width = (int) sampleBounds.getWidth();
      namePanel.setPreferredSize(new Dimension(width, height));
      namePanel.add(fieldName, BorderLayout.WEST);
      namePanel.setOpaque(false);
      setLayout(new GridBagLayout());
    }

    /**
     * Each call adds three cells in row 0: the name, the control, and a filler. The filler's
     * horizontal weight absorbs extra width so the name and control stay at the left.
     */
    public void addControlField(Component control) {
      GridBagConstraints innergc = new GridBagConstraints();
      innergc.insets = new Insets(2, 5, 2, 5);
      innergc.gridx = 0;
      innergc.gridy = 0;
      innergc.fill = GridBagConstraints.HORIZONTAL;
      add(namePanel, innergc);

      ++innergc.gridx;
      add(control, innergc);

      ++innergc.gridx;
      innergc.weightx = .1;
      add(new ELabel(" "), innergc);
    }
  }

  /**
   * Encapsulates a JScrollPane of a JPanel override to prevent any scrollable container is allocating
   * more than good visual space. This is used to provide scrolling when the panel get large that it
   * exceeds the allocated space.
   **/
  protected class ScrollablePanel extends JScrollPane {

    private static final long serialVersionUID = 1L;

    int maxPreferredWidth;

    public ScrollablePanel() {
      FontRenderContext frc = new FontRenderContext(null, true, true);
      String textFieldExpectedInPanel = FLD_LABEL_STR_REFERENCE + ": The maximum field value";
      Rectangle2D sampleBounds = this.getFont().getStringBounds(textFieldExpectedInPanel, frc);
      maxPreferredWidth = (int) sampleBounds.getWidth();
      setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension preferred = super.getPreferredSize();
      if (preferred.width > maxPreferredWidth) {
        preferred.width = maxPreferredWidth;
      }
      return preferred;
    }
  }

  protected abstract class TabbedFieldPanel extends FieldPanel {
    private static final long serialVersionUID = 1L;

    protected EclipseTabbedPane tabbedPanel = new EclipseTabbedPane(3);

    /**
     * The help id is the field id in lower case plus "Tab", and the field name becomes the titled
     * border.
     */
    public TabbedFieldPanel(int designPos, PanelUDFields panelField) {
      super(designPos, panelField);
      tabbedPanel.setHelpID(panelField.getID().toLowerCase() + "Tab");
      setBorder(BorderFactory.createTitledBorder(panelField.getField(PanelUDFields.NAME)));
      setLayout(new BorderLayout());
      add(tabbedPanel, BorderLayout.NORTH);
    }

    @Override
    public abstract void setContentField(EDynArray value);
  }

  protected class TableFieldPanel extends FieldPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    protected EclipseTable table;
    protected EclipseTableColumn[] cols;

    /**
     * The table shows four visible rows and sits at the top of a titled border named after the
     * field.
     */
    public TableFieldPanel(int designPos, PanelUDFields panelField, EclipseTableColumn[] cols) {
      super(designPos, panelField);
      this.cols = cols;
      this.table = new EclipseTable(this.cols, false, false, false);
      table.setHelpID(panelField.getID().toLowerCase() + "Table");
      table.setVisibleRowCount(4);
      table.setEnabled(true);
      setBorder(BorderFactory.createTitledBorder(panelField.getField(PanelUDFields.NAME)));
      setLayout(new BorderLayout());
      add(table.getScrollContainer(), BorderLayout.NORTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * The table is cleared before the new data is set, so rows from the previous id do not remain.
     */
    @Override
    public void setContentField(EDynArray value) {
      table.clearTable();
      table.setData(value);
    }
  }

  /**
   * A single-field row whose value is shown in a label named after the field id plus "Text". A
   * null value leaves the label empty.
   */
  protected class TextFieldPanel extends SingleFieldPanel {
    private static final long serialVersionUID = 1L;
    private ELabel textField;

    public TextFieldPanel(int designPos, PanelUDFields panelField) {
      super(designPos, panelField);
      textField = new ELabel(panelField.getID().toLowerCase() + "Text");
      addControlField(textField);
    }

    @Override
    public void setContentField(EDynArray value) {
      textField.setText("");
      if (value != null) {
        textField.setText(value.toString());
      }
    }

    public ELabel getTextField() {
      return textField;
    }
  }

  /**
   * Shows a value as HTML in a read-only FieldTextEditor inside a scroll pane. The shorter
   * constructors pass an empty help id, a height of 100 and border on, and leave the reminder
   * color null so the editor keeps its default.
   */
  protected class TextBoxFieldPanel extends FieldPanel implements EComponent {
    private static final long serialVersionUID = 1L;

    private FieldTextEditor textBoxField;
    private EDynArray value;
    private boolean isReminder;
    private Color reminderBgColor;
    private String help_id;

    public TextBoxFieldPanel(int designPos, PanelUDFields panelField) {
      this("", designPos, panelField, 100, false, true, null);
    }

    public TextBoxFieldPanel(int designPos, PanelUDFields panelField, boolean isReminder) {
      this("", designPos, panelField, 100, isReminder, true, null);
    }

    public TextBoxFieldPanel(String helpId, int designPos, PanelUDFields panelField, int preferredHeight, boolean isReminder,
        boolean setBorder) {
      this(helpId, designPos, panelField, preferredHeight, isReminder, setBorder, null);
    }

    public TextBoxFieldPanel(String helpId, int designPos, PanelUDFields panelField, int preferredHeight, boolean isReminder,
        boolean setBorder, Color reminderBgColor) {
      super(designPos, panelField);
      // An empty or null help id becomes the lower-cased field id plus "TextBox".
      if (helpId == null || helpId.isEmpty()) {
        helpId = panelField.getID().toLowerCase() + "TextBox";
      }
      setHelpID(helpId);
      setLayout(new BorderLayout());
      String title = panelField.getField(PanelUDFields.NAME);
      // The titled border is added only when the field has a non-blank name, even though setBorder
      // is passed to the constructors.
      if (title != null && !title.isBlank()) {
        setBorder(BorderFactory.createTitledBorder(panelField.getField(PanelUDFields.NAME)));
      }
      value = new EDynArray();
      this.isReminder = isReminder;
      this.reminderBgColor = reminderBgColor;
      textBoxField = new FieldTextEditor(this, this.isReminder, this.reminderBgColor);
      // This Swing client property makes the HTML editor use the component's own font and
      // foreground color, so the reminder text color chosen by FieldTextEditor applies.
      textBoxField.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
      textBoxField.setCaretPosition(0);
      textBoxField.setEditable(false);
      textBoxField.setContentType("text/html");
      JScrollPane scrollableDesc = new JScrollPane();
      scrollableDesc.getViewport().setOpaque(false);
      scrollableDesc.setViewportView(textBoxField);

      // Preferred height of the panel in which Text Box field will be displayed
      scrollableDesc.setPreferredSize(new Dimension(0, preferredHeight));
      add(scrollableDesc, BorderLayout.CENTER);
    }

    public FieldTextEditor getTextBoxField() {
      return textBoxField;
    }

    @Override
    public ContentPane getContentPane() {
      return textBoxField.getContentPane();
    }

    @Override
    public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
      return 0;
    }

    @Override
    public void componentActivated(Object source) {
    }

    @Override
    public void componentDeactivated(Object source) {
    }

    @Override
    public void clearValue() {
      textBoxField.clearValue();
    }

    @Override
    public boolean isTableCellEditor() {
      return false;
    }

    @Override
    public EComponent getFocusParent() {
      return null;
    }

    @Override
    public boolean isCurrentFocusOwner() {
      return this.hasFocus();
    }

    @Override
    public String getHelpID() {
      return help_id;
    }

    /**
     * This method is called from the constructor; being final, a subclass cannot override it and
     * run before its own fields are set. It also sets the component name to the help id.
     */
    public final void setHelpID(String help_id) {
      this.help_id = help_id;
      setName(help_id);
    }

    /**
     * The value is converted to an HTML div through buildHTMLDivFromArray. The caret is moved to 0
     * so the view scrolls back to the top for each new value.
     */
    @Override
    public void setContentField(EDynArray value) {
      this.value = value;
      textBoxField.setText("");
      if (this.value != null) {
        textBoxField.setText(buildHTMLDivFromArray(value));
        textBoxField.setCaretPosition(0);
      }
    }

    @Override
    public boolean shouldShowPane() {
      // value starts as an empty EDynArray, so this is false until non-empty content has been set.
      if (!value.equalsString("")) {
        return true;
      }
      return false;
    }

  }

  /**
   * The names are matched exactly against the CONTROL attribute in createStandardFieldPanel.
   */
  public enum Controls {
    TEXT("Text"), TEXT_BOX("TextBox");

    private String name;

    Controls(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * Each constant has an id, a display text and a tab index.
   */
  public enum PanelIds {
    PRODUCT("PRODUCT", "Product", 0),
    REMINDERS("REMINDERS", "Reminders", 1),
    CUSTOMER("CUSTOMER", "Customer", 2);

    private String id;
    private String displayString;
    private int indexTab;

    PanelIds(String id, String displayString, int indexTab) {
      this.id = id;
      this.displayString = displayString;
      this.indexTab = indexTab;
    }

    public String getId() {
      return id;
    }

    public String getDisplaString() {
      return displayString;
    }

    public int getIndexTab() {
      return indexTab;
    }

    /**
     * Only PRODUCT and CUSTOMER are mapped; REMINDERS or any unknown id gives "", and so does the
     * reverse lookup below.
     */
    public static String getPanelDisplayStringFromId(String id) {
      String panelId = "";
      if (id.equals(PRODUCT.getId())) {
        panelId = PRODUCT.getDisplaString();
      } else if (id.equals(CUSTOMER.getId())) {
        panelId = CUSTOMER.getDisplaString();
      }
      return panelId;
    }

    public static String getPanelIdFromDisplayString(String displayString) {
      String panelId = "";
      if (displayString.equals(PRODUCT.getDisplaString())) {
        panelId = PRODUCT.getId();
      } else if (displayString.equals(CUSTOMER.getDisplaString())) {
        panelId = CUSTOMER.getId();
      }
      return panelId;
    }

    /**
     * Lists every constant in declaration order at value positions 1 to 3 of attribute 1, with ids
     * and display texts kept in parallel.
     */
    public static DataValidation getPanelIdValidation() {
      EDynArray ids = new EDynArray();
      EDynArray displays = new EDynArray();

      int idx = 1;
      for (PanelIds panel : PanelIds.values()) {
        ids.set(1, idx, panel.getId());
        displays.set(1, idx, panel.getDisplaString());
        idx++;
      }
      return new DataValidation(ids, displays);
    }
  }

  /**
   * These lists are replaced by clasifyContentForPanels; loadUserDefinedFields reads only the
   * user-defined list.
   */
  protected List<FieldPanel> standardFieldPanels = new ArrayList<FieldPanel>();
  protected List<FieldPanel> composedFieldPanels = new ArrayList<FieldPanel>();
  protected List<FieldPanel> userDefinedFieldPanels = new ArrayList<FieldPanel>();
  /**
   * Used only to measure label and scroll widths in the current font; it is never displayed.
   */
  public static final String FLD_LABEL_STR_REFERENCE = "This is a real string";
  public static final String REDISPLAY = "REDISPLAY";
  private static final Logger LOGGER = Logger.getLogger(OEDynamicFieldsPanel.class);
}
