/*
 * Turns the children of a Firebase chat node into ChatMessage objects. It reads each key by name
 * and puts a default in place of any missing or odd value.
 */
package com.milario.prilelix.connectfriends.utils;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.milario.prilelix.connectfriends.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads chat messages back from a Firebase chat node.
 */
public class ParseFirebaseData {

    private Context context;

    public ParseFirebaseData(Context context) {
        this.context = context;
    }

    /**
     * One message per child of the chat node, in the node's key order (push keys sort by time).
     */
    public List<ChatMessage> getMessagesForSingleUser(DataSnapshot dataSnapshot) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        for (DataSnapshot message : dataSnapshot.getChildren()) {
            // A timestamp stored as any kind of number is narrowed to long; a missing or
            // non-numeric one gives 0.
            Object timeStamp = message.child("timeStamp").getValue();
            // isRead becomes true only for a Boolean true or the text "true" in any letter case;
            // null turns into "null" and so gives false.
            Object isRead = message.child("isRead").getValue();
            messages.add(new ChatMessage(text(message, "text"),
                    text(message, "photoUrl"),
                    text(message, "imageUrl"),
                    text(message, "senderName"),
                    text(message, "receiverName"),
                    text(message, "senderUUID"),
                    text(message, "receiverUUID"),
                    timeStamp instanceof Number ? ((Number) timeStamp).longValue() : 0L,
                    Boolean.parseBoolean(String.valueOf(isRead))));
        }
        return messages;
    }

    private static String text(DataSnapshot message, String key) {
        Object value = message.child(key).getValue();
        // Any non-null value is turned into text, so a stored number 5 gives "5"; a missing key
        // gives null.
        return value == null ? null : value.toString();
    }
}
