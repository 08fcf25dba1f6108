/*
 * Keeps one friend's chats in a set ordered by receive time, plus the own posts still waiting for
 * the server. Chats arrive from the store, pull replies, post replies and pushes, and every path
 * goes through addPersonalChatDatas, which drops duplicates, marks own chats read, raises
 * maxTimeStamp, clears the matching pending post and hands the new batch to the listener.
 * maxTimeStamp is the lower bound sent with the next pull. Pull and post replies are written to
 * the store at once; a pushed chat is held in memory while a listener is set, until flushToNative
 * writes the whole set.
 */
package chatClient.client;

import chat.data.ChatContent;
import chat.data.PersonalChatData;
import chat.util.function.BiConsumer;
import chat.utils.Log;
import chat.utils.Utils;
import chat.webSocketObject.Response;

import melnoVan.PostPersonalChat;
import melnoVan.PullPersonalChat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import s_melnoVan.PushPersonalChat;

/**
 * The chat log with one friend: the personal twin of GroupChats.
 */
public class PersonalChats {

    public static final String TAG = "PersonalChats";

    /**
     * Orders by receive time, then id. A chat already held with the same time and id is rejected
     * by the TreeSet, and that rejection is how re-received chats are detected.
     */
    private static Comparator<PersonalChatData> pComparator = new Comparator<PersonalChatData>() {
        @Override
        public int compare(PersonalChatData o1, PersonalChatData o2) {
            int timeCompare = Long.compare(o1.getReceiveTimeStamp(), o2.getReceiveTimeStamp());
            if (timeCompare == 0) {
                timeCompare = o1.getId().compareTo(o2.getId());
            }
            return timeCompare;
        }
    };

    /**
     * Every access in this class is synchronized on the set itself.
     */
    final TreeSet<PersonalChatData> personalChatData = new TreeSet<>(pComparator);
    /**
     * Posts the server has not yet sent back, keyed by send timestamp.
     */
    final TreeSet<PersonalChatData> waitForResData = new TreeSet<>(new Comparator<PersonalChatData>() {
        @Override
        public int compare(PersonalChatData o1, PersonalChatData o2) {
            return Long.compare(o1.getSendTimeStamp(), o2.getSendTimeStamp());
        }
    });

    private ChatLogManager.PersonalChatListener chatChangeLis;
    ChatLogManager manager;
    public final String involedUserId;
    /**
     * Largest receive time added so far; 0 until a chat arrives, so the first pull sends 0.
     * loadData does not reset it, so it only grows.
     */
    public long maxTimeStamp;

    public PersonalChats(ChatLogManager manager, String involedUserId) {
        this.manager = manager;
        this.involedUserId = involedUserId;
    }

    public long getMaxTimeStamp() {
        return maxTimeStamp;
    }

    public int getChatLogCount() {
        return personalChatData.size();
    }

    /**
     * Writes to storage only when the flag actually changes.
     */
    public void markChatRead(PersonalChatData data, int reason) {
        if (!data.isReadAlready()) {
            data.setReadAlready(true);
            // Only this one chat is written, as a one-element list.
            manager.nativeIO.writePData(involedUserId, Arrays.asList(data));
        }
    }

    /**
     * Iterates only the latest count chats; a negative count iterates all.
     */
    public void iteratePersonalChatData(BiConsumer<PersonalChats, PersonalChatData> callBack, int count) {
        synchronized (personalChatData) {
            // A negative count becomes the size, so every chat passes the check below.
            if (count < 0) {
                count = personalChatData.size();
            }
            int index = 0;
            int size = personalChatData.size();
            for (PersonalChatData aData : personalChatData) {
                // The whole set is walked and only the tail is passed on. Example: size 10, count
                // 3 gives indexes 7, 8 and 9 (10 - 7 = 3), oldest of the three first; index 6
                // gives 4 and is skipped.
                if (size - index <= count) {
                    // The callback runs while the lock on personalChatData is held, so it must not
                    // wait on a thread that adds chats.
                    callBack.accept(this, aData);
                }
                ++index;
            }
        }
    }

    public void iterateWaitChatData(BiConsumer<PersonalChats, PersonalChatData> callBack) {
        synchronized (waitForResData) {
            for (PersonalChatData aData : waitForResData) {
                callBack.accept(this, aData);
            }
        }
    }

    public void pullPersonalChat() {
        String userId = manager.client.getUserStateManager().getUserId();
        if (userId == null) {
            Log.e(TAG, "userId is null, you may need login first.");
        } else {
            // The anonymous subclass handles the reply in onResponse after letting the base
            // request do its own handling first.
            PullPersonalChat pullReq = new PullPersonalChat() {
                @Override
                public void onResponse(Response response) {
                    super.onResponse(response);
                    PullPersonalChatRes res = (PullPersonalChatRes) response;
                    if (res.responseOk()) {
                        // The reply's chats are merged first, then the full reply list is written
                        // to the store.
                        PersonalChats.this.addPersonalChatDatas(res.chatDatas, 2);
                        manager.nativeIO.writePData(involedUserId, res.chatDatas);
                        Log.d(TAG, res.chatDatas.size() + " received from server...");
                    } else {
                        Log.e(TAG, "pull personal chat failed.severMsg:" + res.serverMsg);
                    }
                }
            };

            pullReq.userIdMe = userId;
            pullReq.userIdAnother = involedUserId;
            // Sends the newest receive time seen, so the server only returns chats after it.
            pullReq.timeStamp = maxTimeStamp;

            manager.client.getConnection().send(pullReq);
        }
    }

    public void loadData(List<PersonalChatData> chatDatas, int reason) {
        synchronized (personalChatData) {
            // Clearing empties the set but leaves maxTimeStamp and the pending posts as they were.
            personalChatData.clear();
            addPersonalChatDatas(chatDatas, reason);
        }
    }

    private void addPersonalChatDatas(List<PersonalChatData> chatDatas, int reason) {
        // Only chats newly added in this call are collected, kept in log order, so the listener
        // gets one batch per call.
        TreeSet<PersonalChatData> toDispatch = new TreeSet<>(pComparator);
        for (PersonalChatData chatData : chatDatas) {
            boolean addSuccess;
            synchronized (personalChatData) {
                // The lock is held only around each add, so the listener below is called without
                // it.
                addSuccess = personalChatData.add(chatData);
            }

            if (addSuccess) {
                // Own messages are never unread.
                if (sendByMySelf(chatData)) {
                    markChatRead(chatData, reason);
                }
                // Example: with a max of 1000, a chat received at 1200 raises it to 1200, while
                // one at 900 leaves it at 1000.
                if (maxTimeStamp < chatData.getReceiveTimeStamp()) {
                    maxTimeStamp = chatData.getReceiveTimeStamp();
                }
                toDispatch.add(chatData);
                // A chat that comes back from the server clears the matching pending post.
                removeWaitData(chatData);
            } else {
                // The comparator found a chat with the same receive time and id, so this copy is
                // dropped and not dispatched again.
                Log.d(TAG, "exist personal chat:" + chatData.getChatContent());
            }
        }

        // The listener is called once per batch and not at all when nothing new was added.
        if (chatChangeLis != null && toDispatch.size() != 0) {
            chatChangeLis.personalChatChanged(PersonalChats.this, toDispatch);
        }
        Log.d(TAG, "chat added:" + toDispatch.size());
    }

    private boolean sendByMySelf(PersonalChatData chatData) {
        String me = manager.client.getUserStateManager().getUserId();
        return Utils.strEqual(me, chatData.getSendId());
    }

    public void postPersonalChat(ChatContent chatContent) {
        String userId = manager.client.getUserStateManager().getUserId();
        if (userId == null) {
            Log.e(TAG, "userId is null, you may need login first.");
        } else {
            PersonalChatData chatData = new PersonalChatData();
            chatData.setSendId(userId);
            chatData.setRevId(involedUserId);
            // This send time is the key that later matches the server's copy to this pending post
            // in removeWaitData.
            chatData.setSendTimeStamp(Utils.getDiffTime());
            chatData.setChatContent(chatContent);

            PostPersonalChat postReq = new PostPersonalChat() {
                @Override
                public void onResponse(Response response) {
                    super.onResponse(response);
                    PostPersonalChatRes res = (PostPersonalChatRes) response;
                    Log.d("PostPersonalChat", "postResponsed received: serverMsg:" + res.serverMsg);
                    // The server answers with the chat as stored, id and receive time set.
                    if (res.responseOk() && res.chatData != null) {
                        // The stored copy from the server is both merged into the log and written
                        // to the store.
                        addPersonalChatDatas(Arrays.asList(res.chatData), 1);
                        manager.nativeIO.writePData(involedUserId, Arrays.asList(res.chatData));
                    }
                }
            };

            postReq.chatData = chatData;
            manager.client.getConnection().send(postReq);

            // Stays in the waiting set until the server sends it back with a receive time.
            addWaitData(chatData);
        }
    }

    private void addWaitData(PersonalChatData data) {
        synchronized (waitForResData) {
            waitForResData.add(data);
        }
    }

    private void removeWaitData(PersonalChatData data) {
        synchronized (waitForResData) {
            // Only a chat carrying an id and a receive time can clear a pending post. The match is
            // by send timestamp alone, and only the first match is removed: with posts pending at
            // 100 and 250, a server copy sent at 250 removes the second.
            if (data.getId() != null && data.getReceiveTimeStamp() != 0) {
                Iterator<PersonalChatData> iterator = waitForResData.iterator();
                while (iterator.hasNext()) {
                    PersonalChatData d = iterator.next();
                    if (data.getSendTimeStamp() == d.getSendTimeStamp()) {
                        iterator.remove();
                        return;
                    }
                }
            }
        }
    }

    public void personalChatRecevied(PushPersonalChat request) {
        ArrayList<PersonalChatData> chatDatas = new ArrayList<>();
        chatDatas.add(request.chatData);
        // The push goes through the same merge, so a chat already held from a pull is not
        // dispatched twice.
        addPersonalChatDatas(chatDatas, 2);

        Log.d(TAG, "received personal chat from :" + request.chatData.getSendId() + " [content:]" + request.chatData.getChatContent().getTextContent());

        // While a listener is attached, the chat stays in memory until flushToNative.
        if (getChatChangeLis() == null) {
            // With no listener the chat is written at once.
            manager.nativeIO.writePData(involedUserId, chatDatas);
        }
    }

    public ChatLogManager.PersonalChatListener getChatChangeLis() {
        return chatChangeLis;
    }

    public void setChatChangeLis(ChatLogManager.PersonalChatListener chatChangeLis) {
        this.chatChangeLis = chatChangeLis;
    }

    public void flushToNative(ChatLogManager.NativeReaderWriter nativeIO) {
        // The whole set is collected, oldest first, with count -1 and written in one call; pending
        // posts are not included.
        ArrayList<PersonalChatData> datas = new ArrayList<>();
        iteratePersonalChatData(new BiConsumer<PersonalChats, PersonalChatData>() {
            @Override
            public void accept(PersonalChats personalChats, PersonalChatData data) {
                datas.add(data);
            }
        }, -1);
        nativeIO.writePData(involedUserId, datas);
    }
}
