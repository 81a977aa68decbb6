/*
 * A SAX handler that collects up to 20 RSS news items into a list, filling each item's title,
 * link, date and description from the text of its child elements. startElement opens a new item or
 * picks a field slot by matching the tag name against the first five entries of a shared
 * field-name table. characters accumulates text into a per-element buffer, and endElement copies
 * that buffer into the current item. Collection stops once the combined length of titles, dates
 * and descriptions reaches 4000 characters. Callers read the result through getItemArrayList after
 * parsing.
 */
package com.samsung.player.element.lfd.rss.parser;

import com.samsung.player.element.lfd.rss.view.RssNewsItem;

import java.util.ArrayList;
import java.util.List;

import app.media.RssFormatSources;
import app.media.Constants;
import app.media.PreviewLog;
import app.media.WidgetManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssParser extends DefaultHandler {

    private static final String TAG_ITEM = "item";
    private RssNewsItem currentItem = null;
    private List<RssNewsItem> itemArrayList;
    /**
     * Field slot of the element being read (0 title, 1 link, 2 date, 3 description, 4 language),
     * or -1 when the tag matches no field.
     */
    private int currentIndex = -1;
    /**
     * Running character total of stored titles, dates and descriptions; -1 marks the limit as
     * reached and makes both element callbacks return at once.
     */
    private int checkLength = 0;
    /**
     * True only between an item's start and end tags, so channel-level fields outside any item are
     * not stored.
     */
    private boolean isParsing = false;
    private StringBuilder builderObject = new StringBuilder();
    private String rssLanguage;
    private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    public RssParser() {
        super();
        itemArrayList = new ArrayList<RssNewsItem>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Stop collecting after 20 items or once the text limit was reached
        if (itemArrayList.size() > 20 || checkLength == -1)
            return;
        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            // The guard above passes at exactly 20 items, so this check is what keeps the list
            // from growing past 20.
            if (itemArrayList.size() >= 20)
                return;
            currentItem = new RssNewsItem();
            currentIndex = -1;
            isParsing = true;
            itemArrayList.add(currentItem);
        } else {
            currentIndex = itemIndexFromString(localName);
            // Nulling the buffer keeps text inside unmatched elements from being appended to the
            // previous field.
            builderObject = null;

            if (-1 != currentIndex) {
                builderObject = new StringBuilder();
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (builderObject != null) {
            if (isParsing && (-1 != currentIndex) && (4) != currentIndex) {
                builderObject.append(ch, start, length);
            }
            // Language text is captured even outside an item, and it takes the whole buffer on
            // each chunk, so split text still ends up complete.
            if ((4) == currentIndex) {
                rssLanguage = builderObject.append(ch, start, length).toString();
            }
        }
    }

    /**
     * Returns the first of the five table positions whose name equals the tag ignoring case, or
     * -1; a tag matching entry 3 yields 3.
     */
    private int itemIndexFromString(String currentTag) {
        int result = -1;
        for (int i = 0; i < 5; i++) {
            if (Constants.rssItemFields[i].equalsIgnoreCase(currentTag)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (itemArrayList.size() > 20 || checkLength == -1) {
            return;
        }

        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            // Closing an item stops storage until the next item opens.
            isParsing = false;
        } else if (currentIndex == -1 || !isParsing) {
            return;
        } else {
            switch (currentIndex) {
                case 0:
                    currentItem.setTitle(builderObject.toString());
                    // Title length counts toward the 4000-character budget, while link length does
                    // not.
                    checkLength = checkLength + builderObject.toString().length();
                    PreviewLog.logPreview("########  RSSParser  endElement   setTitle : "
                            + builderObject.toString() + "\\\\checkLength : " + checkLength);
                    break;
                case 1:
                    currentItem.setLink(builderObject.toString());
                    break;
                case 2:
                    RssFormatSources formatSources = new RssFormatSources();
                    WidgetManager widgetManager = WidgetManager.getInstance();
                    WidgetManager.WidgetType widgetType = WidgetManager.WidgetType.RSS_WIDGET;
                    formatSources.dateFormats = widgetManager.dateFormats.get(widgetType);
                    formatSources.dateLocalization = WidgetManager.getInstance().dateLocalization;
                    // The date is stored as its raw text, and its length counts toward the budget.
                    checkLength = checkLength + builderObject.toString().length();
                    currentItem.setDate(builderObject.toString());
                    PreviewLog.logPreview("########  RSSParser  endElement   setDate : "
                            + builderObject.toString() + "\\\\checkLength : " + checkLength);

                    break;
                case 3:
                    // Strips tags and decodes a fixed set of entities, e.g. "<p>Hi&nbsp;there</p>"
                    // becomes "Hi there".
                    String description = builderObject.toString().replaceAll("<(.*?)\\>", "")
                            .replaceAll("<(.*?)\\\n", "").replaceFirst("(.*?)\\>", "")
                            .replaceAll("&nbsp;", " ")
                            .replaceAll("&quot;", "'").replaceAll("&#xe7;", "ç")
                            .replaceAll("&#xe3;", "ã").replaceAll("&#xf3;", "ó")
                            .replaceAll("&#xe1;", "á").replaceAll("&#xe9;", "é")
                            .replaceAll("&#xed;", "í").replaceAll("&#xea;", "ê")
                            .replaceAll("&#xc9;", "É").replaceAll("&middot;", "·")
                            .replaceAll("&lsquo;", "\'").replaceAll("&rsquo;", "\'")
                            .replaceAll("&rdquo;", "\"").replaceAll("&ldquo;", "\"")
                            .replaceAll("&sim;", "~").replaceAll("&amp;", "&");
                    currentItem.setDescription(description);
                    checkLength = checkLength + description.length();
                    PreviewLog.logPreview("########  RSSParser  endElement   setDescription : "
                            + description + "\\\\checkLength : " + checkLength);
                    // With a running total of 3900, a 150-character description brings it to 4050,
                    // so the counter becomes -1. The item stays in the list, but later elements
                    // are ignored.
                    if (checkLength >= 4000) {
                        checkLength = -1;
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * @return the itemArrayList
     */
    public List<RssNewsItem> getItemArrayList() {
        return itemArrayList;
    }

    /**
     * @param itemArrayList the itemArrayList to set
     */
    public void setItemArrayList(List<RssNewsItem> itemArrayList) {
        // The parser keeps adding to whichever list was set most recently.
        this.itemArrayList = itemArrayList;
    }

}
