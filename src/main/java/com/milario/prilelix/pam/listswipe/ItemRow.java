package com.milario.prilelix.pam.listswipe;

/**
 * One row of the favourites list: the favourite's id, whether sharing is offered for it, and
 * whether its share box is ticked.
 */
public class ItemRow {

    private final int uacID;
    private final boolean fbShare;
    private boolean selected;

    public ItemRow(int uacID, boolean fbShare) {
        this.uacID = uacID;
        this.fbShare = fbShare;
    }

    public int getUacID() {
        return uacID;
    }

    public boolean isFbShare() {
        return fbShare;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
