package com.norvario.core.base;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Downloads and parses a feed off the UI thread. pre and post run in the background around parse;
 * the result goes to ret.receive on the UI thread, or ret.error when a download failed, parse threw
 * or parse gave null.
 */
public abstract class BaseParser<T> extends AsyncTask<Void, Void, Vector<T>> {

    private final Delegate pre;
    private final Delegate post;
    private final ReturnDelegate<Vector<T>> ret;
    private final String source;
    private volatile String failure;

    public BaseParser(@Nullable Delegate pre, @Nullable Delegate post, @Nullable ReturnDelegate<Vector<T>> ret, String source) {
        this.pre = pre;
        this.post = post;
        this.ret = ret;
        this.source = source;
    }

    protected abstract Vector<T> parse(String source);

    @Override
    protected Vector<T> doInBackground(Void... params) {
        if (pre != null)
            pre.execute();
        Vector<T> result = null;
        try {
            result = parse(source);
        } catch (RuntimeException e) {
            failure = "The content could not be read: " + e;
        }
        if (post != null)
            post.execute();
        return result;
    }

    @Override
    protected void onPostExecute(Vector<T> result) {
        if (ret == null)
            return;
        if (failure != null || result == null)
            ret.error(failure != null ? failure : "The content could not be read.");
        else
            ret.receive(result);
    }

    /**
     * The whole stream as UTF-8 text; "" for a null stream (an error answer without a body).
     */
    public static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * Returns the body of url, or null (and the task then reports an error) when it can't be had.
     */
    protected String getSourceString(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code >= 400)
                throw new java.io.IOException("HTTP " + code);
            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception e) {
            failure = "Download of " + url + " failed: " + e;
            OCVLog.e(OCVLog.NETWORK_ERROR, failure);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
