package com.norvario.core.parsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ParseDelegate;

import java.io.IOException;
import java.util.Vector;

/**
 * Streaming reader over one JSON text. Each parse method hands every token inside its object or
 * array to a ParseDelegate until that container closes, also when the delegate reads tokens itself.
 */
public class JSONParser {

    private final JsonParser parser;

    public JSONParser(String json) throws IOException {
        if (json == null)
            throw new IOException("No content to parse");
        parser = new JsonFactory().createParser(json);
    }

    public JsonToken nextToken() throws IOException {
        return parser.nextToken();
    }

    public <T> Vector<T> parseRootObject(Vector<T> items, ParseDelegate delegate) throws IOException {
        walk(JsonToken.START_OBJECT, delegate);
        return items;
    }

    public <T> Vector<T> parseRootArray(Vector<T> items, ParseDelegate delegate) throws IOException {
        walk(JsonToken.START_ARRAY, delegate);
        return items;
    }

    /**
     * Reads the object that starts at the current token (or the next one after a field name), then
     * runs onEnd.
     */
    public void parseObject(Delegate onEnd, ParseDelegate delegate) throws IOException {
        walk(JsonToken.START_OBJECT, delegate);
        onEnd.execute();
    }

    public void parseArray(Delegate onEnd, ParseDelegate delegate) throws IOException {
        walk(JsonToken.START_ARRAY, delegate);
        onEnd.execute();
    }

    private void walk(JsonToken start, ParseDelegate delegate) throws IOException {
        JsonToken token = parser.currentToken();
        if (token == null || token == JsonToken.FIELD_NAME)
            token = parser.nextToken();
        if (token != start)
            throw new JsonParseException(parser, "Expected " + start + " but found " + token);
        int depth = parser.getParsingContext().getNestingDepth();
        while ((token = parser.nextToken()) != null && parser.getParsingContext().getNestingDepth() >= depth) {
            delegate.parse(parser, token);
            if (parser.getParsingContext().getNestingDepth() < depth)
                return;
        }
    }
}
