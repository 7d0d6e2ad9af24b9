/*
 * Lists saved chat sessions from the chat database and opens one when it is tapped.
 * onActivityCreated creates the database adapter, builds the list from getAllTitle, and wires the
 * delete-all button if the layout has one. A tap reads the tapped entry's id and date, loads that
 * session's content by id, and passes both to the host so it can switch to the content screen.
 * Delete-all clears titles and content in the database and then empties the adapter.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.ChatDBAdapter;
import net.jallanor.anysupport.addoption.chat.ChatListInfo;
import net.jallanor.anysupport.addoption.chat.ListCustomAdapter;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

public class ChatListFragment extends Fragment implements View.OnClickListener {

    private ChatListInfoFragmentListner mMainActivity;

    private ListView mChatListView;
    private ListCustomAdapter mChatListCustomAdapter;
    private ChatDBAdapter mChatInfoDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_chat_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException unless the host implements
        // ChatListInfoFragmentListner, which navigation and item taps both use.
        mMainActivity = (ChatListInfoFragmentListner) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CustomResource.setLogoImage(getActivity());
        CustomResource.setMainTitleImage(getActivity());

        // The database adapter must exist before initChatList reads the titles and before any tap
        // or delete click uses it.
        mChatInfoDB = new ChatDBAdapter(getActivity());

        initChatList();

        Button deleteBtn = (Button)getActivity().findViewById(R.id.btn_deleteAll);
        // The delete button is optional in the layout; without it, the delete-all path is never
        // wired.
        if(deleteBtn != null)
            deleteBtn.setOnClickListener(this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_deleteAll:
                // Database rows are removed first, then the adapter's data; notifyDataSetChanged
                // makes the list view redraw empty.
                mChatInfoDB.deleteAllTitle();
                mChatInfoDB.deleteAllContent();
                mChatListCustomAdapter.removeAll();
                mChatListCustomAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public void onBackPressed() {
        // Back from the chat list always asks the host to show the settings fragment.
        mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_SETTING);
    }

    public void initChatList() {
        mChatListView = (ListView) getActivity().findViewById(R.id.chatListView);

        // Declared final so the click listener can capture it; list positions index into this
        // list, so it must stay in step with what the adapter shows.
        final ArrayList<ChatListInfo> chatTitleList = new ArrayList<>();

        chatTitleList.addAll(mChatInfoDB.getAllTitle());

        mChatListCustomAdapter = new ListCustomAdapter(getActivity(), R.layout.row_chat_list, chatTitleList);
        mChatListView.setAdapter(mChatListCustomAdapter);

        mChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight to a list index, so tapping the third row gives
                // position 2 and reads the third title's id and date.
                int nChatId = chatTitleList.get(position).getId();
                String chatDate = chatTitleList.get(position).getDate();

                // Content is loaded at tap time for that id only, rather than for all sessions up
                // front.
                ArrayList<ChatContentListInfo> chatContentList = mChatInfoDB.getCurrentContent(nChatId);

                mMainActivity.onReqChangeToChatListContentFragment(chatContentList, chatDate);
            }
        });
    }

    public interface ChatListInfoFragmentListner {
        void onReqChangeFragment(KNORemoteActivity.FragmentID changeFragment);
        void onReqChangeToChatListContentFragment(ArrayList<ChatContentListInfo> list, String date);
    }
}
