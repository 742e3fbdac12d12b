// Stand-in of Kaltura's download-to-go library (DTG), which no registry serves: one download.
// loadMetadata reads the content URL; an HLS master offers its video variants and audio and
// subtitle renditions for selection. startDownload fetches the selected playlists and their
// segments (or the one plain file) into the item's folder, with playlists rewritten to the local
// names, and master.m3u8 holding only the selection.
package com.kaltura.dtg;

import com.kaltura.stubs.Hls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadItem {
    private static final String MASTER = "master.m3u8";

    public enum TrackType {
        VIDEO, AUDIO, TEXT
    }

    public static class Track {
        public static final Comparator<Track> bitrateComparator = Comparator.comparingLong(Track::getBitrate);

        private final long bitrate;
        final String url;
        final String masterLine;
        final String localName;

        Track(long bitrate, String url, String masterLine, String localName) {
            this.bitrate = bitrate;
            this.url = url;
            this.masterLine = masterLine;
            this.localName = localName;
        }

        public long getBitrate() {
            return bitrate;
        }
    }

    public interface TrackSelector {
        List<Track> getAvailableTracks(TrackType type);

        void setSelectedTracks(TrackType type, List<Track> tracks);
    }

    private final ContentManager manager;
    private final String itemId;
    private final String contentUrl;
    final File dir;
    private volatile DownloadState state = DownloadState.NEW;
    private volatile long estimatedSizeBytes;
    private volatile long downloadedSizeBytes;
    private volatile boolean pauseRequested;
    private volatile boolean cancelled;
    private String localName;
    /** Files to fetch: local name and URL; a name ending in .m3u8 is a media playlist. */
    private final Map<String, String> files = new LinkedHashMap<>();

    DownloadItem(ContentManager manager, String itemId, String contentUrl, File dir) {
        this.manager = manager;
        this.itemId = itemId;
        this.contentUrl = contentUrl;
        this.dir = dir;
    }

    public String getItemId() {
        return itemId;
    }

    public DownloadState getState() {
        return state;
    }

    public long getEstimatedSizeBytes() {
        return estimatedSizeBytes;
    }

    public long getDownloadedSizeBytes() {
        return downloadedSizeBytes;
    }

    File localFile() {
        return new File(dir, localName);
    }

    /** Reads the content's metadata off the calling thread; listeners hear onDownloadMetadata. */
    public void loadMetadata() {
        manager.metadataExecutor.execute(() -> {
            try {
                readMetadata();
                state = DownloadState.INFO_LOADED;
                save();
            } catch (IOException | RuntimeException e) {
                manager.notifyListeners(listener -> listener.onDownloadMetadata(this, e));
                return;
            }
            manager.notifyListeners(listener -> listener.onDownloadMetadata(this, null));
        });
    }

    private void readMetadata() throws IOException {
        URL url = new URL(contentUrl);
        if (!url.getPath().endsWith(".m3u8")) {
            String path = url.getPath();
            localName = "media" + extension(path);
            files.put(localName, contentUrl);
            URLConnection connection = open(url);
            estimatedSizeBytes = connection.getContentLengthLong();
            connection.getInputStream().close();
            return;
        }
        Hls master = readPlaylist(url);
        localName = MASTER;
        if (!master.isMaster()) {
            files.put(MASTER, contentUrl);
            return;
        }
        final Map<TrackType, List<Track>> available = new EnumMap<>(TrackType.class);
        final Map<TrackType, List<Track>> selected = new EnumMap<>(TrackType.class);
        for (TrackType type : TrackType.values()) {
            available.put(type, new ArrayList<>());
        }
        for (int i = 0; i < master.lines.size(); i++) {
            String line = master.lines.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String bandwidth = Hls.attributes(line).get("BANDWIDTH");
                addTrack(available.get(TrackType.VIDEO), TrackType.VIDEO, bandwidth == null ? 0 : Long.parseLong(bandwidth),
                        new URL(url, master.lines.get(i + 1).trim()), line);
            } else if (line.startsWith("#EXT-X-MEDIA:") && Hls.attributes(line).containsKey("URI")) {
                Map<String, String> media = Hls.attributes(line);
                boolean audio = "AUDIO".equals(media.get("TYPE"));
                addTrack(available.get(audio ? TrackType.AUDIO : TrackType.TEXT), audio ? TrackType.AUDIO : TrackType.TEXT,
                        audio ? manager.getSettings().defaultHlsAudioBitrateEstimation : 0,
                        new URL(url, media.get("URI")), line);
            }
        }
        List<Track> videos = available.get(TrackType.VIDEO);
        List<Track> audios = available.get(TrackType.AUDIO);
        selected.put(TrackType.VIDEO, videos.isEmpty() ? videos : videos.subList(0, 1));
        selected.put(TrackType.AUDIO, audios.isEmpty() ? audios : audios.subList(0, 1));
        selected.put(TrackType.TEXT, new ArrayList<>());
        TrackSelector selector = new TrackSelector() {
            @Override
            public List<Track> getAvailableTracks(TrackType type) {
                return Collections.unmodifiableList(available.get(type));
            }

            @Override
            public void setSelectedTracks(TrackType type, List<Track> tracks) {
                selected.put(type, new ArrayList<>(tracks));
            }
        };
        manager.notifyListeners(listener -> listener.onTracksAvailable(this, selector));

        List<Track> chosen = new ArrayList<>();
        for (List<Track> tracks : selected.values()) {
            chosen.addAll(tracks);
        }
        long durationMs = chosen.isEmpty() ? 0 : readPlaylist(new URL(chosen.get(0).url)).durationMs();
        Map<String, Track> byMasterLine = new HashMap<>();
        for (List<Track> tracks : available.values()) {
            for (Track track : tracks) {
                byMasterLine.put(track.masterLine, track);
            }
        }
        StringBuilder localMaster = new StringBuilder();
        for (int i = 0; i < master.lines.size(); i++) {
            String line = master.lines.get(i);
            Track track = byMasterLine.get(line);
            if (track == null) {
                localMaster.append(line).append('\n');
            } else if (chosen.contains(track)) {
                files.put(track.localName, track.url);
                estimatedSizeBytes += track.getBitrate() * durationMs / 8000;
                localMaster.append(line.startsWith("#EXT-X-MEDIA:")
                        ? line.replaceFirst("URI=\"[^\"]*\"", "URI=\"" + track.localName + "\"")
                        : line + '\n' + track.localName).append('\n');
            }
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                i++;
            }
        }
        Files.write(new File(dir, MASTER).toPath(), localMaster.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The path's file extension with its dot, or "". */
    private static String extension(String path) {
        return path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : "";
    }

    private static void addTrack(List<Track> tracks, TrackType type, long bitrate, URL url, String line) {
        tracks.add(new Track(bitrate, url.toString(), line,
                type.name().toLowerCase() + "_" + tracks.size() + ".m3u8"));
    }

    /** Starts or resumes the download on the manager's download threads. */
    public void startDownload() {
        synchronized (this) {
            if (state != DownloadState.INFO_LOADED && state != DownloadState.PAUSED && state != DownloadState.FAILED) {
                return;
            }
            pauseRequested = false;
            state = DownloadState.IN_PROGRESS;
        }
        save();
        manager.notifyListeners(listener -> listener.onDownloadStart(this));
        manager.downloadExecutor.execute(this::download);
    }

    public void pauseDownload() {
        pauseRequested = true;
    }

    void cancel() {
        cancelled = true;
    }

    private void download() {
        try {
            downloadedSizeBytes = sizeOfFiles();
            if (estimatedSizeBytes - downloadedSizeBytes > dir.getUsableSpace()) {
                throw new Utils.LowDiskSpaceException("needs " + (estimatedSizeBytes - downloadedSizeBytes)
                        + " bytes, " + dir.getUsableSpace() + " free");
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                if (!file.getKey().endsWith(".m3u8")) {
                    fetch(new URL(file.getValue()), file.getKey());
                } else if (!fetchPlaylist(new URL(file.getValue()), file.getKey())) {
                    return;
                }
            }
            estimatedSizeBytes = downloadedSizeBytes;
            finish(DownloadState.COMPLETED, null);
        } catch (IOException | RuntimeException e) {
            finish(DownloadState.FAILED, e);
        }
    }

    /** Fetches a media playlist's segments and writes it with local names; false when stopped. */
    private boolean fetchPlaylist(URL url, String name) throws IOException {
        Hls playlist = readPlaylist(url);
        String base = name.substring(0, name.length() - ".m3u8".length());
        StringBuilder local = new StringBuilder();
        int segment = 0;
        for (String line : playlist.lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                local.append(line).append('\n');
                continue;
            }
            if (cancelled || pauseRequested) {
                if (!cancelled) {
                    finish(DownloadState.PAUSED, null);
                }
                return false;
            }
            String path = new URL(url, line.trim()).getPath();
            String segmentName = base + "_" + segment++ + extension(path);
            fetch(new URL(url, line.trim()), segmentName);
            local.append(segmentName).append('\n');
        }
        File target = new File(dir, name);
        if (!target.exists()) {
            byte[] bytes = local.toString().getBytes(StandardCharsets.UTF_8);
            Files.write(target.toPath(), bytes);
            addDownloaded(bytes.length);
        }
        return true;
    }

    private void fetch(URL url, String name) throws IOException {
        File target = new File(dir, name);
        if (target.exists()) {
            return;
        }
        File part = new File(dir, name + ".part");
        long bytes = 0;
        try (InputStream in = open(url).getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                bytes += n;
            }
        }
        if (!part.renameTo(target)) {
            throw new IOException("can't write " + target);
        }
        addDownloaded(bytes);
    }

    private void addDownloaded(long bytes) {
        downloadedSizeBytes += bytes;
        final long downloaded = downloadedSizeBytes;
        manager.notifyListeners(listener -> listener.onProgressChange(this, downloaded));
    }

    private Hls readPlaylist(URL url) throws IOException {
        return new Hls(new String(Hls.readAll(open(url).getInputStream()), StandardCharsets.UTF_8));
    }

    private URLConnection open(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("User-Agent", manager.getSettings().applicationName);
        return connection;
    }

    /** What earlier runs of this download left in its folder. */
    private long sizeOfFiles() {
        long size = 0;
        File[] done = dir.listFiles((folder, name) -> !name.startsWith("item.json") && !name.endsWith(".part"));
        for (File file : done == null ? new File[0] : done) {
            size += file.length();
        }
        return size;
    }

    private void finish(DownloadState newState, Exception error) {
        if (cancelled) {
            return;
        }
        state = newState;
        save();
        manager.notifyListeners(listener -> {
            if (newState == DownloadState.COMPLETED) {
                listener.onDownloadComplete(this);
            } else if (newState == DownloadState.PAUSED) {
                listener.onDownloadPause(this);
            } else {
                listener.onDownloadFailure(this, error);
            }
        });
    }

    void save() {
        if (cancelled) {
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("id", itemId).put("url", contentUrl).put("state", state.name())
                    .put("estimated", estimatedSizeBytes).put("downloaded", downloadedSizeBytes)
                    .put("localName", localName == null ? JSONObject.NULL : localName);
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> file : files.entrySet()) {
                list.put(new JSONArray().put(file.getKey()).put(file.getValue()));
            }
            json.put("files", list);
            File tmp = new File(dir, "item.json.tmp");
            Files.write(tmp.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(new File(dir, "item.json"))) {
                throw new IOException("can't save " + itemId);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The item stored in this folder, or null; a download cut off by a restart is paused. */
    static DownloadItem load(ContentManager manager, File dir) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(dir, "item.json").toPath()),
                    StandardCharsets.UTF_8));
            DownloadItem item = new DownloadItem(manager, json.getString("id"), json.getString("url"), dir);
            DownloadState state = DownloadState.valueOf(json.getString("state"));
            item.state = state == DownloadState.IN_PROGRESS ? DownloadState.PAUSED : state;
            item.estimatedSizeBytes = json.getLong("estimated");
            item.downloadedSizeBytes = json.getLong("downloaded");
            item.localName = json.isNull("localName") ? null : json.getString("localName");
            JSONArray list = json.getJSONArray("files");
            for (int i = 0; i < list.length(); i++) {
                item.files.put(list.getJSONArray(i).getString(0), list.getJSONArray(i).getString(1));
            }
            return item;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return itemId + " " + state + " " + downloadedSizeBytes + "/" + estimatedSizeBytes;
    }
}
