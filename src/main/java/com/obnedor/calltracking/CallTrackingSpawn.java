/*
 * Lists the trackers already spawned from a tracking log and lets the user open one or spawn new
 * ones for a chosen set of entities. showSpawns is the entry point: it shows the list with a
 * leading New row and, for New, opens this pane modally. The pane is filled in frameOpened,
 * reports Ok or Cancel through its return value, and on OK calls TrackingLog.spawnNewTrackers. It
 * then opens each new tracker for editing and writes the IDs of the saved ones back into field -5
 * of the old log. The clear-contacts box is enabled only while the chosen entities include the old
 * log's field 19 value.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Small dialog to handle spawning of new tracking logs from a super tracking
 * log.
 */
public class CallTrackingSpawn extends ContentPane
   implements ActionListener, InputChangeListener
{
	// ********************************************************************
   // Constructors
	// ********************************************************************
   protected CallTrackingSpawn(TrackingLog log, String entity_name)
   {
      old_tracking_log = log;
      this.entity_name = entity_name;
      setTitle("Call Tracking Spawn");
   }

	// ********************************************************************
   // Implementation.
	// ********************************************************************
   @Override public void frameOpened(EclipseFrameEvent evt)
   {
      // Preloads the entity from field 19 of the old log; a non-empty entity_name only replaces
      // the text shown, not the stored ID.
      entity_field.setValue(
         old_tracking_log.getField(19).toString());
      if(entity_name.equals("") == false)
      {
         entity_field.setDisplayString(entity_name);
      }
      entity_field.resetIDFieldState();
      clear_contacts_box.setEnabled(spawnForOldEntity());
      // An empty return value marks the dialog as still undecided, which windowCloseAllowed relies
      // on to turn a plain window close into Cancel.
      setReturnValue("");
   }

   @Override public boolean windowCloseAllowed()
   {
      if(getReturnValue().equals("") == true)
      {
         setReturnValue(CANCEL_OPTION);
      }
      return true;
   }

   @Override public void actionPerformed(ActionEvent evt)
   {
      String command = evt.getActionCommand();
      if(command.equals("OK") == true)
      {
         createSpawns();
      }
      else if(command.equals("Cancel") == true)
      {
         setReturnValue(CANCEL_OPTION);
         closeWindow();
      }
   }

   private void createSpawns()
   {
      // Nothing is spawned without at least one entity ID; the dialog stays open so the user can
      // fill the field in.
      if(entity_field.getID().equals("") == true)
      {
         EclipseOptionPane.showErrorMessage(
            "createSpawns", this, "Entity field must be filled in!");
         return;
      }
      createSpawnsImpl();
      setReturnValue(OK_OPTION);
      closeWindow();
   }

   private void createSpawnsImpl()
   {
      EDynArray entity_ids = entity_field.getValue().get(1);
      String old_id = old_tracking_log.getID();
      EDynArray old_rec = old_tracking_log.getEDynArray();
      // Contacts are cleared whenever the box is disabled, that is, when none of the chosen
      // entities equals the old one, so its checked state counts only when the old entity is among
      // the targets.
      boolean clr_contacts = (
         (clear_contacts_box.isEnabled() == false) ||
         (clear_contacts_box.isSelected() == true));
      boolean clr_followup = clear_followup_box.isSelected();
      boolean clr_comments = clear_comments_box.isSelected();
      TrackingLog[] new_trackers = TrackingLog.spawnNewTrackers(
         this, entity_ids, old_id, old_rec, clr_comments, clr_followup,
         clr_contacts, true);

      // The new array is built from the current spawn list so that the equals check afterwards
      // shows whether any saved ID was added.
      EDynArray old_spawn_ids = old_tracking_log.getField(-5);
      EDynArray new_spawn_ids = new EDynArray(old_spawn_ids);
      for(int j = 0; j < new_trackers.length; j++)
      {
         CallTrackingEntry dialog = new CallTrackingEntry(new_trackers[j]);
         String result = EclipseWindowController.showDialog(
            this, dialog, true);
         // Each new tracker gets its own modal entry dialog in turn; only trackers whose dialog
         // returns SAVED are recorded, and cancelled ones leave no ID in the list.
         if(result.equals("SAVED") == true)
         {
            new_spawn_ids.set(1, -1, new_trackers[j].getID());
         }
      }
      // The log is written only when at least one tracker was saved, which avoids a needless write
      // when every entry dialog was cancelled.
      if(new_spawn_ids.equals(old_spawn_ids) == false)
      {
         old_tracking_log.setField(-5, new_spawn_ids);
         Tools.writeRecord(
            "TRACKING.LOG", old_tracking_log.getID(), new_spawn_ids, 42);
      }
   }

   @Override public void inputValueChanged(InputChangeEvent evt)
   {
      if(evt.getSource().equals(entity_field) == true)
      {
         clear_contacts_box.setEnabled(spawnForOldEntity());
      }
   }

   private boolean spawnForOldEntity()
   {
      String old_cn = old_tracking_log.getField(19).toString();
      EDynArray cns = entity_field.getValue().get(1);
      // Entity IDs are values of attribute 1 counted from 1. For example, with field 19 of C100
      // and entities C200 and C100, the second pass matches and returns true; with no entities,
      // the count is 0 and the result is false.
      int count = cns.dcount(1);
      for(int j = 1; j <= count; j++)
      {
         String new_cn = cns.get(1, j).toString();
         if(new_cn.equals(old_cn) == true)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Show the spawned trackers.
    *
    * @param   parent the parent window.
    * @param   log   the tracking log
    * @param   entity_name   the entity name
    */
   public static void showSpawns(
      ContentPane parent, TrackingLog log, String entity_name)
   {
      EDynArray ids = log.getField(-5);
      EDynArray disps;
      // With existing spawns, the converted IDs come back with IDs in attribute 1 and display text
      // in attribute 2; New is inserted first in both lists so they stay aligned row for row.
      if(ids.dcount(1) > 0)
      {
         ids = Tools.convertIDS(ids, "CALL JOB.TRACKING.CONV");
         disps = ids.get(2);
         ids = ids.get(1);
         ids.insert(1, 1, "New");
         disps.insert(1, 1, "New");
      }
      else
      {
         // With no spawns, the list reduces to a single New row in both the ID and display arrays.
         ids.setValue("New");
         disps = new EDynArray("New");
      }
      String title = "Spawned Trackers - " + log.getID();
      MenuTableDialog table = new MenuTableDialog(parent, title, disps, ids);
      // Shows at most 20 rows: three spawns plus New give 4 visible rows, while thirty spawns cap
      // at 20 with scrolling.
      table.setVisibleRowCount(Math.min(20, ids.dcount(1)));
      table.showDialog();
      String id = table.getSelectedID();
      // An empty selected ID means the list was dismissed without a choice, so nothing is opened.
      if(id.equals("") == true)
      {
         return;
      }
      if(id.equals("New") == true)
      {
         CallTrackingSpawn dialog = new CallTrackingSpawn(log, entity_name);
         EclipseWindowController.showDialog(parent, dialog, true);
      }
      else
      {
         EclipseWindowController.createWindow(parent, new CallTrackingEntry(id));
      }
   }

	// ********************************************************************
   // Setup.
	// ********************************************************************
   @Override public void initContent()
   {
      // The input panel must be built here before frameOpened runs, because frameOpened writes
      // into entity_field and the check boxes.
      setLayout(new BorderLayout());
      add(createInputPanel(), BorderLayout.NORTH);
      add(createCheckPanel(), BorderLayout.CENTER);
      add(createButtonPanel(), BorderLayout.SOUTH);
   }

   private JPanel createInputPanel()
   {
      Validation val = new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1");
      entity_field = new InputField("", val, -1, false, "Entity", "Entity");
      entity_field.setPreferredWidth(20);
      entity_field.addInputChangeListener(this);
      InputPanel panel = new InputPanel();
      panel.add("Entity", entity_field);
      return panel;
   }

   private JPanel createCheckPanel()
   {
      clear_comments_box = new EclipseCheckBox(
         "commentsCheckBox", "Clear comment", true);
      clear_followup_box = new EclipseCheckBox(
         "followupCheckBox", "Clear followup list", true);
      clear_contacts_box = new EclipseCheckBox(
         "contactsCheckBox", "Clear contact access list", true);
      InputPanel panel = new InputPanel();
      panel.add(clear_comments_box);
      panel.add(clear_followup_box);
      panel.add(clear_contacts_box);
      return panel;
   }

   private JPanel createButtonPanel()
   {
      EButton ok_button = new EButton("", "OK", 'O', this);
      EButton cancel_button = new EButton("", "Cancel", 'C', this);
      JPanel panel = new JPanel(new FlowLayout());
      panel.add(ok_button);
      panel.add(cancel_button);
      return panel;
   }

	// ********************************************************************
   // Fields.
	// ********************************************************************
   private InputField entity_field;

   private EclipseCheckBox clear_followup_box;
   private EclipseCheckBox clear_comments_box;
   private EclipseCheckBox clear_contacts_box;

   private String entity_name;
   private TrackingLog old_tracking_log;

   /**
    * Values returned to the caller: Ok after trackers were spawned, Cancel for the Cancel button
    * or a close with no decision.
    */
   public static final String OK_OPTION = "Ok";
   public static final String CANCEL_OPTION = "Cancel";
}
