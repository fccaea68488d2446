/*
 * Flattens a timetable into a list with one TimePlanItem per performance, each carrying its show's
 * id, title and intro. parseContent hands the timetable element to parseTimetable, which passes
 * each show to parseShow. Plays become items in the shared result list as soon as they are read.
 * Image links are attached afterwards by searching that list for items with the same show id. For
 * these values to reach a show's items, its id, title and intro must appear before its plays, and
 * its imagelinks after them.
 */
package ee.lannorix.android.parser;

import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.BuyLink;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.TimePlanItem;
import ee.lannorix.android.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimetableParser extends BaseParser {

    /**
     * Starting with an empty list means a document without plays still returns an empty list
     * rather than null.
     */
    public TimetableParser() {
	result = new ItemList();
    }

    /**
     * Sets the image on every item already in the list whose show id matches, including items from
     * an earlier show with the same id; items added later are not touched. Every item is cast to
     * TimePlanItem, which holds because parsePlays adds only those.
     */
    private void addImageLink(ImageItem image) {
	ArrayList<BaseItem> items = ((ItemList)result).getItems();
	for(BaseItem item : items) {
	    if(((TimePlanItem)item).getShowId().equals(image.getShowId())) {
		((TimePlanItem)item).setImage(image);
	    }
	}
    }

    private void parseImageLinks(String showId) throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("imagelink")) {
			// Each link gets image type 1. When a show has several links, each one replaces the
			// image set by the one before, so the last link wins.
			ImageItem image = new ImageItem(showId, 1, 
				AppUtils.parseUri(parser.nextText()));
			addImageLink(image);
		}
	    }
	    event = parser.next();
	}
    }

    private void parsePlays(String showId, String showTitle, String showIntro) throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("play")) {
			((ItemList)result).addItem(parsePlay(showId, showTitle, showIntro));
		}
	    }
	    event = parser.next();
	}
    }

    private void parseBuyLinks(ArrayList<BuyLink> links) throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("buylink")) {
			String name = parser.getAttributeValue(null, "name");
			String url = parser.nextText();
			BuyLink link = new BuyLink(name, url);
			links.add(link);
		}
	    }
	    event = parser.next();
	}
    }

    private TimePlanItem parsePlay(String showId, String showTitle, 
	    String showIntro) throws IOException, XmlPullParserException {
	String playDate = "";
	String playTime = "";
	String playLoc = "";
	ArrayList<BuyLink> links = new ArrayList<BuyLink>();
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("time")) {
			playTime = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("date")) {
			playDate = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("location")) {
			playLoc = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("buylinks")) {
			parseBuyLinks(links);
		}
	    }
	    event = parser.next();
	}
	// Time and date are combined only after the whole play has been read, so their order inside
	// the play does not matter; any missing one stays an empty string.
	Performance play = new Performance(AppUtils.parseDateWithTime(playTime, playDate), playLoc);
	play.setBuyLinks(links);
	// The image slot starts out null and is filled later by addImageLink.
	return new TimePlanItem(showId, showTitle, showIntro, null, play);
    }

    private void parseTimetable() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG && 
		event != XmlPullParser.END_DOCUMENT) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("show")) {
			parseShow();
		} else {
			skipElement();
		}
	    }
	    event = parser.next();
	}
    }

    private void parseShow() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	String showId = "";
	String showTitle = "";
	String showIntro = "";
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("id")) {
			showId = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("title")) {
			showTitle = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("intro")) {
			// Each item receives the intro text as its subtitle.
			showIntro = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("genre")) {
			parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("category")) {
			parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("plays")) {
			// The values passed are those read so far, so a title that appears after plays is not
			// applied to the items already made.
			parsePlays(showId, showTitle, showIntro);
		} else if(parser.getName().equalsIgnoreCase("imagelinks")) {
			parseImageLinks(showId);
		}
	    }
	    event = parser.next();
	}
    }

    private void skipElement() throws IOException, XmlPullParserException {
	int event = parser.next();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    event = parser.next();
	}
    }

    @Override
    protected void parseContent() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	// This top-level loop also stops at an end tag, not only at the document end.
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("timetable")) {
			parseTimetable();
		} else {
			skipElement();
		}
	    }
	    event = parser.next();
	}
    }
}
