/*
 * Immutable value for one chat message: its text, two image URLs, both users' names and uuids, a
 * timestamp and a read flag. All of it is set once in the constructor and read only through the
 * getters.
 */
package com.milario.prilelix.connectfriends.model;

/**
 * One chat message as pushed under messages/<chat node> in the Firebase database. The database
 * stores it through its getters, so each getter names a stored key (getIsRead gives "isRead").
 */
public class ChatMessage {

    private String text;
    private String photoUrl;
    private String imageUrl;
    private String senderName;
    private String receiverName;
    private String senderUUID;
    private String receiverUUID;
    /**
     * ParseFirebaseData sets this to 0 when the stored value is missing or not a number.
     */
    private long timeStamp;
    private boolean isRead;

    /**
     * There is no no-argument constructor, so a DataSnapshot cannot be mapped straight onto this
     * class. ParseFirebaseData reads each key itself and calls this constructor instead.
     */
    public ChatMessage(String text, String photoUrl, String imageUrl, String senderName, String receiverName,
                       String senderUUID, String receiverUUID, long timeStamp, boolean isRead) {
        this.text = text;
        this.photoUrl = photoUrl;
        this.imageUrl = imageUrl;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.senderUUID = senderUUID;
        this.receiverUUID = receiverUUID;
        this.timeStamp = timeStamp;
        this.isRead = isRead;
    }

    public String getText() {
        return text;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getSenderUUID() {
        return senderUUID;
    }

    public String getReceiverUUID() {
        return receiverUUID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean getIsRead() {
        return isRead;
    }
}
