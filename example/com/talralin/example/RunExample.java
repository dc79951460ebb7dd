/*
 * Runs ExampleActivity once under Robolectric with a campaign server started from
 * stubs/campaigns.json and a registered two-second video. It lets the main looper run, presses
 * back, and taps the positive button when the exit dialog shows. It prints what it sees rather
 * than asserting.
 */
package com.talralin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralavo.server.CampaignServer;
import com.talralin.library.nativead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Starts ExampleActivity on Robolectric, which stands for the device, against the campaign server
 * stand-in (stubs/campaigns.json on a free port of this machine); then leaves through the exit
 * dialog, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    /**
     * Advances the main looper by virtual time in 50 ms steps and sleeps 20 ms of real time after
     * each, so work on other threads can post back between steps; runFor(4000) makes 80 steps, at
     * least 1.6 s of real time.
     */
    private static void runFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        CampaignServer server = new CampaignServer(new File("stubs/campaigns.json"));
        String video = new File("stubs/video.mp4").getAbsolutePath();
        // the device's media player: the video lasts two seconds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 100));
        // start(0) lets the server pick a free port and returns it, which becomes part of the
        // server address extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("server_url", "http://localhost:" + server.start(0))
                .putExtra("video_path", video);
        // setup runs create, start and resume, so onCreate begins all loads here.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        runFor(4000);

        activity.onBackPressed();
        runFor(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no ready exit ad the back press already finished the activity and no dialog shows,
        // so the click is skipped; either way the final line reports isFinishing.
        if (dialog != null && dialog.isShowing()) {
            TextView adTitle = (TextView) dialog.findViewById(R.id.title_textview);
            System.out.println("example: the exit dialog shows the ad \"" + adTitle.getText() + "\"; the user taps Exit");
            dialog.findViewById(R.id.positive_button).performClick();
        }
        runFor(500);
        System.out.println("example: activity finishing: " + activity.isFinishing());
        server.stop();
    }
}
