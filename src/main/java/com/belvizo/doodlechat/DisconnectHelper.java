package com.belvizo.doodlechat;

import chat.data.User;
import chat.utils.Log;

import chatClient.client.Client;
import chatClient.client.ConnectManager;
import chatClient.client.UserStateManager;

import melnoVan.Login;

import com.belvizo.customeViews.DisconnectDialog;

import java.util.Locale;

import s_melnoVan.PushOffLine;

public class DisconnectHelper {
  public static final String TAG = "DisconnectHelper";
  
  private final BaseActivity activity;
  
  private Client client;
  private DisconnectDialog disconnectDialog;
  
  public DisconnectHelper(BaseActivity activity) {
    this.activity = activity;
  }
  
  public void onCreate() {
    client = App_.getInstance().getChatClient();
    
    disconnectDialog = new DisconnectDialog(activity) {
      @Override
      public void exitClicked() {
        App_.getInstance().killUntilRoot();
      }
      
      @Override
      public void reconnectClicked() {
        Client client = App_.getInstance().getChatClient();
        if (client != null) {
          ConnectManager connectManager = client.getConnection();
          UserStateManager userStateManager = client.getUserStateManager();
          if (connectManager != null || userStateManager != null) {
            if (!connectManager.connIsOpen()) {
              
              if (!connectManager.isConnecting()) {
                connectManager.connect();
              }
              showLoading("Connecting....");
            }
            else {
              if (userStateManager.isLogin()) {
                hideDialog();
              }
              else {
                if (userStateManager.getUserState() != UserStateManager.UserState.LogIning) {
                  userStateManager.login(Client.androidUIRetry);
                }
                showLoading("Logining...");
              }
            }
          }
        }
      }
    };
  }
  
  public void onResume() {
    if (client != null) {
      Log.d(TAG, eventCallBack + " is added to client");
      client.addClientEventCallBack(eventCallBack);
    }
    boolean dialogNeedShow = true;
    if (client != null) {
      ConnectManager conn = client.getConnection();
      UserStateManager userState = client.getUserStateManager();
      Boolean netWorkStat = client.netWorkIsAvaliable();
      if (netWorkStat && userState.isLogin()) {
        if (conn.connIsOpen()) {
          dialogNeedShow = false;
        }
        else {
          boolean isConnecting = conn.isConnecting();
          Object reason = conn.getDisconnectReason();
          boolean offLineByOther = false;
          if (reason instanceof PushOffLine) {
            offLineByOther = true;
          }
          if (!offLineByOther) {
            if (!isConnecting) {
              String userName = UserStateManager.getCachedUserName(client);
              String password = UserStateManager.getCachedPassword(client);
              if (userName != null && password != null) {
                String urlPara = User.getUrlPara(userName, password);
                conn.connect(urlPara);
              }
            }
            if ((conn.isConnecting() && conn.getUrlPara() != null) || conn.connIsOpen()) {// connecting or loged.
              dialogNeedShow = false;
            }
          }
        }
      }
    }
    if (disconnectDialog != null) {
      if (dialogNeedShow) {
        disconnectDialog.showDialog(getDisconnectReason());
      }
      else {
        disconnectDialog.hideDialog();
      }
    }
  }
  
  public void onPause() {
    if (client != null) {
      Log.d(TAG, eventCallBack + " is removed from client");
      client.removeClientEventCallBack(eventCallBack);
    }
    if (disconnectDialog != null) {
      if (disconnectDialog.isShowing()) {
        disconnectDialog.hideDialog();
      }
    }
  }
  
  public void onDestroy() {
    if (client != null) {
      client = null;
    }
    
  }
  
  private void onGroupListRefresh(int fromWhere) {
    if (disconnectDialog != null) {
      disconnectDialog.hideDialog();
    }
    if (fromWhere != Client.androidUIRetry) {
      Log.e(TAG, "unExpected fromWhere:" + Client.fromWhere(fromWhere));
    }
  }
  
  private final Runnable connectLostTask = new Runnable() {
    @Override
    public void run() {
      onConnLost();
    }
  };
  
  private final Runnable connectOpenTask = new Runnable() {
    @Override
    public void run() {
      onConnOpen();
    }
  };
  
  private void onConnOpen() {
  }
  
  private void onConnLost() {
    if (activity.isDestroyed_()) {
      activity.showDebugToast("destroyed activity is handle connect lost.");
    }
    else {
      if (disconnectDialog != null) {
        if (!disconnectDialog.isShowing()) {
          String disconnectReason = getDisconnectReason();
          disconnectDialog.showDialog(disconnectReason);
        }
        disconnectDialog.stopLoading();
      }
    }
  }
  
  private String getDisconnectReason() {
    String disconnectReason = null;
    if (client != null) {
      ConnectManager connectManager = client.getConnection();
      Object reason = connectManager.getDisconnectReason();
      if (reason != null && reason instanceof PushOffLine) {
        disconnectReason = "You have logged in on other device".toUpperCase(Locale.US);
      }
    }
    return disconnectReason;
  }
  
  final private Client.ClientEventCallBack eventCallBack = new Client.ClientEventCallBack() {
    
    @Override
    public void onRequestHandleError(ConnectManager manager, Exception exp) {
      Log.d(TAG, "onRequestHandleError");
    }
    
    @Override
    public void onLogin(Login.LoginRes res, int fromWhere) {
      Log.d(TAG, "onLogin:" + res.serverMsg + "  fromWhere:" + Client.fromWhere(fromWhere));
    }
    
    @Override
    public void onGroupListRefresh(final int fromWhere) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          DisconnectHelper.this.onGroupListRefresh(fromWhere);
        }
      });
      
      Log.d(TAG, "onGroupListRefresh()");
    }
    
    @Override
    public void onFriendListRefresh(int fromWhere) {
      Log.d(TAG, "onFriendListRefresh()");
    }
    
    @Override
    public void onConnOpen(String urlPara) {
      activity.runOnUiThread(connectOpenTask);
      Log.d(TAG, "onConnOpen()");
    }
    
    @Override
    public void onConnError(Exception ex) {
      Log.d(TAG, "onConnError()");
    }
    
    @Override
    public void onConnClose(String reason, boolean remote) {
      Log.d(TAG, "onConnClose()");
      if (activity instanceof BaseActivity) {
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.handler.postDelayed(connectLostTask, 1000 * 2);
      }
      else {
        activity.runOnUiThread(connectLostTask);
      }
    }
    
    @Override
    public void onReconnRes(final boolean res, String userName, String password) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (disconnectDialog != null) {
            disconnectDialog.stopLoading();
            if (res) {
              disconnectDialog.hideDialog();
            }
          }
        }
      });
    }
  };
}
