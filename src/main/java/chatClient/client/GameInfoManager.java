/*
 * Keeps a cache of game records keyed by package name, answers lookups and filters against it, and
 * keeps it in step with the server. synFromServer first loads the cached list and highest creation
 * timestamp from the client's key-value persistence. It then sends a pull request carrying that
 * timestamp. The response handler clears every spread flag, applies the old and new games the
 * server returns, saves the result with flushData, and notifies the sync listener and the client.
 * Until restoreData or a sync response has filled the map, lookups find nothing and return null or
 * empty lists.
 */
package chatClient.client;

import chat.data.GameInfo;
import chat.util.function.Consumer;
import chat.utils.KVPersistences;
import chat.utils.Log;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.Response;

import melnoVan.PullGameInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

public class GameInfoManager {

    private static final String PREF_DATA_KEY = "GameInfoManager_pref_DATA_key";
    private static final String PREF_TIME_KEY = "GameInfoManager_pref_TIME_key";
    public static final String TAG = "GameInfoManager";

    /**
     * Orders by creation timestamp ascending, then by package name when timestamps tie. For
     * example, (5, "b") sorts after (5, "a") and before (6, "a"). Long.compare gives the result,
     * so the subtraction only decides whether the two timestamps are equal.
     */
    public static final Comparator<GameInfo> comparator = new Comparator<GameInfo>() {
        @Override
        public int compare(GameInfo o1, GameInfo o2) {
            long timeStamp1 = o1.getCreateTimeStamp();
            long timeStamp2 = o2.getCreateTimeStamp();
            long delta = timeStamp1 - timeStamp2;
            return delta != 0 ? Long.compare(timeStamp1, timeStamp2) : o1.getPackageName().compareTo(o2.getPackageName());
        }
    };

    /**
     * Holds the most recent pull request; the response handler passes it back into the visit
     * methods.
     */
    private PullGameInfo req;
    /**
     * Highest creation timestamp seen among new games from the server. It is persisted with the
     * data and sent as sinceWhenIfNotSpread on the next pull; it starts at 0.
     */
    private long maxTimeStamp;

    /**
     * Every lookup below reads only this map.
     */
    private HashMap<String, GameInfo> doodleGames = new HashMap<>();
    private Consumer<GameInfoManager> synLis;
    /**
     * Set true after any sync response, successful or not.
     */
    private boolean gameInfoUpdated = false;


    final Client client;

    public GameInfoManager(Client client) {
        this.client = client;
    }

    public boolean isGameInfoUpdated() {
        return gameInfoUpdated;
    }

    public void setGameInfoUpdated(boolean gameInfoUpdated) {
        this.gameInfoUpdated = gameInfoUpdated;
    }

    public void setSynListener(Consumer<GameInfoManager> lis) {
        synLis = lis;
    }

    public Consumer<GameInfoManager> getSynListener() {
        return synLis;
    }


    /**
     * Keeps input order, skips unknown names, and returns an empty list for null input.
     */
    public ArrayList<GameInfo> getDoodleGameInfo(ArrayList<String> appPackageNames) {
        ArrayList<GameInfo> gameInfos = new ArrayList<>();
        if (appPackageNames != null) {
            for (int i = 0; i < appPackageNames.size(); i++) {
                String packageName = appPackageNames.get(i);
                GameInfo info = getGameInfo(packageName);
                if (info != null) {
                    gameInfos.add(info);
                }
            }
        }

        return gameInfos;
    }

    private boolean isDoodleGame(String gamePackageName) {
        return getGameInfo(gamePackageName) != null;
    }

    /**
     * Removes unknown package names from the given list in place; walking from the end keeps the
     * indices still to visit valid after each remove.
     */
    public void filerGame(ArrayList<String> packageNames) {
        for (int i = packageNames.size() - 1; i >= 0; --i) {
            String packageName = packageNames.get(i);
            if (!isDoodleGame(packageName)) {
                packageNames.remove(i);
            }
        }
    }

    public GameInfo getGameInfo(String gamePackageName) {
        return doodleGames.get(gamePackageName);
    }

    /**
     * Collects cached games for the given names. When fewer than three matched and addRec is set,
     * it tops the list up to three with spread-enabled games not already present. For example, one
     * match plus five spread games gives three entries. The two extra games come in map iteration
     * order, which is unspecified.
     */
    public ArrayList<GameInfo> getUserInstalledGame(String[] packageNames, boolean addRec) {
        ArrayList<GameInfo> gameInstalled = new ArrayList<>();

        TreeSet<String> packageNamesAdded = new TreeSet<>();
        int i = 0;
        for (String packageName : packageNames) {
            GameInfo gameInfo = getGameInfo(packageName);
            if (gameInfo != null) {
                i++;
                gameInstalled.add(gameInfo);
                packageNamesAdded.add(packageName);
            }
        }

        if (i < 3 && addRec) {
            iterateGameInfo(new Consumer<GameInfo>() {
                @Override
                public void accept(GameInfo gameInfo) {
                    // add returns false for names already seen, and it records every visited name
                    // even once the list is full.
                    boolean notAppeared = packageNamesAdded.add(gameInfo.getPackageName());

                    boolean canAdd = gameInstalled.size() < 3;
                    if (notAppeared && canAdd) {
                        gameInstalled.add(gameInfo);
                    }

                }
            }, true);
        }

        return gameInstalled;
    }

    public boolean isDoodleSpreadGame(String gamePackageName) {
        GameInfo gameInfo = getGameInfo(gamePackageName);
        return gameInfo != null && gameInfo.isAllowSpreadB();
    }

    /**
     * With spreadOnly, games whose spread flag is off are skipped; visits follow HashMap order.
     */
    public void iterateGameInfo(Consumer<GameInfo> consumer, boolean spreadOnly) {
        for (GameInfo gameInfo : doodleGames.values()) {
            if (spreadOnly && !gameInfo.isAllowSpreadB()) {
                continue;
            }

            consumer.accept(gameInfo);
        }
    }

    /**
     * Restoring first makes maxTimeStamp reflect the saved state before it is copied into the
     * request.
     */
    public void synFromServer() {
        restoreData();

        req = new PullGameInfo() {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                PullGameInfo.PullGameInfoRes res = (PullGameInfo.PullGameInfoRes) response;
                if(res.responseOk()) {
                    //先将已有游戏的刷机标记置空，然后使用服务器给出的数据将其给出的游戏填入
                    for(GameInfo info : doodleGames.values()) {
                        info.setAllowSpread(false);
                    }

                    // Old games replace the cached entry for their package name and do not change
                    // maxTimeStamp.
                    res.visitOldGame(req, new Consumer<GameInfo>() {
                        @Override
                        public void accept(GameInfo gameInfo) {
                            String key = gameInfo.getPackageName();
                            doodleGames.remove(key);
                            doodleGames.put(key, gameInfo);

                        }
                    });

                    // New games are added and raise maxTimeStamp when created later; e.g. a cached
                    // 100 and a new game at 150 leave 150.
                    res.visitNewGames(req, new Consumer<GameInfo>() {
                        @Override
                        public void accept(GameInfo gameInfo) {
                            doodleGames.put(gameInfo.getPackageName(), gameInfo);
                            if(gameInfo.getCreateTimeStamp() > maxTimeStamp) {
                                maxTimeStamp = gameInfo.getCreateTimeStamp();
                            }
                        }
                    });

                    // Only a successful response writes the cache back; on failure the in-memory
                    // map keeps its cleared flags but nothing is saved.
                    flushData();
                } else {
                    Log.d(TAG, "synchronized gameInfo failed....." + res.serverMsg);
                }

                Log.d(TAG, "res.spreadGames.size():" + res.spreadGames.size() + "   res.notSpreadGames.size():" + res.notSpreadGames.size());
                // The listener, the flag and the client callback run after both success and
                // failure.
                if(synLis != null) {
                    synLis.accept(GameInfoManager.this);
                }
                gameInfoUpdated = true;
                client.onGameInfoUpdated();
            }
        };

        // Set after the handler is defined but before sending, so the server receives the
        // timestamp restored above.
        req.sinceWhenIfNotSpread = maxTimeStamp;
        client.getConnection().send(req);
    }

    /**
     * Copies the cache values into a list, which is a local that shadows the field. It stores the
     * list as JSON under the data key and maxTimeStamp under the time key.
     */
    public void flushData() {
        ArrayList<GameInfo> doodleGames = new ArrayList<>();
        KVPersistences.KVPersistence p = client.getPersistence();


        int i = 0;
        for(GameInfo info : this.doodleGames.values()) {
            doodleGames.add(info);
            Log.d(TAG, "i:" + i + "  " + info.getPackageName() + " is write to native disk. i:");
            i++;
        }

        String string = SerialUtils.json.toString(doodleGames);
        p.putString(PREF_DATA_KEY, string);
        Log.d(TAG, "doodleGames.size():" + doodleGames.size());
        p.putLong(PREF_TIME_KEY, maxTimeStamp);
        Log.d(TAG, "write maxTimeStamp:" + maxTimeStamp);
    }


    /**
     * Merges saved games into the map without clearing it; a saved entry overwrites one with the
     * same package name. maxTimeStamp is read only when data exists, and defaults to 0 if its key
     * is missing.
     */
    public void restoreData() {
        KVPersistences.KVPersistence p = client.getPersistence();
        String strData = p.getString(PREF_DATA_KEY, null);
        if(strData != null) {
            ArrayList<GameInfo> doodleGames = SerialUtils.json.toObject(strData);
            for (GameInfo gameInfo : doodleGames) {
                Log.d(TAG, gameInfo.getPackageName() + " is read out.....");
                this.doodleGames.put(gameInfo.getPackageName(), gameInfo);
            }

            maxTimeStamp = p.getLong(PREF_TIME_KEY, 0);
            Log.d(TAG, "maxTimeStamp:" + maxTimeStamp + " is read out.....");
        }
    }

}
