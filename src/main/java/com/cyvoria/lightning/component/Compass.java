/*
 * Image view that draws the compass drawable turned to a heading set through setDirection. Each
 * draw reads the display rotation and shifts the heading to allow for it and for the drawable's
 * built-in tilt. It then rotates the canvas about the view centre before the image is painted;
 * with no heading set, the image is drawn upright.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvoria.lightning.R;

public class Compass extends ImageView {

  private static final String LOG_TAG = Compass.class.getSimpleName();

  /**
   * Heading in degrees; null until setDirection is called, which means no rotation.
   */
  private Float mDirection;
  private Paint mPaint = new Paint();

  public Compass(Context context) {
    super(context);
    mPaint.setColor(Color.WHITE);
    mPaint.setStrokeWidth(2);
    mPaint.setStyle(Paint.Style.STROKE);
    this.setImageResource(R.drawable.compass);
  }

  public Compass(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint.setColor(Color.WHITE);
    mPaint.setStrokeWidth(2);
    mPaint.setStyle(Paint.Style.STROKE);
    this.setImageResource(R.drawable.compass);
  }

  public Compass(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mPaint.setColor(Color.WHITE);
    mPaint.setStrokeWidth(2);
    mPaint.setStyle(Paint.Style.STROKE);
    this.setImageResource(R.drawable.compass);
  }

  @Override
  public void onDraw(Canvas canvas) {
    int h = this.getHeight();
    int w = this.getWidth();
    int centerx = w / 2; // centerx is width/2
    int centery = h / 2; // centery is height/2
    // rotate it only if we have a direction set
    if (mDirection != null) {
      // Example: heading 90 with the screen upright becomes 45, and the canvas is turned 45
      // degrees counter-clockwise.
      float direction = mDirection;
      int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay().getRotation();
      // The needle of R.drawable.compass points 45 degrees left of up, so each case also takes
      // 45 off the screen's turn.
      switch (rotation) {
      case Surface.ROTATION_0:
        direction -= 45;
        break;
      case Surface.ROTATION_90:
        direction += 45;
        break;
      case Surface.ROTATION_180:
        direction += 135;
        break;
      case Surface.ROTATION_270:
        direction -= 135;
        break;
      }
      // Positive canvas rotation is clockwise, hence the minus sign; the rotation has to come
      // before super.onDraw so the image is painted on the turned canvas.
      canvas.rotate(-direction, centerx, centery);
    }
    super.onDraw(canvas);
  }

  /**
   * Passing null stops the rotation; invalidate schedules onDraw so the new heading shows.
   */
  public void setDirection(Float direction) {
    this.mDirection = direction;
    invalidate();
  }

}
