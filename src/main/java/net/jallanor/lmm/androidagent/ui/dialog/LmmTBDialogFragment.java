/*
 * Shows a two-button OK and Cancel dialog with no title bar, on a transparent window background.
 * The setters only store the title, message and both click listeners. onCreateView applies them
 * when it inflates the double-button layout, so they must be set before the dialog is shown. An
 * empty title or message string leaves the text that the layout defines.
 */
package net.jallanor.lmm.androidagent.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.lmm.androidagent.R;

public class LmmTBDialogFragment extends DialogFragment {

    private View.OnClickListener buttonOkListener;
    private View.OnClickListener buttonCancelListener;
    private Button ok;
    private Button cancel;
    private TextView view_comment;
    private TextView view_title;

    private String m_comment = "";
    private String m_title = "";

    public LmmTBDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dropping the system title bar leaves the layout's own title view as the only title
        // shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState); //get xml view
        View xmlview = inflater.inflate(R.layout.jallanor_dialog_double_button, container);
        view_comment = (TextView) xmlview.findViewById(R.id.comment);
        view_title = (TextView) xmlview.findViewById(R.id.title);
        ok = (Button) xmlview.findViewById(R.id.ok_twobutton);
        cancel = (Button) xmlview.findViewById(R.id.cancel_twobutton);
        // Each button gets the listener held when the view is created. A listener that is still
        // null means that button has no click action, and a listener set later is never attached.
        ok.setOnClickListener(buttonOkListener);
        cancel.setOnClickListener(buttonCancelListener);

        if (!m_title.equals("")) {
            view_title.setText(m_title);
        }

        if (!m_comment.equals("")) {
            view_comment.setText(m_comment);
        }
        return xmlview;
    }

    public void setTitleText(String str) {
        m_title = str;
    }

    public void setMessageText(String str) {
        m_comment = str;
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        buttonOkListener = listener;
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        buttonCancelListener = listener;
    }
}
