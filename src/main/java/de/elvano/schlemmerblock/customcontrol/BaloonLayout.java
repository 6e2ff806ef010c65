/*
 * Draws a speech-bubble background behind its children and then lets LinearLayout draw the
 * children on top of it. The bubble is a rounded body over the top two thirds of this layout, plus
 * a triangular tip below it. Both are sized from the width of the child RelativeLayout with id
 * baloon_view, which must be present, and from this layout's own height.
 */
package de.elvano.schlemmerblock.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.elvano.schlemmerblock.R;

/**
 * Layout für ein Element das wie eine Sprechblase dargestellt werden soll.
 *
 */
public class BaloonLayout extends LinearLayout {

	public BaloonLayout(Context context) {
		super(context);
	}

	public BaloonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.baloon_view);
		Paint p = new Paint();
        // A zero alpha makes this first rounded rectangle invisible.
        p.setARGB(0, 0, 0, 0);
        RectF r = new RectF();
        r.set(0, 0, view.getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(r, 5f, 5f, p);
        
        RectF body = new RectF();
        // Integer division happens before the multiplication, so a height of 100 gives a body
        // height of 33*2 = 66.
        body.set(0, 0, view.getMeasuredWidth(), (getMeasuredHeight() / 3)*2);
        p.setColor(0xff666666);
        canvas.drawRoundRect(body, 10f, 10f, p);

        Path tip = new Path();
        // The tip runs from 5/8 of the width at the child's height, down to half the width at this
        // layout's bottom, and back to 3/4 of the width. A width of 160 gives x = 100, 80 and 120.
        tip.moveTo((view.getMeasuredWidth() / 8)*5, view.getMeasuredHeight());
        tip.lineTo((view.getMeasuredWidth() / 2), getMeasuredHeight());
        tip.lineTo((view.getMeasuredWidth() / 4)*3, view.getMeasuredHeight());
        p.setColor(0xee333333);
        canvas.drawPath(tip, p);
		// This comes last, so the children are painted over the bubble.
		super.dispatchDraw(canvas);
	}
	
}
