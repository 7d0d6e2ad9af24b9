/*
 * Shows the intro screen: its OK button asks the host activity to switch to the dialer, and its
 * menu button opens a context menu for help, version info and settings. Menu items are identified
 * by MenuID ordinals, which the click listener turns back into the enum, and DialerFragment builds
 * its own menu from the same enum. The host activity must implement IntroFragmentListner, since
 * onAttach casts it to that type.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.AnySupportCustomContextMenu;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

public class IntroFragment extends Fragment implements View.OnClickListener {

    private IntroFragmentListner mMainActivity;
    private AnySupportCustomContextMenu mContextMenu;

    /**
     * Each constant's ordinal is used as a menu item id and turned back with values()[id] here and
     * in DialerFragment, so both depend on this order.
     */
    public enum MenuID {
        MENU_ITEM_HELP,
        MENU_ITEM_SETTING,
        MENU_ITEM_VER_INFO;
    }

    public interface IntroFragmentListner
    {
        void onReqChangeFragment(KNORemoteActivity.FragmentID id);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_intro, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CustomResource.setLogoImage(getActivity());
        CustomResource.setMainTitleImage(getActivity());
        final Button okButton = (Button)getActivity().findViewById(R.id.intro_btn_ok);
        final Button btnMenu = (Button)getView().findViewById(R.id.btn_menu); // the outgoing screen may hold a btn_menu too

        okButton.setOnClickListener(this);
        btnMenu.setOnClickListener(this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (IntroFragmentListner)activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.intro_btn_ok) {
            mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_DIALER);
        } else if (v.getId() == R.id.btn_menu) {
            showMenu();
        }
    }

    /**
     * The help item is added only outside the four-digit variant; version info comes before
     * settings in the list.
     */
    private void showMenu() {
        mContextMenu = new AnySupportCustomContextMenu(getActivity());

        if(!CustomResource.IsSamsungLifeVer())
        {
            mContextMenu.addItem(getResources().getString(R.string.intro_menu_help), R.drawable.menu_help, MenuID.MENU_ITEM_HELP.ordinal());
        }

        mContextMenu.addItem(getResources().getString(R.string.intro_menu_verinfo), R.drawable.menu_help, MenuID.MENU_ITEM_VER_INFO.ordinal());
        mContextMenu.addItem(getResources().getString(R.string.intro_menu_setting), R.drawable.menu_setting, MenuID.MENU_ITEM_SETTING.ordinal());

        mContextMenu.setOnClickListener(new ContextMenuClickListener());

        mContextMenu.show(getFragmentManager(), "");
    }

    /**
     * Help opens the help_url string with ACTION_VIEW; settings and version info ask the host
     * activity to change screen.
     */
    class ContextMenuClickListener implements AnySupportCustomContextMenu.IconContextMenuOnClickListener {
        @Override
        public void onClick(int menuId) {
            MenuID id = MenuID.values()[menuId];

            switch(id)
            {
                case MENU_ITEM_HELP:
                    // start default native browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
                    startActivity(intent);
                    break;

                case MENU_ITEM_SETTING:
                    mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_SETTING);
                    break;

                case MENU_ITEM_VER_INFO:
                    mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_SETTING_INFO);
                    break;
            }
        }
    }

}
