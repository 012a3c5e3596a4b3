package app.download;

import app.api.ApiService;

import app.database.DatabaseHelper;

/**
 * What every resource of one RequestManager shares: the download service, the default download
 * directory, the cache and the record database.
 */
public final class ServiceConfig {
    public ApiService service;
    public String downloadPath;
    public ClientCache cache;
    public DatabaseHelper database;
}
