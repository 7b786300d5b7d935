package com.meldavo.eventsmanager;

/**
 * A package update being downloaded: the version offered by the server and the task fetching it.
 */
public class PackageUpdateInfo {

    public int packageVersion;
    public DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask;

    public PackageUpdateInfo(int packageVersion, DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask) {
        this.packageVersion = packageVersion;
        this.downloadAndExtractPackageUpdateTask = downloadAndExtractPackageUpdateTask;
    }
}
