/*
 * Mutable holder for one message record: id, type, creation time, read flag, title and text. It
 * also provides toString and equality by content.
 */
package com.fenvezo.engine.lib;

public class TemMessage
{
	/**
	 * Values meant for setType. Nothing here checks that type is one of them.
	 */
	public static final String	TYPE_ACTION	= "action";
	public static final String	TYPE_COMPLETION	= "completion";

	private long _id;
	private String type;
	private long creationTime;
	private boolean read;
	private String title;
	private String message;

	public void setId(long id)
	{
		_id = id;
	}

	public long getId()
	{
		return _id;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// creationTime is left out of the text.
		sb.append("[id=").append(_id).append(", type=").append(type).append(
				", read=").append(read).append(", title=").append(title).append(
				", message=").append(message).append("]");
		return sb.toString();
	}

	public boolean equals(Object object)
	{
		if (object instanceof TemMessage)
		{
			TemMessage that = (TemMessage) object;
			// Two messages are equal when their titles and their messages match, with two nulls
			// counting as a match. Id, type, time and the read flag are ignored. The single &
			// evaluates both comparisons.
			return (that.title == null && this.title == null || that.title != null
					&& that.title.equals(title))
					& (that.message == null && this.message == null || that.message != null
							&& that.message.equals(message));
		}
		return false;
	}
}
