package com.qihoo.antispam.holmes.config;

/**
 * The SDK version and the report server's URLs. The server is the system property "holmes.server",
 * this machine by default.
 */
public class ConfigConstants {
    private static final String SERVER = System.getProperty("holmes.server", "http://localhost:8765");

    public static final String SDK_VERSION = "1.0.0";
    public static final String SERVER_URL = SERVER + "/report";
    public static final String SERVER_URL_BACKUP = SERVER + "/backup";
    public static final String SERVER_URL_ALT = SERVER + "/alt";
    public static final String ERROR_LOG_URL = SERVER + "/error";
}
