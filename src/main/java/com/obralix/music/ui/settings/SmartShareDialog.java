/*
 * Shows a dialog built from the dialog_smart_share layout, with one text field and OK and Cancel
 * buttons. ButterKnife binds the field and both button handlers when the dialog is created. OK
 * hands a non-empty entry to the KeyReceiver given through setKeyReceiver; an empty entry shows a
 * prompt instead.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.mp3.mp3playerpro.R;
import com.obralix.music.utils.MessageUtils;

public class SmartShareDialog extends DialogFragment {
    @BindView(R.id.tv_key_smart_share)
    EditText tv_key_smart_share;

    /**
     * Must be set before OK is pressed. With none set, OK does nothing for a non-empty key, and
     * b() is not reached.
     */
    private SmartShareDialog.KeyReceiver keyReceiver;

    public void setKeyReceiver(SmartShareDialog.KeyReceiver keyReceiver) {
        this.keyReceiver = keyReceiver;
    }

    public static SmartShareDialog newInstance() {

        return new SmartShareDialog();
    }

    public SmartShareDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent; the view is handed to the builder as custom content.
        View view = o().getLayoutInflater().inflate(R.layout.dialog_smart_share, null);
        ButterKnife.bind(this, view);
        return new MaterialDialog.Builder(o())
                .customView(view, false)
                .c();
    }

    @OnClick(R.id.btn_ok)
    public void onclickOk() {
        String key = tv_key_smart_share.getText().toString();
        // Only an empty string is rejected, so a key made only of spaces passes this check and
        // reaches the receiver.
        if (!TextUtils.isEmpty(key)) {
            if (keyReceiver != null) {
                keyReceiver.onReceiver(key);
                b();
            }
        } else {
            MessageUtils.showMessage(o(), "Please try to enter the key!!");
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        b();
    }

    public interface KeyReceiver {
        void onReceiver(String key);
    }
}
