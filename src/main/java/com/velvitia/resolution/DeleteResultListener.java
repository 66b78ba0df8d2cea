/*
 * Final step of the delete flow: it deletes the row through the shared helper and reports the
 * outcome to the handler.
 */
package com.velvitia.resolution;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

/**
 * To handle deleting
 */
class DeleteResultListener implements DialogInterface.OnClickListener {
	final DeleteConfirmListener confirmListener;

	DeleteResultListener(DeleteConfirmListener listener) {
		confirmListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The message always carries the resolution's title under "title"; what is successWhat
		// when deleteById returns true, otherwise failWhat.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", confirmListener.resolution.title);
		msg.setData(bundle);
		msg.what = confirmListener.helper.deleteById(confirmListener.resolution.id) ?
			confirmListener.successWhat: confirmListener.failWhat;
		confirmListener.handler.sendMessage(msg);
	}
} /* class DeleteResultListener */
