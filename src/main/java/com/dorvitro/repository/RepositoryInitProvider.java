/*
 * ContentProvider used only to run setup code when the app process starts, before
 * Application.onCreate. onCreate reads the cloud and government domain postfixes for LoginType
 * from manifest metadata, falling back to built-in defaults, and then marks RepositoryHolder
 * initialized. Every data operation is a stub that returns 0 or null.
 */
package com.dorvitro.repository;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dorvitro.entity.LoginType;
import com.pridalio.android.toastappbase.log.BaseLog;

public class RepositoryInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Domains are applied before init, so any code that checks isInitialized finds the
        // postfixes already set.
        applyDomains(getContext());

        RepositoryHolder.init();

        // Returning false reports that the provider did not load, but the setup above has already
        // run either way.
        return false;

    }

    private void applyDomains(Context context) {
        String cloudDomain = "service.example";
        String govDomain = "gov-service.example";

        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data entries; the
            // NullPointerException catch then logs it and keeps both defaults.
            Bundle metaData = applicationInfo.metaData;

            // Each key falls back on its own, so one domain can be overridden while the other
            // keeps its default.
            cloudDomain = metaData.getString("DORVITRO_DOMAIN", cloudDomain);
            govDomain = metaData.getString("DORVITRO_GOV_DOMAIN", govDomain);
        } catch (NullPointerException e) {
            BaseLog.d(e.getMessage() + " / " + context);
        } catch (Exception e) {
            BaseLog.d(e);
        }

        LoginType.CLOUD.setPostfix(cloudDomain);
        LoginType.GOV.setPostfix(govDomain);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] as) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String s, String[] as) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }
}
