package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

/**
 * What the player's floating-window button calls.
 */
public interface FloatingLauncher {
    void launchFloatingWindow();
}
