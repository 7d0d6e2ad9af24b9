/*
 * Shows a list of email domains as tappable rows and reports the chosen one to the dialog fragment
 * passed in. getView inflates a row for each item, stores the row position as the layout's tag and
 * registers this adapter as its click listener. onClick reads that tag back to find the item and
 * passes its position and email to the fragment. The list is kept by reference, so its contents
 * and order must match the rows on screen.
 */
package net.jallanor.lmm.androidagent.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.ui.dialog.LmmEmailDomainDialogFragment;
import net.jallanor.lmm.androidagent.util.LMMLog;

public class EmailDomainAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater           inflater;
    private ArrayList<EmailDomainItem>	domainData;

    private FrameLayout emailDefaultLayout;
    private TextView    emailDefaultContent;

    private LmmEmailDomainDialogFragment emailDomainDialogFragment;

    /**
     * Declares the selection callback; the click path here calls the fragment's method of the same
     * name directly.
     */
    public interface EmailDomainAdapterListner {
        void onSelectEmailDomainItem(int position, String domain);
    }

    public EmailDomainAdapter(Context context, ArrayList<EmailDomainItem> emailItems,
                              LmmEmailDomainDialogFragment fragment) {
        // A null context leaves the inflater, list and fragment unset.
        if (context == null)
            return;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (emailItems != null)
            domainData = emailItems;

        emailDomainDialogFragment = fragment;
    }

    @Override
    public int getCount() {
        return domainData.size();
    }

    @Override
    public Object getItem(int position) {
        return domainData.get(position);
    }

    @Override
    public void onClick(View v) {

        if (v == null)
            return;

        try {
            switch (v.getId()) {
                case R.id.emailDefaultLayout :
                    // The tag set in getView holds the row position. A missing tag or an index out
                    // of range throws, and the catch logs it.
                    int position = (Integer) v.getTag();
                    emailDomainDialogFragment.onSelectEmailDomainItem(position, domainData.get(position).getEmail());
                    break;
            }
        } catch (Exception e) {
            LMMLog.e("LinkMeMine", "EmailDomainAdapter onClick exception : " + e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return domainData.get(position).Type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        int viewId = viewType;

        // Only type 0 is mapped to a layout id.
        switch (viewType) {
            case 0 : // email Domain
                viewId = R.layout.email_domain_default;
        }

        // A new row is inflated on every call; convertView is not reused.
        View domainView = inflater.inflate(viewId, parent, false);

        if (domainView == null)
            return null;

        emailDefaultLayout = (FrameLayout)domainView.findViewById(R.id.emailDefaultLayout);
        // This tag is what onClick reads to find the item; the text view is tagged too, but the
        // click is bound to the layout.
        emailDefaultLayout.setTag(position);

        emailDefaultContent = (TextView) domainView.findViewById(R.id.emailDefaultContent);
        emailDefaultContent.setTag(position);
        emailDefaultContent.setText(domainData.get(position).getEmail());

        emailDefaultLayout.setOnClickListener(this);

        return domainView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
