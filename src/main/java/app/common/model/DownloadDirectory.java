/*
 * Names three download folders, each with the string key its chosen location is stored under.
 */
package app.common.model;

public enum DownloadDirectory {
    DirectoryPictures("pictures_downloading_folder"),
    DirectoryVideos("video_downloading_folder"),
    DirectoryDownloads("files_downloading_folder");

    public final String key;

    DownloadDirectory(String key) {
        this.key = key;
    }
}
