/*
 * Backs a message list with an in-memory list of TemMessage loaded from MessagesDB. getView reuses
 * row views through a holder object and styles each row by its read flag. Mutators change the
 * in-memory list and notify observers; refresh reloads everything from the database.
 */
package com.fenvezo.engine.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TemMessage;
import com.fenvezo.engine.sqlite.MessagesDB;

import java.util.LinkedList;
import java.util.List;

public class LinearMessagesAdapter extends BaseAdapter {
	private List<TemMessage> displayElements;
	private Context context;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static class LinearMessageViewHolder {
		public LinearLayout rootView;
		public ImageView star;
		public TextView messageTitle;
		public TextView messageCreation;
	}

	/**
	 * CTOR
	 */
	public LinearMessagesAdapter(Context context) {
		this.displayElements = new LinkedList<TemMessage>();
		
		this.context = context;
		
		// No observers exist yet inside the constructor, so the list is loaded without notifying.
		refresh(false);
	}

	@Override
	public int getCount() {
		// Counts what was last loaded or edited here, not the current database contents.
		return displayElements.size();
	}
	
	public int getUnreadCount() {
		int unreadCount = 0;
		for (TemMessage message : displayElements) {
			if (!message.isRead()) {
				unreadCount++;
			}
		}
		return unreadCount;
	}

	@Override
	public Object getItem(int position) {
		return displayElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position stands in for the id, so ids change after removeMessage.
		return position;
	}
	
	/**
	 * Despite its name it only styles a row: unread shows a filled star with bold black text, read
	 * shows an empty star with grey text; both branches set every property because recycled rows
	 * keep their old styling.
	 */
	public static void markAsRead(LinearMessageViewHolder holder, boolean read) {
		if (!read) {
			holder.star.setImageResource(android.R.drawable.star_on);
			holder.messageTitle.setTextColor(Color.BLACK);
			holder.messageTitle.setTypeface(Typeface.DEFAULT_BOLD);
			holder.messageCreation.setTextColor(Color.BLACK);
		} else {
			holder.star.setImageResource(android.R.drawable.star_off);
			holder.messageTitle.setTextColor(0xFF555555);
			holder.messageTitle.setTypeface(Typeface.DEFAULT);
			holder.messageCreation.setTextColor(0xFF555555);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearMessageViewHolder holder;
		// A null convertView means no row can be recycled, so a new one is inflated and its holder
		// is attached as the tag.
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.linear_message_layout, null);
			holder = new LinearMessageViewHolder();
			holder.rootView = (LinearLayout) convertView.findViewById(R.id.LinearMessageRootView);
			holder.star = (ImageView) convertView.findViewById(R.id.LinearMessageStar);
			holder.messageTitle = (TextView) convertView.findViewById(R.id.LinearMessageTitle);
			holder.messageCreation = (TextView) convertView.findViewById(R.id.LinearMessageReceivedDate);
			convertView.setTag(holder);
		} else {
			holder = (LinearMessageViewHolder) convertView.getTag();
		}
		TemMessage message = displayElements.get(position);
		
		markAsRead(holder, message.isRead());
		holder.messageTitle.setText(message.getTitle());
		holder.messageCreation.setText(Misc.formatDate(context, message.getCreationTime()));
		holder.rootView.setBackgroundResource(R.drawable.offers_button);
		
		return convertView;
	}

	synchronized public void removeMessage(int position) {
		// Raises IndexOutOfBoundsException if position is outside 0..getCount()-1.
		displayElements.remove(position);
		notifyDataSetChanged();
	}

	synchronized public void markAllAsRead(boolean read) {
		// Changes only the objects held here; the next refresh replaces them with what MessagesDB
		// returns.
		for (TemMessage message : displayElements) {
			message.setRead(read);
		}
		notifyDataSetChanged();
	}

	synchronized public void clearAll() {
		displayElements.clear();
		notifyDataSetChanged();
	}
	
	public void refresh() {
		this.refresh(true);
	}

	/**
	 * Goes through the database and populates the linear
	 * view with all found messages.
	 */
	private void refresh(boolean notify) {
		// Clearing before addAll leaves exactly the database messages, with no duplicates from an
		// earlier load.
		displayElements.clear();
		displayElements.addAll(MessagesDB.getAllMessages(context));
		
		if (notify) {
			notifyDataSetChanged();
		}
	}
	
	
}
