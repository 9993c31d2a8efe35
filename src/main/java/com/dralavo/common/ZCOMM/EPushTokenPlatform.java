/*
 * Enum-like set of eight push-token providers. Each constructor call stores the instance in the
 * shared __values array at its given index. The static convert methods scan that array to recover
 * an instance from its integer value or its name. Indexes run 0 to 7 and values 1 to 8, so each
 * value is one above its index.
 */
package com.dralavo.common.ZCOMM;

public final class EPushTokenPlatform {

    /**
     * The length must match the number of instances, because convert reads every slot and an
     * unfilled slot would make it throw on null.
     */
    public static EPushTokenPlatform[] __values = new EPushTokenPlatform[8];
    
    public String __T = new String();
    
    public int __value;
        
    public final static int _E_PUSH_PLAT_IOS = 1;
        
    public final static int _E_PUSH_PLAT_BAIDU = 2;
        
    public final static int _E_PUSH_PLAT_MI = 3;
        
    public final static int _E_PUSH_PLAT_UMENG = 4;
        
    public final static int _E_PUSH_PLAT_HW = 5;
        
    public final static int _E_PUSH_PLAT_GOOGLE = 6;
        
    public final static int _E_PUSH_PLAT_OPPO = 7;
        
    public final static int _E_PUSH_PLAT_VIVO = 8;

    public final static EPushTokenPlatform E_PUSH_PLAT_IOS = new EPushTokenPlatform(0,_E_PUSH_PLAT_IOS,"E_PUSH_PLAT_IOS");
    
    public final static EPushTokenPlatform E_PUSH_PLAT_BAIDU = new EPushTokenPlatform(1,_E_PUSH_PLAT_BAIDU,"E_PUSH_PLAT_BAIDU");
    
    public final static EPushTokenPlatform E_PUSH_PLAT_MI = new EPushTokenPlatform(2,_E_PUSH_PLAT_MI,"E_PUSH_PLAT_MI");
    
    public final static EPushTokenPlatform E_PUSH_PLAT_UMENG = new EPushTokenPlatform(3,_E_PUSH_PLAT_UMENG,"E_PUSH_PLAT_UMENG");
    
    public final static EPushTokenPlatform E_PUSH_PLAT_HW = new EPushTokenPlatform(4,_E_PUSH_PLAT_HW,"E_PUSH_PLAT_HW");
    
    public final static EPushTokenPlatform E_PUSH_PLAT_GOOGLE = new EPushTokenPlatform(5,_E_PUSH_PLAT_GOOGLE,"E_PUSH_PLAT_GOOGLE");
    
    public final static EPushTokenPlatform E_PUSH_PLAT_OPPO = new EPushTokenPlatform(6,_E_PUSH_PLAT_OPPO,"E_PUSH_PLAT_OPPO");
    
    public final static EPushTokenPlatform E_PUSH_PLAT_VIVO = new EPushTokenPlatform(7,_E_PUSH_PLAT_VIVO,"E_PUSH_PLAT_VIVO");
    
    /**
     * Public, and writes straight into __values, so any further construction with an existing
     * index replaces the instance that convert finds for that slot.
     */
    public EPushTokenPlatform(int index,int value,String str)
       { __T = str;__value=value; __values[index] = this; }
    public int value(){return __value;}
    public static EPushTokenPlatform convert(int value)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].value() == value) return __values[i];
        }
    return null;
    }
    public String toString(){return __T;}
    /**
     * Returns null for an unknown or null name.
     */
    public static EPushTokenPlatform convert(String str)
    {
        for(int i =0;i<__values.length;i++)
        {
            if(__values[i].toString().equals(str)) return __values[i];
        }
    return null;
    }
}
