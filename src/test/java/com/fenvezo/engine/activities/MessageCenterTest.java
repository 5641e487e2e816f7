package com.fenvezo.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ManagementServer;

/**
 * The message center with the server's messages: open one (marked read), mark one unread, delete one after
 * confirming, mark all read, delete all; a message arriving while it shows appears in it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	@Test
	public void messagesAreOpenedMarkedAndDeleted() throws Exception {
		final ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		MainActivity main = Enrolled.enroll(server).get();
		final String computer = server.awaitComputer(0);
		server.queueMessage(computer, "First", "One", 0);
		server.queueMessage(computer, "Second", "Two", 0);
		final int last = server.queueMessage(computer, "Third", "Three", 0);
		main.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.awaitReport(computer, last, 0) != null, 30000));
		ShadowLooper.idleMainLooper();

		shadowOf(main).clickMenuItem(Menu.FIRST + 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
		ListView list = (ListView) center.findViewById(R.id.MessagesListView);
		TextView counter = (TextView) center.findViewById(R.id.MessagesUnreadCountTextView);
		assertEquals(counted(center, 3, 3), counter.getText().toString());

		// Opened: shown and marked read.
		shadowOf(list).performItemClick(0);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("First", shadowOf(shown).getTitle().toString());
		assertEquals("One", shadowOf(shown).getMessage().toString());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(counted(center, 3, 2), counter.getText().toString());

		// Marked unread from its menu: no other dialog follows.
		Dialog menu = contextMenu(list, 0, R.string.MessagesMarkAsUnread);
		assertEquals(counted(center, 3, 3), counter.getText().toString());
		assertEquals(menu, ShadowDialog.getLatestDialog());

		// Deleted after confirming.
		contextMenu(list, 1, R.string.MessagesDeleteMessage);
		confirm(center, R.string.MessagesDeleteMessageConfirmationOne);
		assertEquals(counted(center, 2, 2), counter.getText().toString());

		center.findViewById(R.id.MessagesMarkAllAsReadButton).performClick();
		confirm(center, R.string.MessagesMarkAllAsReadConfirmation);
		assertEquals(counted(center, 2, 0), counter.getText().toString());

		center.findViewById(R.id.MessagesDeleteAllButton).performClick();
		confirm(center, R.string.MessagesDeleteMessageConfirmationAll);
		assertEquals(counted(center, 0, 0), counter.getText().toString());
		assertEquals(View.VISIBLE, center.findViewById(R.id.MessagesNoMessagesPane).getVisibility());

		// A message arriving now shows in the open message center.
		server.queueMessage(computer, "Fourth", "Four", 0);
		main.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> counted(center, 1, 1).equals(counter.getText().toString()), 30000));
		assertEquals(View.VISIBLE, list.getVisibility());
		server.stop();
	}

	private static String counted(MessageCenterActivity center, int messages, int unread) {
		return center.getString(R.string.MessagesMessagesOf).replace("{i1}", String.valueOf(messages)).replace("{i2}", String.valueOf(unread));
	}

	/** Long-presses the row and picks the item of its context menu, which it returns. */
	private static Dialog contextMenu(ListView list, int position, int item) {
		list.getChildAt(position).performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		String wanted = list.getContext().getString(item);
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (wanted.equals(String.valueOf(items.getItemAtPosition(i)))) {
				shadowOf(items).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return menu;
			}
		}
		throw new AssertionError("no [" + wanted + "] in the context menu");
	}

	private static void confirm(MessageCenterActivity center, int message) {
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(center.getString(message), shadowOf(confirmation).getMessage().toString());
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
