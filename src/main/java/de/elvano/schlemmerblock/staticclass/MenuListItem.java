package de.elvano.schlemmerblock.staticclass;

/**
 * A class to store menu items data
 * 
 */
public class MenuListItem {

	/**
	 * Plain data holder; fields are public and read directly by list code.
	 */
	public int imageResourceId = 0;
	public String title = null;
	public int badge = 0;
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	public int id;

	/**
	 * Constructor without id
	 * 
	 * @param imageResourceId
	 * @param title
	 */
	public MenuListItem(int imageResourceId, String title) {
		this.imageResourceId = imageResourceId;
		this.title = title;
	}

	/**
	 * Constructor with id
	 * 
	 * @param imageResourceId
	 * @param title
	 * @param id
	 */
	public MenuListItem(int imageResourceId, String title, int id) {
		this.imageResourceId = imageResourceId;
		this.title = title;
		this.id = id;
	}
}
