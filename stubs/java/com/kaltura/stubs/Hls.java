// Part of the stand-ins in stubs/ (PlayKit's player and DTG are not served): reads HLS playlists.
package com.kaltura.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Hls {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public final List<String> lines;

    public Hls(String text) {
        lines = Arrays.asList(text.split("\r?\n"));
    }

    public static Hls read(URL url) throws IOException {
        return new Hls(new String(readBytes(url), StandardCharsets.UTF_8));
    }

    public static byte[] readBytes(URL url) throws IOException {
        return readAll(url.openStream());
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A URL as given, or a local file path made into a file: URL. */
    public static URL toUrl(String urlOrPath) throws MalformedURLException {
        return urlOrPath.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")
                ? new URL(urlOrPath) : new File(urlOrPath).toURI().toURL();
    }

    /** A tag line's attributes, e.g. TYPE=AUDIO,NAME="English", with quotes removed. */
    public static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new LinkedHashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }

    public boolean isMaster() {
        return !variants().isEmpty();
    }

    /** Each #EXT-X-STREAM-INF's attributes, with the line after it under "URI". */
    public List<Map<String, String>> variants() {
        List<Map<String, String>> variants = new ArrayList<>();
        for (int i = 0; i + 1 < lines.size(); i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> variant = attributes(lines.get(i));
                variant.put("URI", lines.get(i + 1).trim());
                variants.add(variant);
            }
        }
        return variants;
    }

    /** The attributes of each #EXT-X-MEDIA of this TYPE (AUDIO, SUBTITLES). */
    public List<Map<String, String>> media(String type) {
        List<Map<String, String>> media = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                if (type.equals(attributes.get("TYPE"))) {
                    media.add(attributes);
                }
            }
        }
        return media;
    }

    /** The URI lines of a media playlist. */
    public List<String> segments() {
        List<String> segments = new ArrayList<>();
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                segments.add(line.trim());
            }
        }
        return segments;
    }

    public long durationMs() {
        double seconds = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return Math.round(seconds * 1000);
    }

    public boolean hasEnd() {
        return lines.contains("#EXT-X-ENDLIST");
    }
}
