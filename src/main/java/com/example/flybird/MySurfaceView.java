/*
 * Runs a falling-obstacle game on a SurfaceView with its own thread. Once the surface exists, the
 * thread repeats these steps: turn the tilt reading into a horizontal speed, move the player's
 * bird, test it against four falling sprites, then draw the scrolling background, the score and
 * the sprites. Each sprite that falls past the bottom returns to the top and adds 10 to the score,
 * and a hit plays a sound and exits the process. The activity writes dataX and dataY from the
 * accelerometer and touch events write the bird's position, while the game thread reads both.
 */
package com.example.flybird;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

	private SurfaceHolder sfh;
	private Paint paint;
	private Canvas canvas;
	/**
	 * Set on the UI thread in the surface callbacks and read by the game thread on each loop, so
	 * it is volatile; clearing it ends run().
	 */
	private volatile boolean flag;
	private Thread th;
	private Bitmap background,background2;
	/**
	 * Factors that stretch the background bitmap to the screen size; initBitmap sets them.
	 */
	private float scalex, scaley;
	private float screen_width, screen_height;

	/**
	 * Top edges of the two background copies in unscaled bitmap coordinates; they stay one bitmap
	 * height apart, so one copy fills the gap the other leaves.
	 */
	private float bg_y, bg_y2;
	public int count;
	private Bitmap plane;
	private Bitmap bd1,bd2,bd3,bd4;
	private int x,y,x1,y1,x2,y2,x3,y3,x4,y4;
	/**
	 * Latest accelerometer readings from the activity's sensor listener; only dataX is read, by
	 * setSpeed.
	 */
	float dataX, dataY;
	private int speedX, speedY;
	private boolean isCollsion;
	
	private MediaPlayer player1;
    private MainActivity activity;
    
    /**
     * Hit box sizes in screen pixels: w1/h1 for every falling sprite, w2/h2 for the player's bird.
     */
    private int w1 = 30;
	private int h1 = 35;
	private int w2 = 30;
	private int h2 = 35;
	
	public MySurfaceView(Context context) {
		super(context);
		sfh = getHolder();   
        sfh.addCallback(this);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        setFocusable(true);
        
        player1 = MediaPlayer.create(context, R.raw.explosion);
        activity = (MainActivity)context;
        
		paint.setAntiAlias(true);
		plane = BitmapFactory.decodeResource(this.getResources(), R.drawable.mybird);
        bd1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.bd1);
        bd2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.bd1);
        bd3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.bd1);
        bd4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.bd1);
        // Fixed start points of the four falling sprites.
        x1 = 50;
        y1 = 150;
        x2 = 130;
        y2 = 50;
        x3=80;
        y3=230;
        x4=230;
        y4=300;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The sizes are read here because the view has no size until its surface is laid out; the
		// bird starts centred horizontally and 400 px below the centre.
		screen_width = getWidth();  
        screen_height = getHeight(); 
        x = this.getWidth() / 2 - plane.getWidth() / 2;
        y = this.getHeight() / 2 - plane.getHeight() / 2 + 400;
        initBitmap();
        // The flag is set before the thread starts, or run() would read false and return at once.
        flag = true;
        th = new Thread(this);
        th.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the game loop and closes the activity, so losing the surface ends the game.
		flag = false;
        activity.finish();
	}
	public void initBitmap() {
		background = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bg_02);
        background2 = BitmapFactory.decodeResource(this.getResources(),
        		R.drawable.bg_02);
		scalex = screen_width / background.getWidth(); 
        scaley = screen_height / background.getHeight();
        bg_y = 0; 
        // The second copy starts one screen height above the first; after the first frame myDraw
        // keeps the gap at one bitmap height.
        bg_y2 = bg_y - screen_height;  
	}
	public void myDraw() { 
        try {
            canvas = sfh.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                canvas.save();
                // Only the background and the score are scaled; the sprites drawn after restore()
                // use screen pixels.
                canvas.scale(scalex, scaley, 0, 0);
                canvas.drawBitmap(background, 0, bg_y, paint);
                canvas.drawBitmap(background2, 0, bg_y2, paint); 
                paint.setColor(Color.rgb(235, 0, 1));
                paint.setTextSize(35);
                canvas.drawText("分数:" + String.valueOf(count), 30, 40, paint);
                canvas.restore(); 
                // The lower copy moves 10 down and the other is placed right above it; once the
                // lower one's top reaches the bitmap height, it jumps above the other. With a
                // height of 800, bg_y reaches 800 while bg_y2 is 0, so bg_y becomes -800, and on
                // the next frame bg_y2 is 10 and bg_y is -790.
                if (bg_y > bg_y2) { 
                    bg_y += 10;
                    bg_y2 = bg_y - background.getHeight();
                } else { 
                    bg_y2 += 10;
                    bg_y = bg_y2 - background.getHeight();
                }
                if (bg_y >= background.getHeight()) {
                    bg_y = bg_y2 - background.getHeight();
                } else if (bg_y2 >= background.getHeight()) {
                    bg_y2 = bg_y - background.getHeight();
                }
                // A hit plays the explosion, waits 500 ms so it can be heard, then ends the whole
                // process.
                if (isCollsion) {
                    player1.start();
                    Thread.sleep(500);
                    System.exit(0);

                }
                // Each bird method moves one sprite down and then lets replace() recycle a sprite
                // that is past the bottom.
                if (y1 > 0) {
                    bird1();
                }
                if (y2 > 0) {
                    bird2();
                }
                if (y3 > 0) {
                    bird3();
                }
                if (y4 > 0) {
                    bird4();
                }
                canvas.drawBitmap(bd1, x1, y1, paint);
                canvas.drawBitmap(bd2, x2, y2, paint);
                canvas.drawBitmap(bd3, x3, y3, paint);
                canvas.drawBitmap(bd4, x4, y4, paint);
                canvas.drawBitmap(plane, x, y, paint);

                canvas.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The canvas is posted even when drawing threw, so a failed frame still releases the
            // surface lock.
            if (canvas != null)
                sfh.unlockCanvasAndPost(canvas);
        }
    }
	  @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Moves the bird to the touch point and checks for collisions at once; the game
	        // thread's next move() sets y back to 700.
	        x = (int) event.getX();
	        y= (int) event.getY();
	        if (isCollsionWithRect(x1, y1, w1, h1, x, y, w2, h2)) {
	            isCollsion = true;
	        } else if (isCollsionWithRect1(x2, y2, w1, h1, x, y, w2, h2)) {
	            isCollsion = true;
	        } else if (isCollsionWithRect2(x3, y3, w1, h1, x, y, w2, h2)) {
	            isCollsion = true;
	        } else if (isCollsionWithRect3(x4, y4, w1, h1, x, y, w2, h2)) {
	            isCollsion = true;
	        } else {
	            isCollsion = false;
	        }

	        return true;
	    }
	  private boolean isCollsionWithRect(int x1, int y1, int w1, int h1, int x2, int y2,
              int w2, int h2) {
		  // Returns false when the rectangles are apart on either axis and true otherwise; edges
		  // that only touch count as apart. Example: a sprite at x1=50 with w1=30 spans 50 to 80,
		  // so a bird at x2=80 meets the second test (50<=80 and 80<=80) and gives no hit.
		  if (x1 >= x2 && x1 >= x2 + w2 || x1 <= x2 && x1 + w1 <= x2
	                    || y1 >= y2 && y1 >= y2 + h2 || y1 <= y2 && y1 + h1 <= y2) {
	            return false;
	        } else {
	            return true;
	        }
	    }

	    /**
	     * Same overlap test as isCollsionWithRect, applied to the second sprite.
	     */
	    private boolean isCollsionWithRect1(int x1, int y1, int w1, int h1, int x2, int y2,
	                                       int w2, int h2) {
	        if (x1 >= x2 && x1 >= x2 + w2 || x1 <= x2 && x1 + w1 <= x2
	                || y1 >= y2 && y1 >= y2 + h2 || y1 <= y2 && y1 + h1 <= y2) {
	            return false;
	        } else {
	            return true;
	        }
	    }

	    /**
	     * Same overlap test, applied to the third sprite.
	     */
	    private boolean isCollsionWithRect2(int x1, int y1, int w1, int h1, int x2, int y2,
	                                       int w2, int h2) {
	        if (x1 >= x2 && x1 >= x2 + w2 || x1 <= x2 && x1 + w1 <= x2
	                || y1 >= y2 && y1 >= y2 + h2 || y1 <= y2 && y1 + h1 <= y2) {
	            return false;
	        } else {
	            return true;
	        }
	    }

	    /**
	     * Same overlap test, applied to the fourth sprite.
	     */
	    private boolean isCollsionWithRect3(int x1, int y1, int w1, int h1, int x2, int y2,
	                                       int w2, int h2) {
	        if (x1 >= x2 && x1 >= x2 + w2 || x1 <= x2 && x1 + w1 <= x2
	                || y1 >= y2 && y1 >= y2 + h2 || y1 <= y2 && y1 + h1 <= y2) {
	            return false;
	        } else {
	            return true;
	        }
	    }
	    private void replace() {
            // Recycles at most one sprite per call, the first in order 1 to 4 whose top is below
            // the view; that sprite goes back to y=10 and the score grows by 10.
            if (y1 > getHeight()) {
                y1 = 10;
                count=count+10;
                canvas.drawBitmap(bd1, x1, y1, paint);

            } else if (y2 > getHeight()) {
                y2 = 10;
                count=count+10;
                canvas.drawBitmap(bd2, x2, y2, paint);

            } else if (y3 > getHeight()) {
                y3 = 10;
                count=count+10;
                canvas.drawBitmap(bd3, x3, y3, paint);
            } else if (y4 > getHeight()) {
                y4 = 10;
                count=count+10;
                canvas.drawBitmap(bd4, x4, y4, paint);
            }
        }

//        禽兽下落(第一只禽兽)
	    private void bird1(){
	    	// Each sprite falls a fixed number of pixels per frame: 20 here, then 1, 18 and 21 for
	    	// the other three.
	    	y1 += 20;
	    	replace();
	    }
//	    禽兽下落(第二只禽兽)
	    private void bird2(){
	    	y2 += 1;
	    	replace();
	    }
//	    禽兽下落(第三只禽兽)
	    private void bird3(){
	    	y3 += 18;
	    	replace();
	    }
//	    禽兽下落(第四只禽兽)
	    private void bird4(){
	    	y4 += 21;
	    	replace();
	    }
	  //重力感应 小鸟移动	    
	    /*
         * dataX<0 往右移动
         * dataX>0 往左移动
         * dataX<-1 或者dataX>1 加速加大
         */ 
	    private void setSpeed() {
            // Tilt magnitude above 0.5 up to 1 gives a step of 5 px, and above 1 up to 2 gives 10
            // px, with the sign reversed. Readings beyond ±2 leave speedX unchanged. Example:
            // dataX=-1.5 gives 10, and dataX=3 keeps the previous value.
            if (dataX < -0.5 && dataX >= -1) {
                speedX = 5;
            } else if (dataX < -1 && dataX >= -2) {
                speedX = 10;
            }
            if (dataX > 0.5 && dataX <= 1) {
                speedX = -5;
            } else if (dataX > 1 && dataX <= 2) {
                speedX = -10;
            } else if (dataX >= -0.5 && dataX <= 0.5) {
                speedX = 0;
            }
	    }
	    private void move() {
	    	// With x at 20 or less, x is first set past the right edge, and the next test then
	    	// turns that into 55; x at width-60 or more also becomes 55.
	    	if (x <= 20) {
	    		x = this.getWidth() + 10;
	    	}
	    	if(x >= this.getWidth() -60){
	    		x = 55;
	    	}
	    	// The step is applied only when x is at least speedX and leaves room on the right for
	    	// the bird plus one step.
	    	if (x >= speedX
					&& x <= this.getWidth() - plane.getWidth() - speedX
					&& x < this.getWidth() - 13 && x >= 0) { 
	    		x += speedX;
			}
	    	// One side of this test is true for any int, so y is set to 700 on every frame and the
	    	// bird moves only sideways.
	    	if (y >= 0 || y <= 700) {
	    		y = 700;
			}

        }

        private void logic(){

        }
	    
	@Override
	public void run() {
		 // Each frame sets the speed from tilt, moves the bird, tests for collisions and then
		 // draws. The sleep pads each frame out to about 50 ms.
		 while (flag) {
		           long start = System.currentTimeMillis();
				setSpeed();
				move();
				if (isCollsionWithRect(x1, y1, w1, h1, x, y, w2, h2)) {
		            isCollsion = true;
		        } else if (isCollsionWithRect1(x2, y2, w1, h1, x, y, w2, h2)) {
		            isCollsion = true;
		        }else if(isCollsionWithRect2(x3, y3, w1, h1, x, y, w2, h2)){
		        	isCollsion=true;
		        }else if(isCollsionWithRect3(x4, y4, w1, h1, x, y, w2, h2)) {
					isCollsion = true;
				}else {
		            isCollsion = false;
		        }
				 myDraw();
		        logic();
		            long end = System.currentTimeMillis();
		            if (end - start < 50) {
		                try {
		                    Thread.sleep(50 - (end - start));
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }
		            }
		        }
		// Frees the explosion player once the loop has ended after surfaceDestroyed.
		player1.release();
		
	}

}
