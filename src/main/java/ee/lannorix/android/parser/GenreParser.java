/*
 * Turns a repertoire, genres, genre and show hierarchy into a flat list of show summaries, each
 * tagged with the name of the genre it sits in. Each level is a loop that starts on its element's
 * start tag, passes matching children down, and stops at the first end tag it reaches. The genre
 * field is the only state shared between levels. parseGenreShows sets it from the genre start tag,
 * and every show parsed beneath that genre reads it until the next genre replaces it.
 */
package ee.lannorix.android.parser;

import android.text.TextUtils;

import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.model.ShowSummary;
import ee.lannorix.android.util.AppUtils;

import java.io.IOException;
import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GenreParser extends BaseParser {

    private String genre;

    /**
     * Starting with an empty list means a document without a repertoire element still returns an
     * empty list rather than null.
     */
    public GenreParser() {
        result = new ItemList();
    }

    private void parseGenreList() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG &&
		    parser.getName().equalsIgnoreCase("genres")) {
	    	parseGenre();
	    }
	    event = parser.next();
	}
    }

    private void parseGenre() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG &&
		    parser.getName().equalsIgnoreCase("genre")) {
	    	parseGenreShows();
	    }
	    event = parser.next();
	}
    }

    private void parseGenreShows() throws IOException, XmlPullParserException {
	// The name attribute has to be read now, while the parser still stands on the genre start tag;
	// it is null when the attribute is absent.
	genre = parser.getAttributeValue(null, "name");
	int event = parser.getEventType();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG &&
		    parser.getName().equalsIgnoreCase("show")) {
	    	parseShow();
	    }
	    event = parser.next();
	}
    }

    private void parseShow() throws IOException, XmlPullParserException {
	// Any field missing from a show stays an empty string. Category text is read only to move past
	// it and is then dropped.
	String showId = "";
	String showTitle = "";
	String showIntro = "";
	String imageLink = "";
	int event = parser.getEventType();
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("id")) {
			showId = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("title")) {
			showTitle = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("intro")) {
			showIntro = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("category")) {
			parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("imagelinks")) {
			imageLink = readImageLink();
		}
	    }
	    event = parser.next();
	}
	// No image is attached when the link is empty or AppUtils.parseUri returns null, so the
	// summary then carries a null image; otherwise it gets image type 1.
	ImageItem image = null;
	if(!TextUtils.isEmpty(imageLink)) {
		URI uri = AppUtils.parseUri(imageLink);
		if(uri != null)
		    image = new ImageItem(showId, 1, uri);
	}
	ShowSummary show = new ShowSummary(showId, showTitle, showIntro, image, genre);
	((ItemList)result).addItem(show);
    }

    /**
     * Each imagelink overwrites the one before, so this returns the text of the last imagelink in
     * the block, or an empty string when there is none.
     */
    private String readImageLink() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	String imageLink = "";
	while(event != XmlPullParser.END_DOCUMENT && 
		event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG &&
		    parser.getName().equalsIgnoreCase("imagelink")) {
	    	imageLink = parser.nextText();
	    }
	    event = parser.next();
	}
	return imageLink;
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
	while(event != XmlPullParser.END_DOCUMENT) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("repertoire")) {
			parseGenreList();
		} else {
		    skipElement();
		}
	    }
	    event = parser.next();
	}
    }
}
