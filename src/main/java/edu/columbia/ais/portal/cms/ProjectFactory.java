/*
 * Keeps one bootstrap Project built from the CMS projects XML and uses its repository file system
 * to list and open the other projects. Failed loads leave the bootstrap null, and the next
 * instance() call retries the load by building a new factory.
 */
package edu.columbia.ais.portal.cms;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;

import org.jasig.portal.services.LogService;
import org.jasig.portal.utils.ResourceLoader;

public class ProjectFactory {

	protected static final String projectsfile = "/properties/cms/CMSProjects.xml";
	protected static final String projectsDir = "/projects/";
	protected static final String BOOTSTRAP_KEY = "bootstrapProject";

	protected static ProjectFactory _instance;
	protected Project projects;
  
	protected ProjectFactory()  {
        load();
	}
    
    /**
     * Failures are logged rather than thrown, so the factory still exists and projects stays
     * null until instance() loads again.
     */
    protected synchronized void load() {
		try {
			LogService.instance().log(LogService.DEBUG, "load project listings");
			projects = new Project(
				ResourceLoader.getResourceAsDocument(getClass(), projectsfile), projectsfile);
            LogService.instance().log(LogService.DEBUG, "update fs");
            projects.updateRepositoryFileSystem();
		} catch (Exception e) {
			LogService.instance().log(LogService.ERROR, "Could not load project listings");
			LogService.instance().log(LogService.ERROR, e);
		}
  }
  
	protected static synchronized ProjectFactory instance() {
		// A factory whose load failed is replaced on the next call, so each call after a failure
		// retries the load.
		if (_instance == null || _instance.projects == null)
			_instance = new ProjectFactory();
            
		return _instance;
	}
	
	
	/**
	* Get a list of project keys.
	* This method will include the bootstrap project.
	*/
	public static String[] getProjectKeys() {
		// Stays empty when listing fails, so callers get no keys rather than an exception.
		String[] ss = new String[0];
		
		try {
			IFileSystemManager ifsm = instance().projects.getRepositoryManager();
			String[] temp = ifsm.listFiles(projectsDir);
			// The bootstrap key goes first, then the directory entries in order, e.g. a listing of
			// a and b gives bootstrapProject, a, b.
			ss = new String[temp.length + 1];
			ss[0] = BOOTSTRAP_KEY;
			
			for (int i = 1; i <= temp.length; i++) {
				ss[i] = temp[i - 1];
			}
		} catch (Exception e) {
			LogService.instance().log(LogService.ERROR, e);
		}
		
		return ss;
	}
	
	/**
	* Get a Project instance that matches the supplied key.
	*/
	public static Project getProject(String key) 
      throws CMSException {
          
		// The bootstrap key returns the shared project; any other key builds a new Project from
		// the repository file of that name on each call.
		if (key.equals(BOOTSTRAP_KEY))
			return instance().projects;

		Project proj = null;
		
		try {			
			IFileSystemManager ifsm = instance().projects.getRepositoryManager();
			proj = new Project(ifsm.getFile(key), key);
		} catch (FileSystemException fe) {
			throw new CMSException(3, fe);
		}
		
		return proj;
	}
  
}
