/*
 * Holds one row's display value and doctor id, bound to the layout id given to BaseItem.
 */
package com.health.rehabair.user.item;

import com.health.client.common.item.BaseItem;

public class DeptDoctorItem extends BaseItem{
	public String value;
	public String doctorId;
	
	public DeptDoctorItem(String val,String docId, int layoutId){
		super(layoutId);
		value = val;
		doctorId = docId;
	}
}
