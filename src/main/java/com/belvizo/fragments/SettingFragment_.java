/*
 * Subclass of SettingFragment that supplies the view binding and thread handling its annotations
 * ask for. onCreate registers this object with a private OnViewChangedNotifier. Once the view
 * exists, onViewCreated notifies it, and onViewChanged looks up each annotated field by id,
 * attaches the two click handlers and then calls afterViews. fillData and handleLogOut are
 * overridden to post the parent's body to a main-looper Handler, and builder() returns a
 * FragmentBuilder_ that produces instances of this class.
 */
package com.belvizo.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.webSocketObject.Response;

import com.belvizo.avatar.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingFragment_
    extends SettingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Posts to the main looper, so the bodies of fillData and handleLogOut run on the UI thread
     * whatever thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_, so the registration there lands on
        // this fragment's own notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has set the content view, so lookups are only meaningful
        // after that.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view when it returns one; otherwise it inflates fragment_setting
        // without attaching it, leaving attachment to the fragment framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists, which binds the fields and then runs
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled from the content view by id; an id absent from the layout leaves its
        // field null.
        gameInstalledBanner = ((ViewGroup) hasViews.findViewById(R.id.game_installed_banner));
        logOutButton = ((Button) hasViews.findViewById(R.id.button_logout));
        userAvatar = ((ImageView) hasViews.findViewById(R.id.user_avatar));
        gameInstalledText = ((TextView) hasViews.findViewById(R.id.game_installed_text));
        nextButton = ((View) hasViews.findViewById(R.id.title_next));
        emailTextView = ((TextView) hasViews.findViewById(R.id.EMail));
        gameState = ((ImageView) hasViews.findViewById(R.id.game_history_state));
        title = ((TextView) hasViews.findViewById(R.id.title_text));
        logoutGroup = ((ViewGroup) hasViews.findViewById(R.id.group_logout));
        recentChatText = ((TextView) hasViews.findViewById(R.id.recent_chat_text));
        backButton = ((View) hasViews.findViewById(R.id.title_back));
        chatHistoryContainer = ((View) hasViews.findViewById(R.id.chat_history_container));
        recentState = ((ImageView) hasViews.findViewById(R.id.recent_state));
        recentChatBanner = ((ViewGroup) hasViews.findViewById(R.id.recent_chat_banner));
        chat_history_list = ((LinearLayout) hasViews.findViewById(R.id.chat_history_list));
        gameContainer = ((View) hasViews.findViewById(R.id.game_installed_container));
        gameIntalledList = ((LinearLayout) hasViews.findViewById(R.id.game_installed_list));
        nickNameTextView = ((TextView) hasViews.findViewById(R.id.NickName));
        // The user_info view is not kept in a field; it only receives the click that calls
        // userInfoClicked.
        View view_user_info = hasViews.findViewById(R.id.user_info);
        if (view_user_info != null) {
            view_user_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingFragment_.this.userInfoClicked();
                }
            }
            );
        }
        if (logOutButton != null) {
            logOutButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingFragment_.this.logoutClicked();
                }
            }
            );
        }
        // Runs last, so every field above is bound before afterViews uses it.
        afterViews();
    }

    @Override
    public void fillData() {
        // Posting defers the refresh to a later main-loop turn, even when the caller is already on
        // the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingFragment_.super.fillData();
            }
        }
        );
    }

    @Override
    public void handleLogOut(final Response res) {
        // Deferred the same way, so hiding the dialog and the navigation happen on the UI thread
        // after the logout callback returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingFragment_.super.handleLogOut(res);
            }
        }
        );
    }

    /**
     * Builds a SettingFragment_ rather than the parent, carrying the collected arguments, so the
     * binding above is in place.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingFragment>
    {


        @Override
        public SettingFragment build() {
            SettingFragment_ fragment_ = new SettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
