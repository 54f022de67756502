package com.peldaria.ivy;

import org.apache.tools.ant.taskdefs.optional.junit.FormatterElement;

public class IntegrationFormatterElement extends FormatterElement {
	
	/**
	 * Fixed type. Can't have anything else.
	 */
    public void setType(TypeAttribute type) {
        // Ignores the requested type. Forcing the formatter class also fixes the extension to
        // .xml.
        setClassname("com.peldaria.ivy.IvyResultFormatter");
    }
    
    /**
     * Not going to change it to something else. So may as well fix the extension.
     */
    public void setClassname(String classname) {
    	super.setClassname(classname);
    	setExtension(".xml");
    }

}
