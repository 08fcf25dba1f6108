/*
 * Routes the client's chat calls and server pushes to per-group and per-friend log objects,
 * creating each one on first use while holding the lock on its map. Creation reads stored chats
 * through nativeIO, so setNativeDataLoader has to be called before a log is first asked for.
 * Friend, group, relation and reconnect callbacks turn into pulls, and each pull asks only for
 * chats newer than the log already holds. onLogOut writes every log back to the store and empties
 * both maps, so the next user's logs are read from the store again.
 */
package chatClient.client;

import chat.data.ChatContent;
import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.util.function.Checker;
import chat.utils.Log;
import chat.utils.Utils;

import chatClient.client.friendManager.FriendManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import s_melnoVan.PushGroupChat;
import s_melnoVan.PushMakeRelationAck;
import s_melnoVan.PushPersonalChat;

/**
 * Holds the logged-in user's chat logs: one GroupChats per group and one PersonalChats per
 * friend, each loaded from the native store when first asked for.
 */
public class ChatLogManager {

    public static final String TAG = "ChatLogManager";

    /**
     * The platform's store of chat logs.
     */
    public interface NativeReaderWriter {
        List<PersonalChatData> readPData(String selfUserId, String involedUserId);

        List<GroupChatData> readGData(String selfUserId, String groupForeignId);

        void writePData(String involedUserId, List<PersonalChatData> newDatas);

        void writeGData(String groupForeignId, List<GroupChatData> newDatas);
    }

    public interface GroupChatListener {
        void groupChatChanged(GroupChats groupChats, TreeSet<GroupChatData> addedChat);
    }

    public interface PersonalChatListener {
        void personalChatChanged(PersonalChats pChats, TreeSet<PersonalChatData> addedChat);
    }

    final Client client;
    /**
     * Package-visible so the log objects write through it directly, as PersonalChats does with
     * manager.nativeIO.
     */
    NativeReaderWriter nativeIO;
    private final HashMap<String, GroupChats> groupChats = new HashMap<>();
    private final HashMap<String, PersonalChats> personalChats = new HashMap<>();

    public ChatLogManager(Client client) {
        this.client = client;
    }

    public void setNativeDataLoader(NativeReaderWriter nativeIO) {
        this.nativeIO = nativeIO;
    }

    public GroupChats getOrCreateGroupChats(String groupForeignId) {
        // The lock covers both the lookup and the stored read, so two threads asking for the same
        // group get one object and its stored chats load once.
        synchronized (groupChats) {
            GroupChats chats = groupChats.get(groupForeignId);
            if (chats == null) {
                chats = new GroupChats(this, groupForeignId);
                groupChats.put(groupForeignId, chats);
                String me = client.getUserStateManager().getUserId();
                // With no logged-in user nothing is read and the log starts empty; it is not read
                // again for that id, because the object stays in the map until onLogOut.
                List<GroupChatData> stored = me == null ? null : nativeIO.readGData(me, groupForeignId);
                if (stored != null) {
                    chats.loadData(stored, 0);
                }
            }
            return chats;
        }
    }

    public PersonalChats getOrCreatePersonalChats(String involedUserId) {
        synchronized (personalChats) {
            PersonalChats chats = personalChats.get(involedUserId);
            if (chats == null) {
                chats = new PersonalChats(this, involedUserId);
                personalChats.put(involedUserId, chats);
                String me = client.getUserStateManager().getUserId();
                List<PersonalChatData> stored = me == null ? null : nativeIO.readPData(me, involedUserId);
                if (stored != null) {
                    // loadData clears the set and adds the stored chats, which also raises
                    // maxTimeStamp, so the first pull asks only for chats after the newest stored
                    // one.
                    chats.loadData(stored, 0);
                }
            }
            return chats;
        }
    }

    public void postGroupChat(String groupForeignId, ChatContent chatContent) {
        getOrCreateGroupChats(groupForeignId).postGroupChat(chatContent);
    }

    public void pullGroupChat(String groupForeignId) {
        getOrCreateGroupChats(groupForeignId).pullGroupChat();
    }

    public void postPersonalChat(String involedUserId, ChatContent chatContent) {
        getOrCreatePersonalChats(involedUserId).postPersonalChat(chatContent);
    }

    public void pullPersonalChat(String involedUserId) {
        getOrCreatePersonalChats(involedUserId).pullPersonalChat();
    }

    public void groupChatRecevied(PushGroupChat request) {
        // A pushed group chat is filed under the group that received it.
        getOrCreateGroupChats(request.chatData.getRevGroupId()).groupChatRecevied(request);
    }

    public void personalChatRecevied(PushPersonalChat request) {
        PersonalChatData chatData = request.chatData;
        // A copy of one's own post belongs to the log with its receiver.
        String me = client.getUserStateManager().getUserId();
        // Example: with me = "a", a push from "b" to "a" goes to log "b", and the echo of a's own
        // post to "b" also goes to log "b".
        String involedUserId = chatData.isSendedBy(me) ? chatData.getRevId() : chatData.getSendId();
        getOrCreatePersonalChats(involedUserId).personalChatRecevied(request);
    }

    /**
     * The personal logs that hold chats and pass the checker (null passes all), latest chat first.
     */
    public ArrayList<PersonalChats> getRecentChats(Checker<PersonalChats> checker) {
        ArrayList<PersonalChats> recentChats = new ArrayList<>();
        synchronized (personalChats) {
            for (PersonalChats chats : personalChats.values()) {
                // Logs with no chats are left out, whatever the checker says.
                if (chats.getChatLogCount() != 0 && (checker == null || checker.check(chats))) {
                    recentChats.add(chats);
                }
            }
        }
        Utils.sort(recentChats, new Comparator<PersonalChats>() {
            @Override
            public int compare(PersonalChats o1, PersonalChats o2) {
                // The arguments are swapped to sort newest first: a log whose latest chat is at
                // 500 comes before one at 300.
                return Long.compare(o2.getMaxTimeStamp(), o1.getMaxTimeStamp());
            }
        });
        return recentChats;
    }

    /**
     * Both this and groupChatChanged only write to the debug log.
     */
    void unReadChanged(GroupChats groupChats, int reason) {
        Log.d(TAG, "unread of " + groupChats.groupForeignId + ":" + groupChats.getUnreadNum() + " reason:" + reason);
    }

    void groupChatChanged(GroupChats groupChats, TreeSet<GroupChatData> addedChat) {
        Log.d(TAG, addedChat.size() + " chats added to " + groupChats.groupForeignId);
    }

    /**
     * Once the friends are known, each friend's log is brought up to date.
     */
    public void onFriendListRefreshed(ArrayList<FriendManager.Friend> friends, int fromWhere) {
        for (FriendManager.Friend friend : friends) {
            // This also creates and loads a log for a friend not seen before; the pull sends that
            // log's maxTimeStamp, so only newer chats come back.
            pullPersonalChat(friend.user.getId());
        }
    }

    /**
     * Once the groups are known, each group's log is brought up to date.
     */
    public void onGroupListRefreshed(ArrayList<GroupManager.GroupWithGame> groups, int fromWhere) {
        for (GroupManager.GroupWithGame group : groups) {
            pullGroupChat(group.group.getForeignId());
        }
    }

    /**
     * Pushes sent while the connection was down are lost, so every log is pulled again.
     */
    public void onReconnectOk(ArrayList<FriendManager.Friend> friends, ArrayList<GroupManager.GroupWithGame> groups) {
        // Neither refresh method reads fromWhere, so the 0 passed here has no effect.
        onFriendListRefreshed(friends, 0);
        onGroupListRefreshed(groups, 0);
    }

    public void agreedFriendRequest(FriendManager.Friend friend) {
        if (friend != null && friend.user != null) {
            pullPersonalChat(friend.user.getId());
        }
    }

    public void onNotifyReceived(PushMakeRelationAck req) {
        if (req.userRelAcked != null && req.userRelAcked.isAcked()) {
            // Only an accepted relation triggers a pull, in the log with the user who sent the
            // acceptance.
            pullPersonalChat(req.ackSender.getId());
        }
    }

    /**
     * Chats held in memory while a screen showed them are written out before the logs go.
     */
    public void onLogOut() {
        // Each map is locked in turn; logs are written before the map is cleared, so nothing held
        // only in memory is dropped.
        synchronized (groupChats) {
            for (GroupChats chats : groupChats.values()) {
                chats.flushToNative(nativeIO);
            }
            groupChats.clear();
        }
        synchronized (personalChats) {
            for (PersonalChats chats : personalChats.values()) {
                chats.flushToNative(nativeIO);
            }
            personalChats.clear();
        }
    }
}
