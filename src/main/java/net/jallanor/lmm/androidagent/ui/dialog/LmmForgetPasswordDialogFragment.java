/*
 * Collects a password-reset address in two fields, an id and a domain, and routes the dialog's
 * three buttons through one onClick. Send trims both fields and calls onClickConfirmSendMail only
 * when both are non-empty; it then passes the click on to the OK listener either way. The host
 * fills or clears the domain field from outside through setEmailDomainEditText and
 * reqFocusToDomainEdit. Both of these do nothing until onCreateView has found the views. A text
 * watcher keeps the domain guide in step with whether the domain field is empty.
 */
package net.jallanor.lmm.androidagent.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.lmm.androidagent.R;

/**
 * Asks for the account's e-mail as id @ domain. Send hands both parts to the listener when
 * neither is empty; the domain can be typed or picked from the domain list (domain_list click).
 * The click listeners set here also receive the send, domain-list and exit clicks.
 */
public class LmmForgetPasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private ForgetPasswordDialogListner mListener;
    /**
     * These receive the raw View clicks, unlike mListener, which gets the parsed id and domain.
     */
    private View.OnClickListener mOkListener;
    private View.OnClickListener mDomainListener;
    private View.OnClickListener mExitListener;

    /**
     * These stay null until onCreateView runs, which is why the public setters below check them
     * first.
     */
    private EditText idEdit;
    private EditText domainEdit;
    private TextView domainGuide;

    public interface ForgetPasswordDialogListner {
        void onClickConfirmSendMail(String id, String domain);
        void onShowKeyboard();
    }

    public LmmForgetPasswordDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View xmlview = inflater.inflate(R.layout.dialog_forget_password, container);

        idEdit = (EditText) xmlview.findViewById(R.id.forget_dialog_id_edit);
        domainEdit = (EditText) xmlview.findViewById(R.id.forget_dialog_domain_edit);
        domainGuide = (TextView) xmlview.findViewById(R.id.forget_dialog_domain_guide);

        // the guide stands in the empty domain field
        domainEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including the setText calls in
                // setEmailDomainEditText and reqFocusToDomainEdit. Filling the field from outside
                // hides the guide, and clearing it shows the guide again.
                setEmailDomainGuideTextVisible(s.length() == 0);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        xmlview.findViewById(R.id.forget_dialog_ok).setOnClickListener(this);
        xmlview.findViewById(R.id.domain_list).setOnClickListener(this);
        xmlview.findViewById(R.id.forget_dialog_exit).setOnClickListener(this);
        return xmlview;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.forget_dialog_ok) {
            // Trimming makes a field of only spaces count as empty. For example, id "  " with
            // domain "example.com" sends nothing.
            String account = idEdit.getText().toString().trim();
            String domain = domainEdit.getText().toString().trim();
            if (!account.isEmpty() && !domain.isEmpty() && mListener != null) {
                mListener.onClickConfirmSendMail(account, domain);
            }
            // This is reached even when the input was rejected or no listener is set, so the OK
            // listener cannot tell from this call alone whether mail was requested.
            if (mOkListener != null) mOkListener.onClick(v);
        } else if (id == R.id.domain_list) {
            if (mDomainListener != null) mDomainListener.onClick(v);
        } else if (id == R.id.forget_dialog_exit) {
            if (mExitListener != null) mExitListener.onClick(v);
        }
    }

    public void setListener(ForgetPasswordDialogListner listener) {
        mListener = listener;
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        mOkListener = listener;
    }

    public void setDomainClickListener(View.OnClickListener listener) {
        mDomainListener = listener;
    }

    public void setExitClickListener(View.OnClickListener listener) {
        mExitListener = listener;
    }

    /**
     * Clears the domain field and gives it the focus and the keyboard, for typing a domain.
     */
    public void reqFocusToDomainEdit() {
        if (domainEdit == null) return;
        // Clearing fires the text watcher with length 0, which shows the domain guide again.
        domainEdit.setText("");
        domainEdit.requestFocus();
        // This class does not open the keyboard itself; the host does it through onShowKeyboard,
        // and nothing happens if no listener is set.
        if (mListener != null) mListener.onShowKeyboard();
    }

    public void setEmailDomainEditText(String domain) {
        // The call is ignored before onCreateView. After it, a non-empty domain hides the guide
        // through the text watcher.
        if (domainEdit != null) domainEdit.setText(domain);
    }

    public void setEmailDomainGuideTextVisible(boolean visible) {
        if (domainGuide != null) domainGuide.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
