/*
 * Builds schemas from a location, choosing the reader by the file suffix.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import edu.columbia.ais.portal.cms.Resolver;

public class XmlSchemaFactory {
    
    private static XmlSchemaFactory _instance;
    
    
    protected XmlSchemaFactory() {
        super();
    }
    
    protected static synchronized XmlSchemaFactory instance() {
        if (_instance == null) {
            _instance = new XmlSchemaFactory();
        }
        return _instance;
    }
    
    public static XmlSchema getSchema(String location, Resolver resolver) throws Exception {
        XmlSchema xs = null;
        
        /*
         * Only DTDs are handled; other locations yield null.
         */
        if (location.endsWith(".dtd")) {
            // Each call reads the DTD anew through DTDReader with the given resolver, and nothing
            // is cached. The suffix test is case-sensitive, so a name ending in .DTD yields null.
            xs = (new DTDReader(location, resolver)).getSchema();
        }
        return xs;
    }
    

}
