/*
 * Draws a speech bubble chosen by the bubble column (type 21) and lays the user's text inside it
 * in up to three centered lines. The text arrives from the screen's edit view through the
 * TextWatcher callbacks, which store it and set a relayout flag. The next draw then wraps it to
 * the bubble's rectangle. Touching inside the bubble either switches the type list to the bubble
 * column or focuses the edit view and shows the keyboard. The text is saved and restored through
 * SharedPreferences under the part's key plus "_bubbleContent".
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belvizo.avatar.R;

import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.render.LayedDrawable;
import lorveRel.belvizo.avatar.screen.PortraitScreen;
import lorveRel.belvizo.avatar.ui.PortraitCell;
import lorveRel.belvizo.avatar.ui.TypeList;
import lorveRel.belvizo.avatar.ui.portrait.data.DataInterface;
import lorveRel.belvizo.util.Log;
import lorveRel.belvizo.util.MyCanvas;

public class Bubble extends PortraitPart implements LayedDrawable, TextWatcher, TextView.OnEditorActionListener, Portrait.PortraitTouchListener {
	private static final boolean debugBubble = false;
	/**
	 * Text areas in 500 by 500 design units, indexed like residIndex; entry 0 is null because
	 * style 0 has no bubble. They are instance fields and get scaled in place once, by
	 * initBubbleBound.
	 */
	private final RectF[] bubbleBounds = new RectF[] {
		null,
		new RectF(62, 54, 176, 165),//1
		new RectF(55, 32, 214, 143),//2
		new RectF(55, 32, 214, 143),//3
		new RectF(55, 32, 214, 143),//4
		new RectF(62, 54, 176, 165),//5
		new RectF(55, 32, 214, 143),//6
		new RectF(62, 54, 176, 165),//7
	};
	private Paint textPaint = new Paint();
	private boolean textIsEmpty = true;
	private String[] bubbleText = new String[] {"doodle face!", "", ""};
	/**
	 * Start point of each line's drawn text, with x for centering and y for the baseline.
	 */
	private Vector2[] startPoint = new Vector2[] {new Vector2(), new Vector2(), new Vector2()};
	private boolean needRelayoutText = true;
	DataInterface data;
	public Bubble(Portrait _portrait) {
		super(_portrait, R.id.PorBubble, 
				new int[] {0, R.drawable.bubble_01, R.drawable.bubble_02, R.drawable.bubble_03, 
						R.drawable.bubble_04, R.drawable.bubble_05, R.drawable.bubble_06, R.drawable.bubble_07});
		initBubbleBound();
		data = ((PortraitScreen)_portrait.screen).comData;
		this.allowMove = false;
	}
	private void initBubbleBound() {
		for(RectF r : bubbleBounds) {
			if(r != null) {
				// Scales design units to the portrait size: for a width of 250 the factor is 0.5,
				// so left 62 becomes 31.
				r.left *= portrait.getWidth() / 500f;
				r.right *= portrait.getWidth() / 500f;
				r.top *= portrait.getHeight() / 500f;
				r.bottom *= portrait.getHeight() / 500f;
			}
		}
		
		// Default size; setTextPaintSize may change it on each layout.
		textPaint.setTextSize(23);
		textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void portraitChanged(PortraitCell oldCell, PortraitCell newCell) {
		super.portraitChanged(oldCell, newCell);
		if(data.getColumnType(newCell.getTypeIndex()) == 21) {
			setResIdIndex(newCell.getCellIndex());
			// Cell index 0 hides the edit view, while any other bubble shows it and re-wraps the
			// text for the new rectangle.
			boolean visible = (newCell.getCellIndex() != 0);
			((PortraitScreen)portrait.screen).setBubbleViewVisible(visible, null);
			if(visible)
				requestRelayOutText();
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// With no bubble chosen, only the base image is drawn.
		if(residIndex == 0)
			return;

		// Layout waits until draw time, so several text changes before one frame cost a single
		// layout.
		if(needRelayoutText) {
			layoutBubbleText(null);
			needRelayoutText = false;
		}

		if(!textIsEmpty) {
			// Lines past the ones the layout filled are empty strings, so drawing them shows
			// nothing.
			for(int i=0;i<bubbleText.length; i++) {
				String text = bubbleText[i];
				Vector2 point = startPoint[i];
				canvas.drawText(text, point.x, point.y, textPaint);
			}
		}
	}
	private RectF getBubbleRect() {
		return bubbleBounds[residIndex % bubbleBounds.length];
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		for(int i=0;i<bubbleText.length;i++)
			bubbleText[i] = "";
		bubbleText[0] = s.toString();
		requestRelayOutText();
	}	
	private void requestRelayOutText() {
		needRelayoutText = true;
		portrait.refresh();
	}
	private void layoutBubbleText(CharSequence newChars) {
		textIsEmpty = true;
		String sentence;
		if(newChars != null) 
			sentence = newChars.toString();
		else {
			// Rejoins the current lines with spaces, so text that was already wrapped is wrapped
			// again for a new rectangle. Empty lines only add spaces, and the later trim and split
			// drop them.
			sentence = bubbleText[0];
			for(int i=1;i<bubbleText.length;i++)
				sentence +=" "+bubbleText[i];
		}

		RectF rect = getBubbleRect();
		// With no rectangle, or with whitespace-only text, it returns while textIsEmpty is still
		// true, so draw shows no text.
		if(rect == null)
			return;
		
		for(int i=0;i<bubbleText.length;i++)
			bubbleText[i] = "";
		

		int line = bubbleText.length;
		float width = rect.right - rect.left;
		float height = rect.bottom - rect.top;
		// Each line gets an equal third of the rectangle height, whatever the font size.
		float deltaTop = height / line;
		
		if(sentence.matches("\\s*"))
			return;
		
		String[] words = sentence.trim().split("\\s+");
		if(words.length == 0)
			return;

		setTextPaintSize(rect.width(), words, textPaint);
		int i = 0, count = 0;
		
		// greedily fill each line with words while the next word still fits
		while(i<line && count < words.length) {
			// A line always takes at least one word, even if that word is wider than the box.
			// Words left over after three lines are not shown.
			bubbleText[i] = words[count];
			float curWidth = MyCanvas.measureWidth(textPaint, bubbleText[i]);
			float textWidth = curWidth;
			count++;
			if(count < words.length) {
				textWidth = MyCanvas.measureWidth(textPaint, bubbleText[i] + " " + words[count]);
			}
			// A word joins the line only while the combined width stays under the box width. In a
			// box 100 wide, if "hello world" measures 90 it stays on one line, and if it measures
			// 110, "world" starts the next line.
			while(count < words.length && textWidth < width) {
				bubbleText[i] += " " + words[count];
				curWidth = textWidth;
				count++;
				if(count >= words.length)
					break;
				textWidth = MyCanvas.measureWidth(textPaint, bubbleText[i] + " " + words[count]);
			}
			// Centers each line horizontally using the width of the text it actually holds.
			startPoint[i].x = rect.left + (width - curWidth) / 2;
			i++;
		}
		
		int liness = i;
		float textHeight = liness * deltaTop;
		float fontHeight = deltaTop;
		// Centers the block of used lines vertically and sets the first baseline at the bottom of
		// its slot, less the descent. For a top of 20, height 90 and two lines: deltaTop is 30,
		// the block is 60 high, and offsetY is 20 + 15 + 30 - descent.
		float offsetY = rect.top + (height - textHeight) / 2 + fontHeight - MyCanvas.descent(textPaint);
		for(i = 0; i < liness; i++) {
			startPoint[i].y = offsetY + deltaTop * i;
		}
		textIsEmpty = false;
	}

	private void setTextPaintSize(float boundWidth, String[] words, Paint paint) {
		// The size depends on the longest word: under 5 characters gives 30, and over 10
		// characters in a box narrower than 150 gives 19. Otherwise it is 23, so "hi there"
		// (longest 5) gets 23.
		int senMaxLen = getMaxLength(words);
		int textSize = 23;//default
		if(senMaxLen < 5)
			textSize = 30;
		if(senMaxLen > 10 && boundWidth < 150)
			textSize = 19;
		// Sets the size only when it differs, which avoids touching the paint on every layout.
		if(!MathUtils.fEqual(paint.getTextSize(), textSize))
			paint.setTextSize(textSize);
	}
	/**
	 * Returns the character count of the longest string, or 0 for null or empty input.
	 */
	private int getMaxLength(String[] text) {
		int maxLen = 0;
		if(text == null || text.length == 0)
			return maxLen;
		maxLen = text[0].length();
		for(int i=1;i<text.length;i++) {
			maxLen = Math.max(text[i].length(), maxLen);
		}
		return maxLen;
	}
	
	@Override
    public void afterTextChanged(Editable s) {
		Log.d(Bubble.class, s.toString());
	}
	public void uiTypeChanged(int uiIdxType) {
		// The edit view should show only when the selected column is the bubble column and a
		// bubble style is chosen. It is toggled only when its state differs.
		boolean bubbleViewVisible = (data.getColumnType(uiIdxType) == 21 && residIndex != 0);
		PortraitScreen pScreen = (PortraitScreen)portrait.screen;
		if(pScreen.isBubbleViewVisible() != bubbleViewVisible) {
			pScreen.setBubbleViewVisible(bubbleViewVisible, null);
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
		// On Done, focus moves to the screen's view and the action is consumed. Other actions are
		// left to the default handling.
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			portrait.screen.view.requestFocus();
			handled =  true;
		}
		return handled;
	}
	@Override
	public void save(int saveId, int whichRound, SharedPreferences.Editor editor) {
		super.save(saveId, whichRound, editor);
		String saveKey = PortraitScreen.getKey(saveId, whichRound, this) + "_bubbleContent";
		String saveString = "";
		// Every line is prefixed with a space, so the lines "a", "b", "" save as " a b ". Layout
		// later trims and re-splits the text, so the extra spaces vanish.
		for(String s : bubbleText)
			saveString += " " + s;
		editor.putString(saveKey, saveString);
		
	}
	
	
	@Override
	public void restore(int gender, int whichRound, SharedPreferences pref) {
		super.restore(gender, whichRound, pref);
		String saveKey = PortraitScreen.getKey(gender, whichRound, this) + "_bubbleContent";
		for(int i=0;i<bubbleText.length;i++)
			bubbleText[i] = "";
		bubbleText[0] = pref.getString(saveKey, "doodle face!");
		requestRelayOutText();
	}
	@Override
	public boolean portraitTouched(Portrait portrait, float x, float y) {
		boolean handled = false;
		// With no bubble chosen, the touch is left for other listeners.
		if(residIndex <= 0)
			return handled;//Do not handle when choose None.
		if(getBubbleRect().contains(x, y)) {
			final PortraitScreen screen = (PortraitScreen)portrait.screen;
			DataInterface data = screen.comData;
			TypeList typeList = screen.getTypeList();
			// The first touch only switches the type list to the bubble column and returns false.
			// A touch made while that column is already chosen opens the editor.
			if(data.getColumnType(typeList.getChooseIndex()) != 21)
				typeList.setChooseIndex(data.getColumnIndex(21));
			else {
				//show input method
				screen.view.doodleActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(screen.bubbleTextView != null) {
							screen.bubbleTextView.requestFocus();
							screen.view.doodleActivity.showSoftKeyBoard(screen.bubbleTextView);
						}
					}
				});
				handled = true;
			}
		}
		return handled;
	}
}
