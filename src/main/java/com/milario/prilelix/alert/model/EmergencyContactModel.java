/*
 * Plain data holder for one emergency contact: the owning user id, a name, a mobile number, an
 * email, an archived flag and a uuid. It has no validation or behaviour; every field is read and
 * written through its getter and setter.
 */
package com.milario.prilelix.alert.model;

public class EmergencyContactModel {

    private int emergency_contacts_id;
    private int user_id;
    private String name;
    private String mob_no;
    private String email;
    /**
     * Held as an int, not a boolean, and the setter accepts any value.
     */
    private int archived;
    private String uuid;

    public EmergencyContactModel() {
    }

    /**
     * Leaves emergency_contacts_id at its default of 0; it can only be set through
     * setEmergency_contacts_id.
     */
    public EmergencyContactModel(int user_id, String name, String mob_no, String email, int archived, String uuid) {
        this.user_id = user_id;
        this.name = name;
        this.mob_no = mob_no;
        this.email = email;
        this.archived = archived;
        this.uuid = uuid;
    }

    public int getArchived() {
        return archived;
    }

    public String getEmail() {
        return email;
    }

    public int getEmergency_contacts_id() {
        return emergency_contacts_id;
    }

    public String getMob_no() {
        return mob_no;
    }

    public String getName() {
        return name;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setArchived(int archived) {
        this.archived = archived;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmergency_contacts_id(int emergency_contacts_id) {
        this.emergency_contacts_id = emergency_contacts_id;
    }

    public void setMob_no(String mob_no) {
        this.mob_no = mob_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
