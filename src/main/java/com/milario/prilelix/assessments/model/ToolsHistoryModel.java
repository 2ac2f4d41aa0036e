/*
 * Plain data holder for one history record of a tool. It holds a record id, tool id and user id,
 * the selected options kept as a single string, a score, a date-time, a flag, a uuid string and an
 * is_for_nudge value. Values are set through the nine-argument constructor or the setters.
 */
package com.milario.prilelix.assessments.model;

import java.util.Date;

/**
 *
 * @description This is a tool history model.
 */
public class ToolsHistoryModel {

    // Declaring instance fields
    private int h_id;
    private int h_tool_id;
    private int user_id;
    private String h_t_options;
    private int score;
    private Date h_date_time;
    /**
     * flag and is_for_nudge are plain ints, and this class puts no limit on their values.
     */
    private int flag;
    private String uuid;
    private int is_for_nudge;

    // Empty constructor
    public ToolsHistoryModel() {

    }

    // Parameterized constructor.
    public ToolsHistoryModel(int h_id, int h_tool_id, int user_id, String h_t_options, int score, Date h_date_time, int flag, String uuid, int is_for_nudge) {
        // Arguments are stored in the given order with no checks. The Date is kept as the same
        // reference, so later changes to that Date object show through getH_date_time.
        this.h_id = h_id;
        this.h_tool_id = h_tool_id;
        this.user_id = user_id;
        this.h_t_options = h_t_options;
        this.score = score;
        this.h_date_time = h_date_time;
        this.flag = flag;
        this.uuid = uuid;
        this.is_for_nudge = is_for_nudge;
    }

    // Setters and getter of instance fields
    public int getFlag() {
        return flag;
    }
    public Date getH_date_time() {
        return h_date_time;
    }
    public int getH_id() {
        return h_id;
    }
    public String getH_t_options() {
        return h_t_options;
    }
    public int getH_tool_id() {
        return h_tool_id;
    }
    public int getIs_for_nudge() {
        return is_for_nudge;
    }
    public int getScore() {
        return score;
    }
    public int getUser_id() {
        return user_id;
    }
    public String getUuid() {
        return uuid;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
    /**
     * Stores the given Date reference as it is, the same way the constructor does.
     */
    public void setH_date_time(Date h_date_time) {
        this.h_date_time = h_date_time;
    }
    public void setH_id(int h_id) {
        this.h_id = h_id;
    }
    public void setH_t_options(String h_t_options) {
        this.h_t_options = h_t_options;
    }
    public void setH_tool_id(int h_tool_id) {
        this.h_tool_id = h_tool_id;
    }
    public void setIs_for_nudge(int is_for_nudge) {
        this.is_for_nudge = is_for_nudge;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
