/*
 * Carries group data as plain fields: an image, a name, goal text, a new-group flag, a list of
 * relation ids and the group id. The values are set through the constructor or setters and read
 * back through getters with no checks.
 */
package com.milario.prilelix.social.model;

import java.util.ArrayList;

public class GroupModel {
    String image;
    String displayName;
    String goal;
    boolean newGroup;
    /**
     * A raw ArrayList, so element types are unchecked. The constructor and setter keep the
     * caller's own list, and the getter hands back that same list, so changes made on either side
     * are shared.
     */
    ArrayList relationUUID;
    String groupUUID;

    public GroupModel(){}

    public GroupModel(String image,String displayName,String goal,ArrayList relationUUID,boolean newGroup,String groupUUID){
        this.image = image;
        this.displayName = displayName;
        this.goal = goal;
        this.relationUUID = relationUUID;
        this.newGroup = newGroup;
        this.groupUUID = groupUUID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGoal() {
        return goal;
    }

    public String getGroupUUID() {
        return groupUUID;
    }

    public String getImage() {
        return image;
    }

    public ArrayList getRelationUUID() {
        return relationUUID;
    }

    public boolean isNewGroup() {
        return newGroup;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public void setGroupUUID(String groupUUID) {
        this.groupUUID = groupUUID;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNewGroup(boolean newGroup) {
        this.newGroup = newGroup;
    }

    public void setRelationUUID(ArrayList relationUUID) {
        this.relationUUID = relationUUID;
    }
}
