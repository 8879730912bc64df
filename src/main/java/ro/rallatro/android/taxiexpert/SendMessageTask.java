/*
 * Sends one chat message, direct or to a group, as an AsyncTask and then refreshes the
 * conversation. The constructor fills a ChatMessage with the text, timestamp, group id, recipient
 * and sender identity, and snapshots the selection fields needed for the reload. onPreExecute sets
 * the fragment busy under its write lock and records network availability. doWork inserts the
 * message on the server, retries once with a refreshed token and stores positive ids locally.
 * handleResult clears busy and turns the returned id into a toast or a conversation reload.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.locks.Lock;

class SendMessageTask extends AsyncTask implements DialogInterface.OnDismissListener {
    final ChatFragment fragment;
    /**
     * Set on the UI thread in onPreExecute; when false no server call is made and the result is a
     * connection error.
     */
    boolean connected = false;
    /**
     * messageId receives the server's result code or new id.
     */
    ChatMessage message = new ChatMessage(Objects.requireNonNull(new LocalDatabase()));
    /**
     * These four fields copy ChatFragment's static groupExpirySelected, groupTimeSelected,
     * groupUnreadSelected and groupTypeSelected at construction. Reassigning those statics later
     * does not change the values passed to loadConversation.
     */
    String senderName;
    String recipientName;
    Short recipientIndicator;
    String groupName;

    public SendMessageTask(ChatFragment fragment, String text, String recipientId, String recipientType, Integer groupId) {
        this.fragment = fragment;
        // id starts as null, so doWork refreshes the token and retries when no insert has produced an id.
        this.message.messageId = null;
        this.message.sentAt = new Date();
        // The readable timestamp is built from the same Date as sentAt, so both describe one
        // instant.
        this.message.sentAtText = DateFormat.format("dd MMM yyyy kk:mm:ss", this.message.sentAt).toString();
        this.message.groupId = groupId;
        // A group id of 0 marks a direct message
        if (this.message.groupId == 0) {
            // Recipient and recipientType are set only for direct messages and stay null for group
            // messages.
            this.message.recipient = recipientId;
            this.message.recipientType = recipientType;
        }
        this.message.text = text;
        this.senderName = ChatFragment.groupExpirySelected;
        this.recipientName = ChatFragment.groupTimeSelected;
        this.recipientIndicator = ChatFragment.groupUnreadSelected;
        this.groupName = ChatFragment.groupTypeSelected;
        // The sender stays empty for any user type other than client, driver or supervizor.
        this.message.sender = "";
        // Records the user type alongside the sender identifier.
        this.message.senderType = MainActivity.appSettings.userType;
        if (MainActivity.appSettings.userType.equals("client")) {
            this.message.sender = MainActivity.appSettings.phone;
        } else if (MainActivity.appSettings.userType.equals("driver")) {
            this.message.sender = MainActivity.appSettings.callSign.toString();
        } else if (MainActivity.appSettings.userType.equals("supervizor")) {
            this.message.sender = MainActivity.appSettings.username;
        }
    }

    protected Void doWork(Void... params) {
        if (this.connected) {
            MainActivity.trackingPolicy.clearSession();
            if (MainActivity.authToken != null) {
                // The same text, recipient and group id are sent in both attempts.
                this.message.messageId = MainActivity.trackingPolicy.insertMessage(MainActivity.authToken, MainActivity.appSettings.userType, this.message.text, this.message.recipient, this.message.recipientType, this.message.groupId.intValue());
            }
            // Refresh the session token for the current user type and retry once
            if (this.message.messageId == null) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                this.message.messageId = MainActivity.trackingPolicy.insertMessage(MainActivity.authToken, MainActivity.appSettings.userType, this.message.text, this.message.recipient, this.message.recipientType, this.message.groupId.intValue());
            }
            // Only a positive id is stored locally. Null and error codes of zero or below never
            // reach ChatFragment.db.
            if (this.message.messageId != null && this.message.messageId.intValue() > 0) {
                ChatFragment.db.insertMessage(this.message);
            }
        }
        return null;
    }

    @SuppressLint("InflateParams")
    protected void handleResult(Void result) {
        // Nothing, not even the busy flag, is updated when the fragment has lost its activity.
        if (this.fragment.getActivity() != null) {
            Lock lock = this.fragment.lock.writeLock();
            lock.lock();
            // Busy is cleared before any branch below runs.
            this.fragment.busy = false;
            lock.unlock();
            try {
                // A missing connection and a null id both show the connection-error toast.
                if (!this.connected || this.message.messageId == null) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Eroare de conectare", Toast.LENGTH_LONG).show();
                } else if (this.message.messageId.intValue() <= -3) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Nu ave\u021bi dreptul de a insera mesajul \u00een grupul de discu\u021bii", Toast.LENGTH_LONG).show();
                } else if (this.message.messageId.intValue() == -2 || this.message.messageId.intValue() == -1) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Expeditorul / destinatarul mesajului este invalid", Toast.LENGTH_LONG).show();
                } else if (this.message.messageId.intValue() == 0) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Mesaj invalid", Toast.LENGTH_LONG).show();
                } else if (MainActivity.viewPager.getCurrentItem() == MainActivity.messagesTabIndex) {
                    ((EditText) this.fragment.findView(R.id.edit_mesaj)).setText("");
                    // On the messages tab the input is cleared and the conversation is reloaded
                    // with the snapshot values, so the sent message appears. On any other tab only
                    // a success toast is shown.
                    this.fragment.loadConversation(this.message.groupId, this.message.recipient, this.message.recipientType, this.senderName, this.recipientName, this.recipientIndicator, this.groupName);
                } else {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Mesajul a fost trimis cu succes", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Eroare de conectare", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onDismiss(DialogInterface dialogInterface) {
        // Cancelling stops onPostExecute from running, so handleResult is skipped for a dismissed
        // task.
        cancel(true);
    }

    protected void onPreExecute() {
        // Cancels and returns before busy is set when the fragment is detached.
        if (this.fragment.getActivity() == null) {
            cancel(true);
            return;
        }
        Lock lock = this.fragment.lock.writeLock();
        lock.lock();
        this.fragment.busy = true;
        lock.unlock();
        this.connected = DispatchClient.isNetworkAvailable(this.fragment.getActivity().getApplicationContext(), true);
    }

    protected void onPostExecute(Object obj) {
        // doInBackground always yields null, so this cast only adapts the raw signature.
        handleResult((Void) obj);
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Bridges the raw AsyncTask signature to the typed doWork.
        return doWork();
    }
}
