package de.elvano.schlemmerblock.api.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unknown keys in a coupon's JSON are skipped instead of failing the mapping, so the server can
 * add fields without breaking parsing. Each field here is filled only when a key with the same
 * name is present. Keys with no match are dropped without notice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon {
	/**
	 * Fields are package-private, so Jackson binds them through the public setters below. A setter
	 * such as setAngebot_id maps to the JSON key "angebot_id" because the first letter after "set"
	 * is lowercased. Renaming a setter changes the key it reads.
	 */
	int angebot_id;
	String angebot_nr;
	int schlemmerblock_id;
	int anbieter_kdnr;
	String anbieter_nr;
	String betreiber_nr;
	/**
	 * Flag-like values are kept as int rather than boolean, so they hold whatever number the JSON
	 * sends. A missing key leaves 0.
	 */
	int angebot_sbl_highlight;
	String angebot_link;
    String angebot_seo_noindex;
    String angebot_rabatt;
    /**
     * The rating floats default to 0 when the key is absent or null. A stored 0 therefore does not
     * tell "no rating" apart from "rated zero".
     */
    float angebot_bewertung_1;
    float angebot_bewertung_2;
    float angebot_bewertung_3;
    float angebot_bewertung_gesamt;
	/**
	 * With Jackson's default settings, a JSON null mapped into a primitive int or float field
	 * leaves 0. CouponList turns empty strings into null before mapping, so an empty value for a
	 * numeric key also ends up as 0 here.
	 */
	int angebot_bewertung_anzahl;
	String angebot_addr_telefon;
	int angebot_stats_verkauft;
	int angebot_sbl_neu;
	int angebot_gourmet;
	String angebot_addr_name_voll_seo;
	String angebot_addr_mobil;
    int angebot_stats_angeschaut;
	String angebot_addr_hausnr;
    String angebot_addr_email;
    int angebot_einzelseite;
    String angebot_filter;
    String angebot_geo_searchstring;
    int angebot_update;
    String angebot_rabattanzeige;
    String angebot_addr_oeffnungszeiten;
    String angebot_reservierungan;
    int angebot_position; 
    String angebot_addr_name_voll;
    String angebot_spezialitaet_1;
    String angebot_addr_land;
    String angebot_spezialitaet_2;
    String angebot_addr_plz;
    String angebot_addr_asp;
    String angebot_spezialitaet_3;
    String angebot_beschreibung;
    String angebot_spezialitaet_4;
    String angebot_spezialitaet_5;
    String angebot_addr_beschreibung;
    String angebot_spezialitaet_6;
    int angebot_sbl_award_platz_de;
    int angebot_sbl_award_platz;
    int angebot_sbl_award_de;
    int angebot_sbl_award;
    String angebot_addr_name;
    String angebot_addr_homepage;
    String angebot_notiz;
    String angebot_typ;
    int angebot_reservierung;
    String angebot_addr_ort;
    int angebot_create;
    String angebot_addr_strasse;
    String angebot_addr_fax;
    String angebot_wert;
    /**
     * Coordinates are single-precision floats. Values read from JSON are rounded to about seven
     * significant digits.
     */
    float angebot_geo_breite;
    float angebot_geo_laenge;
    String angebot_details;
    /**
     * These nested values are kept as raw org.json objects rather than typed classes. Callers must
     * read their keys themselves, and they stay null when the key is absent.
     */
    JSONObject info;
    JSONObject award;
    JSONObject in_sbl;
    JSONObject vmg_sbl;
    JSONObject voting;
    JSONArray gallery;
    String logo;
    String bonUrl;
    /**
     * This field is declared last but has its getter and setter near the top of the class. Its
     * position here has no effect on mapping.
     */
    int angebot_geo_lastcheck;

    /**
     * @return the angebot_id
     */
    public int getAngebot_id() {
        return angebot_id;
    }
    /**
     * @param angebot_id the angebot_id to set
     */
    public void setAngebot_id(int angebot_id) {
        this.angebot_id = angebot_id;
    }
    /**
     * @return the angebot_nr
     */
    public String getAngebot_nr() {
        return angebot_nr;
    }
    /**
     * @param angebot_nr the angebot_nr to set
     */
    public void setAngebot_nr(String angebot_nr) {
        this.angebot_nr = angebot_nr;
    }
    /**
     * @return the schlemmerblock_id
     */
    public int getSchlemmerblock_id() {
        return schlemmerblock_id;
    }
    /**
     * @param schlemmerblock_id the schlemmerblock_id to set
     */
    public void setSchlemmerblock_id(int schlemmerblock_id) {
        this.schlemmerblock_id = schlemmerblock_id;
    }
    /**
     * @return the anbieter_kdnr
     */
    public int getAnbieter_kdnr() {
        return anbieter_kdnr;
    }
    /**
     * @param anbieter_kdnr the anbieter_kdnr to set
     */
    public void setAnbieter_kdnr(int anbieter_kdnr) {
        this.anbieter_kdnr = anbieter_kdnr;
    }
    /**
     * @return the anbieter_nr
     */
    public String getAnbieter_nr() {
        return anbieter_nr;
    }
    /**
     * @param anbieter_nr the anbieter_nr to set
     */
    public void setAnbieter_nr(String anbieter_nr) {
        this.anbieter_nr = anbieter_nr;
    }
    /**
     * @return the betreiber_nr
     */
    public String getBetreiber_nr() {
        return betreiber_nr;
    }
    /**
     * @param betreiber_nr the betreiber_nr to set
     */
    public void setBetreiber_nr(String betreiber_nr) {
        this.betreiber_nr = betreiber_nr;
    }
    /**
     * @return the voting
     */
    public JSONObject getVoting() {
        return voting;
    }
    /**
     * @param voting the voting to set
     */
    public void setVoting(JSONObject voting) {
        this.voting = voting;
    }
    /**
     * @return the angebot_geo_lastcheck
     */
    public int getAngebot_geo_lastcheck() {
        return angebot_geo_lastcheck;
    }
    /**
     * @param angebot_geo_lastcheck the angebot_geo_lastcheck to set
     */
    public void setAngebot_geo_lastcheck(int angebot_geo_lastcheck) {
        this.angebot_geo_lastcheck = angebot_geo_lastcheck;
    }
    /**
     * @return the angebot_sbl_highlight
     */
    public int isAngebot_sbl_highlight() {
        // This getter returns int but uses the "is" prefix. Jackson and bean tools treat "is"
        // getters as properties only when they return boolean. Serialising a Coupon therefore
        // leaves this value out, while reading it still works through the setter.
        return angebot_sbl_highlight;
    }
    /**
     * @param angebot_sbl_highlight the angebot_sbl_highlight to set
     */
    public void setAngebot_sbl_highlight(int angebot_sbl_highlight) {
        this.angebot_sbl_highlight = angebot_sbl_highlight;
    }
    /**
     * @return the angebot_link
     */
    public String getAngebot_link() {
        return angebot_link;
    }
    /**
     * @param angebot_link the angebot_link to set
     */
    public void setAngebot_link(String angebot_link) {
        this.angebot_link = angebot_link;
    }
    /**
     * @return the angebot_seo_noindex
     */
    public String getAngebot_seo_noindex() {
        return angebot_seo_noindex;
    }
    /**
     * @param angebot_seo_noindex the angebot_seo_noindex to set
     */
    public void setAngebot_seo_noindex(String angebot_seo_noindex) {
        this.angebot_seo_noindex = angebot_seo_noindex;
    }
    /**
     * @return the angebot_rabatt
     */
    public String getAngebot_rabatt() {
        return angebot_rabatt;
    }
    /**
     * @param angebot_rabatt the angebot_rabatt to set
     */
    public void setAngebot_rabatt(String angebot_rabatt) {
        this.angebot_rabatt = angebot_rabatt;
    }
    /**
     * @return the angebot_bewertung_1
     */
    public float getAngebot_bewertung_1() {
        return angebot_bewertung_1;
    }
    /**
     * @param angebot_bewertung_1 the angebot_bewertung_1 to set
     */
    public void setAngebot_bewertung_1(float angebot_bewertung_1) {
        this.angebot_bewertung_1 = angebot_bewertung_1;
    }
    /**
     * @return the angebot_bewertung_2
     */
    public float getAngebot_bewertung_2() {
        return angebot_bewertung_2;
    }
    /**
     * @param angebot_bewertung_2 the angebot_bewertung_2 to set
     */
    public void setAngebot_bewertung_2(float angebot_bewertung_2) {
        this.angebot_bewertung_2 = angebot_bewertung_2;
    }
    /**
     * @return the angebot_bewertung_3
     */
    public float getAngebot_bewertung_3() {
        return angebot_bewertung_3;
    }
    /**
     * @param angebot_bewertung_3 the angebot_bewertung_3 to set
     */
    public void setAngebot_bewertung_3(float angebot_bewertung_3) {
        this.angebot_bewertung_3 = angebot_bewertung_3;
    }
    /**
     * @return the angebot_bewertung_gesamt
     */
    public float getAngebot_bewertung_gesamt() {
        return angebot_bewertung_gesamt;
    }
    /**
     * @param angebot_bewertung_gesamt the angebot_bewertung_gesamt to set
     */
    public void setAngebot_bewertung_gesamt(float angebot_bewertung_gesamt) {
        this.angebot_bewertung_gesamt = angebot_bewertung_gesamt;
    }
    /**
     * @return the angebot_bewertung_anzahl
     */
    public int getAngebot_bewertung_anzahl() {
        return angebot_bewertung_anzahl;
    }
    /**
     * @param angebot_bewertung_anzahl the angebot_bewertung_anzahl to set
     */
    public void setAngebot_bewertung_anzahl(int angebot_bewertung_anzahl) {
        this.angebot_bewertung_anzahl = angebot_bewertung_anzahl;
    }
    /**
     * @return the angebot_addr_telefon
     */
    public String getAngebot_addr_telefon() {
        return angebot_addr_telefon;
    }
    /**
     * @param angebot_addr_telefon the angebot_addr_telefon to set
     */
    public void setAngebot_addr_telefon(String angebot_addr_telefon) {
        this.angebot_addr_telefon = angebot_addr_telefon;
    }
    /**
     * @return the angebot_stats_verkauft
     */
    public int getAngebot_stats_verkauft() {
        return angebot_stats_verkauft;
    }
    /**
     * @param angebot_stats_verkauft the angebot_stats_verkauft to set
     */
    public void setAngebot_stats_verkauft(int angebot_stats_verkauft) {
        this.angebot_stats_verkauft = angebot_stats_verkauft;
    }
    /**
     * @return the angebot_sbl_neu
     */
    public int isAngebot_sbl_neu() {
        // The "is" prefix on an int getter is not treated as a property accessor for output. The
        // value is still set from JSON through setAngebot_sbl_neu.
        return angebot_sbl_neu;
    }
    /**
     * @param angebot_sbl_neu the angebot_sbl_neu to set
     */
    public void setAngebot_sbl_neu(int angebot_sbl_neu) {
        this.angebot_sbl_neu = angebot_sbl_neu;
    }
    /**
     * @return the angebot_gourmet
     */
    public int isAngebot_gourmet() {
        // This is the same int-returning "is" getter pattern. Input mapping depends only on the
        // setter below.
        return angebot_gourmet;
    }
    /**
     * @param angebot_gourmet the angebot_gourmet to set
     */
    public void setAngebot_gourmet(int angebot_gourmet) {
        this.angebot_gourmet = angebot_gourmet;
    }
    /**
     * @return the angebot_addr_name_voll_seo
     */
    public String getAngebot_addr_name_voll_seo() {
        return angebot_addr_name_voll_seo;
    }
    /**
     * @param angebot_addr_name_voll_seo the angebot_addr_name_voll_seo to set
     */
    public void setAngebot_addr_name_voll_seo(String angebot_addr_name_voll_seo) {
        this.angebot_addr_name_voll_seo = angebot_addr_name_voll_seo;
    }
    /**
     * @return the angebot_addr_mobil
     */
    public String getAngebot_addr_mobil() {
        return angebot_addr_mobil;
    }
    /**
     * @param angebot_addr_mobil the angebot_addr_mobil to set
     */
    public void setAngebot_addr_mobil(String angebot_addr_mobil) {
        this.angebot_addr_mobil = angebot_addr_mobil;
    }
    /**
     * @return the angebot_stats_angeschaut
     */
    public int getAngebot_stats_angeschaut() {
        return angebot_stats_angeschaut;
    }
    /**
     * @param angebot_stats_angeschaut the angebot_stats_angeschaut to set
     */
    public void setAngebot_stats_angeschaut(int angebot_stats_angeschaut) {
        this.angebot_stats_angeschaut = angebot_stats_angeschaut;
    }
    /**
     * @return the angebot_addr_hausnr
     */
    public String getAngebot_addr_hausnr() {
        return angebot_addr_hausnr;
    }
    /**
     * @param angebot_addr_hausnr the angebot_addr_hausnr to set
     */
    public void setAngebot_addr_hausnr(String angebot_addr_hausnr) {
        this.angebot_addr_hausnr = angebot_addr_hausnr;
    }
    /**
     * @return the angebot_addr_email
     */
    public String getAngebot_addr_email() {
        return angebot_addr_email;
    }
    /**
     * @param angebot_addr_email the angebot_addr_email to set
     */
    public void setAngebot_addr_email(String angebot_addr_email) {
        this.angebot_addr_email = angebot_addr_email;
    }
    /**
     * @return the angebot_einzelseite
     */
    public int isAngebot_einzelseite() {
        // This int "is" getter is not a bean property for output. The setter below is what fills
        // the field from JSON.
        return angebot_einzelseite;
    }
    /**
     * @param angebot_einzelseite the angebot_einzelseite to set
     */
    public void setAngebot_einzelseite(int angebot_einzelseite) {
        this.angebot_einzelseite = angebot_einzelseite;
    }
    /**
     * @return the angebot_filter
     */
    public String getAngebot_filter() {
        return angebot_filter;
    }
    /**
     * @param angebot_filter the angebot_filter to set
     */
    public void setAngebot_filter(String angebot_filter) {
        this.angebot_filter = angebot_filter;
    }
    /**
     * @return the angebot_geo_searchstring
     */
    public String getAngebot_geo_searchstring() {
        return angebot_geo_searchstring;
    }
    /**
     * @param angebot_geo_searchstring the angebot_geo_searchstring to set
     */
    public void setAngebot_geo_searchstring(String angebot_geo_searchstring) {
        this.angebot_geo_searchstring = angebot_geo_searchstring;
    }
    /**
     * @return the angebot_update
     */
    public int getAngebot_update() {
        return angebot_update;
    }
    /**
     * @param angebot_update the angebot_update to set
     */
    public void setAngebot_update(int angebot_update) {
        this.angebot_update = angebot_update;
    }
    /**
     * @return the angebot_rabattanzeige
     */
    public String getAngebot_rabattanzeige() {
        return angebot_rabattanzeige;
    }
    /**
     * @param angebot_rabattanzeige the angebot_rabattanzeige to set
     */
    public void setAngebot_rabattanzeige(String angebot_rabattanzeige) {
        this.angebot_rabattanzeige = angebot_rabattanzeige;
    }
    /**
     * @return the angebot_addr_oeffnungszeiten
     */
    public String getAngebot_addr_oeffnungszeiten() {
        return angebot_addr_oeffnungszeiten;
    }
    /**
     * @param angebot_addr_oeffnungszeiten the angebot_addr_oeffnungszeiten to set
     */
    public void setAngebot_addr_oeffnungszeiten(String angebot_addr_oeffnungszeiten) {
        this.angebot_addr_oeffnungszeiten = angebot_addr_oeffnungszeiten;
    }
    /**
     * @return the angebot_reservierungan
     */
    public String getAngebot_reservierungan() {
        return angebot_reservierungan;
    }
    /**
     * @param angebot_reservierungan the angebot_reservierungan to set
     */
    public void setAngebot_reservierungan(String angebot_reservierungan) {
        this.angebot_reservierungan = angebot_reservierungan;
    }
    /**
     * @return the angebot_position
     */
    public int getAngebot_position() {
        return angebot_position;
    }
    /**
     * @param angebot_position the angebot_position to set
     */
    public void setAngebot_position(int angebot_position) {
        this.angebot_position = angebot_position;
    }
    /**
     * @return the angebot_addr_name_voll
     */
    public String getAngebot_addr_name_voll() {
        return angebot_addr_name_voll;
    }
    /**
     * @param angebot_addr_name_voll the angebot_addr_name_voll to set
     */
    public void setAngebot_addr_name_voll(String angebot_addr_name_voll) {
        this.angebot_addr_name_voll = angebot_addr_name_voll;
    }
    /**
     * @return the angebot_spezialitaet_1
     */
    public String getAngebot_spezialitaet_1() {
        return angebot_spezialitaet_1;
    }
    /**
     * @param angebot_spezialitaet_1 the angebot_spezialitaet_1 to set
     */
    public void setAngebot_spezialitaet_1(String angebot_spezialitaet_1) {
        this.angebot_spezialitaet_1 = angebot_spezialitaet_1;
    }
    /**
     * @return the angebot_addr_land
     */
    public String getAngebot_addr_land() {
        return angebot_addr_land;
    }
    /**
     * @param angebot_addr_land the angebot_addr_land to set
     */
    public void setAngebot_addr_land(String angebot_addr_land) {
        this.angebot_addr_land = angebot_addr_land;
    }
    /**
     * @return the angebot_spezialitaet_2
     */
    public String getAngebot_spezialitaet_2() {
        return angebot_spezialitaet_2;
    }
    /**
     * @param angebot_spezialitaet_2 the angebot_spezialitaet_2 to set
     */
    public void setAngebot_spezialitaet_2(String angebot_spezialitaet_2) {
        this.angebot_spezialitaet_2 = angebot_spezialitaet_2;
    }
    /**
     * @return the angebot_addr_plz
     */
    public String getAngebot_addr_plz() {
        return angebot_addr_plz;
    }
    /**
     * @param angebot_addr_plz the angebot_addr_plz to set
     */
    public void setAngebot_addr_plz(String angebot_addr_plz) {
        this.angebot_addr_plz = angebot_addr_plz;
    }
    /**
     * @return the angebot_addr_asp
     */
    public String getAngebot_addr_asp() {
        return angebot_addr_asp;
    }
    /**
     * @param angebot_addr_asp the angebot_addr_asp to set
     */
    public void setAngebot_addr_asp(String angebot_addr_asp) {
        this.angebot_addr_asp = angebot_addr_asp;
    }
    /**
     * @return the angebot_spezialitaet_3
     */
    public String getAngebot_spezialitaet_3() {
        return angebot_spezialitaet_3;
    }
    /**
     * @param angebot_spezialitaet_3 the angebot_spezialitaet_3 to set
     */
    public void setAngebot_spezialitaet_3(String angebot_spezialitaet_3) {
        this.angebot_spezialitaet_3 = angebot_spezialitaet_3;
    }
    /**
     * @return the angebot_beschreibung
     */
    public String getAngebot_beschreibung() {
        return angebot_beschreibung;
    }
    /**
     * @param angebot_beschreibung the angebot_beschreibung to set
     */
    public void setAngebot_beschreibung(String angebot_beschreibung) {
        this.angebot_beschreibung = angebot_beschreibung;
    }
    /**
     * @return the angebot_spezialitaet_4
     */
    public String getAngebot_spezialitaet_4() {
        return angebot_spezialitaet_4;
    }
    /**
     * @param angebot_spezialitaet_4 the angebot_spezialitaet_4 to set
     */
    public void setAngebot_spezialitaet_4(String angebot_spezialitaet_4) {
        this.angebot_spezialitaet_4 = angebot_spezialitaet_4;
    }
    /**
     * @return the angebot_spezialitaet_5
     */
    public String getAngebot_spezialitaet_5() {
        return angebot_spezialitaet_5;
    }
    /**
     * @param angebot_spezialitaet_5 the angebot_spezialitaet_5 to set
     */
    public void setAngebot_spezialitaet_5(String angebot_spezialitaet_5) {
        this.angebot_spezialitaet_5 = angebot_spezialitaet_5;
    }
    /**
     * @return the angebot_addr_beschreibung
     */
    public String getAngebot_addr_beschreibung() {
        return angebot_addr_beschreibung;
    }
    /**
     * @param angebot_addr_beschreibung the angebot_addr_beschreibung to set
     */
    public void setAngebot_addr_beschreibung(String angebot_addr_beschreibung) {
        this.angebot_addr_beschreibung = angebot_addr_beschreibung;
    }
    /**
     * @return the angebot_spezialitaet_6
     */
    public String getAngebot_spezialitaet_6() {
        return angebot_spezialitaet_6;
    }
    /**
     * @param angebot_spezialitaet_6 the angebot_spezialitaet_6 to set
     */
    public void setAngebot_spezialitaet_6(String angebot_spezialitaet_6) {
        this.angebot_spezialitaet_6 = angebot_spezialitaet_6;
    }
    /**
     * @return the angebot_sbl_award_platz_de
     */
    public int getAngebot_sbl_award_platz_de() {
        return angebot_sbl_award_platz_de;
    }
    /**
     * @param angebot_sbl_award_platz_de the angebot_sbl_award_platz_de to set
     */
    public void setAngebot_sbl_award_platz_de(int angebot_sbl_award_platz_de) {
        this.angebot_sbl_award_platz_de = angebot_sbl_award_platz_de;
    }
    /**
     * @return the angebot_sbl_award_platz
     */
    public int getAngebot_sbl_award_platz() {
        return angebot_sbl_award_platz;
    }
    /**
     * @param angebot_sbl_award_platz the angebot_sbl_award_platz to set
     */
    public void setAngebot_sbl_award_platz(int angebot_sbl_award_platz) {
        this.angebot_sbl_award_platz = angebot_sbl_award_platz;
    }
    /**
     * @return the angebot_sbl_award_de
     */
    public int isAngebot_sbl_award_de() {
        // This int "is" getter is not a bean property for output. Input comes through
        // setAngebot_sbl_award_de.
        return angebot_sbl_award_de;
    }
    /**
     * @param angebot_sbl_award_de the angebot_sbl_award_de to set
     */
    public void setAngebot_sbl_award_de(int angebot_sbl_award_de) {
        this.angebot_sbl_award_de = angebot_sbl_award_de;
    }
    /**
     * @return the angebot_sbl_award
     */
    public int isAngebot_sbl_award() {
        // This int "is" getter is not a bean property for output. Input comes through
        // setAngebot_sbl_award.
        return angebot_sbl_award;
    }
    /**
     * @param angebot_sbl_award the angebot_sbl_award to set
     */
    public void setAngebot_sbl_award(int angebot_sbl_award) {
        this.angebot_sbl_award = angebot_sbl_award;
    }
    /**
     * @return the angebot_addr_name
     */
    public String getAngebot_addr_name() {
        return angebot_addr_name;
    }
    /**
     * @param angebot_addr_name the angebot_addr_name to set
     */
    public void setAngebot_addr_name(String angebot_addr_name) {
        this.angebot_addr_name = angebot_addr_name;
    }
    /**
     * @return the angebot_addr_homepage
     */
    public String getAngebot_addr_homepage() {
        return angebot_addr_homepage;
    }
    /**
     * @param angebot_addr_homepage the angebot_addr_homepage to set
     */
    public void setAngebot_addr_homepage(String angebot_addr_homepage) {
        this.angebot_addr_homepage = angebot_addr_homepage;
    }
    /**
     * @return the angebot_notiz
     */
    public String getAngebot_notiz() {
        return angebot_notiz;
    }
    /**
     * @param angebot_notiz the angebot_notiz to set
     */
    public void setAngebot_notiz(String angebot_notiz) {
        this.angebot_notiz = angebot_notiz;
    }
    /**
     * @return the angebot_typ
     */
    public String getAngebot_typ() {
        return angebot_typ;
    }
    /**
     * @param angebot_typ the angebot_typ to set
     */
    public void setAngebot_typ(String angebot_typ) {
        this.angebot_typ = angebot_typ;
    }
    /**
     * @return the angebot_reservierung
     */
    public int isAngebot_reservierung() {
        // This int "is" getter is not a bean property for output. Input comes through
        // setAngebot_reservierung.
        return angebot_reservierung;
    }
    /**
     * @param angebot_reservierung the angebot_reservierung to set
     */
    public void setAngebot_reservierung(int angebot_reservierung) {
        this.angebot_reservierung = angebot_reservierung;
    }
    /**
     * @return the angebot_addr_ort
     */
    public String getAngebot_addr_ort() {
        return angebot_addr_ort;
    }
    /**
     * @param angebot_addr_ort the angebot_addr_ort to set
     */
    public void setAngebot_addr_ort(String angebot_addr_ort) {
        this.angebot_addr_ort = angebot_addr_ort;
    }
    /**
     * @return the angebot_create
     */
    public int getAngebot_create() {
        return angebot_create;
    }
    /**
     * @param angebot_create the angebot_create to set
     */
    public void setAngebot_create(int angebot_create) {
        this.angebot_create = angebot_create;
    }
    /**
     * @return the angebot_addr_strasse
     */
    public String getAngebot_addr_strasse() {
        return angebot_addr_strasse;
    }
    /**
     * @param angebot_addr_strasse the angebot_addr_strasse to set
     */
    public void setAngebot_addr_strasse(String angebot_addr_strasse) {
        this.angebot_addr_strasse = angebot_addr_strasse;
    }
    /**
     * @return the angebot_addr_fax
     */
    public String getAngebot_addr_fax() {
        return angebot_addr_fax;
    }
    /**
     * @param angebot_addr_fax the angebot_addr_fax to set
     */
    public void setAngebot_addr_fax(String angebot_addr_fax) {
        this.angebot_addr_fax = angebot_addr_fax;
    }
    /**
     * @return the angebot_wert
     */
    public String getAngebot_wert() {
        return angebot_wert;
    }
    /**
     * @param angebot_wert the angebot_wert to set
     */
    public void setAngebot_wert(String angebot_wert) {
        this.angebot_wert = angebot_wert;
    }
    /**
     * @return the angebot_geo_breite
     */
    public float getAngebot_geo_breite() {
        return angebot_geo_breite;
    }
    /**
     * @param angebot_geo_breite the angebot_geo_breite to set
     */
    public void setAngebot_geo_breite(float angebot_geo_breite) {
        this.angebot_geo_breite = angebot_geo_breite;
    }
    /**
     * @return the angebot_geo_laenge
     */
    public float getAngebot_geo_laenge() {
        return angebot_geo_laenge;
    }
    /**
     * @param angebot_geo_laenge the angebot_geo_laenge to set
     */
    public void setAngebot_geo_laenge(float angebot_geo_laenge) {
        this.angebot_geo_laenge = angebot_geo_laenge;
    }
    /**
     * @return the angebot_details
     */
    public String getAngebot_details() {
        return angebot_details;
    }
    /**
     * @param angebot_details the angebot_details to set
     */
    public void setAngebot_details(String angebot_details) {
        this.angebot_details = angebot_details;
    }
	/**
	 * @return the info
	 */
	public JSONObject getInfo() {
		return info;
	}
	/**
	 * @param info the info to set
	 */
	public void setInfo(JSONObject info) {
		this.info = info;
	}
    /**
     * @return the award
     */
    public JSONObject getAward() {
        return award;
    }
    /**
     * @param award the award to set
     */
    public void setAward(JSONObject award) {
        this.award = award;
    }
    /**
     * @return the in_sbl
     */
    public JSONObject getIn_sbl() {
        return in_sbl;
    }
    /**
     * @param in_sbl the in_sbl to set
     */
    public void setIn_sbl(JSONObject in_sbl) {
        this.in_sbl = in_sbl;
    }
	/**
	 * @return the gallery
	 */
	public JSONArray getGallery() {
		// This returns the stored array itself. Changes made by the caller show up in this coupon.
		return gallery;
	}
	/**
	 * @param gallery the gallery to set
	 */
	public void setGallery(JSONArray gallery) {
		this.gallery = gallery;
	}
	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}
	/**
	 * @param logo the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}
	/**
	 * @return the vmg_sbl
	 */
	public JSONObject getVmg_sbl() {
		return vmg_sbl;
	}
	/**
	 * @param vmg_sbl the vmg_sbl to set
	 */
	public void setVmg_sbl(JSONObject vmg_sbl) {
		this.vmg_sbl = vmg_sbl;
	}
	/**
	 * @return the bonUrl
	 */
	public String getBonUrl() {
		return bonUrl;
	}
	/**
	 * @param bonUrl the bonUrl to set
	 */
	public void setBonUrl(String bonUrl) {
		this.bonUrl = bonUrl;
	}
}
