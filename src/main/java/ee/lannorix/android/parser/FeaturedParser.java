/*
 * Builds a flat list of featured shows from a featured, shows, show fields and imagelinks
 * hierarchy, with one entry per image link rather than one per show. Each nested loop starts on
 * its element's start tag, hands the children it knows to the next level down, and stops at the
 * first end tag it reaches. The showId and showTitle fields carry state between those levels and
 * keep the last id and title read. Within a show, both must therefore come before its imagelinks,
 * or the entry gets values left over from an earlier show, or null.
 */
package ee.lannorix.android.parser;

import ee.lannorix.android.model.FeaturedShow;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.util.AppUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeaturedParser extends BaseParser {

    private String showId;
    private String showTitle;
    private String imageLink;

    /**
     * Because the list is created here, a document with no featured element still yields an empty
     * list rather than null.
     */
    public FeaturedParser() {
	result = new ItemList();
    }

    private void parseShows() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG &&
		    parser.getName().equalsIgnoreCase("shows")) {
	    	parseShow();
	    }
	    event = parser.next();
	}
    }

    private void parseShow() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("id")) {
		    readId();
		} else if(parser.getName().equalsIgnoreCase("title")) {
		    readTitle();
		} else if(parser.getName().equalsIgnoreCase("imagelinks")) {
		    parseImageLinks();
		}
	    }
	    event = parser.next();
	}
    }

    private void readId() throws IOException, XmlPullParserException {
	showId = parser.nextText();
    }

    private void readTitle() throws IOException, XmlPullParserException {
	showTitle = parser.nextText();
    }

    private void parseImageLinks() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG &&
		    parser.getName().equalsIgnoreCase("imagelink")) {
	    	readImageLink();
	    }
	    event = parser.next();
	}
    }

    /**
     * Each link becomes its own entry with image type 2, so a show with three links adds three
     * entries that share the same id and title.
     */
    private void readImageLink() throws IOException, XmlPullParserException {
	imageLink = parser.nextText();
	ImageItem image = new ImageItem(showId, 
		2, AppUtils.parseUri(imageLink));
	((ItemList)result).addItem(new FeaturedShow(showId, showTitle, image));
	// nextText already stands on the end tag; skipping then would swallow the next link.
	if(parser.getEventType() != XmlPullParser.END_TAG) skipElement();
    }

    /**
     * Moves past the current event to the first end tag or the document end; for an element that
     * holds only text, that is its own end tag.
     */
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
	while(event != XmlPullParser.END_DOCUMENT) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("featured")) {
		    parseShows();
		} else {
		    skipElement();
		}
	    }
	    event = parser.next();
	}
    }
}
