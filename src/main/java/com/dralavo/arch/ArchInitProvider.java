/*
 * Uses a content provider's creation step, which Android runs while the app process starts, to
 * call ArchInitializer.init with the provider's context. Every data method is a stub that returns
 * 0 or null.
 */
package com.dralavo.arch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import arch.init.core.ArchInitializer;

public class ArchInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        ArchInitializer.init(getContext());
        // Init has already run before this return, so initialization happens whatever value is
        // returned here.
        return false;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(
            @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
