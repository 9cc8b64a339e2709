/*
 * Compares two BoxCEComparable objects by their getComparable values through ComparatorUtils. It
 * keeps that order when order is 1 and reverses it for any other value.
 */
package com.fr.report.core.cal;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * 用BoxCEComparable方式比较集合中的对象，order为1时升序，否则降序
 *
 */
public class BoxCEComparableComparator implements Comparator {
	
	private int order = 1;
	
	public BoxCEComparableComparator(int order) {
		this.order = order;
	}

    public int compare(Object obj1, Object obj2) {
        // Any element that is not a BoxCEComparable makes these casts throw ClassCastException.
        BoxCEComparable boxCEC1 = (BoxCEComparable) obj1;
        BoxCEComparable boxCEC2 = (BoxCEComparable) obj2;
        
        int compareR = ComparatorUtils.compare(boxCEC1.getComparable(), boxCEC2.getComparable());

        if (order == 1) {
        	return compareR;
        }
        
        return 0 - compareR;
    }
}
