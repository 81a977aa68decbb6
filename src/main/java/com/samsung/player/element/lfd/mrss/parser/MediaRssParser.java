/*
 * Acts as a SAX handler that collects up to 20 news items from a Media RSS feed. Each item start
 * tag creates a MediaRssNewsItem, which is added to the list at once. Attributes of media:content
 * and media:thumbnail are copied from their start tags, while text of tracked child elements is
 * gathered in characters and stored in endElement. isParsing, currentItemTag and builderObject are
 * the state shared by the three callbacks. Once checkLength becomes -1 after a long description,
 * every later element is ignored.
 */
package com.samsung.player.element.lfd.mrss.parser;

import android.util.Log;

import com.samsung.player.element.lfd.mrss.view.MediaRssNewsItem;

import java.util.ArrayList;
import java.util.List;

import app.media.Constants;
import app.media.PreviewLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaRssParser extends DefaultHandler {
    private static final String TAG = MediaRssParser.class.getSimpleName();

    private static final String TAG_ITEM = "item";

    /**
     * Item being filled; it is already in itemarrayList, so fields set later appear in the
     * returned list.
     */
    private MediaRssNewsItem currentItem = null;
    private List<MediaRssNewsItem> itemarrayList = null;
    /**
     * Name of the open child element when it is a tracked media field, otherwise empty; endElement
     * does not clear it, so it holds until the next start tag.
     */
    private String currentItemTag;
    /**
     * Running sum of title, link, description and credit text lengths; -1 turns off both start and
     * end handling for the rest of the document.
     */
    private int checkLength = 0;

    /**
     * True only between an item's start and end tags, so channel-level elements outside any item
     * are not stored.
     */
    private boolean isParsing = false;
    private StringBuilder builderObject = new StringBuilder();
    private boolean isDebugEnabled=false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    public MediaRssParser() {
	itemarrayList = new ArrayList<MediaRssNewsItem>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	// Parsing stops once the list holds 20 items.
	if (itemarrayList.size() > 20)
	    return;
	if (checkLength != -1) {
	    if (localName.equalsIgnoreCase(TAG_ITEM)) {
		// Caps the list at 20 items: a 21st item start tag returns here without creating an item.
		if (itemarrayList.size() >= 20)
		    return;
		currentItem = new MediaRssNewsItem();
		currentItemTag = new String();
		isParsing = true;
		itemarrayList.add(currentItem);
	    } else {
		currentItemTag = itemIndexFromString(qName);
		if (isParsing && qName.equalsIgnoreCase("media:content")) {
		    // Attributes absent from the tag come back as null from getValue and are stored as
		    // null.
		    currentItem.setMediaUrl(attributes.getValue("url"));
		    currentItem.setMediaFileSize(attributes.getValue("fileSize"));
		    currentItem.setMediaType(attributes.getValue("type"));
		    currentItem.setMediaMedium(attributes.getValue("medium"));
		    currentItem.setMediaDuration(attributes
			    .getValue("duration"));
		    currentItem.setMediaHeight(attributes.getValue("height"));
		    currentItem.setMediaWidth(attributes.getValue("width"));
		}
		if (isParsing && qName.equalsIgnoreCase("media:thumbnail")) {
		    currentItem.setMediaThumbnailUrl(attributes.getValue("url"));
		}
		// Text is collected only for tracked elements; for any other start tag the builder is
		// dropped, so characters skips its text.
		builderObject = null;
		if (currentItemTag.length() > 0) {
		    builderObject = new StringBuilder();
		}
	    }
	}

    }

    @Override
    public void characters(char[] ch, int start, int length)
	    throws SAXException {
	super.characters(ch, start, length);
	if (isParsing && currentItemTag.length() > 0) {
	    if (builderObject != null) {
		// SAX may deliver one element's text in several chunks, so they are appended here and read
		// only at the end tag.
		builderObject.append(ch, start, length);
	    }
	}
    }

    // Returns the tag if it is one of the first five known media fields, else an empty string
    private String itemIndexFromString(String itemTag) {

	// Only the first five entries of Constants.rssMediaFields are checked, ignoring case; the tag
	// is returned in its own spelling, so the exact equals against qName in endElement matches.
	for (int i = 0; i < 5; i++) {
	    if (itemTag.equalsIgnoreCase(Constants.rssMediaFields[i])) {
		return itemTag;
	    }
	}
	return "";
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	if (itemarrayList.size() > 20)
	    return;
	if (checkLength != -1) {
	    if (localName.equalsIgnoreCase(TAG_ITEM)) {
		isParsing = false;
	    } else if (currentItemTag.length() > 0 && isParsing && qName.equals(currentItemTag)) {
		Log.d(TAG, "currentItemTag :" + currentItemTag);
		// Switch labels match exactly, so a tracked tag spelled in another case stores nothing;
		// pubDate is the one stored field that does not add to checkLength.
		switch (currentItemTag) {
		case "media:title":
		    Log.d(TAG, "Media Title: " + builderObject.toString());
		    currentItem.setMediaTitle(builderObject.toString());
		    checkLength = checkLength + builderObject.toString().length();
		    PreviewLog.logPreview("########  RSSParser  endElement   setTitle : "
			    + builderObject.toString()
			    + "\\\\checkLength : " + checkLength);
		    break;
		case "pubDate":
		    currentItem.setDate(builderObject.toString());
		    break;
		case "link":
		    currentItem.setLink(builderObject.toString());
		    checkLength = checkLength + builderObject.toString().length();
		    PreviewLog.logPreview("########  RSSParser  endElement   setDate : "
			    + builderObject.toString()
			    + "\\\\checkLength : " + checkLength);
		    break;
		case "media:description":
		    // Tags are stripped in three passes. Complete <...> spans go first, then an unclosed
		    // "<" up to a newline, then leading text up to the first ">". After that, entities are
		    // replaced. For example, "<p>Hi&nbsp;there</p>" becomes "Hi there".
		    String description = builderObject.toString()
			    .replaceAll("<(.*?)\\>", "")
			    .replaceAll("<(.*?)\\\n", "")
			    .replaceFirst("(.*?)\\>", "").replaceAll("&nbsp;", " ")
			    .replaceAll("&quot;", "'")
			    .replaceAll("&#xe7;", "ç")
			    .replaceAll("&#xe3;", "ã")
			    .replaceAll("&#xf3;", "ó")
			    .replaceAll("&#xe1;", "á")
			    .replaceAll("&#xe9;", "é")
			    .replaceAll("&#xed;", "í")
			    .replaceAll("&#xea;", "ê")
			    .replaceAll("&#xc9;", "É")
			    .replaceAll("&middot;", "·")
			    .replaceAll("&lsquo;", "'")
			    .replaceAll("&rsquo;", "'")
			    .replaceAll("&rdquo;", "\"")
			    .replaceAll("&ldquo;", "\"")
			    .replaceAll("&sim;", "~")
			    .replaceAll("&amp;", "&");
		    currentItem.setMediaDescription(description);
		    checkLength = checkLength + description.length();
		    PreviewLog.logPreview("########  RSSParser  endElement   setDescription : "
			    + description
			    + "\\\\checkLength : " + checkLength);
		    // Only this case checks the limit: a running total of 3900 plus a 150-character
		    // description gives 4050, so checkLength becomes -1 and later items are not read,
		    // while this item stays in the list.
		    if (checkLength >= 4000) {
			checkLength = -1;
		    }
		    break;
		case "media:credit":
		    currentItem.setMediaCredit(builderObject.toString());
		    checkLength = checkLength + builderObject.toString().length();
		    PreviewLog.logPreview("########  RSSParser  endElement   setDate : "
			    + builderObject.toString()
			    + "\\\\checkLength : " + checkLength);
		    break;
		}
	    }
	}
    }

    public List<MediaRssNewsItem> getItemarrayList() {
	return itemarrayList;
    }
}
