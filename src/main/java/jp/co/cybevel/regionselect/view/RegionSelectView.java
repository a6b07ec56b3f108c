/*
 * A SurfaceView puzzle screen in which lumps sit on a line drawing, and a tap inside a closed area
 * toggles every lump that borders it; the stage is cleared once all lumps are on. A hidden bitmap
 * (drawProcBitmap, mirrored in procPixels) holds flat colours for the lines, margins and lumps.
 * paint() flood-fills that bitmap from the touch point using a ring buffer of spans, marks the
 * lumps met along the border, toggles them and builds the highlight overlay. On touch up, the
 * toggles are either kept and the frame-animation thread is started, or saveLumpList is restored;
 * a second thread then waits for the first and checks for a clear. setQuestion, and setSituation
 * when resuming, must be called before the surface is created, because surfaceCreated runs init,
 * which reads factory and saveData.
 */
package jp.co.cybevel.regionselect.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.cybevel.regionselect.ClearActivity;
import jp.co.cybevel.regionselect.R;
import jp.co.cybevel.regionselect.dto.Lump;
import jp.co.cybevel.regionselect.dto.Question;
import jp.co.cybevel.regionselect.dto.SaveData;
import jp.co.cybevel.regionselect.factory.QuestionFactory;
import jp.co.cybevel.regionselect.music.MusicPlayer;
import jp.co.cybevel.regionselect.util.XMLUtil;

/**
 * Game screen view.<br>
 */
public class RegionSelectView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Relation between lumps (rows) and closed regions (columns); 1 when the lump lies in the region.
	 */
	private int[][] mapLumpAndRegion = null;
	/**
	 * Read (sIdx) and write (eIdx) positions in the ring buffer buff used by paint and scanLine;
	 * both wrap to 0 on reaching maxSize, and the fill ends when they meet.
	 */
	private int sIdx = 0, eIdx = 0;
	
	/**
	 * One pending span for the flood fill: columns lx to rx on row y, found while processing row
	 * oy, which paint uses to avoid rescanning the row the span came from.
	 */
	private class BufObj {
	 int lx;
	 int rx;
	 int y;
	 int oy;
	}

	/**
	 * Scan limits in view pixels: maxX and maxY are the last column and row, maxX2 is the row
	 * stride of procPixels (the view width), and maxSize is the ring buffer capacity.
	 */
	private int minX, maxX, maxX2, minY, maxY, maxSize;
	private BufObj buff[];

	/**
	 * Sizes the scan limits and the span buffer from the current view size, so it has to run after
	 * layout and before paint; initProc calls it. Capacity is the larger of width and height, e.g.
	 * 1920 for a 1080 by 1920 view, and every slot is preallocated so paint only overwrites
	 * fields.
	 */
	public void initScanLine() {
	 minX = 0; minY = 0;
	 maxX = getWidth() - 1; maxX2 = getWidth(); maxY = getHeight() - 1;
	 maxSize = getWidth() - getHeight() > 0? getWidth(): getHeight();
	 buff = new BufObj[maxSize];
	 for(int i = 0; i < buff.length; i++) {
	  buff[i] = new BufObj();	 
	 }
	}

	/**
	 * Scans row y from lx to rx and pushes each run of colour col as a new span tagged with oy,
	 * the row being processed. Pixels that are neither col nor the line colour, such as lump
	 * circles, margins or already-filled pixels, are tested against every lump, and any lump they
	 * hit is marked checked; this is how the fill finds the lumps bordering the region. An empty
	 * range, with lx greater than rx, pushes nothing.
	 */
	public void scanLine(int lx, int rx, int y, int oy, int col) {
		 while(lx <= rx) {
		  while(lx <= rx && procPixels[maxX2 * y + lx] != col) {
			  if(procPixels[maxX2 * y + lx] != PROC_LINE_COLOR) {
				 for(Lump lump: lumpList) {
					if(lump.isCollision(lx, y)) {
					   lump.setCheck(true);
					}
				 }
			  }
			  lx += 1;
		  }
		  if(lx > rx || procPixels[maxX2 * y + lx] != col) return;

		  // Record the start of the run, then move lx past it so the outer loop resumes after it;
		  // the write index wraps to 0 at maxSize.
		  buff[eIdx].lx = lx;
		  while(lx <= rx && procPixels[maxX2 * y + lx] == col) lx += 1;
		  buff[eIdx].rx = lx - 1;
		  buff[eIdx].y = y;
		  buff[eIdx].oy = oy;
		  ++eIdx;
		  if(eIdx == maxSize) eIdx = 0;
		 }
	}

	/**
	 * Scan-line flood fill from the touched point.<br>
	 * Lumps bordering the filled region are toggled.<br>
	 */
	public void paint(int x,int y, int paintCol, int action) {
	 // Clone every lump before anything toggles, so onTouchEvent can restore them when the touch
	 // ends as a drag or a cancel.
	 saveLumpList = new ArrayList<Lump>();
	 for(Lump lump: lumpList) {
			 saveLumpList.add(lump.clone());
	 }
	 // Refresh procPixels from the hidden bitmap so the fill works on its current contents; col is
	 // the colour under the touch.
	 drawProcBitmap.getPixels(procPixels, 0, drawProcBitmap.getWidth(), 0, 0,
				 drawProcBitmap.getWidth(), drawProcBitmap.getHeight());
	 int col = drawProcBitmap.getPixel(x, y);
	 
	 // Only the background colour, or the colour of an earlier fill, starts a fill; a touch on a
	 // line, margin or lump pixel sets touchLineFlg instead, which onTouchEvent reads to skip the
	 // redraw. A background touch that still collides with a lump also ends here, with nothing
	 // toggled.
	 if(col == PROC_BACK_COLOR || col == PROC_SEEDFILL_COLOR) {
	  for(Lump lump: lumpList) {
		if(lump.isCollision(x, y)) {
		   return;
		}
	  }
	 }
	 else {
		touchLineFlg = true;
		return;
	 }
	
	 // Seed the buffer with a one-pixel span at the touch point whose parent row is its own row,
	 // so both neighbouring rows are scanned in full.
	 sIdx = 0; eIdx = sIdx + 1;
	 buff[sIdx].rx = x; 
	 buff[sIdx].lx = x;
	 buff[sIdx].oy = y; 
	 buff[sIdx].y = y;
	
	 // Pop the next span; lxsav and rxsav are the columns just outside its extent as popped, used
	 // below to scan only the new part of the parent row.
	 do {
		int lx = buff[sIdx].lx;
		int rx = buff[sIdx].rx;
		int ly = buff[sIdx].y;
		int oy = buff[sIdx].oy;
		int lxsav = lx - 1;
		int rxsav = rx + 1;
		sIdx += 1;
		if(sIdx == maxSize) sIdx = 0;
		// A span already painted by another path no longer has colour col at its start and is
		// dropped.
		if(procPixels[maxX2 * ly + lx] != col) continue;
		// Grow the span left and right over pixels of colour col, stopping at the view edges.
		while(rx < maxX && procPixels[rx + 1 + maxX2 * ly] == col) { rx += 1; }
		while(lx > minX && procPixels[lx - 1 + maxX2 * ly] == col) { lx -= 1; }
		for (int i = lx; i <= rx; i++) {
		    if (lx == minX || rx == maxX || y == minY || y == maxY) {continue;}
		    procPixels[i + (maxX2 * ly)] = paintCol;
		}
		// Scan the row above. When that row is the parent row, only the columns the span grew into
		// (lx to lxsav and rxsav to rx) are scanned, because its columns as popped lie next to
		// pixels the parent already covered. Example: a span popped as 40 to 60 and grown to 30 to
		// 70 scans 30 to 39 and 61 to 70 of the parent row.
		if(ly - 1 >= minY) {
		 if(ly - 1 == oy) {
		  scanLine(lx, lxsav, ly - 1, ly, col);
		  scanLine(rxsav, rx, ly - 1, ly, col);
		 } else {
		  scanLine(lx, rx, ly - 1, ly, col);
		 }
		}
		 // The same for the row below, with the same parent-row shortcut.
		 if(ly + 1 <= maxY) {
		  if(ly + 1 == oy) {
		   scanLine(lx, lxsav, ly + 1, ly, col);
		   scanLine(rxsav, rx, ly + 1, ly, col);
		  } else {
		   scanLine(lx, rx, ly + 1, ly, col);
		  }
		 }
	 } while(sIdx != eIdx);
	 
	 // Each marked lump flips once, however many border pixels hit it, and its mark is cleared for
	 // the next touch.
	 for(Lump lump: lumpList) {
			if(lump.isCheck()) {
			   lump.setLump(!lump.isLump());
			   lump.setCheck(false);
			}
	 }

	 // Write the filled pixels back, so the hidden bitmap keeps the fill until drawProcParts
	 // redraws it on touch up.
	 drawProcBitmap.setPixels(procPixels, 0, drawProcBitmap.getWidth(), 0, 0,
		 drawProcBitmap.getWidth(), drawProcBitmap.getHeight());
	 
	 // Build the overlay: filled pixels get the translucent region colour and all others full
	 // transparency; drawPaintOverLayer shows this array on the next frame.
	 for(int i = 0; i < procPixels.length; i++) {
			if(procPixels[i] == PROC_SEEDFILL_COLOR) {
			   procRegionPixels[i] = REGION_ON_COLOR; 
			}
			else {
			   procRegionPixels[i] = REGION_OFF_COLOR; 
			}
	 }
	}
	
	/**
	 * The single wait, in milliseconds, that surfaceDestroyed gives running threads before it
	 * drops references.
	 */
	public static final int ANIMATION_WAIT_TIME = 3000;

	/**
	 * Pause after the lump animation frames; with 0 the thread ends right after the last frame.
	 */
	public static final int TOUCH_WAIT_TIME = 0;

	/**
	 * Delay before the clear animation starts, in milliseconds.
	 */
	public static final int CLEAR_START_WAIT_TIME = 1000;

	/**
	 * Pause after the clear animation before the clear screen is opened.
	 */
	public static final int CLEAR_END_WAIT_TIME = 1500;

	/**
	 * Flat colours of the hidden bitmap. paint and scanLine classify pixels by exact comparison
	 * with them, so each must stay distinct from the others.
	 */
	public static final int PROC_BACK_COLOR = Color.argb(0xFF, 0x00, 0x00, 0x00);

	public static final int PROC_OUTSIDE_COLOR = Color.argb(0xFF, 0x00, 0x00, 0xFF);

	public static final int PROC_LINE_COLOR = Color.argb(0xFF, 0x00, 0xFF, 0x00);

	/**
	 * Stroke width of the line path in the hidden bitmap; these strokes form the walls that stop
	 * the fill.
	 */
	public static final int PROC_LINE_WIDTH = 10;

	/**
	 * Radius of the lump circles in the hidden bitmap; paint treats a touch on these pixels like a
	 * touch on a line.
	 */
	public static final int PROC_LUMP_RADIUS = 10;
	
	public static final int PROC_LUMP_COLOR_ON = Color.argb(0xFF, 0xFF, 0xFF, 0x00);

	public static final int PROC_LUMP_COLOR_OFF = Color.argb(0xFF, 0xC0, 0xC0, 0xC0);

	public static final int PROC_SEEDFILL_COLOR = Color.argb(0xFF, 0xFF, 0x80, 0x00);

	/**
	 * Overlay colour for a filled region, with alpha 0x19 out of 0xFF (about 10 percent opaque),
	 * followed by the fully transparent colour used everywhere else.
	 */
	public static final int REGION_ON_COLOR = Color.argb(0x19, 0xFF, 0xD7, 0X00);

	public static final int REGION_OFF_COLOR = Color.argb(0x00, 0xFF, 0xFF, 0XFF);

	/**
	 * Number of image sets; the random choice in init picks 0 to PATTERN_COUNT - 1, which matches
	 * the three cases of createBackGround, createLine and createLump.
	 */
	private static final int PATTERN_COUNT = 3;

	/**
	 * Step between line images; set from the line image width.<br>
	 */
	private static int STEP_PARAM = 9;

	/**
	 * Layout units set in initDraw: INFO_HEIGHT is a sixtieth of the view height and INFO_WIDTH is
	 * the width of a digit image. Both are static, so every instance shares them.
	 */
	private static int INFO_WIDTH = 0;

	private static int INFO_HEIGHT = 0;

	/**
	 * Maximum movement between touch down and up that still counts as a tap.<br>
	 */
	private static int TOUCH_RANGE = 50;

	/**
	 * Line tiles and the corner image for the selected pattern; drawLine alternates the plain and
	 * Even tiles along each segment.
	 */
	private Bitmap lineVerticalBitmap;

	private Bitmap lineVerticalEvenBitmap;

	private Bitmap lineHorizontalBitmap;

	private Bitmap lineHorizontalEvenBitmap;

	private Bitmap lineCornerBitmap;

	/**
	 * Four frames each for a lump turning on and turning off; index 3 is the resting image.
	 */
	private Bitmap[] lumpOnBitmap;

	private Bitmap[] lumpOffBitmap;
	
	private Bitmap countBitmap;

	/**
	 * Digit images indexed by value 0 to 9, so every number drawn from them must first be split
	 * into single digits.
	 */
	private Bitmap[] numberBitmap;

	private Bitmap minimumBitmap;

	private Bitmap srcBackGroundBitmap;

	/**
	 * Source of the hidden bitmap; its mutable copy drawProcBitmap is what paint fills and
	 * drawProcParts redraws.
	 */
	private Bitmap srcProcBitmap;

	/**
	 * Frame buffer built over the scaled background; draw composes each frame into it before
	 * posting.
	 */
	private Bitmap drawBitmap;
	
	private Bitmap drawProcBitmap;

	/**
	 * pixels holds the background; procPixels mirrors drawProcBitmap row by row with a stride
	 * equal to the view width; procRegionPixels is the overlay built by paint.
	 */
	private int[] pixels;
	private int[] procPixels;
	private int[] procRegionPixels;

	private Bitmap regionBitmap;

	/**
	 * Pixels pushed into regionBitmap; drawPaintOverLayer assigns procRegionPixels to it, so
	 * clearing one clears the other.
	 */
	private int[] regionPixels;

	private Bitmap infoClearBitmap;

	private Paint procPaintOutSide;
	
	private Paint procPaintLine;
	
	private Path procPath;
	
	private Paint procPaintLump;
	
	private QuestionFactory factory;

	private Question question;
	
	/**
	 * Lump positions and the ordered corner points of the line path, both taken from the factory.
	 */
	private List<Point> lumpPointList;
	
	private List<Point> linePointList;
	
	private List<Lump> lumpList;

	/**
	 * Clones of the lumps taken by paint; they are copied back into lumpList when a touch does not
	 * count.
	 */
	private List<Lump> saveLumpList;

	private Bitmap qnameBitmap;
	/**
	 * Decimal start value of the puzzle's lump bits. saveSituation and restartStage parse it back,
	 * and drawQuestionTitle draws its digits for substage 6.
	 */
	private String questionName = "";
	private Bitmap modeBitmap;
	private Bitmap separateBitmap;
	private Bitmap historyBitmap;
	private Bitmap scoreOnBitmap;
	private Bitmap scoreOffBitmap;
	
	/**
	 * Touch-down position; it is compared with the touch-up position, and the animation thread
	 * uses it for the area and lump checks.
	 */
	private Point point;
	/**
	 * Fewest taps needed, from calcMinimum or from a save; it sets the star thresholds.
	 */
	private int minCount = 0;
	/**
	 * Set by paint when the touch landed on a pixel that cannot be filled; onTouchEvent clears it.
	 */
	private boolean touchLineFlg = false;

	private int mode;
	private int stage;
	private int subStage;
	
	/**
	 * Counted taps, capped at 99 by drawCounter; drawClear derives score from it.
	 */
	private int counter = 0;
	private int score = 0;
	private int history = 0;
	/**
	 * Lump states as last shown at rest; drawLump compares against them to decide which lumps
	 * animate.
	 */
	boolean[] lastLumpArray;
	private boolean clearCheck = false;
	private boolean startFlg = false;
	/**
	 * Current animation frame: 0 to 3 for toggles, and 0 to 9 in the clear animation.
	 */
	private int lumpIndex = 0;
	private int pattern;
	
	private SoundPool pool;
	private int lumpSoundId;
	private int clearSoundId;
	/**
	 * Sound preference; the sound effects play only when it is 0.
	 */
	private int soundCheck;
	
	private int lumpColor;
	
	private SaveData saveData;
	/**
	 * Last touch action handled; drawLump, drawScore and drawPaintOverLayer choose what to draw
	 * from it.
	 */
	private int action = MotionEvent.ACTION_UP;

	private Thread threadAnim;
	private boolean animationFlg = false;
	/**
	 * Lump toggle animation, run on threadAnim, and only when action is ACTION_UP. It counts the
	 * tap when it was inside the play area and not on a lump, then draws frames 0 to 3 so that
	 * changed lumps step through their images. Finally it clears threadAnim so onTouchEvent
	 * accepts touches again.
	 */
	private Runnable runnableAnim = new Runnable() {
		@Override
		public void run() {
		try {
		if(action == MotionEvent.ACTION_UP) {
		 animationFlg = true;
		 if(!touchLineFlg) {
				if(checkTouchArea()) {
					   checkCounter();
				}
		 }
		 // Each frame locks, draws and posts the surface in turn; drawLump commits lastLumpArray
		 // on frame 3.
		 for (int i = 0; i < 4; i++) {
			 Canvas canvas = getHolder().lockCanvas();
			 lumpIndex = i;
			 draw(canvas);
			 getHolder().unlockCanvasAndPost(canvas);
		 }
		 // Leave lumpIndex at the resting frame so later redraws show the final images.
		 lumpIndex = 3;
		 Thread.sleep(TOUCH_WAIT_TIME);
		 animationFlg = false;
		 threadAnim = null;
		}
		}
		catch(Exception e) {}
		}
	};

	private Thread threadClear;
	/**
	 * Clear check, started after a touch up. Joining threadAnim first lets the animation finish
	 * and the counter update before resultCheck reads the lumps. On a clear it waits, sets
	 * MusicPlayer.checkFlg and runs drawClear on this thread.
	 */
	private Runnable runnableClear = new Runnable() {
		@Override
		public void run() {
		try {
			// Reading the field once into a local means a concurrent reset of threadAnim to null
			// cannot cause a join on null.
			Thread anim = threadAnim;
			if(anim != null) {
			 anim.join();
			}
			
			resultCheck();
			if(clearCheck) {
				Thread.sleep(CLEAR_START_WAIT_TIME);
				MusicPlayer.checkFlg = true;
				drawClear();
			}
			threadClear = null;
		}
		catch(Exception e) {}
		}
	};

	public RegionSelectView(Context context) {
		this(context, null);
	}

	public RegionSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());

		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// init draws the first frame onto the locked surface; startFlg is set only afterwards, so
		// onTouchEvent ignores touches until every bitmap and list exists.
		Canvas canvas = getHolder().lockCanvas();
		init(canvas);
		getHolder().unlockCanvasAndPost(canvas);
		startFlg = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Give running animation threads time to finish
		if(isExecuteAnimation()) {
			try {
				Thread.sleep(ANIMATION_WAIT_TIME);
			} catch (InterruptedException e) {}
		}

		// Drop references to the bitmaps, arrays and lists, and release the SoundPool; the wait
		// above is a fixed sleep, not a join.
		factory = null;
		question = null;
		point = null;
		lumpPointList = null;
		linePointList = null;
		srcProcBitmap = null;
		drawProcBitmap = null;
		procPixels = null;
		procRegionPixels = null;
		procPaintOutSide = null;
		procPaintLine = null;
		procPath = null;
		procPaintLump = null;
		saveData = null;
		countBitmap = null;
		numberBitmap = null;
		minimumBitmap = null;
		qnameBitmap = null;
		modeBitmap = null;
		separateBitmap = null;
		historyBitmap = null;
		scoreOnBitmap = null;
		scoreOffBitmap = null;
		srcBackGroundBitmap = null;
		drawBitmap = null;
		pixels = null;
		regionBitmap = null;
		regionPixels = null;
		infoClearBitmap = null;
		lineVerticalBitmap = null;
		lineVerticalEvenBitmap = null;
		lineHorizontalBitmap = null;
		lineHorizontalEvenBitmap = null;
		lineCornerBitmap = null;
		lumpOnBitmap = null;
		lumpOffBitmap = null;
		pool.release();
		pool = null;
		threadAnim = null;
		threadClear = null;
	}

	public boolean drawProcFlg;
	@Override
	public void draw(Canvas canvas) {
		// drawProcFlg is true while a frame is being composed.
		drawProcFlg = true;
		if (canvas != null) {
			// Compose the frame off screen. The background goes first because drawBitmap is reused
			// and must be overwritten; the text, line images and lumps follow on top, and the
			// overlay goes into regionBitmap. A null canvas, which lockCanvas can return, skips
			// the drawing.
			Canvas paintcanvas = new Canvas(drawBitmap);
			Canvas regioncanvas = new Canvas(regionBitmap);
			drawBackGround(paintcanvas);
			drawCounter(paintcanvas);
			drawQuestionTitle(paintcanvas);
			drawHistory(paintcanvas);
			drawScore(paintcanvas);
			drawLine(paintcanvas);
			drawLump(paintcanvas);
			drawPaintOverLayer(regioncanvas);
			canvas.drawBitmap(drawBitmap, 0, 0, null);
			canvas.drawBitmap(regionBitmap, 0, 0, null);
		}
		drawProcFlg = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
	  try{
	   // Touches that arrive before surfaceCreated finishes are swallowed.
	   if(!startFlg) {
			  return true;
		  }
	   int x = (int) e.getX();
	   int y = (int) e.getY();
	   if(e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
    	// Touches are ignored while the animation thread runs or after a clear.
    	if(threadAnim == null && !clearCheck) {
    		Canvas canvas;
    		switch(e.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			   // On touch down the fill and the toggles happen at once; the frame then drawn
    			   // shows the region highlight while drawLump still shows the old lump states.
    			   action = e.getAction();
    			   paint(x, y, PROC_SEEDFILL_COLOR, e.getAction());
                point.x = x;
                point.y = y;
                
                // A touch on a line, margin or lump draws nothing. Returning false from a down
                // event means the rest of this gesture is not delivered to this view.
                if(touchLineFlg) {
                	touchLineFlg = false;
                	return false;
                }
                canvas = getHolder().lockCanvas();
                draw(canvas);
                getHolder().unlockCanvasAndPost(canvas);
    			break;
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_CANCEL:
    			// Only an up or cancel that follows a handled down is processed. Redrawing the
    			// hidden parts removes the fill and paints the lumps in their new colours for the
    			// next touch.
    			if(threadAnim == null && action == MotionEvent.ACTION_DOWN) {
    				action = e.getAction();
                touchLineFlg = false;
                
                drawProcParts();
                
    					// A tap counts only when it ends within TOUCH_RANGE pixels of where it
    					// started on both axes. For example, down at (100, 200) and up at (130,
    					// 240) counts, while up at (160, 200) does not.
    					int checkX = Math.abs(point.x - x);
    					int checkY = Math.abs(point.y - y);
    					if(e.getAction() == MotionEvent.ACTION_UP && checkX < TOUCH_RANGE && checkY < TOUCH_RANGE) {
    			         if(soundCheck == 0) {
    					      pool.play(lumpSoundId, 1f, 1f, 0, 0, 1);
    			         }
    			         // When drawAnimation refuses because an animation is running, the toggles
    			         // are undone and the old state is redrawn.
    			         if(!drawAnimation(e.getAction())) {
    			        	lumpList = new ArrayList<Lump>();
    			        	for(Lump lump: saveLumpList) {
    			        		 lumpList.add(lump.clone());
    			        	}
    			        	canvas = getHolder().lockCanvas();
    			        	draw(canvas);
    			        	getHolder().unlockCanvasAndPost(canvas);
    			        }
                }
                else {
                	// Finger moved too far, or the gesture was cancelled: undo the toggles made on touch down
        				lumpList = new ArrayList<Lump>();
        					for(Lump lump: saveLumpList) {
        						 lumpList.add(lump.clone());
        					}
     					   canvas = getHolder().lockCanvas();
                  draw(canvas);
                  getHolder().unlockCanvasAndPost(canvas);
                }
    			}
    			// The clear check starts after every up or cancel that reaches this point, whether
    			// or not the tap counted, unless a check is already running.
    			if(threadClear == null) {
    				threadClear = new Thread(runnableClear);
               threadClear.start();
    			}
    			break;
    		default:
    			break;
    		}
    	}
     }
		  
	  } catch (Exception error) {}
		 // The touch stays consumed here, so this view keeps receiving the gesture; only the early
		 // return above gives false.
		 return true;
	}

	public int getAction() {
		return action;
	}
	
	/**
	 * Starts the lump animation thread.<br>
	 * 
	 * @return false when an animation is already running
	 */
	public boolean drawAnimation(int action) {
	 try{	
	  // action is stored even when no thread starts, and this changes how drawLump and drawScore
	  // render.
	  this.action = action;
	  if(threadAnim != null) return false;
	  threadAnim = new Thread(runnableAnim);
	  threadAnim.start();
	 }
	 catch(Exception e) {}
		// Returns true both when a thread started and when starting it threw.
		return true;
	}
	
	/**
	 * drawHistory shows this value as at most two digits.
	 */
	public void setHistory(int history) {
	 this.history = history; 
	}

	/**
	 * True while either worker thread reference is set; each thread clears its own reference when
	 * its run completes without an exception.
	 */
	public boolean isExecuteAnimation() {
		return threadAnim != null || threadClear != null;
	}

	public boolean isAnimationFlg() {
		return animationFlg;
	}

	public boolean isClearCheck() {
		return clearCheck;
	}
	
	/**
	 * Plays the clear animation and moves on to the clear screen.<br>
	 */
	public void drawClear() {
		try {
		// animationFlg stays true through the frames and the pause, and isAnimationFlg reports it.
		drawProcFlg = true;
		animationFlg = true;
	    if(soundCheck == 0) {
		  pool.play(clearSoundId, 1f, 1f, 0, 0, 1);
	    }
	     // Ten frames with lumpIndex 0 to 9, in which drawLump's clear branch grows each lump. If
	     // the surface is gone, the method returns without opening the clear screen.
	     for(int i = 0; i < 10; i++) {
		    Canvas canvas = getHolder().lockCanvas();
		    if(canvas == null) return;
		    lumpIndex = i;
		    draw(canvas);
            getHolder().unlockCanvasAndPost(canvas);
	     }
	    
	     try {
	     Thread.sleep(CLEAR_END_WAIT_TIME);
	     } catch (InterruptedException e) { }
	    
		 animationFlg = false;
	     Intent intent = new Intent();
	     intent.setClass(getContext(), ClearActivity.class);
	     // The star limits match drawScore: three stars for at most minCount taps, two for up to
	     // checkCount, and one beyond that. checkCount is twice minCount, scaled by 1.5 in mode 1
	     // and by 2 in mode 2; minCount 4 gives 8, 12 or 16, so 10 taps in mode 1 score 2.
	     int checkCount = minCount * 2;
	  	 switch(mode) {
	  	  case 1:
	  	   checkCount = (int)(checkCount * 1.5);
	  	   break;
	  	  case 2:
	  	   checkCount = checkCount * 2;
	  	   break;
	  	  default:
	  		break;
	  	}
	  	 if(counter <= minCount) {
		  	     score = 3;
		     }
			 else if(minCount < counter && counter <= checkCount) {
				score = 2;
			 }
			 else {
				score = 1;
			 }
	  	 // The results go to ClearActivity as extras, and then the hosting Activity finishes, so
	  	 // the view's context must be an Activity.
	  	 intent.putExtra("mode", mode);
	  	 intent.putExtra("stageNo", stage);
	  	 intent.putExtra("subsStageNo", subStage);
	  	 intent.putExtra("min", minCount);
	  	 intent.putExtra("count", counter);
	  	 intent.putExtra("score", score);
	  	 intent.putExtra("history", history);
	  	 getContext().startActivity(intent);
	  	 ((Activity)getContext()).finish();
	  	 drawProcFlg = false;
	}
	catch(Exception e) {}
	}

	public void setQuestion(int mode,int stage,int subStage) {
		// Stores the stage keys and loads the question for this mode and stage through XMLUtil
		// into a new QuestionFactory. init needs factory, so this must run before the surface is
		// created; a failure inside is swallowed.
		this.mode = mode;
		this.stage = stage;
		this.subStage = subStage;
		
		XMLUtil xmlUtil;
		try{
			xmlUtil = new XMLUtil();
		 question = xmlUtil.analyzeXMLData(mode,stage,getResources());
		 factory = new QuestionFactory();
		 factory.setQuestion(question);
		}
		catch(Exception e) {}
	}
	
	private void init(Canvas canvas) {
		// Reset the touch and animation flags, since init runs again whenever the surface is
		// created.
		drawProcFlg = false;
		touchLineFlg = false;
		animationFlg = false;
		point = new Point();

		 // A sound setting of 0 means sound on. For a new game, colour setting 3 picks a random
		 // image set and any other value is used directly; a resumed game reuses the saved
		 // pattern, so the look does not change.
		 SharedPreferences preferences = getContext().getSharedPreferences("pref", Activity.MODE_PRIVATE);
		     soundCheck = preferences.getInt("sound",0);
		     lumpColor = preferences.getInt("color",0);
		     if(saveData == null) {
		            // Color setting 3 picks a random pattern
		            if(lumpColor == 3) {
		            	Random rnd = new Random();
	                    pattern = rnd.nextInt(PATTERN_COUNT);
		            }
		            else {
		            	pattern = lumpColor;
		            }
		     }
		     else {
		    	 pattern = saveData.getPattern();
		     }

		 // Up to five simultaneous streams; onTouchEvent and drawClear play the two loaded effects
		 // by their IDs.
		 pool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
		      lumpSoundId = pool.load(getContext(),R.raw.sound1,1);
		     clearSoundId = pool.load(getContext(), R.raw.sound2, 1);

		// initProc must run first, because initDraw reads the lumpList and minCount that it sets
		// up.
		initProc(canvas);
		initDraw(canvas);
	}
	
	/**
	 * Builds the hidden bitmap used for hit testing and flood filling.<br>
	 */
	private void initProc(Canvas canvas) {
	    // The arrays hold one int per view pixel, in row-major order.
	    srcProcBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    procPixels = new int[getWidth()*getHeight()];
	    procRegionPixels = new int[getWidth()*getHeight()];
	    
	    factory.setResolution(getWidth(), getHeight());

	    // Order matters here: calcMinimum needs both the region map from relationLumpAndRegion and
	    // the lump states from createProcLump, and drawProcParts needs the paints and the path
	    // built before it.
	    initScanLine();
		relationLumpAndRegion();

		createQuestion();
		
		createProcBackGround();
	    setProcPaintOutSide();
	    setProcPaintLine();
	    createProcLine();
	    setProcPaintLump();
		createProcLump();
          // A new game computes the minimum from the starting lumps; a resumed game keeps the
          // saved value, because the current lumps are no longer the start.
          if(saveData == null) {
		     calcMinimum();
          }
          else {
        	 minCount = saveData.getMin();
          }

	    drawProcParts();
	    
	    // Requests a collection after the large allocations above.
	    System.gc();
	}
	
	private void createQuestion() {
		lumpPointList = factory.getLumpDataList(true);
		linePointList = factory.getLineDataList();
	}

	private void createProcBackGround() {
		// srcProcBitmap already has the view size, so the scale is 1; the copy is mutable so that
		// a Canvas can draw on it.
		Matrix matrix = new Matrix();
		matrix.setScale((float) getWidth() / srcProcBitmap.getWidth(),
				(float) getHeight() / srcProcBitmap.getHeight());
		srcProcBitmap = Bitmap.createBitmap(srcProcBitmap, 0, 0,
				srcProcBitmap.getWidth(), srcProcBitmap.getHeight(), matrix,
				true);

		drawProcBitmap = srcProcBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(drawProcBitmap);
		canvas.drawColor(PROC_BACK_COLOR);
		drawProcBitmap.getPixels(procPixels, 0, drawProcBitmap.getWidth(), 0, 0,
				drawProcBitmap.getWidth(), drawProcBitmap.getHeight());
	}
	
	public void setProcPaintLine() {
		procPaintLine = new Paint();
		procPaintLine.setStrokeWidth(PROC_LINE_WIDTH);
		procPaintLine.setColor(PROC_LINE_COLOR);
		procPaintLine.setStyle(Paint.Style.STROKE);
	}
	
	public void createProcLine() {
		// Connects the line points in list order with a single path, starting with moveTo at the
		// first point; an empty list gives an empty path.
		procPath = new Path();
        int index = 0;		
		for(Point point: linePointList) {
			if(index == 0) {
				procPath.moveTo(point.x, point.y);
			}
			else {
				procPath.lineTo(point.x, point.y);
			}
			index++;
		}
	}
	
	public void setProcPaintLump() {
		procPaintLump = new Paint();
		procPaintLump.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Creates the lumps and sets their initial on/off state from a bit pattern.<br>
	 */
	public void createProcLump() {
	  // Every lump starts off and then takes its state from a number whose binary digits are
	  // padded on the left to the lump count. The digits map to lumps in list order, with the
	  // first lump as the highest bit; with 4 lumps and value 5, "101" becomes "0101", so lumps 1
	  // and 3 are on.
	  lumpList = new ArrayList<Lump>();
	  Random rnd = new Random();
		for(Point point: lumpPointList) {
			Lump lump = new Lump();
		    lump.setX(point.x);
		    lump.setY(point.y);
		    lump.setLump(false);
		    lumpList.add(lump); 
		}

		// A new list holding the same Lump objects, not clones; paint replaces it with clones on
		// the first touch.
		saveLumpList = new ArrayList<Lump>(lumpList);
		// Substage 6 is a random puzzle. A new game draws a value below 2 to the power of the lump
		// count and rejects the all-on value, so 3 lumps give 0 to 6. A resumed game takes the
		// current bits from the save and the start value for the title.
		if(subStage == 6) {
			int lumpValue = 0;
			String lumpString = "";
			if(saveData == null) {
				// Random pattern, excluding the already-solved one (all bits set)
				int max = 1;
				for(int i=0;i<lumpList.size();i++){
					max = max*2;
				}
				lumpValue = rnd.nextInt(max);
				while(lumpValue == (max-1)) {
					lumpValue = rnd.nextInt(max);
				}
				 questionName = String.valueOf(lumpValue);
			}
			else {
				lumpValue = saveData.getSaveLump();
				 questionName = String.valueOf(saveData.getStartLump());
			}
			lumpString = Integer.toBinaryString(lumpValue);
			int diff = lumpList.size() - lumpString.length();
			for(int i = 0; i < diff; i++) {
				lumpString = "0" + lumpString;
			}
			
			for(int i = 0; i < lumpList.size();i++) {
				Lump lump = lumpList.get(i);
				if(lumpString.charAt(i) == '1') {
					lump.setLump(true);
				}
				else {
					lump.setLump(false);
				}
			} 
			
			return;
		}

		// Substages 1 to 5 take their start value from the question; any other substage leaves it
		// at 0, with all lumps off. A save replaces the current bits but keeps questionName as the
		// start value, which restartStage reads.
		int value = 0;
		switch (subStage) {
		case 1:
			value = question.getSubStageNo1();
			break;
		case 2:
			value = question.getSubStageNo2();
			break;
		case 3:
			value = question.getSubStageNo3();
			break;
		case 4:
			value = question.getSubStageNo4();
			break;
		case 5:
			value = question.getSubStageNo5();
			break;
		default:
			break;
		}
			   questionName = String.valueOf(value);
		       if(saveData != null) {
		    	value = saveData.getSaveLump();
		       }
			   String valueStr = Integer.toBinaryString(value);
			   if(valueStr.length() != lumpList.size()) {
				int diff = lumpList.size() - valueStr.length();
				for(int i = 0; i < diff; i++) {
					valueStr = "0" + valueStr;
				}
			   }
			   for(int i = 0; i < lumpList.size();i++) {
				boolean lumpFlg = true;
				if(valueStr.charAt(i) == '0') {
					lumpFlg = false;	
				}
				Lump lump = lumpList.get(i);
			   lump.setLump(lumpFlg);
			   }
	}
	
	/**
	 * Circles in the hidden bitmap in the on or off colour. Both differ from the background, so
	 * paint treats a touch on them as a line touch, and scanLine finds lumps through them.
	 */
	public void drawProcLump(Canvas canvas) {
		for(Lump lump: lumpList) {
			if(lump.isLump()) {
			   procPaintLump.setColor(PROC_LUMP_COLOR_ON);
			   canvas.drawCircle(lump.getX(), lump.getY(), PROC_LUMP_RADIUS, procPaintLump);
			}
			else {
			   procPaintLump.setColor(PROC_LUMP_COLOR_OFF);
			   canvas.drawCircle(lump.getX(), lump.getY(), PROC_LUMP_RADIUS, procPaintLump);
			}
		}
	}
	
	private void setProcPaintOutSide() {
		this.procPaintOutSide = new Paint();
	    procPaintOutSide.setStyle(Paint.Style.FILL);
	    procPaintOutSide.setColor(PROC_OUTSIDE_COLOR);
	}
	
    /**
     * Fills the margins with the outside colour so fill spans stop before the view border: the top
     * HEIGHT_MARGIN rows, OUTER_MARGIN columns at each side, and twice OUTER_BOTTOM_MARGIN rows at
     * the bottom.
     */
    private void drawProcOutSide(Canvas canvas) {
		Rect upRect = new Rect(0, 0, getWidth(), QuestionFactory.HEIGHT_MARGIN);
		Rect leftRect = new Rect(0, 0, QuestionFactory.OUTER_MARGIN, getHeight());
		Rect rightRect = new Rect(getWidth() - QuestionFactory.OUTER_MARGIN, 0, getWidth(), getHeight());
		Rect bottomRect = new Rect(0, getHeight() - (QuestionFactory.OUTER_BOTTOM_MARGIN * 2), getWidth(), getHeight());
		canvas.drawRect(upRect, procPaintOutSide);
		canvas.drawRect(leftRect, procPaintOutSide);
		canvas.drawRect(rightRect, procPaintOutSide);
		canvas.drawRect(bottomRect, procPaintOutSide);
    }
    
    /**
     * Redraws the hidden bitmap from scratch, dropping any fill, then copies it into procPixels;
     * it runs on every handled touch up, so the next touch sees the new lump colours.
     */
    public void drawProcParts() {
  		Canvas canvas = new Canvas(drawProcBitmap);
  		canvas.drawColor(PROC_BACK_COLOR);
	    drawProcOutSide(canvas);
	    canvas.drawPath(procPath, procPaintLine);
	    drawProcLump(canvas);
	    
		drawProcBitmap.getPixels(procPixels, 0, drawProcBitmap.getWidth(), 0, 0,
				drawProcBitmap.getWidth(), drawProcBitmap.getHeight());	
    }
	
	/**
	 * @return false when the touch point lies in the outer margin
	 */
	public boolean checkTouchArea() {
		boolean result = true;
		int x = point.x;
		int y = point.y;
		// The bounds are inclusive, so a touch exactly at HEIGHT_MARGIN or OUTER_MARGIN falls
		// outside the play area.
		if((0 <= y && y <= QuestionFactory.HEIGHT_MARGIN) || (0 <= x && x <= QuestionFactory.OUTER_MARGIN) || (getWidth() - QuestionFactory.OUTER_MARGIN <= x && x <= getHeight())) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Counts the tap unless it hit a lump.<br>
	 */
	public void checkCounter() {
			// A tap that landed on a lump toggled nothing in paint and is not counted.
			for(Lump lump: lumpList) {
				if(lump.isCollision(point.x,point.y)) {
					return;
				}
			}
		counter++;
	}

	/**
	 * The stage is cleared when every lump is on.<br>
	 */
	public void resultCheck() {
		// With no lumps, the stage counts as cleared. onTouchEvent, drawLump and
		// drawPaintOverLayer all read the result.
		boolean result = true;
		for(Lump lump: lumpList) {
			if(!lump.isLump()) {
				result = false;
			}
		}
		clearCheck = result;
	}

	private void initDraw(Canvas canvas){
	    createBackGround();
        createPaintRegion();
        createLine();
        createLump();
        createNumbers();
		createQuestionTitle();
        createCounter();
        createMinimumCount();
	    createHistory();
        createScore();
        createInfoClear();
      
      // The layout units need the digit images, so they are set after createNumbers; draw then
      // shows the first frame.
      INFO_HEIGHT = getHeight() / 60;
	  INFO_WIDTH = numberBitmap[0].getWidth();
		
	  draw(canvas);
	}

	public void createNumbers() {
		  numberBitmap = new Bitmap[10];
		  numberBitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.number0);
		  numberBitmap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.number1);
		  numberBitmap[2] = BitmapFactory.decodeResource(getResources(), R.drawable.number2);
	 	  numberBitmap[3] = BitmapFactory.decodeResource(getResources(), R.drawable.number3);
		  numberBitmap[4] = BitmapFactory.decodeResource(getResources(), R.drawable.number4);
		  numberBitmap[5] = BitmapFactory.decodeResource(getResources(), R.drawable.number5);
		  numberBitmap[6] = BitmapFactory.decodeResource(getResources(), R.drawable.number6);
		  numberBitmap[7] = BitmapFactory.decodeResource(getResources(), R.drawable.number7);
		  numberBitmap[8] = BitmapFactory.decodeResource(getResources(), R.drawable.number8);
		  numberBitmap[9] = BitmapFactory.decodeResource(getResources(), R.drawable.number9);
		  separateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.separate);
	}

	public void createQuestionTitle() {
		if(subStage != 6) {
		    qnameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stage);
		}
		else {
		    qnameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.id);
		}
		switch (mode) {
		case 0:
			modeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.easy);
			break;
		case 1:
			modeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.normal);
			break;
		case 2:
			modeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hard);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lays the images out from left to right, and each digit advances 0.6 of its width, so
	 * consecutive digits overlap.
	 */
	public void drawQuestionTitle(Canvas canvas) {
		int drawY = INFO_HEIGHT;
		int drawX = (int) (INFO_WIDTH * 1.4);
		canvas.drawBitmap(qnameBitmap, drawX, drawY, null);
		drawX += qnameBitmap.getWidth();
		
		if(subStage != 6) {
	    	canvas.drawBitmap(modeBitmap, drawX, drawY, null);
	    	drawX += (int) (modeBitmap.getWidth() * 0.6);
	    	String stageName = String.valueOf(stage);
	    	for(int i = 0; i < stageName.length(); i++) {
	    		char digit = stageName.charAt(i);
	    		// Each decimal character becomes an index into numberBitmap; stage 12, for
	    		// example, draws digits 1 and 2.
	    		int num = digit - '0';
	    		canvas.drawBitmap(numberBitmap[num], drawX, drawY, null);
	    		drawX += (int) (numberBitmap[num].getWidth() * 0.6);
	   	    }
	        canvas.drawBitmap(separateBitmap, drawX, drawY, null);
	        drawX = (int) (drawX + (separateBitmap.getWidth() * 0.6));
	        // Drawn as a single digit, so subStage must be 0 to 9.
	        canvas.drawBitmap(numberBitmap[subStage], drawX, drawY, null);
		}
		else {
			canvas.drawBitmap(modeBitmap, drawX, drawY, null); 
			drawX += (int) (modeBitmap.getWidth() * 0.6);
			String stageName = String.valueOf(stage);
			for(int i = 0; i < stageName.length(); i++) {
				char digit = stageName.charAt(i);
				int num = digit - '0';
				canvas.drawBitmap(numberBitmap[num], drawX, drawY, null);
				drawX += (int) (numberBitmap[num].getWidth() * 0.6);
	   	    }
	        canvas.drawBitmap(separateBitmap, drawX, drawY, null);
	        // drawX is not advanced past the separator here; each ID digit is drawn one digit
	        // width to the right of drawX instead.
	        for(int i = 0; i < questionName.length(); i++) {
	        	char id = questionName.charAt(i);
	        	int num = id - '0';
	        	canvas.drawBitmap(numberBitmap[num], drawX + numberBitmap[num].getWidth(), drawY, null);
	        	drawX += (int) (numberBitmap[num].getWidth() * 0.6);
	        }

		}
	}
	

	public void createMinimumCount() {
   	    minimumBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minimum);
	}
	
	public void drawMinimumCount(Canvas canvas) {
		// Placed to the right of the count label plus two digit widths. The minimum is drawn as a
		// single digit, so minCount must be 0 to 9.
		int drawY = countBitmap.getHeight();

		int drawX = INFO_WIDTH + countBitmap.getWidth() + (numberBitmap[0].getWidth() * 2);
		canvas.drawBitmap(minimumBitmap, drawX, drawY, null);
		
		drawX += minimumBitmap.getWidth();
		canvas.drawBitmap(numberBitmap[minCount], drawX, drawY, null);
	}

	public void createHistory() {
  		historyBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.history);
	}

	public void drawHistory(Canvas canvas) {
	  if(subStage != 6) {
		// Second text row, just under the title, shown only for numbered stages; history values up
		// to 99 are split into tens and units.
		int drawY = (int) ((qnameBitmap.getHeight() + INFO_HEIGHT) * 0.8);
		int drawX = (int) (INFO_WIDTH * 1.4);

	    canvas.drawBitmap(historyBitmap, drawX, drawY, null);
	    drawX += historyBitmap.getWidth();
	    
		if(history < 10) {
		    canvas.drawBitmap(numberBitmap[history], drawX, drawY, null);
		}
		else {
		    canvas.drawBitmap(numberBitmap[history / 10], drawX, drawY, null);
		    drawX = (int) (drawX + (numberBitmap[0].getWidth() * 0.6));
		    canvas.drawBitmap(numberBitmap[history % 10], drawX, drawY, null);
		}
	  }
	}

	public void createScore() {
		scoreOnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_star_on);
		scoreOffBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_star_off);
	}

    public void drawScore(Canvas canvas) {
		int drawY = INFO_HEIGHT;
		// The score block starts at the right edge, less three star widths, three digit widths and
		// INFO_WIDTH.
		int drawX = getWidth() - (scoreOnBitmap.getWidth() * 3) - (numberBitmap[0].getWidth() * 3) - INFO_WIDTH;

		// The stars show the score the next tap would earn if it cleared the stage; counter + 1
		// must be within the limit, which means counter must be below it. Once the stage is
		// cleared and the touch is over, the last tap is already counted, so one is taken off. For
		// example, minCount 3 and clearing on tap 3 gives presentCount 2, three stars, matching
		// drawClear.
		int presentCount = counter;
		// Upper bound of taps for two stars
		int checkCount = minCount * 2;
		switch (mode) {
		case 1:
			checkCount = (int) (checkCount * 1.5);
			break;
		case 2:
			checkCount = checkCount * 2;
			break;
		default:
			break;
		}

		boolean lineFlg = true;
		for(Lump lump: lumpList) {
			if(!lump.isLump()) {
			lineFlg = false;
			}
		}
		if(lineFlg && action != MotionEvent.ACTION_DOWN) {
			presentCount = counter - 1;
		}

	    // Three stars come with minCount as the number to stay within, two stars with checkCount
	    // drawn as up to two digits, and one star with the separator image.
	    if(presentCount < minCount) {
		   canvas.drawBitmap(scoreOnBitmap, drawX, drawY, null);
		   drawX += scoreOnBitmap.getWidth();
		   canvas.drawBitmap(scoreOnBitmap, drawX, drawY, null);
		   drawX += scoreOnBitmap.getWidth();
		   canvas.drawBitmap(scoreOnBitmap, drawX, drawY, null);
		   drawX += scoreOnBitmap.getWidth();
		   canvas.drawBitmap(numberBitmap[minCount], drawX, drawY, null);
	    }
		else if(minCount <= presentCount && presentCount < checkCount) {
			canvas.drawBitmap(scoreOnBitmap, drawX, drawY, null);
			drawX += scoreOnBitmap.getWidth();
			canvas.drawBitmap(scoreOnBitmap, drawX, drawY, null);
			drawX += scoreOnBitmap.getWidth();
			canvas.drawBitmap(scoreOffBitmap, drawX, drawY, null);
			drawX += scoreOnBitmap.getWidth();
			if(checkCount < 10) {
				   canvas.drawBitmap(numberBitmap[checkCount], drawX, drawY, null);
			}
			else {
			   canvas.drawBitmap(numberBitmap[checkCount / 10], drawX, drawY, null);
			   drawX = (int) (drawX + (numberBitmap[0].getWidth() * 0.6));
			   canvas.drawBitmap(numberBitmap[checkCount % 10], drawX, drawY, null);
			}
		}
		else if(presentCount >= checkCount){
			canvas.drawBitmap(scoreOnBitmap, drawX, drawY, null);
			drawX += scoreOnBitmap.getWidth();
			canvas.drawBitmap(scoreOffBitmap, drawX, drawY, null);
			drawX += scoreOnBitmap.getWidth();
			canvas.drawBitmap(scoreOffBitmap, drawX, drawY, null);
			drawX += scoreOnBitmap.getWidth();
			canvas.drawBitmap(separateBitmap, drawX + numberBitmap[0].getWidth() / 2, drawY, null);
		}
    }

	public void createCounter() {
   	    countBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.count);
	}
	
	public void drawCounter(Canvas canvas) {
		int drawY = (int) ((qnameBitmap.getHeight() + INFO_HEIGHT) * 0.8);
		
		// Right-aligned two-digit counter, where the second digit overlaps the first by 0.4 of a
		// width; 7 draws 0 then 7, and 42 draws 4 then 2.
		int drawX = (getWidth() - INFO_WIDTH) - (countBitmap.getWidth() + (numberBitmap[0].getWidth() * 3));
		canvas.drawBitmap(countBitmap, drawX, drawY, null);
		
	    if(counter < 10) {
		  canvas.drawBitmap(numberBitmap[0], drawX + countBitmap.getWidth(), drawY, null);
		  canvas.drawBitmap(numberBitmap[counter], drawX + countBitmap.getWidth() + (int)(numberBitmap[0].getWidth() * 0.6), drawY, null);
	    }
	    else if(counter >= 10 && counter <= 99){
	      int num10 = counter / 10;
	      int num1 = counter - (num10 * 10);
		  canvas.drawBitmap(numberBitmap[num10], drawX + countBitmap.getWidth(), drawY, null);
		  canvas.drawBitmap(numberBitmap[num1], drawX + countBitmap.getWidth() + (int)(numberBitmap[0].getWidth() * 0.6), drawY, null);
	   }
	   else if(counter > 99) { // the counter stops at 99
		  // The clamp changes counter itself, so the score and any save also see 99.
		  counter = 99;
		  canvas.drawBitmap(numberBitmap[9], drawX + countBitmap.getWidth(), drawY, null);
		  canvas.drawBitmap(numberBitmap[9], drawX + countBitmap.getWidth() + (int)(numberBitmap[0].getWidth() * 0.6), drawY, null);
	   }
	}
	
	private void createBackGround() {
		// The pattern, 0 to 2, chooses the image, which is scaled to the view so its pixel
		// positions line up with the hidden bitmap.
		switch (pattern) {
		case 0:
			srcBackGroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_back1);
			break;
		case 1:
			srcBackGroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_back2);
			break;
		case 2:
			srcBackGroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_back3);
			break;
		default:
			break;
		}

		// Scale the background to the view size
		Matrix matrix = new Matrix();
		matrix.setScale((float) getWidth() / srcBackGroundBitmap.getWidth(), (float) getHeight() / srcBackGroundBitmap.getHeight());
		srcBackGroundBitmap = Bitmap.createBitmap(srcBackGroundBitmap, 0, 0,
				srcBackGroundBitmap.getWidth(),
				srcBackGroundBitmap.getHeight(), matrix, true);
		
        // drawBitmap is a mutable copy that serves as the frame buffer draw writes into.
        pixels = new int[getWidth()*getHeight()];
		drawBitmap = srcBackGroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawBitmap.getPixels(pixels, 0, drawBitmap.getWidth(), 0, 0,
				drawBitmap.getWidth(), drawBitmap.getHeight());
	}

	private void drawBackGround(Canvas canvas) {
		  canvas.drawBitmap(srcBackGroundBitmap,0,0,null);
	}

	private void createPaintRegion() {
		// The overlay bitmap starts fully transparent.
		regionBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(regionBitmap);
		regionPixels = new int[getWidth()*getHeight()];
		canvas.drawColor(REGION_OFF_COLOR);
	}

	private void createInfoClear() {
		infoClearBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.info_clear);
	}

	private void createLine() {
		switch (pattern) {
		case 0:
			lineVerticalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.a_line_vertical);
			lineVerticalEvenBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.a_line_vertical_even);
			lineHorizontalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.a_line_horizontal);
			lineHorizontalEvenBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.a_line_horizontal_even);
			lineCornerBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.a_line_corner);
			break;
		case 1:
			lineVerticalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.b_line_vertical);
			lineVerticalEvenBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_line_vertical_even);
			lineHorizontalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.b_line_horizontal);
			lineHorizontalEvenBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_line_horizontal_even);
			lineCornerBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.b_line_corner);
			break;
		case 2:
			lineVerticalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.c_line_vertical);
			lineVerticalEvenBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_line_vertical_even);
			lineHorizontalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.c_line_horizontal);
			lineHorizontalEvenBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_line_horizontal_even);
			lineCornerBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.c_line_corner);
			break;
		default:
			break;
		}

		// Tiles are placed one vertical-tile width apart, so the step follows the chosen image
		// set.
		STEP_PARAM = lineVerticalBitmap.getWidth();
	}

	private void drawLine(Canvas canvas) {
		List<Point> pointList = linePointList;
		// Both directions centre their tiles using the vertical tile's half size.
		int xAdd = lineVerticalBitmap.getWidth() / 2;
		int yAdd = lineVerticalBitmap.getHeight() / 2;

		for (int i = 0; i < pointList.size() - 1; i++) {
			Point beforePoint = pointList.get(i);
			Point nextPoint = pointList.get(i + 1);
			// Equal x means a vertical segment; any other pair is drawn as horizontal at the first
			// point's y.
			if (beforePoint.x == nextPoint.x) {
				// vertical segment
				int y = 0;
				int endY = 0;
				if (beforePoint.y < nextPoint.y) {
					y = beforePoint.y;
					endY = nextPoint.y;
				} else {
					y = nextPoint.y;
					endY = beforePoint.y;
				}
				// Tiles start one step past the lower end and stop before the upper end,
				// alternating images. From y 100 to 150 with a step of 20, tiles go at 120 (the
				// Even image) and at 140.
				y = y + STEP_PARAM;
				int drawCount = 0;
				while (y < endY) {
					if (drawCount % 2 != 0) {
						canvas.drawBitmap(lineVerticalBitmap, beforePoint.x
								- xAdd, y - yAdd, null);
					} else {
						canvas.drawBitmap(lineVerticalEvenBitmap,
								beforePoint.x - xAdd, y - yAdd, null);
					}
					y += STEP_PARAM;
					drawCount++;
				}
			} else {
				// horizontal segment
				int x = 0;
				int endX = 0;
				if (beforePoint.x < nextPoint.x) {
					x = beforePoint.x;
					endX = nextPoint.x;
				} else {
					x = nextPoint.x;
					endX = beforePoint.x;
				}
				x = x + STEP_PARAM;
				int drawCount = 0;
				while (x < endX) {
					if (drawCount % 2 != 0) {
						canvas.drawBitmap(lineHorizontalBitmap, x - xAdd,
								beforePoint.y - yAdd, null);
					} else {
						canvas.drawBitmap(lineHorizontalEvenBitmap, x - xAdd,
								beforePoint.y - yAdd, null);
					}
					x += STEP_PARAM;
					drawCount++;
				}
			}
			// Corner images at both ends cover the tile ends; points shared by two segments get a
			// corner twice.
			canvas.drawBitmap(lineCornerBitmap, beforePoint.x
					- (lineCornerBitmap.getWidth() / 2), beforePoint.y
					- (lineCornerBitmap.getHeight() / 2), null);
			canvas.drawBitmap(lineCornerBitmap, nextPoint.x
					- (lineCornerBitmap.getWidth() / 2), nextPoint.y
					- (lineCornerBitmap.getHeight() / 2), null);
		}
	}

	private void createLump() {
		lumpOnBitmap = new Bitmap[4];
		lumpOffBitmap = new Bitmap[4];
		switch(pattern) {
		case 0:
			lumpOnBitmap[0] = BitmapFactory.decodeResource(	getResources(), R.drawable.a_on1);
			lumpOnBitmap[1] = BitmapFactory.decodeResource(	getResources(), R.drawable.a_on2);
			lumpOnBitmap[2] = BitmapFactory.decodeResource(	getResources(), R.drawable.a_on3);
			lumpOnBitmap[3] = BitmapFactory.decodeResource(	getResources(), R.drawable.a_on4);
			lumpOffBitmap[0] = BitmapFactory.decodeResource(
					getResources(), R.drawable.a_off1);
			lumpOffBitmap[1] = BitmapFactory.decodeResource(
					getResources(), R.drawable.a_off2);
			lumpOffBitmap[2] = BitmapFactory.decodeResource(
					getResources(), R.drawable.a_off3);
			lumpOffBitmap[3] = BitmapFactory.decodeResource(
					getResources(), R.drawable.a_off4);
			break;
		case 1:
			lumpOnBitmap[0] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_on1);
			lumpOnBitmap[1] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_on2);
			lumpOnBitmap[2] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_on3);
			lumpOnBitmap[3] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_on4);
			lumpOffBitmap[0] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_off1);
			lumpOffBitmap[1] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_off2);
			lumpOffBitmap[2] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_off3);
			lumpOffBitmap[3] = BitmapFactory.decodeResource(
					getResources(), R.drawable.b_off4);
			break;
		case 2:
			lumpOnBitmap[0] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_on1);
			lumpOnBitmap[1] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_on2);
			lumpOnBitmap[2] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_on3);
			lumpOnBitmap[3] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_on4);
			lumpOffBitmap[0] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_off1);
			lumpOffBitmap[1] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_off2);
			lumpOffBitmap[2] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_off3);
			lumpOffBitmap[3] = BitmapFactory.decodeResource(
					getResources(), R.drawable.c_off4);
			break;
		default:
			break;
		}

		// Snapshot of the starting states, so that the first draw shows every lump at rest;
		// createProcLump must already have run.
		List<Lump> list = lumpList;
		lastLumpArray = new boolean[list.size()];
		for(int i = 0; i < list.size();i++) {
			lastLumpArray[i] = list.get(i).isLump();
		}
	}

	/**
	 * Draws the lumps; changed lumps are animated frame by frame via lumpIndex.<br>
	 */
	private void drawLump(Canvas canvas) {
		// After a tap, each lump whose state differs from lastLumpArray shows frame lumpIndex of
		// its new state, and the rest show resting frame 3. lumpArray becomes lastLumpArray only
		// on frame 3, so every frame of one animation compares against the same baseline.
		if(!clearCheck && action == MotionEvent.ACTION_UP) {
			List<Lump> list = lumpList;
			int index = lumpIndex;
			boolean[] lumpArray = new boolean[list.size()];
			for(int i = 0; i < list.size(); i++) {
				Lump lump = list.get(i);
				boolean lastLump = lastLumpArray[i];
				if(lump.isLump()) {
					if(lump.isLump() != lastLump) {
						canvas.drawBitmap(lumpOnBitmap[index], lump.getX() - lumpOnBitmap[index].getWidth() / 2,
								lump.getY() - lumpOnBitmap[index].getHeight() / 2, null);
					}
					else {
						canvas.drawBitmap(lumpOnBitmap[3], lump.getX() - lumpOnBitmap[3].getWidth() / 2,
								lump.getY() - lumpOnBitmap[3].getHeight() / 2, null);
					}
				}
				else if(lump.isLump() != lastLump) {
					canvas.drawBitmap(lumpOffBitmap[index], lump.getX() - lumpOffBitmap[index].getWidth() / 2,
							lump.getY() - lumpOffBitmap[index].getHeight() / 2, null);
				}
				else {
					canvas.drawBitmap(lumpOffBitmap[3], lump.getX() - lumpOffBitmap[3].getWidth() / 2,
							lump.getY() - lumpOffBitmap[3].getHeight() / 2, null);
				}
				lumpArray[i] = lump.isLump();
			}
			if(lumpIndex == 3 && action == MotionEvent.ACTION_UP) {
				lastLumpArray = lumpArray;
			}
			return;
		}
		if(!clearCheck && action == MotionEvent.ACTION_DOWN) {
			// While pressed, show the previous state of the lumps
			List<Lump> list = lumpList;
			// A changed lump shows the image of its old state, and an unchanged one shows its
			// current image.
			for(int i = 0; i < list.size(); i++) {
				Lump lump = list.get(i);
				boolean lastLump = lastLumpArray[i];
				if(lump.isLump()) {
					if(lump.isLump() != lastLump) {
						canvas.drawBitmap(lumpOffBitmap[3], lump.getX() - lumpOffBitmap[3].getWidth() / 2,
								lump.getY() - lumpOffBitmap[3].getHeight() / 2, null);
					}
					else {
						canvas.drawBitmap(lumpOnBitmap[3], lump.getX() - lumpOnBitmap[3].getWidth() / 2,
								lump.getY() - lumpOnBitmap[3].getHeight() / 2, null);
					}
				}
				else if(lump.isLump() != lastLump) {
					canvas.drawBitmap(lumpOnBitmap[3], lump.getX() - lumpOnBitmap[3].getWidth() / 2,
							lump.getY() - lumpOnBitmap[3].getHeight() / 2, null);
				}
				else {
					canvas.drawBitmap(lumpOffBitmap[3], lump.getX() - lumpOffBitmap[3].getWidth() / 2,
							lump.getY() - lumpOffBitmap[3].getHeight() / 2, null);
				}
			}
		}
		else {
			// Clear animation: lumps grow with lumpIndex
			for(Lump lump: lumpList) {
				// Scaling by 0.1005 times (lumpIndex + 1) runs from about a tenth of full size at
				// index 0 to about full size at index 9; a new scaled bitmap is made for every
				// lump on every frame.
				Matrix matrix = new Matrix();
				matrix.setScale(0.1005F * (lumpIndex + 1), 0.1005F * (lumpIndex + 1));
				Bitmap clearLumpBitmap = Bitmap.createBitmap(lumpOnBitmap[3], 0, 0, lumpOnBitmap[3].getWidth(),
						lumpOnBitmap[3].getHeight(), matrix, true);
				canvas.drawBitmap(clearLumpBitmap, lump.getX() - clearLumpBitmap.getWidth() / 2,
						lump.getY() - clearLumpBitmap.getHeight() / 2, null);
			}
		}
	}

	private void drawPaintOverLayer(Canvas canvas) {
		if(!clearCheck) {
		  // This is not a copy, since regionPixels becomes the same array as procRegionPixels. On
		  // the first frame after a tap the highlight is wiped from both, so it vanishes as the
		  // lump animation starts.
		  regionPixels = procRegionPixels;
		  if(action == MotionEvent.ACTION_UP && lumpIndex == 0) {
			for (int i = 0; i < regionPixels.length; i++) {
				regionPixels[i] = REGION_OFF_COLOR;
			}
		  }
	      // Only the rows above the combined margin height are copied; the remaining rows of
	      // regionBitmap keep what they held.
	      regionBitmap.setPixels(regionPixels, 0, regionBitmap.getWidth(), 0, 0,
				 regionBitmap.getWidth(), regionBitmap.getHeight() - (QuestionFactory.HEIGHT_MARGIN + QuestionFactory.OUTER_BOTTOM_MARGIN));
		  canvas.drawBitmap(regionBitmap, 0, 0, null);
		}
		else {
			// After a clear, frame 0 wipes the overlay and draws the clear banner centred; later
			// frames leave the bitmap as frame 0 left it.
			if(lumpIndex == 0) {
			  for (int i = 0; i < regionPixels.length; i++) {
				regionPixels[i] = REGION_OFF_COLOR;
			  }
			  regionBitmap.setPixels(regionPixels, 0, regionBitmap.getWidth(),
					             0, 0, regionBitmap.getWidth(), regionBitmap.getHeight());
			  canvas.drawBitmap(regionBitmap, 0, 0, null);
			  
			  int x = (getWidth() / 2) - (infoClearBitmap.getWidth() / 2);
			  int y = (getHeight() / 2) - (infoClearBitmap.getHeight() / 2);
			  canvas.drawBitmap(infoClearBitmap, x, y, null);
			}
		}
	}

	/**
	 * Saves the current state; the lump states are packed into a bit value.<br>
	 */
	public SaveData saveSituation() {
	  SaveData saveData = new SaveData();
	  
	          // questionName must hold a decimal integer here, or parsing throws.
	          saveData.setStartLump(Integer.parseInt(questionName));
	       
	             // Packs the lumps with the first lump as the highest bit, the inverse of
	             // createProcLump. With 4 lumps and lumps 1 and 3 on, the value is 4 + 1 = 5.
	             int saveLump = 0;
		         for(int i = 0; i < lumpList.size();i++) {
		          Lump lump = lumpList.get(i);
			      if(lump.isLump()) {
					saveLump += (int)Math.pow(2.0,(lumpList.size() - i-1));
			      }
		         }
		     saveData.setSaveLump(saveLump);
		          saveData.setCount(counter);
		          saveData.setModeId(mode);
		          saveData.setStageNo(stage);
		          saveData.setSubStageNo(subStage);
		          saveData.setMin(minCount);
		          saveData.setPattern(pattern);
		return saveData;
	}
	
	public void setSituation(SaveData saveData) {
	  // Takes effect when the surface is next created, since init reads saveData; the counter is
	  // restored at once.
	  this.saveData = saveData;
	  this.counter = saveData.getCount();
	}
	
	public SaveData restartStage() {
	  // A save of the puzzle at its start: the current bits equal the start value and the count is
	  // 0, with the same minimum and image set.
	  SaveData saveData = new SaveData();
	           saveData.setStartLump(Integer.parseInt(questionName));
	           saveData.setSaveLump(Integer.parseInt(questionName));
	           saveData.setCount(0);
	           saveData.setModeId(mode);
	           saveData.setStageNo(stage);
	           saveData.setSubStageNo(subStage);
	           saveData.setMin(minCount);
	           saveData.setPattern(pattern);
	 return saveData;
	}
	
	/**
	 * Builds mapLumpAndRegion from the closed regions of the factory.<br>
	 */
	public void relationLumpAndRegion() {
		// Lump j lies in region i only when its point equals one of the region's points exactly,
		// with Point.equals comparing x and y. The rows follow the factory's lump order, which
		// calcMinimum pairs with lumpList by index.
		List<List<Point>> regionList = factory.getCloseRegionList();
		List<Point> lumpList = factory.getLumpDataList(false); 
		mapLumpAndRegion = new int[lumpList.size()][regionList.size()];

		for (int j = 0; j < lumpList.size(); j++) {
			Point point = lumpList.get(j);
			for (int i = 0; i < regionList.size(); i++) {
				boolean lumpInPoint = false;
				List<Point> closeRegion = regionList.get(i);
				for (int k = 0; k < closeRegion.size(); k++) {
					Point check = closeRegion.get(k);
					if (point.equals(check)) {
						lumpInPoint = true;
						break;
					}
				}
				if (lumpInPoint) {
					mapLumpAndRegion[j][i] = 1;
				}
			}
		}
	}

	/**
	 * Finds the fewest region taps that turn every lump on,<br>
	 * by trying every combination of closed regions.<br>
	 */
	public void calcMinimum() {
		List<List<Point>> regionList = factory.getCloseRegionList();
		// Enumerates all 2 to the power R combinations of the R closed regions. Combination k is k
		// in binary, padded to R digits, and digit j selects region j; with 3 regions, k 5 is
		// "101", selecting regions 0 and 2.
		int mitaseruRegion = regionList.size();
		int zentaiRegion = 1;
		for (int i = 0; i < mitaseruRegion; i++) {
			zentaiRegion = zentaiRegion * 2;
		}
		int[][] region2Comb = new int[zentaiRegion][];

		String cntStr = Integer.toBinaryString(zentaiRegion - 1);
		int cntKeta = cntStr.length();
		for (int i = 0; i < zentaiRegion; i++) {
			String binStr = Integer.toBinaryString(i);
			int binKeta = binStr.length();
			if (cntKeta > binKeta) {
				for (int j = 0; j < cntKeta - binKeta; j++) {
					binStr = "0" + binStr;
				}
			}
			int[] calcUse = new int[cntKeta];
			for (int j = 0; j < cntKeta; j++) {
				calcUse[j] = binStr.charAt(j) - '0';
			}
			region2Comb[i] = calcUse;
		}

		// 1 for each lump that still has to be toggled
		int[] toggleList = new int[lumpList.size()];
		for(int i = 0; i < lumpList.size(); i++) {
			Lump lump = lumpList.get(i);
			if(lump.isLump()) {
				toggleList[i] = 0;
			}
			else {
				toggleList[i] = 1;
			}
		}
		
		List<Integer> ansList = new ArrayList<Integer>();
		// Tapping a region twice cancels out. A combination therefore solves the puzzle when, for
		// every lump, the number of selected regions containing it is odd exactly where the lump
		// is off. An off lump in regions 0 and 2 is not solved by "101" (two taps) but is solved
		// by "100".
		for (int k = 0; k < region2Comb.length; k++) {
			boolean[] isSolved = new boolean[mapLumpAndRegion.length];
			for (int i = 0; i < mapLumpAndRegion.length; i++) {
				int calcResult = 0;

				for (int j = 0; j < region2Comb[k].length; j++) {
					calcResult += region2Comb[k][j] * mapLumpAndRegion[i][j];
				}
				if ((calcResult % 2) == toggleList[i]) {
					isSolved[i] = true;
				} else {
					isSolved[i] = false;
				}
			}
			boolean selected = true;
			for (boolean b : isSolved) {
				if (!b) {
					selected = false;
					break;
				}
			}
			if (selected) {
				ansList.add(k);
			}
		}

		// Takes the fewest selected regions among the solving combinations; if no combination
		// solves the puzzle, minCount stays at the region count.
		int minRegionCount = regionList.size();
		for (Integer i : ansList) {
			int[] comb = region2Comb[i];
			int count = 0;
			for (int j : comb) {
				count += j;
			}
			if (minRegionCount > count) {
				minRegionCount = count;
			}
		}

		minCount = minRegionCount;
	}
}
