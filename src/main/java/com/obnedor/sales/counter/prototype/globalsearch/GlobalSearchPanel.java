package com.obnedor.sales.counter.prototype.globalsearch;

import com.obnedor.EclipseMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.menus.CachedMenuIndexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The search field of the Swing main window's menu bar: the user picks what to search (All,
 * Menus, Customers, Contacts, Vendors, Products, Orders), enters an id or menu name and presses
 * Enter to open it. All opens a matching menu entry, else the entered reference.
 */
@SuppressWarnings("serial")
public class GlobalSearchPanel extends JPanel implements ActionListener
{
	private static final String[] TYPES = { "All", "Menus", "Customers", "Contacts", "Vendors", "Products", "Orders" };

	private final JComboBox<String> typeBox = new JComboBox<String>(TYPES);
	private final JTextField field = new JTextField(15);

	public GlobalSearchPanel()
	{
		super(new BorderLayout());
		add(typeBox, BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		field.addActionListener(this);
	}

	/**
	 * Picks what to search.
	 * @param type one of All, Menus, Customers, Contacts, Vendors, Products, Orders
	 */
	public void setSearchType(String type)
	{
		typeBox.setSelectedItem(type);
	}

	@Override
	public void requestFocus()
	{
		field.requestFocus();
	}

	public void actionPerformed(ActionEvent evt)
	{
		String id = field.getText().trim();
		if (id.isEmpty()) return;
		String type = (String) typeBox.getSelectedItem();
		if (type.equals("Customers")) {
			EclipseWindowController.createWindow(null, new CustomerMaint(id));
		} else if (type.equals("Contacts")) {
			EclipseWindowController.createWindow(null, new ContactMaint(id));
		} else if (type.equals("Vendors")) {
			EclipseWindowController.createWindow(null, new VendorMaint(id));
		} else if (type.equals("Products")) {
			EclipseWindowController.createWindow(null, new ProductMaint(id));
		} else if (type.equals("Orders")) {
			EclipseWindowController.createWindow(null, new OrderEntry(Tools.subString(1, 1, id), id));
		} else if (!openMenu(id) && type.equals("All")) {
			Tools.viewEditString(null, id, false);
		}
		field.setText("");
	}

	private boolean openMenu(String name)
	{
		Component c = CachedMenuIndexer.getInstance().getComponentForMenu(name);
		if (c instanceof EclipseMenuItem) {
			EclipseMenuItem item = (EclipseMenuItem) c;
			WidgetTools.openScreen(item.getActionClassName(), item.getClassArgs().toString());
			return true;
		}
		return false;
	}
}
