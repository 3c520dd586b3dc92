/*
 * Names six playback commands: previous, next, toggle pause, pause, play and stop.
 */
package com.obralix.music.mp3.mp3playerpro.service;

public enum MediaKeyCommand {
    CMDPREVIOUS, CMDNEXT, CMDTOGGLEPAUSE, CMDPAUSE, CMDPLAY, CMDSTOP
}
