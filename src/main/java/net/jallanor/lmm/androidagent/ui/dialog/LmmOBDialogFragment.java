/*
 * Shows a one-button dialog with no title bar, on a transparent window background. Callers set the
 * title, message and OK listener through the setters before the view is built. onCreateView then
 * inflates the single-button layout, gives the stored listener to the OK button and copies any
 * non-empty text into the title and message views. A setter called after the view exists changes
 * only the stored field, not what is on screen.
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

public class LmmOBDialogFragment extends DialogFragment {

    private View.OnClickListener buttonOkListener;
    private Button ok;
    private TextView v_comment;
    private TextView v_title;

    private String m_comment = "";
    private String m_title = "";

    public LmmOBDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog gets its content, so these
        // window calls come before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        super.onCreate(savedInstanceState);
        //get xml view
        View xmlview = inflater.inflate(R.layout.jallanor_dialog_single_button, container);
        ok = (Button) xmlview.findViewById(R.id.ok_onebutton);
        v_comment = (TextView) xmlview.findViewById(R.id.comment);
        v_title = (TextView) xmlview.findViewById(R.id.title);

        // The listener is read only here, when the view is created. If it is set later, or left
        // null, the OK button does nothing when clicked.
        ok.setOnClickListener(buttonOkListener);

        // An empty string keeps the layout's own text.
        if (!m_comment.equals("")) {
            v_comment.setText(m_comment);
        }

        if (!m_title.equals("")) {
            v_title.setText(m_title);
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
}
