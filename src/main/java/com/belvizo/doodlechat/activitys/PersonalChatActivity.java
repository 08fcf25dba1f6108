/*
 * Shows a one-to-one chat with the friend whose id arrives as an intent extra. onCreate resolves
 * that friend and user from the chat client's managers, registers two listeners and builds the
 * adapter. afterViews then sets the title, draws the list and calls pullPersonalChat.
 * reGenListData turns logged and waiting chats into one flat list of PersonalChatData, Long time
 * dividers and an optional String tip, and DataAdapter maps these to view types. Listener
 * callbacks, sending and pull-to-refresh all rebuild through refreshListView, sharing
 * chatNumLimit, which grows by ten on each pull; onDestroy detaches both listeners.
 */
package com.belvizo.doodlechat.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import chat.data.ChatContent;
import chat.data.PersonalChatData;
import chat.data.User;
import chat.util.function.BiConsumer;
import chat.utils.Log;
import chat.utils.Utils;

import chatClient.client.ChatLogManager;
import chatClient.client.ChatLogManager.PersonalChatListener;
import chatClient.client.Client;
import chatClient.client.PersonalChats;
import chatClient.client.UserStateManager;
import chatClient.client.UserStateManager.UserState;
import chatClient.client.UserStateManager.UserStateListener;
import chatClient.client.friendManager.FriendManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatBaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_chat)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class PersonalChatActivity extends ChatBaseActivity {
    public static final String TAG = "PersonalChatActivity";
    // Intent extra key for the friend id; open writes it and onCreate reads it back with toString.
    public static final String PERSONAL_CHAT_ACTIVITY_PARA = "PERSONAL_CHAT_ACTIVITY_PARA";
    // Text of the synthetic first message that reGenListData adds when the log was empty and this
    // user made the relation.
    public static final String FIRST_HELLO = "I’ve accepted your friend request. Now let’s chat!";

    @ViewById(R.id.chatDataList)
    ListView chatDataListView;
    @ViewById(R.id.title_text)
    TextView chatObjectName;
    @ViewById(R.id.main_container)
    View mainContainer;
    @ViewById(R.id.inputEditorBox)
    TextView inputTextBox;
    @ViewById(R.id.bottom_container)
    View bottomContainer;
    @ViewById(R.id.chatDataListWraper)
    SwipeRefreshLayout chatListWrapper;

    ChatLogManager chatLogManager;
    FriendManager friendManager;
    UserStateManager userStateManager;

    User remoteUser;
    User self;
    PersonalChats pChats;

    // Any change to this friend's chat log rebuilds the whole list with the current limit and
    // scrolls to the bottom.
    private PersonalChatListener chatChangeListener = new PersonalChatListener() {
        @Override
        public void personalChatChanged(PersonalChats pChats,
                                        TreeSet<PersonalChatData> chatData) {
            refreshListView(chatNumLimit);
        }
    };

    // Forwards to the @UiThread method below so that the toast is shown on the UI thread.
    private UserStateListener userStateChangeListener = new UserStateManager.UserStateListener() {
        @Override
        public void handleStateChanged(UserState old, final UserState state) {
            PersonalChatActivity.this.handleStateChanged(old, state);
        }
    };

    // Only a change away from LogIn shows the toast; every other transition is ignored.
    @UiThread
    protected void handleStateChanged(UserState old, final UserState state) {
        if (old == UserState.LogIn) {
            Toast.makeText(PersonalChatActivity.this, "user logout", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    DataAdapter dataAdpater;

    // Accepts either a Context or a support Fragment as launcher; for any other object nothing is
    // started.
    public static void open(Object c, String oId) {
        if (c instanceof Context) {
            Context cxt = (Context) c;
            if (cxt != null) {
                PersonalChatActivity_.intent(cxt).extra(PERSONAL_CHAT_ACTIVITY_PARA, oId).start();
            }
        }
        if (c instanceof Fragment) {
            Fragment frag = (Fragment) c;
            if (frag != null) {
                PersonalChatActivity_.intent(frag).extra(PERSONAL_CHAT_ACTIVITY_PARA, oId).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The state listener is added before the friend lookup, so it is registered even when the
        // activity finishes early; onDestroy removes it in either case.
        final Client chatClient = App_.getInstance().getChatClient();
        userStateManager = chatClient.getUserStateManager();
        userStateManager.addUserStateChangeListener(userStateChangeListener);
        self = userStateManager.getUser();
        friendManager = chatClient.getFriendManager();
        chatLogManager = chatClient.getChatLogManager();

        // Throws if the intent has no extras or lacks the key; open always sets it.
        final String remoteFriendId = getIntent().getExtras().get(PERSONAL_CHAT_ACTIVITY_PARA).toString();

        remoteFriend = friendManager.findFriend(remoteFriendId);
        remoteUser = friendManager.findFriendUser(remoteFriendId);

        // With no user found, the activity finishes and pChats and dataAdpater stay null, which is
        // why afterViews returns early on a null remoteUser.
        if (remoteUser == null) {
            Log.e(TAG, "can not find friend by id:" + remoteFriendId);
            finish();
        } else {
            pChats = chatLogManager.getOrCreatePersonalChats(remoteUser.getId());
            pChats.setChatChangeLis(chatChangeListener);

            // Decided once at creation: the new-friend tip keeps showing on later rebuilds even
            // after messages arrive.
            needTipNewFriend = pChats.getChatLogCount() == 0;

            chatNumLimit = 30;
            // reGenListData reads remoteFriend, remoteUser and self, so it can only run after all
            // three are set above.
            dataAdpater = new DataAdapter(reGenListData(pChats, chatNumLimit),
                    getLayoutInflater());
        }
    }

    @AfterViews
    public void afterViews() {
        if (remoteUser == null) {
            return;
        }
        // The title falls back from nickname to user name to id, is shortened to 15 with
        // Utils.getShortString, and is upper-cased with a fixed locale so the device locale
        // doesn't change it.
        String oName = remoteUser.getNickname();
        if (oName != null) {
            // the nickname is used as it is
        } else if (remoteUser.getUserName() != null) {
            oName = remoteUser.getUserName();
        } else {
            oName = remoteUser.getId();
        }
        oName = Utils.getShortString(oName, 15);
        oName = oName.toUpperCase(Locale.US);
        chatObjectName.setText(oName);

        // The local log is shown first; any change after the pull reaches the list through
        // chatChangeListener.
        refreshListView(chatNumLimit);
        chatLogManager.pullPersonalChat(remoteUser.getId());

        // Losing focus hides the keyboard; the list's touch listener below clears that focus, so
        // tapping the messages closes the keyboard.
        inputTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyBoard(inputTextBox);
                }
            }
        });

        // Each press on the input schedules a scroll to the last item; returning false lets the
        // box still handle the touch itself.
        inputTextBox.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    delayScrollToBottom(500);
                }
                return false;
            }
        });

        // Returning false keeps normal list scrolling; the press only takes focus away from the
        // input.
        chatDataListView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && inputTextBox != null
                        && inputTextBox.hasFocus()) {
                    inputTextBox.clearFocus();
                }
                return false;
            }
        });

        // Each pull-down waits 400 ms, raises the limit by ten and rebuilds without forcing a
        // scroll, so older messages appear above the current position.
        final int increase = 10;
        chatListWrapper.setColorScheme(R.color.swipe_refresh_color1, R.color.swipe_refresh_color2, R.color.swipe_refresh_color3, R.color.swipe_refresh_color4);
        chatListWrapper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatNumLimit += increase;
                        refreshListView(chatNumLimit, false);
                        chatListWrapper.setRefreshing(false);
                    }
                }, 400);
            }
        });
    }

    @Click(R.id.btn_send)
    public void send() {
        // Whitespace-only text is not sent, but non-blank text is sent untrimmed, with its
        // surrounding spaces kept.
        String content = inputTextBox.getText().toString();
        if (content.trim().length() != 0) {
            ChatContent cc = new ChatContent();
            cc.setTextContent(content);
            chatLogManager.postPersonalChat(remoteUser.getId(), cc);
            inputTextBox.setText("");
            // The input is cleared and the list rebuilt and scrolled to the bottom right after
            // posting.
            refreshListView(chatNumLimit);
        }
    }

    @Click(R.id.title_detail)
    public void titleNext() {
        if (remoteUser != null) {
            String remoteUserId = remoteUser.getId();
            FriendInfoActivity.open(PersonalChatActivity.this, remoteUserId, 0);
        }
    }

    private final int chatNumInit = 30;
    private final int chatIncrease = 10;
    // Starts at 30 and only grows, by ten on each pull-to-refresh.
    private int chatNumLimit = chatNumInit;

    protected void refreshListView(int chatNum) {
        // Default form: rebuild and always scroll to the bottom.
        refreshListView(chatNum, true);
    }

    // Must run on the UI thread because it replaces adapter data and resets the adapter on the
    // list view.
    @UiThread
    protected void refreshListView(int chatNum, boolean forceScroll2Bottom) {
        // The old size is read before the data is replaced so the number of added rows can be
        // measured.
        int oldSize = dataAdpater.listData.size();
        dataAdpater.listData = reGenListData(pChats, chatNum);
        int newSize = dataAdpater.listData.size();
        chatDataListView.setAdapter(dataAdpater);
        if (dataAdpater.listData.size() != 0) {
            if (forceScroll2Bottom) {
                delayScrollToBottom(500);
            } else {
                if (newSize > oldSize) {
                    // Keeps the reader near where they were: growing from 40 to 50 rows selects
                    // position 11, one row below the old first row, which now sits at position 10.
                    chatDataListView.setSelection(newSize - oldSize + 1);
                }
            }
        }
    }

    // Works in three steps: it selects the last row at once, reads the last child's height after a
    // posted pass, and after delay ms selects the last row again with an offset. Does nothing
    // before the adapter exists.
    private void delayScrollToBottom(final int delay) {
        if (dataAdpater != null) {
            chatDataListView.setSelection(dataAdpater.listData.size() - 1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View childView = chatDataListView.getChildAt(chatDataListView
                            .getChildCount() - 1);
                    // With no child laid out the height is 0, which leaves the offset at 0 below.
                    final int lastHeight = childView == null ? 0 : childView.getHeight();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int h = chatDataListView.getHeight();

                            // a last item taller than the list is aligned to its bottom
                            int offsetFromTop = 0;
                            // For example, a list 800 px high with a last row of 1000 px gives an
                            // offset of -200, so the row's bottom edge meets the bottom of the
                            // list.
                            if (lastHeight > h) {
                                offsetFromTop = h - lastHeight;
                            }
                            ListAdapter listAdapter = chatDataListView.getAdapter();
                            // An empty list is skipped, since position getCount() - 1 would be -1.
                            if (listAdapter != null && listAdapter.getCount() > 0) {
                                chatDataListView.setSelectionFromTop(
                                        listAdapter.getCount() - 1, offsetFromTop);
                            }
                        }
                    }, delay);
                }
            });
        }
    }

    FriendManager.Friend remoteFriend;

    // Collects up to chatNum logged chats plus the waiting chats, marks each received chat with an
    // id read (argument 4), sorts them, then builds the display rows with the optional tip first
    // and time dividers inserted.
    protected ArrayList<Object> reGenListData(PersonalChats pChats, int chatNum) {
        final ArrayList<PersonalChatData> data = new ArrayList<PersonalChatData>();
        BiConsumer<PersonalChats, PersonalChatData> callBack = new BiConsumer<PersonalChats, PersonalChatData>() {
            @Override
            public void accept(PersonalChats pcs, PersonalChatData pcd) {
                if (pcd.getId() != null) {
                    if (pcd.getReceiveTimeStamp() != 0) {
                        pcs.markChatRead(pcd, 4);
                    }
                }
                data.add(pcd);
            }
        };
        // chatNum limits only the logged chats; no limit is passed for the waiting ones.
        pChats.iteratePersonalChatData(callBack, chatNum);
        pChats.iterateWaitChatData(callBack);
        // received chats ordered by receive time, chats not yet received go last
        Utils.sort(data, new Comparator<PersonalChatData>() {
            @Override
            public int compare(PersonalChatData lhs, PersonalChatData rhs) {
                long rTime1 = lhs.getReceiveTimeStamp();
                long rTime2 = rhs.getReceiveTimeStamp();
                long sTime1 = lhs.getSendTimeStamp();
                long sTime2 = rhs.getSendTimeStamp();

                // For example, receive times 5 and 0 give 1 and -1 depending on order, so the
                // unreceived one goes last; two zeros fall back to comparing send times.
                int v = 0;
                do {
                    if (rTime1 != 0 && rTime2 != 0) {
                        v = Long.compare(rTime1, rTime2);
                        break;
                    }

                    if (rTime1 == 0 && rTime2 != 0) {
                        v = 1;
                        break;
                    }

                    if (rTime1 != 0 && rTime2 == 0) {
                        v = -1;
                        break;
                    }

                    v = Long.compare(sTime1, sTime2);
                } while (false);
                return v;
            }
        });

        ArrayList<Object> listData = new ArrayList<>();
        // Who made the relation decides the form of the tip: a message bubble or a centred text
        // row.
        boolean relMakeByMe = remoteFriend.relation.makeByMe();
        long relMakeTime = remoteFriend.relation.getAckedTime();

        if (needTipNewFriend) {
            if (relMakeByMe) {
                // Built as an already-read message from the friend to self, timed at the
                // relation's acked time, so it sorts into the list as a left-side bubble.
                PersonalChatData newTip = new PersonalChatData();
                newTip.setReceiveTimeStamp(relMakeTime);
                newTip.setSendTimeStamp(relMakeTime);
                newTip.setReadAlready(true);
                newTip.setSendId(remoteUser.getId());
                newTip.setRevId(self.getId());
                newTip.setId("000000000000000000");
                ChatContent chatContent = new ChatContent();
                chatContent.setTextContent(FIRST_HELLO);
                newTip.setChatContent(chatContent);
                listData.add(newTip);
            } else {
                // Same nickname, user name, id fallback as the title, but without shortening or
                // upper-casing.
                listData.add(getFriendAddTip(remoteUser.getNickname() != null ? remoteUser.getNickname()
                        : (remoteUser.getUserName() != null ? remoteUser.getUserName() : remoteUser.getId())));
            }
        }

        // A Long divider goes before a chat whose time is more than 60 s after the previous one;
        // starting at 0, the first chat gets one for any time above 60000. For example, times
        // 100000, 130000 and 200000 ms give dividers before the first and third.
        long lastTimeStamp = 0;
        long maxTimeStamp = 60 * 1000;
        for (int i = 0; i < data.size(); i++) {
            PersonalChatData chat = data.get(i);

            // Unreceived chats use their send time both for the divider gap and as the next
            // lastTimeStamp.
            long timeStamp = chat.getReceiveTimeStamp();
            if (timeStamp == 0) {
                timeStamp = chat.getSendTimeStamp();
            }

            if (timeStamp - lastTimeStamp > maxTimeStamp) {
                listData.add(timeStamp);
            }
            lastTimeStamp = timeStamp;
            listData.add(chat);
        }
        return listData;
    }

    public static final String getFriendAddTip(String nickName) {
        return "You have added " + nickName + " as your doodle contact.\n Start chatting! ";
    }

    private boolean needTipNewFriend;

    // listData mixes PersonalChatData, Long and String rows; refreshListView swaps it for a new
    // list on each rebuild.
    public class DataAdapter extends BaseAdapter {
        ArrayList<Object> listData;
        LayoutInflater inflater;

        public DataAdapter(ArrayList<Object> listData, LayoutInflater inflater) {
            this.listData = listData;
            this.inflater = inflater;
        }

        /**
         * ListView only recycles a view for rows of the same type, so own bubbles, friend bubbles,
         * dividers and tips never reuse each other's layouts.
         */
        @Override
        public int getItemViewType(int position) {
            int ret = 0;
            Object obj = getItem(position);

            if (obj instanceof PersonalChatData) {
                PersonalChatData chat = (PersonalChatData) obj;
                ret = chat.isSendedBy(self) ? 0 : 1; // 0:local 1:other
            } else if (obj instanceof Long) { // time
                ret = 2;
            } else if (obj instanceof String) {
                ret = 3;
            } else {
                ret = 4;
            }
            return ret;
        }

        @Override
        public int getViewTypeCount() {
            return 5; // local, other, time, tip, unknown
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A layout is inflated only when no recycled view is given; the fill step then overwrites
         * every field that the row type shows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            PersonalChatData chat = null;
            if (obj instanceof PersonalChatData) {
                chat = (PersonalChatData) obj;
            }

            Long time = null;
            if (obj instanceof Long) {
                time = (Long) obj;
            }

            String tip = null;
            if (obj instanceof String) {
                tip = (String) obj;
            }

            if (convertView == null) {
                if (chat != null) {
                    convertView = createChatView(chat.isSendedBy(self));
                } else if (time != null) {
                    convertView = createTimeDividerView();
                } else if (tip != null) {
                    convertView = createTextTipView();
                }
            }

            if (chat != null) {
                fillDataToChatView(convertView, chat);
            } else if (time != null) {
                fillDataToTimeDivider(convertView, time);
            } else if (tip != null) {
                fillDataToTextTipView(convertView, tip);
            }
            return convertView;
        }

        /**
         * Tips reuse the time-divider layout and set plain text into the same label.
         */
        protected View createTextTipView() {
            return createTimeDividerView();
        }

        protected void fillDataToTextTipView(View convertView, String value) {
            convertView.setBackgroundColor(getResources().getColor(R.color.pane_bg_color));
            TextView label = (TextView) convertView.findViewById(R.id.time_divider);
            label.setText(value);
        }

        protected View createTimeDividerView() {
            return getLayoutInflater().inflate(R.layout.item_chat_time_divider,
                    chatDataListView, false);
        }

        protected void fillDataToTimeDivider(View convertView, Long value) {
            convertView.setBackgroundColor(getResources().getColor(R.color.pane_bg_color));
            TextView label = (TextView) convertView.findViewById(R.id.time_divider);

            // Shows the timestamp as formatted by Utils.getFormatDate.
            label.setText(Utils.getFormatDate(value));
        }

        /**
         * Own messages use the right-side layout and the friend's messages the left-side one.
         */
        protected View createChatView(boolean isLocal) {
            int rId;
            if (isLocal) {
                rId = R.layout.item_chat_right;
            } else {
                rId = R.layout.item_chat_left;
            }
            LayoutInflater inf = getLayoutInflater();
            View convertView = inf.inflate(rId, chatDataListView, false);
            return convertView;
        }

        protected void fillDataToChatView(View convertView, PersonalChatData chat) {
            convertView.setBackgroundColor(getResources().getColor(R.color.pane_bg_color));
            boolean isUserSelf = chat.isSendedBy(self);

            // The bubble shows only the text content of the chat.
            TextView tv = (TextView) convertView.findViewById(R.id.content);
            tv.setText(chat.getChatContent().getTextContent());
            String imgurl = null;
            ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            if (isUserSelf) {
                imgurl = self.getAvatarUrl();
            } else {
                imgurl = remoteUser.getAvatarUrl();
            }
            // The avatar is loaded only for a non-null URL, through the shared image loader with
            // App.userDisOption.
            if (imgurl != null) {
                ImageLoader.getInstance().displayImage(imgurl, imgAvatar,
                        App.userDisOption);
            }

            // Only the friend's avatar opens the profile; own avatars get no listener and are not
            // clickable.
            if (isUserSelf) {
                imgAvatar.setOnClickListener(null);
                imgAvatar.setClickable(false);
            } else {
                imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleNext();
                    }
                });
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every gain or loss of window focus schedules a scroll to the bottom after 1000 ms.
        delayScrollToBottom(1000);
    }

    @Override
    protected void onDestroy() {
        // Clears the chat listener so PersonalChats stops calling back into this activity; pChats
        // is null when onCreate finished early.
        if (pChats != null) {
            pChats.setChatChangeLis(null);
        }
        userStateManager.removeStateChangeListener(userStateChangeListener);
        super.onDestroy();
    }
}
