/*
 * Holds one feed entry as plain data: a type, an author reference and name, a description, like
 * and comment counts, an activity id and two timestamps. It is filled either all at once through
 * the nine-argument constructor, or field by field through setters after the empty constructor.
 * The getters read the values back with no checks and nothing derived.
 */
package com.milario.prilelix.social.model;

public class FeedsModel {
    /**
     * Fields are package-private, so other classes in this package can read or overwrite them
     * directly without going through the setters.
     */
    String type;
    String createdByRelUUID;
    String description;
    String createdByPersonName;
    int likesCount;
    int commentsCount;
    String activityUuid;
    long createdOn;
    long updatedOn;

    /**
     * Leaves every String field null and the counts and timestamps at zero until setters are
     * called.
     */
    public FeedsModel(){}

    /**
     * Copies each argument into its field unchanged; negative counts or null strings are accepted
     * as given.
     */
    public FeedsModel(String type,String createdByRelUUID,String description,
                      String createdByPersonName,int likesCount,int commentsCount,
                      String activityUuid,long createdOn,long updatedOn){
        this.type = type;
        this.createdByRelUUID = createdByRelUUID;
        this.description = description;
        this.createdByPersonName = createdByPersonName;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.activityUuid = activityUuid;
        this.createdOn = createdOn;
        this.updatedOn = updatedOn;
    }

    public String getActivityUuid() {
        return activityUuid;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getCreatedByPersonName() {
        return createdByPersonName;
    }

    public String getCreatedByRelUUID() {
        return createdByRelUUID;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getDescription() {
        return description;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getType() {
        return type;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setActivityUuid(String activityUuid) {
        this.activityUuid = activityUuid;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCreatedByPersonName(String createdByPersonName) {
        this.createdByPersonName = createdByPersonName;
    }

    public void setCreatedByRelUUID(String createdByRelUUID) {
        this.createdByRelUUID = createdByRelUUID;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }
}
