/*
 * Text view that scrolls its text with the translate animation from R.anim.slyde_text_crawler. The
 * animation is loaded once per view, started when the view is attached to a window and cancelled
 * when it is detached. updateAnimation resizes the view to its text and resets the animation's
 * size and speed after the text changes.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cyvoria.lightning.R;

public class CrawlerTextView extends TextView {
  final Animation ta;

  public CrawlerTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ta = AnimationUtils.loadAnimation(getContext(), R.anim.slyde_text_crawler);
    init();
  }

  public CrawlerTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ta = AnimationUtils.loadAnimation(getContext(), R.anim.slyde_text_crawler);
    init();
  }

  public CrawlerTextView(Context context) {
    super(context);
    ta = AnimationUtils.loadAnimation(getContext(), R.anim.slyde_text_crawler);
    init();
  }

  private void init() {
    setAnimation(ta);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  public void setAnimation(Animation animation) {
    // Whatever animation is passed in is ignored and ta is attached instead, so the crawl stays
    // the view's only animation.
    super.setAnimation(ta);
  }

  private final long TIME_PER_CHAR = 150;

  public void updateAnimation() {
    ViewGroup.LayoutParams p = getLayoutParams();
    // The width is the measured text plus four spaces, which leaves a gap after the text.
    p.width = ((int) getPaint().measureText(this.getText().toString() + "    "));

    setLayoutParams(p);

    // Needs a parent and layout params, so this works only while the view sits in a layout; the
    // cast expects the resource to define a translate animation.
    View parent = ((View) getParent());
    ((TranslateAnimation) ta).initialize(getWidth(), getHeight(), parent.getWidth(),
        parent.getHeight());
    // Duration grows with text length: 20 characters at 150 ms each take 3000 ms.
    ta.setDuration(this.getText().length() * TIME_PER_CHAR);
    ta.startNow();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startAnimation(ta);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ta.cancel();
  }
}
