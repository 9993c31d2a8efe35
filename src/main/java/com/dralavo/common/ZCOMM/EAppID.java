/*
 * Enum-like class that maps app identifiers to wire integers and names. Each static instance
 * registers itself in the shared __values array at its slot index. The two convert methods scan
 * that array to turn an int value or a name string back into an instance. Slot indexes run 0 to
 * 11, while wire values skip numbers (8 jumps to 12, then 16), so an instance's index and value
 * differ.
 */
package com.dralavo.common.ZCOMM;

public final class EAppID {

    /**
     * Sized for the twelve instances below and declared before them, so the array exists when each
     * constructor writes into it. Convert dereferences every slot, so each slot must be filled.
     */
    public static EAppID[] __values = new EAppID[12];
    
    public String __T = new String();
    
    public int __value;
        
    public final static int _E_APP_ZB = 1;
        
    public final static int _E_APP_VZM = 2;
        
    public final static int _E_APP_BD = 3;

    public final static int _E_APP_JS = 4;

    public final static int _E_APP_SB = 5;

    public final static int _E_APP_CAT = 6;

    public final static int _E_APP_MY = 7;

    public final static int _E_APP_AGED_HZ = 8;
    
    public final static int _E_APP_VFLY = 12;
    
    public final static int _E_APP_BIU = 16;
    
    public final static int _E_APP_NW = 17;
    
    public final static int _E_APP_MK = 18;
    
    public final static EAppID E_APP_ZB = new EAppID(0,_E_APP_ZB,"E_APP_ZB");
    
    public final static EAppID E_APP_VZM = new EAppID(1,_E_APP_VZM,"E_APP_VZM");
    
    public final static EAppID E_APP_BD = new EAppID(2,_E_APP_BD,"E_APP_BD");

    public final static EAppID E_APP_JS = new EAppID(3,_E_APP_JS,"E_APP_JS");

    public final static EAppID E_APP_SB = new EAppID(4,_E_APP_SB,"E_APP_SB");

    public final static EAppID E_APP_CAT = new EAppID(5,_E_APP_CAT,"E_APP_CAT");

    public final static EAppID E_APP_MY = new EAppID(6,_E_APP_MY,"E_APP_MY");

    public final static EAppID E_APP_AGED_HZ= new EAppID(7,_E_APP_AGED_HZ,"E_APP_AGED_HZ");
    
    public final static EAppID E_APP_VFLY= new EAppID(8,_E_APP_VFLY,"E_APP_VFLY");
    
    public final static EAppID E_APP_BIU= new EAppID(9,_E_APP_BIU,"E_APP_BIU");
    
    public final static EAppID E_APP_NW= new EAppID(10,_E_APP_NW,"E_APP_NW");
    
    public final static EAppID E_APP_MK= new EAppID(11,_E_APP_MK,"E_APP_MK");
    
    public EAppID(int index,int value,String str)
       { __T = str;__value=value; __values[index] = this; }
    public int value(){return __value;}
    /**
     * Linear scan that returns null when no instance has the value. For example, convert(9) finds
     * nothing because the values jump from 8 to 12.
     */
    public static EAppID convert(int value)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].value() == value) return __values[i];
        }
    return null;
    }
    public String toString(){return __T;}
    public static EAppID convert(String str)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].toString().equals(str)) return __values[i];
        }
    return null;
    }
}
