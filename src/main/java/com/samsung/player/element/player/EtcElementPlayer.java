/*
 * Plays a generic element by wrapping its properties in an EtcElementView and showing that view in
 * the parent layout. Loading the class registers it with PlayerFactory under ETC, and instances
 * come only from constructPlayer. The callbacks run in order: prepareContent builds the view and
 * applies effects and size, renderElement adds the view to parentLayout, and removeElement clears
 * it again. The player keeps no state of its own, so the save, restore and update hooks do
 * nothing.
 */
package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.lfd.etc.view.EtcElementView;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

import app.media.PreviewLog;

public class EtcElementPlayer extends ElementPlayer {
	
	private EtcElementView mEtcElementView = null;

	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this,isDebugEnabled);

	/**
	 * Register the etc Element Player
	 */
	static {
		PlayerFactory.registerPlayer(PlayerType.ETC,
				EtcElementPlayer.class);
	}

	/**
	 * Private Constructor
	 */
	private EtcElementPlayer(ElementProperties elementProperties,
			Context context, String name) {
		super(elementProperties, context, name);
		
	}
	
	/**
	 * Package-level factory method; because the constructor is private, this is the only way to
	 * build the player from outside the class.
	 */
	static EtcElementPlayer constructPlayer(ElementProperties elementProperties,
			Context context, String name) {
		return new EtcElementPlayer(elementProperties, context, name);
	}

	/*
	 * Initialize and Create the Etc ElementView View and assigning the data to
	 * it.
	 */
	private void initEtcElementView(ElementProperties lEtcElementProperties){				
			mEtcElementView = new EtcElementView(context,lEtcElementProperties);
	}
	

	/**
	 * Styles will be assigned and effects will be set to the Etc Element View.
	 */

	private void setEtcElementViewLayoutParams() {


		// X and Y are only used inside the new ElementLayoutParams passed to setSizeParams.
		int X = elementProperties.getElementLayoutParams().getX();
		int Y = elementProperties.getElementLayoutParams().getY();
		int width = elementProperties.getElementLayoutParams().getWidth();
		int height = elementProperties.getElementLayoutParams().getHeight();

		long outDelay = elementProperties.getOutEffectDelayMillis();
		EffectImageTextureViewUtil.setInEffect(mEtcElementView,
				elementProperties);
		setInEffectRepeat(mEtcElementView);
		// Apply the scaling and rotation transformation
		EffectImageTextureViewUtil.setImageTransformations(mEtcElementView,
				elementProperties);
		// Apply the scaling and rotation transformation with MidpointX and
		// MidpointY
		EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
				elementProperties);

		// Set the layout params.
		EffectImageTextureViewUtil.setSizeParams(mEtcElementView,
				new ElementLayoutParams(X, Y, width, height));
		// The minimum size equals the layout size, so the view is not measured smaller than its
		// element box.
		mEtcElementView.setMinimumHeight(height);
		mEtcElementView.setMinimumWidth(width);
		

		// A negative out delay attaches no out effect, while a delay of 0 or more, such as 5000,
		// attaches one.
		if (outDelay >= 0) {
			setOutEffect(mEtcElementView);
		}
	}
	
	/**
	 * No state is captured, so restoreSavedState has nothing to restore.
	 */
	@Override
	public Object getExistingState() {
		return null;
	}

	@Override
	protected void restoreSavedState() {
		
	}

	@Override
	protected void updatePlayer(Object weatherParamFromDB) {
		
	}
	@Override
	protected void prepareContent() {
		PreviewLog.logPreview("EtcElementPlayer.prepareContent() :: called");
		// Must run before renderElement, which adds the view created here to parentLayout.
		initEtcElementView(elementProperties);
		setEtcElementViewLayoutParams();

	}

	@Override
	protected void renderElement() {
		PreviewLog.logPreview("EtcElementPlayer.renderElement() :: called");
		parentLayout.addView(mEtcElementView);
		
	}

	@Override
	protected void removeElement() {
		PreviewLog.logPreview("EtcElementPlayer.removeElement() :: called");
		// Clears every child of parentLayout, not only this view, before calling
		// removeViewFromParent.
		parentLayout.removeAllViews();
		removeViewFromParent();
	}



	

	
}
