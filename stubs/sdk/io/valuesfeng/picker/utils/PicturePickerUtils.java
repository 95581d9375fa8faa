// Stand-in for the image picker library's result reader: the Uris chosen in the platform picker or camera.
package io.valuesfeng.picker.utils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import io.valuesfeng.picker.Picker;

import java.util.ArrayList;
import java.util.List;

public final class PicturePickerUtils {
    private PicturePickerUtils() {
    }

    /** Several picks come as clip data, one as the data Uri; a camera result is the photo it wrote. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        Uri captured = Picker.takeCaptureUri();
        ClipData clip = data != null ? data.getClipData() : null;
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (captured != null) {
            uris.add(captured);
        }
        return uris;
    }
}
