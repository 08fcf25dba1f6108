/*
 * Keeps a set of user ids to hide from the friend list, saves it per logged-in user and tells one
 * listener when it changes. deleteElement adds an id and updateElement removes one; getList
 * returns the FriendManager friends whose ids are not in the set. restoreList reloads the set from
 * the key-value store. Both saving and restoring do nothing until the user state manager reports a
 * user id, because the storage key is built from it.
 */
package chatClient.client.friendManager;

import chat.data.UserRelation.Relation;
import chat.util.function.Checker;
import chat.util.function.Consumer;
import chat.utils.KVPersistences.KVPersistence;
import chat.utils.Log;
import chat.utils.serial.SerialUtils;
import chatClient.client.friendManager.FriendManager.Friend;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 *     "不在朋友列表中的用户" 的变化记录.也即被删除的用户
 *     log变化，保存变化，回调
 */
public class FriendListChangeLog {
	public final static String TAG = "NotifyList";
	private Consumer<FriendListChangeLog> listChangeLis;
	/**
	 * Ids are kept sorted; add and remove run while holding this set's monitor, together with the
	 * listener call and the save.
	 */
	private TreeSet<String> deleteUserIds = new TreeSet<>();
	final FriendManager fm;
	public FriendListChangeLog(FriendManager fm) {
		super();
		this.fm = fm;
	}
	public Consumer<FriendListChangeLog> getRecentChangeLis() {
		return listChangeLis;
	}
	public void setRecentChangeLis(Consumer<FriendListChangeLog> notifyList) {
		this.listChangeLis = notifyList;
	}
	public void deleteElement(String friendUserId) {
		synchronized (deleteUserIds) {
			deleteUserIds.add(friendUserId);
			if(listChangeLis!=null) {
				listChangeLis.accept(this);
			}
			// Saving inside the lock makes the stored list match the set as it is after this
			// change.
			saveList();
		}
		// After the lock is released: if the other side sent a request that is not yet acked, it
		// is rejected with result 1, since handleMakeFriendReq treats any non-zero result as a
		// refusal.
		Friend friend = fm.findFriend(friendUserId);
		if(friend!=null && friend.relation!=null) {
			Relation relation = friend.relation;
			if(!relation.makeByMe() && !relation.isAcked()) {
				fm.handleMakeFriendReq(relation, 1);
			}
		}
	}
	protected void updateElement(Friend friend) {
		synchronized (deleteUserIds) {
			deleteUserIds.remove(friend.user.getId());
			if(listChangeLis!=null) {
				listChangeLis.accept(this);
			}
			saveList();
		}
	}
	void notifyChangeListener() {
		if(listChangeLis!=null) {//回调是在 查询列表后
			listChangeLis.accept(this);
		}
	}
	public ArrayList<Friend> getList() {
		ArrayList<Friend> friends = fm.getFriends(new Checker<Friend>() {
			public boolean check(Friend t) {
				// A friend is kept only when its user id is not in the hidden set.
				return !deleteUserIds.contains(t.user.getId());
			}
		});
		return friends;
	}
	void saveList() {
		// Copies into an ArrayList because restoreList casts the deserialised object back to
		// ArrayList.
		ArrayList<String> userIds = new ArrayList<String>();
		for(String id : deleteUserIds) {
			userIds.add(id);
		}
		String key = getSaveKey();
		// With no logged-in user there is no key, so nothing is written.
		if(key!=null) {
			String userIdsStr = SerialUtils.serial.toString(userIds);
			KVPersistence persistence = fm.client.getPersistence();
			persistence.putString(key, userIdsStr);
			persistence.flush();
		}
	}
	private String getSaveKey() {
		String key = null;
		String userId = fm.client.getUserStateManager().getUserId();
		if(userId!=null ) {
			// For example, user id "u1" gives the key "u1_NotifyList".
			key = userId+"_"+TAG;
		}
		return key;
	}
	@SuppressWarnings("unchecked")
	void restoreList() {
		String key = getSaveKey();
		Log.d(TAG, "restoreNotifyList->notifyList:"+listChangeLis);
		// Restored ids are added to the current set without clearing it first; the listener is
		// called only when a key exists, even if nothing was stored.
		if(key!=null) {
			String userIdsStr = fm.client.getPersistence().getString(key, null);
			if(userIdsStr!=null) {
				ArrayList<String> userIds = (ArrayList<String>) SerialUtils.serial.toObject(userIdsStr);
				for(String userId : userIds) {
					deleteUserIds.add(userId);
				}
			}
			if(listChangeLis!=null) {
				listChangeLis.accept(this);
			}
		}
	}
	
}
