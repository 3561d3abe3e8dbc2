/*
 * Maps command keys to single shared ICommand instances, loaded once from a commands.xml resource
 * found relative to this class. getCommand triggers the lazy load through instance(), then looks
 * the key up in the static map and returns null for an unknown key, so every caller of one key
 * gets the same object.
 */
package edu.columbia.ais.portal.cms.contentmanager;

import java.util.HashMap;

import org.jasig.portal.services.LogService;
import org.jasig.portal.utils.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommandFactory {
  protected static CommandFactory _instance;
  protected static final HashMap commands = new HashMap();

  protected CommandFactory() {
    try {
      Document cxml = ResourceLoader.getResourceAsDocument(getClass(), "commands.xml");
      Element root = cxml.getDocumentElement();
      NodeList nl = root.getElementsByTagName("command");
      for (int i = 0; i < nl.getLength(); i++) {
        Element cmd = (Element) nl.item(i);
        try {
          // Each classname is created through its no-arg constructor; a duplicate key replaces the
          // earlier entry, and an entry that fails to load is logged and skipped.
          commands.put(
              cmd.getAttribute("key"),
              Class.forName(cmd.getAttribute("classname")).newInstance());
        } catch (Exception e) {
          LogService.instance().log(LogService.ERROR, e);
        }
      }
    } catch (Exception e) {
      LogService.instance().log(LogService.ERROR, e);
    }
  }

  public static ICommand getCommand(String key) {
    instance();
    return (ICommand) commands.get(key);
  }

  protected static synchronized CommandFactory instance() {
    if (_instance == null) {
      // The constructor fills the static map, so it runs at most once; if the resource cannot be
      // read, the map stays empty and later lookups return null.
      _instance = new CommandFactory();
    }
    return _instance;
  }
}
