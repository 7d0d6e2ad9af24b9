/*
 * Drives the live text-chat screen, showing each message as an inflated row view stacked in a
 * scrolling column. When the view is created, it finds its views, stamps today's date, wires the
 * send button and replays the chat manager's stored history. Sending adds a sent row, sends the
 * text and records it in the manager's content list, in that order. Incoming messages arrive
 * through onTextChatShow, which posts to a handler, and the fragment is registered as listener
 * only while resumed. The chat manager is read from the shared AnySupportProperties singleton and
 * may be null, so each use of it is guarded by a null check.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jallanor.anysupport.addoption.TextChatEventListener;
import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class ChatFragment extends Fragment implements View.OnClickListener, TextChatEventListener {

    private static final String TAG = "AnySupport";

    private ChatFragmentListner mMainActivity;

    /**
     * The chat manager is read from this singleton on each use instead of being cached, so a
     * manager that is set or cleared later is picked up.
     */
    private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();
    /**
     * Bound to the looper of the thread that constructs the fragment; onTextChatShow uses it to
     * move incoming messages onto that thread before it touches views.
     */
    private Handler mMainHandler = new Handler();

    private EditText mEditChatInput;
    private ScrollView mChatScrollView;
    private LinearLayout mLayoutChatContentWindow;
    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_chat, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host activity implements
        // ChatFragmentListner, which onBackPressed needs.
        mMainActivity = (ChatFragmentListner) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored inflater is used by addChatTextView, so no rows can be added before this line
        // runs, including during loadPrevChat below.
        mLayoutInflater = LayoutInflater.from(getActivity());

        // These lookups go through the activity, so the ids must resolve in the activity's view
        // tree once this fragment's layout is attached.
        mLayoutChatContentWindow = (LinearLayout) getActivity().findViewById(R.id.layout_chat_window);
        mChatScrollView          = (ScrollView)   getActivity().findViewById(R.id.scroll_chat);
        mEditChatInput           = (EditText)     getActivity().findViewById(R.id.chat_edit);

        TextView chatDate   = (TextView) getActivity().findViewById(R.id.dateTextView);
        ImageButton sendBtn = (ImageButton) getActivity().findViewById(R.id.button_send);

        chatDate.setText(getChatDate());

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chatInput = mEditChatInput.getText().toString();

                // Empty input is ignored, but text made only of spaces is not empty and is sent.
                if(chatInput.isEmpty())
                    return;

                // Without a chat manager the text is neither shown nor sent, and the input box
                // keeps its text.
                if(mAnySupportProperties.mTextChatManager != null) {
                    // The row is shown before the send call and is stamped with the current time
                    // from getChatTime.
                    addChatTextView(chatInput, TextChatManager.CHAT_MESSAGE_SEND);
                    mAnySupportProperties.mTextChatManager.sendTextMessage(chatInput, TextChatManager.CHAT_NORMAL_MESSAGE);
                    mAnySupportProperties.mTextChatManager.addToChatContentList(chatInput, TextChatManager.CHAT_MESSAGE_SEND);

                    // The input is cleared only after the send path has run.
                    mEditChatInput.setText("");
                }
            }
        });

        // History is rebuilt from the manager's content list each time the view is created, rather
        // than from saved view state.
        loadPrevChat();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public void onBackPressed() {
        // Back from the live chat always asks the host to return to the main fragment.
        mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_MAIN);
    }

    @Override
    public void onResume() {
        // Incoming messages are delivered here only between onResume and onPause. With no chat
        // manager there are none.
        if(mAnySupportProperties.mTextChatManager != null)
            mAnySupportProperties.mTextChatManager.setTextChatEventListener(this);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistering on pause stops the manager from calling into this fragment while it is not
        // in the foreground.
        if(mAnySupportProperties.mTextChatManager != null)
            mAnySupportProperties.mTextChatManager.setTextChatEventListener(null);

        super.onPause();
    }

    /**
     * Walks the view tree recursively. Each view that is not an EditText gets a touch listener
     * that hides the keyboard on press and performs a click on release. Because the listener
     * returns true, it consumes every touch event, and the view's own touch handling no longer
     * runs. ViewGroups get the listener too, and then each child is processed in turn.
     */
    public void hideKeypadWhenClickOutsideOfEditText(View view) {
        if(!(view instanceof android.widget.EditText) && view != mEditChatInput) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent event) {
                    int action = event.getAction();
                    switch (action){
                        case MotionEvent.ACTION_DOWN:{
                            hideSoftKeyboard();
                            break;}

                        case MotionEvent.ACTION_UP:{
                            // Calling performClick on release keeps click listeners working even
                            // though the touch listener consumes the event.
                            touchedView.performClick();
                            break;}
                    }
                    return true;
                }
            });
        }

        if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
                hideKeypadWhenClickOutsideOfEditText(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void hideSoftKeyboard() {
        // Any failure is caught and logged instead of crashing; for example, getCurrentFocus
        // returns null when no view has focus.
        try{
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch(Exception ex) {
            AnySupportLog.v(TAG, String.format("[Main] hideSoftKeyboard <error : %s>", ex.toString()));
        }
    }

    private String getChatDate() {
        // Formats a four-digit year, a two-digit month and a two-digit day, separated by dots, in
        // the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    public String getChatTime() {
        Calendar calendar = Calendar.getInstance();
        // Uses a 24-hour clock with seconds, so a quarter past two in the afternoon shows as
        // 14:15:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    private void loadPrevChat() {
        ArrayList<ChatContentListInfo> chatContent = new ArrayList<>();

        if(mAnySupportProperties.mTextChatManager != null) {
            // The entries are copied into a local list before the loop, so rows are built from the
            // list as it stood at this moment.
            chatContent.addAll(mAnySupportProperties.mTextChatManager.getChatContentList());

            for(int i=0; i<chatContent.size(); i++) {
                // Replayed rows keep each entry's recorded time and flag rather than the current
                // time.
                addChatTextView(chatContent.get(i).getContent(),
                        chatContent.get(i).getTime(),
                        chatContent.get(i).getFlag());
            }
        }
    }

    /**
     * Entry point for new messages, which stamps them with the current time; the private overload
     * below also serves history replay with stored times.
     */
    public void addChatTextView(String string, int flag) {
        addChatTextView(string, getChatTime(), flag);
    }

    // flag: 1 log, 2 received, 3 sent, 4 agent
    private void addChatTextView(String string, String time, int flag) {
        RelativeLayout layout;

        // Each of the four known flags inflates its own row layout and fills the same two text
        // views; any other flag adds no row but still triggers the scroll below.
        switch (flag) {
            case TextChatManager.CHAT_NORMAL_SYSTEM:
                // Inflating against a throwaway RelativeLayout with attach set to false lets the
                // row root's layout attributes be resolved without adding the row to that parent.
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_log, new RelativeLayout(getActivity()), false);

                TextView chatMessageOfLog = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfLog = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfLog.setText(string);
                chatTimeOfLog.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            case TextChatManager.CHAT_MESSAGE_RECEIVE:
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_receive, new RelativeLayout(getActivity()), false);

                TextView chatMessageOfReceiver = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfReceiver = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfReceiver.setText(string);
                chatTimeOfReceiver.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            case TextChatManager.CHAT_MESSAGE_SEND:
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_send, new RelativeLayout(getActivity()), false);

                TextView chatMessageOfSender = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfSender = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfSender.setText(string);
                chatTimeOfSender.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            case TextChatManager.CHAT_AGENT_MESSAGE:
                layout = (RelativeLayout)mLayoutInflater.inflate(R.layout.message_row_agent, new RelativeLayout(getActivity()), false);

                TextView chatMessageOfAgent = (TextView) layout.findViewById(R.id.text_chat_message);
                TextView chatTimeOfAgent = (TextView) layout.findViewById(R.id.text_chat_time);

                chatMessageOfAgent.setText(string);
                chatTimeOfAgent.setText(time);

                mLayoutChatContentWindow.addView(layout);

                break;
            default:
                break;
        }

        // The scroll is posted so it runs after the new row has been laid out; scrolling at once
        // would stop short of the row just added.
        mChatScrollView.post(new Runnable() {
            @Override
            public void run() {
                mChatScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onTextChatShow(final int msgType, final String msg) {
        // msgType is used directly as the row flag, so only the four chat constants produce a row;
        // the post moves view changes onto the handler's thread whichever thread calls in.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                addChatTextView(msg, msgType);
            }
        });
    }

    public interface ChatFragmentListner {
        void onReqChangeFragment(KNORemoteActivity.FragmentID changeFragment);
    }
}
