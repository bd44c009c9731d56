package com.obnedor.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.files.Entity;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Deleting an e-mail row writes the remaining rows back with an index each.
 * A table needs the user's preferences, hence the logon.
 */
class WWWTableTest
{
	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@Test
	void rowsWithoutAStoredIndexGetDifferentIndexes()
	{
		Entity entity = new Entity("9001", "");
		entity.setField(Entity.EMAIL_ADDR, "a@x.com\u00fdb@x.com\u00fdc@x.com");
		WWWTable www = new WWWTable(true);
		www.setEntity(entity);

		table(www).deleteRow(0);

		assertEquals("1\u00fd2", entity.getField(Entity.EMAIL_INDEX).toString());
	}

	private static EclipseTable table(Container c)
	{
		for (Component child : c.getComponents())
		{
			EclipseTable t = child instanceof EclipseTable ? (EclipseTable) child
					: child instanceof Container ? table((Container) child) : null;
			if (t != null)
				return t;
		}
		return null;
	}
}
