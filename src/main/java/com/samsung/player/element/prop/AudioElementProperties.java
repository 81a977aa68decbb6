/*
 * Holds the settings for an audio element: source path, repeat policy, mute flag, volume,
 * duration, and clip start and end times. The constructor tags the object with the AUDIO player
 * type inherited from ElementProperties. Every setter stores its value as given except the repeat
 * policy, which accepts only the two PLAYBACK_OPTION constants.
 */
package com.samsung.player.element.prop;

import com.samsung.player.element.player.ElementPlayer;

public class AudioElementProperties extends ElementProperties {
    public static final int PLAYBACK_OPTION_REPEAT = 0;
    public static final int PLAYBACK_OPTION_PLAY_ONCE = 1;

    private String audioFilePath;
    /**
     * Defaults to repeat, so isAudioRepeat returns true until a caller sets PLAY_ONCE.
     */
    private int audioRepeatPolicy = PLAYBACK_OPTION_REPEAT;
    private boolean isAudioMute = false;
    private int audioVolume = 0;
    /**
     * The three timing fields start at -1 until set, a value that no zero or positive time can
     * take, so a reader must check for it before using these fields as lengths.
     */
    private long audioDuration = -1;
    private long audioClipStartDuration = -1;
    private long audioClipEndDuration = -1;

    public AudioElementProperties() {
        super();
        this.setPlayerType(ElementPlayer.PlayerType.AUDIO);
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void setAudioRepeatPolicy(int audioRepeatPolicy) {
        // Any value other than 0 or 1 is ignored and the earlier policy stays; for example,
        // setAudioRepeatPolicy(5) after PLAY_ONCE leaves PLAY_ONCE in place.
        if (audioRepeatPolicy == PLAYBACK_OPTION_REPEAT) {
            this.audioRepeatPolicy = PLAYBACK_OPTION_REPEAT;
        } else if (audioRepeatPolicy == PLAYBACK_OPTION_PLAY_ONCE) {
            this.audioRepeatPolicy = PLAYBACK_OPTION_PLAY_ONCE;
        }
    }

    public int getAudioRepeatPolicy() {
        return this.audioRepeatPolicy;
    }

    /**
     * True for policy 0 (repeat) and false for 1 (play once), which are the only two values the
     * setter lets in.
     */
    public boolean isAudioRepeat() {
        return audioRepeatPolicy == PLAYBACK_OPTION_REPEAT;
    }

    public void setAudioMute(boolean isAudioMute) {
        this.isAudioMute = isAudioMute;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    public void setAudioVolume(int audioVolume) {
        this.audioVolume = audioVolume;
    }

    public int getAudioVolume() {
        return audioVolume;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioClipStartDuration(long audioClipStartDuration) {
        this.audioClipStartDuration = audioClipStartDuration;
    }

    public long getAudioClipStartDuration() {
        return audioClipStartDuration;
    }

    public void setAudioClipEndDuration(long audioClipEndDuration) {
        this.audioClipEndDuration = audioClipEndDuration;
    }

    public long getAudioClipEndDuration() {
        return audioClipEndDuration;
    }

}
