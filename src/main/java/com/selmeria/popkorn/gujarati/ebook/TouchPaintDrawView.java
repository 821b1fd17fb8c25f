/*
 * Provides a touch drawing surface that records each gesture as a freehand stroke or a sticker
 * image, and redraws the whole history on every frame. onTouch feeds touch_start, touch_move and
 * touch_up, which build the current Path. On release they append one entry to parallel lists of
 * paths, colors, widths and sticker flags, and a sticker tap also appends a bitmap and its
 * position. onDraw paints the background color, replays those lists in order, and then draws the
 * stroke still in progress. Undo and redo move the last entry between the live lists and matching
 * undone lists, and the tool methods set the color and width for the next stroke.
 */
package com.selmeria.popkorn.gujarati.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.selmeria.popkorn.gujarati.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class TouchPaintDrawView extends View implements View.OnTouchListener {
	private static final float TOUCH_TOLERANCE = 4;
	private Paint mPaint, mPaint_Canvas;
	private Canvas mCanvas;
	private Path mPath;
	private static int paintcolor = Color.RED;
	private float STROKE_WIDTH = 5f;
	private float mX, mY;
	/**
	 * Live history: paths, colors_array, stroke_width and bitmap_Flag each get one entry per
	 * finished gesture, so index i in all four describes the same gesture, sticker taps included.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	/**
	 * Undo moves entries here and redo takes them back from the end; touch_start empties every
	 * undone list, so starting a new gesture discards the redo history.
	 */
	private ArrayList<Path> undonePaths = new ArrayList<Path>();
	private ArrayList<String> colors_array = new ArrayList<String>();
	private ArrayList<String> undone_color_array = new ArrayList<String>();
	private ArrayList<Float> stroke_width = new ArrayList<Float>();
	private ArrayList<Float> undone_stroke_width = new ArrayList<Float>();
	/**
	 * True marks a sticker entry; onDraw uses it to choose whether index i is drawn from the
	 * bitmap lists or as a path.
	 */
	private ArrayList<Boolean> bitmap_Flag = new ArrayList<Boolean>();	
	private ArrayList<Boolean> undone_bitmap_Flag = new ArrayList<Boolean>();
	
	Button btn_undo, btn_redo;
	/**
	 * The eraser paints in this color rather than clearing pixels; changeCanvasColor sets it to
	 * the new background so erased areas match it.
	 */
	private String color_code, eraser_color_code = "#FFFFFF";
	String default_color_code= "#DF2E26";
	// Clear until changeCanvasColor picks one, so what lies below the overlay shows through.
	private String canvas_color_code = "#00000000";
	private Float  strokes_width, pen_stroke_width=6f;
	String pen_color_code = default_color_code;
	private int eraserflag = 1; //1 - using pen, 0- using eraser
	Boolean magicwand_Flag = false; 
	Boolean sticker_Flag = false;
	private boolean delete_flag = false;
	private boolean erase = false;
	/**
	 * Holds a shuffled order of the nine canvas color indexes, filled by callRandom and read by
	 * getNewCanvasColor.
	 */
	int color[] = new int[9];
	int canvas_color_count = 0;
	String magic_random_array[] = {"#4DB84D","#FF6666","#FF6600","#FF4D94",
				"#FF4D4D","#B84DB8","#FF0066", "#009900","#FFFF00","#990099",
				"#FF0000","#0000FF","#00FFFF","#FF33CC","#FFFF66","#FF944D"};
	int magic_color_count = 0;
	
	private int paintAlpha = 0x80; // alpha of paint color
	Context cn;

	private Bitmap im;
	/**
	 * These hold only sticker entries, in order, with each bitmap's left and top position, so they
	 * are shorter than paths whenever strokes are present.
	 */
	ArrayList<Bitmap> bitmapArray, undone_bitmapArray;	
	ArrayList<Integer> bitmapArray_X, undone_bitmapArray_X;
	ArrayList<Integer> bitmapArray_Y, undone_bitmapArray_Y;
	
	int bit_x, bit_y;

	public TouchPaintDrawView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		cn = context;
		callRandom();
		// Strokes start in the eraser color; pen_color_code holds the default pen color until
		// setPen or colorChanged picks it up.
		color_code = eraser_color_code;
		strokes_width = 6f;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.parseColor(color_code));
		mPaint.setStyle(Paint.Style.STROKE);		
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokes_width);
		mPaint.setAlpha(paintAlpha);
		mCanvas = new Canvas();
		mCanvas.drawColor(Color.parseColor(color_code));
		
		
		mPath = new Path();
		
	
		im = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		
		bitmapArray = new ArrayList<Bitmap>();
		undone_bitmapArray = new ArrayList<Bitmap>();
		bitmapArray_X = new ArrayList<Integer>();
		undone_bitmapArray_X = new ArrayList<Integer>();
		bitmapArray_Y = new ArrayList<Integer>();
		undone_bitmapArray_Y = new ArrayList<Integer>();
		// setErase(false) calls setupDrawing, which builds a new mPaint, so the paint used from
		// here on takes its settings from setupDrawing rather than the lines above.
		setupDrawing();
		setErase(erase);

	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

	private void setupDrawing() {
        //get drawing area setup for interaction 
		mPath = new Path();
        mPaint  = new Paint();
        mPaint.setColor(paintcolor);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
         
        mPaint_Canvas = new Paint(Paint.DITHER_FLAG);
        
    }
	
	public void setErase(boolean isErase){
        //set erase true or false
        erase=isErase;
        mPaint  = new Paint();
        // The CLEAR filter and transfer mode are applied after setupDrawing because setupDrawing
        // replaces mPaint and would drop any setting made before it.
        if(erase)
    	{	
        	setupDrawing();
        	PorterDuffColorFilter porterclr = new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        	mPaint.setColorFilter(porterclr);
			mPaint.setColor(Color.TRANSPARENT);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));        	
        }
        
        else{
        	setupDrawing();
        }
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Painted first so the replayed history lands on top of it.
		canvas.drawColor(Color.parseColor(canvas_color_code));		
		
		// Clearing happens before the history is drawn, so the frame after Delete is already
		// empty. The undone lists are kept, so redo can bring strokes back after a clear.
		if(delete_flag){
			paths = new ArrayList<Path>();
			colors_array = new ArrayList<String>();
			stroke_width = new ArrayList<Float>();
			bitmap_Flag = new ArrayList<Boolean>();
			bitmapArray = new ArrayList<Bitmap>();
			bitmapArray_X = new ArrayList<Integer>();
			bitmapArray_Y = new ArrayList<Integer>();
			delete_flag = false;
		}
		
		// img_index advances only on sticker entries while count advances on every entry, because
		// the bitmap lists hold stickers only and the path lists hold all entries. Example: flags
		// false, true, false draw paths 0 and 2 and bitmap 0.
		int img_index=0;
		int count =0;
		for(int index = 0; index < bitmap_Flag.size(); index++){
			if(bitmap_Flag.get(index)){
				canvas.drawBitmap(bitmapArray.get(img_index), bitmapArray_X.get(img_index), bitmapArray_Y.get(img_index), mPaint);
				img_index++;
			}else{
				mPaint.setColor(Color.parseColor(colors_array.get(count)));
				mPaint.setStrokeWidth(stroke_width.get(count));
				canvas.drawPath(paths.get(count), mPaint);
			}
			count++;
		}
		// The in-progress stroke is drawn last with the current tool's color and width, since
		// replaying history left the paint set to the last stored entry.
		mPaint.setStrokeWidth(strokes_width);
		mPaint.setColor(Color.parseColor(color_code));
		canvas.drawPath(mPath, mPaint);
		
		
	}

	private void touch_start(float x, float y) {
		
		if(!(eraserflag==0)){
			
			// Magic wand colors apply only while the eraser is off; each new stroke takes the next
			// entry of magic_random_array in order, and the counter goes back to zero once it
			// reaches 15.
			if(magicwand_Flag)
			{
				if(magic_color_count == 15)
					magic_color_count = 0;
					
				Random colorrand = new Random();
				int randomNum = colorrand.nextInt(16);
				
				color_code = magic_random_array[magic_color_count];				
				magic_color_count++;				
			}
			
		}	
		
		undonePaths.clear();
		undone_color_array.clear();
		undone_stroke_width.clear();
		undone_bitmap_Flag.clear();
		undone_bitmapArray .clear();
		undone_bitmapArray_X.clear();
		undone_bitmapArray_Y.clear();
		
		// Reusing mPath works because touch_up replaced the committed one with a fresh Path.
		mPath.reset();
		
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under four pixels on both axes are skipped. Each accepted move curves toward the
		// midpoint of the last and new points, with the last point as control: from (10,10) to
		// (16,12) it adds quadTo(10,10,13,11).
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		
		// Extends the path from the last midpoint to the last accepted point, since touch_up gets
		// no coordinates of its own.
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);
		
		// Every gesture adds one entry to all four lists, sticker taps too, which keeps them the
		// same length.
		paths.add(mPath);
		colors_array.add(color_code);
		stroke_width.add(strokes_width);
		if(sticker_Flag){
			
			bitmap_Flag.add(true);	
			
		}else{
			
			bitmap_Flag.add(false);
		}

		// A new Path is needed because the list keeps a reference to the committed one; resetting
		// it instead would erase the stored stroke.
		mPath = new Path();
	}

	
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// A sticker's bitmap and touch point are stored on press; the point becomes the
			// bitmap's top-left corner in onDraw.
			if(sticker_Flag){
				bitmapArray.add(im);
				bitmapArray_X.add((int) event.getX());
				bitmapArray_Y.add((int) event.getY());
			}
			touch_start(x, y);
			invalidate();
			break;			
		
		case MotionEvent.ACTION_MOVE:
			// Sticker taps skip path building, so their path entry holds only the press point.
			if(!sticker_Flag)
				touch_move(x, y);
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true for every event keeps the move and up events of the gesture coming to
		// this listener.
		return true;
	}
				
	
	public void onClickUndo() {
		// move the last stroke or sticker to the undone lists
		
		if(paths.size()>0)
		{
			// The bitmap lists are popped only when the last entry is a sticker, which keeps them
			// aligned with the flags; the four per-entry lists are always popped together.
			if(bitmap_Flag.get(bitmap_Flag.size()-1)){
				
				undone_bitmapArray.add(bitmapArray.remove(bitmapArray.size() - 1));
				undone_bitmapArray_X.add(bitmapArray_X.remove(bitmapArray_X.size() - 1));
				undone_bitmapArray_Y.add(bitmapArray_Y.remove(bitmapArray_Y.size() - 1));
			}
			undone_color_array.add(colors_array.remove(colors_array.size() - 1));
			undonePaths.add(paths.remove(paths.size() - 1));
			undone_stroke_width.add(stroke_width.remove(stroke_width.size()-1));
			undone_bitmap_Flag.add(bitmap_Flag.remove(bitmap_Flag.size()-1));
			invalidate();
		}

	}
	
	
	public void onClickRedo() {
		if (undonePaths.size() > 0) {
			// Mirrors onClickUndo in reverse, restoring the most recently undone entry to the end
			// of the live lists.
			if(undone_bitmap_Flag.get(undone_bitmap_Flag.size()-1)){
				bitmapArray.add(undone_bitmapArray.remove(undone_bitmapArray.size() - 1));
				bitmapArray_X.add(undone_bitmapArray_X.remove(undone_bitmapArray_X.size() - 1));
				bitmapArray_Y.add(undone_bitmapArray_Y.remove(undone_bitmapArray_Y.size() - 1));
			}
			
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			colors_array.add(undone_color_array.remove(undone_color_array.size() - 1));
			stroke_width.add(undone_stroke_width.remove(undone_stroke_width.size() - 1));
			bitmap_Flag.add(undone_bitmap_Flag.remove(undone_bitmap_Flag.size() - 1));
			invalidate();
		}

	}
	
	public void colorChanged(String color) {
        // Choosing a color leaves sticker and eraser mode and brings back the remembered pen
        // width.
        sticker_Flag = false;
		eraserflag = 1;
		pen_color_code = color;
		color_code = color;
		color_code = pen_color_code;
		strokes_width = pen_stroke_width;
		invalidate();
	}
	
	public void setEraser() {
		// set View to using the eraser brush
		sticker_Flag = false;
		eraserflag = 0;
		// The pen color and width are saved only when the current color is not the eraser color,
		// so pressing eraser twice does not overwrite them and setPen can restore them.
		if(!(color_code == eraser_color_code)){
			pen_color_code = color_code;
			pen_stroke_width = strokes_width;
		}
		color_code = eraser_color_code;
		strokes_width = 30f;
	}

	public void setPen() {
		// set View to using the paint brush
		sticker_Flag = false;
		eraserflag = 1;
		color_code = pen_color_code;
		strokes_width = pen_stroke_width;
	}
	
	public void setMarker() {
		// set View to using the paint brush
		sticker_Flag = false;
		eraserflag = 1;
		color_code = pen_color_code;
		strokes_width = 6f;
		pen_stroke_width = 6f;
	}
	
	/**
	 * Unlike setEraser, this keeps eraserflag at 1, so the magic wand and the size presets still
	 * apply.
	 */
	public void seteraser() {
		// set View to using a thin brush in the eraser color
		sticker_Flag = false;
		eraserflag = 1;
		color_code = eraser_color_code;
		strokes_width = 6f;
		pen_stroke_width = 6f;
	}

	/**
	 * Later taps place this image, while stickers already placed keep the bitmap stored with them.
	 */
	public void setBitmap(int resId) {
		sticker_Flag = true;
		im = BitmapFactory.decodeResource( getResources(),resId);		
		
	}
	
	public void deleteAll() {
		// clear all strokes and stickers on the next draw
		delete_flag = true;
		
		invalidate();
	}
	
	public void setMagicWand() {
		// toggle the magic wand
		if(!magicwand_Flag)
			magicwand_Flag = true;
		else
			magicwand_Flag = false;
		invalidate();
		
	}
	

	public void setSize(int sz) {
		// set sizes
		pen_stroke_width = (float) sz;
		strokes_width = (float) sz;
		invalidate();
	}
	
	/**
	 * The size presets change nothing while the eraser is active, so its 30 pixel width stays;
	 * setSize has no such check.
	 */
	public void setSmall() {
		//reset pen stroke width
		if(eraserflag==1){
		pen_stroke_width = 6f;
		strokes_width = 6f;
		}
	}
	
	public void setMedium() {
		//reset pen stroke width
		if(eraserflag==1){
		pen_stroke_width = 15f;
		strokes_width = 15f;
		}
	}
	
	public void setLarge() {
		//reset pen stroke width
		if(eraserflag==1){
		pen_stroke_width = 20f;
		strokes_width = 20f;
		}
	}
	
	public void changeCanvasColor() {
		//change canvas color
		canvas_color_code = getNewCanvasColor();
		// The eraser color follows the background so erased marks blend into the new color; setPen
		// then returns to the pen, and delete_flag clears the drawing on the next frame.
		eraser_color_code = canvas_color_code;	
		eraserflag = 0;
		setPen();
		delete_flag = true;
		invalidate();
		
	}
	
	public String getNewCanvasColor() {
		//get new color code
		String canvas_array[] = {"#FFFFFF", "#B2E0B2", "#FFAD99", "#99D6FF",
				"#FFADEB", "#CCB299", "#D699EB", "#FFCC80", "#FF99C2"};
		
		// The counter wraps at nine, so each run of nine calls walks all nine colors in the order
		// shuffled by callRandom.
		if(canvas_color_count == 9)
			canvas_color_count = 0;
		String cancas_color = canvas_array[color[canvas_color_count]];
		canvas_color_count++;
		
		
		return cancas_color;
	}
	
	public void callRandom() {
		//randomize colors to be shown for canvas
		Random rgen = new Random();


		for (int i = 0; i < color.length; i++) {
			color[i] = i;
		}
		
		// Swaps each position with a random one; the result stays a permutation of 0 to 8, so
		// every index into canvas_array remains valid.
		for (int i = 0; i < color.length; i++) {
			int randomPosition = rgen.nextInt(color.length);
			int temp = color[i];
			color[i] = color[randomPosition];
			color[randomPosition] = temp;
		}
		
	}
		
	public void saveImage(View v){
		//save whatever is drawn
		
	    Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(returnedBitmap);
	    // Drawing the background first and then the view copies what is on screen into an
	    // ARGB_8888 bitmap the size of the view.
	    Drawable bgDrawable =v.getBackground();
	    if (bgDrawable!=null) 
	        bgDrawable.draw(canvas);
	    else 
	        canvas.drawColor(Color.TRANSPARENT);
	    v.draw(canvas);
	    
	    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
   
        // Always writes the same file name, replacing any earlier save.
        File file = new File(extStorageDirectory, "NewFile.PNG");
        // A failed write is only printed, and the caller gets no sign of it.
        try {
        	FileOutputStream outStream = new FileOutputStream(file);
        	returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        	outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
		} 
	}
	
	/**
     * get paint alpha
     * @return paintAlpha
     */
    public int getPaintAlpha(){
        // Converts the 0 to 255 alpha to a percentage: 128 / 255 * 100 is about 50.2, rounded to
        // 50.
        return Math.round((float)paintAlpha/255*100);
    }
     
    /**
     * set paint alpha
     *
     */
    
    public void setPaintAlpha(int color){
    	// Each highlighter code carries an 80 hex alpha, about half opacity, which the color parse
    	// keeps when onDraw applies it.
    	String new_color_code = "";
    	
    	//highlighter color codes
    	if(color == 0) {new_color_code = "#80DF2E26"; } //red
    	else if(color == 1) {new_color_code = "#80FFFF01"; } //yellow
    	else if(color == 2) {new_color_code = "#8004309B"; } //blue
    	else if(color == 3) {new_color_code = "#80000000"; } //black
    	
    	color_code = new_color_code; 
		// The highlighter uses a 30 pixel width and stores it as the pen width, without changing
		// eraser or sticker mode.
		pen_stroke_width = 30f;
		strokes_width = 30f;
		invalidate();
    }
    
    
    
    /**
     * get paint alpha
     * @return paintAlpha as a percentage
     */
    
    public int getPaintAlpha1(){
        return Math.round((float)paintAlpha/255*100);
    }
    
    public void setPaintAlpha1(int color){
    	// The argument is not read, so this always selects a 30 pixel white brush.
    	String new_color_code = "#FFFFFF";
    	
    	color_code = new_color_code;
		pen_stroke_width = 30f;
		strokes_width = 30f;
		invalidate();
    }
	
	
}
