/*
 * Shows a one-button dialog whose message travels in the fragment arguments. The builder copies
 * cancelability, the title flag, the button label and the listener straight into fields, and only
 * the message into the Bundle. The base onCreateView calls setContent, which inflates the message
 * layout, and then this class finds the message view and reads the message; onViewCreated runs
 * afterwards and sets the text.
 */
package by.bratetra.catalogue.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.bratetra.catalogue.R;
import by.bratetra.catalogue.utils.Utils;

/**
 * Single-button dialog showing a text message, created through its Builder. The message is kept in
 * the arguments, so a dialog the system recreates shows it again.
 */
public class DialogWithMessageOneAction extends DialogWithOneActionCommon {
    public final static String TAG = "DialogEnableDownloadWithoutWiFi";
    private final static String ARG_MESSAGE = "message";

    private String message;

    private TextView vContent;

    public DialogWithMessageOneAction() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base call inflates the frame and runs setContent and setBottom, so
        // dialog_content_message already exists when it is looked up below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        vContent = view.findViewById(R.id.dialog_content_message);
        // Requires arguments to be set, as build does; the message is stored under ARG_MESSAGE.
        message = getArguments().getString(ARG_MESSAGE);

        return view;
    }

    @Override
    protected void setContent() {
        super.setContent();

        // Runs from DialogCommon.onCreateView and adds the message layout inside the content
        // container.
        Utils.getViewByLayoutId(R.layout.dialog_message_common, vContentContainer, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned, so vContent and message are both already assigned.
        vContent.setText(message);
    }

    /**
     * The overrides only narrow the return type so a chain such as
     * setCancelable(true).setMessage(...) still compiles.
     */
    public static class Builder extends DialogWithOneActionCommon.Builder {
        /**
         * Left as the empty string, the dialog shows a blank message if setMessage is never
         * called.
         */
        protected String message = "";

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public Builder setButtonText0(String buttonText0) {
            super.setButtonText0(buttonText0);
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

        @Override
        public Builder setOnClickListener(DialogCommon.IDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        public DialogWithMessageOneAction build() {
            DialogWithMessageOneAction dialog = new DialogWithMessageOneAction();

            dialog.isCancelable = this.isCancelable;
            dialog.isWithTitle = this.isWithTitle;
            dialog.buttonText0 = this.buttonText0;
            Bundle arguments = new Bundle();
            arguments.putString(ARG_MESSAGE, this.message);
            dialog.setArguments(arguments);

            // The listener is a plain field and is not put into the Bundle with the message.
            dialog.dialogClickListener = this.dialogClickListener;

            return dialog;
        }
    }
}
