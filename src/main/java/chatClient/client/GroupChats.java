package chatClient.client;

import chat.data.ChatContent;
import chat.data.GroupChatData;
import chat.util.function.BiConsumer;
import chat.utils.Log;
import chat.utils.Utils;
import chat.webSocketObject.Response;

import melnoVan.PostGroupChat;
import melnoVan.PullGroupChat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import s_melnoVan.PushGroupChat;

public class GroupChats {

    public static final String TAG = "GroupChats";

    /**
     * Orders by receive time, then id. A chat already held with the same time and id is rejected
     * by the TreeSet, and that rejection is how re-received chats are detected.
     */
    private static Comparator<GroupChatData> gComparator = new Comparator<GroupChatData>() {
        @Override
        public int compare(GroupChatData o1, GroupChatData o2) {
            long o1Time = o1.getReceiveTimeStamp();
            long o2Time = o2.getReceiveTimeStamp();
            int timeCompare = Long.compare(o1Time, o2Time);
            if(timeCompare == 0) {
                timeCompare = o1.getId().compareTo(o2.getId());
            }

            return timeCompare;
        }
    };

    final TreeSet<GroupChatData> groupChatData = new TreeSet<>(gComparator);
    /**
     * Pending posts are keyed only by send timestamp, so two with the same send time count as one
     * and the second add is ignored.
     */
    final TreeSet<GroupChatData> waitForResData = new TreeSet<>(new Comparator<GroupChatData>() {
        @Override
        public int compare(GroupChatData o1, GroupChatData o2) {
            long time1 = o1.getSendTimeStamp();
            long time2 = o2.getSendTimeStamp();
            return Long.compare(time1, time2);
        }
    });

    private ChatLogManager.GroupChatListener chatChangeLis;
    private int unReadCount = 0;
    ChatLogManager manager;
    public final String groupForeignId;
    public long maxTimeStamp;

    public GroupChats(ChatLogManager manager, String groupForeignId) {
        this.manager = manager;
        this.groupForeignId = groupForeignId;
    }

    public void markAllReadAndSave(int reason) {
        // Per-item notifications are suppressed, and a single clear and notify follows, so
        // listeners fire once.
        synchronized (groupChatData) {
            for (GroupChatData data : groupChatData) {
                markChatReadAndSaveImp(data, false, reason);
            }
        }

        clearUnreadCount(reason, true);
    }

    public void markChatReadAndSave(GroupChatData data, int reason) {
        markChatReadAndSaveImp(data, true, reason);
    }

    private void markChatReadAndSaveImp(GroupChatData data, boolean needNotify, int reason) {
        // Writes to storage only when the flag actually changes, so already-read chats cost
        // nothing.
        if (!data.isReadAlready()) {
            data.setReadAlready(true);
            manager.nativeIO.writeGData(groupForeignId, Arrays.asList(data));

            // 不是 自己发送的 消息，才会导致 未读数目 减小
            if (!sendByMySelf(data)) {
                decreaseUnRead(reason, needNotify);
            }
        }
    }

    private void increaseUnRead(int reason, boolean notifyUnread) {
        ++unReadCount;

        if (notifyUnread) {
            notifUnreadChange(reason);
        }
    }

    //清空 未读 计数
    private void clearUnreadCount(int reason, boolean notifyUnread) {
        unReadCount = 0;
        if (notifyUnread) {
            notifUnreadChange(reason);
        }
    }

    private void notifUnreadChange(int reason) {
        manager.unReadChanged(this, reason);
    }

    //有群聊 已读，因此 未读减一
    private void decreaseUnRead(int reason, boolean notifyUnread) {
        // The count never goes below zero, even if more chats are marked read than were counted.
        if (unReadCount > 0) {
            --unReadCount;
        }

        if (notifyUnread) {
            notifUnreadChange(reason);
        }
    }

    public int getUnreadNum() {
        return unReadCount;
    }

    public String getRecentTextChat() {
        // Returns the text of the chat with the latest receive time, or null when there are none.
        return groupChatData.size() != 0 ? groupChatData.last().getChatContent().getTextContent() : null;
    }

    private void iterateGroupChatData(BiConsumer<GroupChats, GroupChatData> callBack) {
        iterateGroupChatData(callBack, -1);
    }

    /**
     * 仅仅遍历 最近的 count 条 chat content。
     *
     * @param callBack
     * @param count    遍历最近的 count 条数据，小于0时遍历全部
     */
    public void iterateGroupChatData(BiConsumer<GroupChats, GroupChatData> callBack, int count) {
        synchronized (groupChatData) {
            // Example: with 7 chats and count 4, left runs 7,6,5,4,3,2,1, so only the last four
            // (left 4 to 1) reach the callback.
            if (count < 0) {
                count = groupChatData.size();
            }
            int index = 0;
            int size = groupChatData.size();
            for (GroupChatData aData : groupChatData) {
                int left = size - index;
                if (left <= count) {
                    callBack.accept(this, aData);
                }

                ++index;
            }
        }
    }

    public static void main(String[] args) {
        TreeSet<String> treeSetTest = new TreeSet<>();
        treeSetTest.add("0");
        treeSetTest.add("6");
        treeSetTest.add("4");
        treeSetTest.add("3");
        treeSetTest.add("2");
        treeSetTest.add("1");
        treeSetTest.add("5");

        int index = 0;
        int size = treeSetTest.size();
        for (String i : treeSetTest) {

            if (size - index <= 4) {
                System.out.println(i);
            } else {
                System.out.println(i + "xxx");
            }

            ++index;
        }
    }

    public void iterateWaitChatData(BiConsumer<GroupChats, GroupChatData> callBack) {
        Log.d(TAG, "iterateWaitChatData size" + waitForResData.size());
        synchronized (waitForResData) {
            for (GroupChatData aData : waitForResData) {
                callBack.accept(this, aData);
            }
        }
    }

    public void pullGroupChat() {
        String userId = manager.client.getUserStateManager().getUserId();
        if (userId == null) {
            Log.e(TAG, "userId is null, you may need login first.");
        } else {
            PullGroupChat pullReq = new PullGroupChat() {
                @Override
                public void onResponse(Response response) {
                    super.onResponse(response);
                    PullGroupChatRes res = (PullGroupChatRes) response;
                    if (res.responseOk()) {
                        GroupChats.this.addGroupChatDatas(res.chatDatas, 2);

                        manager.nativeIO.writeGData(groupForeignId, res.chatDatas);
                        Log.d(TAG, res.chatDatas.size() + " received from server...");
                        Log.d(TAG, res.chatDatas.size() + " is write to native...");
                    } else {
                        Log.e("ChatLogManager", "pull group chat failed.severMsg:" + res.serverMsg);
                    }
                }
            };

            pullReq.groupId = groupForeignId;
            pullReq.userId = userId;
            // Sends the newest receive time seen, so the server only returns chats after it.
            pullReq.timeStamp = maxTimeStamp;

            manager.client.getConnection().send(pullReq);
        }
    }

    private void addGroupChatData(GroupChatData chatData, int reason) {
        ArrayList<GroupChatData> chatDatas = new ArrayList<>();
        chatDatas.add(chatData);
        addGroupChatDatas(chatDatas, reason);
    }

    public void loadData(List<GroupChatData> chatDatas, int reason) {
        synchronized (groupChatData) {
            // Clearing and refilling under one lock keeps other threads from seeing a half-loaded
            // set. The nested lock in addGroupChatDatas re-enters the same monitor.
            groupChatData.clear();
            addGroupChatDatas(chatDatas, reason);
        }
    }

    private void addGroupChatDatas(List<GroupChatData> chatDatas, int reason) {
        TreeSet<GroupChatData> toDispatch = new TreeSet<>(gComparator);

        boolean needNotifyUnread = false;
        for (int i = 0; i < chatDatas.size(); i++) {
            GroupChatData chatData = chatDatas.get(i);
            boolean addSuccess;
            synchronized (groupChatData) {
                // The lock covers only the add, so the callbacks below run without holding it.
                addSuccess = groupChatData.add(chatData);
            }

            if (addSuccess) {

                //更新 未读。自己发送 消息 不更新未读数
                boolean sendByMySelf = sendByMySelf(chatData);
                // Own messages are marked read first, so the unread check below skips them.
                if (sendByMySelf) {
                    markChatReadAndSaveImp(chatData, false, 1);
                }

                if(!chatData.isReadAlready()) {
                    increaseUnRead(reason, false);
                    needNotifyUnread = true;
                }

                //更新 时间戳
                if (maxTimeStamp < chatData.getReceiveTimeStamp()) {
                    maxTimeStamp = chatData.getReceiveTimeStamp();
                }

                toDispatch.add(chatData);
                // A chat that comes back from the server with an id and receive time clears the
                // matching pending post.
                removeWaitData(chatData);
            } else {
                Log.d(TAG, "exist group chat:" + chatData.getChatContent());
            }
        }

        // Unread changes are batched into one notification per call.
        if (needNotifyUnread) {
            notifUnreadChange(reason);
        }


        if (chatChangeLis != null && toDispatch.size() != 0) {
            chatChangeLis.groupChatChanged(GroupChats.this, toDispatch);
        }

        // The manager is told even when nothing new was added.
        manager.groupChatChanged(GroupChats.this, toDispatch);


        Log.d(TAG, "chat added:" + toDispatch.size());
    }

    private boolean sendByMySelf(GroupChatData chatData) {
        String me = manager.client.getUserStateManager().getUserId();
        return Utils.strEqual(me, chatData.getSendId());
    }

    public void postGroupChat(ChatContent chatContent) {

        String userId = manager.client.getUserStateManager().getUserId();
        if (userId == null) {
            Log.e(TAG, "userId is null, you may need login first.");
        } else {
            GroupChatData chatData = new GroupChatData();
            chatData.setSendId(userId);
            chatData.setSendTimeStamp(Utils.getDiffTime());
            chatData.setRevGroupId(groupForeignId);
            chatData.setChatContent(chatContent);

            PostGroupChat postReq = new PostGroupChat() {
                @Override
                public void onResponse(Response response) {
                    super.onResponse(response);
                    Log.d("PostGroupChat", "postResponsed received: serverMsg:" + response.serverMsg);
                }
            };

            postReq.chatData = chatData;
            manager.client.getConnection().send(postReq);

            // Stays in the waiting set until the server echoes it back with a receive time.
            addWaitData(chatData);
        }
    }

    private void addWaitData(GroupChatData data) {
        synchronized (waitForResData) {
            waitForResData.add(data);
        }
    }

    private void removeWaitData(GroupChatData data) {
        synchronized (waitForResData) {
            // Only chats confirmed by the server, with an id and receive time set, clear a pending
            // entry. The match is on send timestamp.
            if (data.getId() != null && data.getReceiveTimeStamp() != 0) {
                Iterator<GroupChatData> iterator = waitForResData.iterator();
                while (iterator.hasNext()) {
                    GroupChatData d = iterator.next();
                    if (data.getSendTimeStamp() == d.getSendTimeStamp()) {
                        // Returning right after the remove means the iterator is never advanced
                        // past a modified set.
                        waitForResData.remove(d);
                        return;
                    }
                }
            }
        }
    }

    public void groupChatRecevied(PushGroupChat request) {
        String textContent = request.chatData.getChatContent().getTextContent();
        String fromGroup = request.chatData.getRevGroupId();

        addGroupChatData(request.chatData, 2);

        Log.d(TAG, "received group chat from :" + fromGroup + " [content:]" + textContent);

        // Written straight to storage only while no listener is attached. While one is attached,
        // the chat stays in memory until flushToNative.
        if (!isShowingOnUI()) {
            manager.nativeIO.writeGData(fromGroup, Arrays.asList(request.chatData));
        }
    }

    private boolean isShowingOnUI() {
        return getChatChangeLis() != null;
    }


    public ChatLogManager.GroupChatListener getChatChangeLis() {
        return chatChangeLis;
    }

    public void setChatChangeLis(ChatLogManager.GroupChatListener chatChangeLis) {
        this.chatChangeLis = chatChangeLis;
    }

    public void flushToNative(ChatLogManager.NativeReaderWriter nativeIO) {

        ArrayList<GroupChatData> datas = new ArrayList<>();
        iterateGroupChatData(new BiConsumer<GroupChats, GroupChatData>() {
            @Override
            public void accept(GroupChats groupChats, GroupChatData data) {
                datas.add(data);
            }
        });

        // writeGData merges by id, so rewriting every chat updates existing entries instead of
        // duplicating them.
        nativeIO.writeGData(groupForeignId, datas);
        Log.d(TAG, "flush group chats to native over." +
                "total size:" + datas.size() + "" +
                "groupId:" + groupForeignId);
    }
}
