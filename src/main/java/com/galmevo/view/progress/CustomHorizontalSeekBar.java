/*
 * Draws a horizontal seek bar with a round thumb and turns touches into an integer progress
 * between a minimum and a maximum. Sizes from onMeasure flow into initRect, which sets the
 * half-size fields and the thumb, track and filled-part rectangles in a coordinate system centred
 * on the view. onDraw translates the canvas to that centre, so the rectangles need no offset.
 * Touches are shifted into the same centred system. moveToPoint clamps the x to the thumb's travel
 * and moves the thumb and filled part, and callListener converts the filled part's right edge back
 * to progress for the two listeners. Most setters only store a value that the next measure or draw
 * reads.
 */
package com.galmevo.view.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class CustomHorizontalSeekBar extends View {
	private boolean isEnable = true;

	private boolean isPrepearToMove;
	/**
	 * Set when a press lands on the thumb hit box. While it is set, moves drag the thumb and the
	 * tap test on release is skipped.
	 */
	private boolean isClickOnThumb;

	/**
	 * Half the measured width and height. Touch points are shifted by these so they share the
	 * centred system of the rectangles. Both stay 0 until initRect sees a positive size.
	 */
	private int halfW;
	private int halfH;
	
	/**
	 * Thumb rectangle in centred coordinates. Its width sets the drawn circle's diameter, and the
	 * whole rectangle is the hit box for a press.
	 */
	private Rect tRc;
	/**
	 * Track and filled-part bounds start at the same span, and moveToPoint only moves proRc.right,
	 * to the thumb centre.
	 */
	private Rect bgRc;
	private Rect proRc;
	
	/**
	 * Shrinks the thumb hit box vertically. initRect sets its top and bottom to thumbRadius minus
	 * this, while moveToPoint widens left and right to the full radius.
	 */
	private int touchOffset;
	/**
	 * Centred position of a press that missed the thumb. On release it is compared with the
	 * release point to tell a tap from a swipe.
	 */
	private float lastX, lastY;
	public interface CustomHorizontalSeekBarListener {
		void seekBarProgressListener(int progress);
	}
	/**
	 * The change listener hears each new value during a drag or tap. The finish listener hears a
	 * tap release, or with forceFinishCallBackEnable set, every release.
	 */
	private CustomHorizontalSeekBarListener changeListener;
	private CustomHorizontalSeekBarListener changeFinishListener;

	private Paint paint;
	private boolean strokeEnable;
	private int strokeColor;

	private static final int DEFAULT_MAX_PROGRESS = 100;
	private static final int DEFAULT_PROGRESS_COLOR = 0xFF3E9CDE;
	private static final int DEFAULT_FBD_COLOR = 0xFF333333;
	private static final int DEFAULT_BGCOLOR = 0xFF808080;
	private static final int DEFAULT_SHADOW_RADIU = 5;
	private static final int DEFAULT_SHADOW_X = 0;
	private static final int DEFAULT_SHADOW_Y = 0;
	private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;
	/**
	 * A sentinel: while thumbOffset still equals this value, initRect replaces it with half the
	 * thumb radius.
	 */
	private static final float DEFAULT_THUMB_OFFSET = 30/2f;
	/**
	 * A sentinel for both progress half-heights: a value equal to 3, including one passed to a
	 * setter, is replaced in initRect by 6% of halfH. The two corners also start at 3 but are
	 * never derived.
	 */
	private static final int DEFAULT_PROGRESS_SIZE = 3;
	/**
	 * Black with alpha 0x88, that is ARGB 0x88000000.
	 */
	private static final int DEFAULT_SHADOW_COLOR = 0x88 << 24;
	private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF;
	/**
	 * A sentinel asking initRect to derive the thumb radius from the view height.
	 */
	private static final int DEFAULT_THUMB_SIZE = -1;
	/**
	 * Minimum progress change before the change listener is called. With 1, every different
	 * integer value is reported.
	 */
	private static final int MOVE_PROCESS_SPACE = 1;
	
	/**
	 * Share of halfW the thumb centre may travel on each side of the centre. setProgressOffset
	 * keeps it within 0.5 to 1.0.
	 */
	private float progressOffset;
	
	/**
	 * Extra track length added past the thumb's travel at each end.
	 */
	private float thumbOffset;
	private int maxProgress;
	private int minProgress;
	private int themeColor;
	private int fbdColor;
	private int bgProgressColor;
	private int thumbColor;
	private int shadowRadiu;
	private int shadowX;
	private int shadowY;
	private int shadowColor;
	private int currentProgress;
	private boolean needDrawBackgroud;
	private GradientDrawable backgroundDrawable;
	private GradientDrawable progressDrawable;
	
	private int thumbRadius;
	private int bgProgressWidth;
	private int progressWidth;
	private int bgCorner;
	private int progressCorner;
	private boolean forceFinishCallBackEnable;
	
	public CustomHorizontalSeekBar(Context context) {
		super(context);
		initView(context);
	}
	
	public CustomHorizontalSeekBar(Context context, AttributeSet attrs ) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView(Context context) {
		this.strokeEnable = false;
		this.strokeColor = DEFAULT_PROGRESS_COLOR;
		this.touchOffset = 10;
		this.progressOffset = DEFAULT_PROGRESS_OFFSET;
		this.thumbOffset = DEFAULT_THUMB_OFFSET;
		this.maxProgress = DEFAULT_MAX_PROGRESS;
		this.minProgress = 0;
		this.themeColor = DEFAULT_PROGRESS_COLOR;
		this.fbdColor = DEFAULT_FBD_COLOR;
		this.bgProgressColor = DEFAULT_BGCOLOR;
		this.thumbColor = DEFAULT_THUMB_COLOR;
		this.shadowRadiu = DEFAULT_SHADOW_RADIU;
		this.shadowX = DEFAULT_SHADOW_X;
		this.shadowY = DEFAULT_SHADOW_Y;
		this.shadowColor = DEFAULT_SHADOW_COLOR;
		this.needDrawBackgroud = false;
		this.thumbRadius = DEFAULT_THUMB_SIZE;
		this.bgProgressWidth = DEFAULT_PROGRESS_SIZE;
		this.progressWidth = DEFAULT_PROGRESS_SIZE;
		this.bgCorner = DEFAULT_PROGRESS_SIZE;
		this.progressCorner = DEFAULT_PROGRESS_SIZE;
		this.forceFinishCallBackEnable = false;
		this.changeListener = null;
		this.changeFinishListener = null;
		this.isPrepearToMove = false;
		this.isClickOnThumb = false;
		
		// Paint shadow layers on shapes other than text are drawn only by software rendering on
		// older hardware-accelerated views, so the view uses a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		GradientDrawable gdDrawable = new GradientDrawable();
		gdDrawable.setShape(GradientDrawable.RECTANGLE);
		this.backgroundDrawable = gdDrawable;
		gdDrawable = new GradientDrawable();
		gdDrawable.setShape(GradientDrawable.RECTANGLE);
		// Only the filled part is coloured here. The plain background is recoloured on each draw.
		gdDrawable.setColor(this.themeColor);
		this.progressDrawable = gdDrawable;
		this.tRc = new Rect();
		this.bgRc = new Rect();
		this.proRc = new Rect();
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setColor(this.thumbColor);
		this.paint.setShadowLayer(this.shadowRadiu, this.shadowX, this.shadowY, this.shadowColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Moves the origin to the view centre, the origin that initRect gives all three
		// rectangles.
		canvas.translate(canvas.getWidth()/2, canvas.getHeight()/2);
		// Once setBackgroudShape has set a gradient, the background keeps its own colours and the
		// filled part is not drawn at all. Otherwise the background is filled with
		// bgProgressColor.
		if( !this.needDrawBackgroud ){
			this.backgroundDrawable.setColor(this.bgProgressColor);
		}
		this.backgroundDrawable.setCornerRadius( this.bgCorner );
		this.backgroundDrawable.draw(canvas);
		if( !this.needDrawBackgroud ){
			this.progressDrawable.setCornerRadius( this.progressCorner );
			this.progressDrawable.draw(canvas);
		}
		// Style and colour are reset on each draw because the stroke pass below leaves the shared
		// paint in STROKE mode with strokeColor.
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(this.thumbColor);
		// The radius is half the thumb rectangle's width, which moveToPoint sets to thumbRadius.
		// The paint's shadow layer applies to both the fill and the stroke.
		canvas.drawCircle(this.tRc.centerX(), this.tRc.centerY(), this.tRc.width()/2, this.paint);
		if( this.strokeEnable ){
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setColor(this.strokeColor);
			canvas.drawCircle(this.tRc.centerX(), this.tRc.centerY(), this.tRc.width()/2, this.paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, every event is still consumed, but nothing moves.
		if(!this.isEnable){
			return true;
		}
		ViewParent vParent = this.getParent();
		
		float Xcoord = event.getX()-this.halfW,
			Ycoord = event.getY()-this.halfH;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if (clickOnThumb((int)Xcoord, (int)Ycoord) ){
				this.isClickOnThumb = true;
				if( vParent != null ){
					// Keeps a scrolling parent from taking over the gesture while the thumb is
					// dragged.
					vParent.requestDisallowInterceptTouchEvent(true);
				}
			}else{
				this.lastX = Xcoord;
				this.lastY = Ycoord;
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if(this.isClickOnThumb){
				this.moveToPoint(Xcoord, Ycoord);
				// proRc.right now holds the clamped x, so that value is converted to progress. A
				// move never reports finish.
				this.callListener(this.proRc.right, false);
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// A tap is a release within 10 px on both axes of a press that missed the thumb; the
			// thumb jumps to the release point. After a thumb drag, the finish listener fires only
			// when forceFinishCallBackEnable is set.
			if(!this.isClickOnThumb && Math.abs(lastX - Xcoord) < 10 && Math.abs(lastY - Ycoord) < 10){
				this.moveToPoint(Xcoord, Ycoord);
				this.callListener(this.proRc.right, true);
			}else if( this.forceFinishCallBackEnable ){
				this.moveToPoint(Xcoord, Ycoord);
				this.callListener(this.proRc.right, true);
			}
			if( vParent != null){
				vParent.requestDisallowInterceptTouchEvent(false);
			}
			this.isClickOnThumb = false;
			break;
		// A cancel ends the drag without any callback.
		case MotionEvent.ACTION_CANCEL:
			if( vParent != null){
				vParent.requestDisallowInterceptTouchEvent(false);
			}
			this.isClickOnThumb = false;
			break;
		}
		return true;
	}
	
	/**
	 * Example with halfW 200, offset 0.8 and range 0..10: x 83 gives round(243*10/320) = 8. On
	 * finish, setProgress(8) moves the thumb to 320*8/10-160 = 96, snapping it onto that value.
	 */
	private void callListener(int coordinate, boolean isFinish ){
		int pR = this.coor2Progress(coordinate);
		// currentProgress is updated here before the call, so while the finger rests on one value
		// the change listener is not called again.
		if( Math.abs(this.currentProgress - pR) >= MOVE_PROCESS_SPACE ){
			this.currentProgress = pR;
			if( this.changeListener != null ){
				this.changeListener.seekBarProgressListener(pR);
			}
		}
		if( isFinish && this.changeFinishListener != null ){
			this.changeFinishListener.seekBarProgressListener(pR);
			this.setProgress(pR);
		}
	}
	
	/**
	 * Returns early when nothing changes, so a repeated call skips the recolour and redraw. While
	 * disabled, the filled part takes fbdColor.
	 */
	public void setSeekBarEnable(boolean enable) {
		if(this.isEnable == enable){
			return;
		}
		this.isEnable = enable;
		int firstColor = enable ? this.themeColor : this.fbdColor;
		this.progressDrawable.setColor(firstColor);
		this.invalidate();
	}
	
	/**
	 * onDraw reapplies thumbColor to the paint on every draw, so the field decides the colour
	 * shown.
	 */
	public void setThumbColor(int color) {
		this.paint.setColor(color);
		this.thumbColor = color;
	}
	
	public int getShadowRadiu() {
		return this.shadowRadiu;
	}
	/**
	 * Paint has no setter for a single shadow field, so each shadow setter rebuilds the whole
	 * layer from the four stored values.
	 */
	public void setShadowRadiu(int shadowRadiu) {
		this.shadowRadiu = shadowRadiu;
		this.paint.setShadowLayer(shadowRadiu, this.shadowX, this.shadowY, this.shadowColor);
	}
	public int getShadowX() {
		return this.shadowX;
	}
	public void setShadowX(int shadowX) {
		this.shadowX = shadowX;
		this.paint.setShadowLayer(this.shadowRadiu, shadowX, this.shadowY, this.shadowColor);
	}
	public int getShadowY() {
		return this.shadowY;
	}
	public void setShadowY(int shadowY) {
		this.shadowY = shadowY;
		this.paint.setShadowLayer(this.shadowRadiu, this.shadowX, shadowY, this.shadowColor);
	}
	public int getShadowColor() {
		return this.shadowColor;
	}
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		this.paint.setShadowLayer(this.shadowRadiu, this.shadowX, this.shadowY, this.shadowColor);
	}
	
	/**
	 * Enabling restores the shadow from the stored values. Disabling clears it from the shared
	 * paint, for both fill and stroke.
	 */
	public void setThumbShadowEnable(boolean enable) {
		if( enable ){
			this.paint.setShadowLayer(this.shadowRadiu, this.shadowX, this.shadowY, this.shadowColor);
		}else{
			this.paint.clearShadowLayer();
		}
	}
	
	/**
	 * Turns on the second, stroked circle in onDraw. The width set on the shared paint has no
	 * effect on the FILL pass.
	 */
	public void setThumbStroke(int strokeWidth, int strokeColor){
		this.strokeEnable = true;
		this.paint.setStrokeWidth(strokeWidth);
		this.strokeColor = strokeColor;
	}
	
	public void setBgCorner(int corner) {
		this.bgCorner = corner;
		this.backgroundDrawable.setCornerRadius( corner );
	}
	
	public void setProgressCorner(int corner){
		this.progressCorner = corner;
		this.progressDrawable.setCornerRadius( corner );
	}
	
	/**
	 * Read by moveToPoint on the next move and by initRect on the next measure. Passing -1 makes
	 * initRect derive the radius again.
	 */
	public void setThumbRadius( int radius ){
		this.thumbRadius = radius;
	}
	
	/**
	 * Half the track's height. It is only stored, and reaches bgRc at the next initRect.
	 */
	public void setBgProgressHalfWidth( int bgProgressWidth ){
		this.bgProgressWidth = bgProgressWidth;
	}
	
	public void setProgressWidth(int progressWidth){
		this.progressWidth = progressWidth;
	}
	
	/**
	 * The alpha byte is forced to opaque, so 0x3E9CDE becomes 0xFF3E9CDE. While the bar is
	 * disabled the colour is only stored, and it shows once the bar is enabled.
	 */
	public void setBarColor(int color) {
		this.themeColor = color | 0xFF000000;
		if( this.isEnable ){
			this.progressDrawable.setColor( this.themeColor );
		}
	}

	/**
	 * Used only when setSeekBarEnable switches the bar to disabled.
	 */
	public void setBarFbdColor(int color) {
		this.fbdColor = color;
	}
	
	public void setBarBackProgressColor(int color) {
		this.bgProgressColor = color;
	}
	
	/**
	 * Replaces the background with a top-to-bottom gradient at the current track bounds.
	 * needDrawBackgroud then makes onDraw keep the gradient and stop drawing the filled part.
	 */
	public void setBackgroudShape(int startColor, int endColor) {
		this.needDrawBackgroud = true;
		int [] colors = {
			startColor ,
			endColor
		};
		this.backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		this.backgroundDrawable.setBounds( this.bgRc );
		this.invalidate();
	}

	public void setProgressChangeFinishListener(CustomHorizontalSeekBarListener listener) {
		this.changeFinishListener = listener;
	}

	public void setProgressChangeListener(CustomHorizontalSeekBarListener listener) {
		this.changeListener = listener;
	}

	/**
	 * Non-positive maximums are ignored. Neither bound is checked against the other, and changing
	 * one does not move the thumb.
	 */
	public void setMaxProgress(int max) {
		if( max > 0 ){
			this.maxProgress = max;
		}
	}

	public void setMinProgress(int min) {
		this.minProgress = min;
	}
	
	/**
	 * Clamps to the bounds, so with 0..100, 150 becomes 100 and -5 becomes 0, then moves the thumb
	 * without calling a listener. Before layout halfW is 0, so the thumb sits at the centre until
	 * initRect calls this again.
	 */
	public void setProgress(int progress) {
		int actualRefreshProgress = ( progress <= this.maxProgress && progress >= this.minProgress ) ? progress: 
			(progress > this.maxProgress ? this.maxProgress : this.minProgress);
		if( !this.isPrepearToMove ){
			this.currentProgress = actualRefreshProgress;
			this.moveToPoint(this.progress2Coor(actualRefreshProgress), 0);
		}
	}

	public void setForceFinishCallBackEnable( boolean enable ){
		this.forceFinishCallBackEnable = enable;
	}
	
	/**
	 * Values outside 0.5 to 1.0 are ignored. The conversions and clamping use the new share at
	 * once, while the track rectangles follow at the next initRect.
	 */
	public void setProgressOffset( float progressOffset ) {
		if( progressOffset < 0.5f || progressOffset > 1.0f ){
			return;
		}
		this.progressOffset = progressOffset;
	}
	
	public void setThumbOffset(float thumbOffset){
		this.thumbOffset = thumbOffset;
	}
	public int getProgress(){
		return this.currentProgress;
	}
	
	/**
	 * Maps a centred x to progress, with the travel from -halfW*offset to +halfW*offset spanning
	 * the range. With halfW 200, offset 0.8 and 0..100, x 0 gives round(160*100/320) = 50 and x
	 * -160 gives 0.
	 */
	protected int coor2Progress( float coor ) {
		return Math.round(
				(coor+this.halfW*this.progressOffset) 
				* (this.maxProgress-this.minProgress) 
				/ (2*this.halfW*this.progressOffset)
			) 
			+ this.minProgress;
	}
	
	/**
	 * Inverse of coor2Progress. With the same numbers, progress 25 gives 320*25/100-160 = -80.
	 */
	protected float progress2Coor( int progress ){
		return ( 2*this.halfW*this.progressOffset*(progress-this.minProgress) )
				/(this.maxProgress-this.minProgress)-this.halfW*this.progressOffset;
	}
	
	private boolean clickOnThumb( int X, int Y){
		return this.tRc.contains( X, Y );
	}
	
	/**
	 * Y is ignored, since the bar moves only along x. X is clamped to the thumb's travel, so 250
	 * becomes 160 when halfW is 200 and the offset is 0.8.
	 */
	private void moveToPoint(float X, float Y ){
		int border = (int)(this.halfW*this.progressOffset);
		float bounderX = X > border ? border : 
			(X < -border ? -border : X);
		
		// Only the horizontal edges move. Top and bottom keep the values set by initRect.
		this.tRc.right = (int)bounderX+this.thumbRadius;
		this.tRc.left = (int)(bounderX-this.thumbRadius);
		this.proRc.right = (int)bounderX;
		this.progressDrawable.setBounds( this.proRc );
		this.invalidate( );
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec),
		   heightMode = MeasureSpec.getMode(heightMeasureSpec),
		   widthSize = MeasureSpec.getSize(widthMeasureSpec),
		   heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Outside EXACTLY the current size is kept. Before the first layout that is 0, so the
		// given size is taken.
		if( widthMode != MeasureSpec.EXACTLY ){
			widthSize = this.getWidth() > 0 ? this.getWidth() : widthSize;
		}
		if( heightMode != MeasureSpec.EXACTLY ){
			heightSize = this.getHeight() > 0 ? this.getHeight() : heightSize;
		}
		this.initRect(widthSize, heightSize);
		this.setMeasuredDimension(widthSize, heightSize);
	}
	
	/**
	 * A zero size is skipped, leaving the earlier geometry in place.
	 */
	private void initRect(int width, int height) {
		if( width <= 0 || height <= 0 ){
			return;
		}
		this.halfH = (int)( height*0.5 );
		this.halfW = (int)( width*0.5 );
		// Sentinel sizes are derived from the height. Height 60 gives halfH 30, thumbRadius
		// (int)19.5 = 19, half-heights round(1.8) = 2 and thumbOffset 9.5. A later measure
		// re-derives a value only while it still equals its sentinel.
		if( this.thumbRadius == DEFAULT_THUMB_SIZE ){
			this.thumbRadius = (int) ( this.halfH*0.65f );
		}
		if( this.bgProgressWidth == DEFAULT_PROGRESS_SIZE ){
			this.bgProgressWidth = Math.round( this.halfH*0.06f );
		}
		if( this.progressWidth == DEFAULT_PROGRESS_SIZE ){
			this.progressWidth = Math.round( this.halfH*0.06f );
		}
		if( this.thumbOffset == DEFAULT_THUMB_OFFSET){
			this.thumbOffset = 0.5f * this.thumbRadius;
		}
		// The thumb hit box starts centred at the origin, so radius 19 with touchOffset 10 gives
		// -9..9.
		this.tRc.top = -( this.thumbRadius-touchOffset );
		this.tRc.left = -( this.thumbRadius-touchOffset );
		this.tRc.right = this.thumbRadius-touchOffset;
		this.tRc.bottom = this.thumbRadius-touchOffset;
		
		this.bgRc.top = -this.bgProgressWidth;
		// The track spans the thumb's travel plus thumbOffset at each end. Width 400, offset 0.8
		// and thumbOffset 9.5 give -169..169.
		this.bgRc.left = -(int) ( this.halfW*this.progressOffset+this.thumbOffset);
		this.bgRc.right = (int) ( this.halfW*this.progressOffset+this.thumbOffset);
		this.bgRc.bottom = this.bgProgressWidth;
		
		// The filled part starts as the full track, and setProgress below pulls its right edge to
		// the thumb.
		this.proRc.top = -this.progressWidth;
		this.proRc.left = -(int) ( this.halfW*this.progressOffset+this.thumbOffset);
		this.proRc.right = (int) ( this.halfW*this.progressOffset+this.thumbOffset);
		this.proRc.bottom = this.progressWidth;
		
		this.backgroundDrawable.setBounds( this.bgRc );
		this.progressDrawable.setBounds( this.proRc );
		// Places the thumb and filled part again for the stored progress under the new sizes.
		this.setProgress( this.currentProgress);
	}

}
