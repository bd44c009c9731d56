/*
 * Caches matrices by id and loads missing ones from the server in batches. Callers queue ids with
 * addToQueue, and getMatrix returns a cached matrix. On a miss, getMatrix queues the id and drains
 * the whole queue through the bulk subroutine, parsing each reply into the cache. The queue, the
 * cache and the fetch loop each have their own lock, so fetches from concurrent misses run one at
 * a time.
 */
package com.obnedor.files.util;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.files.Matrix;
import com.intuit.dms.framework.unitools.net.UVDataStreamDecoder;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class MatrixBulkLoader {
	/**
	 * Ids waiting for the next fetch; as a set, an id queued twice is sent once.
	 */
	HashSet<String> idsNeedingFetched = new HashSet<>();
	Hashtable<String, Matrix> cachedData = new Hashtable<>();
	boolean fetching = false;
	Object fetchLock = new Object();
	/**
	 * Passed as the second argument of every bulk fetch call.
	 */
	private String mode;

	/**
	 * Create a new MatrixBulkLoader in the specified mode.
	 * @param mode 
	 */
	public MatrixBulkLoader(String mode) {
		this.mode = mode;
	}

	/**
	 * Add a matrix to the bulk queue to be loaded with the next batch of fetching.
	 * @param matrixId
	 */
	public void addToQueue(String matrixId) {
		// Null or empty ids are dropped rather than queued.
		if (matrixId == null || matrixId.isEmpty()) {
			return;
		}
		synchronized (idsNeedingFetched) {
			idsNeedingFetched.add(matrixId);
		}
	}

	public Matrix getMatrix(String matrixId) {
		Matrix matrix;
		synchronized (cachedData) {
			matrix = cachedData.get(matrixId);
		}
		// On a miss every queued id is fetched, not only this one; the result stays null if no
		// record for the id came back.
		if (matrix == null) {
			addToQueue(matrixId); // couldn't find it, make sure its queued.
			fetchMatrixes();
			return cachedData.get(matrixId);
		}
		return matrix;
	}

	private void fetchMatrixes() {
		synchronized (fetchLock) {
			boolean more = true;
			while (more) {
				EDynArray idsToFetch = new EDynArray();
				synchronized (idsNeedingFetched) {
					// ids are fetched in blocks of at most 1024
					int i = 1024;
					// Iterating a copy lets ids be removed from the live set inside the loop.
					// Example: 2500 queued ids go out as blocks of 1024, 1024 and 452.
					Iterator<String> iterator = 
							((HashSet<String>) idsNeedingFetched.clone()).iterator();
					while (i-- > 0 && iterator.hasNext()) {
						String next = iterator.next();
						idsNeedingFetched.remove(next);
						idsToFetch.append(next);
					}
					more = !idsNeedingFetched.isEmpty();
				}
				EclipseSubroutine sub = new EclipseSubroutine(
						"JAVA.MATRIX.GET.BULK.DATA", 3);
				sub.setArg(0, idsToFetch);
				sub.setArg(1, mode);
				try {
					sub.call();
				} 
				catch (SessionException err) {
					// Session failures are rethrown as an unchecked Error, so getMatrix declares
					// no checked exception.
					throw new Error("Error fetching bulk matrix data", err);
				}
				parseMatrixData(sub.getArg(2));
			}
		}

	}

	private void parseMatrixData(final String rawData) {

		UVDataStreamDecoder decoder = new UVDataStreamDecoder(rawData);
		synchronized (cachedData) {
			// Each record is eight values: the id, the record data, then six matrix strings; a
			// later record with the same id replaces the earlier one.
			while (decoder.hasNext()) {
				String recordId = (String)decoder.next();
				EDynArray recordData = new EDynArray((String)decoder.next());
				Vector<String> matrixData = new Vector<>();
				matrixData.add((String)decoder.next());
				matrixData.add((String)decoder.next());
				matrixData.add((String)decoder.next());
				matrixData.add((String)decoder.next());
				matrixData.add((String)decoder.next());
				matrixData.add((String)decoder.next());
				Matrix matrix = Matrix.getMatrixFrom(recordId, recordData, 
						matrixData);
				cachedData.put(recordId, matrix);
			}
		}

	}
}
