/*
 * Holds one sliding-menu entry: a public id, a display name and an icon resource identifier kept
 * as a string.
 */
package com.milario.prilelix.utilities.slidingmenu;

public class SlidingMenuListItem {
	public int Id;
	public String Name;
	public String IconResourceId;
	
	public SlidingMenuListItem(){
		
	}
	
	public SlidingMenuListItem(int id, String name, String iconResourceId){
		this.Id = id;
		this.Name = name;
		this.IconResourceId = iconResourceId;
	}
}
