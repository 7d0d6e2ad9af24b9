/*
 * Shows the stored list of accessible apps and lets the user clear it with one button. When the
 * activity is created, the fragment opens the app database, reads every stored entry, passes the
 * entries through AppAccessManager.checkExistApp and gives the result to a list adapter on the app
 * list view. The lift-all button goes through onClick to deleteAppList. That method repeats the
 * same read, and only when the check yields at least one name does it empty the database and swap
 * in an adapter over an empty list.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.addoption.appacesscontrol.AccessAppDBAdapter;
import net.jallanor.anysupport.addoption.appacesscontrol.AccessAppListAdapter;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupportMobile.R;

public class AppAccessibleFragment extends Fragment implements View.OnClickListener{

    private AppAccessibleFragmentListner mMainActivity;

    private ListView mAppListView;
    private AccessAppListAdapter mAccessibleAppList;
    private AccessAppDBAdapter mAccessibleAppDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_accessible_app, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement
        // AppAccessibleFragmentListner, so any host must implement it; onBackPressed relies on
        // this reference.
        mMainActivity = (AppAccessibleFragmentListner) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CustomResource.setLogoImage(getActivity());
        CustomResource.setMainTitleImage(getActivity());

        // The database adapter must exist before initAppList reads from it and before any click
        // reaches deleteAppList.
        mAccessibleAppDB = new AccessAppDBAdapter(getActivity());
        initAppList();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_liftAll:
                deleteAppList();
                break;
            default:
                break;
        }
    }

    /**
     * This is not a Fragment callback, so it runs only when a caller invokes it; it hands
     * navigation back to the host activity.
     */
    public void onBackPressed() {
        mMainActivity.onReqPrevFragment();
    }

    private void initAppList() {
        // Views are looked up through the activity rather than this fragment's own view, so this
        // must run once the fragment's layout is part of the activity, as it is by
        // onActivityCreated.
        mAppListView = (ListView) getActivity().findViewById(R.id.appListView);

        ArrayList<String> accessibleAppListInfo = new ArrayList<>();
        ArrayList<String> accessibleAppNameList = new ArrayList<>();

        accessibleAppListInfo.addAll(mAccessibleAppDB.getAllApp());
        // The adapter gets the list returned by checkExistApp, not the raw database entries; the
        // empty list created above is replaced.
        accessibleAppNameList = AppAccessManager.checkExistApp(getActivity(), accessibleAppListInfo);

        mAccessibleAppList = new AccessAppListAdapter(getActivity(), R.layout.row_accessible_app, accessibleAppNameList);
        mAppListView.setAdapter(mAccessibleAppList);

        Button deleteBtn = (Button)getActivity().findViewById(R.id.btn_liftAll);
        deleteBtn.setOnClickListener(this);
    }

    private void deleteAppList() {
        ArrayList<String> allAppName = new ArrayList<>();
        ArrayList<String> accessibleAppNameList = new ArrayList<>();

        allAppName.addAll(mAccessibleAppDB.getAllApp());
        accessibleAppNameList = AppAccessManager.checkExistApp(getActivity(), allAppName);

        // If the check yields no names, nothing is deleted, even when the database still holds
        // entries that the check left out.
        if(accessibleAppNameList.size() > 0) {
            // Both database calls run before the UI changes, so the on-screen list is cleared only
            // after the stored data is removed.
            mAccessibleAppDB.deleteAllApp();
            mAccessibleAppDB.dropTables();

            mAccessibleAppList.removeAll();
            mAccessibleAppList.notifyDataSetChanged();

            // A new adapter over an empty list replaces the old one, which was emptied and
            // notified just above.
            mAccessibleAppList = new AccessAppListAdapter(getActivity(), R.layout.row_accessible_app, new ArrayList<String>());
            mAppListView.setAdapter(mAccessibleAppList);
        }
    }

    public interface AppAccessibleFragmentListner {
        void onReqPrevFragment();
    }
}
