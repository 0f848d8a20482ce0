/*
 * Base for two-button dialogs: setBottom inflates a two-button row, onCreateView sets both labels
 * and registers this fragment as their click handler, and onClick sends button 0 or 1 to the
 * matching listener method before dismissing. Labels and listener are plain fields that a builder
 * or the listener constructor assigns before the view is created; subclasses supply the content
 * area through setContent.
 */
package by.bratetra.catalogue.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.utils.Utils;

public class DialogWithTwoActionsCommon extends DialogCommon implements View.OnClickListener {
    private TextView vButtonText0;
    private TextView vButtonText1;

    protected String buttonText0 = "";
    protected String buttonText1 = "";

    /**
     * The public no-argument constructor is the one the fragment framework uses when it recreates
     * the dialog.
     */
    public DialogWithTwoActionsCommon() {
    }

    /**
     * Stores the listener directly; it is not written into arguments.
     */
    public DialogWithTwoActionsCommon(IDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        vButtonText0 = view.findViewById(R.id.dialog_btn_text_0);
        vButtonText1 = view.findViewById(R.id.dialog_btn_text_1);
        // Labels are taken from fields at view creation, so they must be set before the dialog is
        // shown.
        vButtonText0.setText(buttonText0);
        vButtonText1.setText(buttonText1);

        // Both buttons share this handler, which tells them apart by view id.
        view.findViewById(R.id.dialog_btn_0).setOnClickListener(this);
        view.findViewById(R.id.dialog_btn_1).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        // A missing listener skips the callback for either button, but the dialog still dismisses
        // below.
        switch (view.getId()) {
            case R.id.dialog_btn_0:
                if (dialogClickListener != null) {
                    dialogClickListener.onButton0Click();
                }
                break;
            case R.id.dialog_btn_1:
                if (dialogClickListener != null) {
                    dialogClickListener.onButton1Click();
                }
                break;
        }

        // Each click on either button closes the dialog after any listener call returns.
        this.dismiss();
    }

    @Override
    protected void setContent() {
        super.setContent();
    }

    @Override
    protected void setBottom() {

        // Runs inside DialogCommon.onCreateView before the lookups above, which is why
        // dialog_btn_0 and dialog_btn_1 can be found.
        Utils.getViewByLayoutId(R.layout.dialog_two_actions_common, vBottomContainer, true);
    }

    /**
     * Mirrors the one-action builder with a second label; the listener field is declared after the
     * methods that set it.
     */
    public static class Builder extends DialogCommon.Builder {
        protected String buttonText0 = "";
        protected String buttonText1 = "";

        public Builder setButtonText0(String buttonText0) {
            this.buttonText0 = buttonText0;
            return this;
        }

        public Builder setButtonText1(String buttonText1) {
            this.buttonText1 = buttonText1;
            return this;
        }

        public Builder setOnClickListener(IDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        @Override
        public Builder setHasTitle(boolean isWithTitle) {
            super.setHasTitle(isWithTitle);
            return this;
        }

        @Override
        public Builder setCancelable(boolean isCancelable) {
            super.setCancelable(isCancelable);
            return this;
        }

        protected IDialogClickListener dialogClickListener;
    }
}
