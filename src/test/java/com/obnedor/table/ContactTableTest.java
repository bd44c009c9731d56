package com.obnedor.table;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.LoggedOnClient;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The contacts of an entity, for a user who may look at contacts but not add them (CONTACT.MAINT
 * below level 2).
 */
class ContactTableTest
{
	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.singletonMap("user-data.txt",
				Collections.singletonList("Authorization.1=CONTACT.MAINT\u00fc1")));
	}

	@Test
	void loadingAnEntityLeavesCreateNewContactOffWithoutTheRight()
	{
		ContactTable contacts = new ContactTable("Name", "Title", "Phone");
		contacts.setEntityId("C1");
		assertFalse(contacts.getNewContactButton().isEnabled());
	}
}
