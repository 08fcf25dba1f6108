/*
 * Shows one game's group chat and lets the user post to it. onCreate resolves the group from an
 * intent extra, gets or creates its chat log and registers a listener that rebuilds the list
 * whenever the log changes. After view injection, a background step marks chats read, builds the
 * list and requests a pull of the group's chats. Every rebuild goes through reGenListData, which
 * merges stored and waiting chats, sorts them and inserts Long time-divider entries. DataAdapter
 * draws both kinds of entry. The shared chatNumLimit grows with each swipe refresh, and the
 * listener is detached in onDestroy.
 */
package com.belvizo.doodlechat.activitys;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import chat.data.ChatContent;
import chat.data.GameInfo;
import chat.data.GroupChatData;
import chat.data.User;
import chat.util.function.BiConsumer;
import chat.utils.Log;
import chat.utils.Utils;

import chatClient.client.ChatLogManager;
import chatClient.client.Client;
import chatClient.client.GroupChats;
import chatClient.client.GroupManager;
import chatClient.client.UserStateManager;
import chatClient.client.friendManager.FriendManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.BaseActivity;
import com.belvizo.doodlechat.ChatBaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_chat)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class GroupChatActivity extends ChatBaseActivity {
    public static final String TAG = "GroupChatActivity";

    @ViewById(R.id.main_container)
    View main_Container;

    @ViewById(R.id.chatDataList)
    ListView chatDataListView;

    @ViewById(R.id.bottom_container)
    View bottomContainer;

    @ViewById(R.id.inputEditorBox)
    TextView inputTextBox;

    @ViewById(R.id.title_text)
    TextView chatObjectName;

    @ViewById(R.id.chatDataListWraper)
    SwipeRefreshLayout chatListWrapper;

    /**
     * Intent extra key; the extra's toString value is used as the game package name to look up the
     * group, so the extra is required: getExtras() returning null or a missing key throws in
     * onCreate.
     */
    public final static String GROUP_CHAT_ACTIVITY_PARA = "ChatMenuFragment";
    GroupChats groupChats;
    GroupManager.GroupWithGame groupWithGame;

    FriendManager friendManager;
    GroupManager groupManager;
    ChatLogManager chatLogManager;
    UserStateManager userStateManager;

    private User nativeUser;
    /**
     * chatNumLimit starts at 30 and grows by 10 on each swipe refresh; each rebuild passes its
     * current value as the cap on stored chats, so loaded history stays loaded across later
     * rebuilds.
     */
    private final int chatNumInit = 30;
    private final int chatIncrease = 10;
    private int chatNumLimit = chatNumInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate  thread:" + Thread.currentThread().getId());

        Client chatClient = App_.getInstance().getChatClient();
        chatLogManager = chatClient.getChatLogManager();
        userStateManager = chatClient.getUserStateManager();
        groupManager = chatClient.getGroupManager();
        friendManager = chatClient.getFriendManager();

        nativeUser = userStateManager.getUser();

        String gamePackageName = getIntent().getExtras().get(GROUP_CHAT_ACTIVITY_PARA).toString();
        // groupWithGame supplies both the group's foreign id for every chat-log call and the
        // GameInfo for the title and store link.
        groupWithGame = groupManager.getGroup(gamePackageName);

        groupChats = chatLogManager.getOrCreateGroupChats(groupWithGame.group.getForeignId());
        // The listener ignores addedChat and rebuilds the whole list, reading chatNumLimit at call
        // time so swipe-refresh increments still apply; this overload also scrolls to the bottom.
        ChatLogManager.GroupChatListener lis = new ChatLogManager.GroupChatListener() {
            @Override
            public void groupChatChanged(GroupChats groupChats, TreeSet<GroupChatData> addedChat) {
                refreshListView(chatNumLimit);
            }
        };
        groupChats.setChatChangeLis(lis);

        chatNumLimit = chatNumInit;
    }

    @AfterViews
    public void afterViews() {
        // With @Background this returns at once and runs on another thread, so its work is not
        // ordered against the title and listener setup below.
        afterViewBackGround();
        GameInfo gameInfo = groupWithGame.gameInfo;
        if (gameInfo.getGameName() != null) {
            // The game name is cut with Utils.getShortString at 15 and upper-cased with Locale.US,
            // so the result does not depend on the device locale.
            String title = Utils.getShortString(gameInfo.getGameName(), 15);
            title = title.toUpperCase(Locale.US);

            chatObjectName.setText(title);
        } else {
            chatObjectName.setText("noName");
        }

        inputTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyBoard(inputTextBox);
                }
            }
        });

        inputTextBox.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the editor schedules a scroll to the last row; returning false leaves
                // the event to the editor's normal handling (focus, cursor).
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    delayScrollToBottom(500);
                }
                return false;
            }
        });

        chatDataListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus into the list makes the editor lose focus, which also fires the
                // focus listener above; the keyboard is hidden directly as well.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chatDataListView.requestFocus();
                    hideSoftKeyBoard(inputTextBox);
                }
                return false;
            }
        });

        chatListWrapper.setColorScheme(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2, R.color.swipe_refresh_color3, R.color.swipe_refresh_color4);
        chatListWrapper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 400 ms the cap grows by 10 (for example 30 to 40), the list is rebuilt
                // without jumping to the bottom, and the spinner is stopped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatNumLimit += chatIncrease;
                        refreshListView(chatNumLimit, false);
                        chatListWrapper.setRefreshing(false);
                    }
                }, 400);
            }
        });
    }

    @Background
    protected void afterViewBackGround() {
        // The argument 4 is the same value reGenListData passes to markChatReadAndSave.
        if (groupChats != null) {
            groupChats.markAllReadAndSave(4);
        }

        // The list is first built from locally held data; the server pull is requested only
        // afterwards.
        refreshListView(chatNumLimit);
        chatLogManager.pullGroupChat(groupWithGame.group.getForeignId());
    }

    @Click(R.id.send)
    public void send() {

        String content = inputTextBox.getText().toString();
        // Whitespace-only input is ignored, but non-blank text is posted untrimmed.
        if (content.trim().length() == 0) {
            return;
        }
        ChatContent chatContent = new ChatContent();
        chatContent.setTextContent(content);
        chatLogManager.postGroupChat(groupWithGame.group.getForeignId(), chatContent);

        // The editor is cleared and the list rebuilt with the current cap, scrolling to the
        // bottom.
        inputTextBox.setText("");
        refreshListView(chatNumLimit);
    }

    @Click(R.id.gameThumbnail)
    public void viewGameInfo() {
        // Opens the store page for the game's package name through BaseActivity.gotoMarket.
        BaseActivity.gotoMarket(this, groupWithGame.gameInfo.getPackageName());
    }

    protected void refreshListView(int listLimit) {
        refreshListView(listLimit, true);
    }

    @UiThread
    protected void refreshListView(int listLimit, boolean gotoBottom) {
        int oldSize;
        if (dataAdapter == null) {
            oldSize = 0;
        } else {
            oldSize = dataAdapter.listData.size();
        }
        ArrayList<Object> reGenListData = reGenListData(groupChats, listLimit);
        dataAdapter = new DataAdapter(reGenListData, getLayoutInflater());
        int newSize = dataAdapter.listData.size();
        if (dataAdapter.listData.size() != 0) {
            chatDataListView.setAdapter(dataAdapter);
            if (gotoBottom) {
                delayScrollToBottom(500);
            } else {
                if (newSize > oldSize) {
                    // Worked example: 31 rows before and 42 after a swipe refresh selects position
                    // 42 - 31 + 1 = 12 instead of the bottom.
                    chatDataListView.setSelection(newSize - oldSize + 1);
                }
            }
        }
    }

    /**
     * Jumps to the last row at once, then on the next handler turn measures the last laid-out
     * child. After the delay it places the last row again: if that row is taller than the list, a
     * negative offset aligns its bottom with the list's bottom. For example, a 900 px row in a 600
     * px list gives y = -300. Otherwise y stays 0.
     */
    private void delayScrollToBottom(final int delay) {
        if (dataAdapter != null) {
            chatDataListView.setSelection(dataAdapter.listData.size() - 1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View view = chatDataListView.getChildAt(chatDataListView.getChildCount() - 1);
                    final int i = view == null ? 0 : view.getHeight();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int listViewHeight = chatDataListView.getHeight();
                            int y = 0;
                            if (i > listViewHeight) {
                                y = listViewHeight - i;
                            }
                            ListAdapter adapter = chatDataListView.getAdapter();
                            // The list view's adapter is checked again because it may still be
                            // null when every rebuild so far came out empty.
                            if (adapter != null && adapter.getCount() > 0) {
                                chatDataListView.setSelectionFromTop(adapter.getCount() - 1, y);
                            }
                        }
                    }, delay);
                }
            });
        }
    }

    /**
     * Loads the user's avatar when a URL exists. For other users it sets a click that opens
     * FriendInfoActivity with their id and 1.
     */
    @UiThread
    protected void updateItemAvatar(final User user, ImageView userAvatar, boolean isMySelf) {
        final String avatarUrl = user.getAvatarUrl();
        if (avatarUrl != null) {
            ImageLoader.getInstance().displayImage(avatarUrl, userAvatar, App.userDisOption);
        }

        if (!isMySelf) {
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = user.getId();
                    FriendInfoActivity.open(GroupChatActivity.this, userId, 1);
                }
            });
        }
    }

    /**
     * Returns the rows for the adapter: GroupChatData entries plus Long timestamps that act as
     * dividers. Stored chats are capped at size, while waiting chats are added without a cap.
     */
    protected ArrayList<Object> reGenListData(GroupChats groupChats, int size) {
        final ArrayList<GroupChatData> data = new ArrayList<>();
        BiConsumer<GroupChats, GroupChatData> callBack = new BiConsumer<GroupChats, GroupChatData>() {
            @Override
            public void accept(GroupChats groupChats, GroupChatData chatData) {
                // Only chats with an id and a non-zero receive timestamp are marked read; the
                // others are still listed.
                if (chatData.getId() != null && chatData.getReceiveTimeStamp() != 0) {
                    groupChats.markChatReadAndSave(chatData, 4);
                }
                data.add(chatData);
            }
        };

        groupChats.iterateGroupChatData(callBack, size);
        Log.d(TAG, " before....data.size():" + data.size());
        groupChats.iterateWaitChatData(callBack);
        Log.d(TAG, " after....data.size():" + data.size());

        /////////////////////////////////////////sort
        Utils.sort(data, new Comparator<GroupChatData>() {
            @Override
            public int compare(GroupChatData lhs, GroupChatData rhs) {
                long rTime1 = lhs.getReceiveTimeStamp();
                long rTime2 = rhs.getReceiveTimeStamp();
                long sTime1 = lhs.getSendTimeStamp();
                long sTime2 = rhs.getSendTimeStamp();

                if (rTime1 == 0 || rTime2 == 0) {
                    if (rTime1 == 0 && rTime2 == 0) {
                        return Long.compare(sTime1, sTime2);
                    }

                    if (rTime1 == 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                return Long.compare(rTime1, rTime2);
            }
        });

        // A divider holding the chat's time goes before any chat more than 60,000 ms after the
        // previous chat. Since lastTimeStamp starts at 0, the first chat gets one whenever its
        // time exceeds 60,000. Example: times 100000, 130000 and 200000 produce dividers before
        // the first and third chats only. The gap is measured from the previous chat, not the
        // previous divider.
        long lastTimeStamp = 0;
        long maxTimeStamp = 1000 * 60;
        ArrayList<Object> listData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GroupChatData chat1 = data.get(i);
            // Unreceived chats use their send time, matching the order the sort gave them.
            long time = chat1.getReceiveTimeStamp() == 0 ? chat1.getSendTimeStamp() : chat1.getReceiveTimeStamp();
            if (time - lastTimeStamp > maxTimeStamp) {
                listData.add(time);
            }
            lastTimeStamp = time;
            listData.add(chat1);
        }
        return listData;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the list scrolls to its last row after 1000 ms.
        if (hasFocus) {
            delayScrollToBottom(1000);
        }
    }

    /**
     * Replaced on every rebuild; refreshListView reads its old size and delayScrollToBottom reads
     * its row count.
     */
    private DataAdapter dataAdapter;

    /**
     * Adapter over the mixed row list. View type 0 is the user's own chat, 1 is another user's
     * chat, 2 is a time divider and 3 is anything else.
     */
    public class DataAdapter extends BaseAdapter {

        private final ArrayList<Object> listData;

        public DataAdapter(ArrayList<Object> listData, LayoutInflater inflater) {
            this.listData = listData;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            int type = 3;
            if (obj instanceof GroupChatData) {
                GroupChatData chat = (GroupChatData) obj;
                type = chat.isSendedBy(nativeUser) ? 0 : 1;
            } else if (obj instanceof Long) {
                type = 2;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Must exceed the highest type returned, 3, because the list view keeps recycled views
            // per type index.
            return 4;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null, which getItemViewType maps to type 3.
            return position >= 0 && position < listData.size() ? listData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            final GroupChatData data = obj instanceof GroupChatData ? (GroupChatData) obj : null;
            final Long timeDivider = obj instanceof Long ? (Long) obj : null;

            // Rows are only inflated when the list has none to reuse; because own and others'
            // chats have separate view types, a reused row already has the matching left or right
            // layout.
            if (convertView == null) {
                if (data != null) {
                    convertView = createChatView(data.isSendedBy(nativeUser));
                } else if (timeDivider != null) {
                    convertView = createTimeDividerView();
                }
            }

            if (data != null) {
                fillDataToChatView(convertView, data);
            } else if (timeDivider != null) {
                fillDataToTimeDivider(convertView, timeDivider);
            }

            return convertView;
        }

        protected View createTimeDividerView() {
            return getLayoutInflater().inflate(R.layout.item_chat_time_divider, chatDataListView, false);
        }

        protected void fillDataToTimeDivider(View view, Long value) {
            view.setBackgroundColor(getResources().getColor(R.color.pane_bg_color));
            TextView timeDivider = (TextView) view.findViewById(R.id.time_divider);
            timeDivider.setText(Utils.getFormatDate(value));
        }

        protected View createChatView(boolean sendBySelf) {
            int layoutIndex = sendBySelf ? R.layout.item_chat_right : R.layout.item_chat_left;
            LayoutInflater inflater = getLayoutInflater();
            return inflater.inflate(layoutIndex, chatDataListView, false);
        }

        /**
         * Every reused row is first reset to the default avatar with the sender name hidden, and
         * the chat is stored as the image's tag. The async callback below compares against that
         * tag to tell whether the row still shows this chat. Own rows take the avatar from
         * nativeUser, while other rows fill the avatar and name from friendManager.findUser.
         */
        protected void fillDataToChatView(View view, final GroupChatData data) {
            view.setBackgroundColor(getResources().getColor(R.color.pane_bg_color));
            boolean sendedBySelf = data.isSendedBy(nativeUser);

            TextView textView = (TextView) view.findViewById(R.id.content);
            textView.setText(data.getChatContent().getTextContent());

            final TextView senderName = (TextView) view.findViewById(R.id.sender_name);
            final ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
            imageView.setImageResource(R.drawable.user_default_avatar);
            senderName.setVisibility(View.GONE);
            imageView.setTag(R.id.avatar, data);
            String avatarUrl = null;

            if (sendedBySelf) {
                avatarUrl = nativeUser.getAvatarUrl();
            } else {
                friendManager.findUser(data.getSendId(), new BiConsumer<User, String>() {
                    @Override
                    public void accept(final User t, String u) {
                        if (t == null) {
                            return;
                        }
                        final String avatarUrl = t.getAvatarUrl();

                        // findUser may call back off the UI thread, so view changes are posted.
                        // A row recycled for another chat in the meantime is left untouched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView.getTag(R.id.avatar) != data) {
                                    return;
                                }
                                if (avatarUrl != null) {
                                    ImageLoader.getInstance().displayImage(avatarUrl, imageView, App.userDisOption);
                                }
                                // Only other users' rows show the sender's nickname, followed by a
                                // colon.
                                senderName.setText(t.getNickname() + ":");
                                senderName.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                });
            }

            if (avatarUrl != null) {
                ImageLoader.getInstance().displayImage(avatarUrl, imageView, App.userDisOption);
            }

            // Own avatars get no click action; others open FriendInfoActivity with the sender id
            // and 1.
            if (sendedBySelf) {
                imageView.setOnClickListener(null);
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userId = data.getSendId();
                        FriendInfoActivity.open(GroupChatActivity.this, userId, 1);
                    }
                });
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (groupChats != null) {
            // Detaches the listener set in onCreate so later chat changes no longer trigger
            // rebuilds on this activity's views.
            groupChats.setChatChangeLis(null);
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy " + "thread:" + Thread.currentThread().getId());
    }
}
