/*
 * Enum-like set of three platforms, each registering itself in __values at index 0 to 2 while
 * carrying wire values 1 to 3, so convert must search by value rather than by index.
 */
package com.dralavo.common.ZCOMM;

public final class EPlatform {

    public static EPlatform[] __values = new EPlatform[3];
    
    public String __T = new String();
    
    public int __value;
        
    public final static int _E_PF_QQ = 1;
        
    public final static int _E_PF_WeChat = 2;
        
    public final static int _E_PF_WEIBO = 3;

    public final static EPlatform E_PF_QQ = new EPlatform(0,_E_PF_QQ,"E_PF_QQ");
    
    public final static EPlatform E_PF_WeChat = new EPlatform(1,_E_PF_WeChat,"E_PF_WeChat");
    
    public final static EPlatform E_PF_WEIBO = new EPlatform(2,_E_PF_WEIBO,"E_PF_WEIBO");

    public EPlatform(int index,int value,String str)
       { __T = str;__value=value; __values[index] = this; }
    public int value(){return __value;}
    /**
     * Searches by value, so convert(0) returns null and convert(1) returns E_PF_QQ even though
     * that instance sits at index 0.
     */
    public static EPlatform convert(int value)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].value() == value) return __values[i];
        }
    return null;
    }
    public String toString(){return __T;}
    public static EPlatform convert(String str)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].toString().equals(str)) return __values[i];
        }
    return null;
    }
}
