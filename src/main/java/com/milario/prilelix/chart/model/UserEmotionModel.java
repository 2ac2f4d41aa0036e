package com.milario.prilelix.chart.model;

import java.util.Date;

/**
 * The type User emotion model.
 */
public class UserEmotionModel {
    /** The User emotion id. */
    private int user_emotion_id;

    /** The User id. */
    private int user_id;

    /** The Type. */
    private int type;

    /** The Mood category. */
    private int mood_category;

    /** The Archived. */
    private int archived;

    /** The Uuid. */
    private String uuid;

    /** The Created. */
    private Date created;

    /** The Chart data for date. */
    private Date forDate;

    /**
     * Gets archived.
     *
     * @return the archived
     */
    public int getArchived() {
        // No range check here; any int passed to setArchived comes back unchanged.
        return archived;
    }

    /**
     * Gets created.
     *
     * @return the created
     */
    public Date getCreated() {
        return created;
    }

    /**
     * Gets charts data for date.
     *
     * @return the for date
     */
    public Date getForDate() { return forDate; }

    /**
     * Gets mood category.
     *
     * @return the mood category
     */
    public int getMood_category() {
        // Accessor names keep the underscores of the fields, so callers use getMood_category and
        // setMood_category; renaming either breaks them.
        return mood_category;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets user emotion id.
     *
     * @return the user emotion id
     */
    public int getUser_emotion_id() {
        return user_emotion_id;
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public int getUser_id() {
        return user_id;
    }

    /**
     * Gets uuid.
     *
     * @return the uuid
     */
    public String getUuid() {
        // Stays null until setUuid is called, while the int fields default to 0.
        return uuid;
    }

    /**
     * Sets archived.
     *
     * @param archived the archived
     */
    public void setArchived(int archived) {
        this.archived = archived;
    }

    /**
     * Sets created.
     *
     * @param created the created
     */
    public void setCreated(Date created) {
        // Keeps the caller's Date reference, so later changes to that Date show through
        // getCreated.
        this.created = created;
    }

    /**
     * Sets forDate.
     *
     * @param forDate the forDate
     */
    public void setForDate(Date forDate) {
        // Keeps the caller's Date reference, so later changes to that Date show through
        // getForDate.
        this.forDate = forDate;
    }

    /**
     * Sets mood category.
     *
     * @param mood_category the mood category
     */
    public void setMood_category(int mood_category) {
        this.mood_category = mood_category;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets user emotion id.
     *
     * @param user_emotion_id the user emotion id
     */
    public void setUser_emotion_id(int user_emotion_id) {
        this.user_emotion_id = user_emotion_id;
    }

    /**
     * Sets user id.
     *
     * @param user_id the user id
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Sets uuid.
     *
     * @param uuid the uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
