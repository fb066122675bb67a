package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Model;

/**
 * One row of the lists: a video read by the loaders, a folder built by FolderListActivity, or an
 * ad placeholder. View type 1 is a regular row and 2 an ad placeholder.
 */
public class VideoItem {
    private String id;
    private String title;
    private String path;
    private String bucketName;
    private String dateTaken;
    private String duration;
    private String resolution;
    private String size;
    private int viewType;
    private int videoCount;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucket() {
        return bucketName;
    }

    public String getFolderName() {
        return bucketName;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getDateAdded() {
        return dateTaken;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * The number of videos in a folder row; set by FolderListActivity.
     */
    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
