/*
 * Pairs a display label with a value for use in lists. toString gives the label for rendering, and
 * equality compares only the values.
 */
package com.uc4.be.gui.util;

import com.uc4.be.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class ListItem {

    /**
     * Sentinel entry with a translated label and a null value, so it equals any ListItem whose
     * value is also null.
     */
    public static ListItem NO_ITEM = new ListItem(new String[]{Labels.xlate(null, "No Selection"),null});
	
	List data;

	public ListItem(List aData){
		if (aData == null)
			throw new IllegalArgumentException("null data not allowed");
		data=aData;
	}
	
	public ListItem(Object[] aData){
		if (aData == null)
			throw new IllegalArgumentException("null data not allowed");
		// Arrays.asList wraps the given array rather than copying it, so later writes to the array
		// show up in this item.
		data=Arrays.asList(aData);
	}

	public ListItem(Object label, Object value){
		if (label == null)
			throw new IllegalArgumentException("null data not allowed");
		
		Object xlabel=label;
		if (label instanceof String){
			xlabel=Labels.xlate((String)label);
		}
		
		data=Arrays.asList(xlabel,value);
	}
	
	public String toString(){
		Object s=null;
		if (data.size() > 0)
			s=data.get(0);
		
		return StringUtil.stringFor(s);
	}

	public Object getValue() {
		Object value=null;
		if (data.size() > 1)
			value=data.get(1);
		return value;
	}
	
	public boolean equals(Object obj) {
		boolean status=false;
		if (obj != null){
			if (obj instanceof ListItem){
				ListItem item=(ListItem)obj;
				Object itemValue=item.getValue();
				Object value=getValue();
				status= (itemValue == value || (itemValue != null && itemValue.equals(value)));

			}
			else {
				// Against an object that is not a ListItem, this compares that object with the
				// item's value; for example, an item with label "Yes" and value Integer 1 equals
				// Integer 1.
				status=obj.equals(getValue());
			}
		}
		return status;
	}
	
	
}
