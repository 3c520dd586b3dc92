/*
 * Ties each notification button to the action string that its broadcast intent carries, so an
 * incoming intent can be matched against the action field.
 */
package com.obralix.music.mp3.mp3playerpro.service;

/**
 * The notification's buttons, each a broadcast action that ActionReceiver handles.
 */
public enum ServiceAction {
    ACTION_CLOSE("com.obralix.music.mp3.mp3playerproACTION_CLOSE_ALM"),
    ACTION_PLAY_PAUSE("com.obralix.music.mp3.mp3playerproACTION_PLAY_PAUSE_ALM"),
    ACTION_NEXT("com.obralix.music.mp3.mp3playerproACTION_NEXT_ALM"),
    ACTION_PREVIOUS("com.obralix.music.mp3.mp3playerproACTION_PREVIOUS_ALM");

    /**
     * Each string differs from the others, so an action maps back to exactly one button.
     */
    public final String action;

    ServiceAction(String action) {
        this.action = action;
    }
}
