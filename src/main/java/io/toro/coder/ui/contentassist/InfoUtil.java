package io.toro.coder.ui.contentassist;

import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataSet;

import java.util.Collections;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns the information of a content proposal (javadoc or markdown) into HTML.
 */
public class InfoUtil {

    private static final Pattern BLOCK_TAG = Pattern.compile("^\\s*@(\\w+)\\s*(.*)$");
    private static final Parser PARSER;
    private static final HtmlRenderer RENDERER;

    static {
        MutableDataSet options = new MutableDataSet();
        options.set(Parser.EXTENSIONS, Collections.singletonList(TablesExtension.create()));
        PARSER = Parser.builder(options).build();
        RENDERER = HtmlRenderer.builder(options).build();
    }

    private InfoUtil() {
    }

    /**
     * Strips the markers of a javadoc comment, and turns its block tags (param, return, throws, ...) and its
     * inline code and link tags into HTML. Other text, inline HTML included, is kept as it is.
     */
    public static String javadocToHtml(String javadoc) {
        String text = StringUtils.trimToEmpty(javadoc);
        if (text.startsWith("/**")) {
            text = StringUtils.removeEnd(text.substring(3), "*/");
            text = text.replaceAll("(?m)^[ \\t]*\\*(?!\\*)[ \\t]?", "");
        }
        text = text.replaceAll("\\{@(?:code|literal|link|linkplain)\\s+([^}]*)\\}", "<code>$1</code>");

        StringBuilder body = new StringBuilder();
        StringBuilder tags = new StringBuilder();
        String lastTitle = null;
        for (String line : text.split("\\r?\\n")) {
            Matcher tag = BLOCK_TAG.matcher(line);
            if (tag.matches()) {
                String name = tag.group(1);
                String value = tag.group(2);
                String title = name.equals("param") ? "Parameters"
                        : name.equals("return") ? "Returns"
                        : name.equals("throws") || name.equals("exception") ? "Throws" : StringUtils.capitalize(name);
                if (!title.equals(lastTitle)) {
                    tags.append("<dt>").append(title).append(":</dt>");
                    lastTitle = title;
                }
                if (title.equals("Parameters") || title.equals("Throws")) {
                    String[] nameAndText = value.split("\\s+", 2);
                    value = "<code>" + nameAndText[0] + "</code>"
                            + (nameAndText.length > 1 ? " " + nameAndText[1] : "");
                }
                tags.append("<dd>").append(value).append("</dd>");
            } else if (lastTitle == null) {
                body.append(line).append('\n');
            } else if (!line.isBlank()) {
                // a tag's text continued on the next line
                tags.insert(tags.length() - "</dd>".length(), " " + line.trim());
            }
        }
        if (tags.length() > 0) {
            body.append("\n<dl>").append(tags).append("</dl>\n");
        }
        return body.toString().trim();
    }

    /**
     * Renders markdown to HTML with flexmark, with its tables extension. HTML in the markdown is kept.
     */
    public static String markdownToHtml(String markdown) {
        return RENDERER.render(PARSER.parse(Objects.toString(markdown, "")));
    }
}
