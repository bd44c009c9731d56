package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the ids we know to have entries in AVALARA.ERRORS,
 * along with the error data last seen for them.
 * Typical use:
 *   - when an item is found to have an error, record it:
 *       errorFoundIn( ITEM_ID, ERROR_DATA );
 *   - to check an item we already know about:
 *       EDynArray errors = getCachedErrorsFor( ITEM_ID );
 *     This returns null for ids not known to have errors.
 *   - to reload an item's errors from the file regardless:
 *       errors = getErrorsFor( ITEM_ID );
 */
public class AvalaraErrorManager {

  /**
   * Maps each id to the error data last seen for it. Synchronized because the static map can be
   * shared across callers.
   */
  private static Map<String, String> errorMap = Collections.synchronizedMap(new HashMap<String, String>());

  /**
   *  Records that the passed item has errors and what
   *  the errors are in case we need to know that later.
   */
  public static void errorFoundIn(String idInError, String errorData) {
    errorMap.put(idInError, errorData);
  }

  /**
   *  Returns the errors on file for the passed id, but only
   *  if the id is already known to have errors; otherwise
   *  returns null without reading the file.
   *  If the record is no longer on file, the id is forgotten.
   */
  public static EDynArray getCachedErrorsFor(String id) {
    if (!errorMap.containsKey(id))
      return null;

    // Even a known id is read fresh from the file; the cached string is never returned.
    EDynArray rec = Tools.readRecord("AVALARA.ERRORS", id);
    if (rec == null)
      errorMap.remove(id);

    return rec;
  }

  /**
   *  Returns the current errors on file for the passed id,
   *  the same data as Tools.readRecord( "AVALARA.ERRORS", id ),
   *  and updates the known errors to match.
   */
  public static EDynArray getErrorsFor(String id) {
    EDynArray rec = Tools.readRecord("AVALARA.ERRORS", id);
    if (rec == null)
      errorMap.remove(id);
    else
      errorMap.put(id, rec.toString());

    return rec;
  }

}
