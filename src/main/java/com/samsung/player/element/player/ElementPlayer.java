/*
 * Schedules one element's time on screen through a single Android Handler. playContent builds a
 * positioned container, waits out any excess of start delay over duration, then prepares the
 * content, attaches the container, and posts the render and removal runnables. Subclasses supply
 * preparing, rendering, removal and state handling; this base class orders those calls and tracks
 * the attach status. In-effect repeats and the out effect are timed from an EffectView that
 * reports back through effectFinished, effectError and effectOverlapDetected, and stopPlayContent
 * cancels the runnables the player holds.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.player.element.ElementListener;
import com.samsung.player.element.ElementViewListener;
import com.samsung.player.element.effect.view.EffectView;
import com.samsung.player.element.prop.ElementProperties;

import app.media.PreviewLog;

/**
 * Implements IEffectStatusListener so an EffectView passed to setInEffectRepeat or setOutEffect
 * can call back here when an effect ends, fails or overlaps.
 */
public abstract class ElementPlayer implements IEffectStatusListener
{
    // holds the content to be played
    protected Object elementContent;
    // parent layout handler
    protected ViewGroup mainParentLayout = null;
    // latout view layout with which the geomerty is set, container view for this player
    protected RelativeLayout parentLayout;
    // holds the current state
    protected Object currentState;
    /**
     * Source of every delay, duration, layout and effect setting the timing code reads;
     * handleEffectFinished also rewrites the in and out effect durations stored in it.
     */
    protected ElementProperties elementProperties;
    // notified when the element is prepared, added or removed
    protected ElementListener elementListener;
    // handles the UI messages
    protected Handler playerHandler;
    protected Context context;
    // holds the element start time
    protected long playStartTime = 0;
    /**
     * Refreshed only when getPlayElapsedTime is called.
     */
    protected long playElapsedTime = 0;
    /**
     * Starts as ATTACH_PENDING, becomes ATTACHED after rendering and REMOVED in
     * removeViewFromParent; once REMOVED, addViewToScreen no longer attaches the container.
     */
    private STATUS playerStatus;
    protected String id;
    // extra delay subtracted from the element start and remove delays, default value 0
    protected long elementLoadDelay = 0;
    // actual wait time needed before elment is loaded
    protected long waitTimeBeforeLoaing = 0;
    protected ElementViewListener elementViewListener;
    /**
     * Set by stopPlayContent; this class never clears it.
     */
    protected boolean bPlayerStopped = false;
    protected CalleeListener calleeListener;
    /**
     * In-effect repeats still to post: set by setInEffectRepeat, lowered by one per posted repeat,
     * and zeroed on stop, on overlap or when the out effect takes over.
     */
    private int inEffectRepeatCount = 0;
    /**
     * Lag in ms of the first in effect's end, padded by 15 ms per repeat plus 100 ms.
     */
    private long renderDelay = 0;
    /**
     * Per-effect correction in ms, subtracted from effect durations and repeat delays so repeats
     * stay on schedule.
     */
    private long delayOffset = 0;
    // set when the render delay has to be calculated on the next finished effect
    private boolean isRenderDelayCalculationRequired = false;
    // handles the outeffect if in effect end time is same as out effect start time
    private boolean isInEffectEndTimeSameAsOutEffectStartTime = false;

    /**
     * Set by rePlayContent; while true, addViewToScreen does not add the container, so a replay
     * does not attach it twice.
     */
    private boolean reAttachParentLayout = false;

    /**
     * The current state is read from the properties, so they must not be null. The no-argument
     * Handler binds to the calling thread's Looper, so build the player on a thread that has one,
     * because every runnable here is posted to that Handler.
     */
    protected ElementPlayer(ElementProperties elementProperties, Context context, String id)
    {
        this.playerStatus = STATUS.ATTACH_PENDING;
        this.playerHandler = new Handler();
        this.currentState = elementProperties.getCurrentState();
        this.elementProperties = elementProperties;
        this.context = context;
        this.id = id;
        
    }

    /** Returns the element listener */
    public ElementListener getElementListener()
    {
        return elementListener;
    }

    /** Sets the element listener. */
    public void setElementListener(ElementListener elementListener)
    {
        this.elementListener = elementListener;
    }

    // prepares the content, adds the view and schedules the add and remove runnables
    protected Runnable elementWaitBeforeLoadingRunnable = new Runnable()
    {
        // This runs after waitTimeBeforeLoaing has passed, so that wait and elementLoadDelay are
        // taken off the start delay to keep rendering at the element's start time. Example: start
        // delay 8000 and duration 5000 give a 3000 ms wait before this, then rendering is posted
        // 5000 ms later.
        @Override
        public void run()
        {
            // prepare the content to be played
            prepareContent();
            // add the parent layout containg view on to the screen
            addViewToScreen();
            // compute the element start wait time
            long elementStartWaitTime = elementProperties.getElementStartDelay() - waitTimeBeforeLoaing - elementLoadDelay;
            // check if the delay is -ve then render imediately
            if (elementStartWaitTime < 0)
            {
                elementStartWaitTime = 0;
            }
            // set the element render runnabnle to render the content on screen
            setAddRunnable(elementStartWaitTime);
            // compute the view remove delay and set the remove element runnable into the handler
            long elementRemoveDelay = elementProperties.getElementOutDelay();
            
            // A negative out delay means no removal runnable is posted.
            if (elementRemoveDelay >= 0)
            {
                // The removal delay is shifted by the same wait so it also counts from
                // playContent; a result below zero is passed as is, and the Handler runs it as
                // soon as it can.
                setRemoveRunnable(elementRemoveDelay - waitTimeBeforeLoaing - elementLoadDelay);
            }
        }
    };

    /**
     * Even a zero delay defers the load runnable to a later pass of the Handler's queue, after
     * playContent returns.
     */
    private void setWaitBeforeLoadingRunnable(long secsLoadDelay)
    {
        //delay loading with loaddelay in milliseconds
        playerHandler.postDelayed(elementWaitBeforeLoadingRunnable, secsLoadDelay);
    }

    /**
     * Records the start time used by getPlayElapsedTime, builds the container once, and delays
     * loading only by the part of the start delay that exceeds the duration. Example: start 2000
     * and duration 5000 give no wait, so loading happens at once and rendering 2000 ms later.
     */
    public void playContent(ViewGroup contentContainerLayout)
    {
        long elementStartDelayMillis = elementProperties.getElementStartDelay();
        playStartTime = System.currentTimeMillis();
        // set the mainparent layout
        this.mainParentLayout = contentContainerLayout;
        // create the parent layout that holds the element view
        createParentLayout();
        // calculate the load delay
        waitTimeBeforeLoaing = 0;
        long elementDuration = elementProperties.getElementDuration();
        if (elementStartDelayMillis > elementDuration)
        {
            // update the show delay
            waitTimeBeforeLoaing = elementStartDelayMillis - elementDuration;
        }
        // set the waiting runnable for load delay
        setWaitBeforeLoadingRunnable(waitTimeBeforeLoaing);
    }

    /**
     * The flag keeps the container from being added again and the listener hears
     * onElementPrePrepare first; createParentLayout keeps the old container because parentLayout
     * is already set.
     */
    public void rePlayContent(ViewGroup contentContainerLayout)
    {
        logger.logPreview("ElementPlayer.rePlayContent() :: id = "+id+" elementListener = "+elementListener);
        reAttachParentLayout = true;
        if (elementListener != null)
        {
            elementListener.onElementPrePrepare(this);
        }
        playContent(contentContainerLayout);
    }
    
    public Object getCurrentState()
    {
        return currentState;
    }
    
    protected abstract void updatePlayer(Object content);

    public void setCurrentState(Object currentState)
    {
        this.currentState = currentState;
    }

    public Object getElementContent()
    {
        return elementContent;
    }

    public void setElementContent(Object elementContent)
    {
        this.elementContent = elementContent;
    }

    public long getPlayStartTime()
    {
        return playStartTime;
    }

    /**
     * Takes an elapsed time, not a timestamp: the start is back-dated by it, so passing 3000 makes
     * the next getPlayElapsedTime read about 3000.
     */
    public void setPlayStartTime(long time)
    {
        playStartTime = System.currentTimeMillis()-time;
    }

    /**
     * Before playContent or setPlayStartTime the start is 0, so this returns the current
     * wall-clock time.
     */
    public long getPlayElapsedTime()
    {
        playElapsedTime = System.currentTimeMillis() - playStartTime;
        return playElapsedTime;
    }

    /***
     * prepareContent() prepares the content to be played; it is called before the view is added to the screen
     ***/
    protected abstract void prepareContent();

    // renders the element and notifies the listener
    protected Runnable elementAddRunnable = new Runnable()
    {

        // Order matters: the subclass renders, the listener is told and the status becomes
        // ATTACHED, and only then is the in-effect start stamped, which handleEffectFinished and
        // effectError measure from.
        @Override
        public void run()
        {
            logger.logPreview("ElementPlayer.elementAddRunnable.new Runnable() {...}.run() :: called");
            renderElement();
            addListenerUpdatePlayerState();
            setInEffectFirstStartTime();
        }
    };

    /**
     * Builds the container once; later calls keep it, so layout changes are not picked up. Right
     * and bottom margins mirror left and top so the box keeps its size. Example: parent 1920 wide,
     * element 400 wide at x 100 gives a right margin of 1420.
     */
    public void createParentLayout()
    {
        if (parentLayout == null)
        {
            int width = elementProperties.getElementLayoutParams().getWidth();
            int height = elementProperties.getElementLayoutParams().getHeight();
            // set size and left and top offsets
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.leftMargin = elementProperties.getElementLayoutParams().getX();
            lp.topMargin = elementProperties.getElementLayoutParams().getY();
            if (mainParentLayout != null)
            {
                //set right and bottom align of parent layout as per left and top margins
                int rightMargin = mainParentLayout.getWidth() - elementProperties.getElementLayoutParams().getWidth() - lp.leftMargin;
                int bottomMargin = mainParentLayout.getHeight() - elementProperties.getElementLayoutParams().getHeight() - lp.topMargin;
                lp.rightMargin = rightMargin;
                lp.bottomMargin = bottomMargin;
            }

            parentLayout = new RelativeLayout(context);
            parentLayout.setLayoutParams(lp);
            // content description identifies the element container
            parentLayout.setContentDescription(parentLayout+" element container id = "+id);
        }
    }
    
    public boolean isPlayerStopped()
    {
        return bPlayerStopped;
    }

    /**
     * Cancels the load, render, removal, out-effect, in-effect and repeat runnables it holds, and
     * zeroes the repeat count so a repeat runnable already running posts no more; it neither
     * detaches the view nor calls removeElement.
     */
    public void stopPlayContent()
    {
        bPlayerStopped = true;
        // removee waiting runnable
        playerHandler.removeCallbacks(elementWaitBeforeLoadingRunnable);
        // remove renderer runable is its not removed any scheduled element view will be dislayed too
        playerHandler.removeCallbacks(elementAddRunnable);
        playerHandler.removeCallbacks(elementRemoveRunnable);
        inEffectRepeatCount = 0;
        if(outEffectRunnable != null)
        {
            playerHandler.removeCallbacks(outEffectRunnable);
        }
        removeIneffectRunnable();
    }

    /**
     * The delay counts from when the load runnable ran, not from playContent.
     */
    protected void setAddRunnable(long elementStartTimeInMs)
    {
        logger.logPreview("ElementPlayer.setAddRunnable() :: elementStartTimeInMs = " + elementStartTimeInMs);
        //delay rendering with element start wait time
        playerHandler.postDelayed(elementAddRunnable, elementStartTimeInMs);
    }

    protected Runnable elementRemoveRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            logger.logPreview("ElementPlayer.elementRemoveRunnable.new Runnable() {...}.run() :: called");
            removeElement();
        }

    };

    protected void setRemoveRunnable(long elementDurationInMillisInNs)
    {
        logger.logPreview("ElementPlayer.setRemoveRunnable() :: Delay = " + elementDurationInMillisInNs);
        playerHandler.postDelayed(elementRemoveRunnable, elementDurationInMillisInNs);
    }

    /**
     * Marks the player REMOVED even when a listener exists, then leaves detaching to
     * onElementRemoved or detaches directly; does nothing unless both layouts are set.
     */
    protected void removeViewFromParent()
    {
        if (mainParentLayout == null || parentLayout == null)
        {
            return;
        }
        playerStatus = STATUS.REMOVED;
        if (elementListener != null)
            elementListener.onElementRemoved(id);
        else
        {
            //without a listener remove the element view from the main frame here
            logger.logPreview("ElementPlayer.removeViewFromParent() :: removeViewFromFrame called");           
            removeViewFromFrame();
        }
    }
    
    /**
     * Public so a listener can detach the container itself; invalidate makes the main layout
     * redraw without it.
     */
    public void removeViewFromFrame()
    {
        if (mainParentLayout == null || parentLayout == null)
        {
            return;
        }
        logger.logPreview("ElementPlayer.removeViewFromFrame() :: called");
        mainParentLayout.removeView(parentLayout);
        mainParentLayout.invalidate();
    }
    
    /**
     * The listener is told before the status changes, so during onElementPlayerAdded
     * getPlayerStatus still reports the earlier value.
     */
    protected void addListenerUpdatePlayerState()
    {
        // notify the listener that the player was added
        if (elementListener != null)
        {
            elementListener.onElementPlayerAdded(this);
        }
        playerStatus = STATUS.ATTACHED;
    }
    
    public enum STATUS
    {
        ATTACHED, REMOVED, ATTACH_PENDING
    }

    /**
     * Adds the container only when both layouts exist, the player was not removed and this is not
     * a replay; otherwise it only logs.
     */
    protected void addViewToScreen()
    {
        logger.logPreview("ElementPlayer.addViewToScreen() :: mainParentLayout = " + mainParentLayout + ", parentLayout = " + parentLayout + ", playerStatus = " + playerStatus+" reAttachParentLayout = "+reAttachParentLayout+" player = "+this);
        if(mainParentLayout != null && parentLayout != null && playerStatus != STATUS.REMOVED && !reAttachParentLayout)
        {
            mainParentLayout.addView(parentLayout);
        }
        else
        {
            logger.logPreview("ElementPlayer.addViewToScreen() :: player not added to screen player = "+this);
        }
    }
    
    /***
     * renderElement() renders the element once its start delay has passed
     ***/
    protected abstract void renderElement();
    
    protected abstract void removeElement();
    
    public abstract Object getExistingState();
    
    protected abstract void restoreSavedState();

    public String getId()
    {
        return id;
    }

    public void setPlayerStatus(STATUS playerStatus)
    {
        this.playerStatus = playerStatus;
    }

    public STATUS getPlayerStatus()
    {
        return playerStatus;
    }

    public static enum PlayerType
    {
        IMAGE, VIDEO, TEXT, WEB_TXT, SHAPE, DIGITAL_CLOCK, ANALOG_CLOCK, RSS, TICKER, WEB, MEDIASLIDE, PLAYLIST, WEATHER_TODAY, WEATHER_HOURLY, WEATHER_7DAYS, STICKER, TEXT_IMAGE, LFD, DLK, AUDIO, REMOTE_FILE, ETC ,MRSS
    };

    public void setElementViewListener(ElementViewListener elementViewListener)
    {
        this.elementViewListener = elementViewListener;
    }

    public ElementProperties getElementProperties()
    {
        return elementProperties;
    }
    
    public CalleeListener getCalleeListener()
    {
        return calleeListener;
    }

    public void setCalleeListener(CalleeListener calleeListener)
    {
        this.calleeListener = calleeListener;
    }
    
    /**
     * Returns the number of in-effect repeats. A missing effect, a missing view or an effect under
     * one second gives zero. Type 2 derives the count from duration over interval minus the first
     * play; type 1 takes the configured count; other types keep the previous count. Example:
     * duration 10000, interval 3000 gives ceil(3.33) - 1 = 3.
     */
    public int setInEffectRepeat(EffectView view)
    {
        int repeatCount = 0;
        if(elementProperties.getElementEffectParams() == null || elementProperties.getElementEffectParams().getInEffect() == null || view == null)
        {
            logger.logPreview("ElementPlayer.setInEffectRepeat() :: getElementEffectParams is null... return");
            setIneffectRepeatCount(0);
            return 0;
        }
        else if(elementProperties.getElementEffectParams().getInEffect().getDurationMillis() < 1000)
        {
            logger.logPreview("ElementPlayer.setInEffectRepeat() :: inEffectPlayDuration is less than second... return");
            setIneffectRepeatCount(0);
            return 0;
        }
        // Registers this player so the view's effect callbacks reach handleEffectFinished and the
        // other listener methods.
        view.setElementPlayerCallback(this);
        if(elementProperties.getInEffectRepeatType() == 2)
        {
            double repeatInterval = elementProperties.getInEffectRepeatInterval();
            double elementDuartion = elementProperties.getElementDuration();
            double repeatCountByInterval = Math.ceil(elementDuartion/repeatInterval) - 1;
            setIneffectRepeatCount((int)repeatCountByInterval);
        }
        else
        if(elementProperties.getInEffectRepeatType() == 1)
        {
            setIneffectRepeatCount(elementProperties.getInEffectRepeatCount());
        }
        // With repeats, keep the view's in-effect runnable and the idle gap, and let the first
        // effectFinished measure lag.
        if (inEffectRepeatCount > 0)
        {
            //calculate delay and create runnable
            inEffectRunnable = view.getInEffectRunnable(elementProperties);
            // Gap in ms between one play's end and the next start; zero or negative when the
            // interval is no longer than the effect.
            inEffectRepeatIntervalDiffrence = elementProperties.getInEffectRepeatInterval() - elementProperties.getElementEffectParams().getInEffect().getDurationMillis();
            isRenderDelayCalculationRequired = true;
        }
        logger.logPreview("ElementPlayer.setInEffectRepeat() :: type: "+elementProperties.getInEffectRepeatType()+" inEffectRepeatCount:"+inEffectRepeatCount + " inEffectRepeatIntervalDiffrence:"+inEffectRepeatIntervalDiffrence);
        repeatCount = inEffectRepeatCount;
        return repeatCount;
    }


    /**
     * Stamped right after rendering; base for measuring how late the first in effect finished.
     */
    private long inEffectFirstStartTime = 0;
    protected Runnable inEffectRunnable = null;

    /**
     * Takes one of three branches: hand over to the out effect, return when repeats are off, or,
     * on the first finish with repeats, measure lag and start the repeat chain. Once the flag is
     * cleared, later finishes match no branch and do nothing.
     */
    public void handleEffectFinished()
    {
        // The out effect starts when the in effect ends, so its duration is cut by the in effect's
        // lateness plus 50 ms. Example: in effect due at 2000 but finished at 2120 turns a 1000 ms
        // out effect into 1000 - 120 - 50 = 830.
        if (isInEffectEndTimeSameAsOutEffectStartTime)
        {
            isInEffectEndTimeSameAsOutEffectStartTime = false;
            long lastEffectEndTime = System.currentTimeMillis();
            long endTimeInEffect = inEffectFirstStartTime + elementProperties.getElementEffectParams().getInEffect().getDurationMillis();
            delayOffset = lastEffectEndTime - endTimeInEffect;
            long playDuration = elementProperties.getElementEffectParams().getOutEffect().getDurationMillis() - delayOffset - 50;
            elementProperties.getElementEffectParams().getOutEffect().setDurationMillis(playDuration);
            //start the out effect after 50 ms
            logger.logPreview("ElementPlayer.handleEffectFinished() :: start playing out effect with out effect duartion = " + playDuration);
            playerHandler.postDelayed(outEffectRunnable, 50);
            removeInEffectRepeat();
        }
        else
        if (elementProperties.getInEffectRepeatType() == 0 || inEffectRepeatCount == 0)
        {
            logger.logPreview("ElementPlayer.handleEffectFinished() :: Effect repeat is off... return");
            return;
        }
        else
        if (isRenderDelayCalculationRequired && (elementProperties.getElementEffectParams() != null && elementProperties.getElementEffectParams().getInEffect() != null))
        {
            isRenderDelayCalculationRequired = false;

            long lastEffectEndTime = System.currentTimeMillis();
            //calculate time taken to render last effect (from called to effectFinished() to actual call entering in) 
            long endTimeInEffect = inEffectFirstStartTime + elementProperties.getElementEffectParams().getInEffect().getDurationMillis();
            renderDelay = lastEffectEndTime - endTimeInEffect + (inEffectRepeatCount * 15) + 100;
            
            // The branch above returns on a zero count, so this divides by a nonzero value.
            // Example: lag 80 with 3 repeats gives 80 + 45 + 100 = 225, so 75 ms per effect, and a
            // 1500 ms effect plays for 1375.
            double renderSingleEffect = Math.ceil((double) renderDelay / inEffectRepeatCount);
            delayOffset = (long) renderSingleEffect;
            long playDuration = elementProperties.getElementEffectParams().getInEffect().getDurationMillis() - delayOffset - 50;
            elementProperties.getElementEffectParams().getInEffect().setDurationMillis(playDuration);
            // check if inEffectRepeatIntervalDiffrence mode
            long postHandlerDelay;
            // With an idle gap the next repeat waits that gap, otherwise the full interval, each
            // less the per-effect correction.
            if (inEffectRepeatIntervalDiffrence > 0)
            {
                postHandlerDelay = inEffectRepeatIntervalDiffrence - delayOffset;
            }
            else
            {
                postHandlerDelay = elementProperties.getInEffectRepeatInterval() - delayOffset;
            }
            logger.logPreview("ElementPlayer.handleEffectFinished() :: " + "renderDelay:" + renderDelay + " delayOffset:" + delayOffset +
                             " PlayDuration:" + playDuration + " PostHandlerDelay:" + postHandlerDelay +" inEffectRepeatCount:"+inEffectRepeatCount +" inEffectRepeatIntervalDiffrence:"+inEffectRepeatIntervalDiffrence+ " InEffectStartTime:" + inEffectFirstStartTime);
            // start first effect from here
            if (inEffectRepeatIntervalDiffrence == 0 && inEffectRunnable != null)
            {
                // With no idle gap the next play starts 20 ms later and counts as one repeat.
                playerHandler.postDelayed(inEffectRunnable, 20);
                decrementIneffectCount();
            }
            // The remaining repeats run from a self-reposting InEffectRepeatRunnable.
            if (inEffectRepeatCount > 0)
            {
                inEffectRepeatRunnable = new InEffectRepeatRunnable();
                playerHandler.postDelayed(inEffectRepeatRunnable, postHandlerDelay);
            }
        }
    }

    private long inEffectRepeatIntervalDiffrence = 0;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    /**
     * Set by setOutEffect; stays null until then, which stopPlayContent checks before cancelling.
     */
    protected Runnable outEffectRunnable = null;
    
    private InEffectRepeatRunnable inEffectRepeatRunnable = null;
    
    public void setInEffectFirstStartTime()
    {
        inEffectFirstStartTime = System.currentTimeMillis();
    }

    public void removeIneffectRunnable()
    {
        if (inEffectRepeatRunnable != null)
        {
            playerHandler.removeCallbacks(inEffectRepeatRunnable);
        }
        if (inEffectRunnable != null)
        {
            playerHandler.removeCallbacks(inEffectRunnable);
        }
    }

    /**
     * Plays the in effect now, reposts itself after the interval less delayOffset, and lowers the
     * count; once the count reaches zero it posts nothing, so it plays the remaining count times.
     * As an inner class it shares the player's count and Handler.
     */
    public class InEffectRepeatRunnable implements Runnable
    {

        @Override
        public void run()
        {
            if (inEffectRepeatCount > 0)
            {
                long delay = 0;
                delay = elementProperties.getInEffectRepeatInterval() - delayOffset;
                playerHandler.post(inEffectRunnable);
                playerHandler.postDelayed(inEffectRepeatRunnable, delay);
                decrementIneffectCount();
                logger.logPreview("ElementPlayer.InEffectRepeatRunnable.run() :: inEffectRepeatCount:"+inEffectRepeatCount + " delay:"+delay+"  effect start time:"+System.currentTimeMillis());
            }

        }
    }

    private void setIneffectRepeatCount(int count)
    {
        logger.logPreview("ElementPlayer.setIneffectRepeatCount() :: count:"+count);
        inEffectRepeatCount = count;
    }

    /**
     * Never takes the count below zero.
     */
    private void decrementIneffectCount()
    {
        if (inEffectRepeatCount > 0)
        {
            inEffectRepeatCount--;
        }
    }

    /**
     * Zeroing the count first also makes a repeat runnable that still fires do nothing.
     */
    public void removeInEffectRepeat()
    {
        logger.logPreview("ElementPlayer.removeInEffectRepeat()");
        setIneffectRepeatCount(0);
        removeIneffectRunnable();
    }

    /**
     * Only in-effect errors matter, and only when the out effect was waiting for the in effect to
     * end; the out effect is then reposted to its own time. Example: out delay 9000, start delay
     * 2000 and 1500 ms since rendering give 5500.
     */
    @Override
    public void effectError(boolean isOutEffectError)
    {
        if (!isOutEffectError)
        {
            if (isInEffectEndTimeSameAsOutEffectStartTime)
            {
                long timeElapsed = System.currentTimeMillis() - inEffectFirstStartTime;
                long outEffectDelayMilliSeconds = elementProperties.getOutEffectDelayMillis();
                long elementStartDuration = elementProperties.getElementStartDelay();
                long outEffectDelay = outEffectDelayMilliSeconds - timeElapsed - elementStartDuration;
                logger.logPreview("ElementPlayer.effectError() :: timeElapsed = " + timeElapsed + " outEffectDelayMilliSeconds = " + outEffectDelayMilliSeconds +
                                 " elementStartDuration = " + elementStartDuration + " outEffectDelay = " + outEffectDelay);
                playerHandler.removeCallbacks(outEffectRunnable);
                playerHandler.postDelayed(outEffectRunnable, outEffectDelay);
            }
        }
    }

    /**
     * With an in effect, checks whether the out effect begins exactly as the in effect ends; if
     * so, handleEffectFinished starts it. Example: start 2000, duration 5000 and out delay 5500
     * give 1500, and with a 3500 ms in effect 1500 + 3500 = 5000, so it waits.
     */
    public void setOutEffect(EffectView view)
    {
        if (view == null)
        {
            logger.logPreview("ElementPlayer.setOutEffect() :: view is null... return");
            return;
        }
        view.setElementPlayerCallback(this);
        if(elementProperties.getElementEffectParams() != null && elementProperties.getElementEffectParams().getInEffect() != null)
        {
            outEffectRunnable = view.getOutEffectRunnable(elementProperties);
            long outEffectDelayMilliSeconds = elementProperties.getOutEffectDelayMillis();
            long inEffectDuration = elementProperties.getElementEffectParams().getInEffect().getDurationMillis();
            long elementDuration = elementProperties.getElementDuration();
            long elementStartDuration = elementProperties.getElementStartDelay();
            long outEffectPlayDuration = elementDuration + elementStartDuration - outEffectDelayMilliSeconds;
            logger.logPreview("ElementPlayer.setOutEffect() :: outEffectDelayMillis = " + outEffectDelayMilliSeconds
                            + " inEffectDuration = " + inEffectDuration + " elementStartDelay = " + elementStartDuration
                            + " elementDuration = " + elementDuration + " outEffectPlayDuration = " + outEffectPlayDuration);
            if (outEffectPlayDuration + inEffectDuration == elementDuration)
            {

                logger.logPreview("ElementPlayer.setOutEffect() :: isOutEffectDelayed set to true");
                isInEffectEndTimeSameAsOutEffectStartTime = true;
            }
            else
            {
                long outEffectDelayMilliSeconds1 = elementProperties.getOutEffectDelayMillis();
                logger.logPreview("ElementPlayer.setOutEffect() :: outEffectDelayMilliSeconds = " + outEffectDelayMilliSeconds1);
                // A zero or negative delay posts nothing here.
                if (outEffectDelayMilliSeconds1 > 0)
                {
                    playerHandler.postDelayed(outEffectRunnable, outEffectDelayMilliSeconds1 );
                }
            }
        }
        else
        {
            long outEffectDelayMilliSeconds = elementProperties.getOutEffectDelayMillis();
            logger.logPreview("ElementPlayer.setOutEffect() :: outEffectDelayMilliSeconds = " + outEffectDelayMilliSeconds);
            // Without an in effect the runnable is fetched only when it will be posted, so
            // outEffectRunnable stays null on a zero or negative delay.
            if (outEffectDelayMilliSeconds > 0)
            {
                outEffectRunnable = view.getOutEffectRunnable(elementProperties);
                playerHandler.postDelayed(outEffectRunnable, outEffectDelayMilliSeconds);
            }
        }
    }

    @Override
    public void effectFinished()
    {
        logger.logPreview("ElementPlayer.effectFinished() :: called");
        handleEffectFinished();
    }


    /**
     * An overlap cancels every remaining in-effect repeat.
     */
    @Override
    public void effectOverlapDetected()
    {
        logger.logPreview("ElementPlayer.effectOverlapDetected() :: called");
        removeInEffectRepeat();
    }
}
