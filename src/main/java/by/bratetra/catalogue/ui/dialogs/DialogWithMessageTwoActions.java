/*
 * Shows a two-button dialog with a title line and a message in its content area. The builder
 * copies the flags, both button labels and the listener into fields, and puts title and message
 * into the Bundle. During the base onCreateView, setContent inflates the message layout and
 * setBottom the two-button row; this class then looks up its views and reads the arguments, and
 * onViewCreated writes the text.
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
 * Two-button dialog with a title line and a message in its content area, built through its Builder.
 * Title and message are kept in the arguments, so a dialog the system recreates shows them again.
 */
public class DialogWithMessageTwoActions extends DialogWithTwoActionsCommon {
    public final static String TAG = "DialogNoWiFi";
    private final static String ARG_TITLE = "title";
    private final static String ARG_MESSAGE = "message";

    private TextView vTitle;
    private TextView vContent;

    private String title;
    private String message;

    public DialogWithMessageTwoActions() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base call has already run setContent, so the title and message views can be found in
        // the returned view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        vTitle = view.findViewById(R.id.dialog_title);
        vContent = view.findViewById(R.id.dialog_content_message);
        // Needs the arguments that build sets; reading without them would fail here.
        title = getArguments().getString(ARG_TITLE);
        message = getArguments().getString(ARG_MESSAGE);

        return view;
    }

    @Override
    protected void setContent() {
        super.setContent();

        // Inflates the same message layout as the one-button dialog into the content container.
        Utils.getViewByLayoutId(R.layout.dialog_message_common, vContentContainer, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title goes into the dialog_title view, apart from isWithTitle, which governs only
        // the window title bar; for example setHasTitle(false) with setTitle("X") still shows X in
        // this view.
        vTitle.setText(title);
        vContent.setText(message);
    }

    /**
     * Each override returns this Builder so setTitle and setMessage stay reachable after calls to
     * inherited setters.
     */
    public static class Builder extends DialogWithTwoActionsCommon.Builder {
        /**
         * Both default to the empty string, so an unset title or message shows blank text rather
         * than null.
         */
        protected String title = "";
        protected String message = "";

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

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
        public Builder setButtonText1(String buttonText1) {
            super.setButtonText1(buttonText1);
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

        /**
         * Copies the flags and labels into fields and stores title and message in a fresh Bundle;
         * the listener is held only as a field.
         */
        public DialogWithMessageTwoActions build() {
            DialogWithMessageTwoActions dialog = new DialogWithMessageTwoActions();

            dialog.isCancelable = this.isCancelable;
            dialog.isWithTitle = this.isWithTitle;
            dialog.buttonText0 = this.buttonText0;
            dialog.buttonText1 = this.buttonText1;
            Bundle arguments = new Bundle();
            arguments.putString(ARG_MESSAGE, this.message);
            arguments.putString(ARG_TITLE, this.title);
            dialog.setArguments(arguments);

            dialog.dialogClickListener = this.dialogClickListener;

            return dialog;
        }
    }
}
