/*
 * Numeric mode and window-state codes shared by editors, plus the bundle key for an editor's
 * label.
 */
package edu.columbia.ais.portal.cms;

public interface IEditorConstants {
	public static final int VIEW_MODE = 1, EDIT_MODE = 2, HELP_MODE = 3; // modes
	public static final int NORMAL_STATE = 5, MAXIMIZED_STATE = 6; // states
	public static final String EDITOR_LABEL = "EDITOR_LABEL";
}
