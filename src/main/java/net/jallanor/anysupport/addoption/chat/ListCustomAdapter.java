/*
 * Binds a list of saved chat sessions to list rows that show the date and "start time (connect
 * time)". Row views are reused through a holder kept in each view's tag. Each row's delete button
 * removes that session and its messages from the database, drops the item from the shared list and
 * redraws.
 */
package net.jallanor.anysupport.addoption.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.R;

public class ListCustomAdapter extends BaseAdapter {
    /**
     * Holds the holder of the row currently being bound; it is reassigned on every getView call,
     * so it is valid only within that call.
     */
    private ViewHolder mViewHolder;
    private Context mContext;
    private int mRowResourceID;
    private LayoutInflater mLayoutInflater;
    private ArrayList<ChatListInfo> mChatListItem;

    public ListCustomAdapter(Context context, int rowResourceID, ArrayList<ChatListInfo> chatListItem) {
        mContext = context;
        mRowResourceID = rowResourceID;
        mChatListItem = chatListItem;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) { // AdapterView가 현재 보여줄 항목의 View를 요청할 때 호출된다.
        String date;
        String time;
        if (row == null) { // 재활용할 View가 없으면 새로 생성
            row = mLayoutInflater.inflate(mRowResourceID, null);
            mViewHolder = new ViewHolder();
            mViewHolder.date = (TextView) row.findViewById(R.id.row_chat_date);
			mViewHolder.time = (TextView) row.findViewById(R.id.row_chat_time);
            mViewHolder.deleteButton = (Button) row.findViewById(R.id.btn_chat_delete); // 삭제 버튼
            // 위에서 선언한 뷰홀더가 재활용되기전까지는 무조건 유효합니다.
            row.setTag(mViewHolder); // row에 보유하고 있는 데이터를 알려준다.
        }
        else {
            mViewHolder = (ViewHolder) row.getTag();
            // 기존에 row에 저장되어 있던 뷰홀더를 받아오고
        }
        // The listener is set again on every bind because a reused row may now show a different
        // item; it captures the position as it was at bind time.
        mViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click builds its own ChatDBAdapter, whose constructor opens a writable
                // database. The item is removed by index, so later items shift down one place and
                // notifyDataSetChanged rebinds them with their new positions.
                ChatDBAdapter chatInfoDB = new ChatDBAdapter(mContext);
                chatInfoDB.deleteTitle(mChatListItem.get(position).getId());
                chatInfoDB.deleteContent(mChatListItem.get(position).getId());
                mChatListItem.remove(position);
                notifyDataSetChanged();
            }
        });

            date = mChatListItem.get(position).getDate();
            // Example: a start time of "14:02:11" and a stored connect value of "00:05:30" display
            // as "14:02:11 (00:05:30)".
            time = mChatListItem.get(position).getStartTime() + " (" + mChatListItem.get(position).getTime() + ")";

        mViewHolder.date.setText(date);
        mViewHolder.time.setText(time);

        return row;
    }

    @Override
    public int getCount() {
        return mChatListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so an item's id changes when an earlier item is removed.
        return position;
    }

    // 모든 리스트 삭제
    public void removeAll() {
        // Removing the list from itself empties it; the constructor kept the caller's list
        // reference, so the caller's list is emptied too. No redraw is triggered here.
        mChatListItem.removeAll(mChatListItem);
    }
    private class ViewHolder {
        TextView date;
        TextView time;
        Button deleteButton;
    }
}
