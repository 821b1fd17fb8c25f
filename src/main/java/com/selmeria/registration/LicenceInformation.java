/*
 * Plain data holder for one licence record, with fields named after the columns of the
 * LicenceInformation table and accessors for each; toString reduces the record to its id.
 */
package com.selmeria.registration;

public class LicenceInformation {

	private String device_id;

	private String scratch_card_id;
	/**
	 * Dates and times are kept as strings, and their format is not checked here.
	 */
	private String expiry_date;
	private String registered_datetime;
	private String sdcard_id;
	private int product_id;
	/**
	 * Named after the table's integer primary key column.
	 */
	private int id;
	private int registered_day;
	private int duration;
	private int medium_id;
	private int standard_id;
	private String subject_id;
	/**
	 * Has two getters, getStatus and isStatus, that return the same int.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getScratch_card_id() {
		return scratch_card_id;
	}

	public void setScratch_card_id(String scratch_card_id) {
		this.scratch_card_id = scratch_card_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getSdcard_id() {
		return sdcard_id;
	}

	public void setSdcard_id(String sdcard_id) {
		this.sdcard_id = sdcard_id;
	}

	public int getStandard_id() {
		return standard_id;
	}

	public void setStandard_id(int standard_id) {
		this.standard_id = standard_id;
	}

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public int getMedium_id() {
		return medium_id;
	}

	public void setMedium_id(int medium_id) {
		this.medium_id = medium_id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getRegistered_datetime() {
		return registered_datetime;
	}

	public void setRegistered_datetime(String registered_datetime) {
		this.registered_datetime = registered_datetime;
	}

	public String getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}

	public int isStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRegistered_day() {
		return registered_day;
	}

	public void setRegistered_day(int registered_day) {
		this.registered_day = registered_day;
	}
	
	/**
	 * Gives only the id in decimal, so a record with id 42 prints as "42"; other fields do not
	 * appear.
	 */
	@Override
	public String toString()
	{
		String text = "-1";
		try {
			text = Integer.toString( this.id);
		} catch(Exception e) {
			// something goes wrong
			
		}
		
		return text;
		
	}

	/**
	 * Like every int field here, product_id reads 0 until set, while the String fields read null.
	 */
	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	
	
}
