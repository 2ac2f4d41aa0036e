package com.milario.prilelix.pam.model;

/**
 * Mutable holder for one quick-add drink. It has only the implicit no-argument constructor, so
 * every int or float field starts at 0 and every String at null until its setter is called.
 */
public class QuickAddDrinksModel {
    private int quick_add_drinks_id;
    private String name;
    private String quantity_text;
    /**
     * quantity and quantity_text are stored independently. Setting one never updates the other, so
     * callers keep them in step.
     */
    private float quantity;
    private int quantity_unit_id; //Unit_type
    private int usualDrink;
    /**
     * Cost is kept as a String with no numeric check. Any parsing is left to the caller.
     */
    private String cost;
    /**
     * Any int is accepted here. No setter limits archived or usualDrink to particular values.
     */
    private int archived;
    private String uuid;
    private int user_id;
    /**
     * drinks_id and quick_add_drinks_id are separate values. Setting either leaves the other
     * unchanged.
     */
    private int drinks_id;
    
    /**
     * @return the archived
     */
    public int getArchived() {
        return archived;
    }
    /**
     * @return the cost
     */
    public String getCost() {
        return cost;
    }
    /**
     * @return the drinks_id
     */
    public int getDrinks_id() {
        return drinks_id;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @return the quantity
     */
    public float getQuantity() {
        return quantity;
    }
    /**
     * @return the quantity_text
     */
    public String getQuantity_text() {
        return quantity_text;
    }
    /**
     * @return the quantity_unit_id
     */
    public int getQuantity_unit_id() {
        return quantity_unit_id;
    }
    /**
     * @return the quick_add_drinks_id
     */
    public int getQuick_add_drinks_id() {
        return quick_add_drinks_id;
    }
    /**
     * @return the user_id
     */
    public int getUser_id() {
        return user_id;
    }
    /**
     * @return the usualDrink
     */
    public int getUsualDrink() {
        return usualDrink;
    }
    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }
    /**
     * @param archived the archived to set
     */
    public void setArchived(int archived) {
        this.archived = archived;
    }
    /**
     * @param cost the cost to set
     */
    public void setCost(String cost) {
        this.cost = cost;
    }
    /**
     * @param drinks_id the drinks_id to set
     */
    public void setDrinks_id(int drinks_id) {
        this.drinks_id = drinks_id;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @param quantity the quantity to set
     */
    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
    /**
     * @param quantity_text the quantity_text to set
     */
    public void setQuantity_text(String quantity_text) {
        this.quantity_text = quantity_text;
    }
    /**
     * @param quantity_unit_id the quantity_unit_id to set
     */
    public void setQuantity_unit_id(int quantity_unit_id) {
        this.quantity_unit_id = quantity_unit_id;
    }
    /**
     * @param quick_add_drinks_id the quick_add_drinks_id to set
     */
    public void setQuick_add_drinks_id(int quick_add_drinks_id) {
        this.quick_add_drinks_id = quick_add_drinks_id;
    }
    /**
     * @param user_id the user_id to set
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    /**
     * @param usualDrink the usualDrink to set
     */
    public void setUsualDrink(int usualDrink) {
        this.usualDrink = usualDrink;
    }
    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }   
}
