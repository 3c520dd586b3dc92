/*
 * Keeps remote control data in plain fields: flags and playback state are stored as set, and
 * metadata changes go through a MetadataEditor that takes effect on apply.
 */
package com.obralix.music.mp3.mp3playerpro.service;

import android.app.PendingIntent;

/**
 * The pre-ICS twin of RemoteControlClient, with the same calls. Those systems have no remote
 * control display to talk to, so it keeps the flags, state and metadata it is given.
 */
public class LegacyRemoteControl {
    private final PendingIntent mediaButtonIntent;
    private int transportControlFlags;
    private int playbackState;
    private final android.os.Bundle metadata = new android.os.Bundle();

    public LegacyRemoteControl(PendingIntent mediaButtonIntent) {
        this.mediaButtonIntent = mediaButtonIntent;
    }

    public void setTransportControlFlags(int flags) {
        transportControlFlags = flags;
    }

    public void setPlaybackState(int state) {
        playbackState = state;
    }

    public MetadataEditor editMetadata(boolean startEmpty) {
        return new MetadataEditor(startEmpty);
    }

    public class MetadataEditor {
        private final android.os.Bundle edits = new android.os.Bundle();

        MetadataEditor(boolean startEmpty) {
            if (!startEmpty) {
                // Without startEmpty the editor starts from a copy of the current metadata, so
                // apply keeps the keys that were not edited.
                edits.putAll(metadata);
            }
        }

        public MetadataEditor putString(int key, String value) {
            // Keys are stored under their decimal text, so key 7 becomes "7".
            edits.putString(String.valueOf(key), value);
            return this;
        }

        public MetadataEditor putLong(int key, long value) {
            edits.putLong(String.valueOf(key), value);
            return this;
        }

        public void apply() {
            // Replaces the whole metadata with the editor's bundle, so when two editors are used,
            // the last one applied wins.
            metadata.clear();
            metadata.putAll(edits);
        }
    }
}
