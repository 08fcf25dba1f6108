/*
 * Shows the signed-in client's acknowledged friends as an alphabetical list with letter dividers
 * and thin separator lines, and jumps to the first name matching a typed prefix. onCreate fetches
 * the friend manager, which getData later reads, and afterViews builds the row list once and hands
 * it to MyAdapter. Rows form a mixed list of User objects, non-empty strings for letter dividers
 * and empty strings for separators. getItemId classifies each row, and getItemViewType and getView
 * switch on that result. scrollToName searches the same list the adapter shows, and tapping a user
 * row opens FriendInfoActivity for that user.
 */
package com.belvizo.doodlechat.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chat.data.User;
import chat.util.function.Checker;
import chat.utils.Utils;

import chatClient.client.Client;
import chatClient.client.friendManager.FriendManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatBaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_friend_list)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FriendListActivity extends ChatBaseActivity {
    /**
     * Indexed by a divider letter's distance from "A", so the order must stay A to Z:
     * "C".compareTo("A") is 2, which selects R.drawable.c.
     */
    public static int[] letters = { R.drawable.a, R.drawable.b,
            R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f,
            R.drawable.g, R.drawable.h, R.drawable.i, R.drawable.j,
            R.drawable.k, R.drawable.l, R.drawable.m, R.drawable.n,
            R.drawable.o, R.drawable.p, R.drawable.q, R.drawable.r,
            R.drawable.s, R.drawable.t, R.drawable.u, R.drawable.v,
            R.drawable.w, R.drawable.x, R.drawable.y, R.drawable.z };
    Client client;
    FriendManager friendManager;

    @ViewById(R.id.friendList)
    ListView friendList;
    @ViewById(R.id.search_button)
    ImageButton searchButton;
    @ViewById(R.id.search_textbox)
    EditText searchEditBox;
    @ViewById(R.id.title_text)
    TextView titleText;

    /**
     * Created in afterViews; scrollToName reads its mData, so it must not run before the views are
     * set up.
     */
    MyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = App_.getInstance().getChatClient();
        friendManager = client.getFriendManager();
    }

    @AfterViews
    public void afterViews() {
        titleText.setText("CONTACTS");
        adapter = new MyAdapter(this, getData());
        friendList.setAdapter(adapter);
        searchEditBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the list follows the prefix as it is typed; the search
                // button repeats the same jump on demand.
                scrollToName(s.toString());
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchHint = searchEditBox.getText().toString();
                scrollToName(searchHint);
            }
        });
    }

    /**
     * Lowercases both sides with Locale.US and takes the first User whose nickname starts with the
     * prefix; since rows are sorted, that is the alphabetically earliest match. An empty prefix
     * matches the first user with a non-null nickname, and no match leaves the scroll position
     * unchanged. Example: "al" against rows ["A", Alice, ""] selects index 1.
     */
    public void scrollToName(String searchHint) {
        String s = searchHint.toLowerCase(Locale.US);
        int goalIndex = -1;

        // The loop counts divider and separator rows too, so goalIndex is the adapter position
        // that setSelection expects.
        for (int i = 0; i < adapter.mData.size(); ++i) {
            Object o = adapter.mData.get(i);
            if (o instanceof User) {
                User user = (User) o;
                String nickname = user.getNickname();
                if (nickname != null) {
                    if (nickname.toLowerCase(Locale.US).startsWith(s)) {
                        goalIndex = i;
                        break;
                    }
                }
            }
        }

        if (goalIndex >= 0) {
            friendList.setSelection(goalIndex);
        }
    }

    /**
     * Adapter over the mixed row list; mData is package-visible so scrollToName can search the
     * exact rows on screen.
     */
    public static class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        final List<Object> mData;

        public MyAdapter(Context c, List<Object> data) {
            mInflater = LayoutInflater.from(c);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        // The item id doubles as the row kind: user, separator line or letter divider.
        @Override
        public long getItemId(int i) {
            Object o = mData.get(i);
            if (o instanceof User) {
                return R.id.friend_list_item_user;
            } else if (o instanceof String) {
                String rowText = (String) o;
                if (Utils.strIsNullOrEmpty(rowText)) {
                    return R.id.item_friend_line;
                }
                return R.id.friend_list_item_divider;
            }
            // Rows that are neither User nor String fall back to their position and match none of
            // the three kinds below.
            return i;
        }

        /**
         * Maps each row kind to 0, 1 or 2, matching getViewTypeCount of 3, so ListView only hands
         * a recycled view of the same kind back to getView. This is what lets the helpers reuse
         * convertView, and the holder cast, without checking its layout; -1 is the value ListView
         * treats as not recycled.
         */
        @Override
        public int getItemViewType(int position) {
            long itemId = getItemId(position);
            if (itemId == R.id.friend_list_item_user) {
                return 0;
            }
            if (itemId == R.id.item_friend_line) {
                return 1;
            }
            if (itemId == R.id.friend_list_item_divider) {
                return 2;
            }

            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }


        /**
         * Dispatches on the same row classification as getItemViewType, so the helper chosen
         * always matches the kind of any recycled view passed in.
         */
        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            final Object object = mData.get(i);
            long itemId = getItemId(i);
            if (itemId == R.id.friend_list_item_user) {
                return genUserView(view, viewGroup, object);
            }
            if (itemId == R.id.friend_list_item_divider) {
                return getDivideView(view, viewGroup, object);
            }
            if (itemId == R.id.item_friend_line) {
                return getLineView(view, viewGroup);
            }
            return null;
        }

        private View getDivideView(View convertView, ViewGroup parent, Object object) {
            String letter = (String) object;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_friend_divide, parent, false);
            }

            ImageView letterView = (ImageView) convertView.findViewById(R.id.friend_list_divider_letter);
            // getData only emits uppercase A to Z as divider text, so compareTo gives 0 to 25, and
            // the modulo keeps the index inside the array. Example: "Z" gives 25, the last
            // drawable.
            letterView.setImageResource(letters[letter.compareTo("A") % letters.length]);
            return convertView;
        }

        /**
         * Separators are built in code as full-width views one pixel high in the divider colour. A
         * recycled separator already has these settings, so nothing is rebound.
         */
        private View getLineView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                int color;
                convertView = new View(parent.getContext());
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
                convertView.setLayoutParams(lp);
                color = parent.getContext().getResources().getColor(R.color.divide_line_color);
                convertView.setBackgroundColor(color);
                convertView.setId(R.id.item_friend_line);
            }
            return convertView;
        }

        /**
         * The ViewHolder kept in the view's tag saves the findViewById calls when a row is
         * recycled. Each bind still resets the avatar, name, typeface and click listener, so a
         * recycled row never shows or opens the previous user.
         */
        private View genUserView(View convertView, final ViewGroup parent, Object object) {
            ViewHolder holder;
            final User user = (User) object;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_friend, parent, false);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.friendName = (TextView) convertView.findViewById(R.id.friendName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String avatarUrl = user.getAvatarUrl();
            String nickName = user.getNickname();

            // A null URL sets the default image explicitly so a recycled row does not keep the
            // last user's picture; otherwise Universal Image Loader fetches and sets the image
            // asynchronously.
            if (avatarUrl == null) {
                holder.avatar.setImageResource(R.drawable.user_default_avatar);
            } else {
                ImageLoader.getInstance().displayImage(avatarUrl,
                        holder.avatar, App.userDisOption);
            }
            holder.friendName.setText(nickName);
            holder.friendName.setTypeface(App_.getInstance().getTypeFace());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int action = 1;
                    FriendInfoActivity.open(parent.getContext(), user.getId(), action);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the avatar and name views of one inflated item_friend row.
     */
    public final static class ViewHolder {
        public ImageView avatar;
        public TextView friendName;
    }

    // Builds the rows: a letter divider before each new initial, then each user followed by a separator line
    // (the separator right before a divider is dropped).
    private List<Object> getData() {
        // Only friends with a non-null, acknowledged relation become rows, so pending requests in
        // either direction are left out.
        List<FriendManager.Friend> friends = friendManager.getFriends(new Checker<FriendManager.Friend>() {
            @Override
            public boolean check(FriendManager.Friend friend) {
                return friend != null
                        && friend.relation != null
                        && friend.relation.isAcked();
            }
        });
        ArrayList<User> users = new ArrayList<>();
        for (FriendManager.Friend friend : friends) {
            users.add(friend.user);
        }

        // Nicknames are lowercased with Locale.US before comparing, so "bob" and "Bob" sort
        // together; null nicknames are passed to strCmp unchanged.
        Utils.sort(users, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                String lNickname = lhs.getNickname();
                String rNickname = rhs.getNickname();
                if (lNickname != null) {
                    lNickname = lNickname.toLowerCase(Locale.US);
                }
                if (rNickname != null) {
                    rNickname = rNickname.toLowerCase(Locale.US);
                }
                return Utils.strCmp(lNickname, rNickname, false);
            }
        });

        List<Object> list = new ArrayList<>();
        // Holds the initial of the most recent divider, so a new divider is added only when the
        // initial changes.
        String curPre = null;
        for (int i = 0; i < users.size(); ++i) {
            User user = users.get(i);
            String nickName = user.getNickname();
            if (!Utils.strIsNullOrEmpty(nickName)) {
                // Only initials A to Z get a divider. A user with a digit, a non-Latin first
                // letter or an empty nickname is listed under whatever divider precedes them.
                String preNickName = nickName.toUpperCase(Locale.US).substring(0, 1);
                if (preNickName.compareTo("A") >= 0 &&
                        preNickName.compareTo("Z") <= 0) {
                    if (!Utils.strEqual(preNickName, curPre)) {
                        // Removes the previous user's trailing separator so none sits directly
                        // above a divider. Example: after Amy the list is ["A", Amy, ""]; Bob
                        // drops the "" and adds "B", Bob and "", giving ["A", Amy, "B", Bob, ""].
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                        list.add(preNickName);
                        curPre = preNickName;
                    }
                }
            }
            list.add(user);
            // Every user, the last one included, is followed by a separator row.
            list.add("");
        }

        return list;
    }

}
