package com.milario.prilelix.personalpreferences.activity;

/**
 * A place offered in the picker's recent locations: a preferred drinking location or a stored
 * location, with its name, the name the user gave it and its position.
 */
public class FavouriteLocation {

	private String name;
	private String customName;
	private float latitude;
	private float longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
}
