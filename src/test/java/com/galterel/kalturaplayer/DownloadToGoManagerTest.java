/*
 * Exercises the download module made by the package against entries that TestHost provides,
 * observing it only from outside. It looks at the JS events the module sends, the map its
 * getDownloadItems callback answers, and the files under the app's dtg/items folder. The tests
 * cover which renditions a download keeps and that a completed item survives a fresh
 * ContentManager. They also cover playing the downloaded copy offline, pausing and removing, and
 * the errorId sent for each refused download or removal.
 */
package com.galterel.kalturaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.kaltura.dtg.ContentManager;
import com.kaltura.dtg.DownloadItem;
import com.kaltura.dtg.DownloadStateListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadToGoManagerTest {
    @Rule
    public final TestHost host = new TestHost();
    private DownloadToGoManager module;

    @Before
    public void setUp() {
        // Each test gets a module from the package, as the host app would; some tests later
        // replace it with a new one.
        module = (DownloadToGoManager) new KalturaVideoPlayerPackage().createNativeModules(host.reactContext).get(0);
    }

    /**
     * The answer is read right after the call, so this depends on the callback having run before
     * getDownloadItems returns. Its first argument is a WritableMap keyed by entry id.
     */
    private Map<String, Object> downloadItems() {
        Object[] answer = new Object[1];
        module.getDownloadItems(args -> answer[0] = args[0]);
        return ((com.facebook.react.bridge.WritableMap) answer[0]).toHashMap();
    }

    /**
     * Counts events before the call so that only an errorOccurred sent afterwards passes;
     * lastIndexOf gives -1 when there is none, which never reaches before. Returns the errorId of
     * the latest such event.
     */
    private int errorAfter(Runnable call) {
        int before = host.eventNames().size();
        call.run();
        TestHost.waitFor("errorOccurred", () -> host.eventNames().lastIndexOf("errorOccurred") >= before);
        return (Integer) host.lastEvent("errorOccurred").get("errorId");
    }

    private File itemDir(String entryId) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "dtg/items/" + entryId);
    }

    /**
     * The partner id goes as the string "1234". The wait ends once any downloadedSuccessfully
     * event has been sent in the test.
     */
    private void download(String entryId) {
        module.download("1234", TestHost.KS, entryId);
        TestHost.waitFor("download", () -> host.lastEvent("downloadedSuccessfully") != null);
    }

    @Test
    public void downloadsTheLowestBitrateVideoWithAllAudioAndText() throws Exception {
        download("sample");
        assertTrue(host.eventNames().contains("progressChanged"));
        String master = new String(Files.readAllBytes(new File(itemDir("sample"), "master.m3u8").toPath()),
                StandardCharsets.UTF_8);
        // The master kept only the 300000 variant and not the 1200000 one, which is the
        // lowest-bitrate video.
        assertTrue(master.contains("BANDWIDTH=300000") && !master.contains("BANDWIDTH=1200000"));
        for (String playlist : new String[]{"video_1", "audio_0", "audio_1", "text_0", "text_1"}) {
            assertTrue(master.contains(playlist + ".m3u8"));
            // For each kept playlist, its segment named with _2 is on disk; text segments end in
            // .vtt and the rest in .ts.
            assertTrue(new File(itemDir("sample"), playlist + "_2" + (playlist.startsWith("text") ? ".vtt" : ".ts")).isFile());
        }
        assertFalse(new File(itemDir("sample"), "video_0.m3u8").exists());

        @SuppressWarnings("unchecked")
        Map<String, Object> item = (Map<String, Object>) downloadItems().get("sample");
        assertEquals("COMPLETED", item.get("status"));
        // Numbers come back as Double, as JS numbers do. A completed item's size equals its
        // downloaded bytes.
        assertEquals(item.get("fileSizeBytes"), item.get("fileDownloadedBytes"));
        assertTrue((Double) item.get("fileDownloadedBytes") > 0);

        // After a restart the manager, made anew, still knows the item.
        TestHost.clearStatic(ContentManager.class, "instance");
        module = (DownloadToGoManager) new KalturaVideoPlayerPackage().createNativeModules(host.reactContext).get(0);
        assertEquals(item, downloadItems().get("sample"));

        // A second download of a completed entry is refused with id 2.
        assertEquals(ErrorData.ERROR_DOWNLOAD_ALREADY_COMPLETED.getId(), errorAfter(() -> module.download("1234", TestHost.KS, "sample")));
    }

    @Test
    public void offlinePlayPlaysTheDownloadedCopy() {
        host.startPlayer(host.playerIntent("sample", true, false));
        // Offline play before any download shows the file-not-existing toast instead of playing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_file_not_existing), ShadowToast.getTextOfLatestToast());

        download("sample");
        host.close();
        KalturaPlayerActivity activity = host.startPlayer(host.playerIntent("sample", true, false)).get();
        TextView duration = activity.findViewById(R.id.textview_player_video_duration);
        // The offline copy loads, and its duration reads 00:30.
        TestHost.waitFor("duration", () -> "00:30".equals(duration.getText().toString()));
    }

    @Test
    public void pausesAndRemovesADownload() {
        // A proxy listener pauses each download the moment it starts, and answers null to every
        // callback it gets.
        ContentManager.getInstance(host.reactContext).addDownloadStateListener((DownloadStateListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DownloadStateListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDownloadStart")) {
                        module.pause(((DownloadItem) args[0]).getItemId());
                    }
                    return null;
                }));
        // An id that this module never downloaded is ignored.
        module.pause("unknown");
        module.download("1234", TestHost.KS, "sample");
        // The item is listed only once it has been added, so the wait checks for the key before
        // reading its status.
        TestHost.waitFor("pause", () -> downloadItems().containsKey("sample")
                && "PAUSED".equals(((Map<?, ?>) downloadItems().get("sample")).get("status")));
        // A paused download counts as in progress: downloading it again gives id 4.
        assertEquals(ErrorData.ERROR_DOWNLOAD_IN_PROGRESS.getId(), errorAfter(() -> module.download("1234", TestHost.KS, "sample")));

        // A reloaded module, which didn't download it, still removes it.
        module = (DownloadToGoManager) new KalturaVideoPlayerPackage().createNativeModules(host.reactContext).get(0);
        module.remove("sample");
        assertTrue(downloadItems().isEmpty());
        assertFalse(itemDir("sample").exists());
        // Removing an entry that is already gone reports id 5.
        assertEquals(ErrorData.ERROR_REMOVING_NOT_EXISTING_ITEM.getId(), errorAfter(() -> module.removeDownload("sample")));
    }

    @Test
    public void reportsLiveEntriesFailedMetadataAndLowDiskSpace() throws Exception {
        // The live entry is refused with id 1.
        assertEquals(ErrorData.ERROR_TRYING_TO_DOWNLOAD_LIVE_STREAM.getId(), errorAfter(() -> module.download("1234", TestHost.KS, "live")));

        // An entry whose only source is none/master.m3u8 fails during metadata. It gives id 3 and
        // a toast, and no item is listed.
        Files.write(new File(host.entries, "broken.json").toPath(),
                "{\"id\":\"broken\",\"sources\":[{\"url\":\"none/master.m3u8\",\"format\":\"hls\"}]}".getBytes(StandardCharsets.UTF_8));
        assertEquals(ErrorData.ERROR_DOWNLOAD_WITH_ERROR.getId(), errorAfter(() -> module.download("1234", TestHost.KS, "broken")));
        TestHost.waitFor("toast", () -> "Unable to download content file".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(downloadItems().get("broken"));

        // A file where the item's folder goes: the item can't be created, which a toast tells.
        Files.write(itemDir("sample").toPath(), new byte[0]);
        module.download("1234", TestHost.KS, "sample");
        TestHost.waitFor("toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to add item"));
        // The blocking file is removed so that the last step can create the folder.
        assertTrue(itemDir("sample").delete());

        File master = new File(host.entries, "sample/master.m3u8");
        String text = new String(Files.readAllBytes(master.toPath()), StandardCharsets.UTF_8);
        // Prefixing every BANDWIDTH value with 9000000 turns 300000 into 9000000300000 bits per
        // second, so the estimate exceeds free space. This gives id 6, and the item stays listed
        // with status ERROR.
        Files.write(master.toPath(), text.replace("BANDWIDTH=", "BANDWIDTH=9000000").getBytes(StandardCharsets.UTF_8));
        assertEquals(ErrorData.ERROR_LOW_DISK_SPACE.getId(), errorAfter(() -> module.download("1234", TestHost.KS, "sample")));
        assertEquals("ERROR", ((Map<?, ?>) downloadItems().get("sample")).get("status"));
    }
}
