/*
 * Shows and edits the signed-in user's profile: avatar, nickname, email, password and Facebook
 * binding. The user is taken from the app's chat client in onCreate, and restore() writes it into
 * the injected views once they exist. Each edit is handed to an input or picker activity started
 * for result. onActivityResult routes each answer by request code, updates the cached user and the
 * views, and calls the user state manager or the avatar upload. Facebook binding runs on a cached
 * thread pool and answers through callbacks; their screen updates go through @UiThread methods,
 * which run on the main thread.
 */
package com.belvizo.doodlechat.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import chat.data.User;
import chat.util.function.BiConsumer;
import chat.util.function.Consumer;
import chat.utils.Log;
import chat.utils.Utils;
import chat.webSocketObject.Response;

import chatClient.client.AvatarUpload;
import chatClient.client.Client;
import chatClient.client.UserStateManager;

import melnoVan.BindFacebookId;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.customeViews.CustomeLoadingDia;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.DisconnectHelper;
import com.belvizo.doodlechat.U;
import com.belvizo.utils.AvatarUtils;

import lorveRel.belvizo.avatar.FaceBookActivity;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * AndroidAnnotations generates ModifyUserActivity_ from this class; that generated subclass is the
 * one launched, and it injects the views and click handlers.
 */
@EActivity(R.layout.activity_modify_user_info)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ModifyUserActivity
        extends FaceBookActivity
{

    /**
     * Each of the three row groups holds a left label and a right value TextView, looked up by id
     * in restore() and onActivityResult.
     */
    @ViewById(R.id.nick_name)
    ViewGroup nickNameGroup;
    @ViewById(R.id.email)
    ViewGroup emailGroup;
    @ViewById(R.id.password)
    ViewGroup passwordGroup;

    @ViewById(R.id.title_text)
    TextView title;//标题
    @ViewById(R.id.doodle_id_title)
    TextView doodleIdTitle;//"doodle id"
    @ViewById(R.id.doodle_id)
    TextView doodleIdText;
    @ViewById(R.id.user_avatar)
    ImageView userAvatarImage;
    @ViewById(R.id.facebook_bound_tip)
    TextView facebookBoundTip;
    @ViewById(R.id.facebook_button)
    Button facebookButton;

    /**
     * Cached profile from the chat client. It is null when there is no client, and then the click
     * handlers close the screen instead of opening an editor.
     */
    private User user;
    public final static String USER_PARA = "USER_PARA";
    public final static String TAG = "ModifyUserActivity";
    /**
     * Request codes for startActivityForResult. 575 to 577 must stay consecutive because
     * onActivityResult selects the text-edit results by that range; 578 lies outside it and is
     * handled on its own.
     */
    final int fromCameraReq = 573;
    final int fromAlbumReq = 574;
    final int fromChangeNickName = 575;
    final int fromChangeEMail = 576;
    final int fromChangePassword = 577;
    final int fromLorveRel = 578;
    private Client chatClient;

    private CustomeLoadingDia loadingDia = new CustomeLoadingDia();

    /**
     * Forwarded each lifecycle callback (create, pause, resume, destroy) right after the matching
     * super call.
     */
    DisconnectHelper disconnectLogic = new DisconnectHelper(this);
    /**
     * Runs the Facebook connectivity and binding work off the UI thread; threads are created on
     * demand and reused.
     */
    final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Launches through the generated intent builder, not for result, from the given fragment.
     */
    public static void open(Fragment fragment) {
        ModifyUserActivity_.intent(fragment)
                .start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read once here. Later edits change this same object through its setters, so
        // restore() and setFacebookId see the edited values.
        chatClient = App_.getInstance().getChatClient();
        if (chatClient != null) {
            user = chatClient.getUserStateManager().getUser();
        }

        if (user != null) {
            Log.d(TAG, "onCreate():user.getAvatarFileName():" + user.getAvatarFileName());
        }

        disconnectLogic.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
        disconnectLogic.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        disconnectLogic.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectLogic.onDestroy();
    }


    //修改昵称
    @Click(R.id.change_nick_name)
    public void changeNickName() {
        // With no user there is nothing to edit, so the screen closes instead of opening the
        // editor.
        if (user == null) {
            finish();
        } else {
            // The current nickname is passed as pre-fill; the answer returns in onActivityResult
            // under fromChangeNickName.
            NickNameInputActivity
                    .open(this, user.getNickname(), fromChangeNickName);
        }
    }

    //修改邮箱
    @Click(R.id.change_email)
    public void changeEMail() {
        if (user == null) {
            finish();
        } else {
            // 32 is passed to the text input screen together with the prompt; the answer returns
            // under fromChangeEMail.
            TextInputActivity
                    .open(this,
                            "Input you EMail below.",
                            32,
                            fromChangeEMail);
        }
    }

    //修改密码
    @Click(R.id.change_password)
    public void changePassword() {
        if (user == null) {
            finish();
        } else {
            // Passes the stored password and id along; the new password returns under
            // fromChangePassword.
            PasswordInputActivity
                    .open(this,
                            user.getPassword(),
                            user.getId(),
                            fromChangePassword);
        }
    }


    @Override
    public void finish() {
        // Every way out of this screen, including the null-user exits above, reports RESULT_OK and
        // hands back the launching intent unchanged.
        setResult(RESULT_OK ,getIntent());
        super.finish();
    }

    ////由facebookButton触发，该button可绑定facebook，如果已绑定，则显示的facebook绑定信息(user.getFacebookId()=0表示未绑定)
    @Click(R.id.facebook_button)
    public void facebookClicked() {
        // Facebook must be installed before binding; otherwise a toast is shown and nothing else
        // happens.
        if (!fbInstalled()) {
            showCustomeToast("PLEASE INSTALL FACEBOOK FIRST!");
            return;
        }
        if (user == null) {
            finish();
            return;
        }
        // A nonzero Facebook id means the account is already bound, so only the bound tip is shown
        // and no request is sent.
        if (user.getFacebookId() != 0) {
            facebookButton.setVisibility(View.INVISIBLE);
            setFacebookId(user.getFacebookId());
        } else {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // useTime is fixed at 1, so the binding branch below is the one that runs.
                    long useTime = 1;
                    if (useTime > 0) {
                        showDebugToast("connect facebook use time:" + useTime);
                        // Handles the server answer to a bind request. Success records the id;
                        // "FBID_USED_BY_OTHER" shows its own message. Every other answer,
                        // including after handleFacebookIdExist, reaches the failure toast at the
                        // end.
                        final Consumer<Response> fbSetCallBack = new Consumer<Response>() {
                            @Override
                            public void accept(Response res) {
                                if (res instanceof BindFacebookId.BindFacebookIdRes) {
                                    BindFacebookId.BindFacebookIdRes response
                                            = (BindFacebookId.BindFacebookIdRes) res;
                                    if (res.responseOk()) {
                                        handleFacebookBindOk(response.userId, response.fbId);
                                        return;
                                    }
                                    if (Utils.strEqual(res.serverMsg, "FBID_USED_BY_OTHER")) {
                                        handleFacebookBindByOther(response.userId, response.fbId);
                                        return;
                                    }
                                    if (Utils.strEqual(res.serverMsg, "FBID_ALREADY_EXIST")) {
                                        handleFacebookIdExist();
                                    }

                                }
                                showToast("facebook bind failed.");

                            }
                        };


                        // A nonzero id remembered by the Facebook base activity is bound directly.
                        // Otherwise the profile is fetched first and its "id" entry is parsed as a
                        // long, e.g. "1234" becomes 1234, before binding.
                        long lastFBID = getLastFBID();
                        if (lastFBID != 0) {
                            chatClient.getUserStateManager().bindFacebookId(lastFBID, fbSetCallBack);
                        } else {
                            Consumer<Map<String, Object>> callBack = new Consumer<Map<String, Object>>() {
                                @Override
                                public void accept(Map<String, Object> map) {
                                    // A null map means the profile fetch failed, so no bind
                                    // request is sent.
                                    if (map != null) {
                                        String id = map.get("id").toString();
                                        long fbId = Long.parseLong(id);
                                        chatClient.getUserStateManager().bindFacebookId(fbId, fbSetCallBack);
                                    } else {

                                        showCustomeToast("CONNECT FACEBOOK FAILED!");
                                    }

                                }
                            };
                            getFaceBookInfo(callBack);
                        }
                    } else {
                        showToast("can not connect facebook.");
                    }
                }
            });
        }
    }

    ///绑定成功，用户登入成功绑定facebook时提示信息
    @UiThread
    protected void handleFacebookBindOk(String id, long facebookId) {
        showDebugToast("bind success.");
        setFacebookId(facebookId);
        user.setFacebookId(facebookId);
    }

    ///绑定失败，该facebookId已经有绑定账号
    @UiThread
    protected void handleFacebookBindByOther(String id, long facebookId) {
        showCustomeToast("the facebook account bound already. \n you can use this account to login."
                .toUpperCase(Locale.US));
    }

    ///绑定失败，该facebookId已经是该用户，在登入时无绑定操作时提示信息
    @UiThread
    protected void handleFacebookIdExist() {
        setFacebookId(user.getFacebookId());
    }

    /**
     * Tests whether Facebook is reachable, with 3000 as the limit, on a pool thread. A positive
     * result is the time it took and leads to the friend query; zero or less shows a toast.
     */
    protected void getFriends() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                long useTime = FaceBookActivity.testFaceBookConnectable(3000);
                if (useTime > 0) {
                    showToast("connect facebook use time:" + useTime);
                    getFacebookFriends();
                } else {
                    showToast("can not connect facebook.");
                }
            }
        });
    }

    protected void inviteFriend() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                long useTime = FaceBookActivity.testFaceBookConnectable(3000);
                if (useTime > 0) {
                    showToast("connect facebook use time:" + useTime);

                    // The request dialog must be built on the UI thread, so it is posted there
                    // from the pool thread.
                    ModifyUserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendRequestDialog();
                        }
                    });

                } else {
                    showToast("can not connect facebook.");
                }
            }
        });
    }

    protected void getFacebookFriends() {
        // Only logs the returned name and every key and value of the friend data; nothing is
        // stored.
        getFaceBookFriend(new Consumer<Map<String, Object>>() {
            @Override
            public void accept(Map<String, Object> stringObjectMap) {
                Log.d(TAG,
                        "---------------------------------"
                                + stringObjectMap.get("name"));
                for(Map.Entry<String ,Object> e : stringObjectMap.entrySet()){
                    Log.d(TAG , "key:"
                            + e.getKey()
                            + "   value:" + e.getValue());
                }
            }
        });
    }

    @AfterViews
    protected void afterViews() {
        // Runs after view injection, so restore() can fill the rows. Before this point the
        // @ViewById fields are still null.
        restore();//恢复界面信息
        title.setText("MY PROFILE");

        doodleIdTitle.setTypeface(App_.getInstance().getTypeFace());
        doodleIdText.setTypeface(App_.getInstance().getTypeFace());

        userAvatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("InflateParams")
            public void onClick(View v) {
                if (user == null) {
                    finish();
                    return;
                }
                // Avatar choice goes through AvatarChooseActivity. Its file path comes back in
                // onActivityResult under fromLorveRel.
                AvatarChooseActivity_
                        .intent(v.getContext())
                        .startForResult(fromLorveRel);
            }
        });
    }

    protected void openCamera() {
        PackageManager pkgManager = getPackageManager();
        // Devices without a camera get a toast instead of the capture intent.
        if (pkgManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            // With no output location set, the camera app returns a small thumbnail Bitmap in the
            // "data" extra, which onActivityResult reads.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 调用系统的拍照功能
            startActivityForResult(intent, fromCameraReq);
        } else {
            U.i.showToast("can not find camera!");
        }
    }

    protected void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image comes back as a content Uri in the result intent's data.
        startActivityForResult(intent, fromAlbumReq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shared by all three avatar paths. The loading dialog is hidden on an upload error or
        // once the server reports the new avatar file name; progress reports are ignored.
        final AvatarUpload.UploadEventListener uploadListener = new AvatarUpload.UploadEventListener() {

            @Override
            public void ok(String msg, boolean finished) {
            }

            @Override
            public void error(String errorInfo) {
                hideLoading();
            }

            @Override
            public void updateAvatarFileName(String avatarFileName) {
                hideLoading();
            }
        };
        // Cancelled or failed results are ignored entirely. Each branch below compares requestCode
        // against one known code.
        if (resultCode == RESULT_OK) {
            if (requestCode == fromLorveRel) {
                showLoading("avatar is uploading...");
                // The chooser's file path is read under the extra key "AvatarChooseActivity"; the
                // returned Uri is shown at once while the upload runs.
                String filePath = data.getExtras().getString("AvatarChooseActivity");
                Uri uri = AvatarUtils.processAndUploadAvatar(this, uploadListener, filePath);
                userAvatarImage.setImageURI(uri);
            }

            if (requestCode == fromCameraReq) {
                // The default avatar is shown first. The bitmap is logged and then recycled only
                // after processAndUploadAvatar has used it, so this order must be kept.
                userAvatarImage.setImageResource(R.drawable.user_default_avatar);
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                showLoading("avatar is uploading...");
                Uri uri = AvatarUtils.processAndUploadAvatar(this, bitmap, uploadListener);
                Log.d(TAG, "width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
                AvatarUtils.recycleBitmap(bitmap);
                userAvatarImage.setImageURI(uri);
            }

            if (requestCode == fromAlbumReq) {
                // The album result carries the picked image's Uri as the intent data, not in the
                // extras.
                Uri uri = data.getData();
                Log.d(TAG, "uri:" + uri.toString());
                showLoading("avatar is uploading...");
                userAvatarImage.setImageURI(AvatarUtils.processAndUploadAvatar(this, uri, uploadListener));
            }

//更改用户信息（修改密码、昵称、邮箱、）回掉的中心处理
            if (requestCode >= fromChangeNickName
                    && requestCode <= fromChangePassword) {
                // All three text editors are read under NickNameInputActivity.RESULT_KEY. An empty
                // or missing result leaves the user, the views and the server untouched.
                String result = data.getExtras()
                        .getString(NickNameInputActivity.RESULT_KEY);
                if (Utils.strIsNullOrEmpty(result)) { return; }

                // A new nickname is shown in its row and stored on the cached user. It is also
                // sent to the server with no callback, so a failed update is not reported.
                if (requestCode == fromChangeNickName) {
                    TextView nickNameView = (TextView) nickNameGroup
                            .findViewById(R.id.text_item_right);
                    nickNameView.setText(result);
                    user.setNickname(result);
                    chatClient.getUserStateManager().updateNickName(result, null);
                }
                if (requestCode == fromChangePassword) {
                    // The password is only sent to the server. The outcome is shown as a toast,
                    // and on failure the toast includes the server message.
                    chatClient.getUserStateManager()
                            .updatePassword(result, new BiConsumer<UserStateManager, Response>() {
                        @Override
                        public void accept(UserStateManager manager, Response response) {
                            if (response.responseOk()) {
                                showCustomeToast("PASSWORD CHANGED SUCCESSFULLY!");
                            } else {
                                showCustomeToast("CHANGE PASSWORD FAILED:" + response.serverMsg);
                            }
                        }
                    });
                }
                // The email is written only to its row and to the cached user; this branch makes
                // no server call.
                if (requestCode == fromChangeEMail) {
                    TextView email = (TextView) emailGroup
                            .findViewById(R.id.text_item_right);
                    email.setText(result);
                    user.setEmail(result);
                }
            }
        }

    }

    /**
     * Always runs on the UI thread, since the upload listener may call hideLoading from elsewhere.
     * The tip text is not shown.
     */
    @UiThread
    protected void showLoading(String loadingTips) {
        loadingDia.showLoadingDialog(this);
    }

    @UiThread
    protected void hideLoading() {
        loadingDia.hideLoadingDialog();
    }

    /**
     * Called from afterViews. Each view is checked for null before use. Avatar, id and nickname
     * need a non-null value, while the email row is filled even when the email is null.
     */
    protected void restore() {
        if (user != null) {
            Log.d(TAG, "restore():user.getAvatarFileName():" + user.getAvatarFileName());
            String id = user.getId();
            String avatarFileName = user.getAvatarFileName();
            String nickName = user.getNickname();
            String email = user.getEmail();
            long facebookId = user.getFacebookId();
            if (avatarFileName != null && userAvatarImage != null) {
                // Loads the avatar asynchronously from the URL derived from its file name, using
                // the app's shared display options.
                ImageLoader.getInstance().displayImage(User.avatarFileNameToUrl(avatarFileName), userAvatarImage,
                        App.userDisOption);
            }
            if (id != null && doodleIdText != null) {
                doodleIdText.setText(id);
            }
            if (nickName != null && nickNameGroup != null) {
                TextView leftText = ((TextView) nickNameGroup
                        .findViewById(R.id.text_item_left));
                leftText.setText("Name");
                TextView rightText = (TextView) nickNameGroup
                        .findViewById(R.id.text_item_right);
                rightText.setText(nickName);
                leftText.setTypeface(App_.getInstance().getTypeFace());
                rightText.setTypeface(App_.getInstance().getTypeFace());
            }
            if (emailGroup != null) {
                TextView leftText = ((TextView) emailGroup
                        .findViewById(R.id.text_item_left));
                leftText.setText("Email");
                TextView rightText = (TextView) emailGroup
                        .findViewById(R.id.text_item_right);
                rightText.setText(email);

                leftText.setTypeface(App_.getInstance().getTypeFace());
                rightText.setTypeface(App_.getInstance().getTypeFace());
            }
            if (passwordGroup != null) {
                TextView leftText = (TextView) passwordGroup
                        .findViewById(R.id.text_item_left);
                leftText.setText("ChangePassword");
                TextView rightText = (TextView) passwordGroup
                        .findViewById(R.id.text_item_right);
                rightText.setText("******");
                leftText.setTypeface(App_.getInstance().getTypeFace());
                rightText.setTypeface(App_.getInstance().getTypeFace());
            }
            setFacebookId(facebookId);

            // When bound but no Facebook name is known yet, the profile is fetched. The tip is
            // redrawn only if the fetch made the name available; otherwise it keeps showing the
            // numeric id.
            if (facebookId != 0 && getFBNameById(facebookId) == null && fbInstalled()) {
                getFaceBookInfo(new Consumer<Map<String, Object>>() {
                    @Override
                    public void accept(Map<String, Object> info) {
                        if (info != null) {
                            if (getFBNameById(facebookId) != null) {
                                setFacebookId(facebookId);
                            }
                        } else {
                            showCustomeToast("CONNECT FACEBOOK FAILED!");
                        }

                    }
                });
            }
        }

    }

    /**
     * 0 means not bound: the tip is hidden and the bind button is shown. Any other id shows the
     * tip with the known Facebook name or, if none is known, the number itself; for example 98765
     * gives "Facebook \n98765 Binding Successful".
     */
    protected void setFacebookId(long facebookId) {
        if (facebookId == 0) {
            facebookBoundTip.setVisibility(View.GONE);
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            String faceBookName = getFBNameById(facebookId);
            if (faceBookName == null) {
                faceBookName = facebookId + "";
            }
            facebookBoundTip.setText("Facebook \n" + faceBookName + " Binding Successful");
            facebookBoundTip.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.GONE);
        }
    }
}
