package com.peldaria.servicesuite.http;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

public class  TagElement {
    public String tagName;
    public String value;
    public ArrayList<String> fuzzy;
    
    public TagElement(String name, String val) {
        tagName = name;
        value = val;
    }
    
    public TagElement(String name, ArrayList<String> val) {
        tagName = name;
        fuzzy = val;
    }
    
    public TagElement(String name, NativeArray val) {
        tagName = name;
        fuzzy = new ArrayList<String>();
        for(int i=val.size()-1; i>=0; i--) {
            fuzzy.add(val.get(i).toString());
        }
    }
    
}
