/*
 * Shows a list of text-and-icon entries in an AlertDialog and reports the tapped entry's integer
 * tag to a registered listener. Callers construct it with a Context, add entries with addItem, set
 * the listener and then show it. The entries are held by IconMenuAdapter, which builds one
 * TextView row per entry. Each entry resolves its title and icon through the fragment's Context
 * when it is added, so that Context must be in place before the first addItem. The listener
 * receives the entry's tag, not its row position.
 */
package net.jallanor.anysupport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.R;
import net.jallanor.anysupport.util.AnySupportUtil;

public class AnySupportCustomContextMenu extends DialogFragment implements OnCancelListener
{
	/**
	 * Passed straight to setMinHeight, so this minimum row height is in pixels, not dp.
	 */
	private static final int LIST_PREFERED_HEIGHT = 65;
	
	/**
	 * Used to build the dialog, load titles and icons and create rows; stays null when the
	 * framework creates the fragment through the no-argument constructor.
	 */
	private Context mContext = null;
	/**
	 * Created once per fragment, so items added before showing are the ones the dialog lists.
	 */
	private IconMenuAdapter mMenuAdapter = null;
	/**
	 * Optional; when null, a tap still closes the dialog but nothing is reported.
	 */
	private IconContextMenuOnClickListener mClickHandler = null;
	
	public AnySupportCustomContextMenu(Context context) 
	{
    	mContext = context;
    	mMenuAdapter = new IconMenuAdapter();
	}
	
	/**
	 * For the framework, which recreates the fragment after a rotation or a process restore.
	 */
	public AnySupportCustomContextMenu()
	{
		this(null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated menu has lost its items and listener, which are not saved, so it closes.
		AnySupportUtil.dismissIfRecreated(this, savedInstanceState);
	}
	
	/**
	 * Receives the actionTag of the tapped entry, e.g. 7 for an entry added with addItem(title,
	 * icon, 7).
	 */
	public interface IconContextMenuOnClickListener 
	{
		public void onClick(int menuId);
	}
	
	public void setOnClickListener(IconContextMenuOnClickListener listener)
	{
		mClickHandler = listener;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
   
		builder.setAdapter(mMenuAdapter, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// The dialog's position indexes the adapter's list in insertion order, so the
				// third entry added arrives as which = 2.
				IconContextMenuItem item = (IconContextMenuItem) mMenuAdapter.getItem(which);
				if(mClickHandler != null) mClickHandler.onClick(item.actionTag);
			}
    	});
   
		builder.setInverseBackgroundForced(true);

		AlertDialog dialog = builder.create();
		// Touches outside do not close the dialog; the back key still cancels it, which reaches
		// onCancel.
		dialog.setCanceledOnTouchOutside(false);
		
		// requestFeature has to run before the window's content is installed, which the
		// AlertDialog does later, when it is shown.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A transparent window background, so only the rows' own backgrounds show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		return dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Removes the fragment together with its dialog when the dialog is cancelled.
		dismiss();
	}

	/**
	 * The title is used as given; pass -1 as iconResId for an entry without an icon.
	 */
	public void addItem(CharSequence title, int iconResId, int tag) 
	{
    	mMenuAdapter.addItem(new IconContextMenuItem(title, iconResId, tag));
	}

	/**
	 * Resolves the title through mContext at once, so this overload needs a non-null Context even
	 * without an icon.
	 */
	public void addItem(int titleResId, int iconResId, int tag) 
	{
    	mMenuAdapter.addItem(new IconContextMenuItem(titleResId, iconResId, tag));
	}
	
	/**
	 * Keeps entries in insertion order; duplicate titles or tags become separate rows.
	 */
	protected class IconMenuAdapter extends BaseAdapter 
	{
		private ArrayList<IconContextMenuItem> mItems = new ArrayList<IconContextMenuItem>();

		public IconMenuAdapter() 
		{
		}

		public void addItem(IconContextMenuItem item) 
		{
			mItems.add(item);
		}

		public int getCount() 
		{
			return mItems.size();
		}

		public Object getItem(int position) 
		{
			return mItems.get(position);
		}

		public long getItemId(int position) 
		{
			// Row ids are the action tags, so two entries with the same tag share an id.
			return ((IconContextMenuItem) getItem(position)).actionTag;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{

			IconContextMenuItem item = (IconContextMenuItem) getItem(position);
			Resources res = mContext.getResources();
			TextView textView;
			// Fixed styling is applied only to a newly created row; a recycled row already carries
			// it, so only the per-entry fields below are set on every call.
			if(convertView == null) 
			{
				textView = new TextView(mContext);
				textView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				// Horizontal padding is 15dp converted to pixels (30px at density 2.0), while the
				// vertical padding of 20 is in raw pixels.
				textView.setPadding((int) toPixel(res, 15), 20, (int) toPixel(res, 15), 20);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setBackgroundResource(R.color.main_blue);

				Resources.Theme th = mContext.getTheme();
				TypedValue tv = new TypedValue();
				// Applies the theme's large inverse text style only if the theme defines it;
				// otherwise the TextView keeps its defaults.
				if (th.resolveAttribute(android.R.attr.textAppearanceLargeInverse, tv, true)) 
				{
					textView.setTextAppearance(mContext, tv.resourceId);
				}
				textView.setMinHeight(LIST_PREFERED_HEIGHT);
				textView.setCompoundDrawablePadding((int) toPixel(res, 14));
			} 
			else
			{
				textView = (TextView) convertView;
			}

			// Rewritten on every call because a recycled row still shows the previous entry's text
			// and icon.
			textView.setTag(item);
			textView.setText(item.text);
			// Colour and size are set after the text appearance, so they override it;
			// setTextSize(20) is in sp.
			textView.setTextColor(mContext.getResources().getColor(R.color.font_white));
			textView.setTextSize(20);
			// A null icon clears any drawable left on a recycled row.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);

			return textView;
		}

		private float toPixel(Resources res, int dp) 
		{
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
		}
	}
	
	/**
	 * An inner, not static, class because it reads the fragment's mContext to resolve resources.
	 */
	protected class IconContextMenuItem
	{
		public final CharSequence 		text;
		public final Drawable		 	image;		
		public final int 				actionTag;
		
		public IconContextMenuItem(int titleId, int iconId, int actionTag) 
		{
			this.text = mContext.getString(titleId);
			// -1 marks an entry without an icon; any other value is loaded as a drawable resource.
			if (iconId != -1)
			{
				this.image = ResourcesCompat.getDrawable(mContext.getResources(), iconId, null);
			}
			else
			{
				this.image = null;
			}
			this.actionTag = actionTag;
		}

		public IconContextMenuItem(CharSequence title, int iconId, int actionTag) 
		{
			this.text = title;
			if (iconId != -1)
			{
				this.image = ResourcesCompat.getDrawable(mContext.getResources(), iconId, null);
			}
			else
			{
				this.image = null;
			}
			this.actionTag = actionTag;
		}
	}
}
