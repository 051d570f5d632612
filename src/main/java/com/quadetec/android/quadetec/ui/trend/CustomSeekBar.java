/*
 * A horizontal slider drawn directly on a canvas, holding an integer-like progress value between
 * min and max. onTouch turns a finger's x position into a value, stores it through setProgress and
 * records thumbX. onDraw then paints a gradient track, the thumb, the value above it and the min
 * and max labels below. The fields progress, thumbX and moving carry state from touch to drawing.
 * Mode 0 follows the finger freely, while mode 1 snaps to three stops, and only mode 1 touches
 * reach notifyListener.
 */
package com.quadetec.android.quadetec.ui.trend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.AppResources;

public class CustomSeekBar extends View implements View.OnTouchListener {

  /**
   * Stays null until setListener is called, and notifyListener skips the callback while it is
   * null.
   */
  private ProgressListener listener;

  public static interface ProgressListener {
    void onProgress(int progress);
  }

  int min = 30;
  int max = 180;
  float progress = 100;
  /**
   * Measured in pixels once init runs, as 40 times the dip dimension; it insets the track from
   * both view edges.
   */
  float padding = 40;
  float barWidth = 20;
  float textSize = 20;
  int mode = 0;
  /**
   * Only read while moving is true; touches, or mode 1 drawing, replace this sentinel with a real
   * x position.
   */
  float thumbX = Float.MIN_VALUE;
  /**
   * When false the thumb is centred on the position computed from progress; when true it is
   * centred on thumbX. Touches set it to true and nothing in this class sets it back, apart from
   * setMoveCheck.
   */
  boolean moving = false;
  Paint trackPaint;
  Paint textPaint;
  float density;
  private final int[] thumbColors = new int[] {Color.parseColor("#cf1f1c"),
      Color.parseColor("#9D090F"), Color.parseColor("#982025")};
  /**
   * With CLAMP, the track left of the short ramp around the progress position gets the first color
   * and the track to the right gets the last, so the track looks filled up to the thumb.
   */
  private final int[] trackColors = new int[] {Color.parseColor("#84B9E4"),
      Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
  private float thumbWidth;
  private float thumbHeight;
  private float halfThumbWidth;
  private float halfThumbHeight;
  /**
   * A quarter of the thumb height; it serves as the track's half-height and as the gap between the
   * thumb and the labels.
   */
  private float textOffset;

  /**
   * All three constructors derive the same thumb sizes before init, because init's text setup does
   * not depend on them.
   */
  public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    thumbWidth = getResources().getDimension(AppResources.DimenRes.q98_RangeSeekbar_width);
    thumbHeight = getResources().getDimension(AppResources.DimenRes.q98_RangeSeekbar_height);
    halfThumbWidth = thumbWidth * 0.5f;
    halfThumbHeight = thumbHeight * 0.5f;
    textOffset = halfThumbHeight * 0.5f;
    init(context);
  }

  public CustomSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    thumbWidth = getResources().getDimension(AppResources.DimenRes.q98_RangeSeekbar_width);
    thumbHeight = getResources().getDimension(AppResources.DimenRes.q98_RangeSeekbar_height);
    halfThumbWidth = thumbWidth * 0.5f;
    halfThumbHeight = thumbHeight * 0.5f;
    textOffset = halfThumbHeight * 0.5f;
    init(context);
  }

  public CustomSeekBar(Context context) {
    super(context);
    thumbWidth = getResources().getDimension(AppResources.DimenRes.q98_RangeSeekbar_width);
    thumbHeight = getResources().getDimension(AppResources.DimenRes.q98_RangeSeekbar_height);
    halfThumbWidth = thumbWidth * 0.5f;
    halfThumbHeight = thumbHeight * 0.5f;
    textOffset = halfThumbHeight * 0.5f;
    init(context);
  }

  /**
   * Converts the default sizes into pixels and prepares both paints; trend products also take a
   * typeface and style from the theme and draw white text.
   */
  public void init(Context context) {
    setOnTouchListener(this);
    textSize = context.getResources().getDimension(AppResources.DimenRes.q98_text_size_small);
    padding = 40 * context.getResources().getDimension(AppResources.DimenRes.dip);
    barWidth = 10 * context.getResources().getDimension(AppResources.DimenRes.dip);
    density = context.getResources().getDimension(AppResources.DimenRes.dip);
    trackPaint = new Paint();
    textPaint = new Paint();
    textPaint.setShader(null);
    textPaint.setTextSize(textSize);
    textPaint.setColor(Color.BLACK);
    if (Quadetec.isTrendProduct()) {
        Context themeContext = getContext();
        if (themeContext != null) {
            TypedValue typedvalueattr = new TypedValue();
            int[] textSizeAttr = new int[] { android.R.attr.textStyle };
            TypedArray t = themeContext.obtainStyledAttributes(typedvalueattr.data, textSizeAttr);
            int text_style_temp = t.getInt(0, -1);
            t.recycle();
            // A throwaway TextView given the app theme's text appearance supplies the base
            // typeface, and Typeface.create applies the style read from the theme to it.
            TextView temp = new TextView(themeContext);
            temp.setTextAppearance(themeContext, AppResources.StyleRes.AppBaseTheme);
            textPaint.setTypeface(Typeface.create(temp.getTypeface(), text_style_temp));
            textPaint.setColor(Color.WHITE);
        }         
    }
  }

  /**
   * The argument is in dip units; for example, 16 with a dip dimension of 2 px gives 32 px of
   * padding.
   */
  public void setPadding(int padding) {
    this.padding = getResources().getDimension(AppResources.DimenRes.dip) * padding;
    invalidate();
  }

  /**
   * Neither clamps to min and max nor notifies the listener; it only stores the value and requests
   * a redraw.
   */
  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }

  public float getMin() {
    return min;
  }

  public void setMin(int min) {
    this.min = min;
    invalidate();
  }

  public float getMax() {
    return max;
  }

  public void setMax(int max) {
    this.max = max;
    invalidate();
  }

  public float getBar_width() {
    return barWidth;
  }

  public void setBar_width(float barWidth) {
    this.barWidth = barWidth;
    invalidate();
  }

  public float getText_size() {
    return textSize;
  }

  public void setText_size(float text_size) {
    this.textSize = text_size;
    invalidate();
  }

  public float getProgress() {
    return progress;
  }

  /**
   * Does not invalidate, so the new mode shows on the next draw or touch.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setMoveCheck(boolean moving) {
    this.moving = moving;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int mTotalWidth = (int) (getWidth() - padding * 2);
    int totalHeight = getHeight();
    float step = max - min;
    trackPaint.setAntiAlias(true);
    textPaint.setAntiAlias(true);
    trackPaint.setStrokeWidth(3 * density);
    trackPaint.setColor(Color.parseColor("#c0c0c0")); // background
    // Maps progress linearly onto the track; for example min 30, max 180, progress 100, width 500
    // and padding 40 give mTotalWidth 420 and progressX 40 + (int)(70 / 150 × 420) = 236.
    float progressX = padding + (int) ((progress - min) / step * mTotalWidth);
    LinearGradient linearGradient =
        new LinearGradient(progressX - barWidth / 2, 0, progressX + barWidth / 2, 0, trackColors,
            null, Shader.TileMode.CLAMP);
    trackPaint.setShader(linearGradient);
    // The track spans the full inset width and is 2 × textOffset tall, centred vertically.
    canvas.drawRoundRect(new RectF(padding, totalHeight * 0.5f - textOffset, getWidth()
        - padding, totalHeight * 0.5f + textOffset), halfThumbWidth * 0.5f,
        halfThumbWidth * 0.5f, trackPaint);
    trackPaint.setStrokeWidth(3 * density);
    trackPaint.setStyle(Paint.Style.FILL);
    trackPaint.setColor(thumbColors[1]); // slider
    RectF rect = new RectF();
    if (!moving) {
      rect.set((int) progressX - halfThumbWidth, totalHeight * 0.5f - halfThumbHeight, (int) progressX
          - halfThumbWidth + thumbWidth, totalHeight * 0.5f - halfThumbHeight + thumbHeight);
    } else {
      // In mode 1 the thumb is moved to the matching edge or centre for progress values 300, 200
      // and 100; any other value keeps the thumbX set by the last touch.
      if (mode == 1) {
        switch ((int) progress) {
          case 300:
            thumbX = getWidth() - padding - halfThumbWidth;
            break;
          case 200:
            thumbX = getWidth() / 2;
            break;
          case 100:
            thumbX = padding + halfThumbWidth;
            break;
        }
      }
      rect.set((int) thumbX - halfThumbWidth, totalHeight * 0.5f - halfThumbHeight, (int) thumbX
          - halfThumbWidth + thumbWidth, totalHeight * 0.5f - halfThumbHeight + thumbHeight);
    }
    LinearGradient thumbGradient =
        new LinearGradient(rect.left, 0, rect.right, 0,
            thumbColors, null, Shader.TileMode.CLAMP);
    trackPaint.setShader(thumbGradient);
    canvas.drawRoundRect(rect, barWidth / 4, barWidth / 4, trackPaint);
    if (!Quadetec.isTrendProduct()) {
      textPaint.setTypeface(Typeface.DEFAULT_BOLD);  
    }
    // In mode 1 the label for 300 ends at progressX, the label for 100 starts there, and all other
    // values are centred on it, as they are in every other mode.
    if (mode == 1) {
      switch ((int) progress) {
        case 300:
          canvas.drawText(((int) progress) + "", progressX - textPaint.measureText(((int) progress) + ""),
              totalHeight * 0.5f - halfThumbHeight - textOffset, textPaint);
          break;
        case 200:
          canvas.drawText(((int) progress) + "", progressX - textPaint.measureText(((int) progress) + "") / 2,
              totalHeight * 0.5f - halfThumbHeight - textOffset, textPaint);
          break;
        case 100:
          canvas.drawText(((int) progress) + "", progressX,
              totalHeight * 0.5f - halfThumbHeight - textOffset, textPaint);
          break;
        default:
          canvas.drawText(((int) progress) + "", progressX - textPaint.measureText(((int) progress) + "") / 2,
              totalHeight * 0.5f - halfThumbHeight - textOffset, textPaint);
          break;
      }
    } else {
      canvas.drawText(((int) progress) + "",
          progressX - textPaint.measureText(((int) progress) + "") / 2,
          totalHeight * 0.5f - halfThumbHeight - textOffset, textPaint);
    }
    if (!Quadetec.isTrendProduct()) {
        textPaint.setTypeface(Typeface.DEFAULT); 
    }
    textPaint.measureText(String.valueOf(min));
    float max_len = textPaint.measureText(String.valueOf(max));
    // The min label starts at the track's left edge and the max label ends at its right edge, both
    // below the thumb.
    canvas.drawText(min + "", padding, totalHeight * 0.5f + halfThumbHeight * 2 + textOffset * 0.5f, textPaint);
    canvas.drawText(max + "", mTotalWidth + padding - max_len, totalHeight * 0.5f + halfThumbHeight * 2
        + textOffset * 0.5f, textPaint);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The x position is truncated to whole pixels before being mapped to a value.
    float x = (int) event.getX();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        // Inverts the drawing formula; for example x 236, width 500 and padding 40 give (196 /
        // 420) × 150 = 70, then 70 + 30 = 100. Integer truncation rounds the result toward min.
        int seek = (int) ((x - padding) / (getWidth() - padding * 2) * (max - min)) + min;
        switch (mode) {
          case 1:
            // Touches that map outside min to max are ignored in this mode, so progress stays
            // unchanged.
            if (seek >= min && seek <= max) {
              // Mode 1 snaps to one of three stops: min, (min + max) / 2 or max. Above (min + max) /
              // 2, the nearer of the midpoint and max wins, and a tie goes to max.
              if (seek > (min + max) / 2 ) {
                if ((float)(max - seek) > (float)(seek - (min + max) / 2) ) {
                  setProgress((min + max) / 2);
                  thumbX = getWidth() / 2;
                  notifyListener((min + max) / 2);
                } else {
                  setProgress(max);
                  thumbX = getWidth() - padding;
                  notifyListener(max);
                }
              }else {
                // At or below the midpoint a tie goes to the midpoint; for example, with min 30
                // and max 180 the midpoint is 105, so seek 60 snaps to min (45 > 30) while seek 80
                // snaps to the midpoint.
                if ((float)((min + max) / 2 - seek) > (float)(seek - min) ) {
                  setProgress(min);
                  thumbX = padding;
                  notifyListener(min);
                } else {
                  setProgress((min + max) / 2);
                  thumbX = getWidth() / 2;
                  notifyListener((min + max) / 2);
                }
              }
            }
            break;
          case 0:
            // In range, the thumb follows the raw finger x; past either end, progress clamps to
            // that end and the thumb is pinned to the matching track edge.
            if (seek >= min && seek <= max) {
              setProgress(seek);
              thumbX = x;
            } else if (seek >= max) {
              setProgress(max);
              thumbX = getWidth() - padding;
            } else if (seek <= min) {
              setProgress(min);
              thumbX = padding;
            }
            break;
          default:
            break;
        }
        // Set for every mode, including unknown ones, so later draws use thumbX instead of the
        // position computed from progress.
        moving = true;
        break;
    }
    // Every event is consumed, including up and cancel, which fall through without changing any
    // state.
    return true;
  }

  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }

  /**
   * Called only from mode 1 touches, with the snapped value.
   */
  public void notifyListener(int progress) {
    if (listener != null) {
      listener.onProgress(progress);
    }
  }

}
