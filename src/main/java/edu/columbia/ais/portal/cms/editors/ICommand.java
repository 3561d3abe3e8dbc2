package edu.columbia.ais.portal.cms.editors;

/**
 * An editor command, named by a request and run on the editor's session. Failures propagate to
 * the caller.
 */
public interface ICommand {
	public void execute(BaseSessionData session) throws Exception;
}
