/*
 * Carries one chat message: its id, send time and display text, body, sender and recipient with
 * their types, and group.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

public class ChatMessage {

    final LocalDatabase owner;
    Integer messageId;
    Date sentAt;
    String sentAtText;
    String text;
    String sender;
    String senderType;
    String recipient;
    String recipientType;
    Integer groupId;

    public ChatMessage( LocalDatabase d )
    {
        owner = d;
    }

}
