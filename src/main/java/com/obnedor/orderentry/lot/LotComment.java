package com.obnedor.orderentry.lot;

/**
 * Holds one comment's code and text, plus an optional link to the parent product line; the
 * two-argument constructor leaves that link null.
 */
public class LotComment {
	
	/** Comment Code */
	private String commentID;
	/** Comment Text */
	private String commentText;
	/** Used as a link the the parent Product Number in the table. */
	private String pnLdid;
	
	/**
	 * Common constructor for an object of type Lot Comment.
	 * 
	 * @param commentID The ID of the Comment
	 * @param text The comment text
	 */
	public LotComment(String commentID, String text) {
		this.commentID = commentID;
		this.commentText = text;
	}
	
	/**
	 * Common constructor for an object of type Lot Comment.
	 * 
	 * @param commentID The ID of the Comment
	 * @param text The comment text
	 * @param pnLdid The parent Product Number Ldid linked to this comment
	 */
	public LotComment(String commentID, String text, String pnLdid) {
		this.commentID = commentID;
		this.commentText = text;
		this.pnLdid = pnLdid;
	}

	/**
	 * Returns the Comment ID of this commnet
	 * @return commentID
	 */
	String getCommentID() {
		return commentID;
	}

	/** 
	 * Sets the Comment ID of this comment
	 * @param commentID the Comment id to set
	 */
	void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	/**
	 * Returns the text of the comment
	 * @return the comment text
	 */
	String getCommentText() {
		return commentText;
	}

	/** 
	 * Sets the text that makes up the body of the comment
	 * @param commentText the text to set
	 */
	void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getPnLdid() {
		return pnLdid;
	}

	public void setPnLdid(String pnLdid) {
		this.pnLdid = pnLdid;
	}
}
