/*
 * Describes one attribute of an element with DTD-style use keywords, a type code, a default value
 * and an optional list of permitted values. The use starts as the implied keyword, and setUse
 * accepts only the three keyword constants.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import org.jasig.portal.services.LogService;

public class XmlSchemaElementAttribute {
    
    public static final String IMPLIED = "#IMPLIED";
    public static final String REQUIRED = "#REQUIRED";
    public static final String FIXED = "#FIXED";
    
    public static final int CDATA_TYPE = 1;
    public static final int LIST_TYPE = 2;
    public static final int ID_TYPE = 3;

    protected String name;
    protected String elementName;
    protected String defaultValue;
    protected String[] list;
    protected String use;
    /**
     * Stays 0, which matches none of the type codes, until setType is called.
     */
    protected int type;
    
    public XmlSchemaElementAttribute(String name) {
        super();
        this.name = name;
        this.use = "#IMPLIED";
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return this.type;
    }
    
    public void setUse(String use) {
        if ( 
			XmlSchemaElementAttribute.IMPLIED.equals(use)
			|| XmlSchemaElementAttribute.REQUIRED.equals(use)
			|| XmlSchemaElementAttribute.FIXED.equals(use)
		) {
			// Any other value, null included, is logged as an error, and the previous use is kept.
			this.use = use;
		} else {
            LogService.instance().log(
                LogService.ERROR, 
                "XmlSchemaElementAttribute:: Attempt to set invalid use on attribute " +
                this.name + " of element " + this.elementName + " : " + use
            );			
		}
    }
    
    public String getUse() {
        return this.use;
    }
    
    public void setElementName(String element) {
        this.elementName = element;
    }
    
    public String getElementName() {
        return this.elementName;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }
    
    public String getDefaultValue() {
        return this.defaultValue;
    }
    
    public void setValueList(String[] values) {
        // Stores the array reference as given; getValueList returns that same array.
        this.list = values;
    }
    
    public String[] getValueList() {
        return this.list;
    }
    

}
