/*
 * Orders YouaiServerInfo objects by last login time, oldest first: comparing 9 with 5 returns 1,
 * so 5 sorts first.
 */
package com.brinetor.dragonb;

import java.util.Comparator;

class Reversecomparator implements Comparator  {  
      
    public int compare(Object obj1, Object obj2) {  
    	long lhs = ((YouaiServerInfo) obj1).getLastLoginTime();
    	long rhs = ((YouaiServerInfo) obj2).getLastLoginTime();
        //升序排序  
        return lhs>rhs ? 1 : (lhs<rhs ? -1 : 0);  
    }  
}
