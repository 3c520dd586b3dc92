/*
 * Wires SmartShareDialog to its inflated view. The constructor stores the EditText in the dialog's
 * field and attaches debounced click listeners that call onclickOk and onClickCancel. The two
 * button views are kept only so unbind can detach their listeners; unbind may run once and then
 * clears the dialog's field.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3playerpro.R;

public class SmartShareDialog_ViewBinding implements Unbinder {
  private SmartShareDialog target;

  private View viewOk;

  private View viewCancel;

  public SmartShareDialog_ViewBinding(final SmartShareDialog target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent or the view is not an EditText, so the layout must contain it.
    target.tv_key_smart_share = Utils.findRequiredViewAsType(source, R.id.tv_key_smart_share, "field 'tv_key_smart_share'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onclickOk'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SmartShareDialog target = this.target;
    // A second unbind throws here, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_key_smart_share = null;

    viewOk.setOnClickListener(null);
    viewOk = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
