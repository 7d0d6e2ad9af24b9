/*
 * Shows one saved chat conversation, read-only. The host supplies the entries with
 * setChatContentDB and the header text with setSelectedChatDate. onActivityCreated then renders
 * each entry as an inflated row in a scrolling column, using its stored content, time and flag.
 * Both setters must be called before the fragment reaches onActivityCreated, because the loop
 * there reads the list directly. Back presses are passed to the host, which must implement
 * ChatListContentFragmentListner.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupportMobile.R;

public class ChatListContentFragment extends Fragment implements View.OnClickListener{

    private ChatListContentFragmentListner mMainActivity;
    /**
     * These start as null so that onActivityCreated can tell whether a column was already found by
     * an earlier run.
     */
    private LayoutInflater mLayoutInflater = null;
    private LinearLayout mLayoutChatContentWindow = null;
    private ScrollView mChatScrollView = null;


    private String mSelectedChatDate;
    private ArrayList<ChatContentListInfo> mChatContentDB;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_chat_content, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host implements
        // ChatListContentFragmentListner.
        mMainActivity = (ChatListContentFragmentListner) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // On a repeat run with this instance, rows left in the previously found column are removed
        // before the list is replayed again.
        if(mLayoutChatContentWindow != null) {
            mLayoutChatContentWindow.removeAllViews();
        }

        // The inflater must be set before the loop below, because addChatContentTextView inflates
        // each row with it.
        mLayoutInflater = LayoutInflater.from(getActivity());

        mLayoutChatContentWindow = (LinearLayout) getActivity().findViewById(R.id.layout_chat_window);
        mChatScrollView          = (ScrollView) getActivity().findViewById(R.id.scroll_chat);

        TextView chatDate = (TextView) getActivity().findViewById(R.id.dateTextView);
        // If setSelectedChatDate was never called, the date is null and the header shows empty
        // text.
        chatDate.setText(mSelectedChatDate);

        // A null list throws NullPointerException here, so setChatContentDB must come first; an
        // empty list renders no rows.
        for(int i=0; i<mChatContentDB.size(); i++) {
            addChatContentTextView(mChatContentDB.get(i).getContent(), mChatContentDB.get(i).getTime(), mChatContentDB.get(i).getFlag());
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public void setChatContentDB(ArrayList<ChatContentListInfo> list) {
        // Only the reference is stored, so changes the caller makes to the list before
        // onActivityCreated show up in the rendered rows.
        mChatContentDB = list;
    }

    public void setSelectedChatDate(String string) {
        // Read only in onActivityCreated, so calling this afterwards does not update the header.
        mSelectedChatDate = string;
    }

    public void onBackPressed() {
        mMainActivity.onReqPrevFragment();
    }

    // flag: 1 log, 2 received, 3 sent, 4 agent
    public void addChatContentTextView(String string, String time, int flag) {
        RelativeLayout layout;

        switch (flag) {
            case TextChatManager.CHAT_NORMAL_SYSTEM:
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_log, null);

                TextView chatMessageOfLog = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfLog = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfLog.setText(string);
                chatTimeOfLog.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            case TextChatManager.CHAT_MESSAGE_RECEIVE:
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_receive, null);

                TextView chatMessageOfReceiver = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfReceiver = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfReceiver.setText(string);
                chatTimeOfReceiver.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            case TextChatManager.CHAT_MESSAGE_SEND:
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_send, null);

                TextView chatMessageOfSender = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfSender = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfSender.setText(string);
                chatTimeOfSender.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            case TextChatManager.CHAT_AGENT_MESSAGE:
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_agent, null);

                TextView chatMessageOfAgent = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfAgent = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfAgent.setText(string);
                chatTimeOfAgent.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            default:
                break;
        }

        // Each row posts its own scroll, so replaying ten entries queues ten scrolls, and the last
        // one leaves the view at the bottom.
        mChatScrollView.post(new Runnable() {
            @Override
            public void run() {
                mChatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public interface ChatListContentFragmentListner {
        void onReqPrevFragment();
    }
}
