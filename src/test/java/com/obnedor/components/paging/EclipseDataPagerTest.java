package com.obnedor.components.paging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EDynArray;
import com.obnedor.PageableScrollPane;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * Paging through a count of records with the default page size of 100.
 */
class EclipseDataPagerTest {

	/** Hands out empty pages, or throws the failure set. */
	private static class Pager extends EclipseDataPager {
		RuntimeException failure;
		int fetches;

		Pager() {
			super(new PageableScrollPane(new JPanel()));
		}

		@Override
		protected EDynArray getHostData() {
			fetches++;
			if (failure != null)
				throw failure;
			return new EDynArray();
		}
	}

	@Test
	void aCountOfWholePagesHasNoEmptyPageAfterThem() {
		Pager pager = new Pager();
		pager.setTotalCount(300);
		assertEquals(3, pager.getNumPages());
		assertTrue(pager.setPage(3));
		assertFalse(pager.nextPage());
		assertFalse(pager.setPage(4));

		pager.setTotalCount(250);
		assertEquals(3, pager.getNumPages());
	}

	@Test
	void aFailedFetchDoesNotStopTheNextOne() {
		Pager pager = new Pager();
		pager.setTotalCount(300);
		pager.failure = new IllegalStateException("host down");
		assertThrows(IllegalStateException.class, () -> pager.setPage(2));
		assertFalse(pager.isLoading());

		pager.failure = null;
		assertTrue(pager.setPage(2));
		assertEquals(2, pager.fetches);
	}
}
