package com.belvizo.doodlechat.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import chat.util.function.Consumer;

import chatClient.client.GroupManager;
import chatClient.client.GroupManager.GroupWithGame;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.U;
import com.belvizo.fragments.BaseFragment;
import com.belvizo.fragments.SettingFragment_;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * The chat home: a ViewPager with the chat menu (contacts, requests, the joined game forums) as
 * page 0 and the ME page as page 1.
 */
@EActivity(R.layout.activity_main)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class MainActivity extends U {
	public static final String TAG = "MainActivity";

	@ViewById(R.id.pager)
	ViewPager pager;

	BaseFragment[] pages;
	LinearLayout gameList;
	GroupManager groupManager;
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
				for (BaseFragment page : pages) {
					page.onPageSelected(position);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshGames();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		groupManager.setGroupRefreshLis(savedGroupLis);
	}

	/** One button for each joined game forum. */
	void refreshGames() {
		if (gameList == null) {
			return;
		}
		gameList.removeAllViews();
		for (GroupWithGame groupWithGame : groupManager.getJoinedGroupList()) {
			final String packageName = groupWithGame.gameInfo.getPackageName();
			String name = groupWithGame.gameInfo.getGameName();
			Button button = new Button(this);
			button.setText((name == null ? packageName : name).toUpperCase(Locale.US));
			button.setTypeface(App_.getInstance().getTypeFace());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupChatActivity_.intent(MainActivity.this).extra(GroupChatActivity.GROUP_CHAT_ACTIVITY_PARA, packageName).start();
				}
			});
			gameList.addView(button);
		}
	}

	/** Page 0: contacts, recommendations and requests, the joined game forums. */
	public static class ChatMenuFragment extends BaseFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final MainActivity activity = (MainActivity) getActivity();
			View view = inflater.inflate(R.layout.fragment_chat_menu, container, false);
			view.findViewById(R.id.button_contacts).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FriendListActivity_.intent(activity).start();
				}
			});
			view.findViewById(R.id.button_notifies).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotifiesActivity_.intent(activity).start();
				}
			});
			activity.gameList = (LinearLayout) view.findViewById(R.id.game_list);
			activity.refreshGames();
			return view;
		}
	}
}
