/*
 * Shows a confirmation dialog for a file transfer, with a message, OK and Cancel buttons and an
 * optional checkbox, all configured through its Builder. build() copies the Builder's texts,
 * listeners and checkbox settings into a new fragment. onCreateDialog then creates an untitled,
 * transparent Dialog on the host activity, and initControls binds those values to the views of the
 * file-transfer layout. After that, callers can click the buttons from code and read the checkbox
 * with isChecked while the dialog exists.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;
import net.jallanor.anysupport.util.AnySupportUtil;

public class AnySupportFiletransferDialogFragment extends DialogFragment 
{
    // --> Controls
    private Button          mButtonOk       = null;
    /**
     * Found in initControls and null until the dialog has been created, which the perform*Click
     * methods check for.
     */
    private Button          mButtonCancel   = null;
    
    private String          mDialogMessage      = null;
    /**
     * A null text keeps the label defined in the layout.
     */
    private String          mButtonTextOk       = null;
    private String          mButtonTextCancel   = null;
    
    private OnClickListener mButtonOkListener       = null;
    private OnClickListener mButtonCancelListener   = null;
    
 // --> Check button
    private boolean mCheckEnable        = false;
    /**
     * Used as the checkbox label only when mCheckEnable is true.
     */
    private String  mCheckButtonMessage = null;
    
    /**
     * Private, so instances come from Builder.build(); no Context is copied because the dialog is
     * created on getActivity().
     */
    private AnySupportFiletransferDialogFragment(Builder builder)
    {
        mButtonTextOk = builder.mButtonTextOk;
        mButtonTextCancel = builder.mButtonTextCancel;
        mDialogMessage = builder.mDialogMessage;
        mCheckButtonMessage = builder.mCheckButtonMessage;
        mButtonOkListener = builder.mButtonOkListener;
        mButtonCancelListener = builder.mButtonCancelListener;
        
        mCheckEnable = builder.mCheckEnable;
    }
    
    /**
     * For the framework, which recreates the fragment after a rotation or a process restore.
     */
    public AnySupportFiletransferDialogFragment()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated dialog has lost the Builder's values and listeners, which are not saved, so
        // it closes rather than show without them.
        AnySupportUtil.dismissIfRecreated(this, savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Uses the host activity, so the fragment must be attached when the dialog is created.
        Dialog dialog = new Dialog(getActivity());
        // Has to come before the setContentView call in initControls.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        initControls(dialog);
        
        return dialog;
    }
    
    public void performOkClick()
    {
        if (mButtonOk != null) mButtonOk.performClick();
    }
    
    public void performCancelClick()
    {
        if (mButtonCancel != null) mButtonCancel.performClick();
    }
    
    /**
     * Reads the checkbox from the current dialog, so it can be called only while the fragment has
     * one. When the box is hidden it still reports its state, which the user cannot change.
     */
    public boolean isChecked()
    {
        Dialog dialog = this.getDialog();
        CheckBox box = (CheckBox) dialog.findViewById(R.id.check_transfer);
        
        return box.isChecked();
    }
    
    private void initControls(Dialog dialog)
    {
        dialog.setContentView(R.layout.dialog_file_transfer);
        TextView dialogMessage = (TextView) dialog.findViewById(R.id.text_dialog_message);
        dialogMessage.setText(mDialogMessage);
        
        mButtonOk = (Button) dialog.findViewById(R.id.button_dialog_ok);
        mButtonCancel = (Button) dialog.findViewById(R.id.button_dialog_cancel);
        
        if (mButtonOk != null && mButtonTextOk != null) {
            mButtonOk.setText(mButtonTextOk);
        }
        mButtonOk.setOnClickListener(mButtonOkListener);
        if (mButtonCancel != null && mButtonTextCancel != null) {
            mButtonCancel.setText(mButtonTextCancel);
        }
        mButtonCancel.setOnClickListener(mButtonCancelListener);
        
        CheckBox checkButton = (CheckBox) dialog.findViewById(R.id.check_transfer);
        // When disabled, the box is set to GONE, so it takes no space in the layout.
        if (mCheckEnable) {
            checkButton.setText(mCheckButtonMessage);
        }
        else {
            checkButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike the multi-button Builder, the button setters only store values; the layout always has
     * both buttons.
     */
    public static class Builder
    {
        private String          mButtonTextOk       = null;
        private String          mButtonTextCancel   = null;
        
        private String          mDialogMessage      = null;
        
        private OnClickListener mButtonOkListener       = null;
        private OnClickListener mButtonCancelListener   = null;
        
        /**
         * Off by default, so the checkbox stays hidden unless setCheckButton(true, ...) is called.
         */
        private boolean mCheckEnable        = false;
        private String  mCheckButtonMessage = null;
        
        public Builder setOKButton(String buttonText, OnClickListener listener)
        {
            mButtonTextOk       = buttonText;
            mButtonOkListener   = listener;
            return this;
        }
        
        /**
         * Sets only the action; the layout's label is kept.
         */
        public Builder setOKButton(OnClickListener listener)
        {
            mButtonOkListener   = listener;
            return this;
        }
        
        public Builder setCancelButton(String buttonText, OnClickListener listener)
        {
            mButtonTextCancel       = buttonText;
            mButtonCancelListener   = listener;
            return this;
        }
        
        public Builder setCancelButton(OnClickListener listener)
        {
            mButtonCancelListener   = listener;
            return this;
        }
        
        /**
         * Passing false hides the box, and the text is then unused.
         */
        public Builder setCheckButton(boolean enable, String text)
        {
            mCheckEnable        = enable;
            mCheckButtonMessage = text;
            return this;
        }
        
        public Builder setDialogMessage(String message)
        {
            mDialogMessage = message;
            return this;
        }
        
        public AnySupportFiletransferDialogFragment build()
        {
            return new AnySupportFiletransferDialogFragment(this);
        }
    }
}
