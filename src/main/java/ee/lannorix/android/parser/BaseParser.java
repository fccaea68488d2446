package ee.lannorix.android.parser;

import ee.mobi.scrolls.Logger;
import ee.lannorix.android.model.BaseItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BaseParser {

    /**
     * Tagged with the subclass's simple name.
     */
    protected final Logger log = Logger.getLogger(getClass().getSimpleName());

    protected XmlPullParser parser;
    protected BaseItem result;
    
    public BaseItem parse(InputStream stream) {
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect it from the input.
            parser.setInput(stream, null);
            parseContent();
            // A document cut short ends without a parser error, with its elements still open.
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT && parser.getDepth() > 0) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        } catch (XmlPullParserException e) {
            log.error("parse", e);
            result = null;
        } catch (IOException e) {
            log.error("parse", e);
            result = null;
        }
        // After an error the caller gets null, never a partly filled result.
        return result;
    }
    
    protected void parseContent() throws IOException, XmlPullParserException {
	// Subclasses walk the document and fill in the result.
    }
}
