/*
 * Lets the user write a verification message and send a friend request to one target user, then
 * returns that user's id to the caller. open stores the target in a static field and starts the
 * activity for a result, and onCreate reads it back. onCreate also fills a default message from
 * the current user's nickname and finishes early when the two are already friends or the target
 * has a pending request toward the user. afterViews sets up the title bar and a watcher that shows
 * the clear button only while the box has text. Tapping the title's send image calls makeFriend
 * and finishes with RESULT_OK.
 */
package com.belvizo.doodlechat.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chat.data.User;
import chat.data.UserRelation;
import chat.utils.Utils;

import chatClient.client.Client;
import chatClient.client.friendManager.FriendManager;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatBaseActivity;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_friend_req)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FriendReqActivity extends ChatBaseActivity {
    /**
     * Extra key under which the result intent carries the target user's id.
     */
    public static final String REQ_RES_KEY = "REQ_RES_KEY";
    FriendManager fm;
    @ViewById(R.id.edit_box)
    EditText editText;
    @ViewById(R.id.clear_text)
    View closeClear;
    @ViewById(R.id.input_tip)
    TextView inputTip;
    @ViewById(R.id.title_text)
    TextView title;
    @ViewById(R.id.title_detail)
    ImageView titleDetail;

    User user;
    String defaultVerifyWords = "I am your secret admirer";

    // Hands the target user over to the activity instance created by open().
    private static User tempUser;

    /**
     * Does nothing for a null user. tempUser is not cleared afterwards, so onCreate reads the user
     * from the most recent open call.
     */
    public static void open(Activity a, User user, int reqCode) {
        if (user != null) {
            tempUser = user;
            FriendReqActivity_.intent(a).startForResult(reqCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = tempUser;

        if (user == null) {
            showToast("user is null, can not send friend request.");
            finish();
        } else {
            Client chatClient = App_.getInstance().getChatClient();
            fm = chatClient.getFriendManager();
            User me = chatClient.getUserStateManager().getUser();
            if (me != null) {
                defaultVerifyWords = "I'm " + me.getNickname();
            }

            // With an acknowledged relation they are already friends; with a pending relation the
            // user did not make, the other side has asked. Either case closes the screen. A
            // pending request made by the user, a null relation or no friend record keeps the
            // screen open to send.
            FriendManager.Friend friend = fm.findFriend(user.getId());

            if (friend != null) {
                UserRelation.Relation rel = friend.relation;
                if (rel != null) {
                    if (rel.isAcked()) {
                        showToast("you are friend now.");
                        finish();
                    } else {
                        if (!rel.makeByMe()) {
                            showToast("The user is asking to be your friend.");
                            finish();
                        }
                    }
                }
            }
        }
    }

    @AfterViews
    public void afterViews() {
        titleDetail.setImageResource(R.drawable.send_button);
        inputTip.setText("Send friend request first");
        inputTip.setInputType(InputType.TYPE_CLASS_TEXT);
        title.setText("Verification".toUpperCase(Locale.US));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean boxIsEmpty = Utils.strIsNullOrEmpty(s.toString());
                if (boxIsEmpty && closeClear.getVisibility() != View.GONE) {
                    closeClear.setVisibility(View.GONE);
                }
                if (!boxIsEmpty && closeClear.getVisibility() != View.VISIBLE) {
                    closeClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // The watcher is added first, so this setText fires it and the clear button becomes
        // visible. setSelection then places the cursor after the default words.
        editText.setText(defaultVerifyWords);
        editText.setSelection(defaultVerifyWords.length());
    }

    @Click(R.id.clear_text)
    public void clearText() {
        editText.setText("");
    }

    /**
     * An empty message only shows a toast and keeps the screen open. Otherwise it sends the
     * request and returns the starting intent with the target id under REQ_RES_KEY.
     */
    @Click(R.id.title_detail)
    public void title() {
        String verifyWords = editText.getText().toString();
        if (Utils.strIsNullOrEmpty(verifyWords)) {
            showToast("editBox is empty!");
        } else {
            fm.makeFriend(user.getId(), verifyWords);
            showCustomeToast("FRIEND REQUEST SENDED");
            setResult(Activity.RESULT_OK, getIntent().putExtra(FriendReqActivity.REQ_RES_KEY, user.getId()));
            finish();
        }
    }
}
