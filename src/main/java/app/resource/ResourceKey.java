package app.resource;

/**
 * What to fetch and where to: the file is savePath/fileName. With overwrite, a file recorded as
 * done is fetched again.
 */
public final class ResourceKey {
    public String url;
    public String fileName;
    public String savePath;
    public boolean overwrite;
}
