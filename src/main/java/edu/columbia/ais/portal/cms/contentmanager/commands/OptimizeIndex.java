/*
 * Optimizes the repository's Lucene search index when the user has Write permission at the root,
 * then sets a localized completion message as session feedback.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

import org.apache.lucene.index.IndexWriter;

public class OptimizeIndex implements ICommand {
    public void execute(CMSessionData session) throws Exception {
        if (session.hasPermission("Write", "/")) {
			IndexWriter writer = session.repository.getIndexWriter();
			try {
				writer.optimize();
			} catch (Exception e) {
				throw e;
			} finally {
				// The writer obtained above is closed whether or not optimize throws.
				writer.close();
			}
			session.feedback = session.localization.getString("OPTIMIZATION_COMPLETE");
        }
        else {
            throw new CMSException(7);
        }
    }
}
