/*
 * Renders a checklist as a standalone HTML page of checkboxes. writeToHtmlString parses the XML
 * with the inherited readFromXmlString, writes a header table with the list's title, note and due
 * date, then walks the root's children. createCheckListHtmlElement dispatches each node by type,
 * and category nodes recurse into their own children inside nested indented divs, so tree depth
 * becomes nested padding. Labels come from string resources of the context held by the base class,
 * and user text goes through encode.
 */
package com.dordeto.CheckmarkLite.TreeData;

import android.content.Context;
import android.text.TextUtils;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.R;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

public class CheckListHtmlSerializer extends CheckListSerializer {

    public CheckListHtmlSerializer(CheckmarkDbAdapter dbHelper, Context ctx) {
        super(dbHelper, ctx);
    }

    /**
     * Builds the whole page as one string, with the style block placed before the html tag.
     * data.mNote and data.mEndDate must not be null, since equals is called on them.
     */
    public String writeToHtmlString(ChecklistData data, String strXml) {
        CheckListNode root = readFromXmlString(strXml);

        String strHtml = "";

        strHtml += "<style type=\"text/css\"><!--.indented{padding-left: 15pt;padding-right: 15pt;}--></style>";

        // Title tag
        // ------------------------------------------------------------------------------//
        strHtml += "<html><head><title>"
                + this.mContext.getString(R.string.serializer_html_filetitle) + " "
                + encode(data.mTitle) + "</title></head>";
        strHtml += "<body><form>";
        strHtml += "<div><table border=\"0\" cellspacing=\"1\"><tbody>";
        strHtml += "<tr><td align=\"right\" valign=\"top\"><strong>"
                + this.mContext.getString(R.string.serializer_html_title)
                + "</strong></td><td align=\"left\">" + encode(data.mTitle)
                + "</td></tr>";

        // An empty note leaves its row out entirely rather than printing an empty cell; the due
        // date below follows the same rule.
        if (!data.mNote.equals("")) {
            strHtml += "<tr><td align=\"right\" valign=\"top\"><strong>"
                    + this.mContext.getString(R.string.serializer_html_note)
                    + "</strong></td><td align=\"left\">" + encode(data.mNote)
                    + "</td></tr>";
        }

        if (!data.mEndDate.equals("")) {
            strHtml += "<tr><td align=\"right\" valign=\"top\"><strong>"
                    + this.mContext
                    .getString(R.string.serializer_html_duedate)
                    + "</strong></td><td align=\"left\">"
                    + DateTimeFormatter.getFormatDate(data.mEndDate, 2)
                    + "</td></tr>";
        }

        strHtml += "</tbody></table>";
        strHtml += "<hr>";
        strHtml += "<div align=\"left\" class=\"indented\">";

        // Only the root's children are rendered, so the root itself adds no checkbox.
        for (TreeNode<CheckListItem> childNode : root.getChildren()) {
            strHtml += createCheckListHtmlElement(((CheckListNode) childNode));
        }

        strHtml += "</div></div></form></body></html>";

        return strHtml;
    }

    /**
     * String.valueOf turns null into the text "null", so htmlEncode never receives null;
     * characters such as < and & become entities.
     */
    private static String encode(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    private String createCheckListHtmlElement(CheckListNode node) {
        CheckListItem item = node.getData();

        // Any type other than category, including root, is rendered as a leaf item.
        if (item.mType == CheckListItem.NODETYPE_CATEGORY)
            return createCheckListCatgoryHtmlElement(node);
        else
            return createCheckListItemHtmlElement(item);
    }

    /**
     * Emits a bold checkbox line, an optional note and due date, then all children wrapped in one
     * indented div, so each category level adds 15pt of left padding.
     */
    private String createCheckListCatgoryHtmlElement(CheckListNode node) {
        CheckListItem item = node.getData();

        String strHtml = "";

        strHtml += "<input type=\"checkbox\" "
                + (item.mChecked ? "checked" : "") + "><b>" + encode(item.mTitle)
                + "</b><br>";

        if (!item.mNote.equals("")) {
            strHtml += "<div class=\"indented\"><small><i>"
                    + this.mContext.getString(R.string.serializer_html_note)
                    + " " + encode(item.mNote) + "</i></small></div>";
        }

        // Here a null due date means none, whereas the page header tests for an empty string.
        if (item.mDueDate != null) {
            strHtml += "<div class=\"indented\"><small><i>"
                    + this.mContext.getString(R.string.serializer_html_duedate)
                    + " "
                    + DateTimeFormatter.getFormatDate(item.mDueDate, 2)
                    + "</i></small></div>";
        }

        strHtml += "<div class=\"indented\">";

        for (TreeNode<CheckListItem> childNode : node.getChildren()) {
            strHtml += createCheckListHtmlElement(((CheckListNode) childNode));
        }

        strHtml += "</div>";

        return strHtml;
    }

    private String createCheckListItemHtmlElement(CheckListItem item) {
        String strHtml = "";

        strHtml += "<input type=\"checkbox\" "
                + (item.mChecked ? "checked" : "") + ">" + encode(item.mTitle);

        // Integer.MAX_VALUE marks an item with no number. For example, number 3 with unit "kg"
        // appends " (3 kg)", and with an empty unit it appends " (3)".
        if (item.mNumber != Integer.MAX_VALUE) {
            strHtml += " (" + item.mNumber
                    + (item.mUnit.equals("") ? "" : " " + encode(item.mUnit)) + ")";
        }

        strHtml += "<br>";

        if (!item.mNote.equals("")) {
            strHtml += "<div class=\"indented\"><small><i>"
                    + this.mContext.getString(R.string.serializer_html_note)
                    + " " + encode(item.mNote) + "</i></small></div>";
        }

        if (item.mDueDate != null) {
            strHtml += "<div class=\"indented\"><small><i>"
                    + this.mContext.getString(R.string.serializer_html_duedate)
                    + " "
                    + DateTimeFormatter.getFormatDate(item.mDueDate, 2)
                    + "</i></small></div>";
        }

        return strHtml;
    }
}
