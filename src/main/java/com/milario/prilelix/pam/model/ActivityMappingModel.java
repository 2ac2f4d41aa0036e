/*
 * Links a relation-table UUID and a friends-relation UUID under an integer activity type, with its
 * own uuid and a numeric mapping id. The fields use underscore names, and the accessors keep those
 * names.
 */
package com.milario.prilelix.pam.model;

public class ActivityMappingModel {

    private int activity_mapping_id;
    private String relation_table_uuid;
    private String friends_relation_uuid;
    /**
     * Any int is accepted; the class defines no set of valid types.
     */
    private int activity_type;
    private String uuid;

    public ActivityMappingModel() {
    }

    /**
     * Sets every field except activity_mapping_id, which stays 0 until setActivity_mapping_id is
     * called, so an object made here has no id of its own yet.
     */
    public ActivityMappingModel(String relation_table_uuid, String friends_relation_uuid, int activity_type, String uuid) {
        this.relation_table_uuid = relation_table_uuid;
        this.friends_relation_uuid = friends_relation_uuid;
        this.activity_type = activity_type;
        this.uuid = uuid;
    }

    public int getActivity_mapping_id() {
        return activity_mapping_id;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public String getFriends_relation_uuid() {
        return friends_relation_uuid;
    }

    public String getRelation_table_uuid() {
        return relation_table_uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setActivity_mapping_id(int activity_mapping_id) {
        this.activity_mapping_id = activity_mapping_id;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public void setFriends_relation_uuid(String friends_relation_uuid) {
        this.friends_relation_uuid = friends_relation_uuid;
    }

    public void setRelation_table_uuid(String relation_table_uuid) {
        this.relation_table_uuid = relation_table_uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
