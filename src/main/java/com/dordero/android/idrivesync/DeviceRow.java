package com.dordero.android.idrivesync;

/**
 * DeviceRow contains device with its name.
 */
public class DeviceRow {

	/*
	 * Contain device details.
	 */
	private String name;
	private String date;
	private String id;
	private String mac_id;
	private String type;
	private String fullRow;

	/**
	 * Constructor implementation for DeviceRow.
	 * 
	 * @param name
	 * @param date
	 */
	public DeviceRow(String name, String idd,String macid, String date, String type) {
		// Argument order is name, id, mac id, date, type.
		this.name = name;
		this.id = idd;
		this.mac_id = macid;
		this.date = date;
		this.type = type;
	}

	/**
	 * setName method used to set the name.
	 * 
	 * @param name
	 */
	void setName(String name) {
		this.name = name;
	}

	/**
	 * getName method used to get the name.
	 * 
	 * @return name
	 */
	String getName() {
		return name;
	}
	
	String getId() {
		return id;
	}
	void setId(String idd) {
		this.id = idd;
	}
	String getMacId() {
		return mac_id;
	}
	void setMacId(String macid) {
		this.mac_id = macid;
	}
	

	/**
	 * getDate method used to get the date.
	 * 
	 * @return date
	 */
	String getDate() {
		return date;
	}

	/**
	 * set the date.
	 * 
	 * @param date
	 */
	void setDate(String date) {
		this.date = date;
	}

	String getType() {
		return type;
	}
	
	void setType(String type) {
		this.type = type;
	}

	/**
	 * This overload does not override Object.toString. It uses its arguments rather than the
	 * fields and joins them with the two characters "/n", caching the result in fullRow. For
	 * example, "Phone" and "Mon" give "Phone/nMon".
	 */
	public String toString(String name, String date) {
		fullRow = name + "/n" + date;
		return fullRow;
	}
}
