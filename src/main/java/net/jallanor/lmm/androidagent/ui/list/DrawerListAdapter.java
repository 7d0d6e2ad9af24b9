/*
 * Feeds a navigation drawer list with rows built from a shared list of DrawerListItem objects,
 * choosing a layout by each item's Type and filling it with that item's text, session state or
 * auto-login flag. Taps on the header close icon, the restart and logout texts, the version row
 * and the auto-login toggle come back to onClick, which forwards them to the hosting Context
 * through DrawerAdapterListner. Several paths read the list at fixed indexes (0 header, 1 session
 * state, 5 auto-login, 9 version), so the caller must build the list with those rows at those
 * positions. The setters change only item data, and a row shows the change once getView builds it
 * again.
 */
package net.jallanor.lmm.androidagent.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.lmm.androidagent.R;

public class DrawerListAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * Kept by reference to the caller's list, not copied, so the setters below change the same
     * items the caller holds.
     */
    private ArrayList<DrawerListItem> drawerData;

    private FrameLayout m_DrawHeaderLayout;
    private RelativeLayout m_DrawSessionStateLayout;
    private FrameLayout m_DrawerEmptySpaceLayout;
    private RelativeLayout m_DrawerVersionLayout;
    private RelativeLayout m_DrawerLogoutLayout;
    private RelativeLayout m_DrawerAutoLoginLayout;

    private ImageView m_DrawerListHeaderClose;

    private TextView m_DrawerListHeaderNameTw;
    private TextView m_DrawerListHeaderAliasTw;

    private FrameLayout m_DrawerDefaultLayout;

    private RelativeLayout m_DrawerRemoteCloseLayout;

    private ImageView m_DrawerDefaultArrow;

    private ImageView m_DrawerRemoteCloseArrow;

    private TextView m_DrawerDefaultContentTw;
    private TextView m_DrawerRemoteCloseContentTw;
    private TextView m_DrawerRemoteCloseTimeTw;
    private TextView m_DrawerVersionContentTw;
    private TextView m_DrawerLogoutContentTw;
    private TextView m_DrawerRestartContentTw;
    private TextView m_DrawerAutoLoginContentTw;
    private TextView m_DrawerSessionStateContentTw;
    private TextView m_DrawerVersionStr;
    private TextView m_DrawBuildTimeStr;

    private ImageView m_DrawerSessionStateImage;

    private ImageView m_DrawerAutoLoginToggle;

    /**
     * Host Context cast to the listener interface; every handled click is forwarded here.
     */
    private DrawerAdapterListner mMainActivity;

    /**
     * Implemented by the hosting Context; onClickAutoLoginToggle receives the flag value after it
     * has been flipped.
     */
    public interface DrawerAdapterListner {
        void onClickLogout();
        void onClickRestart();
        void onClickHeaderClose();
        void onClickConnectLog();
        void onClickVersion();
        void onClickAutoLoginToggle(boolean isAutoLogin);
    }

    public DrawerListAdapter(Context context, ArrayList<DrawerListItem> drawerItems) {
        // With a null context the constructor returns at once, leaving the listener, inflater and
        // list unset.
        if (context == null)
            return;

        // Throws ClassCastException if the context does not implement DrawerAdapterListner.
        mMainActivity = ((DrawerAdapterListner)context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null drawerItems leaves drawerData unset.
        if (drawerItems != null)
            drawerData = drawerItems;
    }

    @Override
    public int getCount() {
        return drawerData.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerData.get(position);
    }

    @Override
    public void onClick(View v) {

        if (v == null)
            return;

        // Any exception raised while handling the click, including one from a listener callback,
        // is caught and dropped.
        try {
            switch (v.getId()) {
                case R.id.drawHeaderClose:
                    mMainActivity.onClickHeaderClose();
                    break;
                // Restart and logout are bound to the two text views inside the logout row, not to
                // the row itself.
                case R.id.drawRestartContent :
                    mMainActivity.onClickRestart();
                    break;
                case R.id.drawLogoutContent :
                    mMainActivity.onClickLogout();
                    break;
                case R.id.drawVersionLayout :
                    mMainActivity.onClickVersion();
                    break;
                case R.id.drawAutoLoginToggle:
                    // Auto-login state lives in the item at index 5, and the flip updates the
                    // image, the stored flag and then the listener: a stored true becomes
                    // slide_off_bg, false in the item, and onClickAutoLoginToggle(false).
                    if (drawerData.get(5).getIsAutoLogin()) {
                        m_DrawerAutoLoginToggle.setImageResource(R.drawable.slide_off_bg);
                        drawerData.get(5).setIsAutoLogin(false);
                        mMainActivity.onClickAutoLoginToggle(false);
                    } else {
                        m_DrawerAutoLoginToggle.setImageResource(R.drawable.slide_on_bg);
                        drawerData.get(5).setIsAutoLogin(true);
                        mMainActivity.onClickAutoLoginToggle(true);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type selects both the layout and the binding branch in getView.
        return drawerData.get(position).Type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        // viewId starts as the type number and is replaced by a layout id for the types 0, 1, 2,
        // 3, 5, 9 and 11.
        int viewId = viewType;

        switch (viewType) {
            case 0:
                viewId = R.layout.drawer_header;
                break;
            case 1:
                viewId = R.layout.drawer_session_state;
                break;
            case 3:
                viewId = R.layout.drawer_divider;
                break;
            case 2:
                viewId = R.layout.drawer_empty;
                break;
            case 5:
                viewId = R.layout.drawer_auth_login;
                break;
            case 9:
                viewId = R.layout.drawer_version_info;
                break;
            case 11:
                viewId = R.layout.drawer_logout;
                break;
            default:
                break;
        }

        // A new view is inflated on every call and convertView is never reused, so each m_ field
        // points at the most recently built row of its type.
        View drawerView = inflater.inflate(viewId, parent, false);

        if (drawerView == null)
            return null;

        viewType = getItemViewType(position);

        // Binding follows the same type as the layout choice; type 3 divider rows need no binding
        // and have no case.
        switch (viewType)
        {
            case 0:

                m_DrawHeaderLayout = (FrameLayout)drawerView.findViewById(R.id.drawHeaderLayout);

                m_DrawerListHeaderNameTw = (TextView)drawerView.findViewById(R.id.drawHeaderName);
                m_DrawerListHeaderAliasTw = drawerView.findViewById(R.id.drawHeaderAlias);

                m_DrawerListHeaderClose = drawerView.findViewById(R.id.drawHeaderClose);

                m_DrawerListHeaderClose.setOnClickListener(this);

                // The header reads this position's item, while setHeaderEmail and setHeaderAlias
                // write index 0, so the header must be the first row.
                m_DrawerListHeaderNameTw.setText(drawerData.get(position).getUserEmail());
                m_DrawerListHeaderAliasTw.setText(drawerData.get(position).getDeviceAlias());

                break;
            case 1:

                m_DrawSessionStateLayout
                        = (RelativeLayout) drawerView.findViewById(R.id.drawSessionStateLayout);

                m_DrawerSessionStateContentTw
                        = (TextView) drawerView.findViewById(R.id.drawSessionStateContent);

                m_DrawerSessionStateImage
                        = (ImageView) drawerView.findViewById(R.id.drawSessionStateImage);

                // This row's item is looked up by viewType, not position, so the session data must
                // sit at index 1, where setSessionState writes it.
                m_DrawerSessionStateContentTw.setText(drawerData.get(viewType).getDefaultContent());

                if (drawerData.get(viewType).getSessionState()) {
                    m_DrawerSessionStateImage.setImageResource(R.drawable.connected);
                } else {
                    m_DrawerSessionStateImage.setImageResource(R.drawable.disconnected);
                }

                break;
            case 5:
                m_DrawerAutoLoginLayout
                        = (RelativeLayout) drawerView.findViewById(R.id.drawAutoLoginLayout);

                m_DrawerAutoLoginContentTw
                        = (TextView) drawerView.findViewById(R.id.drawAutoLoginContent);

                m_DrawerAutoLoginToggle
                        = (ImageView) drawerView.findViewById(R.id.drawAutoLoginToggle);

                m_DrawerAutoLoginToggle.setTag(viewType);
                m_DrawerAutoLoginToggle.setOnClickListener(this);

                // As with the session row, the item is read at index 5 (the type), the same index
                // onClick flips.
                m_DrawerAutoLoginContentTw.setText(drawerData.get(viewType).getDefaultContent());

                if (drawerData.get(viewType).getIsAutoLogin()) {
                    m_DrawerAutoLoginToggle.setImageResource(R.drawable.slide_on_bg);
                } else {
                    m_DrawerAutoLoginToggle.setImageResource(R.drawable.slide_off_bg);
                }

                break;
            case 9:

                m_DrawerVersionLayout
                        = (RelativeLayout) drawerView.findViewById(R.id.drawVersionLayout);

                m_DrawerVersionLayout.setTag(viewType);
                m_DrawerVersionLayout.setOnClickListener(this);

                m_DrawerVersionContentTw
                        = (TextView) drawerView.findViewById(R.id.drawVersionContent);

                m_DrawerVersionStr
                        = (TextView) drawerView.findViewById(R.id.drawVersionStr);

                m_DrawBuildTimeStr
                        = (TextView) drawerView.findViewById(R.id.drawBuildTimeStr);

                // The version row's data is read at index 9, where setVersionInfo writes; the
                // build label is a fixed string.
                m_DrawerVersionContentTw.setText(drawerData.get(viewType).getDefaultContent());

                m_DrawerVersionStr.setText(drawerData.get(viewType).getVersionInfo());

                m_DrawBuildTimeStr.setText("(Build: 20250604151202)");

                break;
            case 11:

                m_DrawerLogoutLayout
                        = (RelativeLayout) drawerView.findViewById(R.id.drawLogoutLayout);

                m_DrawerLogoutLayout.setTag(viewType);

                m_DrawerRestartContentTw
                        = (TextView) drawerView.findViewById(R.id.drawRestartContent);

                // Restart and logout each get this adapter as listener; the row layout gets only a
                // tag, so taps elsewhere on the row are not handled here.
                m_DrawerRestartContentTw.setOnClickListener(this);

                m_DrawerLogoutContentTw
                        = (TextView) drawerView.findViewById(R.id.drawLogoutContent);

                m_DrawerLogoutContentTw.setOnClickListener(this);

                break;
            case 2:
                m_DrawerEmptySpaceLayout = (FrameLayout)drawerView.findViewById(R.id.drawer_empty_space);
                break;
        }

        return drawerView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setHeaderEmail(String email) {
        // Only the item at index 0 changes, and the header text updates when the row is rebuilt,
        // for example after notifyDataSetChanged().
        drawerData.get(0).setUserEmail(email);
    }

    public void setHeaderAlias(String deviceAlias) {
        drawerData.get(0).setDeviceAlias(deviceAlias);
    }

    public void setRemoteCloseTime(String remoteCloseTime) {
    }

    public void setVersionInfo(String versionInfo) {
        // Index 9 must hold the version row, since getView reads its data there.
        drawerData.get(9).setVersionInfo(versionInfo);
    }

    public void setSessionState(boolean sessionState, String state) {
        // Sets both the connection flag and the label of the item at index 1, and the icon is
        // picked from the flag on the next getView.
        drawerData.get(1).setSessionState(sessionState);
        drawerData.get(1).setDefaultContent(state);
    }
}
