package com.obnedor.orderentry.lot;

import java.util.ArrayList;

/**
 * Holds the details specific to a comment for Item & PO comments in an Order Entry transaction.
 * 
 */
public class OELotCommentData {

	/** The oid this comment set is associated with */
	private String oid;
	/** The order detail line ID this comment set is associated with */
	private String ldid;

	/** The list of comments used in the transaction */
	private ArrayList<LotComment> commentList;

	/** Constructor to create a new instance of the Comment Detail object */
	public OELotCommentData(String oid, String ldid) {
		// The list starts empty and is handed out directly by getCommentList, so callers may
		// change it.
		commentList = new ArrayList<LotComment>();
		this.oid = oid;
		this.ldid = ldid;
	}

	/**
	 * Adds a comment to the Comment List
	 * 
	 * @param comment
	 *            The comment to add to the list
	 */
	public void addComment(LotComment comment) {
		commentList.add(comment);
	}

	/**
	 * Adds a new comment to the comment list.
	 * 
	 * @param commentID
	 *            The ID of the comment
	 * @param commentText
	 *            The comment text
	 */
	public void addComment(String commentID, String commentText) {
		commentList.add(new LotComment(commentID, commentText));
	}

	/**
	 * Removes a comment from the Comment List
	 * 
	 * @param comment
	 *            The comment to be removed
	 */
	public void removeComment(LotComment comment) {
		// Removal uses LotComment equality, which is not overridden here, so only the same
		// instance is removed.
		commentList.remove(comment);
	}

	/**
	 * Returns the list of comments
	 * 
	 * @return The comment list
	 */
	public ArrayList<LotComment> getCommentList() {
		return commentList;
	}

	public String getLdid() {
		return ldid;
	}

	public void setLdid(String ldid) {
		this.ldid = ldid;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
