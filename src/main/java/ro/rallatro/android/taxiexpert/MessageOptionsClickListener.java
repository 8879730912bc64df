/*
 * Handles the choice in the message option dialog. Option 0 starts the server-side delete on a new
 * thread, handing over a Handler so the result can be posted back.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.ArrayList;

class MessageOptionsClickListener
	implements DialogInterface.OnClickListener {

	final MessageItemLongClickListener owner;
	private final int entity;
	private final ArrayList logs;
	private final int position;

	MessageOptionsClickListener(MessageItemLongClickListener owner,
		int entity,
		ArrayList logs,
		int position) {
		this.owner = owner;
		this.entity = entity;

		this.logs = logs;
		this.position = position;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				// Created here on the UI thread, so the Handler is bound to the main looper and
				// the runnable it later posts runs on the UI thread.
				Handler handler = new Handler();
				MessageDeleteRunnable messageDelete = new MessageDeleteRunnable(this,
					entity,
					handler,
					logs,
					position);
				new Thread(messageDelete).start();
				break;
		}
	}
}
