/*
 * Orders GenericMenuItem objects by sortOrder, lowest first, whereas
 * BaseMenuFragment.sortMenuItems orders by displayOrder.
 */
package com.altario.common.fragments;

import com.altario.CircularData.p2g.data.GenericMenuItem;

import java.util.Comparator;

public class SortOrderComparator implements Comparator {

	
	final BaseMenuFragment menuFragment;

	public SortOrderComparator(BaseMenuFragment menuFragment) {
		this.menuFragment = menuFragment;
	}

	@Override
	public int compare(Object obj, Object obj2) {		
		// Both arguments must be GenericMenuItem. For sortOrder 2 and 5 the result is -1.
		GenericMenuItem _obj = (GenericMenuItem) obj;
		GenericMenuItem _obj2 = (GenericMenuItem) obj2;
		// Returns 0 when both items share the same sortOrder.
		return (_obj.sortOrder < _obj2.sortOrder) ? -1 : ((_obj.sortOrder > _obj2.sortOrder) ? 1 : 0);
	}

}
