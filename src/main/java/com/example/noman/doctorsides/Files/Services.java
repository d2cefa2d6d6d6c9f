package com.example.noman.doctorsides.Files;

/**
 * Base addresses of the backend. The endpoint name is appended to one of them. They point at the
 * backend stand-in on this machine (stubs/backend); a test may point them at another port.
 */
public class Services {

    /**
     * Each address ends with '/', because CallService appends the endpoint name directly, as in
     * mainUrl + "getCountryCodes".
     */
    public static String mainUrl = "http://localhost:8080/api/";
    public static String mainUrl2 = "http://localhost:8080/api2/";
    public static String mainUrlNew = "http://localhost:8080/apinew/";
}
