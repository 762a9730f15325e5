/*
 * Status strings for the JSON replies: "0" for success, "-1" for failure.
 */
package nic.security;

public final class ResultCodeConstant {

    private ResultCodeConstant() {
    }

    public static final String SUCCESS_CODE = "0";
    public static final String EXCEPTION_CODE = "-1";

}
