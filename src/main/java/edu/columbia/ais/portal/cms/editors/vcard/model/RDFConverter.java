/*
 * Converts a vCard between its in-memory form (a VCard holding VCardObject entries) and a Jena RDF
 * graph built with the CUVCARD vocabulary. addRDF walks the card's objects and hangs one new node
 * per entry off a given card resource. addParameters writes each entry's parameters, and
 * addDateToResource splits dates into Date and Time nodes. RDFToVCard walks the card resource's
 * statements the other way, dispatching on the predicate, with getRDFParameters and
 * getDateFromResource undoing those steps. removeAllVCards uses the shared VCardSelector, together
 * with VCardSubSelector, to find and delete every vCard statement in a model.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.vocabulary.CUVCARD;

import java.util.Calendar;
import java.util.Date;

public class RDFConverter {

	/**
	 * Shared by every call: both selector classes keep no state between tests, apart from the
	 * object node set when a VCardSubSelector is built.
	 */
	protected static Selector selector = new VCardSelector();
	
	/**
	 * Removes statements from the whole model, not from one card. It first collects every match
	 * into an array and only then removes them, so the model is not changed while its statement
	 * iterator is still open.
	 */
	public static void removeAllVCards(Model model) {
		// Starts empty and grows by one element for each match through add, so no matches means
		// the removal loop does nothing.
		Statement[] sts = new Statement[0];

		for(StmtIterator it = model.listStatements(selector); it.hasNext(); ) {
			sts = add(sts, it.nextStatement());
		}
		
		for(int i = 0; i < sts.length; i++) {
			sts[i].remove();
		}
	}
	
	/**
	 * Nothing already attached to cardRDF is removed: each call adds fresh blank nodes, so writing
	 * the same card twice leaves two copies of every entry.
	 */
	public static void vCardToRDF(VCard card, Resource cardRDF) {
		addRDF(card, cardRDF);
	}

	/**
	 * Keys are matched case-insensitively. TYPE writes one statement for each of its values, while
	 * VALUE, LANGUAGE and ENCODING each write the single value from getValue. Any other key that
	 * does not start with X- is not written at all.
	 */
	protected static void addParameters(Resource object, 
										VCardObjectParameters parameters) {
		
		Model model = object.getModel();
		String key;
		String[] keys = parameters.getKeys();
		
		for(int j = 0; j < keys.length; j++) {
			key = keys[j];
			
			if (key.equalsIgnoreCase("TYPE")) {
				String[] values = parameters.getValues(key);
				
				for(int i = 0; i < values.length; i++)
					object.addProperty(CUVCARD.type, values[i]);
			} else if (key.equalsIgnoreCase("VALUE")) {
				object.addProperty(CUVCARD.value, parameters.getValue(key));
			} else if (key.equalsIgnoreCase("LANGUAGE")) {
				object.addProperty(CUVCARD.language, parameters.getValue(key));
			} else if (key.equalsIgnoreCase("ENCODING")) {
				object.addProperty(CUVCARD.encoding, parameters.getValue(key));
			} else if (key.toUpperCase().startsWith("X-")) {
				Resource xr = model.createResource();
				xr.addProperty(CUVCARD.xname, key);
				xr.addProperty(CUVCARD.text, parameters.getValue(key));
			    object.addProperty(CUVCARD.X_parameter, xr);
			}
		}
	}

	/**
	 * An unordered list becomes an RDF Bag, with one member for each list element. A list with no
	 * elements gives an empty Bag.
	 */
	protected static Bag getContainer(VCardUnstructuredList list, 
									   Model model) {
		Bag bag = model.createBag();
		
		for(int x = 0; x < list.list.length; x++) 
			bag.add(list.list[x]);

		return bag;
	}

	/**
	 * A structured list becomes an RDF Seq, so element order (for example an organization followed
	 * by its units) is kept on the way back through RDFToVCard.
	 */
	protected static Seq getContainer(VCardStructuredList list, 
									   Model model) {
		Seq seq = model.createSeq();
		
		for(int x = 0; x < list.list.length; x++) 
			seq.add(list.list[x]);

		return seq;
	}
	
	/**
	 * Fields are read in the JVM's default time zone. Calendar months run from zero, so March (2)
	 * is stored as month 3.
	 */
	protected static void addDateToResource(Date date, Resource resource) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Model model = resource.getModel();
		Resource d = model.createResource();
		resource.addProperty(CUVCARD.Date, d);
		d.addProperty(CUVCARD.year, cal.get(Calendar.YEAR));
		d.addProperty(CUVCARD.month, cal.get(Calendar.MONTH)+1);
		d.addProperty(CUVCARD.day, cal.get(Calendar.DAY_OF_MONTH));
		
		// A Time node is written only when hour, minute or second is non-zero. So 00:00:30 gets
		// one, but exactly midnight does not, and milliseconds are never stored.
		if (cal.get(Calendar.HOUR_OF_DAY) > 0 ||
			cal.get(Calendar.MINUTE) > 0 ||
		  	cal.get(Calendar.SECOND) > 0) {
			Resource t = model.createResource();
			resource.addProperty(CUVCARD.Time, t);
			t.addProperty(CUVCARD.hour, cal.get(Calendar.HOUR_OF_DAY));
			t.addProperty(CUVCARD.minute, cal.get(Calendar.MINUTE));
			t.addProperty(CUVCARD.second, cal.get(Calendar.SECOND));
		}
	}
		
	protected static Date getDateFromResource(Resource resource) {
		Calendar cal = Calendar.getInstance();
		// Cleared so that no field (half of day, milliseconds) is left from the current clock.
		cal.clear();
		// Expects the layout written by addDateToResource: a Date node carrying year, month and
		// day.
		Resource dt = resource.getProperty(CUVCARD.Date).getResource();
		cal.set(Calendar.YEAR, dt.getProperty(CUVCARD.year).getInt());
		// Undoes the +1 from addDateToResource, so a stored month of 3 is set as Calendar month 2
		// (March).
		cal.set(Calendar.MONTH, dt.getProperty(CUVCARD.month).getInt()-1);
		cal.set(Calendar.DAY_OF_MONTH, dt.getProperty(CUVCARD.day).getInt());
		
		if (resource.hasProperty(CUVCARD.Time)) {
			Resource tm = resource.getProperty(CUVCARD.Time).getResource();
			cal.set(Calendar.HOUR_OF_DAY, tm.getProperty(CUVCARD.hour).getInt());
			cal.set(Calendar.MINUTE, tm.getProperty(CUVCARD.minute).getInt());
			cal.set(Calendar.SECOND, tm.getProperty(CUVCARD.second).getInt());
		} else {
			// When no Time node exists, the date reads back as midnight. For example, a date
			// written at 00:00:00 round-trips unchanged.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
		}

		return cal.getTime();
	}
	
	/**
	 * Each entry is matched against the types in turn, and only the first matching branch runs.
	 * Most branches create a blank node, link it from person, add parameters, then add the value.
	 * Types with no branch of their own fall into the final X_OBJECT branch.
	 */
	protected static void addRDF(VCard card, Resource person) {
		Model model = person.getModel();		
		VCardObject[] objects = card.getObjects();
		
		for(int i = 0; i < objects.length; i++) {
			VCardObject object = objects[i];
			
            if (object.isType("FN")) {
                Resource fr = model.createResource();
                person.addProperty(CUVCARD.FN, fr);
                fr.addProperty(CUVCARD.text, object.toString());
                addParameters(fr, object.getParameters());
                
            } else if (object.isType("ADR")) {
                VCardAdr adr = (VCardAdr) object;
                Resource ar = model.createResource();
                person.addProperty(CUVCARD.ADR, ar);
                addParameters(ar, adr.getParameters());
                ar.addProperty(CUVCARD.poBox, adr.poBox);
                ar.addProperty(CUVCARD.extendedAddress, adr.extendedAddress);
                ar.addProperty(CUVCARD.streetAddress, adr.streetAddress);
                ar.addProperty(CUVCARD.locality, adr.locality);
                ar.addProperty(CUVCARD.region, adr.region);
                ar.addProperty(CUVCARD.postalCode, adr.postalCode);
                ar.addProperty(CUVCARD.countryName, adr.countryName);
                // The whole address string is stored as well. RDFToVCard reads back only the
                // separate components and ignores this value.
                ar.addProperty(RDF.value, adr.toString());
	            
            } else if (object.isType("N")) {
                VCardN n = (VCardN) object;
                Resource nr = person.getModel().createResource();

                person.addProperty(CUVCARD.N, nr);
                addParameters(nr, n.getParameters());

                // Writes one statement for each array element. An RDF graph keeps no order among
                // repeated properties, so the order of several names in one component may not
                // survive a round trip.
                for(int x = 0; x < n.familyName.length; x++) 
                    nr.addProperty(CUVCARD.familyName, n.familyName[x]);
                
                for(int x = 0; x < n.givenName.length; x++) 
                    nr.addProperty(CUVCARD.givenName, n.givenName[x]);
                
                for(int x = 0; x < n.additionalNames.length; x++) 
                    nr.addProperty(CUVCARD.additionalName, n.additionalNames[x]);
                    
                for(int x = 0; x < n.honorificSuffixes.length; x++) 
                    nr.addProperty(CUVCARD.honorificSuffix, n.honorificSuffixes[x]);
                
                for(int x = 0; x < n.honorificPrefixes.length; x++) 
                    nr.addProperty(CUVCARD.honorificPrefix, n.honorificPrefixes[x]);
                
            } else if (object.isType("NICKNAME")) {
                // The Bag is linked directly, with no intermediate node, so the list's parameters
                // are not written. The same holds for ORG and CATEGORIES.
                person.addProperty(CUVCARD.NICKNAME, getContainer((VCardUnstructuredList) object, model));
	            
            } else if (object.isType("BDAY")) {
                VCardDate vdate = (VCardDate) object;
                Resource b = model.createResource();
                person.addProperty(CUVCARD.BDAY, b);
                addParameters(b, vdate.getParameters());

                // A date that is held only as text (date is null) is stored as text. Otherwise it
                // is split into Date and Time nodes.
                if (vdate.date == null) b.addProperty(CUVCARD.text, vdate.toString());
                else addDateToResource(vdate.date, b);
                
            } else if (object.isType("PHOTO")) {
                Resource pr = model.createResource();
                person.addProperty(CUVCARD.PHOTO, pr);
                addParameters(pr, object.getParameters());
                
                // ENCODING=b is checked before VALUE=uri, so an entry with both is stored as
                // binary. An entry with neither keeps only its parameters and no value.
                if (object.getParameters().hasValue("ENCODING", 
													"b")) 
					pr.addProperty(CUVCARD.binary, object.toString());
                else if (object.getParameters().hasValue("VALUE", "uri"))
                    pr.addProperty(CUVCARD.uri, object.toString());
	            
            } else if (object.isType("LABEL")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.LABEL, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("TEL")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.TEL, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.phoneNumber, object.toString());
	            
            } else if (object.isType("EMAIL")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.EMAIL, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("MAILER")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.MAILER, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("TZ")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.TZ, lr);
                addParameters(lr, object.getParameters());
                // VALUE=text selects the text property; any other time zone is stored as a UTC
                // offset. RDFToVCard makes the same choice from the restored VALUE parameter.
                if (object.getParameters().hasValue("VALUE", "text"))
                    lr.addProperty(CUVCARD.text, object.toString());
                else lr.addProperty(CUVCARD.utcOffset, object.toString());
            } else if (object.isType("GEO")) {
                // No parameters are written for GEO. The coordinates are stored as numeric
                // literals, which RDFToVCard reads back with getDouble.
                VCardGeo geo = (VCardGeo) object;
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.GEO, lr);                
                lr.addProperty(CUVCARD.latitude, geo.latitude);
                lr.addProperty(CUVCARD.longitude, geo.longitude);
	            
            } else if (object.isType("TITLE")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.TITLE, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("ROLE")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.ROLE, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("LOGO")) {
                Resource pr = model.createResource();
                person.addProperty(CUVCARD.LOGO, pr);                
                addParameters(pr, object.getParameters());
                if (object.getParameters().hasValue("ENCODING", "b"))
					pr.addProperty(CUVCARD.binary, object.toString());
                else if (object.getParameters().hasValue("VALUE", "uri"))
                    pr.addProperty(CUVCARD.uri, object.toString());
                
            } else if (object.isType("AGENT")) {
                Resource ar = model.createResource();
                person.addProperty(CUVCARD.AGENT, ar);

    			// The uri and text forms keep the agent's string value. Any other agent is cast to
    			// VCard, and its entries are written recursively onto the agent node, with no
    			// parameters of their own.
    			if (object.getParameters().hasValue("VALUE", "uri")) 
	    			ar.addProperty(CUVCARD.uri, object.toString());
				else if (object.getParameters().hasValue("VALUE", "text"))
					ar.addProperty(CUVCARD.text, object.toString());
				else 
                    addRDF((VCard) object, ar);
	            
            } else if (object.isType("ORG")) {
                // A Seq is used so the order of the organization's parts is preserved.
                person.addProperty(CUVCARD.ORG, getContainer((VCardStructuredList) object, model));
				
            } else if (object.isType("CATEGORIES")) {
                person.addProperty(CUVCARD.CATEGORIES, getContainer((VCardUnstructuredList) object, model));
				
            } else if (object.isType("NOTE")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.NOTE, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("PRODID")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.PRODID, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("REV")) {
                VCardDate vdate = (VCardDate) object;
                Resource b = model.createResource();
                person.addProperty(CUVCARD.REV, b);
                addParameters(b, vdate.getParameters());
                
                if (vdate.date == null) b.addProperty(CUVCARD.text, vdate.toString());
                else addDateToResource(vdate.date, b);
                
            } else if (object.isType("SORT-STRING")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.SORT_STRING, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());	            
	            
            } else if (object.isType("SOUND")) {
                Resource pr = model.createResource();
                person.addProperty(CUVCARD.SOUND, pr);                
                addParameters(pr, object.getParameters());
                if (object.getParameters().hasValue("ENCODING", "b"))
					pr.addProperty(CUVCARD.binary, object.toString());
                else if (object.getParameters().hasValue("VALUE", "uri"))
					pr.addProperty(CUVCARD.uri, object.toString());
				
            } else if (object.isType("UID")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.UID, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("URL")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.URL, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.uri, object.toString());
	            
            } else if (object.isType("CLASS")) {
                Resource lr = model.createResource();
                person.addProperty(CUVCARD.CLASS, lr);
                addParameters(lr, object.getParameters());
                lr.addProperty(CUVCARD.text, object.toString());
	            
            } else if (object.isType("KEY")) {
                Resource pr = model.createResource();
                person.addProperty(CUVCARD.KEY, pr);
                addParameters(pr, object.getParameters());
                // Binary encoding wins over VALUE=text. A key with neither keeps only its
                // parameters.
                if (object.getParameters().hasValue("ENCODING", "b"))
					pr.addProperty(CUVCARD.binary, object.toString());
                else if (object.getParameters().hasValue("VALUE", "text"))
					pr.addProperty(CUVCARD.text, object.toString());
					
            } else {
                // Unknown types keep their type name in xname, so RDFToVCard can recreate an entry
                // with the same name.
                Resource xr = model.createResource();
                person.addProperty(CUVCARD.X_OBJECT, xr);
                addParameters(xr, object.getParameters());
                xr.addProperty(CUVCARD.xname, object.getType());
                xr.addProperty(CUVCARD.text, object.toString());
            }
        }
    }    
	
	public static VCard RDFToVCard(Resource rdfvcard) throws CMSException {
		VCard card = new VCard();
		Property prop;
		Resource object;
		
		// Walks every statement on the card resource. Predicates with no matching branch, such as
		// rdf:type, are skipped.
		for(StmtIterator it = rdfvcard.listProperties(); it.hasNext(); ) {
			Statement st = it.nextStatement();
			prop = st.getPredicate();
			object = st.getResource();       

			if (prop.equals(CUVCARD.FN)) {
				VCardObject fn = card.newObject("FN");
				getRDFParameters(object, fn.getParameters());
				fn.setValue(object.getProperty(CUVCARD.text).getString());
			} else if (prop.equals(CUVCARD.ADR)) {
				VCardAdr adr = card.newAdr();
				getRDFParameters(object, adr.getParameters());
				adr.poBox = object.getProperty(CUVCARD.poBox).getString();
				adr.extendedAddress = object.getProperty(CUVCARD.extendedAddress).getString();
				adr.streetAddress = object.getProperty(CUVCARD.streetAddress).getString();
				adr.locality = object.getProperty(CUVCARD.locality).getString();
				adr.region = object.getProperty(CUVCARD.region).getString();
				adr.postalCode = object.getProperty(CUVCARD.postalCode).getString();
				adr.countryName = object.getProperty(CUVCARD.countryName).getString();
				
			} else if (prop.equals(CUVCARD.N)) {
				// N goes through getN rather than newObject, and each component below appends to
				// the array it already holds.
				VCardN n = card.getN();
				getRDFParameters(object, n.getParameters());
				
				// Each value is appended through VCardN.add, one statement at a time, in whatever
				// order the graph lists them.
				for(StmtIterator sit = object.listProperties(CUVCARD.familyName); sit.hasNext(); )
					n.familyName = VCardN.add(n.familyName, sit.nextStatement().getString());
				
				for(StmtIterator sit = object.listProperties(CUVCARD.givenName); sit.hasNext(); )
					n.givenName = VCardN.add(n.givenName, sit.nextStatement().getString());
				
				for(StmtIterator sit = object.listProperties(CUVCARD.additionalName); sit.hasNext(); )
					n.additionalNames = VCardN.add(n.additionalNames, sit.nextStatement().getString());
				
				for(StmtIterator sit = object.listProperties(CUVCARD.honorificSuffix); sit.hasNext(); )
					n.honorificSuffixes = VCardN.add(n.honorificSuffixes, sit.nextStatement().getString());
				
				for(StmtIterator sit = object.listProperties(CUVCARD.honorificPrefix); sit.hasNext(); )
					n.honorificPrefixes = VCardN.add(n.honorificPrefixes, sit.nextStatement().getString());
				
			} else if (prop.equals(CUVCARD.NICKNAME)) {
				VCardUnstructuredList nick = (VCardUnstructuredList) card.newObject("NICKNAME");
				
				// The statement's object is read as a Bag, matching getContainer. No parameters
				// are restored for list entries.
				Bag bag = st.getBag();
				
				for(NodeIterator ni = bag.iterator(); ni.hasNext(); ) {
					RDFNode node = ni.nextNode();
					nick.list = VCardUnstructuredList.add(nick.list, node.toString());
				}
				
			} else if (prop.equals(CUVCARD.PHOTO)) {
				// A photo node with neither binary nor uri creates no PHOTO entry, so any
				// parameters it holds are dropped. LOGO, SOUND and KEY instead create an empty
				// entry.
				VCardObject photo = null;
				
				// Binary data goes through getBinary, and a uri goes through newObject, mirroring
				// the ENCODING/VALUE choice in addRDF.
				if (object.hasProperty(CUVCARD.binary)) {
					VCardBinary bin = card.getBinary("PHOTO");
					photo = bin;
					bin.setValue(object.getProperty(CUVCARD.binary).getString());
					getRDFParameters(object, photo.getParameters());
				} else if (object.hasProperty(CUVCARD.uri)) {
					photo = card.newObject("PHOTO");
					photo.setValue(object.getProperty(CUVCARD.uri).getString());
					getRDFParameters(object, photo.getParameters());
				}
				
			} else if (prop.equals(CUVCARD.BDAY)) {
				// A text value takes precedence. Only a node without text is read as a structured
				// Date/Time.
				VCardDate bday = (VCardDate) card.newObject("BDAY");
				
				if (object.hasProperty(CUVCARD.text))
					bday.setValue(object.getProperty(CUVCARD.text).getString());
				else {
					bday.setDate(getDateFromResource(object));
				}                	
				
				// Parameters are read after the value here. TZ below needs the reverse order.
				getRDFParameters(object, bday.getParameters());
				
			} else if (prop.equals(CUVCARD.LABEL)) {	
				VCardObject ln = card.newObject("LABEL");
				getRDFParameters(object, ln.getParameters());
				ln.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.TEL)) {	
				VCardObject ln = card.newObject("TEL");
				getRDFParameters(object, ln.getParameters());
				ln.setValue(object.getProperty(CUVCARD.phoneNumber).getString());

			} else if (prop.equals(CUVCARD.EMAIL)) {	
				VCardObject o = card.newObject("EMAIL");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.MAILER)) {	
				VCardObject mn = card.newObject("MAILER");
				getRDFParameters(object, mn.getParameters());
				mn.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.TZ)) {	
				VCardObject mn = card.newObject("TZ");
				// Parameters must be restored before the branch below, because the VALUE parameter
				// decides whether text or utcOffset is read.
				getRDFParameters(object, mn.getParameters());
				
				if (mn.getParameters().hasValue("VALUE", "text"))
					mn.setValue(object.getProperty(CUVCARD.text).getString());
				else mn.setValue(object.getProperty(CUVCARD.utcOffset).getString());

			} else if (prop.equals(CUVCARD.GEO)) {	
				VCardGeo geo = (VCardGeo) card.newObject("GEO");
				getRDFParameters(object, geo.getParameters());
				geo.latitude = object.getProperty(CUVCARD.latitude).getDouble();
				geo.longitude = object.getProperty(CUVCARD.longitude).getDouble();

			} else if (prop.equals(CUVCARD.TITLE)) {	
				VCardObject o = card.newObject("TITLE");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.ROLE)) {	
				VCardObject o = card.newObject("ROLE");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.LOGO)) {	
				VCardObject logo = null;

				if (object.hasProperty(CUVCARD.binary)) {
					VCardBinary bin = card.getBinary("LOGO");
					logo = bin;
					bin.setValue(object.getProperty(CUVCARD.binary).getString());
				} else if (object.hasProperty(CUVCARD.uri)) {
					logo = card.newObject("LOGO");
					logo.setValue(object.getProperty(CUVCARD.uri).getString());
				} else {
					// Stored with its parameters only (see addRDF), it keeps them and has no value.
					logo = card.newObject("LOGO");
				}
				
				getRDFParameters(object, logo.getParameters());

			} else if (prop.equals(CUVCARD.AGENT)) {	
				// An agent stored as a uri or a text (see addRDF) comes back as that value with its
				// VALUE parameter; any other agent node is read as a nested vCard through the same method.
				if (object.hasProperty(CUVCARD.uri) || object.hasProperty(CUVCARD.text)) {
					VCardObject agent = card.newObject("AGENT");
					agent.getParameters().set("VALUE", object.hasProperty(CUVCARD.uri) ? "uri" : "text");
					// When a node carries both properties, uri is preferred, matching the
					// parameter set on the line above.
					agent.setValue(object.getProperty(object.hasProperty(CUVCARD.uri) ? CUVCARD.uri : CUVCARD.text).getString());
				} else {
					VCard agent = RDFToVCard(object);
					card.setObject(agent, true);
				}

			} else if (prop.equals(CUVCARD.ORG)) {	
				VCardStructuredList org = (VCardStructuredList) card.newObject("ORG");
				
				// The object is read as a Seq, so members come back in stored order.
				Seq seq = st.getSeq();

				for(NodeIterator ni = seq.iterator(); ni.hasNext(); ) {
					RDFNode node = ni.nextNode();
					org.list = VCardStructuredList.add(org.list, node.toString());
				}

			} else if (prop.equals(CUVCARD.CATEGORIES)) {	
				VCardUnstructuredList cats = (VCardUnstructuredList) card.newObject("CATEGORIES");
				
				Bag bag = st.getBag();
				
				for(NodeIterator ni = bag.iterator(); ni.hasNext(); ) {
					RDFNode node = ni.nextNode();
					cats.list = VCardUnstructuredList.add(cats.list, node.toString());
				}

			} else if (prop.equals(CUVCARD.NOTE)) {	
				VCardObject o = card.newObject("NOTE");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.PRODID)) {	
				VCardObject o = card.newObject("PRODID");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.REV)) {	
				VCardDate rev = (VCardDate) card.newObject("REV");

				if (object.hasProperty(CUVCARD.text))
					rev.setValue(object.getProperty(CUVCARD.text).getString());
				else {
					rev.setDate(getDateFromResource(object));
				}                	

				getRDFParameters(object, rev.getParameters());

			} else if (prop.equals(CUVCARD.SORT_STRING)) {	
				VCardObject o = card.newObject("SORT-STRING");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.SOUND)) {	
				VCardObject sound = null;
				if (object.hasProperty(CUVCARD.binary)) {
					VCardBinary bin = card.getBinary("SOUND");
					sound = bin;
					bin.setValue(object.getProperty(CUVCARD.binary).getString());
				} else if (object.hasProperty(CUVCARD.uri)) {
					sound = card.newObject("SOUND");
					sound.setValue(object.getProperty(CUVCARD.uri).getString());
				} else {
					sound = card.newObject("SOUND");
				}
							
				getRDFParameters(object, sound.getParameters());

			} else if (prop.equals(CUVCARD.UID)) {	
				VCardObject o = card.newObject("UID");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());

			} else if (prop.equals(CUVCARD.URL)) {	
				VCardObject ln = card.newObject("URL");
				getRDFParameters(object, ln.getParameters());
				ln.setValue(object.getProperty(CUVCARD.uri).getString());

			} else if (prop.equals(CUVCARD.CLASS)) {	
				VCardObject o = card.newObject("CLASS");
				getRDFParameters(object, o.getParameters());
				o.setValue(object.getProperty(CUVCARD.text).getString());
				
			} else if (prop.equals(CUVCARD.KEY)) {	
				VCardObject key = null;
				
				if (object.hasProperty(CUVCARD.binary)) {
					VCardBinary bin = card.getBinary("KEY");
					key = bin;
					bin.setValue(object.getProperty(CUVCARD.binary).getString());
				} else if (object.hasProperty(CUVCARD.text)) {
					key = card.newObject("KEY");
					key.setValue(object.getProperty(CUVCARD.text).getString());
				} else {
					key = card.newObject("KEY");
				}
							
				getRDFParameters(object, key.getParameters());

			} else if (prop.equals(CUVCARD.X_OBJECT)) {
				// The entry's type is taken from xname. For example, a node with xname "X-FOO"
				// becomes an X-FOO entry.
				VCardObject x = card.newObject(object.getProperty(CUVCARD.xname).getString());
				getRDFParameters(object, x.getParameters());
				x.setValue(object.getProperty(CUVCARD.text).getString());
			}
		}

        return card;
	}
	
	/**
	 * The inverse of addParameters. TYPE is added once per stored value, so several types all come
	 * back.
	 */
	protected static void getRDFParameters(Resource resource, 
										   VCardObjectParameters parms) {
		StmtIterator it;

		for (it = resource.listProperties(CUVCARD.type); it.hasNext(); ) 
			parms.add("TYPE", it.nextStatement().getString());

		// set is called for each stored value, so if several exist, the last one listed is the one
		// applied last.
		it = resource.listProperties(CUVCARD.language);
		while(it.hasNext())
			parms.set("LANGUAGE", it.nextStatement().getString());

		it = resource.listProperties(CUVCARD.value);
		while(it.hasNext())
			parms.set("VALUE", it.nextStatement().getString());

		it = resource.listProperties(CUVCARD.encoding);
		while(it.hasNext())
			parms.set("ENCODING", it.nextStatement().getString());

		// Each extension parameter node gives its name from xname and its value from text, which
		// are added under that name.
		it = resource.listProperties(CUVCARD.X_parameter);
		while(it.hasNext()) {
			Resource xp = it.nextStatement().getResource();
			parms.add(xp.getProperty(CUVCARD.xname).getString(), 
					  xp.getProperty(CUVCARD.text).getString());
		}
	}

	/**
	 * Returns a new array one longer, with st at the end. For example, a length-2 array gives a
	 * length-3 array with st at index 2; the input is left unchanged.
	 */
	private static Statement[] add(Statement[] array, Statement st) {
        Statement[] na = new Statement[array.length+1];
        System.arraycopy(array, 0, na, 0, array.length);
        na[array.length] = st;
        return na;
    }	

	/**
	 * Finds statements whose subject or predicate lies in the vCard namespace. Jena narrows the
	 * search by the object node given here, then filters the candidates with test, because
	 * isSimple is false.
	 */
	protected static class VCardSubSelector implements Selector {

		protected RDFNode object;

		protected VCardSubSelector(RDFNode object) {
			this.object = object;
		}
			
		public boolean test(Statement statement) {
			// A subject with no namespace, such as a blank node, fails the first check. The
			// statement can then still match on its predicate.
			if ((statement.getSubject().getNameSpace() != null &&
				 statement.getSubject().getNameSpace().equals(CUVCARD.NAMESPACE)) ||
				(statement.getPredicate().getNameSpace() != null
				 && statement.getPredicate().getNameSpace().equals(CUVCARD.NAMESPACE)))
				return true;
			return false;
		}

		public Resource getSubject() {
			return null;
		}

		public Property getPredicate() {
			return null;
		}

		public RDFNode getObject() {
			return object;
		}

		public boolean isSimple() {
			return false;
		}
	}

	// Matches statements that belong to a vCard: vCard predicates, vCard subjects,
	// or subjects that are the object of vCard statements.
	protected static class VCardSelector implements Selector {

		/**
		 * Tested on every statement of the model, since all three getters return null.
		 */
		public boolean test(Statement statement) {
			
			// Matches a statement whose predicate is a vCard term, or whose subject is typed as a
			// vCard. The second case catches the card's own rdf:type and other statements on the
			// card resource.
			if (statement.getPredicate()
						 .getNameSpace().equals(CUVCARD.NAMESPACE) ||
				statement.getSubject().hasProperty(RDF.type, 
												   CUVCARD.VCARD)) 
				return true;
			else {
				// Otherwise, the statement matches when its subject is the object of some vCard
				// statement. This catches the contents of a Bag or Seq hung off NICKNAME or ORG.
				// The check looks only one level up and runs a separate search for each statement
				// tested.
				StmtIterator st = statement.getModel().listStatements(new VCardSubSelector(statement.getSubject()));
				
				if (st.hasNext()) return true;
			}
			
			return false;
		}

		public Resource getSubject() {
			return null;
		}

		public Property getPredicate() {
			return null;
		}

		public RDFNode getObject() {
			return null;
		}

		public boolean isSimple() {
			return false;
		}
	}
}
