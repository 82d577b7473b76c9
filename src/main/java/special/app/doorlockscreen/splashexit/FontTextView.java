/*
 * TextView that applies the Roboto-Light.ttf asset typeface with bold style, whichever of the
 * three constructors is used. Each instance loads the font from assets itself, so the file must be
 * present there. onDraw adds nothing to the default drawing.
 */
package special.app.doorlockscreen.splashexit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView{

	public FontTextView(Context context) {
		super(context);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		setTypeface(typeface,Typeface.BOLD);
	}
	
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		setTypeface(typeface,Typeface.BOLD);

	}
	
	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		setTypeface(typeface,Typeface.BOLD);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
