/*
 * Holds one row of the pelanggan table as plain fields with getters and setters. DatabaseAdapter
 * fills it from a cursor, and toString joins the name with Token.setRemark applied to the meter
 * number.
 */
package com.alronix.SQLite;

import com.alronix.token_pln.Token;

public class Item {

	/**
	 * Stays -1 until set from a row's _id, and deleteItemRecord and updateItemPosition match rows
	 * on this value.
	 */
	private int rowId = -1;
	private String idPel = "";
	private String noMeter = "";
	private String nama = "";
	private String tarifDaya = "";
	private int position = 0;

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getIdPel() {
		return idPel;
	}

	public void setIdPel(String idPel) {
		this.idPel = idPel;
	}

	public String getNoMeter() {
		return noMeter;
	}

	public void setNoMeter(String noMeter) {
		this.noMeter = noMeter;
	}

	public String getNama() {
		return nama;
	}

	public void setNama(String nama) {
		this.nama = nama;
	}

	public String getTarifDaya() {
		return tarifDaya;
	}

	public void setTarifDaya(String tarifDaya) {
		this.tarifDaya = tarifDaya;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return nama+": "+ Token.setRemark(noMeter);
	}
}
