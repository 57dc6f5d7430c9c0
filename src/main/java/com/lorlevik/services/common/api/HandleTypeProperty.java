package com.lorlevik.services.common.api;

import com.mks.api.Option;
import com.mks.api.response.APIException;
import com.mks.api.response.Field;
import com.mks.api.response.Item;
import com.mks.api.response.ItemList;
import com.mks.api.response.Response;
import com.mks.api.response.WorkItem;

import java.util.HashMap;

/**
 * Reads, merges and rewrites the "properties" attribute of an im type, caching the properties by
 * name in mksProps.
 */
public class HandleTypeProperty {

	/**
	 * api is static, so each new instance replaces the api used by every instance and by log().
	 */
	private static IntegrityAPI api;
	private static boolean debug = false;

	public void debug(String mess){
		if (debug){api.log(mess, 1);};
	}

	public HandleTypeProperty(IntegrityAPI api){
		this.api = api;		
	}

	private HashMap<String,IntegrityTypeProperty> mksProps = new HashMap<String,IntegrityTypeProperty>();

	/**
	 * The server's current properties are read first, so the write sends all existing properties
	 * plus the new one.
	 */
	public void doUpdate(String type,String name,String value,String desc) throws IntegrityException{
			readProperties(type);
			debug("Adding property "+" "+name+"="+value);
			IntegrityTypeProperty p = new IntegrityTypeProperty(name,value,desc);
			addProperty(p,"append");
			writeProperties(type);
	}

	/**
	 * Changes only the cache; nothing reaches the server until writeProperties is called.
	 */
	public void doOverwrite(String name,String value,String desc) throws IntegrityException{ 
		System.out.println("Adding property "+" "+name+"="+value);
		IntegrityTypeProperty p = new IntegrityTypeProperty(name,value,desc);
		addProperty(p,"overwrite");
	}

	public void readProperties(String type) throws IntegrityException{
		try {
			// The cache is cleared before reading, so nothing from an earlier type remains. A
			// duplicate name keeps the last entry read.
			mksProps.clear();
			Command cmd = new Command("im", "types");
			cmd.addOption(new Option("fields", "properties"));
			cmd.addSelection(type);
			Response res = api.executeCmd(cmd);
			WorkItem wkProps = res.getWorkItem(type);
			Field propsField = wkProps.getField("properties");
			ItemList itemList = (ItemList) propsField.getList();
			for(Object obj : itemList){
				Item item = (Item)obj;
				String name = item.getField("name").getString();
				String value = item.getField("value").getString();				
				String desc = item.getField("description").getString();

				IntegrityTypeProperty prop = new IntegrityTypeProperty(name,value,desc);
				mksProps.put(prop.getName(),prop);
				debug("Param: "+name+":"+value+"-"+desc);
			}
		}	catch (APIException e) {
			throw new IntegrityException("Error writing properties"+e);
		}
	}


	// Return the latest available ref id. This is found by incrementing %1 and checking
	// if the property "Name" exists already in the mksProps list
	public int getLatestRefId(String searchFor){

		// Tries 1 to 49 in place of "%1". Example: with "Hist1" and "Hist2" cached, "Hist%1" gives
		// 3.
		for (int i=1; i<50;i++){
			String newSearchFor = searchFor.replace("%1",Integer.toString(i));
			if (!mksProps.containsKey(newSearchFor)){
				return i;
			}

		}
		return 1;
	}

	//  This is used to get the refId when adding a history property.
	//
	//  A history property has 2 values to consider when needing to retrieving its corresponding Id.
	//     Name - the name of the history property
	//     Value - the value of the history property
	//
	//   The HashMap mksProps contains the list of attributes for the Type that is being processed. So
	//   when looking at the entry to add and retrieving a corresponding Id, if the name exists already, then
	//   we just search for the ID that contains the value in its Value attribute and reuse that Id. If it cant
	//   be found, we get get the next available Id and use that for the history value.
	//
	public int getPropertyRefId(String property, String title){

		log("checking if the property '"+property+"' with value '"+title+"' already exists ...");
		int p1Id =  getPropertyValueId(property, title);

		if (p1Id > 0){
			log("Id found = "+p1Id);
		} else {
			log("Id not found, retrieveing the next available!");
			p1Id =  getLatestRefId(property);
			log("Next Available Id "+p1Id);
		}
		return p1Id;
	}


	// Return the Value ref Id. This is found by incrementing %1 and checking
	// if the property "Name" exists in the mksProps list and if it does
	// checking if the Value of the Property equals value.
	// If both match then return the RefId

	public int getPropertyValueId(String searchFor, String value){
		// Returns the first number from 1 to 49 whose expanded name holds exactly this value. 0
		// means none, which is why callers test for > 0.
		for (int i=1; i<50;i++){
			String newSearchFor = searchFor.replace("%1",Integer.toString(i));
			IntegrityTypeProperty utp = mksProps.get(newSearchFor);
			if (utp!=null && utp.getValue().contentEquals(value)){
				return i;
			}
		}
		return 0;
	}

	/**
	 * In append mode a new value joins the old one with ";". Example: "a" plus "b" gives "a;b",
	 * and "a;" plus "b" also gives "a;b". A null current value is replaced in either mode.
	 */
	public void addProperty(IntegrityTypeProperty prop,String mode){
		if (mksProps.containsKey(prop.getName())){
			IntegrityTypeProperty p = mksProps.get(prop.getName());
			String currVal = p.getValue();
			if (currVal == null){
				p.setValue(prop.getValue());
			} else {
				String sep = "";
				if (!currVal.endsWith(";")){sep=";";};
				if (mode.contentEquals("append")){
					p.setValue(currVal+sep+prop.getValue());
				} else {
					mksProps.remove(p);
					mksProps.put(prop.getName(), prop);
				}
			}
			debug("Appending property "+prop.getName()+"="+p.getValue()+"\n");
		}else{
			debug("Adding new property "+prop.getName()+"="+prop.getValue()+"\n");
			mksProps.put(prop.getName(),prop);
		}
	}

	/**
	 * The whole cache goes out in one properties option, so a property missing from mksProps is
	 * not sent.
	 */
	public void writeProperties(String type) throws IntegrityException{
		try{
			com.mks.api.Command cmd = new com.mks.api.Command("im", "edittype");

			String propsStr = makePropsString();
			debug("\n\nProps:\n"+propsStr+"\n\n");
			cmd.addOption(new Option("properties", propsStr));
			cmd.addSelection(type);
			api.executeCmd(cmd);
			debug("Wrote properties to "+type+" OK.");

		}catch (APIException e) {
			throw new IntegrityException("Error writing properties"+e);
		}
	}

	/**
	 * Builds escaped name:value:description entries joined by ";". A null value or description
	 * leaves that part empty, e.g. "A:1:;B::x". Order follows HashMap iteration.
	 */
	protected String makePropsString() {
		StringBuilder buff = new StringBuilder();
		for (IntegrityTypeProperty prop : mksProps.values()){
			if (buff.length()>0) {
				buff.append(";");
			}
			debug("Adding property: "+prop.getName()+" : "+prop.getValue());
			buff.append(IntegrityTypeProperty.escape(prop.getName()));
			buff.append(":");
			if (prop.getValue()!=null){buff.append(IntegrityTypeProperty.escape(prop.getValue()));}
			buff.append(":");
			if (prop.getDescription()!=null){buff.append(IntegrityTypeProperty.escape(prop.getDescription()));}
		}
		return buff.toString();
	}

	public static void log(String text){
		api.log(text, 1);
	}


}
