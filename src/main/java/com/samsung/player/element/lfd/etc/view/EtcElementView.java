/*
 * Draws a static placeholder card for a non-media element (web page, PPT, PDF or an external input
 * source) into a bitmap that the inherited texture renderer displays. The properties constructor
 * installs EtcRenderer and turns on continuous rendering, so onDrawFrame repeatedly calls
 * getCurrentBitmap and then the inherited frame drawing. getCurrentBitmap allocates currentBitmap
 * once, halving the element's layout size on each OutOfMemoryError, then picks a draw routine by
 * the element's type. currentBitmap is shared between the GL thread and detach, and
 * cleanUpAllObjects frees it so that the next frame allocates a fresh one.
 */
package com.samsung.player.element.lfd.etc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementProperties;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import app.media.PreviewLog;

public class EtcElementView extends EffectImageTextureView {
    /**
     * Read on every frame for type, layout size and file path; furtherScaleWidthAndHeight writes
     * halved sizes back into its layout params, so later layout maths uses the reduced size.
     */
    private EtcElementProperties etcElementProperties;
    /**
     * Loads the icon and source images from assets; created only by the properties constructor, so
     * the other constructors leave it null.
     */
    private EtcElementHelper     etcElementHelper                = null;

    /**
     * Static, so every instance logs through the same PreviewLog.
     */
    private static PreviewLog    logger                             = new PreviewLog();
    private static boolean       isDebugEnabled                     = true;
    
    public EtcElementView(Context context) {
        super(context);
    }

    public EtcElementView(Context context, java.io.File file) {
        super(context, file);
    }

    public EtcElementView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public EtcElementView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    
    /**
     * The cast fails with ClassCastException unless properties is an EtcElementProperties.
     * imageRenderer is the inherited field and must be assigned before setRenderer, which receives
     * it; continuous rendering keeps the placeholder redrawn on every frame.
     */
    public EtcElementView (Context context, ElementProperties properties) {
        this(context);
        
        setNeverStopRendering(true);
        this.etcElementProperties = (EtcElementProperties) properties;
        etcElementHelper = new EtcElementHelper(context);
        imageRenderer = new EtcRenderer();
        setRenderer(imageRenderer);
    }
    
    /**
     * Super runs first, then the bitmap is released.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Runs after the superclass detach, so the bitmap is recycled only once the inherited
        // teardown has run.
        cleanUpAllObjects();
    }

    /**
     * Recycles and nulls currentBitmap, which makes the next getCurrentBitmap allocate a new one;
     * a bitmap that is already null or recycled is left untouched. Called both on detach and from
     * the GL thread after a drawing failure.
     */
    private void cleanUpAllObjects() {
        logger.logPreview("AccuWeatherView.cleanUpAllObjects() :: currentBitmap = " + currentBitmap);

        if (null != currentBitmap && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    public EtcElementProperties getEtcElementProperties() {
		return etcElementProperties;
	}

	public void setEtcElementProperties(EtcElementProperties etcElementProperties) {
		this.etcElementProperties = etcElementProperties;
	}
    
    /**
     * Inner, non-static class, so it reads and replaces the outer view's currentBitmap and
     * etcElementProperties directly.
     */
    class EtcRenderer extends ImageRenderer {
        private EtcRenderer() {
            super();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The placeholder is drawn into currentBitmap before the inherited frame drawing, so
            // each frame shows what was just painted.
            try {
                getCurrentBitmap();
                
                super.onDrawFrame(gl);
            } catch (Throwable e) {
                logger.logPreview("EtcElementView.EtcRenderer.onDrawFrame() :: catching exception :: e = " + Log.getStackTraceString(e));
                cleanUpAllObjects();
            }
        }

        /**
         * Allocation happens only while currentBitmap is null; afterwards the same bitmap is
         * cleared and repainted on each call. The returned value is not used by onDrawFrame, which
         * relies on the field.
         */
        private Bitmap getCurrentBitmap() {
            logger.logPreview("getCurrentBitmap");
            int mediaType = etcElementProperties.getType();
            
            if (null == currentBitmap) {
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                currentBitmap = null;
                // retry with a smaller size until the bitmap fits in memory
                while (null == currentBitmap) {
                    try {
                        // The float layout sizes are truncated to int, so 1920.7 becomes 1920.
                        currentBitmap = Bitmap.createBitmap((int) etcElementProperties.getElementLayoutParams().getWidth(), (int) etcElementProperties.getElementLayoutParams().getHeight(), conf);
                    } catch (java.lang.OutOfMemoryError e) {
                        logger.logPreviewText("out of memory error furtherScaleWidthAndHeight");
                        furtherScaleWidthAndHeight();
                    }
                }
            }
            
            // 0 = web, 1 = PPT, 2 = PDF, 3..11 = input sources
            switch (mediaType) {
            case 1:
                getPPTBitmap();
                
                break;
            case 2:
                getPDFBitmap();
                
                break;
            case 0:
                getWebBitmap();
                
                break;
            case 4:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                getInputSourceBitmap(mediaType);
                
                break;
            default:
                logger.logPreview("AccuWeatherView.WeatherForecastRenderer.getCurrentBitmap() :: unknown weatherType = " + mediaType);
                // unknown types are drawn like a web element
                getWebBitmap();
            }
            
            return currentBitmap;
        }

        private void getWebBitmap() {
            // Flag value 1 is Paint.ANTI_ALIAS_FLAG. The opaque dark grey colour is used for both
            // the icon and the title.
            Paint paint = new Paint(1);
            paint.setAntiAlias(true);
            paint.setColor(0xFF3A3A3D);
            
            logger.logPreview("getWebBitmap");
            Canvas canvas = null;
            if (null != currentBitmap) {
                canvas = new Canvas(currentBitmap);
            } else {
                logger.logPreviewText("could not create bitmap");
            }

            if (etcElementProperties != null && null != canvas) {
                // Clears the previous frame's pixels to transparent; drawBackground then paints
                // the whole bitmap opaque.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                logger.logPreview("getWebBitmap before background");
                this.drawBackground(canvas, paint);
                logger.logPreview("getWebBitmap after background");

                Bitmap icon = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_icon_web.png");
                // Places a 58 x 58 icon 20 px in from the right edge and 20 px down from the top:
                // with width 1920 it spans x 1842 to 1900 and y 20 to 78.
                int groupRight = (int) (etcElementProperties.getElementLayoutParams().getWidth() - 78);
                int iconTop = 20;
                int iconRight = groupRight + 58;
                int iconBottom = iconTop + 58;
                RectF iconRect = new RectF(groupRight, iconTop, iconRight, iconBottom);
                if (null != icon)
                    canvas.drawBitmap(icon, null, iconRect, paint);
                // Assets are decoded again on every frame, so each decoded image is recycled as
                // soon as it has been drawn.
                if (null != icon)
                    icon.recycle();

                // draw title
                paint.setTextSize(50);
                // The web card shows the full stored path, not the file name that the PPT and PDF
                // cards show.
                String textString = etcElementProperties.getFilePath();
                // The baseline sits at (height + 50) / 2, about centring 50 px text vertically:
                // height 1080 gives 565. The x position centres the measured width, so a 400 px
                // string on a 1920 px bitmap starts at 760.
                float textBottom = (etcElementProperties.getElementLayoutParams().getHeight() + 50.0F) / 2.0F;
                int textLength = (int) (paint.measureText(textString));
                int textPosition = (int) ((etcElementProperties.getElementLayoutParams().getWidth() - textLength) / 2);
                canvas.drawText(textString, textPosition, textBottom, paint);
            }
        }

        /**
         * Same layout as the PDF card apart from the centre image: corner icon, a 126 x 56 image
         * above the middle, and the file name below it.
         */
        private void getPPTBitmap() {
            Paint paint = new Paint(1);
            paint.setAntiAlias(true);
            paint.setColor(0xFF8DC5FF);
            
            logger.logPreview("getPPTBitmap");
            Canvas canvas = null;
            if (null != currentBitmap) {
                canvas = new Canvas(currentBitmap);
            } else {
                logger.logPreviewText("could not create bitmap");
            }

            if (etcElementProperties != null && null != canvas) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                logger.logPreview("getPPTBitmap before background");
                this.drawBackground(canvas, paint);
                logger.logPreview("getPPTBitmap after background");

                Bitmap icon = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_icon_document.png");
                int groupRight = (int) (etcElementProperties.getElementLayoutParams().getWidth() - 78);
                int iconTop = 20;
                int iconRight = groupRight + 58;
                int iconBottom = iconTop + 58;
                RectF iconRect = new RectF(groupRight, iconTop, iconRight, iconBottom);
                if (null != icon)
                    canvas.drawBitmap(icon, null, iconRect, paint);
                if (null != icon)
                    icon.recycle();

                // draw image : 126 * 56
                Bitmap imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_ppt.png");
                // Centres the image and then lifts it 30 px: width 1920 and height 1080 give left
                // 897, top 512 - 30 = 482, bottom 538.
                int imageLeft = (int) ((etcElementProperties.getElementLayoutParams().getWidth() - 126) / 2);
                int imageTop = (int) ((etcElementProperties.getElementLayoutParams().getHeight() - 56) / 2);
                int imageLayout = 30;
                imageTop = imageTop - imageLayout;
                int imageRight = imageLeft + 126;
                int imageBottom = imageTop + 56;
                RectF imageRect = new RectF(imageLeft, imageTop, imageRight, imageBottom);
                if (null != imageBitmap)
                    canvas.drawBitmap(imageBitmap, null, imageRect, paint);
                if (null != imageBitmap)
                    imageBitmap.recycle();

                // draw title
                paint.setTextSize(30);
                String textString = getFileNameWithoutExtension(etcElementProperties.getFilePath());
                // The baseline is 30 px below the centred text position, so the title sits under
                // the lifted image: height 1080 gives (1080 + 30) / 2 + 30 = 585.
                float textBottom = (etcElementProperties.getElementLayoutParams().getHeight() + 30.0F) / 2.0F + 30.0F;
                int textLength = (int) (paint.measureText(textString));
                int textPosition = (int) ((etcElementProperties.getElementLayoutParams().getWidth() - textLength) / 2);
                canvas.drawText(textString, textPosition, textBottom, paint);
            }
        }
        
        /**
         * Differs from getPPTBitmap only in the centre image asset.
         */
        private void getPDFBitmap() {
            Paint paint = new Paint(1);
            paint.setAntiAlias(true);
            paint.setColor(0xFF8DC5FF);
            
            logger.logPreview("getPDFBitmap");
            Canvas canvas = null;
            if (null != currentBitmap) {
                canvas = new Canvas(currentBitmap);
            } else {
                logger.logPreviewText("could not create bitmap");
            }

            if (etcElementProperties != null && null != canvas) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                logger.logPreview("getPDFBitmap before background");
                this.drawBackground(canvas, paint);
                logger.logPreview("getPDFBitmap after background");

                Bitmap icon = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_icon_document.png");
                int groupRight = (int) (etcElementProperties.getElementLayoutParams().getWidth() - 78);
                int iconTop = 20;
                int iconRight = groupRight + 58;
                int iconBottom = iconTop + 58;
                RectF iconRect = new RectF(groupRight, iconTop, iconRight, iconBottom);
                if (null != icon)
                    canvas.drawBitmap(icon, null, iconRect, paint);
                if (null != icon)
                    icon.recycle();

                // draw image : 126 * 56
                Bitmap imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_reader.png");
                int imageLeft = (int) ((etcElementProperties.getElementLayoutParams().getWidth() - 126) / 2);
                int imageTop = (int) ((etcElementProperties.getElementLayoutParams().getHeight() - 56) / 2);
                int imageLayout = 30;
                imageTop = imageTop - imageLayout;
                int imageRight = imageLeft + 126;
                int imageBottom = imageTop + 56;
                RectF imageRect = new RectF(imageLeft, imageTop, imageRight, imageBottom);
                if (null != imageBitmap)
                    canvas.drawBitmap(imageBitmap, null, imageRect, paint);
                if (null != imageBitmap)
                    imageBitmap.recycle();
                
                // draw title
                paint.setTextSize(30);
                String textString = getFileNameWithoutExtension(etcElementProperties.getFilePath());
                float textBottom = (etcElementProperties.getElementLayoutParams().getHeight() + 30.0F) / 2.0F + 30.0F;
                int textLength = (int) (paint.measureText(textString));
                int textPosition = (int) ((etcElementProperties.getElementLayoutParams().getWidth() - textLength) / 2);
                canvas.drawText(textString, textPosition, textBottom, paint);
            }
        }
        
        /**
         * Called only for types 3 to 11, each of which sets both the image and the label below;
         * the corner icon is shared by all of them.
         */
        private void getInputSourceBitmap(int mediaType) {
          Paint paint = new Paint(1);
          paint.setAntiAlias(true);
          paint.setColor(0xFF8DC5FF);
          
          logger.logPreview("getInputSourceBitmap");
          Canvas canvas = null;
          if (null != currentBitmap) {
              canvas = new Canvas(currentBitmap);
          } else {
              logger.logPreviewText("could not create bitmap");
          }

          if (etcElementProperties != null && null != canvas) {
              canvas.drawColor(0, PorterDuff.Mode.CLEAR);
              logger.logPreview("getInputSourceBitmap before background");
              this.drawBackground(canvas, paint);
              logger.logPreview("getInputSourceBitmap after background");

              Bitmap icon = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_icon_source.png");
              int groupRight = (int) (etcElementProperties.getElementLayoutParams().getWidth() - 78);
              int iconTop = 20;
              int iconRight = groupRight + 58;
              int iconBottom = iconTop + 58;
              RectF iconRect = new RectF(groupRight, iconTop, iconRight, iconBottom);
              if (null != icon)
                  canvas.drawBitmap(icon, null, iconRect, paint);
              if (null != icon)
                  icon.recycle();

              // draw image : 126 * 56
              String textString = null;
              Bitmap imageBitmap = null;
              if (mediaType == 3) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_av.png");
                  textString = "AV";
              } else if (mediaType == 4) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_component.png");
                  textString = "Component";
              } else if (mediaType == 5) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_dp.png");
                  textString = "DP";
              } else if (mediaType == 6) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_dvi.png");
                  textString = "DVI";
              } else if (mediaType == 7) {
                  // Types 7, 8 and 9 load the same image and differ only in their label.
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_hdmi.png");
                  textString = "HDMI1";
              } else if (mediaType == 8) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_hdmi.png");
                  textString = "HDMI2";
              } else if (mediaType == 9) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_hdmi.png");
                  textString = "HDMI3";
              } else if (mediaType == 10) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_rgb.png");
                  textString = "PC";
              } else if (mediaType == 11) {
                  imageBitmap = etcElementHelper.getBitmapFromAssets("www/resource/img/ss_source_tv.png");
                  textString = "TV(Antenna)";
              }
              // Same placement as the document cards: with a 1920 x 1080 bitmap the image spans x
              // 897 to 1023 and y 482 to 538.
              int imageLeft = (int) ((etcElementProperties.getElementLayoutParams().getWidth() - 126) / 2);
              int imageTop = (int) ((etcElementProperties.getElementLayoutParams().getHeight() - 56) / 2);
              int imageLayout = 30;
              imageTop = imageTop - imageLayout;
              int imageRight = imageLeft + 126;
              int imageBottom = imageTop + 56;
              RectF imageRect = new RectF(imageLeft, imageTop, imageRight, imageBottom);
              if (null != imageBitmap)
                  canvas.drawBitmap(imageBitmap, null, imageRect, paint);
              if (null != imageBitmap)
                  imageBitmap.recycle();
              
              // draw title
              paint.setTextSize(30);
              float textBottom = (etcElementProperties.getElementLayoutParams().getHeight() + 30.0F) / 2.0F + 30.0F;
              // The label is centred from its measured width, so "TV(Antenna)" and "DP" share one
              // baseline but start at different x positions.
              int textLength = (int) (paint.measureText(textString));
              int textPosition = (int) ((etcElementProperties.getElementLayoutParams().getWidth() - textLength) / 2);
              canvas.drawText(textString, textPosition, textBottom, paint);
          }
      }
        
        /**
         * Halves both layout dimensions the bitmap is made from, truncating toward zero. For
         * example, 1920 x 1080 becomes 960 x 540, and an odd 1081 becomes 540.
         */
        private void furtherScaleWidthAndHeight() {
            // Writes into the shared layout params rather than a local copy, so all later icon,
            // image and text positions are computed from the reduced size.
            etcElementProperties.getElementLayoutParams().setWidth((int) ((float) etcElementProperties.getElementLayoutParams().getWidth() / 2));
            etcElementProperties.getElementLayoutParams().setHeight((int) ((float) etcElementProperties.getElementLayoutParams().getHeight() / 2));
        }
        
        /**
         * The paint argument is ignored; an opaque light-blue fill covers the whole bitmap, hiding
         * the transparent clear beneath it.
         */
        private void drawBackground(Canvas canvas, Paint paint) {
            // background color
            canvas.drawColor(0xFFEAF4FF);
        }
    }
    
    /**
     * Returns the part of the path after the last separator, less its extension: "a/report.pdf"
     * gives "report".
     */
    public String getFileNameWithoutExtension(String f) {
        // Only the final path segment is considered, so dots in directory names do not count.
        File f1 = new File(f);
        String name = f1.getName();
        // Only the last dot is removed, and a dot at index 0 is not treated as an extension:
        // "b.tar.gz" gives "b.tar", while ".hidden" and "readme" come back unchanged.
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
