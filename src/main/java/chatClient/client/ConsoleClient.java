package chatClient.client;

import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.utils.Utils;
import chat.utils.serial.SerialUtils;

import melnoVan.GetOnLineNum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

public class ConsoleClient extends Client {
    private final Preferences prefs = Preferences.userNodeForPackage(ConsoleClientTest.class);
    private final ChatLogManager.NativeReaderWriter nativeDataLoader = new ChatLogManager.NativeReaderWriter() {
        @Override
        public List<PersonalChatData> readPData(String selfUserId, String involedUserId) {
            String data = prefs.get(involedUserId, null);
            List<PersonalChatData> list = null;
            if (data != null) {
                try {
                    list = (List) SerialUtils.json.toObject(data);
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
            }
            return list;
        }

        @Override
        public List<GroupChatData> readGData(String selfUserId, String groupForeignId) {
            String data = prefs.get(groupForeignId, null);
            List<GroupChatData> list = null;
            if (data != null) {
                try {
                    list = (List) SerialUtils.json.toObject(data);
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
            }
            return list;
        }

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

    public ConsoleClient(String device, URI uri, String country) {
        super(device, uri, country);
        getPersistence().putString(Client.DEFAULT_NICKNAME_KEY, System.getProperty("user.name"));
        getChatLogManager().setNativeDataLoader(nativeDataLoader);
    }

    public void test(InputStream in) {
        if (in == null) {
            in = System.in;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        while (true) {
            try {
                System.out.println("--------------->");
                String commandLine = reader.readLine();
                if ("exit".equals(commandLine) || commandLine == null) {
                    break;
                }
                getCommandManager().handlerCommand(commandLine, reader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.err.println("program exit.");


    }


    public static void main(String[] args) throws URISyntaxException {
        GetOnLineNum getOnLineNum = new GetOnLineNum();
        System.out.println(SerialUtils.serial.toString(getOnLineNum));
    }

    public static void mutiTest() {
        ExecutorService es = Executors.newCachedThreadPool();
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 100; j++) {
                final int testId = j;
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchTest(testId);
                        } catch (URISyntaxException e) {
                            System.err.println(testId + " failed.");
                        }
                    }
                });
            }
            Utils.sleep(1000 * 6);
        }
    }

    private static void launchTest(int testId) throws URISyntaxException {
        ConsoleClient client = new ConsoleClient("PC_Console", new URI("ws://192.168.1.138:9000/TestWeb/chat"), Locale.US.getCountry());
        client.setAutoLogin(false);
        client.setAutoPullAd(false);
        String userName = "test_user" + testId;
        String password = "test_user" + testId;
        int waitTime = Utils.nextInt(800) + 1000 * 2;
        String input = "connect\n" + "wait " + waitTime + " \n" + "wait " + 1000 * 2 + " \n" + "login   " + userName + " " + password + " \n" + "wait " + 1000 * 2 + " \n" + "logout \n" + "wait 1000 \n";
        InputStream in = new StringBufferInputStream(input);
        client.test(in);
    }
}
