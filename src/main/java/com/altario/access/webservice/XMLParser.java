package com.altario.access.webservice;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler that subclasses extend. It shares one parser and factory across all instances,
 * so parse is not safe to run from several threads at once.
 */
public abstract class XMLParser extends DefaultHandler implements WSParser {

    public String text;
    public boolean collecting;

    private static SAXParser saxParser;
    private static SAXParserFactory saxParserFactory;

    /**
     * Parses the response body synchronously into this handler. Any failure is rethrown as it is
     * and never wrapped; an IOException is rethrown without being declared.
     */
    public final void parse(HttpEntity entity) throws ParserConfigurationException, SAXException {
        try {
            if (saxParserFactory == null) {
                saxParserFactory = SAXParserFactory.newInstance();
                // The handlers match elements by their local name, which only a namespace-aware
                // parser reports.
                saxParserFactory.setNamespaceAware(true);
                // External entity resolution is turned off once, before the first parser is built,
                // so every later parser inherits this setting.
                disableExternalEntities(saxParserFactory);
            }
            if (saxParser == null)
                saxParser = saxParserFactory.newSAXParser();

            /* this method is blocking */
            saxParser.parse(entity.getContent(), this);

        } catch (Throwable throwable) {
            // An IOException reaches the caller without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Turns off external entity resolution where the parser supports these features
    private static void disableExternalEntities(SAXParserFactory factory) {
        try {
            // Each feature sits in its own try, so a parser lacking one feature still gets the
            // other disabled.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception ignored) {
            // feature not recognised by this parser
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // feature not recognised by this parser
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // SAX may deliver one text node in several chunks, so the chunks are appended together.
        // The text field must be non-null whenever collecting is true.
        if (collecting)
            if (text.equals(""))
                text = new String(ch, start, length);
            else
                text = text.concat(new String(ch, start, length));
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception is thrown unchanged and the
        // return statement is never reached.
        throw (T) thrown;
    }
}
