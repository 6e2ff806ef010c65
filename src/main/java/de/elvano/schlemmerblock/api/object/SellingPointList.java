package de.elvano.schlemmerblock.api.object;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response's "data" array into SellingPoint objects in server order; no sorting is
 * applied.
 */
public class SellingPointList {

	private ArrayList<SellingPoint> list;

	public SellingPointList(JSONObject data) {
		list = new ArrayList<SellingPoint>();
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			// A missing "data" key is caught below and results in an empty list rather than an
			// exception.
			JSONArray sellingPointArray = data.getJSONArray("data");
			for(int i=0; i < sellingPointArray.length(); i++) {
				try {
					// empty string values are read as null; a quote escaped inside a text is left alone
					SellingPoint sellingPoint = mapper.readValue(sellingPointArray.getString(i).replaceAll("(?<!\\\\)\"\"", "null"), SellingPoint.class);
					list.add(sellingPoint);
				} catch (JsonMappingException e) {
					// An entry that cannot be mapped is skipped; the others are kept.
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			// An entry that is no JSON at all ends the loop; the entries read before it stay.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public ArrayList<SellingPoint> getList() {
		return list;
	}
	
}
