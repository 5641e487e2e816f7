package com.fenvezo.engine.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvezo.engine.lib.TemMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The message store behind the message center.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesDBTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static TemMessage message(String title, long time) {
		TemMessage m = new TemMessage();
		m.setType(TemMessage.TYPE_ACTION);
		m.setTitle(title);
		m.setMessage("Body of " + title);
		m.setCreationTime(time);
		return m;
	}

	@Test
	public void addListMarkReadDeleteAndClear() {
		assertTrue(MessagesDB.insertMessage(context, message("first", 1000)));
		assertTrue(MessagesDB.insertMessage(context, message("second", 2000)));
		List<TemMessage> all = MessagesDB.getAllMessages(context);
		assertEquals(2, all.size());
		assertFalse(all.get(0).isRead());

		long firstId = all.get(0).getId();
		assertTrue(MessagesDB.markAsRead(context, firstId, true));
		all = MessagesDB.getAllMessages(context);
		assertTrue(all.get(0).isRead());
		assertFalse(all.get(1).isRead());

		assertTrue(MessagesDB.markAllAsRead(context, true));
		assertTrue(MessagesDB.getAllMessages(context).get(1).isRead());

		List<TemMessage> left = MessagesDB.deleteAndGetAllMessages(context, all.get(0));
		assertEquals(1, left.size());
		assertEquals("second", left.get(0).getTitle());

		assertTrue(MessagesDB.clearAllMessages(context));
		assertEquals(0, MessagesDB.getMessageCount(context));
	}

	@Test
	public void repeatingTheNewestMessageMarksItUnreadInsteadOfAddingARow() {
		MessagesDB.insertMessage(context, message("same", 1000));
		long id = MessagesDB.getAllMessages(context).get(0).getId();
		MessagesDB.markAsRead(context, id, true);

		assertTrue(MessagesDB.insertMessage(context, message("same", 5000)));
		List<TemMessage> all = MessagesDB.getAllMessages(context);
		assertEquals(1, all.size());
		assertFalse(all.get(0).isRead());
		assertEquals(5000, all.get(0).getCreationTime());
	}
}
