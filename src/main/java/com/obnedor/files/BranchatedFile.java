package com.obnedor.files;

import com.obnedor.BranchTerritoryList;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.event.EventListenerList;

/**
 * A record whose data is kept per branch or territory: attribute terr_attb holds the branch list,
 * and the value position of each branch is that branch's column in the other attributes.
 */
public abstract class BranchatedFile extends AbstractFile
	{
	public String getField(String branch, FieldKey key)
		{
		return getField(branch, key, false);
		}

	/**
	 * With include_default set, a branch's value is built from its full hierarchy, so a value
	 * inherited from a higher level can be returned.
	 */
	public String getField(String branch, FieldKey key, boolean include_default)
		{
		boolean is_branch = BranchTerritoryList.isBranch(branch);
        EDynArray result;
        if (include_default && is_branch)
            {
            result = getDisplayData(new FieldKey[] {key}, branch, true).get(1, 1, 1);
            }
        else
            {
            EDynArray lines = new EDynArray();
            setDisplayData(new FieldKey[] {key}, branch, lines, 1, is_branch, false);
            result = lines.get(1, 1, 1);
            }

        // Raise level of the field by one
        return result.raiseString(2);
		}

	/** Sets the value for a single field for one branch or territory.
	 * The Branch/Territory is added to the record if it is not already there.
	 */
	public void setField(String branch, FieldKey key, Object value)
		{
		// Passing true adds the branch to terr_attb if it is not there yet, so the position is
		// never negative.
		int pos = getBranchPos(branch, true);
        setField(pos, key, Tools.lower(value));
        if (! value.equals("")) // Once the branch holds data it no longer needs to be force-included.
            include_branches.remove(branch);
        }

	/** Sets the value for a single field at the position described by the key.
	 */
	public void setField(FieldKey key, Object value)
		{
		String oldValue;
		String updateKey;
		// Here the key's vm_pos is read as the branch position; this overload writes the key's
		// coordinates straight into new_rec.
		if (key.svm_pos > 0)
			{
			oldValue = new_rec.get(key.am_pos, key.vm_pos, key.svm_pos).toString();

			String branchID = getBranchFromPos(key.vm_pos);
			updateKey = branchID + ":" + FieldKey.getFieldKey(key.am_pos, key.svm_pos);
			new_rec.set(key.am_pos, key.vm_pos, key.svm_pos, value);
			}
		else if (key.vm_pos > 0)
			{
			oldValue = new_rec.get(key.am_pos, key.vm_pos).toString();

			String branchID = getBranchFromPos(key.vm_pos);
			updateKey = (branchID + ":" + FieldKey.getFieldKey(key.am_pos));
			new_rec.set(key.am_pos, key.vm_pos, value);
			}
		else
			{
			oldValue = new_rec.get(key.am_pos).toString();
			// A field at attribute level belongs to no branch, so its event key starts with a bare
			// ":".
			String branchID = "";
			updateKey = (branchID + ":" + FieldKey.getFieldKey(key.am_pos));
			new_rec.set(key.am_pos, value);
			}

		fireEclipseDataEvent(new EclipseDataEvent(this, 24L,
				updateKey, oldValue, value.toString()));
		}

	/** Clears all the data corresponding to the input field keys for the input branch
	 * and removes the input branch from the list of aliased or overridden branches/territories.
	 */
	public void clearDisplayFields(FieldKey[] display_fields, String branch)
		{
		EDynArray oldValue = new EDynArray();
		EDynArray newValue = null;

		int br_pos = getBranchPos(branch);
		// When the branch is not on the record there is no data to clear, but an event is still
		// fired with identical old and new values so that listeners refresh.
		if (br_pos <= 0)
			{
			oldValue.set(1,terr_attb,branch);
			fireEclipseDataEvent(new EclipseDataEvent(this, 18L,
					branch, oldValue.toString(), oldValue.toString()));
			return;
			}

		int count = new_rec.dcount();
		for (int index = 1; index <= count; index++)
			oldValue.set(1, index, new_rec.get(index, br_pos));

		newValue = oldValue.clone();

		int key_ct = display_fields.length;
		for (int j=0; j<key_ct; j++)
			{
			FieldKey key = display_fields[j];
			// The branch index attribute is skipped; clearing it would detach the branch from its
			// column.
			if (key.am_pos != terr_attb)
				{ // Only set if not the branch index.
				setFieldImpl(br_pos, key, "");
				newValue.set(1, key.am_pos, "");
				}
			}
		include_branches.remove(branch);

		fireEclipseDataEvent(new EclipseDataEvent(this, 18L,
				branch, oldValue.toString(), newValue.toString()));
		}

	/** Returns the data from the input fields, with one field per value marker.
	 * The array returned is 1D by Branch, and 2D by fields.
	 */
	public EDynArray getDisplayData(FieldKey[] display_fields)
		{
		EDynArray lines = new EDynArray();

		EDynArray brs = getBranchList();
		int br_ct = brs.dcount();

		int offs = 0;
		// The counter offs moves only for included branches, so the output rows are packed with no
		// gaps.
		for (int br_index=1; br_index<=br_ct; br_index++)
			{
			String branch = brs.toString(br_index);
			if (shouldInclude(display_fields, branch))
				{ // Only look at this guy if their is something here to display.
				offs += 1;
				if (BranchTerritoryList.isBranch(branch))
					{ // Display mode is application mode when dealing with Branches and full mode otherwise.
                    // No hierarchy for single branch.
                    lines.set(offs, getDisplayData(display_fields, branch, /* branch_only */ true ));
					}
                else
                    setDisplayData(display_fields, branch, lines, offs, /* is_branch */ false, /* is_hier */ false);
				}
			}
		return lines;
        }

    /** Returns the data for every branch.
     *
     * @param fetchFields - field keys requested for return.
     * @return EDynArray of data for the requested fields.
     */
    public EDynArray getFullData(FieldKey [] fetchFields)
        {
        EDynArray lines = new EDynArray();

        EDynArray brs = getFullBranchList();
        int br_ct = brs.dcount();

        int offs = 0;
        for ( int br_index = 1; br_index <= br_ct; br_index++ )
            {
            String branch = brs.toString( br_index );
            if ( shouldInclude( fetchFields, branch ) )
                { // Only look at this guy if their is something here to display.
                offs++;
                if ( BranchTerritoryList.isBranch( branch ) )
                    { // Display mode is application mode when dealing with Branches and full mode otherwise.
                      // No hierarchy for single branch.
                    lines.set( offs, getDisplayData( fetchFields, branch, true ) );
                    }
                else
					setDisplayData(fetchFields, branch, lines, offs, /* is_branch */ false, /* is_hier */ false);
				}
			}
		return lines;
        }


	public EDynArray getDisplayData(FieldKey[] display_fields, String hier_branch)
		{
		EDynArray lines;
		if (hier_branch == null || hier_branch.equals(""))
			{ // No hier branch specified.
			lines = getDisplayData(display_fields);
			}
		else
			lines = getDisplayData(display_fields, hier_branch, false);

		return lines;
		}

	public EDynArray getDisplayBranches(FieldKey[] display_fields, String hier_branch)
		{
		EDynArray brs;
		if (hier_branch == null || hier_branch.equals(""))
			{ // No hier branch specified.
			brs = getBranchList();

			// Remove any elements that we won't be setting data against.
			int br_ct = brs.dcount();
			// The loop counts down so that deleting an entry does not shift the positions still to
			// be checked.
			for (int br_index=br_ct; br_index>0; br_index--)
				{
				if (! shouldInclude(display_fields, brs.toString(br_index)))
					{
					brs.delete(br_index);
					}
				}
			}
		else
			brs = getViewHierarchy(hier_branch);

		return brs;
		}

	/** Adds the input branch to the list of aliased/overridden branches.  If the
	 * branch was already on the list, it is added again.  A data changed event
	 * is always fired.
	 */
	public void addIncludeBranch(String branch)
		{
		include_branches.add(branch);
		fireEclipseDataEvent(new EclipseDataEvent(this, 2L,
			null, null, branch));
		}

	public void addEclipseDataListener(EclipseDataListener listener)
		{
		dataListenerList.add(EclipseDataListener.class, listener);
        }

	public void removeEclipseDataListener(EclipseDataListener listener)
		{
		dataListenerList.remove(EclipseDataListener.class, listener);
		}

	protected void fireEclipseDataEvent(EclipseDataEvent e)
		{
		for (EclipseDataListener listener : dataListenerList.getListeners(EclipseDataListener.class))
			{
			listener.dataChanged(e);
			}

		}

	protected EDynArray getBranchList()
		{
		EDynArray brs = BranchTerritoryList.getBranchList(1, -1, /* include name */ false);
		brs.set(1, -1, BranchTerritoryList.getTerritoryList(2, -1 , /* include name */ false));

		// "ALL" is moved to the end of the first list so that it always shows last.
		int pos = brs.locate("ALL", 1, 1);
		if (pos > 0)
			{
			brs.delete(1, pos);
			brs.set(1, -1, "ALL");
			}

		return brs.raise(1);
		}

    /** Unlike getBranchList, this returns every branch that appears in fullHierarchies.
     * @return EDynArray of every branch for which data could potentially be set.
     */
    protected EDynArray getFullBranchList()
        {
        // If we've already calculated this, return a copy of it.
        if ( fullBranchList != null )
            return fullBranchList.clone();

        HashSet<String> results = new HashSet<String>();
        // Both hierarchy tables are filled together, so checking authedHierarchies also covers
        // fullHierarchies.
        if ( authedHierarchies == null )
            {
            readHierarchies();
            }

        for ( EDynArray row : fullHierarchies.values() )
            {
            int count = row.dcount();
            for ( int index = 1; index <= count; index++ )
                {
                String value = row.toString( index );
                results.add( value );
                }
            }

        EDynArray newBranchList = new EDynArray();
        // The set removes duplicates across hierarchies, but the order of the resulting list is
        // not defined.
        for ( String value : results )
            {
            newBranchList.set( -1, value );
            }

        fullBranchList = newBranchList;
        return fullBranchList.clone();
        }

    protected boolean shouldInclude(FieldKey[] display_fields, String branch)
		{
		return shouldInclude(display_fields, branch, /*forceALLBranch*/ false);
		}

	protected boolean shouldInclude(FieldKey[] display_fields, String branch,boolean forceALLBranch)
		{
		// "Control" and force-included branches always show, even when empty.
		if (branch.equals("Control") || include_branches.contains(branch))
			{
			return true;
			}

		boolean has_display_value = false;
		int br_pos = getBranchPos(branch);
		// Not found gives a negative position, whose absolute value is where the branch would be
		// inserted.
		if (br_pos < 0)
			{
			return false;
			}

		int key_ct = display_fields.length;
		for (int j=0; j<key_ct; j++)
			{
			FieldKey key = display_fields[j];
			// forceALLBranch lets "ALL" count as having a value even when every field in it is
			// empty.
			if ( (key.am_pos != terr_attb) && (!(getField(br_pos, key).equals("")) || (branch.equals("ALL") && forceALLBranch)) )
				{
				has_display_value = true;
				break;
				}
			}
		return has_display_value;
		}

	protected String getField(int br_pos, FieldKey key)
		{
		if (key.svm_pos > 0)
			{
			return Tools.field(new_rec.get(key.am_pos, br_pos, key.vm_pos), Tools.AT_SSVM, key.svm_pos);
			}
		else if (key.vm_pos > 0)
			{
			return new_rec.toString(key.am_pos, br_pos, key.vm_pos);
			}
		else
			{
			return new_rec.toString(key.am_pos, br_pos);
			}
		}

	private void setField(int br_pos, FieldKey key, Object value)
		{
		String branchID = getBranchFromPos(br_pos);
		String oldValue;
		if (key.svm_pos > 0)
			{
			// Sub-subvalues are packed inside one subvalue, so the value is raised one level to
			// reach the part at svm_pos.
			EDynArray data = new_rec.raise(key.am_pos, br_pos, key.vm_pos, 1);
			oldValue = data.get(1, 1, key.svm_pos).lower(1).toString();
			}
		else if (key.vm_pos > 0)
			{
			oldValue = new_rec.get(key.am_pos, br_pos, key.vm_pos).toString();
			}
		else
			{
			oldValue = new_rec.get(key.am_pos, br_pos).toString();
			}

		setFieldImpl(br_pos, key, value);

		String updateKey = branchID + ":" + key;
		fireEclipseDataEvent(new EclipseDataEvent(this, 24L,
				updateKey,  oldValue, value.toString()));
		}

	private void setFieldImpl(int br_pos, FieldKey key, Object value)
		{
		if (key.am_pos == terr_attb)
			{
			// Writing to terr_attb would corrupt the branch-to-position map.
			throw new IllegalArgumentException("Attempted to update the branch index.");
			}
		if (view_only)
			{
			throw new IllegalArgumentException("Attempted to update a view only file.");
			}

		if (key.svm_pos > 0)
			{
			EDynArray data = new_rec.raise(key.am_pos, br_pos, key.vm_pos, 1);
			data.set(1, 1, key.svm_pos, value);
			new_rec.set(key.am_pos, br_pos, key.vm_pos, data.lower(1));
			}
		else if (key.vm_pos > 0)
			{
			new_rec.set(key.am_pos, br_pos, key.vm_pos, value);
			}
		else
			{
			new_rec.set(key.am_pos, br_pos, value);
			}
		}

	protected int getBranchPos(String branch)
		{
		return Tools.locate(branch, new_rec, terr_attb, 1);
		}

	protected int getBranchPos(String branch, boolean create_new)
		{
		int pos = getBranchPos(branch);
		// Tools.locate returns minus the insertion point when the branch is missing, e.g. -4 means
		// position 4.
		if (pos < 0 && create_new)
			{
			pos = Math.abs(pos);
			new_rec.set(terr_attb, pos, branch);
			}
		return pos;
		}

	protected String getBranchFromPos(int br_pos)
		{
		return new_rec.get(terr_attb,br_pos).toString();
		}

	private EDynArray getDisplayData(FieldKey[] display_fields, String branch, boolean branch_only)
		{
		EDynArray lines = new EDynArray();

		EDynArray fullHier = getFullHierarchy(branch);

        EDynArray viewHier = null;

		int br_ct = fullHier.dcount();

		if (branch_only){
		    viewHier = new EDynArray(branch);
		}
		else {
	        viewHier = getViewHierarchy(branch);
	        // A branch with no authorized hierarchy still shows as its own single row.
	        if ("".equals(viewHier.toString())) {
	        	viewHier.set(1,branch);
	        }
		}

		//set the branchLoc only when we have a field key that contains the branch index as an am_pos
		int branchLoc = -1;
		for (int index = 0; index < display_fields.length; index++)
			{
			if (display_fields[index].am_pos == terr_attb)
				{
				branchLoc = index + 1;
				break;
				}
			}
		if (branchLoc > 0)
			{
			//Setting the branch index where it belongs to make sure we have all of
			//the field keys for the index.
			int count = viewHier.dcount();
			for (int index = 1; index <= count; index++)
				{
				String curBranch = viewHier.toString(index);
				lines.set(index, branchLoc, curBranch);
				}
			}

        // The hierarchy is walked from the last entry to the first, so the branch's own data (j ==
        // 1) is written last and overrides inherited values on row 1.
        for (int j=br_ct; j>0; j--)
            {
            String brch = fullHier.toString(j);

            int offs = viewHier.locate(brch, 1);
            // In branch-only mode every level is merged into row 1 instead of the rows of the view
            // hierarchy.
            if (branch_only){
            	offs = 1;
            }
            setDisplayData(display_fields, brch, lines, offs, (j == 1), (j != 1), branch);
            }

		return lines;
		}

	protected void setDisplayData(FieldKey[] display_fields, String branch,
			EDynArray data, int am, boolean is_branch, boolean is_hierarchy, String branch2)
		{
		this.setDisplayData(display_fields, branch, data, am, is_branch, is_hierarchy);

		}

	protected void setDisplayData(FieldKey[] display_fields, String branch,
									EDynArray data, int am, boolean is_branch, boolean is_hierarchy)
        {
        int key_ct = display_fields.length;
        int br_pos = getBranchPos(branch);

        for (int j=0; j<key_ct; j++)
            {
            String value;
            FieldKey key = display_fields[j];
            if (key.am_pos == terr_attb)
                { // Stuff in the branch if they want it.  This should only happen for non-hierarchy
                  // display mode since otherwise we won't know the list of branches in the hierarchy.
                value = branch;
                }
            else if (br_pos > 0)
                {
                value = getField(br_pos, display_fields[j]);
                }
            else
                value = "";
            // Only set if there is something to display
            if ( value.equals( "" ) == false )
                {
                int vm = j + 1;
                value = Tools.lower( value );

                // offs is 0 when the level is not in the view hierarchy; that level then only
                // feeds row 1 through is_hierarchy.
                if ( am >= 1 )
                    {
                    data.set( am, vm, value );
                    if ( is_branch && key.am_pos != terr_attb )
                        {
                        // Subvalue 3 set to "1" marks a value as held by the branch itself rather
                        // than inherited.
                        data.set( am, vm, 3, "1" );
                        }
                    }
                if ( is_hierarchy )
                    {
                    data.set( 1, vm, value );
                    }
                }
            }
        }

	/** Read the branch hierarchy information from the backend.
	 * <p>
	 * This information details how branch data is separate
	 * for different logged in users.
	 * <p>
	 * The hierarchies are cached in the static data manager and only
	 * read from the backend if they are not already there.
	 */
	private void readHierarchies()
		{
		if (authedHierarchies == null)
			{
			authedHierarchies = (Hashtable<String, EDynArray>)
									StaticDataManager.getData("BRANCH.HIERARCHIES.AUTHED");
			fullHierarchies = (Hashtable<String, EDynArray>)
								StaticDataManager.getData("BRANCH.HIERARCHIES.FULL");

			// If either cache is missing, both tables are reloaded from the backend together so
			// that they stay consistent.
			if (authedHierarchies == null || fullHierarchies == null)
				{
				EDynArray authedData, fullData;
				boolean loaded = false;
				try
					{
					EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.HIER", 2);
					subr.call();
					authedData = new EDynArray(subr.getArg(0));
					fullData = new EDynArray(subr.getArg(1));
					loaded = true;
					}
				catch (SessionException e)
					{
					LOGGER.error("Error encountered while calling JAVA.GET.HIER.", e);
					authedData = new EDynArray();
					fullData = new EDynArray();
					}
				authedHierarchies = new Hashtable<String, EDynArray>();
				fullHierarchies = new Hashtable<String, EDynArray>();

				//Put all of the authed branch hierarchies into level 2 of the EDynArray with the key in level 1.
				int ct = authedData.dcount(1);
				for (int j=1; j<=ct; j++)
					{
					String key = authedData.toString(1,j);
					// Each row holds the key in attribute 1 and the hierarchy list in attribute 2
					// at the same value position j.
					authedHierarchies.put(key, authedData.raise(2,j,2));
					}

				//Put the rest of the branch hierarchies into level 2 of the EDynArray with the key in level 1.
				ct = fullData.dcount(1);
				for (int j=1; j<=ct; j++)
					{
					String key = fullData.toString(1,j);
					fullHierarchies.put(key, fullData.raise(2,j,2));
					}

				//Add the new branch hierarchies to the static data manager to be accessed later.
				if (loaded)
					{
					StaticDataManager.setData("BRANCH.HIERARCHIES.AUTHED", authedHierarchies, true, true);
					StaticDataManager.setData("BRANCH.HIERARCHIES.FULL", fullHierarchies, true, true);
					}
				}

			}
		}

	/** Returns a dynamic array representing the branch hierarchy for the
	 *  input branch that the user is allowed to see.  The header of this
	 *  array list the branches, orderd from the highest branch down to the
	 *  first branch specified
	 */
	public EDynArray getViewHierarchy(String branch)
		{
		if (authedHierarchies == null)
			{
			readHierarchies();
			}

		EDynArray result = authedHierarchies.get(branch);
		if (result == null)
			{
			result = new EDynArray();
			}

		// A clone is returned because the tables are shared through the static data manager.
		return result.clone();
		}

	/** Returns a dynamic array representing the full
	 *  branch hierarchy for the input branch, ordered
	 *  from the highest branch down to the first branch
	 *  specified
	 */
	public EDynArray getFullHierarchy(String branch)
		{
		if (authedHierarchies == null)
			{
			readHierarchies();
			}

		EDynArray result = fullHierarchies.get(branch);
		if (result == null)
			{
			result = new EDynArray();
			}

		return result.clone();
		}

	@Override
	public void ignoreChanges()
		{
		super.ignoreChanges();

		// The check for null covers a call from the superclass constructor, which runs before
		// include_branches is assigned.
		if (include_branches != null)
			include_branches.clear();
		}

	/** Returns true if the specified branch or territory
	 * is one that a user is allowed to edit, false otherwise.
	 * @param branch a branch or territory to test
	 * @return true if the branch or territory is editable.
	 */
	public boolean isUserEditable(String branch)
		{
		if (BranchTerritoryList.isBranch(branch))
			{
			return BranchTerritoryList.isBranchAuthorized(branch);
			}
		else
			{
			// Territories are checked at authorization level 3.
			return BranchTerritoryList.isTerritoryAuthorized(branch,3);
			}
		}

	@Override
	public String toString()
		{
		return getClass() + " - " + new_rec;
		}

	/* Maps a branch to the hierarchy of branches and territories
	 * whose data will display for that branch when in Hierarchy
	 * view mode, limited to what the current user is authorized to see.
	 */
	protected Hashtable<String, EDynArray> authedHierarchies;

    /**
     * Maps a branch to the full hierarchy of branches and
     * territories whose data will display for that branch.  This
     * includes data that the current user won't necessarily have
     * security access to.
     */
    protected Hashtable<String, EDynArray> fullHierarchies;


    /** Contains a list of branches for which callers have requested use of hierarchy data.
     */
    protected ArrayList<String> include_branches;

    /** Cached list of every branch found in the full hierarchies.
     */
    protected EDynArray fullBranchList = null;

	private EventListenerList dataListenerList = new EventListenerList();

    protected char file_type;

	protected int terr_attb;

	protected String[] branch_list;

	protected String hier_branch;

	protected BranchatedFile(String file_code, char file_type,
								int terr_list_pos, String id, EDynArray base_rec,
									boolean new_item, boolean view_only)
		{
		super(file_code);
		this.file_type = file_type;
		terr_attb = terr_list_pos;
		include_branches = new ArrayList<String>();

		setValue(id, base_rec, new_item, view_only);
		}

	private static final Logger LOGGER = Logger.getLogger(BranchatedFile.class);

	}
