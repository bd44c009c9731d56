/*
 * Holds one bulletin board message: its text, an id, an optional date and time window, a group and
 * a sender, along with a plain-text copy of the text. The shorter constructors all delegate to the
 * seven-argument one, filling missing dates and times with null and missing group and sender with
 * empty strings. The plain-text copy is derived once, at construction, through setMessageNoHtml.
 * The id starts empty and is set only through setId.
 */
package com.obnedor.files;

import java.time.LocalDate;
import java.time.LocalTime;

public class BulletinBoardMessage
	{
	private String message;
	private String messageId;
	private LocalDate startDate;
	private LocalDate endDate;
	private LocalTime startTime;
	private LocalTime endTime;
	private String messageGroup;
	private String fromUser;
	private String messageNoHtml;

	public BulletinBoardMessage()
		{
		this("", null, null, null, null, "", "");
		}
	public BulletinBoardMessage(String message)
	{
		this(message, null, null, null, null, "", "");
	}
	public BulletinBoardMessage(String message, LocalDate startDate, LocalDate endDate)
	{
		this(message, startDate, endDate, null, null, "", "");
	}

	/**
	 * A null message throws NullPointerException here, because setMessageNoHtml calls equals on
	 * it.
	 */
	public BulletinBoardMessage(String message, LocalDate startDate, LocalDate endDate, LocalTime startTime, LocalTime endTime,
								String messageGroup, String fromUser) {
		this.message = "";
		this.messageId = "";
		this.message = message;
		this.startDate = startDate;
		this.endDate = endDate;
		this.startTime = startTime;
		this.endTime = endTime;
		this.messageGroup = messageGroup;
		this.fromUser = fromUser;
		setMessageNoHtml(message);
	}

	public String getId()
		{
		return this.messageId;
		}

	public void setId(String id)
		{
		this.messageId = id;
		}

	public String getMessage()
		{
		return this.message;
		}

	/**
	 * Only the raw text changes here, and messageNoHtml keeps its old value until setMessageNoHtml
	 * is called.
	 */
	public void setMessage(String message)
		{
		this.message = message;
		}

	public String getMessageGroup()
		{
		return this.messageGroup;
		}

	public void setMessageGroup(String messageGroup)
		{
		this.messageGroup = messageGroup;
		}

	public String getFromUser()
		{
		return this.fromUser;
		}

	public void setFromUser(String fromUser)
		{
		this.fromUser = fromUser;
		}

	public LocalDate getStartDate()
		{
		return this.startDate;
		}

	public void setStartDate(LocalDate startDate)
		{
		this.startDate = startDate;
		}

	public LocalDate getEndDate()
		{
		return this.endDate;
		}

	public void setEndDate(LocalDate endDate)
		{
		this.endDate = endDate;
		}

	public LocalTime getStartTime()
		{
		return this.startTime;
		}

	public void setStartTime(LocalTime startTime)
		{
		this.startTime = startTime;
		}

	public LocalTime getEndTime()
		{
		return this.endTime;
		}

	public void setEndTime(LocalTime endTime)
		{
		this.endTime = endTime;
		}

	/**
	 * The regex removes each shortest span from '<' to the next '>'. For example,
	 * "<b>Hi</b>&nbsp;there" becomes "Hi&nbsp;there" and then "Hithere", because &nbsp; is deleted
	 * rather than turned into a space. An empty message gives an empty result.
	 */
	public void setMessageNoHtml(String message)
		{
		String noHtml = "";

		if (!message.equals(""))
			{
			// Strip all values surrounded by <> characters
			noHtml = message.toString().replaceAll("\\<.*?>", "");
			// Remove any non breaking spaces
			noHtml = noHtml.replaceAll("&nbsp;", "");
			}
		this.messageNoHtml = noHtml;
		}

	public String getMessageNoHtml()
		{
		return this.messageNoHtml;
		}
	}
