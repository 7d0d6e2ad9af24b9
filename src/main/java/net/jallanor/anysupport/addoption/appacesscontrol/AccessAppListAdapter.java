/*
 * Feeds a list view with allowed apps, showing each package's icon and label with a button that
 * removes it. An empty list is turned into a single placeholder row, with no icon and no button,
 * that shows a "no apps" message. A tap on a row's button deletes that package from the database
 * and from the in-memory list, then redraws the list.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class AccessAppListAdapter extends BaseAdapter {

	private static final String TAG = "AnySupport";
	
	private class ViewHolder {
		ImageView appIcon;
		TextView appName;
		Button deleteButton;
	}
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<String> mAppList;
	private int mRowResourceId;
	/**
	 * Holds the holder for the row being bound in the latest getView call; each row keeps its own
	 * holder in its tag.
	 */
	private ViewHolder mViewHolder;
	
	/**
	 * Set once in the constructor and never reset, so it still marks the list as empty after later
	 * changes.
	 */
	private boolean mAppListEmpty;
	
	public AccessAppListAdapter(Context context, int rowResourceId, ArrayList<String> appList) {
		mContext = context;
		mRowResourceId = rowResourceId;
		mAppList = appList;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(appList.isEmpty()) {
			mAppListEmpty = true;
			// Adds the placeholder text to the caller's own list, so getCount returns 1 for an
			// empty list and the caller's list is changed.
			appList.add(mContext.getResources().getString(R.string.screen_accessible_app_null));
			
		} else {
			mAppListEmpty = false;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Rows are inflated only when there is no recycled view; recycled rows give their holder
		// back through the view tag.
		if (rowView == null) {
			rowView = mLayoutInflater.inflate(mRowResourceId, null);
			
			mViewHolder = new ViewHolder();
			mViewHolder.appIcon = (ImageView) rowView.findViewById(R.id.row_app_icon);
			mViewHolder.appName = (TextView) rowView.findViewById(R.id.row_app_name);
			mViewHolder.deleteButton = (Button) rowView.findViewById(R.id.btn_app_lift);
			rowView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) rowView.getTag();
		}

		if(!mAppListEmpty) {
			// The listener captures this binding's position and removes that index from both the
			// database and the list, so getView must run again for the rows below before their
			// buttons act on the right entries.
			mViewHolder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AccessAppDBAdapter accessAppDB = new AccessAppDBAdapter(mContext);
					accessAppDB.deleteApp(mAppList.get(position));
					
					mAppList.remove(position);
					notifyDataSetChanged();
				}
			});
			
			PackageManager pm = mContext.getPackageManager();

			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(mAppList.get(position), 0);
				Drawable appIcon = appInfo.loadIcon(pm);
				mViewHolder.appIcon.setBackground(appIcon);

				String appName = appInfo.loadLabel(pm).toString();
				mViewHolder.appName.setText(appName);

			} catch (NameNotFoundException e) {
				AnySupportLog.v(TAG, String.format("[Main] Access App List <error : %s>", e.toString()));
			}

		} else {
			// Placeholder mode hides the icon and the button and shows only the message.
			mViewHolder.appIcon.setVisibility(View.GONE);
			mViewHolder.deleteButton.setVisibility(View.GONE);
			mViewHolder.appName.setText(mContext.getResources().getString(R.string.screen_accessible_app_null));
		}
		
		return rowView;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable after removals.
		return position;
	}

	public void removeAll() {
		mAppList.removeAll(mAppList);
	}
}
