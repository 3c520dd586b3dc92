/*
 * Names four audio focus situations: gain, loss, transient loss, and transient loss that allows
 * ducking.
 */
package com.obralix.music.mp3.mp3playerpro.service;

public enum AudioFocusState {
    AUDIOFOCUS_GAIN, AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
}
