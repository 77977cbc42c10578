/*
 * Checks user-entered account names, display names, passwords, e-mail addresses and mobile
 * numbers; each method returns a user-facing error message for the first failed rule, or null when
 * the input passes.
 */
package com.welsatix.utils;

public class Validater
{
    /**
     * All failures share one message; the text must be min to max chars long, start with a letter
     * or underscore, then hold only letters, digits, underscores or hyphens, so with min 3 "a-b"
     * passes and "1ab" fails.
     */
    public static String validatAccount(String text, int min, int max)
    {
        boolean error = false;
        if (text == null || text.equals(""))
        {
            error = true;
        }
        else
        {
            if (text.length() < min || text.length() > max)
            {
                error = true;
            }
            else if (text.matches("^[a-zA-Z_][\\w_-]*$") == false)
            {
                error = true;
            }
        }
        
        if (error)
        {
            return "用户名长度必须为" + min + "－" + max + "个字符,只能由字母、数字、下划线、（-）减号组成，必须以英文字母或下划线开头";
        }
        else
        {
            return null;
        }
    }
    
    public static String validateName(String text, int min, int max)
    {
        if (text == null || text.equals(""))
        {
            return "用户名不能为空";
        }
        if (text.length() < min || text.length() > max)
        {
            return "用户名长度必须为" + min + "－" + max + "个字符";
        }
        // Allows ASCII letters, digits, underscore and characters from 一 to 龥.
        if (text.matches("\\A[A-Za-z0-9_一-龥]*\\z") == false)
        {
            return "用户名只能使用中文、大小写字母、数字和下划线";
        }
        if (text.matches("^[a-zA-Z0-9_\\.]+@[a-zA-Z0-9\\.-]+[\\.a-zA-Z]+$"))
        {
            return "请不要使用邮箱地址作为您的用户名";
        }
        // Rejects 11-digit strings starting with 13, 15 or 18, the same pattern
        // validateMobileNumber accepts.
        if (text.matches("\\A1[358]\\d{9}\\z"))
        {
            return "请不要使用手机号作为您的用户名";
        }
        return null;
    }
    
    public static String validatePassword(String text, int min, int max)
    {
        if (text == null || text.equals(""))
        {
            return "密码长度必须为6－12个字符";
        }
        if (text.length() < min || text.length() > max)
        {
            return "密码长度必须为6－12个字符";
        }
        return null;
    }
    
    public static String validateEMail(String email)
    {
        
        if (email.matches("^[a-zA-Z0-9_\\.]+@[a-zA-Z0-9\\.-]+[\\.a-zA-Z]+$") == false)
        {
            return "请输入合法的邮箱地址";
        }
        return null;
    }
    
    public static String validateMobileNumber(String string)
    {
        if (string == null || string.equals(""))
        {
            return "手机号不能为空";
        }
        if (string.matches("\\A1[358]\\d{9}\\z") == false)
        {
            return "请确认手机号填写是否正确";
        }
        return null;
    }
}
