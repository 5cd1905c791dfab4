/*
 * Robolectric tests that drive the player view through the host's command path and check the stub
 * player's state, the latest progress dialog and the window's keep-screen-on flag. The fields are
 * set up again for each test, since JUnit makes a new instance per test method, so no host, view
 * or player state carries from one test to the next.
 */
package com.valsavik.oliver.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.valsavik.oliver.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PLTexturePlayerViewTest {
    /**
     * Uses rtmp, a scheme the stub player opens, so starting it prepares at once.
     */
    private static final String URL = "rtmp://localhost/live/1";

    private Host mHost = Host.recording(new ArrayList<String>());
    private PLTexturePlayerView mView = mHost.create(mHost.playerManager);
    /**
     * Relies on the player widget being the view's first child.
     */
    private PLVideoTextureView mPlayer = (PLVideoTextureView) mView.getChildAt(0);

    private void command(String name, Object... args) {
        mHost.command(mHost.playerManager, mView, name, args);
    }

    /**
     * Nonzero after masking means the activity's window keeps the screen on.
     */
    private boolean keepsScreenOn() {
        return (mHost.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void createShowsABlockingProgressDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(keepsScreenOn());
    }

    @Test
    public void setUrlStartsOnlyANewUrlWithAutoplay() {
        command("setUrl", URL, false);
        assertEquals(Uri.parse(URL), mPlayer.getVideoURI());
        assertFalse(mPlayer.isPlaying());
        command("setUrl", URL);
        assertFalse(mPlayer.isPlaying());
        // Only a changed URL starts playback; repeating the current one leaves it stopped.
        command("setUrl", URL + "?2");
        assertTrue(mPlayer.isPlaying());
    }

    @Test
    public void playPauseAndSeekInMilliseconds() {
        command("setUrl", URL, false);
        command("play");
        assertTrue(mPlayer.isPlaying());
        command("pause");
        assertFalse(mPlayer.isPlaying());
        command("seek", 1.5);
        // Seek takes seconds: 1.5 reaches the player as 1500 ms.
        assertEquals(1500, mPlayer.getCurrentPosition());
    }

    @Test
    public void destroyStopsPlayback() {
        command("setUrl", URL);
        command("destroy");
        assertFalse(mPlayer.isPlaying());
        assertNull(mPlayer.getVideoURI());
    }

    @Test
    public void preparedDismissesTheDialog() {
        command("setUrl", URL);
        // The stub prepares inside start, so the dialog is already dismissed when setUrl returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playerErrorReleasesThePlayerAndDismissesTheDialog() {
        // udp is not a scheme the stub opens, so start reports its invalid-URI error at once.
        command("setUrl", "udp://localhost/live/1");
        assertNull(mPlayer.getVideoURI());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detachClearsKeepScreenOnAndDismissesTheDialog() {
        ((ViewGroup) mView.getParent()).removeView(mView);
        assertFalse(keepsScreenOn());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
