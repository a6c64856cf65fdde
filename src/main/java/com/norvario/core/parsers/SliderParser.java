/*
 * Collects strings from a JSON root object into a Vector, chiefly the string elements of its
 * "data" array. One root ParseDelegate sees the tokens. "_id" and "appID" consume their values,
 * "data" hands its array to a nested handler, and any string token reaching the root handler is
 * kept too. Unlike SexOffenderParser, it returns whatever was gathered even after a read failure.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ParseDelegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.IOException;
import java.util.Vector;

public class SliderParser extends BaseParser<String> {

    protected SliderParser(@Nullable Delegate preDelegate, @Nullable Delegate postDelegate, @NonNull ReturnDelegate<Vector<String>> returnDelegate, String source) {
        super(preDelegate, postDelegate, returnDelegate, source);
    }

    @Override
    protected Vector<String> parse(String source) {
        // Created outside the try, so strings gathered before an IOException are still returned.
        final Vector<String> items = new Vector<>();
        try {
            final JSONParser rootParser = new JSONParser(getSourceString(source));
            rootParser.parseRootObject(items, new ParseDelegate() {
                @Override
                public void parse(JsonParser parser, JsonToken token) throws IOException {
                    if(token.equals(JsonToken.FIELD_NAME)){
                        switch (parser.getCurrentName()) {
                            case "_id":
                                // Skip everything up to the end of the current object
                                while (token != null && !token.equals(JsonToken.END_OBJECT)) {
                                    // Each call moves the shared stream, so the rest of this
                                    // object never reaches the handler. Afterwards token holds
                                    // END_OBJECT, or null if the input ran out.
                                    token = rootParser.nextToken();
                                }
                                break;
                            case "appID":
                                // Reads and drops appID's value, so the string check below never
                                // collects it.
                                rootParser.nextToken();
                                break;
                            case "data":
                                // Elements go to the nested handler. The empty first Delegate
                                // means nothing happens when the array ends.
                                rootParser.parseArray(new Delegate() {
                                    @Override
                                    public void execute() {

                                    }
                                }, new ParseDelegate() {
                                    @Override
                                    public void parse(JsonParser parser, JsonToken token) throws IOException {
                                        if(token.equals(JsonToken.VALUE_STRING)){
                                            items.add(parser.getText());
                                        }
                                    }
                                });
                                break;
                        }
                    }
                    // Checked for every token the root handler gets. A string value of a key with
                    // no case here can reach it as its own token, so {"title":"Hi"} may add "Hi".
                    if(token.equals(JsonToken.VALUE_STRING)){
                        items.add(parser.getText());
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Starts a SliderParser with no pre or post delegate, on the thread pool like
     * SexOffenderParser.
     */
    public static void parse(ReturnDelegate<Vector<String>> returnDelegate, String source){
        SliderParser parser = new SliderParser(null, null, returnDelegate, source);
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
