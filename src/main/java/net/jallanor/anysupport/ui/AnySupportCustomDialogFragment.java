/*
 * Builds a dialog with a message and one, two or three buttons from values collected by its
 * Builder, and lets callers click those buttons from code. The Builder counts each button setter
 * call, and that count alone picks the layout in initControls. build() copies the texts and
 * listeners into a new fragment. onCreateDialog creates a plain Dialog on the stored Context,
 * removes its title and background, then wires the layout's views. The button fields are filled
 * only in initControls, so the perform*Click methods do nothing before the dialog exists.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;
import net.jallanor.anysupport.util.AnySupportUtil;

public class AnySupportCustomDialogFragment extends DialogFragment 
{
    /**
     * Context taken from the Builder; the dialog is created on it rather than on the host
     * activity.
     */
    private Context         mContext;

    /**
     * Set in initControls to the buttons found in the chosen layout; any button that layout lacks
     * stays null.
     */
    private Button          mButtonOk       = null;
    private Button          mButtonNeutral  = null;
    private Button          mButtonCancel   = null;
    
    private String          mDialogMessage       = null;
    /**
     * A null button text keeps the label defined in the layout.
     */
    private String          mButtonTextOk        = null;
    private String          mButtonTextNeutral   = null;
    private String          mButtonTextCancel    = null;
    
    private OnClickListener mButtonOkListener       = null;
    private OnClickListener mButtonNeutralListener  = null;
    private OnClickListener mButtonCancelListener   = null;
    
    /**
     * Number of button setter calls made on the Builder, which selects the layout.
     */
    private int             mButtonCount            = 0;
    
    /**
     * Private, so instances come from Builder.build(); values are copied, so changing the Builder
     * afterwards does not reach this fragment.
     */
    private AnySupportCustomDialogFragment(Builder builder) 
    {
        mContext = builder.mContext;
        mButtonCount = builder.mButtonCount;
        mButtonTextOk = builder.mButtonTextOk;
        mButtonTextNeutral = builder.mButtonTextNeutral;
        mButtonTextCancel = builder.mButtonTextCancel;
        mDialogMessage = builder.mDialogMessage;
        mButtonOkListener = builder.mButtonOkListener;
        mButtonNeutralListener = builder.mButtonNeutralListener;
        mButtonCancelListener = builder.mButtonCancelListener;
    }
    
    /**
     * For the framework, which recreates the fragment after a rotation or a process restore.
     */
    public AnySupportCustomDialogFragment()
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
        
        Dialog dialog = new Dialog(mContext);
        // Requesting no title has to come before setContentView, which is why it precedes
        // initControls.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A transparent background, so the layout draws its own frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        initControls(dialog);
        
        return dialog;
    }
    
    public void performOkClick()
    {
        // Runs the button's listener as if it were tapped; does nothing if the dialog has not been
        // created or the layout has no such button.
        if (mButtonOk != null) mButtonOk.performClick();
    }
    
    public void performCancelClick() 
    {
        if (mButtonCancel != null) mButtonCancel.performClick();
    }
    
    public void performNeutralClick() 
    {
        if (mButtonNeutral != null) mButtonNeutral.performClick();
    }
    
    /**
     * Setting OK alone gives 1 and the single-button layout, and OK plus Cancel gives 2 and the
     * OK/Cancel layout. Setting OK and Neutral also gives 2, so the two-button layout is used and
     * only the OK and Cancel values are applied. A count of 0 or above 3 matches no case and
     * leaves the dialog without content.
     */
    private void initControls(Dialog dialog) 
    {
        TextView dialogMessage = null;
        switch (mButtonCount) {
        case 1:
            dialog.setContentView(R.layout.dialog_single_button);
            
            dialogMessage = (TextView) dialog.findViewById(R.id.dialog_single_button_message);
            dialogMessage.setText(mDialogMessage);
            
            mButtonOk = (Button) dialog.findViewById(R.id.dialog_single_button);
            // The text check keeps the layout's label when no text was given.
            if (mButtonOk != null && mButtonTextOk != null) {
                mButtonOk.setText(mButtonTextOk);
            }
            // With a null listener, a tap on this button runs no action set here.
            mButtonOk.setOnClickListener(mButtonOkListener);
            break;
        case 2:
            dialog.setContentView(R.layout.dialog_double_button);
            
            dialogMessage = (TextView) dialog.findViewById(R.id.dialog_double_button_message);
            if (dialogMessage != null) {
                dialogMessage.setText(mDialogMessage);
            }

            mButtonOk = (Button) dialog.findViewById(R.id.button_ok);
            mButtonCancel = (Button) dialog.findViewById(R.id.button_cancel);
            
            if (mButtonOk != null && mButtonTextOk != null) {
                mButtonOk.setText(mButtonTextOk);
            }
            mButtonOk.setOnClickListener(mButtonOkListener);
            if (mButtonCancel != null && mButtonTextCancel != null) {
                mButtonCancel.setText(mButtonTextCancel);
            }
            mButtonCancel.setOnClickListener(mButtonCancelListener);
            break;
        case 3:
            dialog.setContentView(R.layout.dialog_three_button);
            
            dialogMessage = (TextView) dialog.findViewById(R.id.dialog_double_button_message);
            dialogMessage.setText(mDialogMessage);
            
            mButtonOk = (Button) dialog.findViewById(R.id.button_ok);
            mButtonNeutral = (Button) dialog.findViewById(R.id.button_neutral);
            mButtonCancel = (Button) dialog.findViewById(R.id.button_cancel);
            
            if (mButtonOk != null && mButtonTextOk != null) {
                mButtonOk.setText(mButtonTextOk);
            }
            mButtonOk.setOnClickListener(mButtonOkListener);
            if (mButtonNeutral != null && mButtonTextNeutral != null) {
                mButtonNeutral.setText(mButtonTextNeutral);
            }
            // Neutral values are applied only in the three-button case.
            mButtonNeutral.setOnClickListener(mButtonNeutralListener);
            if (mButtonCancel != null && mButtonTextCancel != null) {
                mButtonCancel.setText(mButtonTextCancel);
            }
            mButtonCancel.setOnClickListener(mButtonCancelListener);
            break;
        }
    }
    
    /**
     * Collects the options; each button setter adds one to the count even when called again for
     * the same button, so calling setOKButton twice counts as two buttons.
     */
    public static class Builder 
    {
        private Context         mContext        = null;
        
        private String          mButtonTextOk       = null;
        private String          mButtonTextNeutral  = null;
        private String          mButtonTextCancel   = null;
        
        private String          mDialogMessage      = null;
        
        private OnClickListener mButtonOkListener       = null;
        private OnClickListener mButtonNeutralListener  = null;
        private OnClickListener mButtonCancelListener   = null;
        
        private int             mButtonCount            = 0;
        
        public Builder(Context context) 
        {
            mContext = context;
        }
        
        public Builder setOKButton(String buttonText, OnClickListener listener) 
        {
            mButtonTextOk       = buttonText;
            mButtonOkListener   = listener;
            mButtonCount ++;
            return this;
        }
        
        /**
         * Counts a button without setting text, so the layout's own label is shown.
         */
        public Builder setOKButton(OnClickListener listener) 
        {
            mButtonOkListener   = listener;
            mButtonCount ++;
            return this;
        }
        
        public Builder setNeutralButton(String buttonText, OnClickListener listener) 
        {
            mButtonTextNeutral      = buttonText;
            mButtonNeutralListener  = listener;
            mButtonCount ++;
            return this;
        }
        
        public Builder setNeutralButton(OnClickListener listener) 
        {
            mButtonNeutralListener  = listener;
            mButtonCount ++;
            return this;
        }
        
        public Builder setCancelButton(String buttonText, OnClickListener listener) 
        {
            mButtonTextCancel       = buttonText;
            mButtonCancelListener   = listener;
            mButtonCount ++;
            return this;
        }
        
        public Builder setCancelButton(OnClickListener listener) {
            mButtonCancelListener   = listener;
            mButtonCount ++;
            return this;
        }
        
        /**
         * Leaves the button count unchanged.
         */
        public Builder setDialogMessage(String message) {
            mDialogMessage = message;
            return this;
        }
        
        /**
         * Each call makes a new fragment holding the values current at that moment.
         */
        public AnySupportCustomDialogFragment build() {
            return new AnySupportCustomDialogFragment(this);
        }
    }
}
