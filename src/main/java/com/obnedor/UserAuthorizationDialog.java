/*
 * Builds a Swing pane that asks for a user ID and password to satisfy one or more authorization
 * keys at given levels, and hands back the authorized user ID, or an empty string, through
 * getReturnValue. The constructor records the keys, levels and detail, builds the widgets and
 * binds Escape. It then finds a ledger, ledger generation and line IDs through an OrderEntry or
 * OEAuthDetailer parent, falling back to reading the LEDGER record by order ID. OK, or an action
 * from the password field, checks the credentials in verifyPassword through the JAVA.UT.GET.AUTH
 * subroutine. The remote button instead passes the same data to a RemoteAuthRequest and logs its
 * outcome as an order comment.
 */
package com.obnedor;

import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.fx.RemoteAuthRequest;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseHyperlinkAction;
import com.obnedor.inputs.EclipseHyperlinkListener;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.login.EclipseLoginService;
import com.obnedor.login.EclipseUserLoginSettings;
import com.obnedor.login.EclipseWindowsUserValidation;
import com.obnedor.orderentry.OEAuthDetailer;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class UserAuthorizationDialog extends ContentPane implements InputChangeListener
{

	protected ContentPane parent;
	/**
	 * Required level for each key, matched to keys by 1-based position. Levels of 0 or less are
	 * not shown in the key list.
	 */
	protected EDynArray levels;
	protected EDynArray keys;
	/**
	 * Its first two attributes go to the auth subroutine as arguments 6 and 7; the whole array is
	 * sent with remote requests.
	 */
	protected EDynArray detail;
	/**
	 * Value returned by getReturnValue; empty means cancelled or not authorized.
	 */
	protected String auth_user;
	protected EButton ok_button;
	protected EButton cancel_button;
	protected EButton remote_button;
	protected EPasswordField password_input;
	protected InputField user_input;
	protected String local_auth_prompt;
	protected String remote_auth_prompt;
	protected boolean user_required;
	/**
	 * Set in createContentPane from the cached flag or the control record; true hides the remote
	 * button.
	 */
	protected boolean disable_remote;
	/**
	 * Ledger that receives remote-outcome comments; while it is null, no comment is written.
	 */
	protected Ledger ledger;

	public UserAuthorizationDialog(ContentPane parent, String auth_prompt, String auth_key, int required_level)
	{
		this(parent, auth_prompt, auth_key, required_level, false);
	}

	public UserAuthorizationDialog(ContentPane parent, String auth_prompt, String auth_key, int required_level, boolean require_user_id)
	{
		this(parent, auth_prompt, auth_key, required_level, require_user_id, "");
	}

	public UserAuthorizationDialog(ContentPane parent, String auth_prompt, String auth_key, int required_level, boolean require_user_id, String order_id)
	{
		// A single key and level are wrapped in one-element arrays so that every constructor ends
		// in the full form.
		this(parent, auth_prompt, new EDynArray(auth_key), new EDynArray(Integer.valueOf(required_level)), require_user_id, order_id, new EDynArray());
	}

	public UserAuthorizationDialog(ContentPane parent, String auth_prompt, String auth_key, int required_level, boolean require_user_id, String order_id, EDynArray required_detail)
	{
		this(parent, auth_prompt, new EDynArray(auth_key), new EDynArray(Integer.valueOf(required_level)), require_user_id, order_id, required_detail);
	}

	public UserAuthorizationDialog(ContentPane parent, String auth_prompt, EDynArray auth_keys, EDynArray required_levels, boolean require_user_id, String order_id, EDynArray required_detail)
	{
		// The local prompt doubles as the remote prompt.
		this(parent, auth_prompt, auth_keys, required_levels, require_user_id, order_id, required_detail, auth_prompt);
	}

	public UserAuthorizationDialog(ContentPane parent, String local_auth_prompt, EDynArray auth_keys, EDynArray required_levels, boolean require_user_id, String order_id, EDynArray required_detail, String remote_auth_prompt)
	{
		// An order_gen of 0 tells the full constructor to derive the generation and line IDs from
		// the parent.
		this(parent, local_auth_prompt, auth_keys, required_levels, require_user_id, order_id, required_detail, remote_auth_prompt, 0, new EDynArray());
	}

	/**
	 * When order_gen is non-zero, the caller's order_ldids are kept and the parent lookup is
	 * skipped.
	 */
	public UserAuthorizationDialog(ContentPane parent, String local_auth_prompt, EDynArray auth_keys, EDynArray required_levels, boolean require_user_id, String order_id, EDynArray required_detail, String remote_auth_prompt, int order_gen, EDynArray order_ldids)
	{
		this.order_id = order_id;
		this.order_gen = order_gen;
		this.order_ldids = order_ldids;

		// A null list becomes empty so remote requests always receive an array.
		if (this.order_ldids == null)
		{
			this.order_ldids = new EDynArray();
		}

		keys = auth_keys;
		levels = required_levels;
		detail = required_detail;
		auth_user = "";
		this.local_auth_prompt = local_auth_prompt;
		this.remote_auth_prompt = remote_auth_prompt;
		this.parent = parent;
		// user_required is set before the widgets are built, so createContentPane makes user_input
		// required when a user ID is.
		user_required = require_user_id;
		createContentPane(auth_keys);
		installActions();

		// With a parent and no generation given, any supplied line IDs are discarded and rebuilt
		// from the parent's order.
		if (parent != null && this.order_gen == 0)
		{
			OrderEntry oe = null;
			this.order_ldids = new EDynArray();

			if (parent instanceof OrderEntry)
			{
				oe = (OrderEntry) parent;
			}
			else
			{
				// An OEAuthDetailer supplies its order indirectly; any other parent type leaves oe
				// null.
				if (parent instanceof OEAuthDetailer)
				{
					OEAuthDetailer oeAuthDetail = (OEAuthDetailer) parent;
					oe = oeAuthDetail.getOrder();
				}
			}

			if (oe != null)
			{
				if (oe.getLedger() != null)
				{
					ledger = oe.getLedger();
				}

				if (oe.getLedgerGen() != null)
				{
					this.order_gen = oe.getLedgerGen().getGen();
				}

				if (oe.getOEBody() != null)
				{
					// Defaults to the currently selected line item; a matching override below
					// replaces it.
					this.order_ldids.setValue(oe.getOEBody().getSelectedLineItemID());
					EDynArray over = oe.getOEBody().getOverriddenLdids();

					if (over != null)
					{
						// only the first override matching one of the keys is used
						int key_count = keys.dcount();

						for (int attb = 1; attb <= key_count; attb++)
						{
							String key = keys.toString(attb);
							// A positive position counts as a match. The line ID is then read from
							// attribute 2 at that same position, so the override list keeps keys
							// and line IDs in parallel attributes.
							int pos = over.locate(key, 1, 1);

							// if we are overriding the given keys ldid
							if (pos > 0)
							{
								// use it for auth
								this.order_ldids.setValue(over.get(2, pos).raise(2));
								break;
							}
						}
					}
				}
			}
			else
			{
				// Without an order from the parent, the order ID is appended to the remote prompt,
				// e.g. prompt X with order 123 becomes "X - 123".
				this.remote_auth_prompt += " - " + this.order_id;
			}
		}

		// Runs even when order_gen was supplied, so callers that pass only an order ID still get a
		// ledger for remote comments.
		if (ledger == null)
		{ // no ledger retrieved from detailer or order entry?
			if (this.order_id != null && !this.order_id.isEmpty())
			{ // we have an order number?
				EDynArray rec = Tools.readRecord("LEDGER", this.order_id);

				if (rec != null)//we read in a record from the ledger
				{ // create a ledger from the order number
					ledger = new Ledger(this.order_id, rec, false, false);
				}
			}
		}

		// Focus starts on the user field only when a user ID is required.
		if (!user_required)
		{
			setDefaultFocus(password_input);
		}
		else
		{
			setDefaultFocus(user_input);
		}
	}

	/**
	 * Escape anywhere inside the pane clears the result and closes, the same as Cancel.
	 */
	protected void installActions()
	{
		ActionMap action_map = getActionMap();
		InputMap input_map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		AbstractAction action = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				auth_user = "";
				closeWindow();
			}
		};

		action_map.put("escape_action", action);
		input_map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escape_action");

	}

	protected void createContentPane(EDynArray auth_keys)
	{
		setLayout(new BorderLayout(5, 5));

		// The pane is passed in as the listener, and actionPerformed accepts this field as a
		// source for submitting.
		password_input = new EPasswordField(14, this);
		password_input.setHelpID("password");

		// Nulls are allowed in the user field unless a user ID is required.
		user_input = new InputField("user", new EclipseWindowsUserValidation(), -1, !user_required);
		ok_button = new EButton("", "OK", 'O', this);
		cancel_button = new EButton("", "Cancel", 'C', this);
		remote_button = new EButton("", "Request Remote Auth", 'A', this);

		JPanel prompt_panel = new JPanel(new BorderLayout(0, 3));
		JPanel top_panel = new JPanel(new BorderLayout());
		InputPanel input_panel = new InputPanel();
		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		JLabel prompt_label = new JLabel(local_auth_prompt);
		prompt_label.setName("msgLabel");
		EclipseHtmlLabel keysLink = new EclipseHtmlLabel(new Color(240, 240, 240));
		keysLink.setText("<a href><font color=blue>Click Here</font></a> to see a list of required authorization keys.");
		keysLink.addHyperlinkListener(new EclipseHyperlinkListener()
		{
			@Override
			public void hyperlinkClicked(EclipseHyperlinkAction action)
			{
				// Lists every key with its status. A key is MISSING when the current user's level
				// is 0 or below the required level, otherwise it is OK. For example, a required
				// level of 3 with a current level of 2 gives "[MISSING]", a tab, then "- KEY
				// (Level 3)".
				String message = "The following authorization keys are required:";
				String key_message = "";
				int key_count = keys.dcount();

				for (int attb = 1; attb <= key_count; attb++)
				{
					String key = keys.toString(attb);
					int req_level = levels.toInt(attb);
					int level = Authorization.getLevel(key);

					key_message = key;
					if (req_level > 0)
					{
						key_message = key_message + " (Level " + req_level + ")";
					}

					if (level == 0 || level < req_level)
					{
						key_message = "[MISSING]" + "\t" + "- " + key_message;
					}
					else
					{
						key_message = "[OK]" + "\t" + "- " + key_message;
					}

					message = message + "þ" + key_message;
				}

				EclipseOptionPane.showConfirmDialog("auth_reqd", UserAuthorizationDialog.this, message, "Required Auth Keys", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
				// Focus returns to the user field once the list is dismissed.
				user_input.requestFocus();
			}
		});

		input_panel.add("Enter User ID", user_input);
		input_panel.add(new JLabel("Enter Authorized Password"), password_input);

		prompt_panel.add(prompt_label, BorderLayout.NORTH);
		prompt_panel.add(keysLink, BorderLayout.CENTER);

		top_panel.add(prompt_panel, BorderLayout.NORTH);
		top_panel.add(input_panel, BorderLayout.SOUTH);
		top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		Icon icon = UIManager.getIcon("OptionPane.errorIcon");
		JLabel icon_label;

		if (icon != null)
		{
			icon_label = new JLabel(icon);
		}
		else
		{
			icon_label = new JLabel();
		}

		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		// The keys are copied into a plain array for isRemoteAllowed. This local array hides the
		// keys field for the rest of the method.
		int key_count = auth_keys.dcount();
		String[] keys = new String[key_count];

		for (int attb = 1; attb <= key_count; attb++)
		{
			keys[attb - 1] = auth_keys.toString(attb);
		}

		// The control-record flag is read once and then cached under a static-data key, stored as
		// "1" or empty, so later dialogs read the cache instead.
		if (StaticDataManager.hasData("$DISABLE.REMOTE.REQUEST$"))
		{
			disable_remote = Tools.uniBoolean(StaticDataManager.getData("$DISABLE.REMOTE.REQUEST$"));
		}
		else
		{
			disable_remote = Tools.readControlRecord("DISABLE.REMOTE.REQUEST").toBoolean(1, 1);
			StaticDataManager.setData("$DISABLE.REMOTE.REQUEST$", disable_remote ? "1" : "", true, true);
		}

		// The remote button is added only when remote requests are not disabled and
		// isRemoteAllowed accepts the keys.
		if (disable_remote != true)
		{
			if (Authorization.isRemoteAllowed(keys))
			{
				button_panel.add(remote_button);
			}
		}

		add(icon_label, BorderLayout.WEST);
		add(top_panel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);

		setTitle("Authorized User Selection");
	}

	@Override
	public void inputValueChanged(InputChangeEvent ev)
	{
		// Whenever an input change is reported, focus moves on to the password field.
		password_input.requestFocus();
	}

	@Override
	public String getReturnValue()
	{
		return auth_user;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
		String pwd = new String(password_input.getPassword());

		// OK, or the password field, with an empty password matches no branch, so nothing happens
		// and the dialog stays open.
		if ((src.equals(ok_button) || src.equals(password_input)) && !pwd.equals(""))
		{
			auth_user = verifyPassword();
			closeWindow();

		}
		else if (src.equals(cancel_button))
		{
			auth_user = "";
			closeWindow();

		}
		else if (src.equals(remote_button))
		{
			try
			{
				RemoteAuthRequest remoteRequest = RemoteAuthRequest.loadRemoteAuthRequest(this);
				// The remote request receives the same keys, levels, detail, ledger, generation
				// and line IDs that local authorization uses.
				remoteRequest.setRequestedInformation(local_auth_prompt, keys, levels, detail, ledger, order_gen, order_ldids,
						remote_auth_prompt);
				remoteRequest.requestRemoteAuthorization(this);

				// A cancelled remote request leaves the dialog open.
				if (!remoteRequest.wasCanceled())
				{
					if (ledger != null)
					{
						String log_prompt = remote_auth_prompt;
						String preText = "YOU ARE NOT AUTHORIZED TO ";

						// Strips a leading "YOU ARE NOT AUTHORIZED TO " matched without regard to
						// case, so the logged comment reads e.g. "USER1 Remote Authorized : VOID
						// ORDER".
						if (log_prompt.toUpperCase().startsWith(preText))
						{
							log_prompt = log_prompt.substring(preText.length(), log_prompt.length());
						}

						String responseUser = remoteRequest.getResponseUser();
						int response = remoteRequest.getResponse();

						// 0 = authorized, 1 = denied
						switch (response)
						{
						// Any other response leaves the stripped prompt without a user or status
						// prefix.
						case 0:
							log_prompt = responseUser + " Remote Authorized : " + log_prompt;
							break;
						case 1:
							log_prompt = responseUser + " Remote Denied : " + log_prompt;
							break;
						}

						// The comment is added to the ledger under this dialog's generation.
						OrderTools.addComment(ledger, log_prompt, Integer.valueOf(order_gen));
					}

					// The result comes from the request's authorized user whether or not a ledger
					// comment was written.
					auth_user = remoteRequest.getAuthorizedUser();
					closeWindow();
				}
			}
			catch (Exception e)
			{
				// Load or request failures show an error and keep the dialog open.
				String message = "Unable to load remote authorization!";
				EclipseOptionPane.showErrorMessage("remote_error", this, message);
				LOGGER.error(message, e);
			}
		}
	}

	// called to validate the entered password
	// the selected system user ID is returned (empty string if not authorized)
	protected String verifyPassword()
	{
		String user = user_input.getID();
		String password = new String(password_input.getPassword());
		String eclipseUser = "";
		String eclipsePassword = "";

		// With LDAP enabled, the entry may be DOMAIN/USER or just USER. When field 2 is empty,
		// field 1 is the user and the domain stays empty; e.g. "CORP/user1" gives domain CORP and
		// user user1.
		if (EclipseLoginService.getInstance().isLDAPEnabled())
		{
			String windowsDomain = "";
			String windowsUser = Tools.field(user, "/", 2);

			if (windowsUser.isEmpty())
			{
				windowsUser = Tools.field(user, "/", 1);
			}
			else
			{
				windowsDomain = Tools.field(user, "/", 1);
			}

			EclipseUserLoginSettings userSettings = EclipseLoginService.getInstance()
					.getUserLoginSettings(windowsDomain, windowsUser);

			// An LDAP-only user must pass the Windows credentials check or gets an empty result.
			// Settings that are not LDAP-only are dropped, so the typed user and password are used
			// instead.
			if (userSettings.isLdapOnly())
			{
				if (!EclipseLoginService.getInstance().isWindowsCredentialsValid(userSettings.getWindowsDomain(),
						userSettings.getWindowsUser(), password))
				{
					if (userSettings.isLdapOnly())
					{
						return "";
					}
				}
			}
			else
			{
				userSettings = null;
			}

			// an LDAP-only user mapped to an Eclipse user is passed on without a password
			if (userSettings != null && !userSettings.getEclipseUser().isEmpty())
			{
				eclipseUser = userSettings.getEclipseUser();
			}
			else
			{
				eclipseUser = user;
				eclipsePassword = password;
			}
		}
		else
		{
			eclipseUser = user;
			eclipsePassword = password;
		}

		String pwd = new String(password_input.getPassword());

		// An empty password yields no user, even after the LDAP checks above.
		if (pwd.equals(""))
		{
			return "";
		}

		String auth_user;

		try
		{
			// The subroutine uses 9 arguments. In: 0 prompt, 1 keys, 3 levels, 4 user, 5 password,
			// 6 and 7 the first two detail attributes, 8 order ID. Out: 2 is the success flag and
			// 4 holds the authorized user.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.UT.GET.AUTH", 9);

			subr.setArg(0, local_auth_prompt);
			subr.setArg(1, keys);
			subr.setArg(3, levels);
			subr.setArg(4, eclipseUser);
			subr.setArg(5, eclipsePassword);
			subr.setArg(6, detail.get(1));
			subr.setArg(7, detail.get(2));
			subr.setArg(8, order_id);
			subr.call();

			boolean auth_ok = Tools.uniBoolean(subr.getArg(2));

			if (auth_ok)
			{
				auth_user = subr.getArg(4);
			}
			else
			{
				auth_user = "";
			}
		}
		catch (Exception e)
		{
			// Any call failure is logged and treated as not authorized.
			auth_user = "";

			LOGGER.error("Could not select the user from the entered password.", e);

		}

		return auth_user;
	}

	protected String order_id = "";
	/**
	 * 0 means not supplied, in which case the constructor tries the parent order's ledger
	 * generation.
	 */
	protected int order_gen = 0;
	/**
	 * Line item IDs sent with remote requests.
	 */
	protected EDynArray order_ldids = new EDynArray();
	private static final Logger LOGGER = Logger.getLogger(UserAuthorizationDialog.class);
}
