/*
 * Shows the friend change log as a list of recommended, requested and related users, and lets the
 * user send a friend request, accept an incoming one, or delete entries while in edit mode.
 * onCreate takes the shared chat client, registers a notify listener and the change-log listener,
 * and onDestroy removes both. The listeners, the background read-marking step and successful
 * activity results all lead into updateListView, which rebuilds the adapter from the change log's
 * list sorted by the friend comparator. Each row's look comes from the Friend's relation and
 * requestSended flag. Edit mode is one flag, read both by the toggle and by each row as it is
 * bound.
 */
package com.belvizo.doodlechat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chat.data.User;
import chat.data.UserRelation;
import chat.util.function.Consumer;
import chat.utils.Utils;

import chatClient.client.Client;
import chatClient.client.NotifyManager;
import chatClient.client.NotifyManager.NotifyAtClient;
import chatClient.client.NotifyManager.NotifyListener;
import chatClient.client.NotifyManager.PushMakeRelationReqClient;
import chatClient.client.friendManager.FriendListChangeLog;
import chatClient.client.friendManager.FriendManager;
import chatClient.client.friendManager.FriendManager.Friend;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_notifies)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class NotifiesActivity extends ChatBaseActivity {
	public static final String TAG = "NotifiesActivity";

	@ViewById(R.id.title_text)
	TextView titleTextView;

	@ViewById(R.id.notification_list)
	ListView listView;
	@ViewById(R.id.edit_button)
	ImageView editButton;

	Client chatClient;
	NotifyManager notifyHandleManager;
	// Change log whose list backs the adapter; its single recent-change listener is set in
	// onCreate and cleared in onDestroy.
	FriendListChangeLog changeLog;
	NotifyAdapter notifyAdapter;

	// Request codes for FriendReqActivity and NotifyActivity; onActivityResult refreshes the list
	// when either returns RESULT_OK.
	private final int sendFriendReq = 1331;
	private final int acceptFriendReq = 1332;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatClient = App_.getInstance().getChatClient();
		notifyHandleManager = chatClient.getNotifyHandleManager();
		// Must be paired with removeNotifyLis in onDestroy, otherwise the manager keeps a
		// reference to this activity and keeps refreshing a destroyed list.
		notifyHandleManager.addNotifyLis(notifyLis);
		changeLog = chatClient.getFriendManager().getChangeLog();
		// The change log takes one listener through a setter, so onDestroy detaches it by setting
		// null rather than removing it.
		changeLog.setRecentChangeLis(listChangeLis);

	}

	@AfterViews
	public void afterViews() {
		titleTextView.setText("Recommend".toUpperCase(Locale.US));
		// The read-marking and first list load run off the UI thread; updateListView then posts
		// itself back to the UI thread.
		afterViewsBackGround();
	}

	@Background
	protected void afterViewsBackGround() {
		// Acks and handled requests are marked read because the user is now looking at them, and
		// only then is the list loaded.
		notifyHandleManager.markAllAckRead();
		notifyHandleManager.markAllHandledReqRead();
		updateListView();
	}

	// Shared by the toggle and by getFriendView, so rows created or recycled while editing also
	// show the delete button.
	private boolean inEditeMode = false;

	@Click(R.id.edit_button)
	protected void editButtonClicked() {
		switchEditMode();
	}

	private void switchEditMode() {
		inEditeMode = !inEditeMode;
		if (inEditeMode) {
			editButton.setImageResource(R.drawable.edit_cancel);
		} else {
			editButton.setImageResource(R.drawable.edit_edit);
		}
		// Only the currently attached children are switched here; rows bound later pick up the
		// mode in getFriendView.
		for (int i = 0; i < listView.getChildCount(); i++) {
			setViewEditMode(listView.getChildAt(i), inEditeMode);
		}
	}

	// Edit mode shows the delete button and hides the action buttons and right tip; the delete
	// button's tag points at its row so the delete listener can reach the row's user id tag.
	private void setViewEditMode(View childView, boolean inEditeMode) {
		View deleteButton = childView.findViewById(R.id.item_delete);
		View twoButtons = childView.findViewById(R.id.two_buttons);
		View rightTip = childView.findViewById(R.id.right_text_wrap);
		if (inEditeMode) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setTag(childView);
			twoButtons.setVisibility(View.GONE);
			rightTip.setVisibility(View.GONE);
		} else {
			// Clearing the tag makes a delete click outside edit mode do nothing, because the
			// listener requires a View tag.
			deleteButton.setTag(null);
			deleteButton.setVisibility(View.GONE);
			twoButtons.setVisibility(View.VISIBLE);
			rightTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult resultCode:" + resultCode + " requestCode:" + requestCode);

		// Only successful results refresh the list; a cancelled FriendReqActivity or
		// NotifyActivity leaves it as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == sendFriendReq) {
				String userId = data.getExtras().getString("REQ_RES_KEY");
				Log.d(TAG, "You request " + userId + " to be your friend!");
				updateListView();
			}
			if (requestCode == acceptFriendReq)
				updateListView();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		notifyHandleManager.removeNotifyLis(notifyLis);
		changeLog.setRecentChangeLis(null);
	}

	@UiThread
	protected void updateListView() {
		Log.d(TAG, "updateListView()");
		// A fresh adapter is built on every refresh instead of notifying the old one.
		notifyAdapter = new NotifyAdapter(getLayoutInflater());
		notifyAdapter.setData(getListItemData());
		// Saves the first visible position and its pixel offset below the top padding, then
		// restores them after setAdapter, which would otherwise jump back to the top; row 5
		// scrolled 30px up with 10px padding gives top = -40, and setSelectionFromTop(5, -40)
		// keeps it in place.
		int index = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top = (view == null) ? 0 : view.getTop() - listView.getPaddingTop();
		listView.setAdapter(notifyAdapter);
		listView.setSelectionFromTop(index, top);
	}

	private ArrayList<Friend> getListItemData() {
		// The change log's list is sorted with FriendManager's comparator before it is handed to
		// the adapter.
		ArrayList<Friend> reqSendedFriends = changeLog.getList();
		Utils.sort(reqSendedFriends, FriendManager.friendComarator);
		Log.d(TAG, "reqSendedFriends size:" + reqSendedFriends.size());
		return reqSendedFriends;
	}

	// Any added or updated notification rebuilds the whole list; the notification itself is not
	// inspected.
	NotifyListener notifyLis = new NotifyListener() {

		@Override
		public void newNotifyAdded(NotifyManager nm, final NotifyAtClient notify, boolean isNative) {
			updateListView();
		}

		@Override
		public void notifyUpdated(NotifyManager nm, NotifyAtClient notify) {
			updateListView();
		}
	};

	// Rebuilds the list whenever the change log reports a change.
	Consumer<FriendListChangeLog> listChangeLis = new Consumer<FriendListChangeLog>() {
		@Override
		public void accept(FriendListChangeLog e) {
			Log.d(TAG, "FriendListChangeLog listener..............");
			updateListView();
		}
	};

	// Adapter over the sorted Friend list; every row is inflated from item_recommend_friend and
	// bound in getFriendView.
	public class NotifyAdapter extends BaseAdapter {
		private ArrayList<Friend> listItems = new ArrayList<Friend>();
		LayoutInflater inflater;

		public NotifyAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public void setData(ArrayList<Friend> data) {
			listItems = data;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// getItemViewType can return 0, 1 or 2, so the type count has to stay at 3 for row
			// recycling to work.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Object obj = listItems.get(position);
			if (obj instanceof NotifyAtClient) {
				NotifyAtClient notify = (NotifyAtClient) obj;
				if (notify instanceof PushMakeRelationReqClient) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return 2;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Friend friend = listItems.get(position);
			return getFriendView(friend, position, convertView, parent);
		}

		private View getFriendView(final Friend friend, int position, View convertView, ViewGroup parent) {
			final User user = friend.user;
			// The delete listener is attached only when a row is first inflated; recycled rows
			// keep theirs and find their user through tags, not through the captured friend.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_recommend_friend, parent, false);
				convertView.setClickable(true);

				View.OnClickListener deleteLis = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Two hops: the delete button's tag is the row, set in setViewEditMode,
						// and the row's tag is the user id, set on every bind.
						Object tag = v.getTag();
						if (tag instanceof View) {
							Object tag2 = ((View) tag).getTag();
							if (tag2 instanceof String) {
								String friendUserId = (String) tag2;
								changeLog.deleteElement(friendUserId);
							}
						}
					}
				};
				View deleteButton = convertView.findViewById(R.id.item_delete);
				deleteButton.setOnClickListener(deleteLis);
			}
			// Reset on every bind because a recycled row may now show a different user.
			convertView.setTag(user.getId());

			// Re-applies the current mode, since a recycled row may have been bound in the other
			// mode.
			setViewEditMode(convertView, inEditeMode);
			ImageView userAvatar = (ImageView) convertView.findViewById(R.id.chat_object_avatar);
			TextView friendName = (TextView) convertView.findViewById(R.id.rec_friend_name);
			TextView friendDescribe = (TextView) convertView.findViewById(R.id.friend_describe);
			TextView rightTextTip = (TextView) convertView.findViewById(R.id.item_right_text);
			ImageView addButton = (ImageView) convertView.findViewById(R.id.button_add);
			ImageView acceptButton = (ImageView) convertView.findViewById(R.id.button_accept);

			// The default avatar is set first so a recycled row never keeps the previous user's
			// picture while a valid URL loads, or at all when the URL is invalid.
			userAvatar.setImageResource(R.drawable.user_default_avatar);

			// The tip and both action buttons start hidden, and each branch of the relation check
			// below makes exactly one of them visible.
			rightTextTip.setVisibility(View.GONE);

			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotifyActivity.open(NotifiesActivity.this, friend, acceptFriendReq);
				}
			});
			acceptButton.setVisibility(View.GONE);

			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendReqActivity.open(NotifiesActivity.this, user, NotifiesActivity.this.sendFriendReq);
				}
			});
			addButton.setVisibility(View.GONE);

			friendName.setTypeface(App_.getInstance().getTypeFace());

			// The shown name falls back from nickname to user name to id.
			if (user.getNickname() != null) {
				friendName.setText(user.getNickname());
			} else if (user.getUserName() != null) {
				friendName.setText(user.getUserName());
			} else {
				friendName.setText(user.getId());
			}

			String avatarUrl = user.getAvatarUrl();
			Log.d(TAG, "NickName:" + user.getNickname() + "     avatarUrl:" + avatarUrl);
			if (User.isValidAvatarUrl(avatarUrl)) {
				ImageLoader.getInstance().displayImage(avatarUrl, userAvatar, App.userDisOption);
			}

			// Separate from the shown name: this one falls back from nickname straight to the id,
			// skipping the user name.
			String name = friend.user.getNickname();
			if (name == null) {
				name = friend.user.getId();
			}

			// recommend reason: 1 = active player, 2 = facebook friend
			String recInfo = "group active player";
			if (friend.recInfo != null) {
				if (friend.recInfo.recommendReason == 1) {
					recInfo = "active player";
				} else if (friend.recInfo.recommendReason == 2) {
					recInfo = "your facebook friend";
				}
			}
			// A relation made by me shows Added or Request Sended; one made by the other user
			// shows Added or the accept button; without a relation, requestSended shows Request
			// Sended and otherwise the add button.
			UserRelation.Relation relation = friend.relation;
			if (relation != null) {
				if (relation.makeByMe()) {
					if (relation.isAcked()) {
						// An acked request of mine shows the verify message from the incoming
						// relation message.
						friendDescribe.setText(relation.userRelMsgCome.getVerifyMessage());
						rightTextTip.setText("Added");
						rightTextTip.setVisibility(View.VISIBLE);
					} else {
						friendDescribe.setText(recInfo);
						rightTextTip.setText("Request Sended");
						rightTextTip.setVisibility(View.VISIBLE);
					}
				} else {
					if (relation.isAcked()) {
						friendDescribe.setText("You added " + name);
						rightTextTip.setText("Added");
						rightTextTip.setVisibility(View.VISIBLE);
					} else {
						friendDescribe.setText(name + " wants to add you");
						acceptButton.setVisibility(View.VISIBLE);
					}
				}
			} else if (friend.requestSended) {
				friendDescribe.setText(recInfo);
				rightTextTip.setText("Request Sended");
				rightTextTip.setVisibility(View.VISIBLE);
			} else {
				friendDescribe.setText(recInfo);
				addButton.setImageResource(R.drawable.friend_add);
				addButton.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
