/*
 * Builds the content manager's page for one user and runs that user's commands against a
 * CMSessionData that setStaticData creates and every other method reads, so setStaticData must
 * come first. setRuntimeData picks one action per request: replay a command queued behind a
 * mount-argument prompt, stop a publication, or run a named command through CommandFactory. It
 * then hands the request to the open editor channel. renderXML adds the editor page, report,
 * prompt and labels to the session model only for the length of one transform, using a stylesheet
 * compiled once for all instances. The download worker methods pass straight through to the open
 * editor.
 */
package edu.columbia.ais.portal.cms.contentmanager;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemMountArgument;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.contentmanager.commands.OpenFile;
import edu.columbia.ais.portal.cms.contentmanager.commands.OpenProject;
import edu.columbia.ais.portal.cms.contentmanager.commands.RemoveEdition;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.jasig.portal.ChannelRuntimeData;
import org.jasig.portal.ChannelStaticData;
import org.jasig.portal.IChannel;
import org.jasig.portal.IMimeResponse;
import org.jasig.portal.PortalEvent;
import org.jasig.portal.PortalException;
import org.jasig.portal.services.LogService;
import org.jasig.portal.utils.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;

/**
 * The content manager channel: one instance per user. A request runs the content manager command
 * its "CMCommand" parameter names, answers a prompt for mount arguments ("CMAnswer"), stops the
 * running publication request ("CMStop"), or else goes to the open editor.
 */
public class CContentManager implements IChannel, IMimeResponse {
    /**
     * A prompted mount argument's form field is ARGUMENT plus its index in the argument array, for
     * example "CMArg2"; renderXML writes these names and setRuntimeData reads them back.
     */
    public static final String COMMAND = "CMCommand", ANSWER = "CMAnswer", STOP = "CMStop", ARGUMENT = "CMArg";

    protected static final String bundleName = "edu.columbia.ais.portal.cms.locale.ContentManager";
    protected static final String stylesheetSet = "CContentManager.ssl";
    /**
     * Shared by all instances and filled lazily by getTemplates under the class lock.
     */
    protected static Templates templates;

    protected CMSessionData session;
    /**
     * The failure of this request's command, shown once.
     */
    protected String error;

    public void setStaticData(ChannelStaticData sd) throws PortalException {
        try {
            session = new CMSessionData();
            session.staticData = sd;
            session.locale = Locale.getDefault();
            session.localization = ResourceBundle.getBundle(bundleName, session.locale);
            // This key marks the user's locks and drafts, and renderXML also passes it to the
            // stylesheet as userKey.
            session.userLockKey = sd.getPerson().getEntityIdentifier().getKey();
            session.model = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The root element must exist before updateProjectDef, because every section is
            // created under the document element.
            session.model.appendChild(session.model.createElement("contentManager"));
            CMModel.updateProjectDef(session);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    public void setRuntimeData(ChannelRuntimeData rd) throws PortalException {
        // Stored first so that any command run below sees this request; the answer branch then
        // swaps in the runtime data that was queued with the command.
        session.runtimeData = rd;

        try {
            // An answer counts only while a prompt is pending; without one, the request falls
            // through to the stop and command checks.
            if (rd.getParameter(ANSWER) != null && session.promptForArg != null) {
                FileSystemMountArgument[] args = session.promptForArg.args;
                for (int i = 0; i < args.length; i++) {
                    // Only prompted arguments take a value from the request; the others keep the
                    // values they already have.
                    if (args[i].prompt) {
                        args[i].value = rd.getParameter(ARGUMENT + i);
                    }
                }

                // The command and its runtime data are read before clearQueue sets them to null.
                // The command then runs with the request that queued it, not with the answering
                // request.
                ICommand command = session.queuedCommand;
                session.runtimeData = session.queuedRuntime;
                clearQueue();
                runCommand(command);
            } else if (rd.getParameter(STOP) != null && session.publicationReport != null) {
                session.publicationReport.killRequest();
            } else if (rd.getParameter(COMMAND) != null) {
                // Any new command drops a pending prompt and its queued command.
                clearQueue();
                ICommand command = CommandFactory.getCommand(rd.getParameter(COMMAND));
                // a project chosen from the list opens in place of the open one, once no file is open
                if (command instanceof OpenProject && rd.getParameter("key") != null && session.file == null) {
                    session.project = null;
                    session.highlightPath = null;
                }
                // while a file is open, no other file opens and no edition is removed: it keeps its lock
                if (session.file == null || !(command instanceof OpenFile || command instanceof RemoveEdition)) {
                    // With a file open, an OpenFile or RemoveEdition command is skipped without
                    // any error; every other command runs.
                    runCommand(command);
                }
            }

            // the editor gets every request, and runs the ones that name an editor command
            if (session.editorChannel != null) {
                // The editor gets this request's rd even when the answer branch ran the queued
                // command with older runtime data.
                session.editorChannel.setRuntimeData(rd);
            }
        } catch (Exception e) {
            LogService.instance().log(LogService.ERROR, e);
            // For a PortalException that has a cause, the cause's message is shown instead of the
            // wrapper's; renderXML shows the message once and then clears it.
            Throwable t = e instanceof PortalException && e.getCause() != null ? e.getCause() : e;
            error = t.getMessage() != null ? t.getMessage() : t.toString();
        }
    }

    /**
     * While an editor is open, the session's file is the editor's result, so that a command
     * stores the edits.
     */
    protected void runCommand(ICommand command) throws Exception {
        if (session.editorChannel != null) {
            // Slot 0 of the editor's results is taken as the edited File and replaces
            // session.file, so the command acts on the current edits.
            session.file = (File) session.editorChannel.getResults()[0];
        }
        command.execute(session);
    }

    protected void clearQueue() {
        // The three fields are always cleared together, so no prompt stays behind without its
        // queued command.
        session.queuedCommand = null;
        session.queuedRuntime = null;
        session.promptForArg = null;
    }

    public void receiveEvent(PortalEvent ev) {
        if (session.editorChannel != null) {
            session.editorChannel.receiveEvent(ev);
        }
    }

    /**
     * Renders the model through the channel's stylesheet, with the open editor's page, the
     * publication report, the prompt for mount arguments and the labels added for the time of
     * the rendering.
     */
    public void renderXML(ContentHandler out) throws PortalException {
        Element root = session.model.getDocumentElement();
        // Fixed slots: 0 editor page, 1 report, 2 prompt, 3 labels. The finally block removes
        // whichever were added, so the stored model never keeps them between renders.
        Element[] added = new Element[4];

        try {
            if (session.editorChannel != null) {
                added[0] = session.model.createElement("editorPage");
                root.appendChild(added[0]);
                // The editor writes SAX events into an identity TransformerHandler whose DOMResult
                // places them under editorPage.
                TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
                th.setResult(new DOMResult(added[0]));
                session.editorChannel.renderXML(th);
            }

            // a finished report shows on one page, then goes
            RequestTracker report = session.publicationReport;
            boolean finished = report != null && report.isFinished();
            // Trace: the first render after a report finishes finds lastReport different, shows
            // the report marked finished and records it in lastReport. The next render finds the
            // same report, drops it from the session and shows nothing.
            if (finished && session.lastReport == report) {
                session.publicationReport = null;
                report = null;
            }
            if (report != null) {
                added[1] = getReport(report, finished);
                root.appendChild(added[1]);
                if (finished) {
                    session.lastReport = report;
                }
            }

            if (session.promptForArg != null) {
                added[2] = session.model.createElement("prompt");
                added[2].setAttribute("name", session.promptForArg.name);
                FileSystemMountArgument[] args = session.promptForArg.args;
                for (int i = 0; i < args.length; i++) {
                    if (args[i].prompt) {
                        Element a = session.model.createElement("argument");
                        // The index i counts over all arguments, not just prompted ones, so if
                        // arguments 0 and 2 are prompted the fields are CMArg0 and CMArg2.
                        a.setAttribute("name", ARGUMENT + i);
                        a.setAttribute("label", args[i].promptString);
                        a.setAttribute("type", args[i].formType);
                        added[2].appendChild(a);
                    }
                }
                root.appendChild(added[2]);
            }

            added[3] = session.model.createElement("labels");
            // Every key in the bundle becomes a label, so the stylesheet can look up any localized
            // text by key.
            Enumeration keys = session.localization.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Element l = session.model.createElement("label");
                l.setAttribute("key", key);
                l.appendChild(session.model.createTextNode(session.localization.getString(key)));
                added[3].appendChild(l);
            }
            root.appendChild(added[3]);

            Transformer t = getTemplates().newTransformer();
            // runtimeData is null only before the first setRuntimeData call, and "./" stands in
            // for the base URL then.
            t.setParameter("baseActionURL", session.runtimeData == null ? "./" : session.runtimeData.getBaseActionURL());
            t.setParameter("userKey", session.userLockKey);
            t.setParameter("activeEditor", String.valueOf(session.activeEditor));
            // True only while a report is shown and has not finished.
            t.setParameter("running", String.valueOf(report != null && !finished));
            if (session.editorChannel != null) {
                // Given only with an editor open, because the download worker methods need the
                // editor channel.
                t.setParameter("downloadURL", session.runtimeData.getBaseWorkerURL("download", true));
            }
            if (session.highlightPath != null) {
                t.setParameter("highlightPath", session.highlightPath);
            }
            if (session.file != null) {
                t.setParameter("openPath", session.file.getPath());
            }
            if (session.feedback != null) {
                t.setParameter("feedback", session.feedback);
            }
            if (error != null) {
                t.setParameter("error", error);
            }
            t.transform(new DOMSource(session.model), new SAXResult(out));
        } catch (Exception e) {
            throw new PortalException(e);
        } finally {
            // Runs even when the transform fails, so the model returns to its stored state and
            // feedback and error show on one render only.
            for (int i = 0; i < added.length; i++) {
                if (added[i] != null) {
                    root.removeChild(added[i]);
                }
            }
            session.feedback = null;
            error = null;
        }
    }

    /**
     * The report of a publication request: its progress and times, the outputs with their URLs,
     * the deleted paths, errors, warnings and metrics.
     */
    protected Element getReport(RequestTracker report, boolean finished) throws Exception {
        Element e = session.model.createElement("report");
        e.setAttribute("title", report.getTitle());
        e.setAttribute("status", String.valueOf(report.status));
        e.setAttribute("finished", String.valueOf(finished));
        // The fraction is scaled to a whole percent, for example 0.456 gives 46.
        e.setAttribute("percent", String.valueOf(Math.round(report.getPercentageComplete() * 100)));
        e.setAttribute("elapsed", String.valueOf(report.getElapsedSeconds()));
        e.setAttribute("remaining", String.valueOf(report.getEstimatedSecondsRemaining()));
        e.setAttribute("tasks", String.valueOf(report.getTaskCount()));
        e.setAttribute("completed", String.valueOf(report.getCompletedTaskCount()));
        e.setAttribute("successful", String.valueOf(report.getSuccessfulTaskCount()));

        String[] urls = report.getOutputURLs();
        for (int i = 0; i < urls.length; i++) {
            addChild(e, "url", urls[i]);
        }

        String[] outputs = report.getOutputFiles();
        for (int i = 0; i < outputs.length; i++) {
            Element o = addChild(e, "output", outputs[i]);
            // substring(1) drops the output path's leading separator before it is joined to the
            // base URL, so a base ending in "/site/" and an output "/a/b.html" give
            // ".../site/a/b.html".
            o.setAttribute("url", report.getBaseUrl() + outputs[i].substring(1));
        }

        String[] deleted = report.getDeletedPaths();
        for (int i = 0; i < deleted.length; i++) {
            addChild(e, "deleted", deleted[i]);
        }

        Exception[] errors = report.getExceptions();
        for (int i = 0; i < errors.length; i++) {
            // Uses toString when an exception has no message, so every error element has text.
            addChild(e, "error", errors[i].getMessage() != null ? errors[i].getMessage() : errors[i].toString());
        }

        String[] warnings = report.getWarnings();
        for (int i = 0; i < warnings.length; i++) {
            addChild(e, "warning", warnings[i]);
        }

        // The locale-formatted metrics are split at line breaks into one metric element per line;
        // StringTokenizer skips empty tokens, so blank lines leave no element.
        StringTokenizer st = new StringTokenizer(report.getMetrics().toString(session.locale), "\r\n");
        while (st.hasMoreTokens()) {
            addChild(e, "metric", st.nextToken());
        }

        return e;
    }

    /**
     * Returns the new child so that callers such as the output loop can add attributes to it.
     */
    protected Element addChild(Element parent, String name, String text) {
        Element e = session.model.createElement(name);
        e.appendChild(session.model.createTextNode(text));
        parent.appendChild(e);
        return e;
    }

    /**
     * The stylesheet that the channel's stylesheet set names for the title "main", compiled once.
     */
    protected static synchronized Templates getTemplates() throws Exception {
        // Synchronized and static, so concurrent channels compile the stylesheet only once.
        if (templates == null) {
            Document ssl = ResourceLoader.getResourceAsDocument(CContentManager.class, stylesheetSet);
            NodeList nl = ssl.getElementsByTagName("stylesheet");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                // If more than one stylesheet is titled "main", the last one in the set is the one
                // kept.
                if (e.getAttribute("title").equals("main")) {
                    InputStream is = ResourceLoader.getResourceAsStream(CContentManager.class, e.getAttribute("href"));
                    templates = TransformerFactory.newInstance().newTemplates(new StreamSource(is));
                    is.close();
                }
            }
        }
        return templates;
    }

    /**
     * The download worker: what the open editor offers for download.
     */
    public String getContentType() {
        // Every download method casts the editor channel to IMimeResponse, so they work only while
        // an editor that implements it is open.
        return ((IMimeResponse) session.editorChannel).getContentType();
    }

    public InputStream getInputStream() throws IOException {
        return ((IMimeResponse) session.editorChannel).getInputStream();
    }

    public String getName() {
        return ((IMimeResponse) session.editorChannel).getName();
    }
}
