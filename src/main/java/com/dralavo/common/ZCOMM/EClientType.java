/*
 * Enum-like set of three client kinds whose instances register themselves in __values at their
 * index. Here the index equals the wire value 0 to 2, and convert maps an int or a name back to an
 * instance.
 */
package com.dralavo.common.ZCOMM;

public final class EClientType {

    public static EClientType[] __values = new EClientType[3];
    
    public String __T = new String();
    
    public int __value;
        
    public final static int _E_CLIENT_ADR = 0;
        
    public final static int _E_CLIENT_IOS = 1;
        
    public final static int _E_CLIENT_XCX = 2;

    public final static EClientType E_CLIENT_ADR = new EClientType(0,_E_CLIENT_ADR,"E_CLIENT_ADR");
    
    public final static EClientType E_CLIENT_IOS = new EClientType(1,_E_CLIENT_IOS,"E_CLIENT_IOS");
    
    public final static EClientType E_CLIENT_XCX = new EClientType(2,_E_CLIENT_XCX,"E_CLIENT_XCX");
    
    public EClientType(int index,int value,String str)
       { __T = str;__value=value; __values[index] = this; }
    public int value(){return __value;}
    public static EClientType convert(int value)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].value() == value) return __values[i];
        }
    return null;
    }
    public String toString(){return __T;}
    /**
     * Matches the exact, case-sensitive name passed to the constructor; a null or unknown string
     * returns null.
     */
    public static EClientType convert(String str)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].toString().equals(str)) return __values[i];
        }
    return null;
    }
}
