/*
 * Runs a console chat client that reads commands from standard input and keeps local chat logs in
 * user preferences instead of disk files. The anonymous NativeReaderWriter stores each
 * conversation as one JSON list, under the partner's user id or the group id. Its write methods
 * read the stored list, merge the new records into it by id, and store it back. main configures
 * the client and installs that loader. It then reads lines and hands each one to the command
 * manager until input ends or "exit" is typed.
 */
package chatClient.client;

import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.utils.Log;
import chat.utils.serial.SerialUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

public class ConsoleClientTest {

    /**
     * Preference node for this class's package; each key is a user id or group id and each value
     * is a JSON list of chat records.
     */
    private static final Preferences prefs = Preferences.userNodeForPackage(ConsoleClientTest.class);

    //模拟 从本地磁盘上读取本地聊天数据
    private static final ChatLogManager.NativeReaderWriter nativeDataLoader = new ChatLogManager.NativeReaderWriter() {
        // Returns null when nothing is stored under the id, and an empty list when the stored text
        // fails to parse, so callers can tell "never written" from "unreadable". selfUserId is not
        // used.
        @Override
        public List<PersonalChatData> readPData(String selfUserId, String involedUserId) {
            String data = prefs.get(involedUserId, null);
            List<PersonalChatData> list = null;
            if (data != null) {
                try {
                    list = SerialUtils.json.toObject(data);
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
            }

            return list;
        }

        // Same lookup as readPData, keyed by group id; selfUserId is ignored here too.
        @Override
        public List<GroupChatData> readGData(String selfUserId, String groupForeignId) {
            String data = prefs.get(groupForeignId, null);
            List<GroupChatData> list = null;
            if (data != null) {
                try {
                    list = SerialUtils.json.toObject(data);
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
            }

            return list;
        }

        // Read, merge, write: null from readPData becomes an empty list, each new record is
        // upserted, and the whole list is stored back as JSON. A stored value that failed to parse
        // is therefore replaced by the new records alone.
        @Override
        public void writePData(String involedUserId, List<PersonalChatData> newDatas) {
            List<PersonalChatData> originalData = readPData(null, involedUserId);
            if (originalData == null) {
                originalData = new ArrayList<>();
            }
            for (PersonalChatData newData : newDatas) {
                updateOrCreate(originalData, newData);
            }

            String serialData = SerialUtils.json.toString(originalData);
            prefs.put(involedUserId, serialData);
        }

        // Removes the first record with the same id and appends the new one, so updated records
        // move to the end. For example, ids [1,2,3] with a new 2 become [1,3,2], and a new 4 gives
        // [1,2,3,4]. Any later record sharing that id stays in place.
        private void updateOrCreate(List<PersonalChatData> datas, PersonalChatData newData) {
            int goalIndex = -1;
            for (int i = 0; i < datas.size(); i++) {
                PersonalChatData data = datas.get(i);
                if (data.getId().equals(newData.getId())) {
                    goalIndex = i;
                    break;
                }
            }

            if (goalIndex >= 0) {
                datas.remove(goalIndex);
            }

            datas.add(newData);
        }


        // Group counterpart of writePData, stored under the group id with the same
        // read-merge-write steps.
        @Override
        public void writeGData(String groupForeignId, List<GroupChatData> newDatas) {
            List<GroupChatData> originalData = readGData(null, groupForeignId);
            if (originalData == null) {
                originalData = new ArrayList<>();
            }
            for (GroupChatData newData : newDatas) {
                updateOrCreate(originalData, newData);
            }

            String serialData = SerialUtils.json.toString(originalData);
            prefs.put(groupForeignId, serialData);
        }

        // Same upsert rule as the personal version: the match is removed and the new record is
        // appended last.
        private void updateOrCreate(List<GroupChatData> datas, GroupChatData newData) {
            int goalIndex = -1;
            for (int i = 0; i < datas.size(); i++) {
                GroupChatData data = datas.get(i);
                if (data.getId().equals(newData.getId())) {
                    goalIndex = i;
                    break;
                }
            }

            if (goalIndex >= 0) {
                datas.remove(goalIndex);
            }

            datas.add(newData);
        }
    };

    public static void main(String[] args) throws URISyntaxException {

        Log.setIgnoreTag("ignoreExample");
        URI uri = new URI("ws://chat.example:9000");
        Client client = new Client("PC_Console", uri);

        // 控制台不自动登录
        client.setAutoLogin(false);
        // Stores the OS login name under DEFAULT_USERNAME_KEY in the client's persistence before
        // any command runs.
        client.getPersistence().putString("DEFAULT_USERNAME_KEY", System.getProperty("user.name"));

        // Installed before the command loop so every chat log read or write made by commands goes
        // through the preference-backed loader.
        client.getChatLogManager().setNativeDataLoader(nativeDataLoader);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        while (true) {

            try {
                System.out.println("--------------->");
                String commandLine = reader.readLine();
                // readLine returns null at end of input, so closing stdin ends the program just as
                // typing exit does; the connection is closed before leaving the loop.
                if (commandLine == null || "exit".equals(commandLine)) {
                    client.getConnection().disConnect();
                    break;
                }

                // Hands over the line together with the shared reader; a second BufferedReader on
                // System.in could lose input already buffered by this one.
                client.getCommandManager().handlerCommand(commandLine, reader);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        System.out.println("program exit.");
    }
}
