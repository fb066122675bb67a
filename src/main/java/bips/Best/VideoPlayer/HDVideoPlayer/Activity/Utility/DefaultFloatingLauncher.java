package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

/**
 * The launcher in place until playback is set up; startPlayback then replaces it with the
 * activity. Before that there is no video to hand on, so it launches nothing.
 */
public class DefaultFloatingLauncher implements FloatingLauncher {
    @Override
    public void launchFloatingWindow() {
    }
}
