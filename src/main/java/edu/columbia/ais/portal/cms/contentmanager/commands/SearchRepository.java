/*
 * Runs a Lucene query over the repository index for the searchField and searchTerm parameters, and
 * hands the hits to the session model. Results are restricted to documents whose date field falls
 * within a range. The range defaults to everything up to now; a start or end date applies only
 * when all three of its year, month and date parameters parse.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.vocabulary.CUFS;
import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

import java.util.Calendar;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.DateFilter;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class SearchRepository implements ICommand {
    public void execute(CMSessionData session) throws Exception {
        String field = session.runtimeData.getParameter("searchField");
        String term = session.runtimeData.getParameter("searchTerm");

        // Default range runs from epoch 0 to the current time.
        long begin = 0,
                end = System.currentTimeMillis();

        // A missing or non-numeric part makes the whole start date be ignored, leaving begin at 0.
        try {
            int yr = Integer.parseInt(session.runtimeData.getParameter("startYear"));
            int mo = Integer.parseInt(session.runtimeData.getParameter("startMonth"));
            int dt = Integer.parseInt(session.runtimeData.getParameter("startDate"));
            Calendar calendar = Calendar.getInstance();
            // Calendar months count from zero, so startMonth 0 means January. The hour, minute and
            // second keep the current time of day from getInstance.
            calendar.set(yr, mo, dt);
            begin = calendar.getTime().getTime();
        } catch (Exception e) {
            //ignore
        }

        // As with the start date, any unparsable part leaves end at the current time.
        try {
            int yr = Integer.parseInt(session.runtimeData.getParameter("endYear"));
            int mo = Integer.parseInt(session.runtimeData.getParameter("endMonth"));
            int dt = Integer.parseInt(session.runtimeData.getParameter("endDate"));
            Calendar calendar = Calendar.getInstance();
            calendar.set(yr, mo, dt);
            end = calendar.getTime().getTime();
        } catch (Exception e) {
            //ignore
        }

        IndexSearcher searcher = session.repository.getIndexSearcher();
        // DateFilter keeps only documents whose date field, named by CUFS.date, lies between begin
        // and end.
        Filter dfilter = new DateFilter(CUFS.date.toString(), begin, end);
        // The term is parsed with field as the default search field, using StandardAnalyzer for
        // tokenizing.
        Query query = QueryParser.parse(term, field, new StandardAnalyzer());
        Hits hits = searcher.search(query, dfilter);
        CMModel.setSearchResults(field, term, hits, session);
    }
}
