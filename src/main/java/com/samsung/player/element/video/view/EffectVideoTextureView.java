/*
 * Plays a video file or content URI through a MediaPlayer, routes the decoded frames into an
 * external OES texture through a SurfaceTexture, and draws them with OpenGL ES 2.0, either as a
 * plain quad or through an effect helper. Callers and view callbacks such as updateVideo,
 * onPause/onResume and attach/detach mostly set fields. The inner VideoRenderer does the heavy
 * work in onDrawFrame on the GL thread: it creates the player and texture on the first draw after
 * a surface is created, swaps in queued files, rebuilds the player when frames stop arriving, and
 * counts failures until it reports an error. The outer view and the renderer share state through
 * plain fields and three small holder classes: one for position tracking, one for frame-stall
 * detection and one for log throttling. Playback position is estimated from wall-clock time modulo
 * the clip length, so seeks after a surface recreation or a stall resume near where playback would
 * have been.
 */
package com.samsung.player.element.video.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.View;

import com.samsung.mobile.contentcreator.R;
import com.samsung.player.element.GLTextureView;
import com.samsung.player.element.StateListener;
import com.samsung.player.element.effect.helper.EffectHelper;
import com.samsung.player.element.effect.view.EffectView;
import com.samsung.player.element.player.IVideoErrorListener;
import com.samsung.player.element.video.util.EffectVideoTextureViewUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.media.PreviewLog;
import media.ShaderUtils;
import app.media.FileUtils;

/**
 * Extends EffectView; the shader, buffer, matrix and handle fields that VideoRenderer fills come
 * from the inherited EffectViewRenderer base. The view owns the MediaPlayer, and the renderer
 * reaches it through the enclosing instance.
 */
@TargetApi(16)
public class EffectVideoTextureView extends EffectView {
	/**
	 * Created on the GL thread by initMediaPlayer or changeVideo and set back to null by
	 * releaseMediaPlayer and releaseResources; the public getters check for null and lock on the
	 * instance itself.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Source used whenever non-null; uri is consulted only when this is null. updateVideo and
	 * changeVideo replace it.
	 */
	private File file = null;
	/**
	 * File queued by updateVideo once the surface exists; checkForUpdateVideo on the GL thread
	 * passes it to changeVideo and then clears it.
	 */
	private File resetFile = null;
	private Uri uri = null;
	private VideoRenderer videoRenderer;
	private StateListener stateListener = null;
	/**
	 * Lock taken only around clearing updateSurface just before the player starts.
	 */
	private Object frameSyncObject = new Object();
	/**
	 * Guards isViewResumed, which is written by onResume/onPause and onSurfaceCreated and read on
	 * the GL thread.
	 */
	private Object viewResumeStatusLock = new Object();
	private Object viewPauseStatusLock = new Object();
	private EffectHelper effectVideoHelper = null;
	private PlayerBroadcastReceiver receiver = null;
	/**
	 * Gates the throttled frame and draw logs, together with the LogState flags.
	 */
	private static boolean isDebugEnabled = true;
	private MediaPlayerState mediaPlayerState = new MediaPlayerState();
	private FrameAvailableState frameAvailableState = new FrameAvailableState();
	private LogState logState = new LogState();
	/**
	 * Set by the GL thread while it creates, swaps or releases the player; onDetachedFromWindow
	 * skips releaseResources while it is true, and the GL thread then sees isDetachedFromWindow
	 * and releases instead.
	 */
	private volatile boolean isInUpdateVideo;
	/**
	 * Raised by surface or prepare failures in initMainTextureModified and by init failures in
	 * checkForUpdateVideo; reset to zero on each drawn frame and on a new video. At MAX_FAIL_COUNT
	 * (3) onDrawFrame reports an error and stops.
	 */
	private int number_of_fail_attempts = 0;
	/**
	 * True until seekMediaPlayerOnInit has applied seekDurationMillis once.
	 */
	private Boolean isInit = Boolean.TRUE;
	/**
	 * Armed by onSurfaceCreated; tells checkForUpdateVideo to build the player and GL data on the
	 * next draw, and makes updateVideo store the file directly instead of queueing it.
	 */
	private boolean isFirstOnDraw = false;
	private boolean isResetFile = false;
	private boolean looping = false;
	private boolean isSurfaceCreated = false;
	/**
	 * Set on the second and later onSurfaceCreated calls; forces a fresh player and a catch-up
	 * seek based on elapsed time since onSurfaceDestroyed.
	 */
	private boolean isSurfaceReCreated = false;
	private boolean isOnCompleteListenerSet = false;
	private boolean isViewResumed = false;
	private boolean isViewPaused = false;
	/**
	 * Start offset applied once on the first drawn frame; the default -1, or any negative value,
	 * means no seek.
	 */
	private long seekDurationMillis = -1;
	/**
	 * Wall-clock time recorded in onSurfaceDestroyed, paired with destroyTimePlayDuration for the
	 * catch-up seek.
	 */
	private long destroyTimeMillis = -1;
	private long destroyTimePlayDuration = -1;
	/**
	 * Offset used by changeVideo for a queued file; only positive values cause a seek.
	 */
	private long seekTo;
	private static PreviewLog logger = new PreviewLog();
	private String contentId = null;
	/**
	 * When false the player's volume is set to zero on start, so only the main frame is audible.
	 */
	private boolean isMainFrame = true;

	private IVideoErrorListener videoListener = null;
	private static final String LOG_EXCEPTION_SET_DATA_SOURCE = "exception setDataSource";
	private static final String LOG_EXCEPTION_DATA_SOURCE = "exception datasource";

	/**
	 * Returns null before the first draw has created a player and after any release.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * uri must be non-null, because its toString is logged before it is stored.
	 */
	public EffectVideoTextureView(Context context, Uri uri, boolean looping,
			IVideoErrorListener videoListener) {
		super(context);
		logger.logPreview("EffectVideoTextureView.EffectVideoTextureView() :: Uri = "
				+ uri.toString() + " path is " + uri.getPath());
		this.uri = uri;
		this.looping = looping;
		this.videoListener = videoListener;
		initTextureView(looping);
	}

	/**
	 * file may be null; then neither source is set and initMediaPlayer creates a player with no
	 * data source.
	 */
	public EffectVideoTextureView(Context context, File file, boolean looping,
			IVideoErrorListener videoListener) {
		super(context);
		if (file != null) {
			logger.logPreview("EffectVideoTextureView(Context context, File file)"
					+ file.getAbsolutePath());

		} else {
			logger.logPreview("EffectVideoTextureView(Context context, File file) file is null");
		}

		this.file = file;
		this.looping = looping;
		this.videoListener = videoListener;
		initTextureView(looping);

	}

	/**
	 * Non-opaque so that pixels made transparent by alpha blending show what lies behind the view;
	 * setRenderer installs the VideoRenderer that does all player and GL work.
	 */
	private void initTextureView(boolean looping) {
		this.setOpaque(false);
		this.setVersion(GLTextureView.GLESVersion.OpenGLES20);
		videoRenderer = new VideoRenderer(getContext());
		setRenderer(videoRenderer);
		// Only created here; releaseResources drops the reference.
		receiver = new PlayerBroadcastReceiver();
	}

	/**
	 * Marks the view detached before calling super, so the GL thread, which checks
	 * isDetachedFromWindow at the start of each callback, stops drawing and may release resources
	 * itself.
	 */
	@Override
	public void onDetachedFromWindow() {
		if (file != null) {
			logger.logPreview("EffectVideoTextureView.onDetachedFromWindow() :: file = "
					+ file.getName());
		} else {
			logger.logPreview("EffectVideoTextureView.onDetachedFromWindow() :: file is null");
		}
		setIsDetachedFromWindow(true);
		super.onDetachedFromWindow();
		if (stateListener != null) {
			stateListener.onViewDetached();
		}

		logger.logPreview("EffectVideoTextureView.onDetachedFromWindow() :: isInUpdateVideo = "
				+ isInUpdateVideo
				+ " , isUpdateSurfaceStopped = "
				+ frameAvailableState.isUpdateSurfaceStopped);

		// while the GL thread is updating the video it releases the resources itself
		if (!isInUpdateVideo) {
			releaseResources();
		}

	}

	/**
	 * Runs on the UI thread from onDetachedFromWindow or on the GL thread after a detach; stops
	 * and frees the player, nulls the renderer's buffers and matrices, and drops references, so
	 * later code sees nulls rather than stale objects.
	 */
	private void releaseResources() {
		if (file != null) {
			logger.logPreview("EffectVideoTextureView.releaseResources():: file name = "
					+ file.getName());
		} else {
			logger.logPreview("EffectVideoTextureView.releaseResources() :: uri = "
					+ uri);
		}
		releaseMediaPlayer();
		// videoRenderer.release only nulls Java references; GL textures and the program are
		// deleted in onSurfaceDestroyed.
		try {

			if (receiver != null) {
				receiver = null;
			}
			if (videoRenderer != null) {
				videoRenderer.release();
			}
		} catch (Exception e) {
			logger.logPreviewText("EffectVideoTextureView.onDetachedFromWindow() :: exception = "
					+ e);
		}
		videoRenderer = null;
		mediaPlayer = null;
		effectVideoHelper = null;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (stateListener != null) {
			stateListener.onViewAttached();
		}

	}

	/**
	 * Only flips the pause and resume flags; the GL thread reads them to sleep instead of drawing
	 * while paused, and to decide whether a stall seen during a pause should now restart the
	 * player.
	 */
	@Override
	public void onResume() {
		logger.logPreview("EffectVideoTextureView.onResume()");
		setViewResumed(true);
		setViewPaused(false);
	}

	@Override
	public void onPause() {
		logger.logPreview("EffectVideoTextureView.onPause()");
		setViewPaused(true);
		setViewResumed(false);
	}

	/**
	 * Read once by seekMediaPlayerOnInit when the first frame is drawn.
	 */
	public void setSeekDurationMillis(long seekDurationMillis) {
		this.seekDurationMillis = seekDurationMillis;
	}

	/**
	 * Wraps a virtual position into the clip with modulo duration, so a position past the end
	 * lands at the same point of a looping clip: 25000 on a 10000 ms clip seeks to 5000. Does
	 * nothing unless the player is playing; a duration of zero would make the modulo throw
	 * ArithmeticException.
	 */
	public void seekMediaPlayer(long virtualPosition) {
		if (mediaPlayer != null) {
			synchronized (mediaPlayer) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer
							.seekTo((int) (virtualPosition % mediaPlayer
									.getDuration()));
				}
			}
		} else {
			logger.logPreview("EffectVideoTextureView.seekMediaPlayer() :: mediaPlayer = "
					+ mediaPlayer);
		}

	}

	/**
	 * Cached by updateCurrentPositionVariables; -1 until a player has started.
	 */
	public long getMediaPlayerDurationMillis() {
		return mediaPlayerState.videoDurationMillis;
	}

	/**
	 * Real player position, or 0 when there is no player or it is not playing, so a paused player
	 * reads the same as one at the start.
	 */
	public int getMediaPlayerCurrentPosition() {
		if (mediaPlayer != null) {
			synchronized (mediaPlayer) {
				if (mediaPlayer.isPlaying()) {
					return mediaPlayer.getCurrentPosition();
				}
			}
		}
		return 0;
	}

	/**
	 * Wall-clock estimate from updateCurrentPositionMillis, refreshed only when a frame is drawn
	 * while a state listener is set.
	 */
	public long getMediaPlayerVirtualCurrentPosition() {
		return mediaPlayerState.currentPositionMillis;
	}

	public boolean isMediaPlayerPlaying() {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			synchronized (mediaPlayer) {
				isPlaying = mediaPlayer.isPlaying();
			}
		}
		return isPlaying;
	}

	public boolean isMainFrame() {
		return isMainFrame;
	}

	public void setMainFrame(boolean isMainFrame) {
		this.isMainFrame = isMainFrame;
	}

	/**
	 * Called when an effect pass ends; it advances the in or out repeat counter, and on the last
	 * repeat turns the effect off, drops the helper so the next effect builds a new one, and frees
	 * the mask texture. With a repeat count of 3, the calls at index 0 and 1 only increment, the
	 * call at index 2 disables the effect, and the index becomes 3.
	 */
	@Override
	public void initEffectData() {
		if (getIsOutEffect()) {
			// Ending an out effect also sets isOutEffectFinished, which onDrawFrame uses to stop
			// or loop playback.
			if (getOutEffectRepeatIndex() >= getOutEffectRepeatCount() - 1) {
				setIsEffectEnabled(false);
				setDuration(-1L);
				setIsOutEffect(false);
				isOutEffectFinished = true;
				setEffectDirection(-1);
				effectVideoHelper = null;

				if (videoRenderer != null) {
					// Deletes the mask texture through GL, so this path needs the GL context
					// current, as it is when called from onDrawFrame.
					videoRenderer.initRendererEffectData();
				}
				setIsMaskImageInited(false);

			}
			setOutEffectRepeatIndex(getOutEffectRepeatIndex() + 1);

		} else {
			if (getInEffectRepeatIndex() >= getInEffectRepeatCount() - 1) {
				setIsEffectEnabled(false);
				setDuration(-1L);
				setEffectDirection(-1);
				effectVideoHelper = null;

				if (videoRenderer != null) {
					videoRenderer.initRendererEffectData();
				}
				setIsMaskImageInited(false);

			}
			setInEffectRepeatIndex(getInEffectRepeatIndex() + 1);
		}

	}

	/**
	 * Stops the player only if it is playing, then resets and releases it and clears the field;
	 * when the field is already null a second call does nothing. Unlike the getters, it does not
	 * lock on the player.
	 */
	private void releaseMediaPlayer() {

		if (mediaPlayer != null) {
			logger.logPreview("EffectVideoTextureView.releaseMediaPlayer():: mediaPlayer = "
					+ mediaPlayer);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Creates an unprepared player with its data source, and file wins over uri. Only IOException
	 * propagates; other setDataSource failures are logged and the player is kept as is. Preparing
	 * and starting happen later, in initMainTexture or initMainTextureModified, after a surface is
	 * attached.
	 */
	public void initMediaPlayer(boolean looping) throws IOException {
		if (file != null) {
			logger.logPreview("EffectVideoTextureView.initMediaPlayer() :: file name = "
					+ file.getName());

		} else if (uri != null) {

			logger.logPreview("EffectVideoTextureView.initMediaPlayer() :: file(uri) = "
					+ uri.toString());
		} else {
			logger.logPreview("EffectVideoTextureView.initMediaPlayer() :: file  = "
					+ file + " uri =" + uri);
		}
		mediaPlayer = new MediaPlayer();
		try {
			if (file != null) {
				mediaPlayer.setDataSource(file.getAbsolutePath());
			}
			if (file == null && uri != null) {
				mediaPlayer.setDataSource(this.getContext(), uri);
			}
		} catch (IllegalArgumentException e) {
			logger.logPreview(LOG_EXCEPTION_DATA_SOURCE + e.getMessage()
					+ " file = " + file);
		} catch (SecurityException e) {
			logger.logPreview(LOG_EXCEPTION_DATA_SOURCE + e.getMessage());
		} catch (IllegalStateException e) {
			logger.logPreview(LOG_EXCEPTION_DATA_SOURCE + e.getMessage());
		} catch (IOException e) {
			logger.logPreview(LOG_EXCEPTION_DATA_SOURCE + e.getMessage()
					+ " file = " + file);
			throw e;
		}

		mediaPlayer.setLooping(looping);

	}

	public StateListener getStateListener() {
		return stateListener;
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public boolean isFirstOnDraw() {
		return isFirstOnDraw;
	}

	public void setFirstOnDraw(boolean isFirstOnDraw) {
		this.isFirstOnDraw = isFirstOnDraw;
	}

	/**
	 * Switches to another file; null or missing files are ignored. If the GL surface exists and
	 * the first draw has already run, it queues the file as resetFile and resumes rendering so the
	 * GL thread swaps it through changeVideo. Otherwise it only replaces file, which the
	 * first-draw setup then opens. seekTo is stored only on the queued path.
	 */
	public void updateVideo(File file, boolean isLooping, long seekTo) {
		logger.logPreview("EffectVideoTextureView.updateVideo() file = " + file
				+ " isLooping = " + isLooping + " seekTo = " + seekTo);
		if (file != null && file.exists()) {
			logger.logPreview("EffectVideoTextureView.updateVideo() :: isFirstOnDraw = "
					+ isFirstOnDraw
					+ " isSurfaceCreated = "
					+ isSurfaceCreated
					+ " file name = " + file.getName());
			if (isSurfaceCreated && !isFirstOnDraw()) {
				resetFile = file;
				logger.logPreview("EffectVideoTextureView.updateVideo() ::resetFile = "
						+ resetFile);
				setResetFile(true);
				this.looping = isLooping;
				this.seekTo = seekTo;
				number_of_fail_attempts = 0;
				// Clears stall detection so the gap in frames during the switch is not taken as a
				// stall.
				frameAvailableState.init();
				resumeRendering();
			} else {
				if (this.file != null) {
					logger.logPreview("EffectVideoTextureView.updateVideo() :: file = "
							+ file.getName());
				}
				this.file = file;
				this.looping = isLooping;
				number_of_fail_attempts = 0;
			}
			// Dropping the helper makes the next effect draw build a new one for the new video.
			effectVideoHelper = null;
		}

	}

	/**
	 * GL-thread swap of the source: reuses the player or creates one, resets it, prepares
	 * synchronously, then seeks and starts. Errors are only logged and do not raise
	 * number_of_fail_attempts, so a bad file leaves the player in whatever state the failure left
	 * it.
	 */
	private void changeVideo(File file) {
		if (file != null) {

			logger.logPreview("EffectVideoTextureView.changeVideo() :: file name = "
					+ file.getName());
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					logger.logPreviewText("EffectVideoTextureView.changeVideo():: creating a new media player");
				}
				this.file = file;
				// reset returns a player that has already played to the idle state, where
				// setDataSource is allowed.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(file.getAbsolutePath());
				mediaPlayer.prepare();
				boolean isMainFrame = isMainFrame();
				logger.logPreview("EffectVideoTextureView.VideoRenderer.changeVideo() :: isMainFrame = "
						+ isMainFrame
						+ " looping = "
						+ looping
						+ " seekto = " + seekTo);

				if (!isMainFrame) {
					mediaPlayer.setVolume(0, 0);
				}
				// A seekTo of zero or less starts from the beginning.
				if (seekTo > 0) {
					mediaPlayer.seekTo((int) seekTo);
				}
				mediaPlayer.setLooping(looping);
				mediaPlayer.start();
				// Rebases position tracking on the new clip's duration and start position.
				updateCurrentPositionVariables();
			} catch (IllegalArgumentException e) {
				logger.logPreviewText("EffectVideoTextureView.changeVideo() :: IllegalArgumentException error file = "
						+ file.getName());
				logger.logPreview(LOG_EXCEPTION_SET_DATA_SOURCE
						+ e.getMessage());
			} catch (SecurityException e) {
				logger.logPreviewText("EffectVideoTextureView.changeVideo() :: SecurityException error");
				logger.logPreview(LOG_EXCEPTION_SET_DATA_SOURCE
						+ e.getMessage());
			} catch (IllegalStateException e) {
				logger.logPreviewText("EffectVideoTextureView.changeVideo() :: IllegalStateException error file = "
						+ file.getName());
				logger.logPreview(LOG_EXCEPTION_SET_DATA_SOURCE
						+ e.getMessage());
			} catch (IOException e) {
				logger.logPreviewText("EffectVideoTextureView.changeVideo() :: IOException error file  = "
						+ file.getName());
				logger.logPreview(LOG_EXCEPTION_SET_DATA_SOURCE
						+ e.getMessage());
			}
		} else {
			logger.logPreviewText("EffectVideoTextureView.changeVideo() :: file is null... return");
		}

	}

	/**
	 * Anchors the wall-clock estimate: initialMillis is the clock time at which the clip would
	 * have been at position 0. Starting at 4000 ms at clock 100000 gives initialMillis 96000.
	 * Needs a non-null player.
	 */
	private void updateCurrentPositionVariables() {
		mediaPlayerState.videoDurationMillis = mediaPlayer.getDuration();
		mediaPlayerState.currentPositionMillis = getMediaPlayerCurrentPosition();
		mediaPlayerState.initialMillis = System.currentTimeMillis()
				- mediaPlayerState.currentPositionMillis;
	}

	/**
	 * Throttles to one line per window longer than 10 s: the first call stamps the start, and
	 * later calls log and reset once more than 10000 ms have passed. Runs only when isDebugEnabled
	 * and the LogState flag are both true.
	 */
	private void printOnFrameAvailableLogs() {
		if (isDebugEnabled) {
			if (logState.isFrameAvailableLogEnabled) {
				if (logState.frameAvailableLogInitial == -1) {
					logState.frameAvailableLogInitial = System
							.currentTimeMillis();
				} else {
					logState.frameAvailableLogCurrent = System
							.currentTimeMillis();
					if ((logState.frameAvailableLogCurrent - logState.frameAvailableLogInitial) > 10000) {
						logState.frameAvailableLogInitial = -1;
						logState.frameAvailableLogCurrent = -1;
						if (file != null) {
							logger.logPreview("onFrameAvailable called for file = "
									+ file.getName());
						} else if (uri != null) {
							logger.logPreview("onFrameAvailable called for Uri = "
									+ uri.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Same 10-second throttle as printOnFrameAvailableLogs, applied to drawn frames.
	 */
	private void printOnDrawLogs() {
		if (isDebugEnabled) {
			if (logState.isOnDrawLogEnabled) {
				if (logState.onDrawLogInitial == -1) {
					logState.onDrawLogInitial = System.currentTimeMillis();
				} else {
					logState.onDrawLogCurrent = System.currentTimeMillis();
					if ((logState.onDrawLogCurrent - logState.onDrawLogInitial) > 10000) {
						logState.onDrawLogInitial = -1;
						logState.onDrawLogCurrent = -1;
						if (file != null) {
							logger.logPreview("onDrawFrame called for file = "
									+ file.getName());
						} else if (uri != null) {
							logger.logPreview("onDrawFrame called for Uri = "
									+ uri.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Null after releaseResources.
	 */
	public VideoRenderer getmRenderer() {
		return videoRenderer;
	}

	public void setmRenderer(VideoRenderer videoRenderer) {
		this.videoRenderer = videoRenderer;
	}

	/**
	 * Hides the view and frees the player when the current file no longer exists, or when the
	 * intent's PlayerState extra equals clearVideo, ignoring case.
	 */
	class PlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.logPreview("EffectVideoTextureView.PlayerBroadcastReceiver.onReceive()");
			if (file != null && !file.exists()) {
				logger.logPreview("EffectVideoTextureView.PlayerBroadcastReceiver.onReceive() :: file is deleted");
				releaseMediaPlayer();
				setVisibility(View.INVISIBLE);
			} else if (intent != null) {
				String playerState = intent.getStringExtra("PlayerState");
				if (playerState != null && playerState.equalsIgnoreCase("clearVideo")) {
					logger.logPreview("EffectVideoTextureView.PlayerBroadcastReceiver.onReceive() :: calling releaseMediaPlayer");
					releaseMediaPlayer();
					logger.logPreview("EffectVideoTextureView.PlayerBroadcastReceiver.onReceive() :: completed releaseMediaPlayer");
					setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * GL-thread side of the view: it counts frames reported by the SurfaceTexture and, on each
	 * onDrawFrame, runs player maintenance, latches pending frames into the external texture and
	 * draws them.
	 */
	public class VideoRenderer extends
			EffectView.EffectViewRenderer implements
			SurfaceTexture.OnFrameAvailableListener {
		/**
		 * Texture target used for every bind and parameter call on the video texture instead of
		 * GL_TEXTURE_2D, as SurfaceTexture-backed textures require.
		 */
		public static final int GL_TEXTURE_EXTERNAL_OES = 36197;

		/**
		 * Stays true until the first frame is latched; until then checkForTextureUpdate returns -1
		 * and nothing is drawn.
		 */
		boolean isFirstTime = true;
		Surface surface;
		SurfaceTexture surfaceTexture;
		/**
		 * Set by onFrameAvailable and cleared after the pending frames are drained.
		 */
		boolean updateSurface = false;
		private static final int MAX_FAIL_COUNT = 3;
		/**
		 * 1500 ms: both the extra wait before a stall becomes an error and the upper bound on the
		 * end-of-clip sleep for looped out effects.
		 */
		private static final int MAX_VIDEO_ERROR_WAIT_TIME = 1500;

		/**
		 * Receives the SurfaceTexture transform; only its vertical translation element [13] is
		 * copied into stMatrix.
		 */
		float[] stMatrixTemp = new float[16];
		private int[] textures = null;
		/**
		 * 1 when a frame can be drawn, -1 while no frame has ever been latched.
		 */
		int isToDraw = -1;

		/**
		 * Incremented atomically from the frame callback; frameReadCount is touched only on the GL
		 * thread, and their difference is the number of frames still waiting to be latched.
		 */
		private volatile int frameAvailableCount = 0;
		private int frameReadCount = 0;

		/**
		 * AtomicIntegerFieldUpdater requires a volatile int field whose name matches this string
		 * exactly; renaming the field breaks the updater at runtime.
		 */
		final AtomicIntegerFieldUpdater<VideoRenderer> frameAvailableCountUpdater = AtomicIntegerFieldUpdater
				.newUpdater(VideoRenderer.class, "frameAvailableCount");

		/**
		 * Runs from the view constructor, so it only prepares shader sources and vertex buffers
		 * and makes no GL calls; programs and textures are created on the first draw.
		 */
		public VideoRenderer(Context context) {
			// uMVPMatrix places the quad; uSTMatrix maps texture coordinates through the
			// SurfaceTexture transform.
			vertexShader = "uniform mat4 uMVPMatrix;\n"
					+ "uniform mat4 uSTMatrix;\n"
					+ "attribute vec4 aPosition;\n"
					+ "attribute vec4 aTextureCoord;\n"
					+ "varying vec2 vTextureCoord;\n"

					+ "void main() {\n"
					+ "  gl_Position = uMVPMatrix * aPosition;\n"
					+ "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
					+ "}\n";

			fragmentShader = FileUtils.readRawResource(getContext(),
					R.raw.per_pixel_fragment_shader_video);

			// Direct, native-order buffers are needed so glVertexAttribPointer can read the vertex
			// data from native code.
			squareVerticesBuffer = ByteBuffer
					.allocateDirect(squareVerticesData.length * FLOAT_SIZE_BYTES)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			squareVerticesBuffer.put(squareVerticesData).position(0);

			textureVerticesBuffer = ByteBuffer
					.allocateDirect(textureSquareVerticesData.length * FLOAT_SIZE_BYTES)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			textureVerticesBuffer.put(textureSquareVerticesData).position(0);

			// Identity until the first latched frame replaces its vertical translation.
			Matrix.setIdentityM(stMatrix, 0);

			// Effect mask textures use texture unit 0.
			maskTextureUnit = GLES20.GL_TEXTURE0;

		}

		/**
		 * Ignored after detach. Records whether this is the first or a later surface, then arms
		 * isFirstOnDraw so the next draw builds the player and GL state. It also clears the
		 * resumed flag, so a stall seen during a pause waits for a fresh onResume.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			if (file != null) {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.onSurfaceCreated() :: file = "
						+ file.getName());
			} else {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.onSurfaceCreated()");
			}
			if (!isDetachedFromWindow()) {

				if (isSurfaceCreated) {
					isSurfaceReCreated = true;
				} else {
					isSurfaceCreated = true;
				}
				setFirstOnDraw(true);
				frameAvailableState.init();
				setViewResumed(false);
			}
		}

		/**
		 * The viewport uses the view's own size getters rather than the width and height
		 * arguments, and the projection uses the base class frustum constants; GL failures are
		 * logged and swallowed.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if (file != null) {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.onSurfaceChanged() :: file = "
						+ file.getName());
			} else {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.onSurfaceChanged()");
			}
			if (!isDetachedFromWindow()) {
				try {
					GLES20.glViewport(0, 0, (int) getViewWidth(),
							(int) getViewHeight());
					Matrix.frustumM(projectionMatrix, 0, FRUSTUM_LEFT, FRUSTUM_RIGHT, FRUSTUM_BOTTOM, FRUSTUM_TOP,
							FRUSTUM_NEAR, FRUSTUM_FAR);
				} catch (Exception e) {
					logger.logPreviewText("EffectVideoTextureView.VideoRenderer.onSurfaceChanged() :: Exception = "
							+ e.getMessage());
				} catch (Error e) {
					logger.logPreviewText("EffectVideoTextureView.VideoRenderer.onSurfaceChanged() :: Error = "
							+ e.getMessage());
				}
			}
		}

		/**
		 * It only counts the frame and raises the flag, leaving updateTexImage to the GL thread,
		 * which owns the texture's context.
		 */
		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			frameAvailableCountUpdater.incrementAndGet(this);
			updateSurface = true;
			printOnFrameAvailableLogs();
		}

		/**
		 * Main GL loop. Per frame, in order: handle a finished out effect; otherwise give up after
		 * MAX_FAIL_COUNT; otherwise back off 200 ms after a failure, run checkForUpdateVideo,
		 * release if detached meanwhile, latch frames, apply pending seeks, and draw unless
		 * paused.
		 */
		@Override
		public void onDrawFrame(GL10 glUnused) {
			if (!isDetachedFromWindow()) {
				{
					// After a finished out effect, rendering stops when not looping. When looping,
					// the listener's return decides: 2 restarts near the clip end and keeps
					// rendering, and any other value stops.
					if (isOutEffectFinished) {
						if (!looping) {
							logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: isOutEffectFinished , no looping, return");
							stopRendering();
						} else {
							int cmd = videoListener.onOutEffectFinished();
							if (cmd == 0) {
								stopRendering();
								logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: isOutEffectFinished , no effect, stop rendering");
							} else if (cmd == 1) {
								logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: isOutEffectFinished , in effect there, do not stop rendering just return");
								stopRendering();
							} else if (cmd == 2) {
								// Near the end of the clip (0 < remaining < 1500 ms) the player
								// seeks to 0 and the GL thread sleeps out the remainder. A 10000
								// ms duration and an estimated position of 9200 give an 800 ms
								// sleep.
								long timeDiff = (mediaPlayerState.videoDurationMillis - mediaPlayerState.currentPositionMillis);
								if (timeDiff > 0
										&& timeDiff < MAX_VIDEO_ERROR_WAIT_TIME
										&& mediaPlayer != null) {
									logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame():: isOutEffectFinished , out effect there, sleep for time = "
											+ timeDiff
											+ " videoDuration = "
											+ mediaPlayerState.videoDurationMillis
											+ " currentPosition = " + mediaPlayerState.currentPositionMillis);
									mediaPlayer.seekTo(0);
									try {
										Thread.sleep(timeDiff);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Clearing the flag lets the next frame take the normal path.
								isOutEffectFinished = false;

							} else {
								stopRendering();
							}
						}
					} else {
						// Give-up path: report the error, release the player, then free everything
						// if detached or otherwise only stop rendering.
						if (number_of_fail_attempts >= MAX_FAIL_COUNT) {
							logger.logPreviewText("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: MAX_FAIL_COUNT occured , Invoke error callback and stop rendering file = "
									+ file);
							if (videoListener != null) {
								videoListener.onError();
							}
							isInUpdateVideo = true;
							releaseMediaPlayer();
							isInUpdateVideo = false;
							if (isDetachedFromWindow()) {
								logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame():: releasing resources after max fail count");
								releaseResources();
							} else {
								stopRendering();
							}
						} else {
							// Back-off between retries while the player keeps failing.
							if (number_of_fail_attempts > 0) {
								logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: "
										+ "number_of_fail_attempts = "
										+ number_of_fail_attempts
										+ ", thread going to sleep for 200 ms");

								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									logger.logPreviewText("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: Thread sleeping for 1 sec interrupted while number_of_fail_attempts = "
											+ number_of_fail_attempts);
									e.printStackTrace();
								}
							}
							// Brackets player work so a detach arriving meanwhile leaves the
							// release to this thread.
							isInUpdateVideo = true;
							checkForUpdateVideo();
							isInUpdateVideo = false;
							// A detach may have happened while checkForUpdateVideo ran;
							// onDetachedFromWindow skipped the release then, so this thread does
							// it.
							if (isDetachedFromWindow()) {
								logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: releasing resources from GL thread since view is detached");
								releaseResources();
							} else {

								isToDraw = checkForTextureUpdate();

								// No frame has ever been latched: an error is raised only if a
								// stall was flagged while playing and more than 1500 ms have
								// passed since it was flagged. Flagging itself needs 3000 ms
								// without frames, so this fires about 4500 ms after the last
								// frame.
								if (isToDraw == -1) {
									if (frameAvailableState.isUpdateSurfaceStopped
											&& frameAvailableState.isUpdateSurfaceStoppedOnPlay
											&& (System.currentTimeMillis() - frameAvailableState.updateStopTimeMillis) > MAX_VIDEO_ERROR_WAIT_TIME) {
										logger.logPreviewText("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: no frames for MAX_VIDEO_ERROR_WAIT_TIME = "
												+ 1500*3
												+ " MS, Invoke error and stop rendering file = "
												+ file);
										if (videoListener != null) {
											videoListener.onError();
										}
										isInUpdateVideo = true;
										releaseMediaPlayer();
										isInUpdateVideo = false;
										if (isDetachedFromWindow()) {
											logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame():: releasing resources after MAX_VIDEO_ERROR_WAIT_TIME");
											releaseResources();
										} else {
											stopRendering();
										}
									}
								} else {
									// Reached only once a frame exists; seekMediaPlayer ignores a
									// player that is not playing, so pending seeks wait until
									// playback runs.
									seekMediaPlayerOnInit();
									number_of_fail_attempts = 0;
									
									// While paused, the loop sleeps 300 ms instead of drawing so
									// it does not spin.
									if (isViewPaused()) {
										try {
											logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: sleep for 300 ms");
											Thread.sleep(300);
										} catch (InterruptedException e) {
											logger.logPreviewText("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: exception = "
													+ e.getMessage());
											logger.logPreview(e);
										}
									} else {
										printOnDrawLogs();
										try {
											// An enabled effect with no effect string falls back
											// to a plain draw and ends the effect pass.
											if (getIsEffectEnabled()) {
												if (getEffectString() != null) {
													drawEffectVideo();
												} else {
													drawDefaultVideo();
													setIsEffectEnabled(false);
													initEffectData();
												}
											} else {
												drawDefaultVideo();
											}

										} catch (Exception e) {
											logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: Exception = "
													+ e.getMessage());
										} catch (Error e) {
											logger.logPreview("EffectVideoTextureView.VideoRenderer.onDrawFrame() :: Error = "
													+ e.getMessage());
										}

										// The virtual position advances only here, so it stays
										// current only while a listener is set.
										if (stateListener != null
												&& !isDetachedFromWindow()) {
											updateCurrentPositionMillis();
											stateListener.onViewDrawFrame();
										}
										// Drops the listener once detached so no further callbacks
										// reach it.
										if (isDetachedFromWindow()) {
											stateListener = null;
										}
									}
								}
							}
						}
					}

				}
			}

		}

		/**
		 * position = (now - initialMillis) mod duration. With initialMillis 96000, now 111000 and
		 * a 10000 ms duration, the position is 5000. Skipped while the duration is unknown (-1) or
		 * zero, which also avoids a division by zero.
		 */
		private void updateCurrentPositionMillis() {
			mediaPlayerState.currentMillis = System.currentTimeMillis();
			if (mediaPlayerState.videoDurationMillis > 0) {
				mediaPlayerState.currentPositionMillis = (mediaPlayerState.currentMillis - mediaPlayerState.initialMillis)
						% mediaPlayerState.videoDurationMillis;
			}

		}

		/**
		 * Drains every frame counted by onFrameAvailable, since each updateTexImage latches only
		 * one. Returns 1 normally, or -1 while no frame has ever been latched. With no new frame
		 * it runs stall detection: the first idle call stamps a time, and after more than 3000 ms
		 * without a frame it flags a stall and records the time, the player position and whether
		 * the view was paused.
		 */
		private int checkForTextureUpdate() {
			int isUpdated = 1;
			if (updateSurface) {
				while ((frameAvailableCount - frameReadCount) > 0) {

					surfaceTexture.updateTexImage();
 
					surfaceTexture.getTransformMatrix(stMatrixTemp);
					frameReadCount++;

					// Keeps only the transform's vertical offset, shifted by -1: a transform value
					// of 1.0 gives 0, and 0.0 gives -1.
					stMatrix[13] = -1.0f * (1.0f - stMatrixTemp[13]);

					if (isFirstTime) {
						isFirstTime = false;
					}

					// Each latched frame clears the stall state, so a stall needs an unbroken 3000
					// ms gap.
					frameAvailableState.init();

				}
				updateSurface = false;
			} else {

				// no new frame: detect whether the surface updates have stopped
				if (!frameAvailableState.isUpdateSurfaceStopped && !frameAvailableState.isIgnoreUpdateSurfaceStop) {

					if (frameAvailableState.previousUpdateSurfaceTime == -1) {
						frameAvailableState.previousUpdateSurfaceTime = System
								.currentTimeMillis();
					} else {
						frameAvailableState.currentUpdateSurfaceTime = System
								.currentTimeMillis();
						if ((frameAvailableState.currentUpdateSurfaceTime - frameAvailableState.previousUpdateSurfaceTime) > FrameAvailableState.MAX_UPDATE_SURFACE_STOP_DELAY) {
							frameAvailableState.isUpdateSurfaceStopped = true;
							logger.logPreview("EffectVideoTextureView.VideoRenderer.checkForTextureUpdate()"
									+ " :: isUpdateSurfaceStopped = "
									+ frameAvailableState.isUpdateSurfaceStopped
									+ " file = " + file);
							// The distinction matters later: a stall while playing triggers a
							// rebuild on the next frame, while one during a pause waits for
							// onResume.
							if (isViewPaused) {
								frameAvailableState.isUpdateSurfaceStoppedOnPause = true;
							} else {
								frameAvailableState.isUpdateSurfaceStoppedOnPlay = true;
							}
							showToast("UpdateSurfaceStopped");
							frameAvailableState.previousUpdateSurfaceTime = -1;
							frameAvailableState.currentUpdateSurfaceTime = -1;
							frameAvailableState.updateStopTimeMillis = System
									.currentTimeMillis();
							// Position saved for the catch-up seek in seekMediaPlayerOnInit; it is
							// 0 if the player was not playing.
							frameAvailableState.updateStopPlayDuration = getMediaPlayerCurrentPosition();
						}
					}
				}
				// Until the first frame is latched, tells onDrawFrame there is nothing to draw.
				if (isFirstTime) {
					isUpdated = -1;
				}
			}
			return isUpdated;
		}

		/**
		 * Applies at most one catch-up seek per frame, by priority: the initial
		 * seekDurationMillis, once; after a surface recreation, the position at destroy plus the
		 * time since; after a stall rebuild, the position at the stall plus the time since.
		 * Destroyed at position 3000 and recreated 2000 ms later, it seeks to 5000, wrapped by the
		 * clip length. Each branch then rebases position tracking.
		 */
		private void seekMediaPlayerOnInit() {
			if (isInit && seekDurationMillis >= 0) {

				long currentTimeMillis = seekDurationMillis;
				seekMediaPlayer(currentTimeMillis);
				isInit = false;
				updateCurrentPositionVariables();

			} else if (isSurfaceReCreated) {
				long currentTimeMillis = System.currentTimeMillis();
				seekMediaPlayer(currentTimeMillis - destroyTimeMillis
						+ destroyTimePlayDuration);
				destroyTimeMillis = -1;
				destroyTimePlayDuration = -1;
				isSurfaceReCreated = false;
				updateCurrentPositionVariables();
			} else if (frameAvailableState.isUpdateSurfaceStopped
					&& frameAvailableState.isSurfaceReinitialised
					&& ((frameAvailableState.isUpdateSurfaceStoppedOnPause && isViewResumed()) || frameAvailableState.isUpdateSurfaceStoppedOnPlay)) {
				long currentTimeMillis = System.currentTimeMillis();
				seekMediaPlayer(currentTimeMillis
						- frameAvailableState.updateStopTimeMillis
						+ frameAvailableState.updateStopPlayDuration);
				// Clears the stall so this seek runs only once.
				frameAvailableState.init();
				updateCurrentPositionVariables();
			}
		}

		/**
		 * Compiles whatever vertexShader and fragmentShader hold, so initFragmentShader must run
		 * first, as it does in initGlData.
		 */
		@Override
		public void initProgram() {
			initProgram(vertexShader, fragmentShader);
		}

		/**
		 * Drops references only; GL objects are deleted in onSurfaceDestroyed and
		 * initRendererEffectData. Afterwards the draw methods would meet null buffers and
		 * matrices, so it is called only from releaseResources.
		 */
		public void release() {
			squareVerticesData = null;
			textureSquareVerticesData = null;
			squareVerticesBuffer = null;
			textureVerticesBuffer = null;
			vertexShader = null;
			fragmentShader = null;
			mvpMatrix = null;
			stMatrix = null;
			viewMatrix = null;
			modelMatrix = null;
			projectionMatrix = null;
			surfaceTexture = null;
			textures = null;
			maskImageTextures = null;
		}

		/**
		 * Deletes the mask texture and marks it uninitialised so the next effect loads it again;
		 * glFinish waits until the deletion has been processed.
		 */
		@Override
		public void initRendererEffectData() {
			if (maskImageTextures != null) {
				GLES20.glDeleteTextures(1, maskImageTextures, 0);
				maskImageTextures = null;
				setIsMaskImageInited(false);
				GLES20.glFinish();
			}
		}

		/**
		 * Looks up attribute and uniform handles; a missing one is logged and left at -1. If
		 * program creation returns 0, the handles keep their previous values.
		 */
		void initProgram(String vertexShader, String fragmentShader) {
			programHandle = ShaderUtils.createProgram(vertexShader, fragmentShader);
			if (programHandle != 0) {
				positionHandle = GLES20.glGetAttribLocation(programHandle,
						"aPosition");

				checkGlError("glGetAttribLocation aPosition");
				if (positionHandle == -1) {
					logger.logPreview("LOG_STRING_ATTRIB_LOC");
				}
				textureHandle = GLES20.glGetAttribLocation(programHandle,
						"aTextureCoord");
				checkGlError("glGetAttribLocation aTextureCoord");
				if (textureHandle == -1) {

					logger.logPreview("Could not get attrib location for aTextureCoord");
				}

				mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle,
						"uMVPMatrix");
				checkGlError("glGetUniformLocation uMVPMatrix");
				if (mvpMatrixHandle == -1) {
					logger.logPreview("Could not get attrib location for uMVPMatrix");
				}

				stMatrixHandle = GLES20.glGetUniformLocation(programHandle,
						"uSTMatrix");
				checkGlError("glGetUniformLocation uSTMatrix");
				if (stMatrixHandle == -1) {
					logger.logPreview("Could not get attrib location for uSTMatrix");
				}

				texLoc = GLES20.glGetUniformLocation(programHandle,
						"sTexture");
				checkGlError("glGetUniformLocation sTexture");
				if (texLoc == -1) {
					logger.logPreview("Could not get attrib location for sTexture");
				}

				GLES20.glFinish();
			}

		}

		/**
		 * First-draw setup: replaces the video texture, wraps it in a SurfaceTexture, attaches a
		 * Surface to the player, then prepares and starts it synchronously on the GL thread. Needs
		 * the non-null player that initMediaPlayer created. Unlike initMainTextureModified,
		 * failures here do not count toward MAX_FAIL_COUNT.
		 */
		private void initMainTexture() {
			if (file != null) {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTexture() :: File = "
						+ file.getName());
			} else {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTexture()");
			}
			// Deletes the previous texture before generating a new one, so a rebuilt surface does
			// not keep the old one alive.
			if (textures != null) {
				GLES20.glDeleteTextures(1, textures, 0);
			}
			textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			textureId = textures[0];

			// Uses the renderer's texture unit, the same one drawDefaultVideo binds before
			// drawing.
			GLES20.glActiveTexture(videoRenderer.textureUnit);
			GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
			checkGlError("glBindTexture mTextureID");

			// Can't do mipmapping with mediaplayer source
			GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			// Frames decoded into this SurfaceTexture are reported through onFrameAvailable on
			// this renderer.
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);

			try {
				Surface surface = new Surface(surfaceTexture);
				mediaPlayer.setSurface(surface);
			} catch (Exception e) {
				logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: Exception while creating surface view = "
						+ e.getMessage());
				logger.logPreview(e);
			} catch (Error e) {
				logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: Error while creating surface view = "
						+ e.getMessage());
			}
			// Skipped when the player is already playing. A prepare failure is logged, and the
			// unprepared player is not started.
			if (!mediaPlayer.isPlaying()) {

				try {

					mediaPlayer.prepare();
				} catch (IOException e) {
					if (file != null) {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: IOException = "
								+ e.getMessage() + " file = " + file.getName());
					} else {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: IOException = "
								+ e.getMessage() + " uri = " + uri);
					}
					return;
				} catch (IllegalStateException e) {
					if (file != null) {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: IllegalStateException = "
								+ e.getMessage()
								+ " file = "
								+ file);
					} else {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: IllegalStateException = "
								+ e.getMessage() + " uri = " + uri);
					}
					return;
				} catch (Exception e) {
					if (file != null) {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: Exception = "
								+ e.getMessage() + " file = " + file);
					} else {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTexture() :: Exception = "
								+ e.getMessage() + " uri = " + uri);
					}
					return;
				}
				// Clears any frame flag raised before playback starts.
				synchronized (frameSyncObject) {
					updateSurface = false;
				}
				boolean isMainFrame = isMainFrame();
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTexture() :: isMainFrame = " + isMainFrame);

				// Secondary frames play muted.
				if (!isMainFrame) {
					mediaPlayer.setVolume(0, 0);
				}

				mediaPlayer.start();
				updateCurrentPositionVariables();
			}
		}

		/**
		 * Stall-recovery variant: keeps the existing texture id and builds a new SurfaceTexture
		 * and Surface on it for the newly created player, then prepares and starts the player.
		 * Every failure raises number_of_fail_attempts, which drives the 200 ms back-off and the
		 * MAX_FAIL_COUNT stop in onDrawFrame.
		 */
		private void initMainTextureModified() {
			if (file != null) {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: file = "
						+ file.getName());
			} else {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTextureModified()");
			}
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);

			try {
				surface = new Surface(surfaceTexture);
				mediaPlayer.setSurface(surface);
			} catch (Exception e) {
				number_of_fail_attempts++;
				logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: exception while creating surface view = "
						+ e.getMessage());
				logger.logPreview(e);
			} catch (Error e) {
				number_of_fail_attempts++;
				logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: error while creating surface view = "
						+ e.getMessage());
			}
			// A player that is already playing is left running, without a new prepare.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: mediaplayer is not playing");
				try {
					logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: preparing mediaplayer");
					mediaPlayer.prepare();
				} catch (IOException e) {
					number_of_fail_attempts++;
					if (file != null) {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: IOException = "
								+ e.getMessage() + " file = " + file.getName());
					} else {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: IOException = "
								+ e.getMessage() + " uri = " + uri);
					}
					return;
				} catch (IllegalStateException e) {
					number_of_fail_attempts++;
					if (file != null) {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: IllegalStateException = "
								+ e.getMessage()
								+ " file = "
								+ file.getName());
					} else {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: IllegalStateException = "
								+ e.getMessage() + " uri = " + uri);
					}
					return;
				} catch (Exception e) {
					number_of_fail_attempts++;
					if (file != null) {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: Exception = "
								+ e.getMessage() + " file = " + file.getName());
					} else {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: Exception = "
								+ e.getMessage() + " uri = " + uri);
					}
					return;
				}
				synchronized (frameSyncObject) {
					updateSurface = false;
				}
				boolean isMainFrame = isMainFrame();
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: isMainFrame = " + isMainFrame);

				if (!isMainFrame) {
					mediaPlayer.setVolume(0, 0);
				}

				mediaPlayer.start();
				updateCurrentPositionVariables();
			} else {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.initMainTextureModified() :: mediaplayer is already running");
			}
		}

		/**
		 * Alpha outside [0, MAX_ALPHA) selects the opaque shader from resources and turns blending
		 * off. Otherwise it builds an inline external-texture shader that overwrites each texel's
		 * alpha with alpha / MAX_ALPHA, written as a literal into the shader source, and turns
		 * blending on. Either way it makes GL calls, so it runs on the GL thread.
		 */
		@Override
		public void initFragmentShader() {

			if (alpha >= MAX_ALPHA || alpha < 0) {
				disableAlphaBlend();

				fragmentShader = FileUtils.readRawResource(getContext(),
						R.raw.per_pixel_fragment_shader_video);
			} else {
				enableAlphaBlend();
				fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
						+ "precision mediump float;\n"
						+ "varying vec2 vTextureCoord;\n"
						+ "uniform samplerExternalOES sTexture;\n"
						+ "void main() {\n"
						+ "vec4 texture1 = texture2D(sTexture, vTextureCoord); "
						+ "texture1.a = " + (alpha / MAX_ALPHA) + "; "
						+ "gl_FragColor = texture1;" + "}\n";
			}
		}

		/**
		 * Draws the video texture as a 4-vertex triangle strip over the quad. When the view height
		 * exceeds the layout height, the quad is shifted down in clip space by twice the overflow
		 * fraction: a view height of 1200 and a height of 1000 give a shift of -(200/1200)*2,
		 * about -0.333.
		 */
		private void drawDefaultVideo() {
			{

				GLES20.glUseProgram(programHandle);
				checkGlError("glUseProgram");
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
						| GLES20.GL_DEPTH_BUFFER_BIT);

				squareVerticesBuffer.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
				GLES20.glVertexAttribPointer(positionHandle, TRIANGLE_VERTEX_SIZE, GLES20.GL_FLOAT,
						false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, squareVerticesBuffer);
				checkGlError("glVertexAttribPointer maPosition");
				GLES20.glEnableVertexAttribArray(positionHandle);
				checkGlError("glEnableVertexAttribArray maPositionHandle");

				textureVerticesBuffer.position(TEXTURE_VERTICES_DATA_POS_OFFSET);
				GLES20.glVertexAttribPointer(textureHandle, TEXTURE_VERTEX_SIZE, GLES20.GL_FLOAT,
						false, TEXTURE_VERTICES_DATA_STRIDE_BYTES, textureVerticesBuffer);
				checkGlError("glVertexAttribPointer maTextureHandle");
				GLES20.glEnableVertexAttribArray(textureHandle);
				checkGlError("glEnableVertexAttribArray maTextureHandle");

				GLES20.glActiveTexture(videoRenderer.textureUnit);
				GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);

				Matrix.setIdentityM(mvpMatrix, 0);
				// apply Translate matrix only when videoview height is greater than actual video height
				if(getViewHeight() > getHeight()){
					Matrix.translateM(mvpMatrix, 0, 0, -(((getViewHeight() - getHeight()))/(getViewHeight())) * 2.0f, 0);
				}
				GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false,
						mvpMatrix, 0);
				GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);

				applyAlphaBlend();
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				checkGlError("glDrawArrays");

				GLES20.glFlush();
				GLES20.glFinish();
			}
		}

		/**
		 * Color blends by source alpha, while the alpha channel uses ONE for the source, so the
		 * stored alpha becomes src + dst*(1 - srcAlpha).
		 */
		@Override
		public void applyAlphaBlend() {

			GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
		}

		@Override
		public void enableAlphaBlend() {
			GLES20.glEnable(GLES20.GL_BLEND);

		}

		@Override
		public void disableAlphaBlend() {
			GLES20.glDisable(GLES20.GL_BLEND);
		}

		/**
		 * Builds the effect helper on first use from the current effect string. If the factory
		 * returns null, it reports the effect error, draws the plain frame and ends the effect
		 * pass, so later frames do not retry.
		 */
		private void drawEffectVideo() {
			if (effectVideoHelper == null) {
				effectVideoHelper = EffectVideoTextureViewUtil.getEffectHelper(getEffectString(),
						EffectVideoTextureView.this,
						this);
				logger.logPreview("EffectVideoTextureView.VideoRenderer.drawEffectVideo() :: effeffectVideoHelper = "
						+ effectVideoHelper
						+ " effectString = "
						+ getEffectString());
			}
			if (effectVideoHelper != null) {

				effectVideoHelper.drawEffect();
			} else {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.drawEffectVideo() :: effect not played EffectString = "
						+ getEffectString());
				notifyEffectError();
				drawDefaultVideo();
				setIsEffectEnabled(false);
				initEffectData();
			}

		}

		/**
		 * Saves the player position and the wall-clock time for the catch-up seek when a surface
		 * returns, then deletes textures and the program while the GL context is still current.
		 * When detached it first releases everything, which nulls the texture arrays and the
		 * player, so the saved position is 0 and only the program is deleted.
		 */
		@Override
		public void onSurfaceDestroyed(GL10 glUnused) {
			if (file != null) {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.onSurfaceDestroyed() :: file = "
						+ file.getName());
			} else {
				logger.logPreview("EffectVideoTextureView.VideoRenderer.onSurfaceDestroyed()");
			}
			logger.logPreview("EffectVideoTextureView.VideoRenderer.onSurfaceDestroyed() :: isDetachedFromWindow = "
					+ isDetachedFromWindow()
					+ " isViewPaused = "
					+ isViewPaused
					+ " Thread name = " + Thread.currentThread().getName());
			if (isDetachedFromWindow()) {

				releaseResources();
			}

			destroyTimePlayDuration = getMediaPlayerCurrentPosition();
			destroyTimeMillis = System.currentTimeMillis();
			if (textures != null) {
				GLES20.glDeleteTextures(1, textures, 0);
			}
			if (maskImageTextures != null) {
				GLES20.glDeleteTextures(1, maskImageTextures, 0);
			}
			GLES20.glDeleteProgram(programHandle);
			GLES20.glFinish();
		}

		/**
		 * Per-frame player maintenance, run before frames are latched. On the first draw after a
		 * surface creation it builds the player and GL data when none exists or the surface was
		 * recreated; otherwise it applies a queued file. Then, if a stall was flagged while
		 * playing, or during a pause after which the view has resumed, it rebuilds the player on
		 * the existing texture and marks the surface reinitialised for seekMediaPlayerOnInit.
		 */
		private void checkForUpdateVideo() {
			if (isFirstOnDraw()) {
				if (file != null) {
					logger.logPreview("EffectVideoTextureView.VideoRenderer.checkForUpdateVideo() :: file = "
							+ file.getName());
				}
				if (mediaPlayer == null || isSurfaceReCreated) {
					releaseMediaPlayer();
					try {
						initMediaPlayer(looping);
					} catch (IOException e) {
						logger.logPreviewText("EffectVideoTextureView.VideoRenderer.checkForUpdateVideo() :: IOException while calling initMediaPlayer = "
								+ e.getMessage());
						logger.logPreview(e);
					}

					// Runs even if initMediaPlayer threw, because the player object was created
					// before setDataSource failed.
					initGlData();
				}

				// Cleared whether or not a rebuild happened, so a file queued at the same time is
				// applied on a later frame.
				setFirstOnDraw(false);
			} else if (isResetFile()) {
				frameAvailableState.init();
				changeVideo(resetFile);
				resetFile = null;
				setResetFile(false);
				isOutEffectFinished = false;
				resumeRendering();
			}

			if (frameAvailableState.isUpdateSurfaceStopped && (
					(frameAvailableState.isUpdateSurfaceStoppedOnPause && isViewResumed())
							|| frameAvailableState.isUpdateSurfaceStoppedOnPlay)) {
				releaseMediaPlayer();
				try {
					initMediaPlayer(looping);
				} catch (IOException e) {
					logger.logPreviewText("EffectVideoTextureView.VideoRenderer.checkForUpdateVideo() :: IOException while calling initMediaPlayer = "
							+ e.getMessage());
					logger.logPreview(e);
					number_of_fail_attempts++;
				}
				// Creates a new SurfaceTexture on the old texture id and attaches it to the new
				// player.
				initMainTextureModified();
				frameAvailableState.isSurfaceReinitialised = true;
			}

		}

		/**
		 * Order matters: the texture and the started player come first, then the fragment shader
		 * source is chosen by alpha, and then the program is compiled from it.
		 */
		private void initGlData() {

			initMainTexture();

			initFragmentShader();

			initProgram();
		}

		@Override
		public String getVertexShader() {
			return vertexShader;
		}

		@Override
		public void setVertexShader(String vertexShader) {
			this.vertexShader = vertexShader;
		}

		@Override
		public String getFragmentShader() {
			return fragmentShader;
		}

		@Override
		public void setFragmentShader(String fragmentShader) {
			this.fragmentShader = fragmentShader;
		}

	}

	/**
	 * Timestamps for the 10-second log throttle; -1 means no window is open.
	 */
	static class LogState {
		private boolean isFrameAvailableLogEnabled = false;
		private boolean isOnDrawLogEnabled = false;
		private long frameAvailableLogInitial = -1;
		private long frameAvailableLogCurrent = -1;
		private long onDrawLogInitial = -1;
		private long onDrawLogCurrent = -1;
	}

	/**
	 * Wall-clock position estimate: initialMillis is the clock time of position 0,
	 * currentPositionMillis the last computed position, and videoDurationMillis stays -1 until
	 * known.
	 */
	static class MediaPlayerState {
		private long initialMillis = -1;
		private long currentMillis = -1;
		private long currentPositionMillis = 0;
		private long videoDurationMillis = -1;
	}

	/**
	 * Stall detection for SurfaceTexture frames, reset by init when a frame is latched, a video is
	 * switched or a surface is created.
	 */
	static class FrameAvailableState {
		/**
		 * More than 3000 ms without a new frame marks a stall.
		 */
		private static final float MAX_UPDATE_SURFACE_STOP_DELAY = 3000;
		private boolean isUpdateSurfaceStopped = false;
		private boolean isUpdateSurfaceStoppedOnPause = false;
		private boolean isUpdateSurfaceStoppedOnPlay = true;
		private boolean isSurfaceReinitialised = false;
		/**
		 * Once set by ignoreUpdateSurfaceStop it turns stall detection off; init does not clear
		 * it.
		 */
		private boolean isIgnoreUpdateSurfaceStop = false;
		private long previousUpdateSurfaceTime = -1;
		private long currentUpdateSurfaceTime = -1;
		private long updateStopTimeMillis = -1;
		private long updateStopPlayDuration = -1;

		/**
		 * Resets every stall field except isIgnoreUpdateSurfaceStop.
		 */
		private void init() {
			previousUpdateSurfaceTime = -1;
			currentUpdateSurfaceTime = -1;
			updateStopTimeMillis = -1;
			updateStopPlayDuration = -1;
			isUpdateSurfaceStopped = false;
			isUpdateSurfaceStoppedOnPause = false;
			isUpdateSurfaceStoppedOnPlay = false;
			isSurfaceReinitialised = false;

		}
	}

	/**
	 * Lasts for the life of the view, since no code clears the flag.
	 */
	public void ignoreUpdateSurfaceStop() {
		frameAvailableState.isIgnoreUpdateSurfaceStop = true;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * True while updateVideo has queued a file that the GL thread has not yet applied.
	 */
	public boolean isResetFile() {
		return isResetFile;
	}

	public void setResetFile(boolean isResetFile) {
		this.isResetFile = isResetFile;
	}

	public boolean isOnCompleteListenerSet() {
		return isOnCompleteListenerSet;
	}

	public void setOnCompleteListenerSet(boolean isOnCompleteListenerSet) {
		this.isOnCompleteListenerSet = isOnCompleteListenerSet;
	}

	/**
	 * Locked because it is written by view callbacks and read on the GL thread.
	 */
	public boolean isViewResumed() {

		synchronized (viewResumeStatusLock) {
			return isViewResumed;
		}
	}

	public void setViewResumed(boolean isViewResumed) {
		synchronized (viewResumeStatusLock) {
			this.isViewResumed = isViewResumed;
		}
	}

	public boolean isViewPaused() {
		synchronized (viewPauseStatusLock) {
			return isViewPaused;
		}
	}

	public void setViewPaused(boolean isViewPaused) {
		synchronized (viewPauseStatusLock) {
			this.isViewPaused = isViewPaused;
		}
	}

	private void showToast(String message) {
	}

	/**
	 * Stops drawing without releasing the player or GL resources.
	 */
	public void stopVideoRendering() {
		logger.logPreview("EffectVideoTextureView.stopVideoRendering()");
		stopRendering();
	}
	
	/**
	 * Clears isOutEffectFinished first so the next frame draws normally instead of repeating the
	 * out-effect end handling.
	 */
	@Override
	public void resumeRendering() {
		isOutEffectFinished = false;
		logger.logPreview("EffectVideoTextureView.resumeRendering()");
		super.resumeRendering();
	}
}
