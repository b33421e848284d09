/*
 * Stand-in for Geetest GT3's error description (the captcha service is not rebuilt here).
 */
package com.geetest.sdk;

public class GT3ErrorBean {
    public String errorCode;
    public String errorDesc;
}
