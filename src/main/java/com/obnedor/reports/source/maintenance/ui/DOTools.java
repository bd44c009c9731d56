package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.reports.source.maintenance.Source;
import com.obnedor.table.MenuTableDialog;

/**
 * Static helpers for choosing and showing the link paths between files. The class cannot be
 * instantiated.
 */
public class DOTools
{
	private DOTools()
	{
		
	}
	
	/**
	 * Returns file path and dictionary path in a data array
	 * 
	 * The result is empty if there is an error or the user cancels a selection
	 *  d#1 = filePath
	 *  d#2 = dictionary path
	 * 
	 * @param parent	parent content pane
	 * @param fromFile	originating file id
	 * @param toFile	destination file id
	 * @return			See above for definition
	 */
	public static EDynArray getLinkPath(ContentPane parent, String fromFile, String toFile)
	{
		EDynArray e = new EDynArray();
		
		// get linking file information from subroutine call
		EDynArray links = getFileLinks(fromFile, toFile);
		if (links == null)
		{
			EclipseOptionPane.showErrorMessage("ee1", parent, "Unable to find the linking path from: " + fromFile + " to: " + toFile);
			return e;
		}
		
		// Each path is stored value-mark separated and is raised one level so it can be indexed by
		// path number.
		EDynArray filePath = links.get(1).raise(1);
		EDynArray dictPath = links.get(2).raise(1);
		
		EDynArray dispFilePath = new EDynArray(filePath);
		// dispFilePath is not read after this point.
		dispFilePath.change("\u00fd", "=>");
		
		// create select box data in a dyn
		int fCount = filePath.dcount();
		EDynArray fids = new EDynArray();
		for (int i = 1; i <= fCount; i++)
		{
			fids.set(1, i, filePath.toString(i).replaceAll("\u00fd", " => "));
		}
		
		MenuTableDialog md = new MenuTableDialog(parent, fids, fids);
		md.setTitle("Select File Path");
		md.showDialog();
		String id = md.getSelectedID();
		if (id.equals(""))
			return e;
		
		// Create second menu for each link to select the correct linking dictionary
		// if the selected path is more than one level
		int pos = fids.locate(id, 1, 0);
		if (pos > 0)
		{
			e.set(1, filePath.get(pos));
			
			EDynArray dictIDs = dictPath.get(pos).raise(1);
			EDynArray dFpaths = filePath.get(pos).raise(1);
			System.out.println("paths = " + dFpaths);
			int ct = dictIDs.dcount();
			EDynArray selectedDicts = new EDynArray();
			
			// One dictionary is chosen per hop. A path of N files gives N-1 hops, and the title
			// joins file i to file i+1. Cancelling any choice discards the whole selection.
			for (int i = 1; i <= ct; i++)
			{
				EDynArray dids = dictIDs.get(i);
				md = new MenuTableDialog(parent, dids, dids);
				md.setTitle("Select Linking Dictionary For : " + dFpaths.toString(i) + " => " + dFpaths.toString(i + 1));
				md.showDialog();
				
				String did = md.getSelectedID();
				if (did.equals(""))
					return new EDynArray();
				
				selectedDicts.set(1, i, did);
			}
			
			e.set(2, selectedDicts);
		}
		
		
		return e;
	}

	
	/**
	 * Returns a list of file ids that link fromFile to toFile
	 * @param fromFile
	 * @param toFile
	 * @return			fileData, or null if the subroutine reports an error
	 *                  fileData.d#1 - 1D file path
	 *                  fileData.d#1.d#N - Multi D value if multiple files
	 *                  fileData.d#2 - Link dictionaries
	 *                  fileData.d#2.d#N.s#N - List of possible link path
	 */
	public static EDynArray getFileLinks(String fromFile, String toFile)
	{	
		EDynArray fileData = new EDynArray();
		
		EclipseSubroutine sub = new EclipseSubroutine("DICT.GET.FILE.LINKS", 6);
		sub.setArg(0, fromFile);
		sub.setArg(1, toFile);
		
		try
		{
			sub.call();
			fileData.set(1, Tools.lower(sub.getArg(2)));
			fileData.set(2, Tools.lower(sub.getArg(3)));
			
			String errMsg = sub.getArg(5);
			if (errMsg.equals(""))
			{
				return fileData;
			}
			else
			{
				return null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return fileData;
		}
	}
	
	
	/**
	 * Lets the user pick the link path for the selected row of the link table. A single-level
	 * path shows its linking dictionary; a multi-level path is marked as such and its
	 * intermediate files and dictionaries are stored as additional row data.
	 * @param table		link table to edit
	 * @param parent	parent content pane
	 */
	public static void editMultiLevelFile(LinkTable table, ContentPane parent)
	{
		int row = table.getLinkTable().getSelectedRow();
		
		if (row < 0)
			return;
		
		EDynArray result = getLinkPath(parent, table.getLinkTable().getIDValueAt(row, 0),
									   table.getLinkTable().getIDValueAt(row, 1));
		if (result == null)
			return;
		if (result.toString().equals(""))
			return;
		
		EDynArray filePath = result.get(1);
		EDynArray dictPath = result.get(2);
		
		// Two files or fewer means a direct link, so the single chosen dictionary is placed in
		// column 3.
		if (filePath.dcount(1) <= 2)
		{
			table.getLinkTable().setValueAtAbsolute(dictPath.toString(1, 1), row, 3);
			return;
		}
		else
			table.getLinkTable().setValueAtAbsolute("**Multi-Level**", row, 3);
		
		// remove the start and end files from the path
		filePath.delete(1, 1);
		
		int ct = filePath.dcount(1);
		if (ct > 1)
			filePath.delete(1, ct);
		
		// set columns
		table.getLinkTable().setAdditionalData("FILE_PATH", filePath.lower(1), row);
		table.getLinkTable().setAdditionalData("DICT_PATH", dictPath.lower(1), row);
	}
	
	/**
	 * views remote linkage information
	 * @param src
	 * @param parent
	 * @param pos			pos of the association in the dobj
	 */
	public static void viewRemoteLinkage(Source src, ContentPane parent, int pos)
	{
		EDynArray files = src.getEField(14, pos);
		EDynArray dicts = src.getEField(15, pos);
		
		// Starts with the link's two end files and its first dictionary. The extra files are
		// inserted in reverse order at position 2, so they end up in their original order between
		// the two ends.
		EDynArray tfiles = new EDynArray(files.toString(1,1,1) + "\u00fd" + files.toString(1,1,2));
		EDynArray tdicts = dicts.get(1,1,1);
		
		// consolidate any extra linkage information
		EDynArray xtraFiles = src.getEField(18, pos);
		EDynArray xtraDicts = src.getEField(19, pos);
		
		int ct = xtraFiles.dcount(1,1);
		for (int i = ct; i > 0; i--)
			tfiles.insert(1,2,xtraFiles.toString(1,1,i));
		
		ct = xtraDicts.dcount(1, 1);
		for (int i = ct; i > 0; i--)
			tdicts.insert(1, 1, xtraDicts.toString(1, 1, i));
		
		String html = "<html>";
		ct = tfiles.dcount(1);
		for (int i = 1; i <= ct; i++)
		{
			html += "<b><font color = blue>" + tfiles.toString(1,i) + "</b></font>";
			if (!tdicts.toString(1, i).equals(""))
				html += " -> <font color= green>" + tdicts.toString(1, i) + "</font>";
			if (i < ct)
				html += " -> ";
		}
		html += "</html>";
		
		EclipseOptionPane.showMessageDialog("info", parent, html);
	}
}
