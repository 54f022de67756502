package com.peldaria.enterprise.tool.util;

public interface Codec {

    String encode(String value);

    char[] encode(char[] value);

    String decode(String value);

    char[] decode(char[] value);

}
