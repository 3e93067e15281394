/*
 * Builds a two-button alert whose message is the "title" argument stored by newInstance, under a
 * fixed heading. The accept and refuse listeners are plain fields read only when onCreateDialog
 * builds the dialog, so they must be set before it is shown. They are not kept in the arguments,
 * so a dialog the system recreates has none. With no refuse listener, the negative button just
 * dismisses, and cancelling always dismisses.
 */
package com.zalrivio.cj.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CJAlertDialog extends DialogFragment {
	
	public interface DialogPositiveListener {
        public void dialogClosed();
	}
	
	/**
	 * When null, the positive button gets no listener and the dialog simply closes on that button.
	 */
	private DialogInterface.OnClickListener acceptListener;
	private DialogInterface.OnClickListener refuseListener;


	public void setAcceptListener(
			DialogInterface.OnClickListener acceptListener) {
		this.acceptListener = acceptListener;
	}

	public void setRefuseListener(
			DialogInterface.OnClickListener refuseListener) {
		this.refuseListener = refuseListener;
	}

	public static CJAlertDialog newInstance(String title) {
    	CJAlertDialog frag = new CJAlertDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on arguments set by newInstance; a fragment made with the bare constructor has
        // null arguments here.
        String title = getArguments().getString("title");

        // The argument named "title" is shown as the message, while the visible title is a fixed
        // string.
        return new AlertDialog.Builder(getActivity())
                .setTitle("CJ Express")
                .setMessage(title)
                .setPositiveButton("ตกลง", acceptListener)
                .setNegativeButton("ยกเลิก", (refuseListener == null ? new DialogInterface.OnClickListener() {
                    // just to finish the dialog!
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CJAlertDialog.this.dismiss();
                    }
                } : refuseListener))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        CJAlertDialog.this.dismiss();
                    }
                })
                .create();
    }
}
