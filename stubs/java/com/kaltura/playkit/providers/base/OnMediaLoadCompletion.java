// Stand-in of Kaltura PlayKit's providers, which no registry serves: the members this module calls.
package com.kaltura.playkit.providers.base;

import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.PKMediaEntry;

public interface OnMediaLoadCompletion {
    void onComplete(ResultElement<PKMediaEntry> response);
}
