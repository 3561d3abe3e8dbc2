/*
 * Stores a comma-separated vCard value as a list. setValue splits the raw text on commas and
 * unescapes each piece, and getRFC2426Value escapes each item and joins them again with commas. A
 * null or blank value leaves list unchanged.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

public class VCardUnstructuredList extends VCardObject {

    protected String[] list = emptyArray;
    
    public VCardUnstructuredList(String type, VCardObjectParameters parms, String value) {
        super(type, parms, value);
        // Field initializers run only after super returns, so list is filled here rather than
        // being left at emptyArray.
        setValue(value);
    }

    public String[] getList() {
        return list;
    }
    
    public void setList(String[] list) {
        this.list = list;
    }
    
    @Override
    public void setValue(String value) {
        super.setValue(value);
        if(value != null && value.trim().length() > 0) {
            list = split(value, ',');
            for(int i = 0; i < list.length; i++)
                list[i] = unescape(list[i]);
        }
    }

    @Override
    protected String getRFC2426Value() {
        String[] escaped = new String[list.length];
        for(int i = 0; i < list.length; i++) {
            escaped[i] = escape(list[i]);
        }
        return join(escaped, 0, ',', list.length);
    }

}
