/*
 * Handles the send button in an open conversation. It rejects empty input with a toast. Otherwise
 * it passes the text and the conversation's group name, type and id, all taken from the
 * ConversationLoadTask, to the fragment's addMessage.
 */
package ro.rallatro.android.taxiexpert;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class SendClickListener implements View.OnClickListener {
    final ConversationLoadTask task;
    private final EditText messageEdit;

    SendClickListener(ConversationLoadTask task, EditText editText) {
        this.task = task;
        this.messageEdit = editText;
    }

    public void onClick(View view) {
        String message = this.messageEdit.getText().toString();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this.task.fragment.getActivity().getApplicationContext(), "V\u0103 rug\u0103m s\u0103 introduce\u021bi mesajul", Toast.LENGTH_LONG).show();
        } else {
            // The edit field is not cleared here. On success SendMessageTask clears it when the
            // messages tab is showing.
            this.task.fragment.addMessage(message, this.task.groupName, this.task.groupType, this.task.groupId);
        }
    }
}
