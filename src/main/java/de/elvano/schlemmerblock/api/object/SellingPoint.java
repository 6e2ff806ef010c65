/*
 * Holds one entry of the "data" array read by SellingPointList, filled by Jackson through setters
 * whose names after "set" match the JSON keys. SellingPointList replaces empty string values with
 * null first, so String fields may be null, and numeric fields without a value stay 0. Unlike
 * SBLList, SellingPointList keeps the entries in array order without sorting them.
 */
package de.elvano.schlemmerblock.api.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are ignored, so extra fields sent by the API do not make the entry fail to
 * map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SellingPoint {

	int verkaufsstelle_id;
	/**
	 * Uses the same key name as SBL's schlemmerblock_id field; this shared id is the only tie
	 * between the two types in the shown code.
	 */
	int schlemmerblock_id;
	/**
	 * Numeric type: Jackson coerces a JSON string made only of digits into the int, but text
	 * containing other characters fails the whole entry, which SellingPointList then skips.
	 */
	int verkaufsstelle_kdnr;
	String verkaufsstelle_firma;
	String verkaufsstelle_strasse;
	String verkaufsstelle_hausnr;
	String verkaufsstelle_land;
	/**
	 * Stored as text, so a value such as "01067" keeps its leading zero, which an int field would
	 * drop.
	 */
	String verkaufsstelle_plz;
	String verkaufsstelle_ort;
	String verkaufsstelle_telefon;
	/**
	 * Like the SBL coordinates, these floats hold about seven significant digits of the JSON
	 * value.
	 */
	float verkaufsstelle_geo_laenge;
	float verkaufsstelle_geo_breite;
	int verkaufsstelle_geo_lastcheck;
	String verkaufsstelle_geo_searchstring;
	/**
	 * Unlike SBL, where the create value is a String, here both create and update are ints; a JSON
	 * value that cannot be read as an int fails the mapping of the entry.
	 */
	int verkaufsstelle_create;
	int verkaufsstelle_update;
	
	public int getVerkaufsstelle_id() {
		return verkaufsstelle_id;
	}
	public void setVerkaufsstelle_id(int verkaufsstelle_id) {
		this.verkaufsstelle_id = verkaufsstelle_id;
	}
	public int getSchlemmerblock_id() {
		return schlemmerblock_id;
	}
	public void setSchlemmerblock_id(int schlemmerblock_id) {
		this.schlemmerblock_id = schlemmerblock_id;
	}
	public int getVerkaufsstelle_kdnr() {
		return verkaufsstelle_kdnr;
	}
	public void setVerkaufsstelle_kdnr(int verkaufsstelle_kdnr) {
		this.verkaufsstelle_kdnr = verkaufsstelle_kdnr;
	}
	public String getVerkaufsstelle_firma() {
		return verkaufsstelle_firma;
	}
	public void setVerkaufsstelle_firma(String verkaufsstelle_firma) {
		this.verkaufsstelle_firma = verkaufsstelle_firma;
	}
	public String getVerkaufsstelle_strasse() {
		return verkaufsstelle_strasse;
	}
	public void setVerkaufsstelle_strasse(String verkaufsstelle_strasse) {
		this.verkaufsstelle_strasse = verkaufsstelle_strasse;
	}
	public String getVerkaufsstelle_hausnr() {
		return verkaufsstelle_hausnr;
	}
	public void setVerkaufsstelle_hausnr(String verkaufsstelle_hausnr) {
		this.verkaufsstelle_hausnr = verkaufsstelle_hausnr;
	}
	public String getVerkaufsstelle_land() {
		return verkaufsstelle_land;
	}
	public void setVerkaufsstelle_land(String verkaufsstelle_land) {
		this.verkaufsstelle_land = verkaufsstelle_land;
	}
	public String getVerkaufsstelle_plz() {
		return verkaufsstelle_plz;
	}
	public void setVerkaufsstelle_plz(String verkaufsstelle_plz) {
		this.verkaufsstelle_plz = verkaufsstelle_plz;
	}
	public String getVerkaufsstelle_ort() {
		return verkaufsstelle_ort;
	}
	public void setVerkaufsstelle_ort(String verkaufsstelle_ort) {
		this.verkaufsstelle_ort = verkaufsstelle_ort;
	}
	public String getVerkaufsstelle_telefon() {
		return verkaufsstelle_telefon;
	}
	public void setVerkaufsstelle_telefon(String verkaufsstelle_telefon) {
		this.verkaufsstelle_telefon = verkaufsstelle_telefon;
	}
	public float getVerkaufsstelle_geo_laenge() {
		return verkaufsstelle_geo_laenge;
	}
	public void setVerkaufsstelle_geo_laenge(float verkaufsstelle_geo_laenge) {
		this.verkaufsstelle_geo_laenge = verkaufsstelle_geo_laenge;
	}
	public float getVerkaufsstelle_geo_breite() {
		return verkaufsstelle_geo_breite;
	}
	public void setVerkaufsstelle_geo_breite(float verkaufsstelle_geo_breite) {
		this.verkaufsstelle_geo_breite = verkaufsstelle_geo_breite;
	}
	public int getVerkaufsstelle_geo_lastcheck() {
		return verkaufsstelle_geo_lastcheck;
	}
	public void setVerkaufsstelle_geo_lastcheck(int verkaufsstelle_geo_lastcheck) {
		this.verkaufsstelle_geo_lastcheck = verkaufsstelle_geo_lastcheck;
	}
	public String getVerkaufsstelle_geo_searchstring() {
		return verkaufsstelle_geo_searchstring;
	}
	public void setVerkaufsstelle_geo_searchstring(
			String verkaufsstelle_geo_searchstring) {
		this.verkaufsstelle_geo_searchstring = verkaufsstelle_geo_searchstring;
	}
	public int getVerkaufsstelle_create() {
		return verkaufsstelle_create;
	}
	public void setVerkaufsstelle_create(int verkaufsstelle_create) {
		this.verkaufsstelle_create = verkaufsstelle_create;
	}
	public int getVerkaufsstelle_update() {
		return verkaufsstelle_update;
	}
	public void setVerkaufsstelle_update(int verkaufsstelle_update) {
		this.verkaufsstelle_update = verkaufsstelle_update;
	}
	
	
}
