/*
 * Holds the outcome of a login or registration SOAP call: a result flag, a session token and an
 * error message. parseFromSoapObject reads a device-registration reply whose value is an XML
 * fragment and cuts each field out by tag search. parseForUserRegisterFromSoapObject instead takes
 * the whole reply value as the token. Either parser writes only the fields it finds, so a reused
 * instance keeps earlier values for anything absent. The object is Serializable, so it can be
 * handed between components as one unit.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class LoginResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it stays null when no result tag was parsed; callers must check it before
     * unboxing.
     */
    private Boolean result;
    private String token;
    private String errorMsg;

    public LoginResponse() {

    }

    /**
     * Walks every top-level property, but only the one named registerDeviceResult
     * (case-insensitive) is parsed. A property that is not a SoapPrimitive throws
     * ClassCastException, which the catch logs before going on to the next index.
     */
    public void parseFromSoapObject(SoapObject soapObject) {
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            try {

                SoapPrimitive childSoapPrimitive = (SoapPrimitive) soapObject.getProperty(i);
                PropertyInfo pi = new PropertyInfo();
                soapObject.getPropertyInfo(i, pi);
                // The raw value may carry the session token, so only the property name is logged
                MyLog.d(this.getClass().getSimpleName(), pi.name);

                if (pi.name.equalsIgnoreCase("registerDeviceResult")) {

                    // The result is an XML fragment; the values are cut out between their tags
                    int startIndex = childSoapPrimitive.toString().indexOf("<result>")
                            + "<result>".length();
                    int endIndex = childSoapPrimitive.toString().indexOf("</result>");
                    // indexOf returns -1 for a missing tag, which makes startIndex one less than
                    // the tag length, so this test rejects it. Example: for
                    // "<result>true</result>" the open tag is at 0, startIndex is 8, endIndex is
                    // 12, and the substring is "true". Boolean.parseBoolean gives false for
                    // anything but "true" in any case.
                    if (startIndex >= "<result>".length() && endIndex != -1) {
                        result = Boolean.parseBoolean(childSoapPrimitive.toString().substring(startIndex, endIndex));
                    }
                    MyLog.d(this.getClass().getSimpleName(), "result: " + result);

                    startIndex = childSoapPrimitive.toString().indexOf("<token>")
                            + "<token>".length();
                    endIndex = childSoapPrimitive.toString().indexOf("</token>");
                    if (startIndex >= "<token>".length() && endIndex != -1) {
                        // Only the first token tag pair is used; any later duplicate is ignored.
                        token = childSoapPrimitive.toString().substring(startIndex, endIndex);
                    }
                    MyLog.d(this.getClass().getSimpleName(), "token received: " + (token != null));

                    startIndex = childSoapPrimitive.toString().indexOf("<errorMsg>")
                            + "<errorMsg>".length();
                    endIndex = childSoapPrimitive.toString().indexOf("</errorMsg>");
                    if (startIndex >= "<errorMsg>".length() && endIndex != -1) {
                        errorMsg = childSoapPrimitive.toString().substring(startIndex, endIndex);
                    }
                    MyLog.d(this.getClass().getSimpleName(), "errorMsg: " + errorMsg);
                }

            } catch (Exception exception) {
                MyLog.e(this.getClass().getSimpleName(), exception.getMessage(), exception);
            }
        }
    }

    /**
     * Unlike the device reply, the registerUserResult value is taken verbatim as the token with no
     * tag extraction, and result and errorMsg are left untouched.
     */
    public void parseForUserRegisterFromSoapObject(SoapObject soapObject) {
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            try {

                SoapPrimitive childSoapPrimitive = (SoapPrimitive) soapObject.getProperty(i);
                PropertyInfo pi = new PropertyInfo();
                soapObject.getPropertyInfo(i, pi);

                if (pi.name.equalsIgnoreCase("registerUserResult")) {
                    MyLog.d(this.getClass().getSimpleName(), pi.name);
                    token = childSoapPrimitive.toString();
                }

            } catch (Exception exception) {
                MyLog.e(this.getClass().getSimpleName(), exception.getMessage(), exception);
            }
        }
    }

    /*****************************************************/
    /*********** Getters and setters *********************/
    /*****************************************************/
    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "toString --- result: " + result + "  token: " + token + "  errorMsg: " + errorMsg;
    }

}
