package de.elvano.schlemmerblock.api.object;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response's "data" array into SBL objects and keeps them sorted by search ranking.
 */
public class SBLList {

	private ArrayList<SBL> list;
	
	public SBLList(JSONObject data) {
		
		ObjectMapper mapper = new ObjectMapper();
		list = new ArrayList<SBL>();
		
		try {
			// A missing "data" key throws JSONException, which is caught below and leaves the list
			// empty.
			JSONArray jsonList = data.getJSONArray("data");
			
			for(int i=0; i < jsonList.length(); i++) {
				try {
					// empty string values are read as null; a quote escaped inside a text is left alone
					SBL sbl = mapper.readValue(jsonList.getString(i).replaceAll("(?<!\\\\)\"\"", "null"), SBL.class);
					list.add(sbl);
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
		// Runs even after a failure, so the partial list is still sorted.
		Collections.sort(list, new SBLComparator());
		
	
	}
	
	public ArrayList<SBL> getList() {
		return list;	
	}
	

	// highest search ranking first
	public class SBLComparator implements Comparator<SBL> {

		public int compare(SBL o1, SBL o2) {
			// Subtraction order puts higher rankings first, e.g. 5 and 2 give -3, so 5 sorts
			// ahead; extreme values could overflow int.
			return(o2.getSuchranking()-o1.getSuchranking());
		}
		
	}
		
	
}
