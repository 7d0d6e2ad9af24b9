/*
 * Holds one ringtone entry: a numeric id, a display title and a Uri. The no-argument constructor
 * leaves the id at 0 and the title and Uri null until the setters fill them.
 */
package net.jallanor.anysupport.addoption.quicksetting;

import android.net.Uri;

public class RingtoneData {
    private long ringtoneId;
    private String ringtoneTitle;
    private Uri ringtoneUri;

    public RingtoneData() {
    }

    /**
     * Keeps the given Uri reference as is, with no null check.
     */
    public RingtoneData(long id, String title, Uri uri) {
        this.ringtoneId = id;
        this.ringtoneTitle = title;
        this.ringtoneUri = uri;
    }

    public long getId() {
        return ringtoneId;
    }

    public void setId(long id) {
        this.ringtoneId = id;
    }

    public String getTitle() {
        return ringtoneTitle;
    }

    public void setTitle(String title) {
        this.ringtoneTitle = title;
    }

    public Uri getUri() {
        return ringtoneUri;
    }

    public void setUri(Uri uri) {
        this.ringtoneUri = uri;
    }
}
