/*
 * Names the stages a playback session passes through, from IDLE to ERROR.
 */
package com.obralix.music.mp3.mp3playerpro.service;

public enum PlayerState {
    IDLE, INITIALIZED, PREPARING, STARTED, PAUSED, STOPPED, COMPLETED, RELEASE, ERROR
}
