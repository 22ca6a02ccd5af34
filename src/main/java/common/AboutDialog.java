/*
 * Builds an AlertDialog showing the about string; the OK button has a null listener, so a tap only
 * dismisses the dialog.
 */
package common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galderia.stickers.spirit.R;

/**
 * Shows the about text, with a button that closes it.
 */
public class AboutDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.about_dialog_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
