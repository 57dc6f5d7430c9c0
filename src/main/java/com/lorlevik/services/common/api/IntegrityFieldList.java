/*
 * Loads field definitions with the im fields command and keeps them keyed by each work item's id.
 * Constructors can limit the query to a comma-separated list of names. The api-based constructor
 * can also keep only fields of one type, and addField later fetches one more field through the
 * same api. Query errors are logged, not thrown, so the map keeps whatever was added before the
 * failure.
 */
package com.lorlevik.services.common.api;

import com.mks.api.response.APIException;
import com.mks.api.response.ApplicationException;
import com.mks.api.response.Response;
import com.mks.api.response.WorkItem;
import com.mks.api.response.WorkItemIterator;
import com.mks.gateway.mapper.ItemMapperSession;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegrityFieldList extends HashMap<String, IntegrityField> {

	IntegrityAPI api;

	public IntegrityFieldList(IntegrityAPI api) {
		this(api, null);
	}

	public IntegrityFieldList(IntegrityAPI api, String type) {
		this(api, type, null);
	}

	public IntegrityFieldList(IntegrityAPI api, String type, String fieldList) {
		this.api = api;
		Command cmd = new Command("im", "fields");

		// Every query asks for the attributes named in IntegrityField.ValidFieldNames, so each
		// IntegrityField here is built from the same attribute set.
		cmd.addOption("fields", IntegrityField.ValidFieldNames);

		// A null list adds no selection. Names are split on commas without trimming, so "Summary,
		// State" selects "Summary" and " State".
		if (fieldList != null) {
			for (String field : fieldList.split(",")) {
				cmd.addSelection(field);
			}
		}
		try {
			Response response = api.executeCmd(cmd);
			WorkItemIterator wii = response.getWorkItems();
			while (wii.hasNext()) {
				WorkItem wi = wii.next();
				// A null type keeps every returned field; otherwise only fields whose type
				// attribute equals it exactly are kept.
				if (type == null || wi.getField("type").getString().contentEquals(type)) {
					this.put(wi.getId(), new IntegrityField(wi));
				}
			}
		} catch (ApplicationException ae) {
			api.log("Error running addHistory command: ", 1);
			api.logException(ae);
		} catch (APIException ex) {
			api.log("Error running addHistory command: ", 1);
			api.logException(ex);
		}
	}

	public void addField(String fieldName) {
		// The map is keyed by work item id, so this check skips the query only when that id equals
		// the name passed in.
		if (!this.containsKey(fieldName)) {
			Command cmd = new Command("im", "fields");
			cmd.addOption("fields", IntegrityField.ValidFieldNames);
			cmd.addSelection(fieldName);
			try {
				Response response = api.executeCmd(cmd);
				WorkItemIterator wii = response.getWorkItems();
				while (wii.hasNext()) {
					WorkItem wi = wii.next();
					this.put(wi.getId(), new IntegrityField(wi));
				}
			} catch (ApplicationException ae) {
				api.log("Error running addHistory command: ", 1);
				api.logException(ae);
			} catch (APIException ex) {
				api.log("Error running addHistory command: ", 1);
				api.logException(ex);
			}
		}

	}

	/**
	 * Here the api field stays null, and fieldList must not be null.
	 */
	public IntegrityFieldList(ItemMapperSession session, String fieldList) {
		Command cmd = new Command("im", "fields");

		cmd.addOption("fields", IntegrityField.ValidFieldNames);
		for (String fld : fieldList.split(",")) {

			cmd.addSelection(fld);
		}

		try {
			Response response = session.executeCmd(cmd);
			WorkItemIterator wii = response.getWorkItems();
			while (wii.hasNext()) {
				WorkItem wi = wii.next();
				this.put(wi.getId(), new IntegrityField(wi));
				// For an fva field, the entry just stored is replaced by the definition of its
				// backing field, while keeping the fva's own id as the key. For example, a
				// backedBy id of "References.Owner" makes this query select "Owner".
				if (wi.getField("type").getString().contentEquals("fva")) {
					Command cmd2 = new Command("im", "fields");
					cmd2.addOption("fields", IntegrityField.ValidFieldNames);
					String sharedField = wi.getField("backedBy").getItem().getId().replace("References.", "");
					cmd2.addSelection(sharedField);
					Response response2 = session.executeCmd(cmd2);
					this.put(wi.getId(), new IntegrityField(response2.getWorkItem(sharedField)));
				}

			}
		} catch (APIException ex) {
			// A failure in either query ends the loop and is logged as severe; entries already put
			// stay in the map.
			Logger.getLogger(IntegrityFieldList.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	public void listAll() {
		for (Map.Entry<String, IntegrityField> entry : this.entrySet()) {
			System.out.println("Key: " + entry.getKey() + ", Value: " + "[" + entry.getValue().getData() + "]");
		}
	}
}
