package app.detector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

/**
 * Draws the animated icon over the highlighted face, or a static drawable over the oval when there
 * is no highlight.
 */
public abstract class OverlayView extends SectorOverlayView {
   protected AnimatedVectorDrawableCompat animatedIcon;
   protected RectF highlightRect;
   private Drawable fallbackDrawable;
   private Drawable faceDrawable;
   /**
    * Set once icon setup or control throws; nothing shown here clears it, so the static drawables
    * stay in use from then on.
    */
   private boolean failed = false;

   public OverlayView(Context context) {
      super(context);
      this.initDrawables(context);
   }

   @Override
   protected final void setup() {
   }

   public void setHighlightActive(boolean active, RectF rect) {
      RectF newRect;
      // An inactive highlight drops the rectangle, so onDraw falls back to the oval.
      if(active) {
         newRect = rect;
      } else {
         newRect = null;
      }

      this.highlightRect = newRect;
      if(this.animatedIcon != null && !this.failed) {
         try {
            if(!active) {
               this.animatedIcon.stop();
               this.animatedIcon.clearAnimationCallbacks();
            } else {
               this.animatedIcon.registerAnimationCallback(new AnimatedVectorListener(this));
               this.startAnimation();
            }
         } catch (Exception e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            this.failed = true;
         }
      }
   }

   /**
    * The three drawables are created in order; if one throws, those after it stay null and failed
    * is set.
    */
   protected final void initDrawables(Context context) {
      try {
         this.fallbackDrawable = this.createFallbackDrawable();
         this.animatedIcon = this.createAnimatedIcon(context);
         this.faceDrawable = this.createFaceDrawable();
      } catch (Exception e) {
         com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
         this.failed = true;
      }
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Static drawables are used once the animated icon could not be set up.
      if(this.failed) {
         // In the failed state the face drawable on the highlight wins over the fallback on the
         // oval.
         try {
            RectF highlight = this.highlightRect;
            if(highlight != null && this.faceDrawable != null) {
               this.faceDrawable.setBounds((int)this.highlightRect.left, (int)this.highlightRect.top, (int)this.highlightRect.right, (int)this.highlightRect.bottom);
               this.faceDrawable.draw(canvas);
               return;
            }

            RectF oval = this.ovalRect;
            if(oval != null && this.fallbackDrawable != null) {
               this.fallbackDrawable.setBounds((int)this.ovalRect.left, (int)this.ovalRect.top, (int)this.ovalRect.right, (int)this.ovalRect.bottom);
               this.fallbackDrawable.draw(canvas);
            }

            return;
         } catch (Exception e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
         }
      }

      try {
         RectF highlight = this.highlightRect;
         if(highlight == null || this.animatedIcon == null) {
            RectF oval = this.ovalRect;
            if(oval == null || this.fallbackDrawable == null) {
               return;
            }

            this.fallbackDrawable.setBounds((int)this.ovalRect.left, (int)this.ovalRect.top, (int)this.ovalRect.right, (int)this.ovalRect.bottom);
            this.fallbackDrawable.draw(canvas);
            return;
         }

         this.animatedIcon.setBounds((int)this.highlightRect.left, (int)this.highlightRect.top, (int)this.highlightRect.right, (int)this.highlightRect.bottom);
         this.animatedIcon.draw(canvas);
         // Requests the next frame, so the animation keeps redrawing while a highlight is shown.
         this.invalidate();
      } catch (Exception e) {
         com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
         return;
      }

   }

   protected abstract AnimatedVectorDrawableCompat createAnimatedIcon(Context context);

   protected abstract Drawable createFallbackDrawable();

   protected abstract Drawable createFaceDrawable();

   protected abstract void onSetupViews();

   protected abstract void startAnimation();
}
