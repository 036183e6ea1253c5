// Stand-in for the maker's configuration library, which no registry serves: reads system properties.
package com.zoho.conf;

public class Configuration {

    /**
     * @return the value of the system property named key, or null
     */
    public static String getString(String key) {
        return System.getProperty(key);
    }
}
