package com.lorretra.xysdk.tools;

/**
 * One request parameter: a name and its value.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
