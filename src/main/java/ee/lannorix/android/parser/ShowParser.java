/*
 * Reads the detail document of a single show into one Repertoire: its id, texts, genre, length,
 * detail entries, performances with their buy links, image links and video links. parseContent
 * finds the show element and hands it to parseShow, whose loop runs until the document ends. Every
 * recognised tag after that point therefore counts toward the same show. Helper loops start on
 * their block's start tag and stop at the first end tag, which is the block's own when nextText
 * consumes each child. No list is created at construction, so result stays null when no show
 * element is found.
 */
package ee.lannorix.android.parser;

import ee.lannorix.android.model.BuyLink;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ShowDetail;
import ee.lannorix.android.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowParser extends BaseParser {

    /**
     * Collects image link texts in document order; their position later decides which image type
     * each link gets.
     */
    private void parseImageLinks(ArrayList<String> images) throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("imagelink"))
			images.add(parser.nextText());
	    }
	    event = parser.next();
	}
    }

    /**
     * Each play element becomes one Performance, added in document order.
     */
    private void parsePlays(ArrayList<Performance> plays) throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("play")) {
	    		plays.add(parsePlay());
	    	}
	    }
	    event = parser.next();
	}
    }

    private String readLength() throws IOException, XmlPullParserException {
	return parser.nextText();
    }

    /**
     * Each buy link pairs its name attribute with the link text; a missing attribute gives a null
     * name.
     */
    private void parseBuyLinks(ArrayList<BuyLink> links) throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("buylink")) {
			// The attribute is only readable while on the start tag.
			String name = parser.getAttributeValue(null, "name");
			String link = parser.nextText();
			BuyLink buyLink = new BuyLink(name, link);
			links.add(buyLink);
		}
	    }
	    event = parser.next();
	}
    }

    /**
     * Joins all videolink texts with single spaces, so links a and b give "a b"; returns null when
     * the block holds no videolink.
     */
    private String parseVideoLinks() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
        String videoLinks = null;
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("videolink")) {
                    if(videoLinks == null)
                        videoLinks = parser.nextText();
                    else
                        videoLinks += " " + parser.nextText();
                }
	    }
	    event = parser.next();
	}
        return videoLinks;
    }

    private void parseDetails(ArrayList<ShowDetail> details) throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("detail")) {
			ShowDetail detail = parseDetail();
			details.add(detail);
		}
	    }
	    event = parser.next();
	}
    }

    private String readIntro() throws IOException, XmlPullParserException {
	return parser.nextText();
    }

    /**
     * Date and time are kept as raw strings and combined only at the end, with time passed first,
     * so their order inside the play element does not matter; any missing one stays an empty
     * string.
     */
    private Performance parsePlay() throws IOException, XmlPullParserException{
	String date = "";
        String time = "";
	String location = "";
        ArrayList<BuyLink> links = new ArrayList<BuyLink>();
	int event = parser.getEventType();
	while(event != XmlPullParser.END_TAG) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
	    	if(parser.getName().equalsIgnoreCase("time")) {
			time = parser.nextText();
                } else if(parser.getName().equalsIgnoreCase("date")) {
                        date = parser.nextText();
                } else if(parser.getName().equalsIgnoreCase("location")) {
			location = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("buylinks")) {
			parseBuyLinks(links);
		}
	    }
	    event = parser.next();
	}
	Performance pl = new Performance(AppUtils.parseDateWithTime(time, date), location);
        pl.setBuyLinks(links);
	return pl;
    }

    /**
     * The name attribute is read before nextText, because nextText moves the parser off the start
     * tag.
     */
    private ShowDetail parseDetail() throws IOException, XmlPullParserException {
	String name = parser.getAttributeValue(null, "name");
	String text = parser.nextText();
	return new ShowDetail(name, text);
    }

    private String readSummary() throws IOException, XmlPullParserException {
	return parser.nextText();
    }

    private String readTitle() throws IOException, XmlPullParserException {
	return parser.nextText();
    }

    private String readId() throws IOException, XmlPullParserException {
	return parser.nextText();
    }

    /**
     * Reached only for top-level elements other than show. It advances to the first end tag, which
     * is the element's own when the element holds just text.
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
		if(parser.getName().equalsIgnoreCase("show")) {
			parseShow();
		} else {
		    skipElement();
		}
	    }
	    event = parser.next();
	}
    }

    /**
     * Values absent from the document keep their defaults of empty strings and empty lists. vids,
     * however, takes whatever parseVideoLinks returns, which is null for a videolinks block that
     * contains no links.
     */
    protected void parseShow() throws IOException, XmlPullParserException {
	int event = parser.getEventType();
	String showId = "";
	String showTitle = "";
	String showIntro = "";
	String showSum = "";
	String showLen = "";
	String showGenre = "";
        String vids = "";
	ArrayList<String> images = new ArrayList<String>();
	ArrayList<Performance> plays = new ArrayList<Performance>();
	ArrayList<ShowDetail> details = new ArrayList<ShowDetail>();
	// This loop ends only at the document end, not at the show's end tag, so it consumes the rest
	// of the input.
	while(event != XmlPullParser.END_DOCUMENT) {
	    if(parser.getEventType() == XmlPullParser.START_TAG) {
		if(parser.getName().equalsIgnoreCase("id")) {
			showId = readId();
		} else if(parser.getName().equalsIgnoreCase("title")) {
			showTitle = readTitle();
		} else if(parser.getName().equalsIgnoreCase("summary")) {
			showSum = readSummary();
		} else if(parser.getName().equalsIgnoreCase("details")) {
			parseDetails(details);
		} else if(parser.getName().equalsIgnoreCase("plays")) {
			parsePlays(plays);
		} else if(parser.getName().equalsIgnoreCase("intro")) {
			showIntro = readIntro();
		} else if(parser.getName().equalsIgnoreCase("category")) {
			parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("genre")) {
			showGenre = parser.nextText();
		} else if(parser.getName().equalsIgnoreCase("imagelinks")) {
			parseImageLinks(images);
		} else if(parser.getName().equalsIgnoreCase("length")) {
			showLen = readLength();
		} else if(parser.getName().equalsIgnoreCase("videolinks")) {
			vids = parseVideoLinks();
		}
	    }
	    event = parser.next();
	}
	result = new Repertoire(showId, showTitle, showIntro, showSum, null, null, showGenre, showLen, vids);
	((Repertoire)result).setDetails(details);
	((Repertoire)result).setPerformances(plays);
	// Images are paired with ImageItem.IMAGE_TYPES by position, and the loop stops at the shorter
	// of the two. With three types and five links only the first three links are kept; with one
	// link only the first type is used.
	ArrayList<ImageItem> imgs = new ArrayList<ImageItem>();
	for (int i = 0; i < ImageItem.IMAGE_TYPES.length && i < images.size(); i++) {
		imgs.add(new ImageItem(showId, ImageItem.IMAGE_TYPES[i], AppUtils.parseUri(images.get(i))));
	}
	((Repertoire)result).setImages(imgs);
    }
}
