// Stand-in for WTP's ContentTypeIdForJSON (org.eclipse.wst.json.core, not served by any registry):
// the JSON content type id.
package org.eclipse.wst.json.core.contenttype;

public class ContentTypeIdForJSON {

    public static final String ContentTypeID_JSON = "org.eclipse.wst.json.core.jsonsource";
}
