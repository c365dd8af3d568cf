/*
 * Holds the string identifiers the UI plugin shares: its bundle id, preference page ids,
 * preference keys, search category names, command and context ids, color registry keys and a start
 * page address. Ids built from ID_PLUGIN change with it, and CoderUIPlugin puts ID_PLUGIN into a
 * platform:/plugin URL that resolves by bundle symbolic name, so the two must stay the same.
 */
package io.toro.coder.ui;

public interface CoderUIConstants {

    /* plug-ins */

    public static final String ID_PLUGIN = "io.toro.coder.ui";

    /* preference ids */
    public static final String ID_CODER_PREF_PAGE = CoderUIConstants.ID_PLUGIN + ".preference.CoderPreferencePage";
    /**
     * These two page ids are written out in full under a different package rather than built from
     * ID_PLUGIN, so renaming the plugin id leaves them unchanged.
     */
    public static final String ID_INTEGRATE_INSTANCE_PREF_PAGE = "io.toro.coder.integrate.ui.instance.IntegrateInstancePreferencePage";
    public static final String ID_INTEGRATE_USER_PREF_PAGE = "io.toro.coder.integrate.ui.instance.IntegrateUserPreferencePage";

    /* preference and settings keys */
    public static final String PREF_SHOW_HINTS = "showHints";
    /**
     * Each preference value is the name under which a setting is stored, so changing a string
     * makes values already saved under the old name unreachable.
     */
    public static final String PREF_MARKDOWN_VIEWER_LAYOUT = "markdownViewerLayout";
    public static final String PREF_MARKDOWN_VIEWER_ORIENTATION = "markdownViewerOrientation";
    public static final String PREF_TOOLTIP_DELAY = "toolTipDelay";
    public static final String PREF_TOOLTIP_MODIFIER = "toolTipModifier";
    public static final String PREF_SEARCH_INTEGRATE_DOCS_ENABLED = "searchIntegrateDocsEnabled";
    public static final String PREF_SEARCH_SUPPORT_PORTAL_ENABLED = "searchSupportPortalEnabled";
    /**
     * The welcome page setting and the last version it was shown for are two separate keys and are
     * stored independently.
     */
    public static final String PREF_SHOW_WELCOME_PAGE = "showWelcomePage";
    public static final String PREF_LAST_VERSION_WELCOME_PAGE = "lastVersionWelcomePage";

    /* search categories */
    public static final String INTEGRATE_DOCS_SEARCH_CATEGORY = "integrate";
    /**
     * The two category values are spelled in different styles, so compare against these constants
     * rather than retyping the strings.
     */
    public static final String SUPPORT_PORTAL_SEARCH_CATEGORY  = "supportPortalSearchCategory";

    /* commands ids */
    public static final String ID_COMMAND_QUICKFIX = ID_PLUGIN + ".commands.QuickFix";
    /**
     * Both command ids are ID_PLUGIN plus a ".commands." segment, so they move with the plugin id.
     */
    public static final String ID_COMMAND_REFACTORING_RENAME = ID_PLUGIN + ".commands.refactoring.rename";

    /* context ids */
    public static final String ID_CODER_CONTEXT = ID_PLUGIN + ".contexts.CoderContext";

    /* color keys */
    public static final String COLOR_RULER_BG = "CODER_COLOR_RULER_BG";
    /**
     * These keys are resolved against the current workbench theme's color registry through
     * CoderUIPlugin.getColor, and ColorRegistry.get gives null for a key the theme does not
     * define.
     */
    public static final String COLOR_RULER_FG = "CODER_COLOR_RULER_FG";
    public static final String COLOR_TAB_CONTENT_BG = "CODER_COLOR_TAB_CONTENT_BG";
    public static final String COLOR_EXPRESSION = "CODER_COLOR_EXPRESSION";
    public static final String COLOR_RETURN_TYPE = "CODER_COLOR_RETURN_TYPE";
    public static final String COLOR_EVALUATED_EXPR = "CODER_COLOR_EVALUATED_EXPRESSION";
    public static final String COLOR_PRIMITIVE_TYPE = "CODER_COLOR_PRIMITIVE_TYPE";
    public static final String COLOR_PATH_PARAMETER = "CODER_COLOR_PATH_PARAMETER";
    public static final String COLOR_PATH_SEPARATOR = "CODER_COLOR_PATH_SEPARATOR";
    public static final String COLOR_SQL_KEYWORD = "CODER_COLOR_SQL_KEYWORD";
    public static final String COLOR_SQL_OPERATOR = "CODER_COLOR_SQL_OPERATOR";
    public static final String COLOR_SQL_NUMBER = "CODER_COLOR_SQL_NUMBER";
    public static final String COLOR_SQL_STRING = "CODER_COLOR_SQL_STRING";
    public static final String COLOR_SQL_PARAMETER = "CODER_COLOR_SQL_PARAMETER";
    public static final String COLOR_STRING = "CODER_COLOR_STRING";
    public static final String COLOR_NUMBER = "CODER_COLOR_NUMBER";
    public static final String COLOR_KEYWORD = "CODER_COLOR_KEYWORD";
    public static final String COLOR_FIELD = "CODER_COLOR_FIELD";
    public static final String COLOR_COMMENT = "CODER_COLOR_COMMENT";
    /**
     * The last four keys drop the CODER_ prefix used above, so a search by that prefix will not
     * find them.
     */
    public static final String COLOR_TORO_LIGHT_RED = "COLOR_TORO_LIGHT_RED";
    public static final String COLOR_TORO_LIGHT_GREEN = "COLOR_TORO_LIGHT_GREEN";
    public static final String COLOR_TORO_LIGHT_MUSTARD = "COLOR_TORO_LIGHT_MUSTARD";
    public static final String COLOR_TORO_CYAN = "COLOR_TORO_CYAN";

    /* urls */
    public static final String INTRO_PAGE_URL = "https://helpdesk.example/support/solutions/articles/30000030348-coder-studio-news";
}
