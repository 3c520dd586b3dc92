/*
 * The choices for what plays after a song ends: nothing, the queue again, or the current song.
 */
package com.obralix.music.mp3.mp3playerpro.service;

public enum RepeatMode {
    REPEAT_NONE, REPEAT_ALL, REPEAT_CURRENT
}
