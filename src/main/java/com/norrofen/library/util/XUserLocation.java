/*
 * Holds a city name, longitude and latitude, all kept as strings exactly as set, with no parsing
 * or checks.
 */
package com.norrofen.library.util;

/**
 * 用户位置信息（城市名、经度、纬度）
 */
public class XUserLocation {
	private String cityName;
	private String lng;
	private String lat;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
