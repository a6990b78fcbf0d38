package com.lorretra.xysdk.tools;

/**
 * A plain request parameter.
 */
public class BasicParam implements NameValuePair {
    private final String name;
    private final String value;

    public BasicParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
