/*
 * Wraps one RECURRING.JE record: a recurring journal entry template with its schedule, expiry
 * rules, ledger lines and posting history, built on StandardFile. The constructor either loads the
 * record through the JE.AUTOPOST.LOAD subroutine on a connection it reserves, or takes a record it
 * is given. The reserved session id is then shared by update, deleteRecord and the lock-release
 * methods until one of them returns it. remainingPosting estimates how many postings are left from
 * whichever expiry field is set. That estimate leans on convertToPickDate, validDate, the month
 * lists D31 and D30, and the t_ and a_ date fields it writes.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.intuit.dms.framework.logging.Logger;

import java.text.DecimalFormat;

public class RecurringJE extends StandardFile {
    
    /**
     * Loads the record for this id from the server.
     */
    public RecurringJE(String jer_id) {
        this(jer_id, null);
    }
    
    /**
     * A null record still loads from the server; a given record is used as is.
     */
    public RecurringJE(String jer_id, EDynArray jer_rec) {
		this(jer_id, jer_rec, false);
	}
    
	/**
	 * When new_item is true it is also passed to the loader as argument 3.
	 */
	public RecurringJE(String jer_id, EDynArray record, boolean new_item) {
		super("RECURRING.JE");
		je_id = jer_id;
		this.new_item = new_item;
		
		ndate = "";

        // Month numbers with 31 and 30 days, separated by value marks, used to count month lengths
        // in convertToPickDate and validDate.
        String m31 = "1\u00fd3\u00fd5\u00fd7\u00fd8\u00fd10\u00fd12";
        String m30 = "4\u00fd6\u00fd9\u00fd11";
        D31 = new EDynArray(m31);
        D30 = new EDynArray(m30);

        jer_rec = new EDynArray("");
        if (record == null || record.equals("")) {
            try {
            	// At this point session_id still holds its initial -1, so a connection is reserved
            	// and kept for later update, delete and lock calls.
            	if (session_id == -1)
            		session_id = getSessionID();

            	// Arguments: 0 carries the id in and the resolved id out, 1 returns the record, 2
            	// the posted dollar total, 3 takes new_item, and 4 returns a lock-failure flag.
            	EclipseSubroutine init_je = new EclipseSubroutine("JE.AUTOPOST.LOAD", 5, session_id);
                init_je.setArg(0, jer_id);
                init_je.setArg(3, new_item);
                init_je.call();
                
                je_id = init_je.getArg(0);
                jer_rec.setValue(init_je.getArg(1));
                
                int tot_post = 0;
                String internal_dollar_total = init_je.getArg(2);
                try {
                    tot_post = Integer.parseInt(internal_dollar_total);
                } catch (NumberFormatException ex) {
                	LOGGER.error("Non-numeric total dollar amount: " + internal_dollar_total, ex);
                }
                // A non-numeric total is logged and stored as 0.
                setTotalDollars(tot_post);
                        
                if (Tools.uniBoolean(init_je.getArg(4)))
                    lock_err = true;
            } catch (SessionException e) {
				// On a failed call the record stays empty and the object reports a lock error, so
				// callers should check lockError before editing.
				LOGGER.error("Failed to complete call to subroutine JE.AUTOPOST.LOAD.", e);
				lock_err = true;
            }
        } else {
            jer_rec.setValue(record);
        }
        // Only a record that was passed in asks the server for its total; the loaded case already
        // got it from argument 2.
        setValue(je_id, jer_rec, new_item, false);
        if (record != null && !record.equals(""))
            totalPostings();
	}
    
    public boolean update(ContentPane parent, boolean rel_lock) {
    	// Pending edits are committed into the record first so UpdateHandler writes the current
    	// values.
    	commitChanges();
    	
    	boolean update_sucess = UpdateHandler.updateRecord(parent, this, session_id, rel_lock, true,
    			new UpdateHandler.UpdateResults());
        return update_sucess;
    }
    
    public void releaseLock(ContentPane parent) {
        // The session check makes a second call a no-op, because the lock and connection were
        // already given back and the id reset to -1.
        if (session_id != -1) {
        	UpdateHandler.releaseLock(parent, this, session_id);
	        EclipseSession.releaseReservedConnection(session_id);
	        session_id = -1;
        }
    }
    
    public void releaseSessionID() {
    	// Returns the connection without asking UpdateHandler to release the record lock.
    	if (session_id != -1) {
    		EclipseSession.releaseReservedConnection(session_id);
    		session_id = -1;
    	}
    }
    
	public boolean deleteRecord(ContentPane parent) {
		return UpdateHandler.deleteRecord(parent, this, session_id);
	}


	@Override
	public String getID() {
		return je_id;
	}

    /**
     * Rules are checked in order EXPIRE_AFTER, EXPIRE_DATE, EXPIRE_DOLLARS; -1 means no count can
     * be given (no expiry field, a zero per-post amount, or a years schedule whose expiry falls
     * before the next post's month and day). Each posting in HISTORY is one value-mark-separated
     * entry.
     */
    public int remainingPosting() {
        int number_of_posts = Tools.dcount(getField(HISTORY), '\u00fd');
        String internal_expire_after = getField(EXPIRE_AFTER).toString();
        String internal_expire_date = getField(EXPIRE_DATE).toString();
        String internal_next_pdate = getField(NEXT_POST_DATE).toString();
        String internal_expire_dollar = getField(EXPIRE_DOLLARS).toString();
        EDynArray led_rec;
        EDynArray tmp_acct;
        String exp_date, nxt_date;
        int amt;
        int rem_post;
        
        rem_post = 0;
        if (!internal_expire_after.equals("")) {
        	int exp_after = 0;
        	try {
        		exp_after = Integer.parseInt(internal_expire_after);
        	} catch (NumberFormatException e) {
				LOGGER.error("Non-numeric expire after number of occurances :" + internal_expire_after,
						e);
        	}

            // Example: expire after 12 with 5 history entries leaves 7; 15 entries would give -3,
            // clamped to 0.
            rem_post = exp_after - number_of_posts;
            if (rem_post < 0)
            	rem_post = 0;
        } else if (!internal_expire_date.equals("")) {
            // The expiry has already been reached, so nothing is left.
            if (Tools.uniInt(ToolsDateTime.getHostDate()) >= Tools.uniInt(internal_expire_date))
            	rem_post = 0;
            else {
                int edate = 0;
            	try {
            		edate = Integer.parseInt(internal_expire_date);
            	} catch (NumberFormatException e) {
					LOGGER.error("Non-numeric expire after date: " + internal_expire_date, e);
            	}
                int ndate = 0;
            	try {
            		ndate = Integer.parseInt(internal_next_pdate);
            	} catch (NumberFormatException e) {
					LOGGER.error("Non-numeric next JE post date: " + internal_next_pdate, e);
            	}
                int diff = edate - ndate + 1;
                if (diff < 0)
                	diff = 0;

                String internal_days = getField(DAYS).toString();
                String internal_months = getField(MONTHS).toString();
                String internal_years = getField(YEARS).toString();
                String internal_eom = getField(END_MONTH).toString();
                
                if (!internal_days.equals("")) {
                    diff = edate - ndate;
                    if (diff < 0)
                    	diff = 0;

                    try {
                    	// Counts post days from the next date through the expiry date. Example:
                    	// next 19970, expiry 20000, every 7 days: diff 30, 30 / 7 = 4, plus 1
                    	// gives 5.
                    	rem_post = diff / Integer.parseInt(internal_days) + 1;
		            } catch (NumberFormatException e) {
		            	LOGGER.error("Non-numeric recurring day value: " + internal_days,
								e);
		            }
                } else if (!internal_months.equals("")) {
                    exp_date = ToolsDateTime.convertEclipseDate(getField(EXPIRE_DATE));

                	try {
                	    // The substring offsets read month, day and year from a two-digit month,
                	    // two-digit day, four-digit year layout.
                	    a_mo = Integer.parseInt(exp_date.substring(0, 2));
                	    a_da = Integer.parseInt(exp_date.substring(3, 5));
                	    a_yr = Integer.parseInt(exp_date.substring(6, 10));
                    } catch (NumberFormatException e) {
						LOGGER.error( "Non-numeric expire after date: " + exp_date, e);
                    }

                    nxt_date = ToolsDateTime.convertEclipseDate(getField(NEXT_POST_DATE));
                	try {
                	    // t_mo is the month after the next post, so the next post itself is not
                	    // counted; December gives 13.
                	    t_mo = Integer.parseInt(nxt_date.substring(0, 2)) + 1;
                	    t_da = Integer.parseInt(nxt_date.substring(3, 5));
                	    t_yr = Integer.parseInt(nxt_date.substring(6, 10));
                    } catch (NumberFormatException e) {
						LOGGER.error("Non-numeric next JE post date: " + nxt_date, e);
                    }
                	int b_mo = 0;
                	int e_mo = 0;
                    // Empty when the day after the next post's day does not make a valid date in
                    // that month, that is when the next post falls on its month's last day.
                    String tst = convertToPickDate(t_da + 1, t_mo - 1, t_yr);
                	
                	// Counts months inclusively from t_mo through the expiry month. Example: next
                	// post in March 2024, expiry in August 2024: 8 - 4 + 1 = 5. With t_mo 13 the
                	// first year adds 0.
                	for(int yr = t_yr; yr <= a_yr; yr++) {
                		if (yr == t_yr) 
                			b_mo = t_mo;
                		else 
                			b_mo = 1;
                		if (yr == a_yr) 
                			e_mo = a_mo;
                		else 
                			e_mo = 12;

                		rem_post = rem_post + (e_mo - b_mo + 1);
                	}
        	        
                	try {
        	        	// Integer division; a 5-month span with a 2-month interval gives 2.
        	        	rem_post = rem_post / Integer.parseInt(internal_months);
		            } catch (NumberFormatException e) {
		            	LOGGER.error(
								"Non-numeric recurring month value: " + internal_months,
								e);
		            }

                	if (!internal_months.equals("")) {
                    	try {
    	                	// t_da is reused here, starting from the month interval and stepping
    	                	// down while the resulting day is a valid date in the expiry month. An
    	                	// interval of 1 ends at 0; an interval from 2 up to the length of that
    	                	// month ends at 1.
    	                	t_da = Integer.parseInt(internal_months);
    		            } catch (NumberFormatException e) {
    		            	LOGGER.error(   
									"Non-numeric recurring month value: " + internal_months,
									e);
    		            }
                        
                		String tst_2 = convertToPickDate(t_da, a_mo, a_yr);
                		do {
							t_da--;
	                		tst_2 = convertToPickDate(t_da, a_mo, a_yr);
	                	} while  (!tst_2.equals("") && t_da != 1);
                	}
                	
                	// The value 32 in END_MONTH adds one more posting when tst is not empty.
                	if (internal_eom.equals("32") && !tst.equals("")) 
                		rem_post++;
                	// Another posting is counted when t_da has come down to the expiry day or
                	// below.
                	if (t_da <= a_da) 
                		rem_post++;
                } else if (!internal_years.equals("")) {
                	exp_date = ToolsDateTime.convertEclipseDate(getField(EXPIRE_DATE));
                	try {
            	        a_mo = Integer.parseInt(exp_date.substring(0, 2));
            	        a_da = Integer.parseInt(exp_date.substring(3, 5));
            	        a_yr = Integer.parseInt(exp_date.substring(6, 10));
            	        rem_post = (a_yr - t_yr + 1) / Integer.parseInt(internal_years);
            	    } catch (NumberFormatException e) {
						LOGGER.error(  
								"Non-numeric recurring year value: " + internal_years,
								e);
            	    }

                	nxt_date = ToolsDateTime.convertEclipseDate(getField(NEXT_POST_DATE));
                	try {
            	        // t_yr is the year after the next post. Example: next 06/01/2024, expiry
            	        // 12/31/2027, every year: (2027 - 2025 + 1) / 1 = 3, and June 1 is not
            	        // after December 31, so 4.
            	        t_mo = Integer.parseInt(nxt_date.substring(0, 2));
            	        t_da = Integer.parseInt(nxt_date.substring(3, 5));
            	        t_yr = Integer.parseInt(nxt_date.substring(6, 10)) + 1;
            	        rem_post = (a_yr - t_yr + 1) / Integer.parseInt(internal_years);
            	    } catch (NumberFormatException e) {
						LOGGER.error(
								"Non-numeric recurring year value: " + internal_months,
								e);
            	    }
                    if (t_mo < a_mo || (t_mo == a_mo && t_da <= a_da))
                    	rem_post++;
                    else
                    	rem_post = -1;
                }
            }
        } else if (!internal_expire_dollar.equals("")) {
        	int post_val = 0;
        	led_rec = new EDynArray(getField(LEDGER_RECORD));
        	// The first amount of attribute 26 in the ledger lines is taken as the per-post value,
        	// and its sign is ignored.
        	tmp_acct = new EDynArray(led_rec.get(1, 26, 1).raise(1));
        	String post_total = tmp_acct.get(1, 1, 1).toString();
                    
            if (post_total.equals(""))
            	post_total = "0";
            
        	try {
	            post_val = Integer.parseInt(post_total);
	        } catch (NumberFormatException e) {
				LOGGER.error("Non-numeric journal entry amount: " + post_total,
						e);
	        }
            post_val = Math.abs(post_val);
            
        	// Dollars already covered by history: entry count times that per-post value.
        	int total_post_value = number_of_posts * post_val;
            
        	int dollars = 0;
        	try {
	    	    dollars = Integer.parseInt(internal_expire_dollar);
	        } catch (NumberFormatException e) {
	    		LOGGER.error( 
						"Non-numeric expire dollar value: " + internal_expire_dollar,
						e);
	        }
            if (dollars > total_post_value) {
                // Asks the server for the real posted total, which also refreshes total_posted.
                int tot = totalPostings();
                amt = getAmt();
                int left = 0;
            	try {
    	    	    left = Integer.parseInt(internal_expire_dollar);
    	        } catch (NumberFormatException e) {
    	    		LOGGER.error( 
							"Non-numeric expire dollar value: " + internal_expire_dollar,
							e);
    	        }
            	left = left - tot;
                if (amt == 0)
                	rem_post = -1;
                else {
                    // Rounds up. Example: expiry 1000, posted 400, amount 250: left 600, 600 / 250
                    // = 2, and 600 > 500 adds 1, giving 3.
                    rem_post = left / amt;
                    if (left > rem_post * amt)
                    	rem_post++;
                }
            } else
            	rem_post = 0;
        } else
        	rem_post = -1;
          
        return rem_post;
    }
    public int totalPostings() {
    	int temp_post = 0;
    	try {
    		// This call is made without the reserved session id. Argument 1 takes the whole
    		// record, argument 2 the value 2, and argument 0 returns the total.
    		EclipseSubroutine get_rem = new EclipseSubroutine("JAVA.JE.POSTINGS", 3);
    		get_rem.setArg(1, super.getValue());
    		get_rem.setArg(2, 2);
    		get_rem.call();
    		
    		temp_post = Integer.parseInt(get_rem.getArg(0));
    	} catch (SessionException e) {
			LOGGER.error( "Failed to complete call to subroutine JAVA.JE.POSTINGS.",
					e);
    	} catch (NumberFormatException e) {
			LOGGER.error( "Non-numeric total postings value from JAVA.JE.POSTINGS.",
					e);
    	}
    	
        // Any failure stores and returns 0, replacing the previous total.
        setTotalDollars(temp_post);
    	return temp_post;
    }
    

    public boolean hasHistory() {
        boolean history = false;
        // True when HISTORY has at least one value-mark-separated entry.
        int count = Tools.dcount(getField(HISTORY), '\u00fd');
        if (count != 0)
            history = true;
        
        return history;
    }

    public String getTotalDollars() {
        DecimalFormat formatter;
        formatter = new DecimalFormat();
        formatter.setMinimumIntegerDigits(1);
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        // A grouping size of 0 leaves out thousands separators; 1234 formats as 1234.00 where the
        // decimal mark is a dot.
        formatter.setGroupingSize(0);

        return formatter.format(total_posted).toString();
    }

    public void setTotalDollars(int new_posted){
        total_posted = new_posted;
    }
    
    /**
     * Sums the template amounts from attribute 26 whose branch~account pair in attribute 25 has
     * its account in ACCOUNTS and its branch in BRANCHES. The loop runs through index dcount, so
     * every value is read.
     */
    public int getAmt() {
        EDynArray led_rec = new EDynArray(getField(LEDGER_RECORD));
        EDynArray accts = new EDynArray(led_rec.get(1, 25, 1).raise(2));
        EDynArray amts = new EDynArray(led_rec.get(1, 26, 1).raise(2));
        int amt = 0;
        String tmp_br = "";
        String tmp_act = "";
        for(int i = 1; i <= Tools.dcount(accts, '\u00fd'); i++) {
            tmp_br = Tools.field(accts.get(1, i), "~", 1);
            tmp_act = Tools.field(accts.get(1, i), "~", 2);
            int pos1 = Tools.locate(tmp_act, getField(ACCOUNTS), 1, 1, 1);
            if (pos1 > 0) {
                int pos2 = Tools.locate(tmp_br, getField(BRANCHES), 1, 1, 1);
                if (pos2 > 0) {
                	try {
						// A non-numeric amount is logged and left out, and the sum continues.
						amt = amt + Integer.parseInt(amts.get(1, i).toString());
					} catch (NumberFormatException e) {
						LOGGER.error( 
								"Non-numeric dollar amount in template JE: " + amts.get(1, i),
								e);
					}
                }
            }
        }
        
        return amt;
    }

    /**
     * Day 1 of month 1 of 1968 is the base of the day numbers built by convertToPickDate.
     */
    int yr1 = 1968;
    int mo1 = 1;
    int da1 = 1;

    /**
     * t_ fields hold the date after the next post and a_ fields the expiry date; remainingPosting
     * overwrites them on each call, and the years rule reads t_yr before setting it.
     */
    int t_mo = 0;
    int a_mo = 0;
    int t_da = 0;
    int a_da = 0;
    int t_yr = 0;
    int a_yr = 0;
    int total_posted = 0;
    
    /**
     * Returns "" for an invalid date, which callers use as a validity test. Otherwise the day
     * number is one day for each 365-day year since 1968, plus an extra day per four years (plus
     * one), plus month lengths from January through mo2 inclusive as found in D31 and D30 (28 for
     * February), plus the day offset. Example year part for 1973: 5 * 365 + (5 / 4 + 1) = 1827.
     */
    public String convertToPickDate(int da2, int mo2, int yr2) {
    	String internalDate = "";
    	
        int dyrs = 0;
        int dmts = 0;
        int ddys = 0;
        if (validDate(mo2, da2, yr2)) {
            dyrs = (yr2 - yr1) * 365 + (((yr2 - yr1) / 4) + 1) * 1;
            dmts = 0;
            
            int d = mo1;
            while (d <= mo2) {
                String tmp_d = "" + d;
                int pos = Tools.locate(tmp_d, D31, 1, 1, 1);
                if (pos >= 0)
                	dmts = dmts + 31;
                else {
                    pos = Tools.locate(tmp_d, D30, 1, 1, 1);
                    if (pos >= 0)
                    	dmts = dmts + 30;
                    else if (d == 2)
                    	dmts = dmts + 28;
                }
                d = d + 1;
            }
            ddys = da2 - da1;
            internalDate = "" + (dyrs + dmts + ddys + 1);
        }
        
        return internalDate;
    }
    
    public boolean validDate(int mo, int da, int yr) {
        boolean validDate = true;
        int diff = yr - 1968;
        // Every fourth year counted from 1968 is a leap year: February 29 passes in 1972 but not
        // in 1970.
        boolean leap_year = diff % 4 == 0;
        
        if (mo < 1 || mo > 12)
            validDate = false;
        else if (!(da >= 1 && da <= 31))
            validDate = false;
        else {
        	String tmp_mo = "" + mo;
            int pos1 = Tools.locate(tmp_mo, D31, 1, 1);
            int pos2 = Tools.locate(tmp_mo, D30, 1, 1);
            if (pos1 >= 0 && da > 31)
                validDate = false;
            else if (pos2 >= 0 && da > 30)
                validDate = false;
            else if (mo == 2 && ((leap_year && da > 29) || (!leap_year && da > 28)))
                validDate = false;
        }
        
        return validDate;
    }


	protected int getSessionID() throws SessionException {
		// The connection is reserved once and reused until releaseLock or releaseSessionID resets
		// the id to -1.
		if (session_id==-1)
			session_id = EclipseSession.reserveConnection();
		return session_id;
	}	
	
	public boolean deleteAllowed() {
        return true;
    }

	public boolean lockError() {
		return lock_err;
	}	
	
	@Override
	public boolean isViewOnly() {
		return false;
	}

	public boolean isEditAllowed() {
		return true;
	}

	public boolean isViewAllowed() {
		return true;
	}
	
	@Override
	public boolean isNewItem() {
		return new_item;
	}
	
	private String je_id;			
	public String ndate;
	public EDynArray D31;			
	public EDynArray D30;
	private EDynArray jer_rec;		
	private boolean new_item;
	private boolean lock_err;
	private int session_id = -1; // session id for this transaction
	public void reuseID() {
		try {
			// Hands this record's id back to the NEXT.REC.JE counter; any exception is only
			// printed.
			EclipseSubroutine sbr = new EclipseSubroutine("REUSE.ID", 2);
			sbr.setArg(0, "NEXT.REC.JE");
			sbr.setArg(1, getID());
			sbr.call();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static RecurringJE createNewJE(){
		// With an empty id and no record, the constructor loads through JE.AUTOPOST.LOAD, and the
		// id becomes whatever argument 0 returns.
		return new RecurringJE("");
	}
	
	/**
	 * Attribute positions in the record; 17 and 18 have no key here.
	 */
	public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(1);
	public static final FieldKey NEXT_POST_DATE = FieldKey.getFieldKey(2);
	public static final FieldKey DAYS = FieldKey.getFieldKey(3);
	public static final FieldKey MONTHS = FieldKey.getFieldKey(4);
	public static final FieldKey YEARS = FieldKey.getFieldKey(5);
	public static final FieldKey EXPIRE_AFTER = FieldKey.getFieldKey(6);
	public static final FieldKey EXPIRE_DOLLARS = FieldKey.getFieldKey(7);
	public static final FieldKey EXPIRE_DATE = FieldKey.getFieldKey(8);
	public static final FieldKey ACCOUNTS = FieldKey.getFieldKey(9);
	public static final FieldKey LEDGER_RECORD = FieldKey.getFieldKey(10);
	public static final FieldKey HISTORY = FieldKey.getFieldKey(11);
	public static final FieldKey BRANCHES = FieldKey.getFieldKey(12);
	public static final FieldKey EXPIRED_FLAG = FieldKey.getFieldKey(13);
	public static final FieldKey NAMES = FieldKey.getFieldKey(14);
	public static final FieldKey END_MONTH = FieldKey.getFieldKey(15);
	public static final FieldKey START_DATE = FieldKey.getFieldKey(16);
	public static final FieldKey TYPE = FieldKey.getFieldKey(19);

	private final static Logger LOGGER = Logger
			.getLogger(RecurringJE.class);
}
