/*
 * Shows reminder notes as one tab of the order entry screen, built through the inherited dynamic
 * field panel. Each configured field whose ID has REMINDER as its second "~" part becomes a
 * ReminderFieldPanel, which reads the reminder, category, note record and owner from the field's
 * data source. After each refresh of the dynamic panel, selectReminderFor marks the reminders
 * owned by the selected line's product with a red border and scrolls the first match into view.
 * That work runs through EclipseThreadHelper.executeSwingUI. Each reminder shows its owner name,
 * its note as HTML in a text box of 2 to 5 lines, and a flag icon that opens a report dialog.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ReportReminderDialog;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class OERemindersPanel extends OEDynamicFieldsPanel {

	private static final long serialVersionUID = 1L;

	public OERemindersPanel(JPanel parent, OrderEntry orderEntry, EclipseTabbedPane containerPane) {
		// The panel ID and tab index both come from the REMINDERS entry of PanelIds.
		super(parent, orderEntry, containerPane, PanelIds.REMINDERS.getId(), PanelIds.REMINDERS.getIndexTab());

		// The fields are built first so the dynamic panel has content when it is wrapped in the
		// scroll pane.
		updateDynamicPanel();

		ContentPane mainPane = new ContentPane();
		mainPane.setLayout(new BorderLayout());
		mainPane.add(dynamicPanel, java.awt.BorderLayout.CENTER);
		scrollablePanel.setViewportView(mainPane);

		this.setLayout(new BorderLayout());
		add(scrollablePanel, BorderLayout.CENTER);

	}

	@Override
	protected EDynArray buildKeySourcesArray(String id) {
		return null;
	}

	@Override
	protected void displayUDFieldsData(EDynArray fieldsInfo) {

	}

	@Override
	protected void resetStaticFieldsInPanel() {

	}

	@Override
	protected FieldPanel createComposedFieldPanel(int designPos, PanelUDFields panelUDField) {
		FieldPanel panel = this.createEmptyFieldPanel();

		// Field IDs are "type~name"; only the name REMINDER gets a reminder panel, and any other
		// name keeps the empty panel.
		String id = Tools.field(panelUDField.getID(), "~", 2);
		switch (id) {
		case "REMINDER":
			panel = new ReminderFieldPanel(designPos, panelUDField);
			break;
		default:
			break;
		}

		return panel;
	}

	public void selectReminderFor(final String ldid) {
		final Ledger ledger = orderEntry.getLedger();
		if (ledger == null) {
			return;
		}

        // The line item's detail record supplies the product ID that reminder owners are matched
        // against.
        LedgerDetail ldArray = LedgerDetail.readLedgerDetail(orderEntry.getLedger().getID(), ldid);
		final String pn = ldArray.getField(LedgerDetail.PRODUCT_ID);

		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				boolean fixedPosition = false;
				int ct = controlFieldPanels.size();
				for (int idx = 0; idx < ct; idx++) {
					FieldPanel panel = controlFieldPanels.get(idx);
					String fieldId = panel.getPanelField().getID();
					// Type 1 fields named REMINDER are the ones createComposedFieldPanel built as
					// ReminderFieldPanel, which this cast relies on.
					int type = Tools.uniInt(Tools.field(fieldId, "~", 1));

					switch (type) {
					case 1:
						String id = Tools.field(fieldId, "~", 2);
						switch (id) {
						case "REMINDER":

							ReminderFieldPanel reminderPanel = (ReminderFieldPanel) panel;
							// Only reminders owned by the line's product are highlighted; every
							// other reminder gets its plain titled border back.
							if (reminderPanel.ownerType.equals("Product") && reminderPanel.ownerId.equals(pn)) {
								// set a red border around the panel
								Border redline = BorderFactory.createLineBorder(Color.red);
								Border raisedbevel = BorderFactory.createRaisedBevelBorder();
								Border titledBorder = BorderFactory.createTitledBorder(
										reminderPanel.getPanelField().getField(PanelUDFields.NAME));
								Border compound = BorderFactory.createCompoundBorder(raisedbevel, titledBorder);
								// The red line is outermost, wrapped around a raised bevel that
								// encloses the titled border.
								compound = BorderFactory.createCompoundBorder(redline, compound);
								reminderPanel.setBorder(compound);

								// Only the first matching panel moves the view; later matches are
								// highlighted without scrolling.
								if (!fixedPosition) {
									Point viewPos = scrollablePanel.getViewport().getViewPosition();
									Rectangle viewRect = scrollablePanel.getViewport().getViewRect();

									// The offset is zero when the panel lies fully inside the view
									// or starts above it, so the view moves to the panel's top.
									// Otherwise the view moves to the panel's bottom edge.
									int addToY = reminderPanel.getHeight();
									if (reminderPanel.getY() >= viewPos.y
											&& (reminderPanel.getY() + reminderPanel.getHeight()) < (viewPos.y + viewRect.height)) {
										addToY = 0;
									} else if (reminderPanel.getY() < viewPos.y) {
										addToY = 0;
									}
									scrollablePanel.getViewport()
											.setViewPosition(new Point(1, reminderPanel.getY() + addToY));
									fixedPosition = true;
								}
							} else {
								reminderPanel.setDefaultBorder();
							}
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}

				}

				return null;
			}
		});

	}

	@Override
	protected void updateDynamicPanel() {
		// The panel is rebuilt by the parent first, then the selected line item's reminders are
		// highlighted; this is skipped while no body exists.
		super.updateDynamicPanel();

		OEBody oeBody = orderEntry.getOEBody();
		if (oeBody != null) {
			selectReminderFor(oeBody.getSelectedLineItemID());
		}

	}

	private class ReminderFieldPanel extends FieldPanel {
		private static final long serialVersionUID = 1L;
		private TextBoxFieldPanel noteTextPanel;
		private ELabel noteLabel;
		private ELabel moreActions;

		protected String reminderId;
		protected EDynArray reminderRec;
		protected String ownerId;
		protected String ownerDisplayString;
		protected String ownerType;
		protected String category;

		private Icon reportIconNeutral;
		private Icon reportIconArmed;

		public ReminderFieldPanel(final int designPos, PanelUDFields panelField) {
			super(designPos, panelField);

			String helpId = panelField.getID().toLowerCase();

			EDynArray dataSource = panelField.getEField(PanelUDFields.DATA_SOURCE);
			// Value 1 of the data source holds, in order: reminder ID, category, note record,
			// owner ID, owner display text and owner type.
			this.reminderId = dataSource.get(1, 1).toString();
			this.category = dataSource.get(1, 2).toString();
			this.reminderRec = dataSource.get(1, 3).raise(2);
			this.ownerId = dataSource.get(1, 4).toString();
			this.ownerDisplayString = dataSource.get(1, 5).toString();
			this.ownerType = dataSource.get(1, 6).toString();
			EDynArray categInfo = getCategoryInfo(this.category);
			Color color = null;
			String dfltCategColor = categInfo.get(2).toString();
			// A category with no colour leaves color null for the text box.
			if (!dfltCategColor.isEmpty()) {
				color = Tools.stringToColor(dfltCategColor);
			}

			noteLabel = new ELabel(helpId + "NoteLabel");
			moreActions = new ELabel(helpId + "MoreActions");

			// Twice the ascent halved gives an icon as tall as the font ascent; it is black at
			// rest and red while the mouse is over it.
			reportIconNeutral = EclipseIcon.FLAG_ISSUE.getImage(EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT) * 2 / 2f, Color.black);
			reportIconArmed = EclipseIcon.FLAG_ISSUE.getImage(EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT) * 2 / 2f, EclipseColorManager.RED);

			moreActions.setIcon(reportIconNeutral);
			moreActions.setToolTipText("Report Outdated Reminder");
			moreActions.addMouseListener(new MouseListener() {

				@Override
				public void mouseReleased(MouseEvent evt) {
				}

				@Override
				public void mousePressed(MouseEvent evt) {
				}

				@Override
				public void mouseExited(MouseEvent evt) {
					moreActions.setIcon(reportIconNeutral);
				}

				@Override
				public void mouseEntered(MouseEvent evt) {
					moreActions.setIcon(reportIconArmed);
				}

				@Override
				public void mouseClicked(MouseEvent evt) {
					// Only a left click opens the report dialog for this reminder, run through a
					// worker tied to the order entry pane.
					if (evt.getButton() == MouseEvent.BUTTON1) {
						
						new EclipseThreadWorker() {

							@Override
							protected Void run() {
								ReportReminderDialog reportReminder = new ReportReminderDialog(new EDynArray(reminderId));
								EclipseWindowController.showDialog(orderEntry, reportReminder, true);

								return null;
							}
						}.runWithContentPane(orderEntry);
					}
				}
			});
			

			JPanel topPanel = new JPanel(new BorderLayout());
			topPanel.add(noteLabel, BorderLayout.WEST);
			topPanel.add(moreActions, BorderLayout.EAST);

			// Attribute 5 of the reminder record is the note. Its line count, clamped to 2 through
			// 5, sets the box height: 7 lines show 5, and an empty note shows 2.
			EDynArray note = reminderRec.get(5);
			int rows = note.dcount(1);
			int visibleRows = 2;
			if (rows > 0) {

				visibleRows = rows;
				if (visibleRows < 2) {
					visibleRows = 2;
				} else if (visibleRows > 5) {
					visibleRows = 5;
				}
			}

			FontRenderContext frc = new FontRenderContext(null, true, true);
			Rectangle2D sampleBounds = getFont().getStringBounds("M", frc);
			// Each line is one and a half times the height of "M". For example, a 16-pixel height
			// with 3 lines gives (16 + 8) * 3 = 72.
			int height = ((int) sampleBounds.getHeight() + (int) (sampleBounds.getHeight() / 2)) * visibleRows;

			PanelUDFields emptyField = new PanelUDFields("", new EDynArray());
			noteTextPanel = new TextBoxFieldPanel(helpId + "TextBox", designPos, emptyField, height, true, false, color);

			setDefaultBorder();
			this.setLayout(new BorderLayout());
			add(topPanel, BorderLayout.NORTH);
			add(noteTextPanel, BorderLayout.CENTER);

			setContentField(note);
		}

		private EDynArray getCategoryInfo(String id) {
			EDynArray info = new EDynArray();
			EDynArray data = reminderCategRec.get(1).raise(1);
			// The category IDs are the first value group; values 2, 3 and 4 at the matching
			// position become info 1 to 3. An unknown ID returns an empty array, which leaves no
			// colour.
			int pos = data.get(1).locate(id, 1, 1);
			if (pos > 0) {
				info.set(1, data.get(2, pos, 1));
				info.set(2, data.get(3, pos, 1));
				info.set(3, data.get(4, pos, 1));
			}
			return info;
		}

		@Override
		public void setContentField(EDynArray value) {
			// Everything is cleared first, so a null value leaves an empty label and text and a
			// hidden report icon.
			noteLabel.setText("");
			noteTextPanel.getTextBoxField().setText("");
			moreActions.setVisible(false);

			if (value != null) {
				// The report icon appears only when the report-user control record has a value.
				if (!userToReport.isEmpty()) {
					moreActions.setVisible(true);
				}

				String ownerName = ownerDisplayString;

				int length = ownerDisplayString.length();
				// Names longer than 20 characters are cut to 20 plus "...", with the full name in
				// the tooltip.
				if (length > 20) {
					ownerName = ownerDisplayString.substring(0, 20) + "...";
					noteLabel.setToolTipText(ownerDisplayString);
				}
				noteLabel.setText(ownerName);

				noteTextPanel.getTextBoxField().setText(buildHTMLDivFromArray(value));
				// Moving the caret to 0 keeps the text box showing the start of the note.
				noteTextPanel.getTextBoxField().setCaretPosition(0);
			}
		}

		protected void setDefaultBorder() {
			Border titledBorder = BorderFactory.createTitledBorder(getPanelField().getField(PanelUDFields.NAME));
			this.setBorder(titledBorder);
		}

		@Override
		public boolean shouldShowPane() {
			return true;
		}

		/**
		 * Field initializers run after the super constructor and before the constructor body, so
		 * both control records are loaded when the constructor reads them; each panel reads them
		 * once.
		 */
		private final EDynArray reminderCategRec = Tools.readControlRecord("REMINDER.CATEGORIES");
		private final String userToReport = Tools.readControlRecord("USER.TO.REPORT.REMINDER").get(1).toString();

	}
	
}
