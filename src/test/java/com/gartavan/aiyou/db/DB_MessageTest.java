/*
 * Stores messages through the same DB_Message calls the receiving service and the sending chat
 * screen use, then checks what the conversation list, the unread total and the per-chat query
 * return. logIn inserts a user row for ME before each test, and closeDb calls AppHost.endProcess
 * after each test.
 */
package com.gartavan.aiyou.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartavan.aiyou.AppHost;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.chat.MessageListInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Messages stored as the service (received) and the chat screen (sent) store them, read back as
 * the conversation list, the tab badge and the chat screen read them.
 */
@RunWith(RobolectricTestRunner.class)
public class DB_MessageTest {

	/**
	 * ME is the account logIn inserts. PEER_A and PEER_B are the two conversation partners the
	 * tests write messages for.
	 */
	private static final long ME = 500001;
	private static final long PEER_A = 600002;
	private static final long PEER_B = 600003;

	@Before
	public void logIn() {
		JsonOneSelfUserInfo.BasicsMySelefUserInfo me = new JsonOneSelfUserInfo.BasicsMySelefUserInfo();
		me.id = ME;
		me.state = 1;
		DB_MyUsers.insertUser(me);
	}

	@After
	public void closeDb() throws Exception {
		AppHost.endProcess();
	}

	/** As AbaoYuaiService stores an incoming "text" message. */
	private static void receive(long peer, long msgId, String text) {
		long now = System.currentTimeMillis();
		// receive and send pass the same MessageBody arguments except the fourth and seventh (1
		// here, 0 in send), and each stores the body through a different DB_Message method.
		DB_Message.CreateMessage(new MessageBody(msgId, now, now, 1, peer, text, 1, null, 0, 0));
	}

	/** As ChattingActivity.sendTextMessage stores an outgoing one. */
	private static void send(long peer, long msgId, String text) {
		long now = System.currentTimeMillis();
		DB_Message.sendMessageCreateMessage(new MessageBody(msgId, now, now, 0, peer, text, 0, null, 0, 0));
	}

	@Test
	public void conversationListHasOneRowPerPeerWithLastMessageAndUnreadCount() {
		send(PEER_A, 1, "hi");
		receive(PEER_B, 2, "hello");
		receive(PEER_A, 3, "fine");
		receive(PEER_A, 4, "and you?");

		// PEER_A has one sent message and two received ones, and its newest is "and you?". PEER_B
		// has one received message. The expected order puts PEER_A first because its last message
		// was stored after PEER_B's.
		List<MessageListInfo> list = DB_Message.getChatMainList();
		assertEquals(2, list.size());
		assertEquals(PEER_A, list.get(0).userID);
		assertEquals("and you?", list.get(0).msg_body);
		// The count is 2, not 3, so the test expects the sent "hi" not to count as unread; the
		// total of 3 is 2 for PEER_A plus 1 for PEER_B.
		assertEquals(2, list.get(0).count);
		assertEquals(PEER_B, list.get(1).userID);
		assertEquals(1, list.get(1).count);
		assertEquals(3, DB_Message.getMessageNotReadCount());
	}

	@Test
	public void openingAChatMarksOnlyThatPeerRead() {
		receive(PEER_A, 3, "fine");
		receive(PEER_B, 2, "hello");

		// Only PEER_A's unread message is cleared here, so the expected total is PEER_B's single
		// one.
		DB_Message.UpdateMsgStateAlreadRead(PEER_A);

		assertEquals(1, DB_Message.getMessageNotReadCount());
		for (MessageListInfo info : DB_Message.getChatMainList()) {
			assertEquals(info.userID == PEER_A ? 0 : 1, info.count);
		}
	}

	@Test
	public void clearingAChatRemovesItFromTheList() {
		send(PEER_A, 1, "hi");
		receive(PEER_A, 3, "fine");

		DB_Message.deleteMsgList(PEER_A);

		// The test expects null for a cleared chat, not an empty list.
		assertNull(DB_Message.getChatingMsgList(PEER_A));
		assertTrue(DB_Message.getChatMainList().isEmpty());
		assertEquals(0, DB_Message.getMessageNotReadCount());
	}
}
