package com.belvizo.doodlechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import chat.data.GroupChatData;
import chat.data.PersonalChatData;
import chat.data.User;
import chat.util.function.BiConsumer;
import chat.util.function.Consumer;
import chat.utils.KVPersistences;
import chat.utils.Log;
import chat.utils.Utils;
import chat.webSocketObject.Response;

import chatClient.client.AvatarUpload;
import chatClient.client.ChatLogManager;
import chatClient.client.Client;
import chatClient.client.ConnectManager;
import chatClient.client.NotifyManager;
import chatClient.client.UserStateManager;

import melnoVan.Login;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.belvizo.androidSqlLite.DatabaseHelper;
import com.belvizo.avatar.R;
import com.belvizo.utils.AvatarUtils;
import com.belvizo.utils.EnglishNames;
import com.belvizo.utils.IDGet;
import com.belvizo.utils.NetWorkHelper;

import lorveRel.belvizo.avatar.FaceBookActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import s_melnoVan.PushGroupChat;
import s_melnoVan.PushMakeRelationAck;
import s_melnoVan.PushMakeRelationReq;
import s_melnoVan.PushPersonalChat;
import s_melnoVan.ServerNotify;

public class ChatClientActivity extends FaceBookActivity {
  public static final String TAG = "ChatClientActivity";
  
  public static Client chatClient;
  private Client androidChatClient;
  
  private SharedPreferences pref;
  private SharedPreferences.Editor editor;
  
  private static ChatClientActivity instance;
  
  private static final AtomicInteger openCount = new AtomicInteger(0);
  
  static final Log.LogInterface logInterface = new Log.LogInterface() {
    @Override
    public int getCodePosition() {
      return 2;
    }
    
    @Override
    public void e(String tag, String msg) {
    }
    
    @Override
    public void d(String tag, String msg) {
    }
  };
  
  static {
    Log.logInterface = logInterface;
  }
  
  private final Client.ClientEventCallBack eventCallBack = new Client.ClientEventCallBack() {
    
    @Override
    public void onRequestHandleError(ConnectManager manager, Exception exp) {
      showDebugToast(exp.getMessage());
    }
    
    @Override
    public void onLogin(Login.LoginRes res, int fromWhere) {
      showDebugToast("login responsed:" + res.serverMsg +
          " fromWhere:" + Client.fromWhere(fromWhere));
      android.util.Log.d(TAG, "login responsed:" + res.serverMsg +
          " fromWhere:" + Client.fromWhere(fromWhere));
    }
    
    @Override
    public void onGroupListRefresh(int fromWhere) {
      
      String fromWhereStr = Client.fromWhere(fromWhere);
      showDebugToast("onGroupListRefresh fromWhere:"
          + fromWhereStr);
      android.util.Log.d(TAG, "onGroupListRefresh fromWhere:"
          + fromWhereStr);
    }
    
    @Override
    public void onFriendListRefresh(int fromWhere) {
      String fromWhereStr = Client.fromWhere(fromWhere);
      showDebugToast("onFriendListRefresh fromWhere:"
          + fromWhereStr);
      android.util.Log.d(TAG, "onFriendListRefresh fromWhere:"
          + fromWhereStr);
    }
    
    @Override
    public void onConnOpen(String urlPara) {
      showDebugToast("connection opened: urlPara:" + urlPara);
      android.util.Log.d(TAG, "connection opened ");
    }
    
    @Override
    public void onConnClose(String reason, boolean remote) {
      showDebugToast("connection closed. reason:" + reason + "  isRemote:" + remote);
      android.util.Log.d(TAG, "connection closed. reason:" + reason + "  isRemote:" + remote);
    }
    
    @Override
    public void onConnError(Exception ex) {
      String s;
      if (ex == null) {
        s = "null";
      }
      else {
        s = ex.getMessage();
      }
      showDebugToast("connection error. ex:" + s);
      android.util.Log.d(TAG, "connection error. ex:" + s);
    }
    
    @Override
    public void onReconnRes(boolean res, String userName, String password) {
      showDebugToast("reconnect: res" + res + " userName:" + userName + " password:" + password);
      
    }
    
  };
  
  final private String notificationKey = "enableNotification";
  
  private Boolean enableNotification = null;
  
  private DatabaseHelper databaseHelper = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // only one instance of this activity is kept alive
    if (increateOpenCount() > 1) {
      finish();
      return;
    }
    
    handleIntent(getIntent());
    
    handler.postDelayed(new Runnable() {
      
      @Override
      public void run() {
        String deviceType = getResources().getString(R.string.deviceType);
        showDebugToast("deviceType:" + deviceType);
      }
    }, 1000 * 2);
    
    instance = this;
    
    android.util.Log.d(TAG, "onCreate: threadid:" + Thread.currentThread().getId());
    
    this.getHelper();
    
    URI uri = null;
    try {
      uri = new URI("ws://chat-server.example:9000/TestWeb/chat");
      initChatClient(uri);
    }
    catch (URISyntaxException e) {
      e.printStackTrace();
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
    
    BroadcastReceiver br = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        android.util.Log.d(TAG, "key..........." + intent.getExtras().get("key"));
      }
    };
    registeLocalBroadReceiver(br, "CHAT_NOTIFICATION");
  }
  
  protected void handleIntent(Intent intent) {
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        String key;
        key = bundle.getString("key");
        if (key == null) {
          showDebugToast("start up from menu!!!");
        }
        else {
          showDebugToast("start up from notification:" + key);
        }
      }
      else {
        showDebugToast("extra is null.....");
      }
    }
    else {
      showDebugToast("intent is null.....");
    }
    
  }
  
  protected void initChatClient(URI uri) {
    if (chatClient == null) {
      chatClient = new Client("android", uri) {
        
        @Override
        public void onReceiveOnLineNotify(NotifyManager.NotifyAtClient notifyAtClient) {
          super.onReceiveOnLineNotify(notifyAtClient);
          ServerNotify serverNotify = notifyAtClient.req;
          Bundle notifyBundle = new Bundle();
          if (serverNotify instanceof PushMakeRelationAck) {
            PushMakeRelationAck makeRelationAck = (PushMakeRelationAck) serverNotify;
            String name = makeRelationAck.ackSender.getNickname();
            if (name == null) {
              name = makeRelationAck.ackSender.getId();
            }
            if (name != null) {
              int id = name.hashCode();
              instance.showNotification(id, name + " accept your friend request.", notifyBundle);
            }
          }
          if (serverNotify instanceof PushMakeRelationReq) {
            PushMakeRelationReq relationReq = (PushMakeRelationReq) serverNotify;
            String name = relationReq.reqSender.getNickname();
            if (name == null) {
              name = relationReq.reqSender.getId();
            }
            if (name != null) {
              int id = name.hashCode();
              instance.showNotification(id, name + " request to be your friend.", notifyBundle);
            }
          }
          if (serverNotify instanceof PushPersonalChat) {
            int id = PushPersonalChat.class.hashCode();
            instance.showNotification(id, "A new message from your friend!", notifyBundle);
          }
          if (serverNotify instanceof PushGroupChat) {
            int id = PushGroupChat.class.hashCode();
            instance.showNotification(id, "A new message from a game forum!", notifyBundle);
          }
        }
        
        @Override
        public String getDefaultId() {
          return IDGet.getId(instance);
        }
        
        @Override
        public boolean heartBeatIsAllow() {
          Activity topActivity = instance.getTopActivity();
          boolean isAllow;
          if (topActivity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) topActivity;
            isAllow = baseActivity.isOnTopShowing();
          }
          else {
            isAllow = false;
          }
          return isAllow;
        }
        
        @Override
        public Boolean netWorkIsAvaliable() {
          return NetWorkHelper.isNetworkAvailable(instance);
        }
        
        @Override
        public void getInstalledApp(final Consumer<ArrayList<String>> callBack) {
          final ChatClientActivity activity = instance;
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              PackageManager packageManager = activity.getPackageManager();
              List<PackageInfo> list = packageManager.getInstalledPackages(0);
              final ArrayList<String> packageNames = new ArrayList<>();
              for (PackageInfo packageInfo : list) {
                String packageName = packageInfo.packageName;
                packageNames.add(packageName);
              }
              executor.execute(new Runnable() {
                @Override
                public void run() {
                  callBack.accept(packageNames);
                }
              });
            }
          });
        }
      };
      
      chatClient.getConnection().getHeartBeat().start();
    }
    androidChatClient = chatClient;
    androidChatClient.addClientEventCallBack(eventCallBack);
    pref = getPreferences(Context.MODE_PRIVATE);
    editor = pref.edit();
    
    androidChatClient.setPersistence(androidKVPersistor);
    
    androidKVPersistor.putString("DEFAULT_USERNAME_KEY", getRandEnglishName(Utils.nextBoolean()));
    androidKVPersistor.flush();
    
    androidChatClient.getChatLogManager().setNativeDataLoader(nativeDataLoader);
    
    if (!NetWorkHelper.isNetworkAvailable(this)) {
      Toast.makeText(this, "No netWork is avaliable!", Toast.LENGTH_SHORT).show();
    }
    else {
      ConnectManager connectManager = androidChatClient.getConnection();
      connectManager.connect();
    }
  }
  
  private KVPersistences.KVPersistence androidKVPersistor = new KVPersistences.KVPersistence() {
    @Override
    public void putString(String key, String content) {
      editor.putString(key, content);
    }
    
    @Override
    public void putLong(String key, long value) {
      editor.putLong(key, value);
    }
    
    @Override
    public void putBoolean(String key, boolean value) {
      editor.putBoolean(key, value);
    }
    
    @Override
    public String getString(String key, String defaultValue) {
      return pref.getString(key, defaultValue);
    }
    
    @Override
    public long getLong(String key, long defaultValue) {
      return pref.getLong(key, defaultValue);
    }
    
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
      return pref.getBoolean(key, defaultValue);
    }
    
    @Override
    public void flush() {
      editor.commit();
    }
  };
  
  @Override
  protected void showNotification(int id, String notifyStr, Bundle bundle) {
    Activity activity = getTopActivity();
    boolean topActivityIsShowing;
    if (activity instanceof BaseActivity) {
      BaseActivity baseActivity = (BaseActivity) activity;
      
      topActivityIsShowing = baseActivity.isOnTopShowing();
    }
    else {
      topActivityIsShowing = false;
    }
    boolean notificationIsEnable = notificationIsEnable();
    if (notificationIsEnable && !topActivityIsShowing) {
      super.showNotification(id, notifyStr, bundle);
    }
  }
  
  public boolean notificationIsEnable() {
    if (enableNotification == null) {
      enableNotification = getBoolean(notificationKey, true);
    }
    return enableNotification;
  }
  
  public void setNotificationEnable(boolean enable) {
    enableNotification = enable;
    putBoolean(notificationKey, enableNotification);
    flush();
  }
  
  public void portraitSaved(String path, int gender) {
    showDebugToast("begin to set success");
    if (androidChatClient != null) {
      UserStateManager userStateManager = androidChatClient.getUserStateManager();
      User user = userStateManager.getUser();
      if (user != null && user.getAvatarFileName() == null) {
        AvatarUpload.UploadEventListener uploadEventListener = new AvatarUpload.UploadEventListener() {
          @Override
          public void updateAvatarFileName(String fileName) {
            showDebugToast("avatar set success");
          }
          
          @Override
          public void ok(String msg, boolean ended) {
            
          }
          
          @Override
          public void error(String errorInfo) {
          }
        };
        
        AvatarUtils.processAndUploadAvatar(this, uploadEventListener, path);
        Boolean isMale;
        if (gender != 0) {
          isMale = true;
        }
        else {
          isMale = false;
        }
        String nickName = getRandEnglishName(isMale);
        BiConsumer<Response, String> setNickNameCallBack = new BiConsumer<Response, String>() {
          @Override
          public void accept(Response response, String s) {
            if (response == null || !response.responseOk()) {
              showDebugToast(s);
            }
          }
        };
        userStateManager.updateNickName(nickName, setNickNameCallBack);
      }
    }
  }
  
  private String getRandEnglishName(boolean male) {
    String randName;
    try {
      InputStream is = getAssets().open("english_names");
      randName = EnglishNames.getRandName(is, male);
      is.close();
    }
    catch (IOException e) {
      e.printStackTrace();
      randName = null;
    }
    return randName;
  }
  
  private void destroyHelper() {
    synchronized (DatabaseHelper.class) {
      if (databaseHelper != null) {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
      }
    }
  }
  
  public DatabaseHelper getHelper() {
    synchronized (DatabaseHelper.class) {
      if (databaseHelper == null) {
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
      }
      return databaseHelper;
    }
  }
  
  private final ChatLogManager.NativeReaderWriter nativeDataLoader = new ChatLogManager.NativeReaderWriter() {
    @Override
    public List<PersonalChatData> readPData(String selfUserId, String involedUserId) {
      RuntimeExceptionDao<PersonalChatData, String> personalDataDao = getHelper().getPersonalDataDao();
      List<PersonalChatData> list = new ArrayList<>();
      try {
        String quickFindKey = PersonalChatData.genQuickFindKey(selfUserId, involedUserId);
        list = personalDataDao.queryBuilder().where().eq("quickFindKey", quickFindKey).query();
        android.util.Log.d(TAG, "query.size():" + list.size());
      }
      catch (SQLException e) {
        e.printStackTrace();
        android.util.Log.e(TAG, "error message:" + e.getMessage());
      }
      return list;
    }
    
    @Override
    public List<GroupChatData> readGData(String selfUserId, String groupForeignId) {
      RuntimeExceptionDao<GroupChatData, String> groupDataDao = getHelper().getGroupDataDao();
      List<GroupChatData> list = new ArrayList<>();
      try {
        list = groupDataDao.queryBuilder().where().eq("revGroupId", groupForeignId).query();
        android.util.Log.d(TAG, "group query.size():" + list.size());
      }
      catch (SQLException e) {
        e.printStackTrace();
        android.util.Log.e(TAG, "error message:" + e.getMessage());
      }
      return list;
    }
    
    @Override
    public void writePData(String involedUserId, List<PersonalChatData> data) {
      RuntimeExceptionDao<PersonalChatData, String> personalDataDao = getHelper().getPersonalDataDao();
      for (PersonalChatData aData : data) {
        aData.setChatContent(aData.getChatContent());
        aData.getQuickFindKey();
        try {
          personalDataDao.createOrUpdate(aData);
        }
        catch (Exception e) {
          android.util.Log.e(TAG, "[id]:" + aData.getId() + "[msg]:" + aData.getChatContent().getTextContent() + " [exp]:" + e.getMessage());
        }
        
        android.util.Log.d(TAG, "personal write:" + data.size() + " id:" + aData.getId());
      }
      
    }
    
    @Override
    public void writeGData(String groupForeignId, List<GroupChatData> data) {
      
      RuntimeExceptionDao<GroupChatData, String> groupDataDao = getHelper().getGroupDataDao();
      for (GroupChatData aData : data) {
        aData.setChatContent(aData.getChatContent());
        try {
          groupDataDao.createOrUpdate(aData);
        }
        catch (Exception e) {
          android.util.Log.e(TAG, "[id]:" + aData.getId() + "[msg]:" + aData.getChatContent().getTextContent() + " [exp]:" + e.getMessage());
        }
        
        android.util.Log.d(TAG, "group write:" + data.size() + " id:" + aData.getId());
      }
    }
  };
  
  private int increateOpenCount() {
    int count = openCount.incrementAndGet();
    android.util.Log.d(TAG, "onCreate()openCount:" + count);
    return count;
  }
  
  private void decreaseOpenCount() {
    int count = openCount.decrementAndGet();
    android.util.Log.d(TAG, "onDestroy()openCount:" + count);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    destroyHelper();
    if (androidChatClient != null) {
      androidChatClient.removeClientEventCallBack(eventCallBack);
      androidChatClient = null;
    }
    android.util.Log.d(TAG, "onDestroy() thread:" + Thread.currentThread().getId());
    decreaseOpenCount();
  }
}
