/*
 * Plays an element's audio file with Android's MediaPlayer. prepareContent creates the player,
 * muted unless the element is the main frame, seeks it, and installs a completion listener that
 * either reports completion or loops. renderElement starts playback and, when the clip ends before
 * the file does, posts AudioClipRunnable on playerHandler to stop or restart at the clip end.
 * removeElement and stopPlayContent release the player and cancel that runnable. getExistingState
 * returns the playback position as an Integer, which setAudioSeek consumes once through
 * currentState. mPlayer and audioClipRunnable are shared by all of these paths and set to null
 * once released.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.samsung.player.element.prop.AudioElementProperties;
import com.samsung.player.element.prop.ElementProperties;

import java.io.IOException;

import app.media.PreviewLog;

public class AudioPlayer extends ElementPlayer
{
    private boolean isDebugEnabled = true;

    /**
     * Used by AudioClipRunnable; debug output is on.
     */
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    /**
     * A single instance is reused across reschedules and cleared after cancellation or a
     * non-repeating stop.
     */
    private AudioClipRunnable audioClipRunnable = null;
    private MediaPlayer mPlayer = null;

    /**
     * Registration runs when the class is initialised.
     */
    static
    {
        PlayerFactory.registerPlayer(PlayerType.AUDIO, AudioPlayer.class);
    }

    private AudioPlayer(ElementProperties element, Context context, String pathName)
    {
        super(element,context,pathName);
    }

    static AudioPlayer constructPlayer(ElementProperties element, Context context, String pathName)
    {
        return new AudioPlayer(element, context, pathName);
    }

    @Override
    protected void prepareContent()
    {
        final AudioElementProperties properties = (AudioElementProperties) elementProperties;
        // Uses the same rule as renderElement; when playout is skipped, mPlayer stays null and
        // later calls do nothing with it.
        if (!isAudioPlayoutRequired(properties))
        {
            PreviewLog.logPreview("AudioPlayer prepareContent() clip start and end duration is same, no need to initialize player... return");
            mPlayer = null;
        }
        else
        {
            final boolean mainFrame = properties.isMainFrame();
            PreviewLog.logPreview("AudioPlayer.prepareContent() :: isMainFrame = " + mainFrame);
            // MediaPlayer.create returns null when the player cannot be created, hence the null
            // checks that follow.
            mPlayer = MediaPlayer.create(context, Uri.parse("file:///" + properties.getAudioFilePath()));
            // Non-main frames still play, but at zero volume, so clip timing and completion
            // callbacks keep working.
            if (!mainFrame && mPlayer != null)
            {
                mPlayer.setVolume(0f, 0f);
                PreviewLog.logPreview("AudioPlayer.prepareContent() :: setting the volume to zero");
            }

            PreviewLog.logPreview("AudioPlayer.prepareContent() :: mPlayer:" + mPlayer + " currentState = " + currentState
                    + " repeat:" + properties.isAudioRepeat()
                    + " clipStart duration = " + properties.getAudioClipStartDuration());

            if (mPlayer != null)
            {
                // Seeks before start so playback begins at the saved position or the clip start.
                this.setAudioSeek(properties);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        PreviewLog.logPreview("AudioPlayer.prepareContent() :: onCompletion audio completed"
                                + " repeat = " + properties.isAudioRepeat() + " clipStart duration = " + properties.getAudioClipStartDuration()
                                + " audioRepeat:" + properties.isAudioRepeat());

                        // mPlayer may already have been cleared by cleanup. Without repeat, only
                        // the listener is told; with repeat, playback seeks back to the clip start
                        // and plays again.
                        if (mPlayer == null || !properties.isAudioRepeat())
                        {
                            if (elementListener != null)
                            {
                                PreviewLog.logPreview("AudioPlayer.prepareContent() :: elementListener onElementMediaCompleted elementListener:" + elementListener);
                                elementListener.onElementMediaCompleted(parentLayout, id);
                            }
                        }
                        else
                        {
                            setAudioSeek(properties);
                            mPlayer.start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Order of choice: a saved currentState first, then a positive clip start, else 0.
     * currentState is cleared once used, so the next loop goes to the clip start. Example: saved
     * 42000 and clip start 5000 seek to 42000 first and to 5000 on each repeat. currentState must
     * hold an Integer, as getExistingState returns.
     */
    private void setAudioSeek(AudioElementProperties properties)
    {
        int progress = 0;
        if(currentState != null)
        {
            progress = (int) currentState;
            //Its value used, now make it null
            currentState = null;
        }
        else if (properties.getAudioClipStartDuration() > 0)
        {
            progress = (int) properties.getAudioClipStartDuration();
        }
        PreviewLog.logPreview("AudioPlayer.setAudioSeek() :: mPlayer:" + mPlayer + " progress:" + progress + " currentState:" + currentState) ;
        if(mPlayer != null)
        {
            mPlayer.seekTo(progress);
        }
    }

    private void setAudioClipEndDelay(AudioElementProperties properties)
    {
        // Simplifies to clipEnd minus clipStart. With duration 60000, start 10000 and end 40000:
        // (60000-10000)-(60000-40000) = 30000, in the same units that seekTo treats as
        // milliseconds.
        long delay = (properties.getAudioDuration() - properties.getAudioClipStartDuration())
                - (properties.getAudioDuration() - properties.getAudioClipEndDuration());
        // A zero or negative clip length schedules nothing.
        if (delay > 0)
        {
            if (audioClipRunnable == null)
            {
                audioClipRunnable = new AudioClipRunnable();
            }
            playerHandler.postDelayed(audioClipRunnable, delay);
        }
        PreviewLog.logPreview("AudioPlayer.setAudioClipEndDelay() ::  delay:" + delay);
    }

    /**
     * Stop is called only while playing, but release happens either way. Nulling the fields makes
     * repeated cleanup harmless, and removing the callback stops a pending clip-end from firing on
     * a released player.
     */
    private void cleanAudioResources()
    {
        PreviewLog.logPreview("AudioPlayer.cleanAudioResources() ::  mPlayer:" + mPlayer);
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        else if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }

        if(audioClipRunnable != null)
        {
            playerHandler.removeCallbacks(audioClipRunnable);
            audioClipRunnable = null;
        }
    }

    /**
     * All three values at zero means the lengths are unknown, so play. Otherwise, with duration
     * and end both at least 0, a start equal to the end or an end of 0 means skip. Examples:
     * start=end=5000 skips; duration 60000 with end 0 skips; duration 60000, start 0, end 30000
     * plays. A negative duration or end plays.
     */
    private boolean isAudioPlayoutRequired(AudioElementProperties properties)
    {
        boolean audioPlayoutReq = true;

        if(properties.getAudioDuration() == 0 && properties.getAudioClipEndDuration() == 0 && properties.getAudioClipStartDuration() == 0)
        {
            // This is for handling when audio duration and ClipEndDuration is zero, still play the audio
            audioPlayoutReq = true;
            PreviewLog.logPreview("AudioPlayer.isAudioPlayoutRequired() ::  true:: play audio even when audio duration and end clip duration is 0");
        }
        else if(properties.getAudioDuration() >= 0 && properties.getAudioClipEndDuration() >= 0
                && ((properties.getAudioClipStartDuration() == properties.getAudioClipEndDuration())
                || properties.getAudioClipEndDuration() == 0))
        {
            audioPlayoutReq = false;
            PreviewLog.logPreview("AudioPlayer.isAudioPlayoutRequired() :: No need to play audio");
        }

        return audioPlayoutReq;
    }

    @Override
    protected void renderElement()
    {
        AudioElementProperties properties = (AudioElementProperties) elementProperties;
        if (isAudioPlayoutRequired(properties))
        {
            PreviewLog.logPreview("AudioPlayer.renderElement() :: mPlayer : " + mPlayer + " repeat:" + properties.isAudioRepeat() + " clipStart:" + properties.getAudioClipStartDuration() + " clipend:" + properties.getAudioClipEndDuration()
                                   + " duration:" + properties.getAudioDuration() + " mute:" + properties.isAudioMute() +" volume:" + properties.getAudioVolume() +  " currentState = " + currentState);
            // Status ATTACHED and the listener notice follow only when a player exists.
            if(mPlayer != null)
            {
                mPlayer.start();
                setPlayerStatus(STATUS.ATTACHED);
                if(elementListener != null)
                {
                    elementListener.onElementPlayerAdded(this);
                }
            }

            // Call setAudioClipEndDelay only when clip end duration is not same as audio duration
            if (properties.getAudioDuration() - properties.getAudioClipEndDuration() > 0)
            {
                setAudioClipEndDelay(properties);
            }
        }
        else
        {
            PreviewLog.logPreview("AudioPlayer.renderElement() :: clip start and end duration is same, no need to initialize player... return" );
            mPlayer = null;
        }
    }

    @Override
    protected void updatePlayer(Object update)
    {
        PreviewLog.logPreview("AudioPlayer.updatePlayer() :: called");
    }

    @Override
    protected void removeElement()
    {
        PreviewLog.logPreview("AudioPlayer.removeElement() :: called");
        cleanAudioResources();
    }

    @Override
    public void stopPlayContent()
    {
        PreviewLog.logPreview("AudioPlayer.stopPlayContent() :: called");
        cleanAudioResources();
        super.stopPlayContent();
    }

    @Override
    protected void restoreSavedState()
    {
        PreviewLog.logPreview("AudioPlayer.restoreSavedState() :: called");
    }

    /**
     * While playing, this returns the current position. When stopped or paused, it returns the
     * full duration. With no player, it returns 0. The result is autoboxed to Integer, which
     * setAudioSeek later unboxes from currentState.
     */
    @Override
    public Object getExistingState()
    {
        int currentMediaProgress = 0;
        if(mPlayer != null && mPlayer.isPlaying())
        {
            currentMediaProgress = mPlayer.getCurrentPosition();
        }
        else if (mPlayer != null)
        {
            currentMediaProgress = mPlayer.getDuration();
        }
        PreviewLog.logPreview("AudioPlayer.getExistingState() :: currentMediaProgress : " + currentMediaProgress);
        return currentMediaProgress;
    }

    /**
     * Runs at the clip end and does nothing unless the player is still playing. Without repeat, it
     * stops, releases and clears the player, then notifies the listener. With repeat, it restarts
     * from the seek point and reschedules itself through setAudioClipEndDelay.
     */
    public class AudioClipRunnable implements Runnable
    {
        @Override
        public void run()
        {
            final AudioElementProperties properties = (AudioElementProperties) elementProperties;
            logger.logPreview("AudioPlayer.AudioClipRunnable() :: mPlayer : " + mPlayer + " repeat = " + properties.isAudioRepeat());
            if (mPlayer != null && mPlayer.isPlaying())
            {
                if (!properties.isAudioRepeat())
                {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                    audioClipRunnable = null;
                    if (elementListener != null)
                    {
                        logger.logPreview("AudioPlayer.AudioClipRunnable() :: onElementMediaCompleted elementListener:" + elementListener);
                        elementListener.onElementMediaCompleted(parentLayout, id);
                    }
                }
                else
                {
                    try
                    {
                        mPlayer.stop();
                        // MediaPlayer must be prepared again after stop before start is allowed.
                        // If this fails, the error is only logged and the player stays stopped
                        // with no new clip-end timer.
                        mPlayer.prepare();
                        setAudioSeek(properties);
                        mPlayer.start();
                        setAudioClipEndDelay(properties);
                    }
                    catch (IllegalStateException e)
                    {
                        logger.logPreviewText("AudioPlayer.AudioClipRunnable() :: IllegalStateException prepare() error... " + Log.getStackTraceString(e));
                    }
                    catch (IOException e)
                    {
                        logger.logPreviewText("AudioPlayer.AudioClipRunnable() :: IOException prepare() error... " + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }
}
