/*
 * Runs on the UI thread after a message delete and updates the open conversation. On success it
 * removes the entry at the same index from both the displayed message list and the conversation's
 * logs, then refreshes the message adapter. Toasts reach the fragment through the owner chain of
 * the delete runnable.
 */
package ro.rallatro.android.taxiexpert;

import android.widget.Toast;

import java.util.ArrayList;

/**
 * Handles the result of a message delete. A null result means the call failed. Otherwise the
 * delete is confirmed by the local store's deleteMessage, and only a positive value removes
 * the entry.
 */
class MessageDeleteRunnable2 implements Runnable {
    final MessageDeleteRunnable deleteRunnable;
    private final Integer result;
    /**
     * The id passed to the local store's deleteMessage.
     */
    private final int messageId;
    private final ArrayList messages;
    /**
     * Index of the deleted entry. It must be valid for both messages and conversation logs,
     * because the same index is removed from each.
     */
    private final int position;

    MessageDeleteRunnable2(MessageDeleteRunnable deleteRunnable, Integer result, int messageId, ArrayList messages, int position) {
        this.deleteRunnable = deleteRunnable;
        this.result = result;
        this.messageId = messageId;
        this.messages = messages;
        this.position = position;
    }

    public void run() {
        if (this.result == null) {
            Toast.makeText(this.deleteRunnable.owner.owner.owner.fragment.getActivity().getApplicationContext(), "Eroare la \u0219tergerea mesajului", Toast.LENGTH_LONG).show();
        } else if (ChatFragment.db.deleteMessage(Integer.valueOf(this.messageId)).intValue() > 0) {
            Toast.makeText(this.deleteRunnable.owner.owner.owner.fragment.getActivity().getApplicationContext(), "Mesajul a fost \u0219ters", Toast.LENGTH_SHORT).show();
            // remove(int) deletes by index. Removing the same index from both lists keeps them
            // aligned with each other.
            this.messages.remove(this.position);
            // If only one list lost the entry, later positions in the two lists would point at
            // different messages.
            this.deleteRunnable.owner.owner.owner.conversation.logs.remove(this.position);
            ((MessageAdapter) this.deleteRunnable.owner.owner.owner.fragment.listView.getAdapter()).notifyDataSetChanged();
        } else {
            Toast.makeText(this.deleteRunnable.owner.owner.owner.fragment.getActivity().getApplicationContext(), "Mesajul nu poate fi \u0219ters", Toast.LENGTH_LONG).show();
        }
    }
}
