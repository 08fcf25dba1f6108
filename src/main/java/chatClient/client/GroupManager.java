/*
 * Keeps the client's joined game groups, keyed by game package name, and a separate map of
 * recommended games, and updates both from server responses. refreshGroupList replaces both maps,
 * joinInGameDiscuss adds entries, exitGameDiscuss removes one, and onLogOut clears the joined
 * groups. Each response handler changes a map while holding that map's own monitor, then calls the
 * refresh listener so a caller can reread the state through getGroups, getJoinedGroupList or
 * getNotJoinedRecGame. Join and exit need a user id from the client's user state manager, and
 * every request goes out over the client's connection and completes asynchronously.
 */
package chatClient.client;

import chat.data.GameInfo;
import chat.data.Group;
import chat.util.function.BiConsumer;
import chat.util.function.Consumer;
import chat.utils.Log;
import chat.utils.Utils;
import chat.webSocketObject.Response;
import chat.webSocketObject.UnhandleResponse;

import melnoVan.ExitGameDiscuss;
import melnoVan.JoinInGame;
import melnoVan.PullGroups;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class GroupManager {
    static{
        // TAG is a static final String set from a literal, so it is a compile-time constant and
        // can be used here even though it is declared further down.
        Log.ignore(GroupManager.TAG);
    }
    public static final String TAG = "GroupManager";
    /**
     * Code that writes this map synchronizes on the map object itself, and iterate,
     * getJoinedGroupList and onLogOut take the same lock.
     */
    private HashMap<String, GroupWithGame> groups = new HashMap<>();
    /**
     * The default listener only logs the groups. It may be replaced through setGroupRefreshLis,
     * and a null listener is allowed because every call site checks for null first.
     */
    Consumer<GroupManager> groupRrefreshListener = new Consumer<GroupManager>() {
        @Override
        public void accept(GroupManager groupManager) {
            synchronized (groups)
            {
                for (GroupWithGame group : groups.values())
                {
                    Log.d(TAG, "group:"+group.group);
                }
            }
            Log.d(TAG, "default groupManager invoked." + groups.size());
        }
    };
    public void setGroupRefreshLis(Consumer<GroupManager> lis){
        groupRrefreshListener = lis;
    }
    public Consumer<GroupManager> getGroupRefreshLis(){
        return groupRrefreshListener;
    }

    /**
     * Returns null for a package name that has no joined group.
     */
    public GroupWithGame getGroup(String gamePackageName) {
        return groups.get(gamePackageName);
    }

    /**
     * Builds a new list while holding the lock, so the caller can walk the result without holding
     * the lock. The local list has the same name as the field.
     */
    public ArrayList<GroupWithGame> getGroups() {
        ArrayList<GroupWithGame> groups = new ArrayList<>();
        iterate(new Consumer<GroupWithGame>() {
            @Override
            public void accept(GroupWithGame groupWithGame) {
                groups.add(groupWithGame);
            }
        });
        return groups;
    }

    /**
     * The callback runs while the lock on groups is held, so writers to groups wait until the
     * callback returns.
     */
    private void iterate(Consumer<GroupWithGame> fun)
    {
        synchronized (groups)
        {
            for (GroupWithGame group:groups.values())
            {
                fun.accept(group);
            }
        }
    }

    /**
     * Pairs the server's group record with the game it belongs to. Both fields are public and can
     * be changed by any holder.
     */
    public static class GroupWithGame
    {
        public Group group;
        public GameInfo gameInfo;
    }


    final Client client;

    public GroupManager(Client client) {
        this.client = client;
    }

    public void onLogin(String userId, final int fromWhere)
    {
        refreshGroupList(userId, fromWhere);
    }

    /**
     * Only sends the request. The maps change later, in onResponse, when the server replies.
     */
    public void refreshGroupList(String userId, final int fromWhere) {
        PullGroups pullGroups = new PullGroups() {

            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                PullGroups.PullGroupsRes res = (PullGroups.PullGroupsRes) response;
                if (res.responseOk())
                {
                    synchronized (groups)
                    {
                        // Clearing before refilling drops groups that the server no longer lists.
                        // The two lists are read with the same index, so gameInfos must be
                        // parallel to groups and at least as long.
                        groups.clear();
                        for (int i = 0; i < res.groups.size(); i++)
                        {
                            GroupWithGame groupWithGame = new GroupWithGame();
                            Group group = res.groups.get(i);
                            GameInfo gameInfo = res.gameInfos.get(i);
                            groupWithGame.group = group;
                            groupWithGame.gameInfo = gameInfo;
                            // If two groups share a package name, the later one replaces the
                            // earlier one.
                            groups.put(group.getPackageName(), groupWithGame);
                        }
                    }
                    synchronized (recGameGroup)
                    {
                        recGameGroup.clear();
                        for (int i = 0; i < res.recGames.size(); i++)
                        {
                            GameInfo gameInfo = res.recGames.get(i);
                            String packageName = gameInfo.getPackageName();
                            recGameGroup.put(packageName, gameInfo);
                        }
                    }
                    Log.d("Request", "GroupInfo refreshed.....");
                }
                else
                {
                    Log.e("Request", "pull group info failed. serverMsg:"+res.serverMsg + " userId:" + userId);
                }
                // The listener and the client are notified even when the pull fails, in which case
                // they see the maps unchanged.
                if (groupRrefreshListener != null)
                    groupRrefreshListener.accept(GroupManager.this);
                client.onGroupListRefresh(fromWhere);
            }
        };
        pullGroups.userId = userId;
        client.getConnection().send(pullGroups);
    }
    /**
     * Only these locales' countries are sent as they are. Any other country falls back to the US.
     */
    private Locale[] allowJoinCountries = {Locale.US, Locale.CHINA, Locale.JAPAN, Locale.KOREA};
    private HashMap<String, GameInfo> recGameGroup = new HashMap<>();//key is game packageName
    /**
     * Returns after only logging when no user is logged in, and in that case callBack is never
     * called.
     */
    public void joinInGameDiscuss(final BiConsumer<JoinInGame, Response> callBack, String ...gamePackageNames) {
        final String userId = client.getUserStateManager().getUserId();
        if (userId == null) {
            Log.e(TAG, "userId is null, you may need login first.");
            return;
        }
        JoinInGame req = new JoinInGame() {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                JoinInGameRes res = (JoinInGameRes) response;
                if (res.responseOk()){
                    for (JoinInGameRes.JoinRes joinRes : res.joinResults)
                    {
                        // A null gameInfo in a join result means the game does not exist on the
                        // server, so no entry is added for it.
                        if (joinRes.gameInfo != null)
                        {
                            GroupWithGame groupWithGame = new GroupWithGame();
                            groupWithGame.group = joinRes.group;
                            groupWithGame.gameInfo = joinRes.gameInfo;
                            synchronized (groups)
                            {
                                // Keyed by the requested package name, while refreshGroupList keys
                                // by group.getPackageName().
                                groups.put(joinRes.gamePackageName, groupWithGame);
                            }
                            // Chat history is keyed by the group's foreign id. The next line sets
                            // maxTimeStamp three days before the server time: for example,
                            // 1000000000000 minus 259200000 gives 999740800000.
                            GroupChats groupChats = client.getChatLogManager().getOrCreateGroupChats(joinRes.group.getForeignId());
                            // three days in milliseconds
                            groupChats.maxTimeStamp = res.constructTimeStamp - 259200000;
                            Log.d("Request", joinRes.gamePackageName + " join successfully: " +
                                    "alreayInGroup:" + joinRes.alreadyInGroup + " responseTime:" + res.constructTimeStamp);
                        }
                        else
                        {
                            Log.d("Request", joinRes.gamePackageName + " not exist.");
                        }
                    }
                    // Unlike refreshGroupList, a failed join does not notify the listener.
                    if (groupRrefreshListener != null)
                        groupRrefreshListener.accept(GroupManager.this);
                }
                else
                {
                    Log.e("Request", "join failed:serverMsg:" + res.serverMsg);
                }
                // The callback receives both successful and failed responses, and error responses
                // arrive through onErrorResponse below.
                if (callBack != null)
                    callBack.accept(this, res);
            }

            @Override
            public void onErrorResponse(UnhandleResponse res) {
                super.onErrorResponse(res);
                if (callBack != null)
                    callBack.accept(this, res);
            }
        };
        req.gamePackageNames = Utils.asList(gamePackageNames);
        req.userId = userId;
        req.whichCountryToJoin = getCountryToJoin();
        client.getConnection().send(req);
    }

    /**
     * Example: a default locale country of "JP" matches Locale.JAPAN and is returned as it is,
     * while "FR" matches none of the four and becomes "US". The loop keeps going after a match,
     * which does not change the result.
     */
    private String getCountryToJoin() {
        String country = Locale.getDefault().getCountry();
        boolean isOtherCountry = true;
        for (Locale lCountry : allowJoinCountries)
        {
            if(Utils.strEqual(lCountry.getCountry(), country))
                isOtherCountry = false;
        }
        if (isOtherCountry)
        {
            country=Locale.US.getCountry();
        }
        return country;
    }

    /**
     * Only prints the country code of each allowed locale; nothing else in the class uses it.
     */
    public static void main(String[] args)
    {
        Locale[] countries = {Locale.US, Locale.CHINA, Locale.JAPAN, Locale.KOREA};
        for (Locale l : countries)
            System.out.println(l.toString()+"'s country is "+l.getCountry());
    }

    /**
     * Does nothing when no user is logged in, and also, without any log, when the package has no
     * joined group.
     */
    public void exitGameDiscuss(final String gamePackageName) {
        final String userId = client.getUserStateManager().getUserId();
        if (userId == null) {
            Log.e(TAG, "userId is null, you may need login first.");
            return;
        }
        ExitGameDiscuss req = new ExitGameDiscuss(){

            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                ExitGameDiscussRes res = (ExitGameDiscussRes) response;
                if (res.responseOk())
                {
                    boolean removed;
                    synchronized (groups)
                    {
                        // The listener fires only if the entry was still present when the response
                        // arrived, for example not already cleared by onLogOut.
                        removed = groups.remove(gamePackageName) != null;
                    }
                    if (removed) {
                        if (groupRrefreshListener != null)
                            groupRrefreshListener.accept(GroupManager.this);
                    }
                    Log.d("Request", "groupUserRelationFound:" + res.groupUserRelationFound);
                }
                else
                {
                    Log.e("Request", "exit failed:serverMsg:" + res.serverMsg);
                }

            }
        };
        GroupWithGame groupWithGame = groups.get(gamePackageName);
        if (groupWithGame != null) {
            // The server identifies the group to leave by its foreign id, not by the package name.
            req.groupForeinId = groupWithGame.group.getForeignId();
            req.userId = userId;
            client.getConnection().send(req);
        }
    }

    /**
     * Clears only the joined groups. The recommended games stay until the next refresh.
     */
    public void onLogOut() {
        synchronized (groups)
        {
            groups.clear();
        }
    }

    /**
     * Example: with 3 recommended games, one of which is joined, tmp has length 3, index ends at
     * 2, and the copy below has length 2 before it is sorted newest first.
     */
    public GameInfo[] getNotJoinedRecGame() {
        GameInfo[] tmp;
        int index = 0;
        synchronized (recGameGroup)
        {
            tmp = new GameInfo[recGameGroup.size()];
            for (GameInfo gameInfo : recGameGroup.values()) {
                if (groups.get(gameInfo.getPackageName()) == null)
                    tmp[index++] = gameInfo;
            }
        }
        GameInfo[] res = new GameInfo[index];
        for (int i = 0; i < index; i++) {
            res[i] = tmp[i];
        }
        Arrays.sort(res, gameInfoCom);
        return res;
    }

    /**
     * The callback runs while the lock on recGameGroup is held.
     */
    public void iterateRec(Consumer<GameInfo> fun)
    {
        synchronized (recGameGroup)
        {
            for (GameInfo gameInfo : recGameGroup.values())
            {
                fun.accept(gameInfo);
            }
        }
    }

    /**
     * Non-null entries sort before null entries, and then by createTimeStamp in descending order,
     * so a game created at 200 comes before one created at 100.
     */
    private Comparator<GameInfo> gameInfoCom = new Comparator<GameInfo>() {
        @Override
        public int compare(GameInfo o1, GameInfo o2) {
            if (o1 == null && o2 == null)
                return 0;
            if (o1 != null && o2 == null)
                return -10;
            if (o1 == null && o2 != null)
                return 10;
            long timeStamp1 = o1.getCreateTimeStamp();
            long timeStamp2 = o2.getCreateTimeStamp();
            return Long.compare(timeStamp2, timeStamp1);
        }
    };
    /**
     * Groups whose game is also recommended come first, and ties are broken by newest game
     * creation time first.
     */
    private Comparator<GroupWithGame> groupCom = new Comparator<GroupWithGame>() {
        @Override
        public int compare(GroupWithGame o1, GroupWithGame o2) {
            if (o1 == null && o2 == null)
                return 0;
            if (o1 != null && o2 == null)
                return -10;
            if (o1 == null && o2 != null)
                return 10;
            // Requires a non-null gameInfo on both entries, otherwise getPackageName throws.
            boolean o1IsRec = recGameGroup.get(o1.gameInfo.getPackageName()) != null;
            boolean o2IsRec = recGameGroup.get(o2.gameInfo.getPackageName()) != null;
            if (o1IsRec && !o2IsRec)
                return -10;
            if (o2IsRec && !o1IsRec)
                return 10;

            long timeStamp1 = o1.gameInfo.getCreateTimeStamp();
            long timeStamp2 = o2.gameInfo.getCreateTimeStamp();
            return Long.compare(timeStamp2, timeStamp1);
        }
    };

    /**
     * Copies the values into an exact-size array under the lock, then sorts the copy after the
     * lock is released, so the map keeps its own order.
     */
    public GroupWithGame[] getJoinedGroupList() {
        GroupWithGame [] res;
        int index = 0;
        synchronized (groups)
        {
            res = new GroupWithGame[groups.size()];
            for (GroupWithGame groupWithGame : groups.values())
            {
                res[index++] = groupWithGame;
            }
        }
        Arrays.sort(res, groupCom);
        return res;
    }
}
