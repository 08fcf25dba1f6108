/*
 * Builds the two-page pager once the views are bound and keeps the game list on page 0 current. In
 * onCreate it wraps the group-refresh listener it finds, calling that one first, and puts it back
 * in onDestroy. gameList and gameAdapter belong to the activity but are set by
 * ChatMenuFragment.onCreateView, so refreshGames does nothing until that page's view exists. A tap
 * on a row opens the game's forum if the row has a group, or joins the forum first if it does not.
 */
package com.belvizo.doodlechat.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chat.data.GameInfo;
import chat.util.function.BiConsumer;
import chat.util.function.Consumer;
import chat.webSocketObject.Response;

import chatClient.client.GroupManager;
import chatClient.client.GroupManager.GroupWithGame;

import melnoVan.JoinInGame;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.customeViews.CustomeJoinDialog;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.U;
import com.belvizo.fragments.BaseFragment;
import com.belvizo.fragments.SettingFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * The chat home: a ViewPager with the chat menu (contacts, requests, the joined game forums and
 * the recommended games to join) as page 0 and the ME page as page 1.
 */
@EActivity(R.layout.activity_main)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class MainActivity extends U {
	public static final String TAG = "MainActivity";

	@ViewById(R.id.pager)
	ViewPager pager;

	BaseFragment[] pages;
	/**
	 * Set by ChatMenuFragment; null until page 0 builds its view.
	 */
	ListView gameList;
	ArrayAdapter<GroupWithGame> gameAdapter;
	GroupManager groupManager;
	/**
	 * The listener that was set before this activity; it is still called and is restored in
	 * onDestroy.
	 */
	Consumer<GroupManager> savedGroupLis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupManager = App_.getInstance().getChatClient().getGroupManager();
		// The forums are listed again whenever the group list comes from the server.
		savedGroupLis = groupManager.getGroupRefreshLis();
		groupManager.setGroupRefreshLis(new Consumer<GroupManager>() {
			@Override
			public void accept(GroupManager t) {
				if (savedGroupLis != null) {
					savedGroupLis.accept(t);
				}
				// The listener may be called off the UI thread, and adapter changes update the
				// ListView, so the refresh is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshGames();
					}
				});
			}
		});
	}

	@AfterViews
	public void afterViews() {
		// Both fragments are made once here; the pager adapter hands out these same objects for
		// positions 0 and 1.
		pages = new BaseFragment[] { new ChatMenuFragment(), SettingFragment_.builder().build() };
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page hears every selection and checks the position itself.
				for (BaseFragment page : pages) {
					page.onPageSelected(position);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on resume so a forum joined from another screen shows up.
		refreshGames();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Putting the saved listener back drops this activity's wrapper, so a destroyed activity
		// is no longer refreshed.
		groupManager.setGroupRefreshLis(savedGroupLis);
	}

	/** Lists the joined game forums, then the recommended games not joined yet (no group). */
	void refreshGames() {
		if (gameList != null) {
			gameAdapter.clear();
			// Joined forums are listed first, then the recommended games.
			for (GroupWithGame groupWithGame : groupManager.getJoinedGroupList()) {
				gameAdapter.add(groupWithGame);
			}
			for (GameInfo gameInfo : groupManager.getNotJoinedRecGame()) {
				GroupWithGame recommended = new GroupWithGame();
				// The row's group stays null, which the row view and the click handler read as a
				// game not joined yet.
				recommended.gameInfo = gameInfo;
				gameAdapter.add(recommended);
			}
		}
	}

	/** Joins the game's forum, then opens it. */
	void joinGame(final String packageName) {
		final CustomeJoinDialog joinDialog = new CustomeJoinDialog(this);
		joinDialog.showJoinDialog();
		// The package name, passed after the callback, picks the game whose forum is joined.
		groupManager.joinInGameDiscuss(new BiConsumer<JoinInGame, Response>() {
			@Override
			public void accept(JoinInGame req, final Response res) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is hidden before the result is handled, whether the join
						// worked or not.
						joinDialog.hideLoadingDialog();
						if (res.responseOk()) {
							openGame(packageName);
						} else {
							showCustomeToast("JOIN FAILED: " + res.serverMsg);
						}
					}
				});
			}
		}, packageName);
	}

	void openGame(String packageName) {
		// The forum screen is opened with the game's package name as its parameter.
		GroupChatActivity_.intent(this).extra(GroupChatActivity.GROUP_CHAT_ACTIVITY_PARA, packageName).start();
	}

	@Click(R.id.tab_chat)
	protected void chatTabClicked() {
		pager.setCurrentItem(0);
	}

	@Click(R.id.tab_me)
	protected void meTabClicked() {
		pager.setCurrentItem(1);
	}

	/** Page 0: contacts, recommendations and requests, the joined game forums. */
	public static class ChatMenuFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The cast means this page works only inside MainActivity.
			final MainActivity activity = (MainActivity) getActivity();
			View view = inflater.inflate(R.layout.fragment_chat_menu, container, false);
			((TextView) view.findViewById(R.id.title_text)).setText("CHAT");
			// The back button is hidden, since the home screen has nothing to go back to.
			view.findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.button_contacts).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendListActivity_.intent(activity).start();
				}
			});
			view.findViewById(R.id.button_recommend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotifiesActivity_.intent(activity).start();
				}
			});
			// Resource id 0 is passed because getView inflates its own row layout.
			activity.gameAdapter = new ArrayAdapter<GroupWithGame>(activity, 0) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled row is reused and only its contents are set again.
					if (convertView == null) {
						convertView = activity.getLayoutInflater().inflate(R.layout.item_group, parent, false);
					}
					GameInfo gameInfo = getItem(position).gameInfo;
					// The join marker shows only on rows with no group.
					convertView.findViewById(R.id.group_join).setVisibility(getItem(position).group == null ? View.VISIBLE : View.GONE);
					TextView name = (TextView) convertView.findViewById(R.id.group_name);
					// Falls back to the package name when the game has no name.
					name.setText(gameInfo.getGameName() == null ? gameInfo.getPackageName() : gameInfo.getGameName());
					name.setTypeface(App_.getInstance().getTypeFace());
					ImageLoader.getInstance().displayImage(gameInfo.getIconUrl(), (ImageView) convertView.findViewById(R.id.group_icon), App.gameDisOption);
					return convertView;
				}
			};
			activity.gameList = (ListView) view.findViewById(R.id.group_list);
			activity.gameList.setAdapter(activity.gameAdapter);
			activity.gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					GroupWithGame item = activity.gameAdapter.getItem(position);
					// Same test as the join marker: no group means the forum must be joined before
					// it opens.
					if (item.group == null) {
						activity.joinGame(item.gameInfo.getPackageName());
					} else {
						activity.openGame(item.gameInfo.getPackageName());
					}
				}
			});
			// Filled right away, since refreshes made before this view existed found no list and
			// did nothing.
			activity.refreshGames();
			return view;
		}
	}
}
