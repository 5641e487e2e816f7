/*
 * Shows the stored messages in a list and keeps three copies of each message's read state in step:
 * the MessagesDB rows, the TemMessage objects held by the adapter, and the row views reached
 * through their view holders. Tapping a row opens the message and marks it read. A long press
 * opens a context menu to mark read, mark unread or delete, and two buttons act on every message
 * after a confirmation dialog. Each change ends with refreshUnreadCount, which rebuilds the
 * summary text from the adapter's counts, so the adapter must be updated before that call.
 */
package com.fenvezo.engine.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.TemMessage;
import com.fenvezo.engine.sqlite.MessagesDB;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.LinearMessagesAdapter;
import com.fenvezo.engine.ui.NavBarable;
import com.fenvezo.engine.ui.Navbar;
import com.fenvezo.engine.ui.NavbarElement;

import java.util.List;

public class MessageCenterFragment extends Fragment implements NavBarable {

	/**
	 * Source of the rows and of the total and unread counts in the summary text; it is created in
	 * onCreateView, so refresh and every listener rely on that having run first.
	 */
	private LinearMessagesAdapter linearMessagesAdapterAdapter;
	private ListView messagesListView;
	private LinearLayout messagesNoMessagesPane;
	private TextView messagesUnreadCountTextView;
	private Button messagesMarkAllAsReadButton;
	private Button messagesDeleteAllButton;

	/**
	 * Context menu labels; the array index doubles as the menu item id and order, and the switch
	 * below maps 0 to mark read, 1 to mark unread and 2 to delete, so reordering this array
	 * changes what each item does.
	 */
	private static int[] menuItems = 
		new int[]{
			R.string.MessagesMarkAsRead,
			R.string.MessagesMarkAsUnread,
			R.string.MessagesDeleteMessage};

	/**
	 * Holds the most recently built confirmation dialog; each No button dismisses whatever this
	 * field refers to at that moment, and showMessageDialog checks whether it is still showing.
	 */
	private AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.message_center_fragment, container, false);

		messagesListView = (ListView) rootView.findViewById(R.id.MessagesListView);

		messagesListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The clicked position is resolved through the adapter, so the row and its message
				// stay paired only while this adapter backs the list.
				Object obj = linearMessagesAdapterAdapter.getItem(position);
				final TemMessage msg = (TemMessage) obj;

				showMessageDialog(msg.getId(), msg.getTitle(), msg.getMessage());

				FancyNotifications.cancelAll(getActivity());

				// The read flag goes to the database, then the row's view holder is restyled and
				// the in-memory message updated, so the row looks read at once without reloading
				// the adapter.
				MessagesDB.markAsRead(getActivity(), msg.getId(), true);
				LinearMessagesAdapter.LinearMessageViewHolder viewHolder = (LinearMessagesAdapter.LinearMessageViewHolder) view.getTag();
				LinearMessagesAdapter.markAsRead(viewHolder, true);
				msg.setRead(true);

				refreshUnreadCount();
			}
		});

		messagesNoMessagesPane = (LinearLayout) rootView.findViewById(R.id.MessagesNoMessagesPane);
		// Starts hidden; only refresh or a deletion that empties the store makes the empty-state
		// pane visible.
		messagesNoMessagesPane.setVisibility(View.GONE);

		linearMessagesAdapterAdapter = new LinearMessagesAdapter(getActivity());

		messagesListView.setAdapter(linearMessagesAdapterAdapter);

		messagesListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

				contextMenu.setHeaderTitle(getString(R.string.MessageMessage));

				// Items are rebuilt on every long press, each with its own click listener, and
				// each item id is the array index i, which the switch reads back.
				for (int i = 0; i < menuItems.length; i++) {
					MenuItem item = contextMenu.add(Menu.NONE, i, i, menuItems[i]);
					item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							FancyNotifications.cancelAll(getActivity());

							AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
							final int position = info.position;
							final TemMessage message = (TemMessage) linearMessagesAdapterAdapter.getItem(position);
							int menuItemIndex = menuItem.getItemId();
							View view = info.targetView;

							// For ids 0 and 1 the expression menuItemIndex == 0 is true for mark
							// read and false for mark unread, and that one value goes to the
							// database, the message and the view.
							switch(menuItemIndex) {
								case 0:
								case 1:
									MessagesDB.markAsRead(getActivity(), message.getId(), menuItemIndex == 0);
									message.setRead(menuItemIndex == 0);
									Object tag = null;
									// The break inside the if leaves the switch after a successful
									// restyle; control reaches the warning only when the target
									// view is missing or its tag is not a view holder, and in that
									// case the summary text is not refreshed.
									if (view != null) {
										tag = view.getTag();
										if (tag instanceof LinearMessagesAdapter.LinearMessageViewHolder) {
											LinearMessagesAdapter.LinearMessageViewHolder holder = (LinearMessagesAdapter.LinearMessageViewHolder) tag;
											LinearMessagesAdapter.markAsRead(holder, menuItemIndex == 0);
											refreshUnreadCount();
											break;
										}
									}
									Log.w("[TEM]", "[MessageCenterScreen] Could not mark view [" + view + "] with tag [" + tag + "] ");
									break;

								case 2:
									// Non-cancelable confirmation, so only Yes or No closes it;
									// the message and position to delete are captured in final
									// locals when the menu item is chosen.
									alertDialog = new AlertDialog.Builder(getActivity())
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(R.string.MessagesDeleteMessage)
										.setMessage(R.string.MessagesDeleteMessageConfirmationOne)
										.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												// The deletion returns the messages still stored;
												// null or an empty list switches to the empty state,
												// otherwise only the row at the captured position is
												// removed from the adapter.
												List<TemMessage> result = MessagesDB.deleteAndGetAllMessages(getActivity(), message);
												if (result == null || result.size() == 0) {
													messagesNoMessagesPane.setVisibility(View.VISIBLE);
													messagesDeleteAllButton.setEnabled(false);
													messagesMarkAllAsReadButton.setEnabled(false);
													messagesListView.setVisibility(View.GONE);
												} else
													linearMessagesAdapterAdapter.removeMessage(position);
												refreshUnreadCount();
											}
										})
										.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												alertDialog.dismiss();
											}
										})
										.setCancelable(false)
										.show();
									break;
							}

							return true;
						}
					});
				}
			}
		});

		messagesUnreadCountTextView = (TextView) rootView.findViewById(R.id.MessagesUnreadCountTextView);

		messagesMarkAllAsReadButton = (Button) rootView.findViewById(R.id.MessagesMarkAllAsReadButton);
		// The bulk buttons get their listeners only when the layout contains them.
		if (messagesMarkAllAsReadButton != null)
			messagesMarkAllAsReadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					alertDialog = new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.MessagesMarkAllAsRead)
						.setMessage(R.string.MessagesMarkAllAsReadConfirmation)
						.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Database first, then the adapter's copies, then the summary text
								// that reads its counts from the adapter.
								MessagesDB.markAllAsRead(getActivity(), true);
								linearMessagesAdapterAdapter.markAllAsRead(true);
								refreshUnreadCount();
							}
						})
						.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								alertDialog.dismiss();
							}
						})
						.setCancelable(false)
						.show();
				}
			});

		messagesDeleteAllButton = (Button) rootView.findViewById(R.id.MessagesDeleteAllButton);
		if (messagesDeleteAllButton != null)
			messagesDeleteAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					alertDialog = new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.MessagesDeleteAllMessages)
						.setMessage(R.string.MessagesDeleteMessageConfirmationAll)
						.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Clears both the store and the adapter, then switches to the same
								// empty state used when a single deletion leaves nothing.
								MessagesDB.clearAllMessages(getActivity());
								linearMessagesAdapterAdapter.clearAll();

								messagesNoMessagesPane.setVisibility(View.VISIBLE);
								messagesDeleteAllButton.setEnabled(false);
								messagesMarkAllAsReadButton.setEnabled(false);
								messagesListView.setVisibility(View.GONE);

								refreshUnreadCount();
							}
						})
						.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								alertDialog.dismiss();
							}
						})
						.setCancelable(false)
						.show();
				}
			});

		// Fills the summary text once the adapter exists; after this the handlers and refresh keep
		// it current.
		refreshUnreadCount();

		return rootView;
	}

	private void refreshUnreadCount() {
		// The format string carries the placeholders {i1} for the total and {i2} for the unread
		// count; with 5 messages of which 2 are unread, {i1} becomes 5 and {i2} becomes 2.
		String format = getString(R.string.MessagesMessagesOf);

		format = format.replace("{i1}", String.valueOf(linearMessagesAdapterAdapter.getCount()));
		format = format.replace("{i2}", String.valueOf(linearMessagesAdapterAdapter.getUnreadCount()));

		messagesUnreadCountTextView.setText(format);
	}

	/**
	 * Reloads the screen from the database: the stored message count chooses between the list with
	 * enabled buttons and the empty pane with disabled buttons, then the adapter reloads before
	 * the summary text is rebuilt, because that text reads the adapter's counts.
	 */
	public void refresh() {
		if (MessagesDB.getMessageCount(getActivity()) == 0) {
			messagesNoMessagesPane.setVisibility(View.VISIBLE);
			messagesDeleteAllButton.setEnabled(false);
			messagesMarkAllAsReadButton.setEnabled(false);
			messagesListView.setVisibility(View.GONE);
		} else {
			messagesListView.setVisibility(View.VISIBLE);
			messagesDeleteAllButton.setEnabled(true);
			messagesMarkAllAsReadButton.setEnabled(true);
			messagesNoMessagesPane.setVisibility(View.GONE);
		}

		linearMessagesAdapterAdapter.refresh();
		refreshUnreadCount();
	}

	@Override
	public void addNavbar(NavbarElement[] navbarElements) {
		Navbar.navbarMe(getActivity(), navbarElements);
	}

	/**
	 * Prepares and shows the Message Viewer Dialog.
	 *
	 * @param id the identification of the message
	 * @param title the title of the message
	 * @param message the description
	 */
	public void showMessageDialog(long id, String title, String message) {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);

		// Dialog id 1 is dismissed through DialogController only when the field's confirmation
		// dialog is showing; the message is then marked read in the database and dialog 1 is shown
		// with the title and message in its arguments.
		if (alertDialog != null && alertDialog.isShowing())
			DialogController.dismissDialog(getActivity(), 1);

		MessagesDB.markAsRead(getActivity(), id, true);
		DialogController.showDialog(getActivity(), 1, arguments);
	}
}
