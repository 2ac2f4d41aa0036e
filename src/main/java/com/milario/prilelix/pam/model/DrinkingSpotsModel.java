/*
 * Holds one drinking spot as an integer id and a text label, filled by the two-argument
 * constructor or by setters after the empty one, which leaves 0 and null.
 */
package com.milario.prilelix.pam.model;

public class DrinkingSpotsModel {
    private int ds_id;
    private String ds_spot;
    public DrinkingSpotsModel()
    {

    }

    public DrinkingSpotsModel(int ds_id,String ds_spot){
        this.ds_id=ds_id;
        this.ds_spot=ds_spot;
    }

    public int getDs_id() {
        return ds_id;
    }

    public String getDs_spot() {
        return ds_spot;
    }


    public void setDs_id(int ds_id) {
        this.ds_id = ds_id;
    }

    public void setDs_spot(String ds_spot) {
        this.ds_spot = ds_spot;
    }

}
