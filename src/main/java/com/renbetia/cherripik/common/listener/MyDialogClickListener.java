package com.renbetia.cherripik.common.listener;

import android.app.Dialog;
import android.view.View;

/** A dialog button's action; the dialog sets itself in {@link #dialog} before it shows. */
public abstract class MyDialogClickListener implements View.OnClickListener {
    public Dialog dialog;

    @Override
    public abstract void onClick(View v);
}
