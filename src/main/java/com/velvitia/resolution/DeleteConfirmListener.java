/*
 * Second step of a two-step delete confirmation. When the first dialog's Yes is pressed, it shows
 * another Yes/No dialog, and that dialog's Yes hands this listener, with its stored values, to
 * DeleteResultListener.
 */
package com.velvitia.resolution;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * To show confirm #2
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * These fields hold everything the final delete step needs. DeleteResultListener reads them
	 * directly, so they are fixed at construction.
	 */
	final ResolutionDbHelper helper;
	final Context context;
	final Resolution resolution;
	final int successWhat;
	final Handler handler;

	final int failWhat;

	DeleteConfirmListener(ResolutionDbHelper helper, Context context, Resolution resolution, int successWhat, Handler handler, int failWhat) {
		this.helper = helper;
		this.context = context;
		this.resolution = resolution;
		this.successWhat = successWhat;
		this.handler = handler;
		this.failWhat = failWhat;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Alert);
		builder.setMessage(R.string.delete_resolution_dialog2);
		builder.setPositiveButton(R.string.Yes, new DeleteResultListener(this));
		builder.setNegativeButton(R.string.No, null);
		builder.show();
	}
} /* class DeleteConfirmListener */
