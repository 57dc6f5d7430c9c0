/*
 * Holds one document baseline as its label, the date it marks and a comment. Values are set once
 * in the constructor and then only read.
 */
package com.lorlevik.services.common.api;

import java.util.Date;

public class IntegrityDocBaseline {

	private String label;
	private Date asOf;
	private String comment;

	public IntegrityDocBaseline(String label,Date asOf,String comment){
		this.label = label;
		this.asOf = asOf;
		this.comment = comment;

	}
	
	public String getLabel(){return label;};
	public Date getAsOf(){return asOf;};
	public String getComment(){return comment;};
	
}
