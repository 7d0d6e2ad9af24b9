/*
 * A modal progress dialog with a transparent background, a title and a cancel button. The title
 * and the button's first visibility are stored by the constructor and applied in onCreate. Back
 * key, outside touch and onBackPressed all leave the dialog open.
 */
package net.jallanor.lmm.androidagent.ui.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.jallanor.lmm.androidagent.R;

public class ApiProgress extends Dialog {
    private final String TAG = "ApiProgress";

    private View.OnClickListener cancelButtonListener;

    private String titleText; // progress_title Text
    private TextView progress_title;

    private int cancel_state;
    private Button cancelButton;

    /**
     * cancel_state goes straight to View.setVisibility, so it should be View.VISIBLE, INVISIBLE or
     * GONE.
     */
    public ApiProgress(Context context, String titleText, int cancel_state) {
        super(context);
        this.titleText = titleText;
        this.cancel_state = cancel_state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("ApiProgress", "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_api);

        // Set dialog background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // progress_title
        progress_title = (TextView) findViewById(R.id.api_progress_title);

        // cancel button
        cancelButton = (Button) findViewById(R.id.api_cancelButton);
        // The listener field is read only here, so setCancelButtonListener has effect only if
        // called before the dialog is first shown.
        cancelButton.setOnClickListener(cancelButtonListener);
        cancelButton.setVisibility(cancel_state);

        // Set progress_title.
        progress_title.setText(titleText);

        // Not cancelable by back key or outside touch.
        setCancelable(false);

    }
    // When Button Cancel Event
    public void setCancelButtonListener(View.OnClickListener button_listener)
    {
        cancelButtonListener = button_listener;
    }public void setCancelButtonVisible(int visible)
{
    try
    {
        // The button exists only after onCreate, so calls made earlier are dropped and the
        // constructor's cancel_state applies.
        if(cancelButton != null)
            cancelButton.setVisibility(visible);
    }
    catch (Exception e)
    {
    }
}

    // Ignore back press
    @Override
    public void onBackPressed() {
    }
}
