/*
 * Builds the e-mail domain picker. onCreateView fills a list with one default entry followed by
 * every string in the email_domain_list array and hands it to an EmailDomainAdapter, with this
 * fragment as the adapter's listener. When the adapter reports a row tap, onSelectEmailDomainItem
 * passes the position and domain on to whatever listener setListener last stored. The host must
 * call setListener itself; until it does, taps are dropped.
 */
package net.jallanor.lmm.androidagent.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.ui.list.EmailDomainAdapter;
import net.jallanor.lmm.androidagent.ui.list.EmailDomainItem;

/**
 * Lists e-mail domains for the forgot-password dialog: domain_list_default ("type it in") first,
 * then the email_domain_list entries. A tapped row goes to the listener as (position, domain).
 */
public class LmmEmailDomainDialogFragment extends DialogFragment implements EmailDomainAdapter.EmailDomainAdapterListner {

    private EmailDomainDialogListner mListener;

    public interface EmailDomainDialogListner {
        void onSetEmailItem(int index, String domain);
    }

    public LmmEmailDomainDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so this runs
        // before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout draw its own frame instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View xmlview = inflater.inflate(R.layout.dialog_email_domain, container);

        ArrayList<EmailDomainItem> items = new ArrayList<EmailDomainItem>();
        items.add(newItem(getString(R.string.domain_list_default)));
        for (String domain : getResources().getStringArray(R.array.email_domain_list)) {
            items.add(newItem(domain));
        }

        ListView list = (ListView) xmlview.findViewById(R.id.email_domain_listview);
        list.setAdapter(new EmailDomainAdapter(getActivity(), items, this));
        return xmlview;
    }

    private static EmailDomainItem newItem(String domain) {
        EmailDomainItem item = new EmailDomainItem();
        // Every row gets Type 0, the default entry included.
        item.Type = 0;
        item.setEmail(domain);
        return item;
    }

    public void setListener(EmailDomainDialogListner listener) {
        mListener = listener;
    }

    @Override
    public void onSelectEmailDomainItem(int position, String domain) {
        // The null check lets the dialog be shown before setListener without a crash on tap.
        if (mListener != null) mListener.onSetEmailItem(position, domain);
    }
}
