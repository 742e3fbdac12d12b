// Stand-in of Kaltura PlayKit's Google Cast plugin, which no registry serves: the builder for
// entries of a Kaltura partner.
package com.kaltura.playkit.plugins.googlecast.caf;

public class KalturaCastBuilder extends CAFCastBuilder {
}
