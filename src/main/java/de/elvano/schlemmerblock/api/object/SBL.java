/*
 * Holds one entry of the "data" array that SBLList reads. Jackson's ObjectMapper builds it through
 * the default constructor and fills each field through the setter whose name after "set" matches a
 * JSON key; for example, the key "region_id" goes to setRegion_id. SBLList replaces every empty
 * string value with null before mapping, so String fields can be null, while int and float fields
 * that are missing or null stay 0. SBLList then orders these objects by getSuchranking, highest
 * first.
 */
package de.elvano.schlemmerblock.api.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Keys in the JSON with no matching property are dropped instead of failing the mapping, so the
 * API may send more fields than are declared here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SBL {

	/**
	 * The fields are package-private, so Jackson reaches them only through the setters below,
	 * whose names carry the JSON key after the prefix.
	 */
	int schlemmerblock_id;
	int region_id;
	String schlemmerblock_nr;
	String schlemmerblock_nr_alt;
	String schlemmerblock_name;
	String schlemmerblock_name_seo;
	String schlemmerblock_ean;
	String schlemmerblock_geo_plz;
	/**
	 * Declared as float, so a coordinate from the JSON is rounded to float precision, which is
	 * about seven significant digits.
	 */
	float schlemmerblock_geo_laenge;
	float schlemmerblock_geo_breite;
	/**
	 * The int values from here through schlemmerblock_bestellungdeaktivieren are read through
	 * is-prefixed methods that return the stored int unchanged rather than a boolean.
	 */
	int schlemmerblock_erscheint;
	/**
	 * Kept as the raw text from the JSON; nothing here parses it as a date.
	 */
	String schlemmerblock_gueltigbis;
	int schlemmerblock_inarbeit;
	int schlemmerblock_ausverkauft;
	int schlemmerblock_zeigeangebote;
	int schlemmerblock_bestellungdeaktivieren;
	String schlemmerblock_musterblock;
	/**
	 * Held as String, while schlemmerblock_update is an int, so each is mapped by its own declared
	 * type.
	 */
	String schlemmerblock_create;
	int schlemmerblock_update;
	/**
	 * SBLList's comparator subtracts two of these values to sort entries highest first: for
	 * rankings 3 and 7 it returns 7 - 3 = 4 when comparing (3, 7), which places 7 before 3.
	 */
	int suchranking;
	SBLCount counts;

	public int getSchlemmerblock_id() {
		return schlemmerblock_id;
	}
	public void setSchlemmerblock_id(int schlemmerblock_id) {
		this.schlemmerblock_id = schlemmerblock_id;
	}
	public int getRegion_id() {
		return region_id;
	}
	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}
	public String getSchlemmerblock_nr() {
		return schlemmerblock_nr;
	}
	public void setSchlemmerblock_nr(String schlemmerblock_nr) {
		this.schlemmerblock_nr = schlemmerblock_nr;
	}
	public String getSchlemmerblock_nr_alt() {
		return schlemmerblock_nr_alt;
	}
	public void setSchlemmerblock_nr_alt(String schlemmerblock_nr_alt) {
		this.schlemmerblock_nr_alt = schlemmerblock_nr_alt;
	}
	public String getSchlemmerblock_name() {
		return schlemmerblock_name;
	}
	public void setSchlemmerblock_name(String schlemmerblock_name) {
		this.schlemmerblock_name = schlemmerblock_name;
	}
	public String getSchlemmerblock_name_seo() {
		return schlemmerblock_name_seo;
	}
	public void setSchlemmerblock_name_seo(String schlemmerblock_name_seo) {
		this.schlemmerblock_name_seo = schlemmerblock_name_seo;
	}
	public String getSchlemmerblock_ean() {
		return schlemmerblock_ean;
	}
	public void setSchlemmerblock_ean(String schlemmerblock_ean) {
		this.schlemmerblock_ean = schlemmerblock_ean;
	}
	public String getSchlemmerblock_geo_plz() {
		return schlemmerblock_geo_plz;
	}
	public void setSchlemmerblock_geo_plz(String schlemmerblock_geo_plz) {
		this.schlemmerblock_geo_plz = schlemmerblock_geo_plz;
	}
	public float getSchlemmerblock_geo_laenge() {
		return schlemmerblock_geo_laenge;
	}
	public void setSchlemmerblock_geo_laenge(float schlemmerblock_geo_laenge) {
		this.schlemmerblock_geo_laenge = schlemmerblock_geo_laenge;
	}
	public float getSchlemmerblock_geo_breite() {
		return schlemmerblock_geo_breite;
	}
	public void setSchlemmerblock_geo_breite(float schlemmerblock_geo_breite) {
		this.schlemmerblock_geo_breite = schlemmerblock_geo_breite;
	}
	public int isSchlemmerblock_erscheint() {
		return schlemmerblock_erscheint;
	}
	public void setSchlemmerblock_erscheint(int schlemmerblock_erscheint) {
		this.schlemmerblock_erscheint = schlemmerblock_erscheint;
	}
	public String getSchlemmerblock_gueltigbis() {
		return schlemmerblock_gueltigbis;
	}
	public void setSchlemmerblock_gueltigbis(String schlemmerblock_gueltigbis) {
		this.schlemmerblock_gueltigbis = schlemmerblock_gueltigbis;
	}
	public int isSchlemmerblock_inarbeit() {
		return schlemmerblock_inarbeit;
	}
	public void setSchlemmerblock_inarbeit(int schlemmerblock_inarbeit) {
		this.schlemmerblock_inarbeit = schlemmerblock_inarbeit;
	}
	public int isSchlemmerblock_ausverkauft() {
		return schlemmerblock_ausverkauft;
	}
	public void setSchlemmerblock_ausverkauft(int schlemmerblock_ausverkauft) {
		this.schlemmerblock_ausverkauft = schlemmerblock_ausverkauft;
	}
	public int isSchlemmerblock_zeigeangebote() {
		return schlemmerblock_zeigeangebote;
	}
	public void setSchlemmerblock_zeigeangebote(int schlemmerblock_zeigeangebote) {
		this.schlemmerblock_zeigeangebote = schlemmerblock_zeigeangebote;
	}
	public int isSchlemmerblock_bestellungdeaktivieren() {
		return schlemmerblock_bestellungdeaktivieren;
	}
	public void setSchlemmerblock_bestellungdeaktivieren(
			int schlemmerblock_bestellungdeaktivieren) {
		this.schlemmerblock_bestellungdeaktivieren = schlemmerblock_bestellungdeaktivieren;
	}
	public String getSchlemmerblock_musterblock() {
		return schlemmerblock_musterblock;
	}
	public void setSchlemmerblock_musterblock(String schlemmerblock_musterblock) {
		this.schlemmerblock_musterblock = schlemmerblock_musterblock;
	}
	public String getSchlemmerblock_create() {
		return schlemmerblock_create;
	}
	public void setSchlemmerblock_create(String schlemmerblock_create) {
		this.schlemmerblock_create = schlemmerblock_create;
	}
	public int getSchlemmerblock_update() {
		return schlemmerblock_update;
	}
	public void setSchlemmerblock_update(int schlemmerblock_update) {
		this.schlemmerblock_update = schlemmerblock_update;
	}
	/**
	 * Read by SBLList.SBLComparator, so changing what it returns changes the order of
	 * SBLList.getList().
	 */
	public int getSuchranking() {
		return suchranking;
	}
	public void setSuchranking(int suchranking) {
		this.suchranking = suchranking;
	}
	
	/**
	 * Stays null when the JSON has no counts key.
	 */
	public SBLCount getCounts() {
		return counts;
	}
	public void setCounts(SBLCount counts) {
		this.counts = counts;
	}
	
	/**
	 * Maps the object found under the counts key; as with SBL, unknown keys inside it are ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class SBLCount {
		int anbieter_gesamt;
		public int getAnbieter_gesamt() {
			return anbieter_gesamt;
		}
		public void setAnbieter_gesamt(int anbieter_gesamt) {
			this.anbieter_gesamt = anbieter_gesamt;
		}
		
		
	}
	
}
