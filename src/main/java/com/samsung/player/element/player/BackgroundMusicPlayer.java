/*
 * Plays one audio file through a FrameElementRenderer and keeps the ElementPlayer it returns so
 * the sound can be stopped later. A playback state object is carried from one run to the next.
 * stopAndSaveAudioState captures it from the live player, and updatePlayerState can replace it.
 * The next play() or resumeAudio() passes it back in through the audio properties.
 */
package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.prop.AudioElementProperties;
import com.samsung.player.element.prop.ElementLayoutParams;

import app.media.PreviewLog;

public class BackgroundMusicPlayer {

	private static boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	
	private FrameElementRenderer frameElementRenderer = null;
	private String audioFilePath = null;
	private String elementId = null;
	ElementPlayer audioPlayer = null;
	
	private ElementPlayer framePlayer = null;
	/**
	 * Holds the state object that the next play() passes on. It is null until a state is saved or
	 * supplied.
	 */
	private Object playerState = null;
	
	public BackgroundMusicPlayer(String filePath, String id, Context contextri) {
		
		audioFilePath = filePath;
		elementId = id;
		frameElementRenderer = new FrameElementRenderer(contextri);
		PreviewLog.logPreview( "BackgroundMusicPlayer filepath = " + audioFilePath) ;
	}
	
	public void play() {
		AudioElementProperties audioProperties = new AudioElementProperties();
		audioProperties.setAudioFilePath(audioFilePath);
		audioProperties.setAudioRepeatPolicy(0);
		audioProperties.setElementLayoutParams(new ElementLayoutParams());
		audioProperties.setCurrentState(playerState);
		audioProperties.setMainFrame(true);
		PreviewLog.logPreview( "BackgroundMusicPlayer play() audioFilePath:" + audioFilePath);
		// The renderer returns the running player. Keeping that reference is what lets stop() and
		// stopAndSaveAudioState() reach it.
		framePlayer = frameElementRenderer.renderElement(null, elementId, audioProperties, null);
		
	}
	public void stop(){
		PreviewLog.logPreview( "BackgroundMusicPlayer stop() framePlayer:" + framePlayer);
		if(framePlayer !=null){
			framePlayer.stopPlayContent();
			framePlayer = null;
		}
	}
	
	public Object stopAndSaveAudioState() {
		if(framePlayer != null){
			// The state must be read before stop(), because stop() clears framePlayer. If no
			// player is active, the previously saved state is returned unchanged, and it may be
			// null.
			playerState = framePlayer.getExistingState();
			PreviewLog.logPreview( "BackgroundMusicPlayer saveAudioState playerState:" + playerState);
			stop();
		}
		return playerState;
	}
	public void resumeAudio() {
		PreviewLog.logPreview( "BackgroundMusicPlayer resumeAudio playerState:" + playerState);
		// Stopping first ends the current player before play() overwrites framePlayer. The restart
		// then starts from the saved playerState.
		stop();
		play();
	}
	
	public void updatePlayerState(Object state) {
		
		PreviewLog.logPreview("BackgroundMusicPlayer.updatePlayerState() :: state = " + state);
		playerState = state;
	}
}
