/*
 * Turns a comma separated list of name=value items into Properties, trimming each item, name and
 * value and skipping empty items such as the gap in "a=1,,b=2".
 */
package com.mileren.admin.cli;

import java.util.Properties;

/**
 * Command line helpers.
 */
public class GS {

    /**
     * Parses "name1=value1,name2=value2" into properties; an item without "=" gets an empty value.
     */
    public static Properties parsePropertiesParam(String param) {
        Properties properties = new Properties();
        for (String item : param.split(",")) {
            item = item.trim();
            if (item.length() > 0) {
                int index = item.indexOf('=');
                if (index < 0) {
                    properties.setProperty(item, "");
                } else {
                    // The split is at the first '=', so "a=b=c" gives name "a" and value "b=c"; a
                    // later item with the same name overwrites an earlier one.
                    properties.setProperty(item.substring(0, index).trim(), item.substring(index + 1).trim());
                }
            }
        }
        return properties;
    }
}
