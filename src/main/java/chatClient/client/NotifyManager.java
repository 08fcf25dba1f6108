/*
 * Keeps the logged-in user's server notifications on the client: each ServerNotify is wrapped in a
 * NotifyAtClient that tracks whether the user still has to act on it. Notifications arrive from
 * the login response, from pullNotifies responses and from online pushes, and before each is
 * appended, older request or ack entries for the same user pair are dropped. Additions and updates
 * go to registered listeners, and after most changes the whole list is written to key-value
 * persistence under a key built from the user id. Because reading and saving both use the current
 * user id, onLogin needs that id already set.
 */
package chatClient.client;

import chat.data.Notification;
import chat.data.User;
import chat.data.UserRelation;
import chat.util.function.Checker;
import chat.util.function.Consumer;
import chat.utils.InvokeDispather;
import chat.utils.KVPersistences;
import chat.utils.Log;
import chat.utils.Utils;
import chat.utils.serial.JsonSerializer;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.Response;

import chatClient.client.friendManager.FriendManager;

import melnoVan.Login;
import melnoVan.PullNotifies;

import java.util.ArrayList;
import java.util.Comparator;

import s_melnoVan.PushMakeRelationAck;
import s_melnoVan.PushMakeRelationReq;
import s_melnoVan.ServerNotify;

public class NotifyManager {


    public           NotifyManager(Client client) {
        this.client = client;
    }

    public void onLogin(Login.LoginRes res, int fromWhere) {
        synchronized (notifies) {
            notifies.clear();
            readNotifiesFromNative();
        }
        addNotify(res.notifications);
        if (res.notifications.size() != 0) {
            hasNewServerNotify = true;
        }
    }

    public void onLogOut() {
        notifies.clear();
        maxTimeStamp = 0;
    }

    public interface NotifyListener {
        void newNotifyAdded(NotifyManager m, NotifyAtClient notify, boolean fromNative);

        void notifyUpdated(NotifyManager m, NotifyAtClient notify);
    }

    /**
     * Wraps one server notification with client-side state; needHandle starts true, and
     * clientReceiveTime, taken when the object is built, serves both as the lookup key for
     * getNotify(long) and as the sort key for recTimeDesCom.
     */
    public static class NotifyAtClient {
        public ServerNotify req;
        public boolean      needHandle        = true;
        public long         clientReceiveTime = Utils.getDiffTime();
    }

    /**
     * Request wrapper whose handleResult of -1 means not yet answered; setHandleRes keeps
     * needHandle true only while the result is -1, so setHandleRes(1) makes needHandle false.
     */
    public static class PushMakeRelationReqClient extends NotifyAtClient {
        private int handleResult = -1;

        public void setHandleRes(int handleRes) {
            handleResult = handleRes;
            needHandle = handleRes == -1;
        }

        public int getHandleRes() {
            return handleResult;
        }
    }

    /**
     * Besides holding the entries, this list is the lock used for iteration, adding, removing,
     * clearing on login and saving.
     */
    private ArrayList<NotifyAtClient> notifies = new ArrayList<>();

    private final Client client;
    /**
     * -1 means the count is unknown and getUnHandleNotify must count again; every add and update
     * resets it to -1.
     */
    private int     unHandleCount = -1;
    /**
     * Largest generation timestamp seen through addNotify(Notification); sent as sinceWhen on the
     * next pull and reset to 0 on logout.
     */
    private long    maxTimeStamp  = 0;

    private void clearUnHandleCount() {
        unHandleCount = -1;
    }

    /**
     * Returns null when the friend has no relation; otherwise a new list of the request and ack
     * entries that concern this friend.
     */
    private ArrayList<NotifyAtClient> getNotify(FriendManager.Friend friend) {
        final UserRelation.Relation relation = friend.relation;
        if (relation == null) {
            return null;
        }

        // requests from the friend carry the relation seen from their side
        final UserRelation.Relation reverseRel = new UserRelation.Relation();
        reverseRel.userRelMsgCome = relation.userRelMsgGo;
        reverseRel.userRelMsgGo = relation.userRelMsgCome;

        ArrayList<NotifyAtClient> notifies = getNotifies(new Checker<NotifyAtClient>() {
            @Override
            public boolean check(NotifyAtClient n) {
                ServerNotify notify = n.req;
                if (notify instanceof PushMakeRelationReq) {
                    PushMakeRelationReq req = (PushMakeRelationReq) notify;
                    if (req.userRelToAck.userIdMatched(reverseRel)) {
                        return true;
                    }
                }
                // Acks are matched against the friend's relation as it stands, without swapping
                // directions.
                if (notify instanceof PushMakeRelationAck) {
                    PushMakeRelationAck req = (PushMakeRelationAck) notify;
                    if (req.userRelAcked.userIdMatched(relation)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return notifies;
    }

    /**
     * Returns the first entry in list order whose receive time equals the argument, or null when
     * none matches.
     */
    public NotifyAtClient getNotify(final long receiveTime) {
        ArrayList<NotifyAtClient> notifies = getNotifies(new Checker<NotifyAtClient>() {
            @Override
            public boolean check(NotifyAtClient n) {
                return n.clientReceiveTime == receiveTime;
            }
        });
        return notifies.size() == 0 ? null : notifies.get(0);
    }

    public int getUnHandleNotify(String logTag) {
        int count;
        // A non-negative cached value is returned as is; otherwise pending entries are counted
        // under the list lock.
        if (unHandleCount >= 0) {
            count = unHandleCount;
        } else {
            count = 0;
            System.currentTimeMillis();
            synchronized (notifies) {
                for (int i = 0; i < notifies.size(); i++) {
                    NotifyAtClient n = notifies.get(i);
                    if (n.needHandle) {
                        count++;
                    }
                }
            }
        }
        return count;
    }


    /**
     * The response handler adds the notifications before calling the callback, so listeners have
     * already seen each entry when the callback gets the raw Notification.
     */
    public void pullNotifies(final Consumer<Notification> callBack) {
        PullNotifies req = new PullNotifies() {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                PullNotifies.PullNotifiesRes res = (PullNotifies.PullNotifiesRes) response;
                // This overload also saves the list and raises maxTimeStamp.
                addNotify(res.notifications);
                if (res.notifications.size() != 0) {
                    hasNewServerNotify = true;
                }
                if (callBack != null) {
                    for (Notification notification : res.notifications) {
                        callBack.accept(notification);
                    }
                }
            }
        };
        req.userId = client.getUserStateManager()
                           .getUserId();
        // After onLogOut this is 0, so the first pull after it asks from timestamp 0.
        req.sinceWhen = maxTimeStamp;
        client.getConnection()
              .send(req);
    }

    public boolean hasUnhandleNotify() {
        return getUnHandleNotify(TAG) != 0;
    }

    /**
     * Returns the pending entry appended last, or null when nothing is pending.
     */
    public NotifyAtClient getAUnhandleNotify() {
        ArrayList<NotifyAtClient> notifies = getNotifies(needHandle);
        return notifies.size() == 0 ? null : notifies.get(notifies.size() - 1);
    }

    /**
     * NotifyAtClient does not override equals, so contains matches by identity; only an entry
     * still in the list reaches listeners and triggers a save, and the return value says which
     * case applied.
     */
    private boolean updateNotify(NotifyAtClient notifyAtClient) {
        clearUnHandleCount();
        boolean res = notifies.contains(notifyAtClient);
        if (res) {
            if (notifyLises != null) {
                notifyLises.getProXY()
                           .notifyUpdated(this, notifyAtClient);
            }

            flush();
        }

        return res;
    }


    public void addNotify(ArrayList<Notification> notifications) {
        for (int i = 0, size = notifications.size(); i < size; i++) {
            addNotify(notifications.get(i));
        }
        // Saves once after the whole batch rather than once per notification.
        flush();
    }

    /**
     * The content is turned into a ServerNotify by the JSON serializer; content of another type
     * fails the cast with ClassCastException. Example: with maxTimeStamp 100, a generation time of
     * 150 raises it to 150 and one of 90 leaves it at 100. This overload does not save on its own.
     */
    public void addNotify(Notification notify) {

        JsonSerializer serial = SerialUtils.json;
        ServerNotify serverNotify = (ServerNotify) serial.toObject(notify.getContent());
        addNotify(serverNotify, false);
        if (maxTimeStamp < notify.getGenTimeStamp()) {
            maxTimeStamp = notify.getGenTimeStamp();
        }

    }

    public final static String TAG = "NotifyManager";

    public boolean hasNewServerNotify() {
        return hasNewServerNotify;
    }

    private boolean hasNewServerNotify = false;

    /**
     * Online push path: raises the new-notification flag, stores the entry, hands it to the client
     * and then saves.
     */
    public void newNotifyReceived(ServerNotify notify) {
        hasNewServerNotify = true;
        NotifyAtClient notifyAtClient = addNotify(notify, false);
        client.onReceiveOnLineNotify(notifyAtClient);
        flush();
    }

    /**
     * Wrapping happens before removal so the new object is never among those removed; an incoming
     * request or ack replaces older ones of the same type for the same user pair.
     */
    public NotifyAtClient addNotify(ServerNotify notify, boolean fromNative) {
        clearUnHandleCount();
        NotifyAtClient notifyAtClient = toClient(notify);
        removeRepeatNotify(notify);
        addNotify(notifyAtClient, fromNative);
        return notifyAtClient;
    }

    /**
     * Returns how many entries were removed; types other than relation requests and acks return 0
     * and are never deduplicated.
     */
    private int removeRepeatNotify(ServerNotify serverNotify) {
        if (serverNotify instanceof PushMakeRelationReq) {
            PushMakeRelationReq req = (PushMakeRelationReq) serverNotify;
            final UserRelation.Relation rel = req.userRelToAck;
            ArrayList<NotifyAtClient> notifies = getNotifies(new Checker<NotifyAtClient>() {
                @Override
                public boolean check(NotifyAtClient n) {
                    if (n.req instanceof PushMakeRelationReq) {
                        PushMakeRelationReq existReq = (PushMakeRelationReq) n.req;
                        if (existReq.userRelToAck.userIdMatched(rel)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            removeNotify(notifies);
            return notifies.size();
        } else if (serverNotify instanceof PushMakeRelationAck) {
            PushMakeRelationAck req = (PushMakeRelationAck) serverNotify;
            final UserRelation.Relation rel = req.userRelAcked;
            ArrayList<NotifyAtClient> notifies = getNotifies(new Checker<NotifyAtClient>() {
                @Override
                public boolean check(NotifyAtClient n) {
                    if (n.req instanceof PushMakeRelationAck) {
                        PushMakeRelationAck existReq = (PushMakeRelationAck) n.req;
                        if (existReq.userRelAcked.userIdMatched(rel)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            removeNotify(notifies);
            return notifies.size();
        }
        return 0;
    }

    /**
     * Removal is by identity, taking out the first occurrence of each given entry.
     */
    private void removeNotify(ArrayList<NotifyAtClient> notifyAtClients) {
        synchronized (notifies) {
            for (NotifyAtClient notifyAtClient : notifyAtClients) {
                notifies.remove(notifyAtClient);
            }
        }
    }


    /**
     * Listeners are called while the list lock is held; fromNative is true only for entries
     * restored from persistence.
     */
    private void addNotify(final NotifyAtClient notifyAtClient, boolean fromNative) {
        synchronized (notifies) {
            notifies.add(notifyAtClient);
            if (notifyLises != null) {
                notifyLises.getProXY()
                           .newNotifyAdded(this, notifyAtClient, fromNative);
            }
        }
    }

    public void flush() {
        saveUnHandleNotifies(client.getUserStateManager()
                                   .getUserId());
    }

    /**
     * Does nothing when the friend has no relation; each still-pending match is cleared and
     * updated, which saves once per entry.
     */
    public void markNotifyHandled(FriendManager.Friend friend) {
        ArrayList<NotifyAtClient> notifies = getNotify(friend);
        if (notifies == null) {
            return;
        }
        for (NotifyAtClient notify : notifies) {
            if (notify != null && notify.needHandle) {
                notify.needHandle = false;
                updateNotify(notify);
            }
        }
    }


    /**
     * The request carries the relation from the sender's side, so it is reversed before the reply
     * goes to the friend manager; then the result is stored, which clears needHandle unless result
     * is -1, and the entry is updated and saved.
     */
    public void handleNotify(
            PushMakeRelationReqClient reqClient,
            int result
                            ) {
        PushMakeRelationReq req = (PushMakeRelationReq) reqClient.req;
        UserRelation.Relation reverseRel = req.userRelToAck.getReverse();
        client.getFriendManager()
              .handleMakeFriendReq(reverseRel, result);
        reqClient.setHandleRes(result);
        updateNotify(reqClient);
    }

    /**
     * Only acks become handled here; other entries keep their needHandle value and are just passed
     * to listeners and saved.
     */
    public void handleNotify(final NotifyAtClient req) {
        if (req.req instanceof PushMakeRelationAck) {
            req.needHandle = false;
        }
        updateNotify(req);
    }


    /**
     * The callback runs under the list lock; changing the list from inside it on the same thread
     * throws ConcurrentModificationException, so callers collect first and change afterwards.
     */
    public void iterateNotifies(Consumer<NotifyAtClient> callBack) {
        synchronized (notifies) {
            for (NotifyAtClient notify : notifies) {
                callBack.accept(notify);
            }
        }

    }

    /**
     * Clears requests whose sender is no longer waiting: not found as a friend, found without a
     * relation, or with an acked relation. Requests without a sender stay pending.
     */
    public void markAllHandledReqRead() {
        ArrayList<NotifyAtClient> ackNotifies = getNotifies(new Checker<NotifyAtClient>() {
            @Override
            public boolean check(NotifyAtClient t) {
                if (t.req instanceof PushMakeRelationReq) {
                    PushMakeRelationReq req = (PushMakeRelationReq) t.req;
                    User sender = req.reqSender;
                    if (sender != null) {
                        FriendManager.Friend friend = client.getFriendManager()
                                              .findFriend(sender.getId());
                        if (friend == null || friend.relation == null || friend.relation.isAcked()) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        for (NotifyAtClient notify : ackNotifies) {
            notify.needHandle = false;
            updateNotify(notify);
        }
    }

    /**
     * Marks every ack handled, including ones already handled, and saves once per ack.
     */
    public void markAllAckRead() {
        ArrayList<NotifyAtClient> ackNotifies = getNotifies(new Checker<NotifyAtClient>() {
            @Override
            public boolean check(NotifyAtClient t) {
                return t.req instanceof PushMakeRelationAck;
            }
        });

        for (NotifyAtClient notify : ackNotifies) {
            notify.needHandle = false;
            updateNotify(notify);
        }
    }

    /**
     * A null checker selects all entries; the result is a new list, so callers such as
     * removeRepeatNotify can loop over it while removing from the main list.
     */
    public ArrayList<NotifyAtClient> getNotifies(final Checker<NotifyAtClient> checker) {
        final ArrayList<NotifyAtClient> notifies = new ArrayList<>();
        iterateNotifies(new Consumer<NotifyAtClient>() {
            @Override
            public void accept(NotifyAtClient t) {
                if (checker == null || checker.check(t)) {
                    notifies.add(t);
                }
            }
        });
        return notifies;
    }


    public void removeNotifyLis(NotifyListener notifyLis) {
        synchronized (notifyLises) {
            notifyLises.removeListener(notifyLis);
        }
    }

    public void addNotifyLis(NotifyListener notifyLis) {
        synchronized (notifyLises) {
            notifyLises.addListener(notifyLis);
        }
    }

    /**
     * Created with an empty listener and the tag "Notify"; listener calls in this class go through
     * getProXY().
     */
    InvokeDispather<NotifyListener> notifyLises = new InvokeDispather<>(new NotifyListener() {
        @Override
        public void notifyUpdated(NotifyManager m, NotifyAtClient notify) {

        }

        @Override
        public void newNotifyAdded(NotifyManager m, NotifyAtClient notify, boolean fromNative) {

        }
    }, "Notify");


    /**
     * The stored key is this prefix plus the user id, so each user has a separate saved list.
     */
    public static final String SAVEKEYPREF = "NOTIFIES_";

    /**
     * A null argument falls back to the current user id; if that is also null nothing is saved.
     * Serializing under the lock keeps the list from changing mid-write, while the persistence
     * flush runs outside it.
     */
    private void saveUnHandleNotifies(String userId) {
        if (userId == null) {
            userId = client.getUserStateManager()
                           .getUserId();
        }
        if (userId != null) {
            String saveKey = SAVEKEYPREF + userId;
            KVPersistences.KVPersistence persistence = client.getPersistence();
            synchronized (notifies) {
                persistence.putString(saveKey, SerialUtils.json.toString(notifies));
            }
            persistence.flush();
        }
    }

    /**
     * Without a user id, or with no stored string, nothing is restored. Entries skip deduplication
     * and do not move maxTimeStamp; if parsing or the cast fails, the error is logged and entries
     * added before the failure stay.
     */
    private void readNotifiesFromNative() {
        String userId = client.getUserStateManager()
                              .getUserId();
        if (userId == null) {
            Log.e(TAG, "user id is null, can not read notifies....");
        } else {
            String saveKey = SAVEKEYPREF + userId;
            String notifiesStr = client.getPersistence()
                                       .getString(saveKey, null);
            if (notifiesStr != null) {
                try {
                    Object object = SerialUtils.json.toObject(notifiesStr);
                    ArrayList<NotifyAtClient> notifiesTmp
                            = (ArrayList<NotifyAtClient>)object;

                    for (int i = 0; i < notifiesTmp.size(); i++) {
                        addNotify(notifiesTmp.get(i), true);
                    }

                } catch (Exception exp) {
                    Log.e(TAG, "expMsg:" + exp.getMessage());
                }
            }
        }
    }

    /**
     * Requests get the subclass with result -1, so both kinds start with needHandle true.
     */
    public static NotifyAtClient toClient(ServerNotify serverNotify) {
        NotifyAtClient client;
        if (serverNotify instanceof PushMakeRelationReq) {
            PushMakeRelationReqClient reqClient = new
                    PushMakeRelationReqClient();
            client = reqClient;
            reqClient.req = serverNotify;
            reqClient.setHandleRes(-1);
        } else {
            client = new NotifyAtClient();
            client.req = serverNotify;
        }
        return client;
    }

    public static final Checker<NotifyAtClient> needHandle = new Checker<NotifyAtClient>() {
        @Override
        public boolean check(NotifyAtClient t) {
            return t.needHandle;
        }
    };

    /**
     * Sorts newest first: with receive times 200 and 100, compare(200-entry, 100-entry) returns
     * Long.compare(100, 200), which is negative, so the 200 entry comes first.
     */
    public static final Comparator<NotifyAtClient> recTimeDesCom
            = new Comparator<NotifyAtClient>() {
        @Override
        public int compare(NotifyAtClient lhs, NotifyAtClient rhs) {
            return Long.compare(rhs.clientReceiveTime, lhs.clientReceiveTime);
        }
    };


    private static final boolean debugEnable = false;

}
