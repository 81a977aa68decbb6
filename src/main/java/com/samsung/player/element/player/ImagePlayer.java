/*
 * Plays one image element by building an EffectImageTextureView from either a file, decoded at the
 * element's layout size, or a bitmap held in the properties, then applying size, in/out effects,
 * transformations and rotation and adding it to parentLayout. The base ElementPlayer drives the
 * lifecycle: prepareContent builds the view, renderElement attaches it and removeElement clears
 * the parent. The current image file also serves as saved state: getExistingState returns it, and
 * restoreSavedState or setupImageTextureView write it back into the properties, for example across
 * a screen rotation. updatePlayer swaps the file later by posting to playerHandler, which then
 * reloads the image unless the player has been removed.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.player.element.StateListener;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.media.BitmapDecoder;
import app.media.FileUtils;
import app.media.FillInLayoutHelper;
import app.media.PreviewLog;

/**
 * Player for image content, shown either from an image file (GIF included)
 * or from a bitmap.
 */
public final class ImagePlayer extends ElementPlayer {

  static {
    // Runs once when the class is initialized, so PlayerType.IMAGE is mapped to this class only
    // after something has loaded it.
    PlayerFactory.registerPlayer(PlayerType.IMAGE, ImagePlayer.class);
  }

  /**
   * Created in setupImageTextureView and null until then, so renderElement and updateContent must
   * run after prepareContent.
   */
  private EffectImageTextureView imageTextureView;
  /**
   * -1 means no out effect; setupImageTextureView overwrites it from the properties, and
   * setOutEffect is called only for values of 0 or more.
   */
  private long outEffectDelayMillis = -1;
  /**
   * Set only when the fill type is LOCK_ASPECT_RATIO; when non-null it replaces the element's own
   * layout params for both the view size and the margins used in renderElement.
   */
  private ElementLayoutParams fillInLayoutParams = null;
  
  private boolean isDebugEnabled = true;
  /**
   * Used only inside the runnable posted by updatePlayer; the other logging goes through the
   * static PreviewLog.logPreview.
   */
  private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

  private ImagePlayer(ElementProperties elementProperties, Context context,
      String elementId) {
    super(elementProperties, context, elementId);
  }

  /**
   * The constructor is private, so this static method is the only way to create an instance
   * outside the class.
   */
  static ImagePlayer constructPlayer(ElementProperties elementProperties,
      Context context, String elementId) {
    ImagePlayer imagePlayer = new ImagePlayer(elementProperties, context,
        elementId);
    return imagePlayer;
  }

  /**
   * Rebuilds the image view and its click handling.
   */
  public void refreshImageView() {
    // The view must exist before addImageAsButtonHandle attaches a click listener to it, so this
    // order cannot be swapped.
    setupImageTextureView();
    addImageAsButtonHandle();
  }

  /**
   * The button-mode value that makes the image clickable.
   */
  private static final String TWO_BTN_ENABLE = "1";

  /**
   * In button mode, clicks on the image are reported to the element listener.
   */
  private void addImageAsButtonHandle() {
    String buttonMode = ((ImageElementProperties) elementProperties)
        .getButtonMode();
    // A null button mode, or any value other than "1" (compared case-insensitively), leaves the
    // view with no click listener.
    if (buttonMode != null) {
      if (buttonMode.equalsIgnoreCase(TWO_BTN_ENABLE)) {

        // For Button View
        imageTextureView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (elementListener != null) {
              // Reports this player's element id; the click is dropped if no listener is set.
              elementListener.onElementClicked(id);
            }
          }

        });
      }
    }
  }

  /**
   * Builds and configures the view, then stores in elementLoadDelay the wall-clock milliseconds
   * the whole setup took.
   */
  private void setupImageTextureView() {
    outEffectDelayMillis = elementProperties.getOutEffectDelayMillis();
    long beginTime = System.currentTimeMillis();
    ImageElementProperties imageProperties = (ImageElementProperties) elementProperties;
    File originalImageFile = imageProperties.getFile();

    // A non-null currentState is the File saved before, and it overrides the properties' file;
    // writing it back means later calls such as updateContent see the same file.
    if (currentState != null) {
      originalImageFile = (File) currentState;
      PreviewLog.logPreview("ImagePlayer.setupImageTextureView():: SCREEN ROTATION file name = " +originalImageFile.getName());
      imageProperties.setFile(originalImageFile);
    }

    if (originalImageFile != null) {
      // The decoder receives the element's width and height as its target size, so a large file is
      // decoded at a size sampled down toward the element's box.
      imageTextureView = new EffectImageTextureView(context,
          BitmapDecoder.decodeSampledFile(
              originalImageFile,
              elementProperties.getElementLayoutParams().getWidth(),
              elementProperties.getElementLayoutParams().getHeight()));

      if (imageProperties.getFillType() == ImageElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO) {

        // With inJustDecodeBounds only the width and height are read and no pixels are allocated;
        // a 1920x1080 file yields a 1920x1080 box at the origin, which fillIn fits into the
        // element's layout box.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalImageFile.getAbsolutePath(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        ElementLayoutParams orginalImageLp = new ElementLayoutParams(0, 0,
            imageWidth, imageHeight);
        fillInLayoutParams = FillInLayoutHelper.fillIn(orginalImageLp,
            elementProperties.getElementLayoutParams());
      }

    } else {

      // A null bitmap is only logged; the view is still created with it, and the aspect-ratio step
      // below is skipped.
      if (imageProperties.getImageBitmap() == null) {
        PreviewLog.logPreview("bitmap is null");
      }

      imageTextureView = new EffectImageTextureView(context,
          imageProperties.getImageBitmap());

      if (imageProperties.getImageBitmap() != null
          && imageProperties.getFillType() == ImageElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO) {
        // The bitmap's dimensions are recovered by encoding it to PNG at quality 100 and reading
        // the bounds back from those bytes, which costs a full encode of the image.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        imageProperties.getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        ElementLayoutParams orginalImageLp = new ElementLayoutParams(0, 0,
            imageWidth, imageHeight);
        fillInLayoutParams = FillInLayoutHelper.fillIn(orginalImageLp,
            elementProperties.getElementLayoutParams());
      }
    }

    // Fill-in params take priority over the element's layout params when sizing the view.
    if (fillInLayoutParams != null) {
      EffectImageTextureViewUtil.setSizeParams(imageTextureView,
          fillInLayoutParams);
    } else {
      EffectImageTextureViewUtil.setSizeParams(imageTextureView,
          elementProperties.getElementLayoutParams());
    }

    // The effects and transformations are set on the view, the parent transformations on
    // parentLayout, and the rotation comes from the properties' bitmap rotation.
    EffectImageTextureViewUtil.setInEffect(imageTextureView, elementProperties);

    EffectImageTextureViewUtil.setImageTransformations(imageTextureView,
        elementProperties);

    EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
        elementProperties);

    EffectImageTextureViewUtil.setImageRotation(imageTextureView,
        ((ImageElementProperties) elementProperties).getBitmapRotation());

    setInEffectRepeat(imageTextureView);

    // Only GIF files get their frames clipped; the bitmap path leaves originalImageFile null.
    if (FileUtils.isGifFile(originalImageFile)) {
      imageTextureView.clipGifFrames();
    }
    
    // Forwards the view's draw, attach and detach callbacks to elementViewListener, each one
    // skipped while that listener is null.
    imageTextureView.setStateListener(new StateListener() {

      @Override
      public void onViewDrawFrame() {
        if (elementViewListener != null) {
          elementViewListener.onViewDraw();
        }
      }

      @Override
      public void onViewDetached() {
        if (elementViewListener != null) {
          elementViewListener.onViewDetached();
        }
      }

      @Override
      public void onViewAttached() {
        if (elementViewListener != null) {
          elementViewListener.onViewAttached();
        }
      }
    });

    // The default -1 and any negative delay from the properties skip the out effect; 0 still sets
    // it.
    if (outEffectDelayMillis >= 0) {
      setOutEffect(imageTextureView);
    }

    elementLoadDelay = System.currentTimeMillis() - beginTime;

  }

  @Override
  public Object getExistingState() {
    // May return null, which restoreSavedState and setupImageTextureView then treat as no saved
    // state.
    File imageFile = ((ImageElementProperties) elementProperties).getFile();
    if (imageFile != null) {
      PreviewLog.logPreview("ImagePlayer.getExistingState():: file name = " + imageFile.getName());
    } else {
      PreviewLog.logPreview("ImagePlayer.getExistingState():: image file is null");
    }
    return imageFile;
  }

  public long getOutEffectDelayMillis() {
    return outEffectDelayMillis;
  }

  public void setOutEffectDelayMillis(long outEffectDelayMillis) {
    this.outEffectDelayMillis = outEffectDelayMillis;
  }

  @Override
  protected void restoreSavedState() {
    // Puts the saved file back into the properties before content is prepared, so
    // setupImageTextureView decodes the same image as before.
    if (currentState != null) {
      File file = (File) currentState;
      PreviewLog.logPreview("ImagePlayer.restoreSavedState():: SCREEN ROTATION file name = " + file.getName());
      ((ImageElementProperties) elementProperties).setFile(file);
    }
  }

  @Override
  protected void prepareContent() {
    refreshImageView();
  }

  @Override
  protected void renderElement() {
    PreviewLog.logPreview("ImagePlayer.renderElement()");
    // Without fill-in params the view keeps the params set by setSizeParams; with them it is
    // placed in the RelativeLayout at (x, y) through its top and left margins, using the fitted
    // width and height.
    if (fillInLayoutParams == null) {
      parentLayout.addView(imageTextureView);
    } else {
      RelativeLayout.LayoutParams buttonDimes = new RelativeLayout.LayoutParams(
          fillInLayoutParams.getWidth(), fillInLayoutParams.getHeight());
      buttonDimes.topMargin = fillInLayoutParams.getY();
      buttonDimes.leftMargin = fillInLayoutParams.getX();
      parentLayout.addView(imageTextureView, buttonDimes);
    }
  }

  @Override
  protected void removeElement() {
    PreviewLog.logPreview("ImagePlayer.removeElement():: called");
    // Clears every child of parentLayout, not only this player's view, and then detaches the
    // layout through removeViewFromParent.
    parentLayout.removeAllViews();
    removeViewFromParent();
  }

  @Override
  protected void updatePlayer(Object content) {
    // The content must be a File or null, otherwise the cast throws ClassCastException; a null
    // file later makes updateContent hide the view.
    final File newImageFile = (File)content;
    final ElementPlayer.STATUS playerStatus = getPlayerStatus();
    PreviewLog.logPreview("ImagePlayer.updatePlayer() :: newImageFile = " + newImageFile 
        + " playerStatus = " + playerStatus);
    // The status is checked here and again inside the runnable, because the player can be removed
    // between posting and running; with no playerHandler the update is dropped.
    if (!playerStatus.equals(STATUS.REMOVED)) {
      if (playerHandler != null) {
        if (newImageFile != null) { 
          PreviewLog.logPreview("ImagePlayer.updatePlayer() :: name = " + newImageFile.getName());
        } else {
          PreviewLog.logPreview("ImagePlayer.updatePlayer():: file is null");
        }
        // A delay of 0 still defers the work until the handler's queued messages ahead of it have
        // run.
        playerHandler.postDelayed(new Runnable() {
          
          @Override
          public void run() {
            final ElementPlayer.STATUS playerStatus = getPlayerStatus();
            logger.logPreview("ImagePlayer.updatePlayer.run() :: playerStatus = " + playerStatus);
            if (!playerStatus.equals(STATUS.REMOVED)) {
              ImageElementProperties ip = (ImageElementProperties)elementProperties;
              ip.setFile(newImageFile);
              updateContent();
            }
        } }, 0);
        
      }
    }
  }

  /**
   * Needs imageTextureView to exist; a non-null file makes the view visible, replays the in effect
   * and loads the new image, while a null file sets the view to GONE.
   */
  public void updateContent() {
    final ElementPlayer.STATUS playerStatus = getPlayerStatus();
    PreviewLog.logPreview("ImagePlayer.updateContent() :: playerStatus = " + playerStatus 
        + " imageTextureView = " + imageTextureView);
    if (!playerStatus.equals(STATUS.REMOVED)) {
      File file = ((ImageElementProperties) elementProperties).getFile();
      if (file != null) {
        PreviewLog.logPreview("ImagePlayer.updateContent() :: name  = " + file.getName());
        imageTextureView.setVisibility(View.VISIBLE);
        EffectImageTextureViewUtil.setInEffect(imageTextureView,
            elementProperties);
        imageTextureView.updateImage(file);
      } else {
        PreviewLog.logPreview("ImagePlayer.updateContent():: file is null, view visiblity set to gone");
        imageTextureView.setVisibility(View.GONE);
      }
   }
  }



}
