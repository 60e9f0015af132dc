/*
 * Accepts "1" followed by ten digits, optionally prefixed by "86" or "+86"; a null argument
 * throws.
 */
package com.nordaza.code.util;

public class PhoneNumUtil {

    /**验证手机号是否符合要求*/
    public static  boolean isPhoneNum(String phoneNum){
        if (phoneNum.matches("^1\\d{10}$")||phoneNum.matches("^\\+861\\d{10}$")||phoneNum.matches("^861\\d{10}$")){
            return true;
        }
        return false;
    }


}
