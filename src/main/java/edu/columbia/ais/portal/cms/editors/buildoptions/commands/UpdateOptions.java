/*
 * Writes the submitted form back into the session's resource. It sets or clears the hidden and
 * replacement properties, then rebuilds the includes bag. Each numbered include row, plus the
 * include:new row, becomes a fresh blank resource with a location, data and metadata. Statements
 * touching old includes are removed first, then session.xml and the success feedback are
 * refreshed.
 */
package edu.columbia.ais.portal.cms.editors.buildoptions.commands;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.StatementImpl;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.buildoptions.SessionData;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

/**
 * Class UpdateOptions
 * 
 */
public class UpdateOptions implements ICommand {

	// constructor for class
	public UpdateOptions() {
	}

	/**
	 * Holds no state, so one instance is shared by every call.
	 */
	private static final Selector selector = new includeSelector();

	/**
	 * A null or blank string value removes the property if present. Any other value replaces the
	 * object of the statement getProperty returns, or adds a new statement.
	 */
	protected static void setProperty(Resource r, Property p, Object value) {
		if (value != null && !(value instanceof String && ((String)value).trim().equals("")))
			if (r.hasProperty(p))
				r.getProperty(p).changeObject(value);
			else
				r.addProperty(p, value);
		else if (r.hasProperty(p))
			r.getProperty(p).remove();
	}

	/**
	 * Returns a new array one element longer with st appended at the end.
	 */
	private static Statement[] addStatement(Statement st, Statement[] array) {
		Statement[] na = new Statement[array.length + 1];
		int i = 0;

		for (i = 0; i < array.length; ++i)
			na[i] = array[i];

		na[i] = st;

		return na;
	}

	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;

		setProperty(session.resource, CUCMS.hidden, session.runtimeData.getParameter("hidden"));
		setProperty(session.resource, CUCMS.replacement, session.runtimeData.getParameter("replaceWith"));

		Model model = session.resource.getModel();
		Bag includes = null;

		// An existing bag is reused; the removal below strips its membership statements, because
		// their objects are Include resources, so the bag starts empty.
		if (session.resource.hasProperty(CUCMS.includes)) {
			includes = session.resource.getProperty(CUCMS.includes).getBag();

			StmtIterator it = model.listStatements(selector);
			Statement[] stmts = new Statement[0];

			while (it.hasNext())
				stmts = addStatement(it.nextStatement(), stmts);

			it.close();

			// Removal waits until the iterator is closed, because changing the model while listing
			// its statements disturbs the iteration.
			for (int i = 0; i < stmts.length; ++i)
				model.remove(stmts[i]);
		} else {
			includes = model.createBag();
			session.resource.addProperty(CUCMS.includes, includes);
		}

		int rows = 0;

		// Counts only unbroken numbering from 1; with include:1 and include:2 present and
		// include:3 absent, rows is 2 and any include:4 is ignored.
		while (session.runtimeData.getParameter("include:" + (rows + 1)) != null)
			rows++;

		// the rows in the page's order: the numbered ones as the bag orders them, the new row last
		for (int row = 1; row <= rows + 1; row++) {
			// The last pass, row = rows + 1, reads the include:new field.
			String name = "include:" + (row <= rows ? String.valueOf(row) : "new");

			String value = session.runtimeData.getParameter(name);

			// A blank location drops the row, which is how the form deletes an include.
			if (value != null && !value.trim().equals("")) {
				// Strips the 8-character "include:" prefix, giving "2" or "new", to find the
				// matching data and metadata fields.
				String id = name.substring(8);

				String data = session.runtimeData.getParameter("include_data:" + id);
				String metadata = session.runtimeData.getParameter("include_metadata:" + id);

				Resource include = model.createResource();

				setProperty(include, RDF.type, CUCMS.Include);
				setProperty(include, CUCMS.location, value);
				setProperty(include, CUCMS.data, data);
				setProperty(include, CUCMS.metadata, metadata);

				includes.add(include);
			}
		}

		// remove fake includes

		ResIterator ri = model.listSubjectsWithProperty(RDF.type, CUCMS.Include);

		while (ri.hasNext()) {
			Resource in = ri.nextResource();

			// Include-typed resources left outside the bag lose their type, so they no longer
			// count as includes.
			if (!includes.contains(in)) {
				model.remove(new StatementImpl(in, RDF.type, CUCMS.Include));
			}
		}

		// The property already exists here, so this re-sets it to the same bag.
		setProperty(session.resource, CUCMS.includes, includes);

		session.xml = DocumentFactory.getRDFDocument(session.resource, session.project.getResolver());
		session.feedback = session.localization.getString("UPDATE_SUCCESSFUL");
	}

	/**
	 * Matches a statement whose subject, or whose resource object, is typed as an Include.
	 * getResource throws on literal objects; the catch turns that into no match. Null getters and
	 * isSimple false make listStatements filter by test.
	 */
	private static class includeSelector implements Selector {
		public boolean test(Statement st) {
			if (st.getSubject().hasProperty(RDF.type, CUCMS.Include))
				return true;

			try {
				if (st.getResource().hasProperty(RDF.type, CUCMS.Include))
					return true;
			} catch (Exception e) {}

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
