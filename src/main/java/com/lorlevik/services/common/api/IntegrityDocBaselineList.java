/*
 * Builds a list of baselines from a response field whose items carry Label, AsOf and Comment,
 * skipping the item labelled ":head". The list is then sorted by AsOf, oldest first.
 */
package com.lorlevik.services.common.api;

import com.mks.api.response.Field;
import com.mks.api.response.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IntegrityDocBaselineList extends ArrayList<IntegrityDocBaseline> {

	public IntegrityDocBaselineList(Field fld){
		for (Object object : fld.getList()) {
			Item item = (Item) object;
			if (!item.getField("Label").getValueAsString().contentEquals(":head")){
				this.add(new IntegrityDocBaseline(
						item.getField("Label").getValueAsString(),
						item.getField("AsOf").getDateTime(),
						item.getField("Comment").getValueAsString()));
			}

		}
		//After processing we need to sort this.
		sort();
	}
	
	private void sort(){
		// Compares millisecond times. Collections.sort is stable, so baselines with equal times
		// keep the order they had in the field.
		Collections.sort(this, new Comparator<IntegrityDocBaseline>() {
		    @Override
		    public int compare(IntegrityDocBaseline lhs, IntegrityDocBaseline rhs) {
		        // -1 - less than, 1 - greater than, 0 - equal (ascending by asOf)
		    	if (lhs.getAsOf().getTime() < rhs.getAsOf().getTime()){
		    		return -1;
		    	} else if (lhs.getAsOf().getTime() == rhs.getAsOf().getTime()){
		    		return 0;
		    	}else {
		    		return 1;
		    	}
		    }
		});		
	}

}
