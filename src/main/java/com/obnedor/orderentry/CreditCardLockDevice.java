package com.obnedor.orderentry;

import com.obnedor.Common;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Represents a user interface that queues a lock for
 * a credit card device. The order of the devices in the
 * EDynArray that are passed in will govern what priority
 * the device will have in who gets the lock.
 */
public class CreditCardLockDevice extends JDialog implements ActionListener {

	/**
	 * Creates the modal lock dialog owned by the given dialog.
	 */
	protected CreditCardLockDevice(Dialog owner) {
		super(owner,"Credit Card",true);
		createContent();
	}
	/**
	 * Creates the modal lock dialog owned by the given frame.
	 */
	protected CreditCardLockDevice(Frame owner) {
		super(owner,"Credit Card",true);
		createContent();
	}

	/**
	 * Generates the content of the dialog, and sets up the attributes
	 */
	protected void createContent() {
		addWindowListener(new WindowAdapter() {
			/**
			 * Called when the dialog is trying to be closed.
			 */
			public void windowClosing(WindowEvent evt) {
				// Closing the window counts as a user cancel, giving the same result as the Cancel
				// button.
				err_msg = user_cancel;
				setVisible(false);
			}
			/**
			 * Called when the dialog has opened: the lock is attempted on a thread of its own.
			 */
			public void windowOpened(WindowEvent evt) {
				check_locks = new Thread(new Runnable() {
					public void run() {
						attempLock();
					}
				});
				check_locks.start();
			}
		});

		JPanel cont = new JPanel(new BorderLayout());
	JPanel foot = new JPanel(new FlowLayout(FlowLayout.CENTER));
	JPanel body = new JPanel(new FlowLayout());

		cancel = new EButton("","Canel");
		cancel.addActionListener(this);
		foot.add(cancel);
		
		message = new JLabel("Aquiring modem...");
		body.setBorder(BorderFactory.createLoweredBevelBorder());
		body.add(message);

		cont.add(body,BorderLayout.CENTER);
		cont.add(foot,BorderLayout.SOUTH);
		getContentPane().add(cont);

		pack();
	}

	/**
	 * Generates a JDialog holding all the relevant information for the user.
	 * @param cc_dirs the directories of the pay devices in priority.
	 * @param cc_dir the return parameter of the device name selected
	 * @param cc_scr the return parameter of the device script to use
	 * @param lock_id the return parameter the lock id
	 * @return a string containing the error message, if there is one.
	 */
	public static String showDialog(
		EDynArray cc_dirs, 
		StringBuffer cc_dir,
		StringBuffer cc_scr,
		StringBuffer lock_id) {

        // The dialog has no owner, so it is centred relative to a null parent, which places it on
        // the screen centre.
        CreditCardLockDevice lock = new CreditCardLockDevice((Frame)null);
		lock.setLocationRelativeTo(lock.getParent());
		lock.cc_dirs = cc_dirs;
		lock.cc_dir = cc_dir;
		lock.cc_scr = cc_scr;
		lock.lock_id = lock_id;
		// The lock is attempted once the modal dialog has opened; setVisible(true) blocks until
		// the dialog is hidden, so err_msg is read only after the attempt or a cancel ends.
		lock.setVisible(true);
		return lock.err_msg;
		
	}

	/**
	 * Attemps to lock an device by looking for one that
	 * is not currently locked. Keep checking
	 * for place in queue until a lock is aquired or the
	 * dialog is closed.
	 */
	protected void attempLock() {
		try_count = 0;
		int device_ct = cc_dirs.dcount(1);
		cc_scr.replace(0,cc_scr.length(),"");
		cc_dir.replace(0,cc_dir.length(),"");
		EDynArray cc_dirs = this.cc_dirs;
		StringBuffer cc_dir = this.cc_dir;
		StringBuffer cc_scr = this.cc_scr;
		StringBuffer lock_id = this.lock_id;
		// The loop runs only while the dialog is visible; a cancel or window close hides it, which
		// ends the retry loop on the next check.
		while (isVisible()) {
			// Devices are tried in their order in cc_dirs, so an earlier entry wins the lock when
			// several are free.
			for (int j = 1;j<=device_ct;j++) {
				cc_scr.replace(0,cc_scr.length(),cc_dirs.get(1,j).toString());
				String dir = "";
				String slash;
				// field 12 holds the operating system name
				if ("NT".equals(Common.getField(12)))
					slash = "\\"; 
				else
					slash = "/";
				// The device name is the last path segment of the script path, split on the
				// separator for the current operating system.
				StringTokenizer toker = new StringTokenizer(cc_scr.toString(),slash); 
				while (toker.hasMoreTokens())
					dir = toker.nextToken();
				cc_dir.replace(0,cc_dir.length(),dir.toUpperCase());
				// The lock key is "CC:" plus the upper-cased device name, so two paths ending in
				// the same name share one lock.
				lock_id.replace(0,lock_id.length(),"CC:"+cc_dir.toString()); 
				try {
					// On success the out buffers already hold the chosen script, device and lock
					// id, and the dialog is hidden to release the caller.
					if (EclipseSession.lockRecord("CONTROL",lock_id.toString())) {
						this.lock_id = lock_id;
						this.cc_scr = cc_scr;
						this.cc_dir = cc_dir;
						this.cc_dirs = cc_dirs;
						setVisible(false);
						return;
					}
				}
				catch (Exception e) {
					// Any exception from the lock call stops all retries and is reported as a
					// network error rather than retried.
					err_msg = "Network error.";
					setVisible(false);
					return;
				}
			}
			try_count++;
			// Label updates are routed through the event thread runner because this loop may run
			// off the event thread.
			EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
				public void run() {
					message.setText("Inuse.. Press <Cancel> to Abort..."+try_count);
					pack();
				}
			});
			try {
				// Waits 300 ms between full passes over the device list.
				Thread.sleep(300);
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Called when the credit card dialog is cancelled
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(cancel)) {
			err_msg = user_cancel;
			setVisible(false);
		}
	}

	/**
	 * The error message, if any.
	 */
	protected String err_msg = "";
	/**
	 * Label for putting messages.
	 */
	protected JLabel message;
	/**
	 * Cancel button of the credit card dialog.
	 */
	protected EButton cancel;
	/**
	 * Pay devices dyn array of all the devices in priority order.
	 */
	protected EDynArray cc_dirs;
	/**
	 * The device we want to lock.
	 */
	protected StringBuffer cc_dir;
	/**
	 * The device we want to lock script.
	 */
	protected StringBuffer cc_scr;
	/**
	 * The id to set on the lock record.
	 */
	protected StringBuffer lock_id;
	/**
	 * Keeps track of the number of passes
	 * made over the devices.
	 */
	protected int try_count;
	/**
	 * User Cancel message
	 */
	public static final String user_cancel = "User Cancel";
	protected Thread check_locks;
}
