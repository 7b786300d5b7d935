package com.meldavo.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Gives the list tags that Html.fromHtml leaves out a plain text form: each item on its own line
 * after a bullet, or after its number in an ordered list.
 */
public class HtmlToTextViewTagHandler implements Html.TagHandler {

    private boolean ordered;
    private int itemIndex;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            ordered = false;
            if (!opening) {
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            ordered = true;
            itemIndex = 0;
            if (!opening) {
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("li") && opening) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
            if (ordered) {
                itemIndex++;
                output.append(String.valueOf(itemIndex)).append(". ");
            } else {
                output.append("\u2022 ");
            }
        }
    }
}
