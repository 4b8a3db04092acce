/*
 * Passes each completion callback of an AsyncQueryHandler on to a QueryCallback that is held only
 * through a weak reference, so a pending operation does not keep the listener reachable. If the
 * listener has been collected by the time a result arrives, insert, update and delete results are
 * dropped, and a query's cursor is closed instead of being delivered.
 */
package com.zenratec.loom.io.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class CallbackQueryHandler extends AsyncQueryHandler  {

    /**
     * The handler holds no strong reference, so the caller must keep the listener alive itself for
     * results to reach it.
     */
    private WeakReference<QueryCallback> listenerRef;
    private final static String LOG_TAG = CallbackQueryHandler.class.getSimpleName();

    public CallbackQueryHandler(ContentResolver resolver, QueryCallback listener) {
        super(resolver);
        setListener(listener);
    }

    /**
     * The reference is read only when a result arrives, so swapping the listener also redirects
     * the results of operations that were started before the swap.
     */
    public void setListener(QueryCallback listener) {
        listenerRef = new WeakReference<QueryCallback>(listener);
    }

    public interface QueryCallback {
        void onInsertComplete(int token, Object cookie, Uri uri);
        void onUpdateComplete(int token, Object cookie, int numUpdated);
        void onDeleteComplete(int token, Object cookie, int numDeleted);
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Reading into a local once means the referent cannot be cleared between the null check
        // and the call.
        QueryCallback listener = listenerRef.get();
        if (listener != null) {
            // Once the cursor is handed over, the listener owns it and has to close it.
            listener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            // No one else would receive this cursor, so it is closed here to release its
            // resources.
            cursor.close();
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        QueryCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onInsertComplete(token, cookie, uri);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        QueryCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onUpdateComplete(token, cookie, result);
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        QueryCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onDeleteComplete(token, cookie, result);
        }
    }
}
