/*
 * Orders YouaiServerInfo objects by last login time, newest first: for times 9 and 5 it returns
 * -1, so 9 sorts first.
 */
package com.brinetor.dragonb;

import java.util.Comparator;

class Ordercomparator implements Comparator  {  
    
    public int compare(Object obj1, Object obj2) {  
    	long lhs = ((YouaiServerInfo) obj1).getLastLoginTime();
    	long rhs = ((YouaiServerInfo) obj2).getLastLoginTime();
        //降序排序  
        return lhs>rhs ? -1 : (lhs<rhs ? 1 : 0);  
    }  
}
