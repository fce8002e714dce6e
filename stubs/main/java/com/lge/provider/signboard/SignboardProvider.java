package com.lge.provider.signboard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the device's signboard provider (content://com.lge.provider.signboard), which
 * colours the always-on display. It keeps the last gradient it was sent with setGradationColor.
 */
public class SignboardProvider extends ContentProvider {
    private ArrayList<Integer> mGradationColors;
    private String mGradationOrientation;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("setGradationColor".equals(method) && extras != null) {
            mGradationColors = extras.getIntegerArrayList("gradationColors");
            mGradationOrientation = extras.getString("gradationOrientation");
        }
        return null;
    }

    /** The last gradient's colours, or null before any. */
    public ArrayList<Integer> getGradationColors() {
        return mGradationColors;
    }

    public String getGradationOrientation() {
        return mGradationOrientation;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
