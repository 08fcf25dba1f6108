/*
 * Saves one personal chat and one group chat through the helper's DAOs, closes the helper, opens a
 * new one on the same Robolectric application, and reads both rows back by their indexed fields.
 */
package com.belvizo.androidSqlLite;

import static org.junit.Assert.assertEquals;

import chat.data.ChatContent;
import chat.data.GroupChatData;
import chat.data.PersonalChatData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void keepsPersonalAndGroupChats() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		ChatContent content = new ChatContent();
		content.setTextContent("hello");

		PersonalChatData personal = new PersonalChatData();
		personal.setId("p1");
		personal.setSendId("b");
		personal.setRevId("a");
		// The returned key is ignored; the query below looks the row up by genQuickFindKey("a",
		// "b").
		personal.getQuickFindKey();
		personal.setChatContent(content);
		helper.getPersonalDataDao().createOrUpdate(personal);

		GroupChatData group = new GroupChatData();
		group.setId("g1");
		group.setSendId("a");
		group.setRevGroupId("game");
		group.setChatContent(content);
		helper.getGroupDataDao().createOrUpdate(group);

		helper.close();
		// A new helper shows the rows come from the database, not from the first helper's objects.
		helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		PersonalChatData readPersonal = helper.getPersonalDataDao().queryBuilder().where()
				.eq("quickFindKey", PersonalChatData.genQuickFindKey("a", "b")).queryForFirst();
		assertEquals("hello", readPersonal.getChatContent().getTextContent());
		assertEquals("b", readPersonal.getSendId());
		GroupChatData readGroup = helper.getGroupDataDao().queryBuilder().where().eq("revGroupId", "game").queryForFirst();
		assertEquals("hello", readGroup.getChatContent().getTextContent());
	}
}
