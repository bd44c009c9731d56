package com.obnedor.orderentry;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseHyperlinkAction;
import com.obnedor.inputs.EclipseHyperlinkListener;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.epdw.PDWDataViewer;
import com.obnedor.maintenance.product.ProductImageViewer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Displays a product record of an order line and opens the PDW and image viewers for it.
 */
public class OEProductPanel extends OEDynamicFieldsPanel {

   /**
    * Class Serial code version identifier
    */
   private static final long serialVersionUID = 1L;
   private String pn;
   private HyperlinkFieldPanel productNumberPanel;
   private EDynArray statuses = Tools.readControlRecord("PROD.STATUS");

   /**
    * Sets up the Product Panel for use, attaching all necessary objects.
    * @param parent the parent panel for containment
    * @param orderEntry the order entry window which this is contained within
    * @param containerPane the tabbed pane which is the parent of this panel
    */
   public OEProductPanel(JPanel parent, OrderEntry orderEntry, EclipseTabbedPane containerPane) {
      super(parent, orderEntry, containerPane, OEDynamicFieldsPanel.PanelIds.PRODUCT.getId(),
            OEDynamicFieldsPanel.PanelIds.PRODUCT.getIndexTab());

      // the product number label
      EclipseHtmlLabel productNumber = new EclipseHtmlLabel();
      productNumber.addHyperlinkListener(new EclipseHyperlinkListener() {
         @Override
         public void hyperlinkClicked(EclipseHyperlinkAction action) {
            Tools.viewEditString(OEProductPanel.this.orderEntry, action.getActionCommand(), true, true, true);
         }
      });

      productNumberPanel = new HyperlinkFieldPanel(0,
            new PanelUDFields("0~EPN_ID#",
                  new EDynArray("\u00feProduct Number")),
            productNumber);
      productNumberPanel.setBackground(Color.WHITE);

      // compose our own dynamic panel
      updateDynamicPanel();

      ContentPane mainPane = new ContentPane();
      mainPane.setLayout(new BorderLayout());
      mainPane.add(productNumberPanel, BorderLayout.NORTH);
      mainPane.add(dynamicPanel, BorderLayout.CENTER);

      // set the main panel in the scroll pane
      scrollablePanel.setViewportView(mainPane);

      setLayout(new BorderLayout());
      add(scrollablePanel, BorderLayout.CENTER);
   }

   @Override
   protected EDynArray buildKeySourcesArray(String ldid) {
      Ledger led = orderEntry.getLedger();

      EDynArray keySources = new EDynArray();
      // Row 1 holds each key source name and row 2 its value at the same column, so the two rows
      // must stay paired when entries are added or reordered.
      keySources.set(1, 1, OEPanelDefinedFields.KeySources.PRODUCT_NUMBER.getName());
      // pn is the product number set by the last loadFieldPane call, so this array reflects the
      // currently loaded line only after that load.
      keySources.set(2, 1, pn);
      keySources.set(1, 2, OEPanelDefinedFields.KeySources.LINE_ID.getName());
      keySources.set(2, 2, ldid);
      keySources.set(1, 3, OEPanelDefinedFields.KeySources.ORDER_ID.getName());
      keySources.set(2, 3, led.getID());
      keySources.set(1, 4, OEPanelDefinedFields.KeySources.GEN_ID.getName());
      keySources.set(2, 4, led.getField(Ledger.GEN_ID));
      keySources.set(1, 5, OEPanelDefinedFields.KeySources.PRICE_BRANCH.getName());
      keySources.set(2, 5, led.getField(Ledger.PRICE_BRANCH));
      keySources.set(1, 6, OEPanelDefinedFields.KeySources.SHIP_BRANCH.getName());
      keySources.set(2, 6, led.getField(Ledger.SHIP_BRANCH));
      keySources.set(1, 7, OEPanelDefinedFields.KeySources.ORDER_STATUS.getName());
      keySources.set(2, 7, led.getField(Ledger.ORDER_STATUS));
      keySources.set(1, 8, OEPanelDefinedFields.KeySources.SHIP_DATE.getName());
      keySources.set(2, 8, led.getField(Ledger.SHIP_DATE));
      keySources.set(1, 9, OEPanelDefinedFields.KeySources.SHIP_VIA.getName());
      keySources.set(2, 9, led.getField(Ledger.SHIP_VIA));

      return keySources;
   }

   @Override
   protected FieldPanel createComposedFieldPanel(int designPos, PanelUDFields panelUDField) {
      FieldPanel panel = createEmptyFieldPanel();
      String id = Tools.field(panelUDField.getID(), "~", 2);
      // Only the part of the field id after the first "~" decides the panel type; unknown ids keep
      // the empty field panel.
      switch (id) {
         case "PDW_ID":
            panel = new HyperlinkFieldPanel(designPos,
                  panelUDField, createPDWLink());
            break;
         case "IMAGE":
            panel = new ProductImageFieldPanel(designPos, panelUDField);
            break;
         case "NOTES":
            panel = new ProductNotesFieldPanel(designPos, panelUDField);
            break;
         case "REMINDERS":
            panel = new TextBoxFieldPanel(designPos, panelUDField, true);
            break;
         case "UOM":
            panel = new ProductUomFieldPanel(designPos, panelUDField);
            break;
         default:
            break;
      }
      return panel;
   }

   /**
    * Creates a label whose html link opens the PDW viewer when clicked.
    * @return the new html label
    */
   public EclipseHtmlLabel createPDWLink() {
      EclipseHtmlLabel pdwLink = new EclipseHtmlLabel();
      pdwLink.addHyperlinkListener(new EclipseHyperlinkListener() {
         @Override
         public void hyperlinkClicked(EclipseHyperlinkAction action) {
            showPDWDataViewer();
         }
      });
      pdwLink.setOpaque(false);
      return pdwLink;
   }

   private static EclipseTableColumn[] createUomColums() {
      EclipseTableColumn[] cols = new EclipseTableColumn[2];
      cols[0] = TableColumnFactory.createReadOnlyColumn("UM", false);
      cols[1] = TableColumnFactory.createReadOnlyColumn("Quantity", false);
      return cols;
   }

   @Override
   protected void resetStaticFieldsInPanel() {
      // The product number panel sits outside the dynamic panel, so it is cleared and hidden here
      // separately.
      productNumberPanel.setContentField(new EDynArray());
      productNumberPanel.setVisible(false);
   }

   @Override
   protected boolean loadFieldPane(String ldid) {
      if (!super.loadFieldPane(ldid)) {
         return false;
      }

      LedgerDetail ledgerDetail = LedgerDetail.readLedgerDetail(orderEntry.getLedger().getID(),
            ldid);
      pn = ledgerDetail.getField(LedgerDetail.PRODUCT_ID);
      // The product id read from the line detail is mapped again per order, generation and line
      // before use, so every later lookup uses the resulting number.
      pn = OrderTools.getJMProductNumber(orderEntry.getLedger().getID(),
            String.valueOf(orderEntry.getLedger().getGen()), ldid, pn);

      // Loading can be overtaken by a newer line selection; each check stops writing stale data
      // into the panels once this ldid is no longer current.
      if (updateHandler.shouldAbortFor(ldid)) {
         return false;
      }

      // set the product number which formatted as html link
      productNumberPanel.setContentField(new EDynArray("<a href=\"" + "PN#" + pn + "\">" + pn
            + "</a>"));
      productNumberPanel.setVisible(productNumberPanel.shouldShowPane());

      Product product = new Product(pn);
      if (updateHandler.shouldAbortFor(ldid)) {
         return false;
      }

      // load the static fields
      clasifyContentForPanels();
      int ct = standardFieldPanels.size();
      for (int idx = 0; idx < ct; idx++) {
         FieldPanel panel = standardFieldPanels.get(idx);
         PanelUDFields productField = panel.getPanelField();
         String fieldId = productField.getID();
         String id = Tools.field(fieldId, "~", 2);
         switch (id) {
            case "DESCRIPTION":
               // the description does not fit the field definition exactly, we can do it
               // ourselves
               panel.setContentField(new EDynArray(product.getDescription()));
               break;
            case "PRICE_LINE":
               panel.setContentField(product.getEField(Product.PRICE_LINE));
               break;
            case "BUY_LINE":
               panel.setContentField(product.getEField(Product.BUY_LINE));
               break;
            case "LICENSE_FLAG":
               String flagStr = "No";
               if (Tools.uniBoolean(product.getField(Product.LICENSE_FLAG))) {
                  flagStr = "Yes";
               }
               panel.setContentField(new EDynArray(flagStr));
               break;
            case "STATUS":
               int statInt = Tools.uniInt(product.getField(Product.STATUS));
               String statStr = "";
               // Status codes are one based positions in the PROD.STATUS control record; zero,
               // negative or unreadable codes show an empty status.
               if (statuses != null && statInt > 0) {
                  statStr = statuses.toString(1, statInt);
               }
               panel.setContentField(new EDynArray(statStr));
               break;
            default:
               // Any other fields not in the grouping
               break;
         }
         panel.setVisible(panel.shouldShowPane());
      }

      if (updateHandler.shouldAbortFor(ldid)) {
         return false;
      }

      // load the fields composed of multiple fields
      ct = composedFieldPanels.size();
      for (int idx = 0; idx < ct; idx++) {
         FieldPanel panel = composedFieldPanels.get(idx);
         PanelUDFields productField = panel.getPanelField();
         String fieldId = productField.getID();
         String id = Tools.field(fieldId, "~", 2);
         switch (id) {
            case "PDW_ID":
               // The PDW link text and href both carry the PDW id; clicking it opens the viewer
               // through showPDWDataViewer, which uses pn rather than the href.
               panel.setContentField(new EDynArray("<a href=\"" + "PDW_ID#"
                     + product.getEField(Product.PDW_ID)
                     + "\">" + product.getEField(Product.PDW_ID) + "</a>"));
               break;
            case "IMAGE":
               panel.setContentField(new EDynArray(pn));
               break;
            case "NOTES":
               // A missing notes record is replaced by an empty array so the notes panel is always
               // cleared instead of keeping the previous product's notes.
               EDynArray allData = Tools.readRecord("PRODUCT.NOTES", pn);
               if (allData == null) {
                  allData = new EDynArray();
               }
               panel.setContentField(allData);
               break;
            case "REMINDERS":
               panel.setContentField(loadProductMessages(ldid));
               break;
            case "UOM":
               EDynArray uomArray = new EDynArray();
               uomArray.set(1, product.getEField(Product.PRODUCT_UMS));
               uomArray.set(2, product.getEField(Product.UOM_QTY));
               uomArray.set(3, product.getPriceLineUMs().lower(1));
               panel.setContentField(uomArray);
               break;
            default:
               // Any other fields not in the grouping
               break;
         }
         panel.setVisible(panel.shouldShowPane());
      }

      if (updateHandler.shouldAbortFor(ldid)) {
         return false;
      }

      if (!loadUserDefinedFields(ldid)) {
         return false;
      }

      return true;
   }

   /**
    * Loads the product messages of an order line: reminders in field 1, hazard notes in field 2
    * and quantity breaks in field 3.
    * @param ldid the line id
    * @return the product messages, empty when none could be read
    */
    public EDynArray loadProductMessages(String ldid) {
       EDynArray reminders = new EDynArray();
       String oid = orderEntry.getLedger().getID();

       // Arguments 0 to 4 are inputs and 5 to 7 return the reminder, hazard and quantity break
       // texts; the subroutine is sized for all 8.
       OESubroutine subr = new OESubroutine(orderEntry.getLedger().getID(),
             "JAVA.OE.GET.LD.PRD.MSGS", 8);
       subr.setArg(0, oid);
       subr.setArg(1, orderEntry.getLedger().getGen());
       subr.setArg(2, ldid);
       subr.setArg(3, true);
       subr.setArg(4, true);
       try {
          subr.call();
          String reminder = subr.getArg(5);
          String hazard = subr.getArg(6);
          String qBreaks = subr.getArg(7);
          // Empty messages are left unset so an EDynArray with nothing set is returned when the
          // line has no messages.
          if (!qBreaks.isEmpty()) {
             reminders.set(3, qBreaks);
          }
          if (!hazard.isEmpty()) {
             reminders.set(2, hazard);
          }
          if (!reminder.isEmpty()) {
             reminders.set(1, reminder);
          }

       } catch (SessionException e) {
          LOGGER.error("Exception encountered calling JAVA.OE.GET.LD.PRD.MSGS", e);
       }

       return reminders;
    }

   private void showPDWDataViewer() {
      boolean viewOnlyPDW = true;
      final Container pdwViewer;
      // Add-on 94 takes precedence over add-on 25; with neither enabled no viewer is shown.
      if (AddOnProducts.isAddOnEnabled(94)) {
         pdwViewer = new PDWDataViewer(pn, viewOnlyPDW);
      } else if (AddOnProducts.isAddOnEnabled(25)) {
         pdwViewer = new com.obnedor.maintenance.pdw.PDWDataViewer(pn, viewOnlyPDW);
      } else {
         return;
      }

      // show the pdw dialog through a thread worker
      new EclipseThreadWorker() {
         @Override
         protected Void run() {
            EclipseWindowController.showDialog(orderEntry, pdwViewer, true);
            return null;
         }
      }.runLaterWithoutUI();
   }

   /**
    * Displays the product's image.
    */
   private class ProductImageFieldPanel extends ImageFieldPanel {
      /**
       * Class Serial code version identifier
       */
      private static final long serialVersionUID = 1L;

      /**
       * Construct the Product image panel with the panel fields which will arrange the displays of
       * elements within the panel.
       * @param productField the collection of UD fields which describe the field model, title,
       *    position, etc.
       */
      public ProductImageFieldPanel(int designPos, PanelUDFields productField) {
         super(designPos, productField);

         ProductImageViewer imageViewer = new ProductImageViewer(getImageContainer(), true, false,
               false) {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
               // The viewer is square and at least three quarters of the tabbed pane width,
               // growing beyond that only when its own preferred width is larger.
               int width = Math.max(super.getPreferredSize().width,
                     Tools.uniInt(Double.valueOf(containerPane.getBounds().width * 0.75)));
               return new Dimension(width, width);
            }
         };
         imageViewer.setMaximumSize(imageViewer.getPreferredSize());
         setImageViewer(imageViewer);
      }

      @Override
      public void setContentField(EDynArray value) {
         ProductImageViewer prdImageViewer = (ProductImageViewer) getImageViewer();
         // The previous image is cleared first so a null value leaves the panel empty rather than
         // showing the last product.
         prdImageViewer.clearImage();
         if (value != null) {
            prdImageViewer.setProduct(value.toString());
         }
      }
   }

   /**
    * Displays the product notes, one note at a time as selected by its title.
    */
   private class ProductNotesFieldPanel extends FieldPanel {
      /**
       * Class Serial code version identifier
       */
      private static final long serialVersionUID = 1L;
      private TextBoxFieldPanel noteTextPanel;
      private JComboBox<?> noteComboBox;
      private SelectionComboInput noteSelectionComboInput;

      public ProductNotesFieldPanel(int designPos, PanelUDFields productField) {
         super(designPos, productField);

         titles = Tools.readControlRecord("P.NOTES");
         if (titles == null) {
            titles = new EDynArray();
         }
         // rawTitles is captured before cleanTitles removes empty entries, so it still lines up
         // with the note positions used by displayNote and selectFirstNote.
         rawTitles = titles;
         rawTitles = rawTitles.raise(2);
         cleanTitles();
         titles = titles.raise(2);
         String helpId = productField.getID().toLowerCase();
         // The combo box starts on the first cleaned title; titles was replaced with an empty
         // array above when the control record is missing.
         noteSelectionComboInput = new SelectionComboInput(helpId + "ComboBox",
               titles, titles.get(1).toString(), new Validation[0]);

         noteComboBox = (JComboBox<?>) noteSelectionComboInput.getSelectionBox();
         noteComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
               displayNote();
            }
         });

         PanelUDFields prdField = new PanelUDFields("", new EDynArray());
         noteTextPanel = new TextBoxFieldPanel(helpId + "TextBox", designPos, prdField, 100, false,
               false) {
            /**
             * Class Serial code version identifier
             */
            private static final long serialVersionUID = 1L;

            @Override
            public boolean shouldShowPane() {
               return true;
            }
         };
         noteTextPanel.getTextBoxField().setContentType("text/html");

         // The title shall be the field name
         setBorder(BorderFactory.createTitledBorder(productField.getField(PanelUDFields.NAME)));

         setLayout(new BorderLayout());

         // the combo box selects which note is displayed
         add(noteSelectionComboInput.getSelectionBox(), BorderLayout.NORTH);

         // the text of the selected note
         add(noteTextPanel, BorderLayout.CENTER);
      }

      private void cleanTitles() {
         titles = titles.get(1);
         int count = Tools.dcount(titles, '\u00fc');
         // Empty titles are removed from the end backwards so that removing one does not shift the
         // positions still to be checked.
         for (int i = count - 1; i >= 0; i--) {
            if (titles.get(1, 1, i + 1).toString().equals("")) {
               titles.remove(1, 1, i + 1);
            }
         }
      }

      /**
       * Sets the note of the title selected in the combo box into the text box.
       */
      public void displayNote() {
         String heading = noteSelectionComboInput.getCurrentSelectionValue();
         // The heading is located in rawTitles, not in the cleaned titles, because rawTitles keeps
         // each title at the same position as its note in allNotes; a combo index would be shifted
         // by every removed empty title.
         int position = Tools.locate(heading, rawTitles, 0);
         String notesText = "";
         if (position > 0) {
            notesText = buildHTMLDivFromArray(allNotes.get(position));
         }
         noteTextPanel.getTextBoxField().setText(notesText);
         noteTextPanel.getTextBoxField().setCaretPosition(0);
      }

      /**
       * Gets the combo box which contains the note titles.
       * @return the combo box with all note titles to select from
       */
      private JComboBox<?> getNoteComboBox() {
         return noteComboBox;
      }

      /**
       * Gets the note titles without the empty ones.
       * @return the note titles shown in the combo box
       */
      public EDynArray getTitles() {
         return titles;
      }

      /**
       * Selects and displays the first note which is not empty.
       */
      public void selectFirstNote() {
         // Empty notes are skipped so the panel opens on the first note with text; when every note
         // is empty nothing is selected and the text box stays cleared.
         int i = 1;
         while (i <= allNotes.dcount()) {
            if (allNotes.get(i).equalsString("")) {
               i++;
            } else {
               // The note position i maps back to a combo index by locating its raw title among
               // the cleaned titles; the combo index is zero based, so one is subtracted from the
               // found position.
               int position = Tools.locate(rawTitles.get(i).toString(), titles, 0);
               if (position > 0) {
                  // select the first valid entry - then display it
                  getNoteComboBox().setSelectedIndex(position - 1);
                  displayNote();
               }
               break;
            }
         }
      }

      @Override
      public void setContentField(EDynArray value) {
         noteTextPanel.getTextBoxField().setText("");
         if (value != null) {
            // Notes are kept even when the pane is hidden, so shouldShowPane can evaluate them
            // afterwards.
            allNotes.setValue(value);
            if (shouldShowPane()) {
               selectFirstNote();
            }
         }
      }

      @Override
      public boolean shouldShowPane() {
         if (getTitles().equalsString("")
               || Tools.trim(Tools.trim(allNotes.get(), '\u00fd', 4), '\u00fe', 4).equals("")) {
            // Notes are hidden when no non-empty title exists or when the notes hold nothing but
            // value and attribute marks, which are trimmed before the emptiness test.
            return false;
         }
         return true;
      }

      /**
       * The note titles without the empty ones; rawTitles keeps every title at the position of
       * its note in allNotes.
       */
      private EDynArray titles = new EDynArray();
      private EDynArray rawTitles = new EDynArray();
      private EDynArray allNotes = new EDynArray();
   }

   /**
    * Displays a grid of available UMs for this product.
    */
   private class ProductUomFieldPanel extends TableFieldPanel {

      /**
       * Class Serial code version identifier
       */
      private static final long serialVersionUID = 1L;

      /**
       * Create the table which will be contained with the UOM panel.
       * @param productField the collection of UD fields which describe the field model, title,
       *    position, etc.
       */
      public ProductUomFieldPanel(int designPos, PanelUDFields productField) {
         super(designPos, productField, createUomColums());
         table.setVisibleRowCount(3);
      }

      @Override
      public void setContentField(EDynArray value) {
         // Field 1 holds the product UMs, field 2 their quantities and field 3 the price line UMs,
         // as built in the UOM case of loadFieldPane.
         EDynArray prdUms = value.get(1);
         EDynArray prdQuant = value.get(2);
         EDynArray priceLineUMs = value.get(3).raise(1);

         table.clearTable();

         // With no product UMs the price line UMs are used, and with neither the table falls back
         // to a single "ea" row; missing quantities default to "1".
         if (prdUms.toString().equals("")) {
            prdUms = new EDynArray(priceLineUMs);
            if (prdUms.toString().equals("")) {
               prdUms = new EDynArray("ea");
            }
         }
         if (prdQuant.toString().equals("")) {
            prdQuant = new EDynArray("1");
         }

         // Rows follow the UM count, so a UM without a matching quantity value gets an empty
         // quantity cell.
         int ct = prdUms.dcount(1);
         EDynArray data = new EDynArray();
         for (int j = 1; j <= ct; j++) {
            data.set(j, 1, prdUms.get(1, j));
            data.set(j, 2, prdQuant.get(1, j));
         }
         table.setData(data);
      }
   }

   private static final Logger LOGGER = Logger.getLogger(OEProductPanel.class);
}
