/*
 * A RadioButton with no added behaviour that can be built in code but not inflated from XML.
 */
package de.elvano.schlemmerblock.customcontrol;

import android.content.Context;
import android.widget.RadioButton;

public class BranchRadioButton extends RadioButton {

	public BranchRadioButton(Context context) {
		super(context);
	}
	
}
