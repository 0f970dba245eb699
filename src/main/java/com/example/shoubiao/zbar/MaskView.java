/*
 * Draws a dimmed overlay with a clear square viewfinder on a transparent surface, from a
 * background thread that repaints about every 10 ms. surfaceCreated starts that thread (building a
 * new one when the old one has already run), and surfaceDestroyed clears its run flag and joins
 * it. Each frame clears the surface, shades the whole frame half-black and centres a square
 * window. It then erases that window and draws green corner brackets, a moving green scan line and
 * two lines of text above it.
 */
package com.example.shoubiao.zbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.shoubiao.R;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public class MaskView extends SurfaceView implements SurfaceHolder.Callback { 

    private static final int TEXT_PADDING_TOP = 80;
    private static final int TEXT_PADDING_TOP2 = 40;
    private static final int OPAQUE = 0xFF;
    private final int resultPointColor;

    private SurfaceHolder holder;
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;
    private MyThread myThread; 
    private float density;
    private double screenWidth;

    public MaskView(Context context) { 
        super(context); 
        holder = getHolder(); 
        // A transparent pixel format lets whatever lies beneath the view show through the cleared
        // window.
        holder.setFormat(PixelFormat.TRANSPARENT); 
        holder.addCallback(this); 
        myThread = new MyThread(holder);
        resultPointColor = getResources().getColor(R.color.possible_result_points);
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        possibleResultPoints = new HashSet(5);
    } 

    @Override 
    public void surfaceChanged(SurfaceHolder holder, int format, 
            int width, int height) { 
    } 

    @Override 
    public void surfaceCreated(SurfaceHolder holder) { 
        // A finished thread cannot be started again, so a recreated surface needs a new one
        if (myThread.getState() != Thread.State.NEW) {
            myThread = new MyThread(this.holder);
        }
        myThread.isRun = true; 
        myThread.start(); 
    } 

    @Override 
    public void surfaceDestroyed(SurfaceHolder holder) { 
        // Stops the loop and waits for the thread to leave, so it draws no more on this surface.
        myThread.isRun = false; 
        try {
            myThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    } 

    class MyThread extends Thread 
    { 
        private static final int TEXT_SIZE = 24;
        private SurfaceHolder holder; 

        /**
         * This flag is volatile because the UI thread writes it in the surface callbacks while
         * this thread reads it in its loop.
         */
        public volatile boolean isRun; 
        /**
         * This is the y coordinate of the scan line, and it persists across frames so the line
         * moves down by 5 px each repaint.
         */
        int pos=0;

        public MyThread(SurfaceHolder holder) 
        { 
            this.holder = holder; 
            isRun = true; 
        } 

        @Override 
        public void run() 
        { 
            while (isRun) 
            {
                Canvas c = null; 
                try 
                { 
                    // Locking and drawing happen under the holder's monitor, so only one thread at
                    // a time draws to this surface.
                    synchronized (holder) 
                    { 
                        c = holder.lockCanvas(); 
                        if(c != null)
                        {
                            // The clear is needed because each locked canvas may still hold old
                            // pixels, which would stack the half-alpha shade frame after frame.
                            c.drawColor(Color.TRANSPARENT,  Mode.CLEAR);
                            Paint p = new Paint(); 
                            p.setColor( Color.BLACK);
                            p.setAlpha(128);

                            Rect r = holder.getSurfaceFrame();
                            c.drawRect(r, p); 
                            // The square side is the shorter dimension minus 200. For example, on
                            // a 1080x1920 frame the side is 880, left is (1080-880)/2 = 100 and
                            // top is (1920-880)/2 = 520. Frames shorter than 200 px would give a
                            // negative side.
                            int width = Math.min( r.right - r.left,  r.bottom - r.top ) - 200;
                            Rect f = new Rect();
                            f.left  = ( r.right - r.left - width ) / 2;
                            f.top  = ( r.bottom - r.top - width ) / 2;
                            f.right = f.left + width;
                            f.bottom  = f.top + width;
                            drawScanArea(c, p, f);
                        }
                    } 
                } catch (Exception e) 
                { 
                    e.printStackTrace(); 
                } 
                finally 
                { 
                    // The canvas is posted only if lockCanvas returned one, which also covers
                    // frames that failed part-way through drawing.
                    if (c != null) 
                    { 
                        holder.unlockCanvasAndPost(c); 
                    } 
                } 

                try 
                { 
                    // The pause limits the repaint rate and sets the scan-line speed.
                    Thread.sleep( 10 ); 
                } catch (InterruptedException e) 
                { 
                    e.printStackTrace(); 
                } 
            } 
        }

        private void drawScanArea(Canvas c, Paint p, Rect f) {
            Paint textPaint = new Paint(); 
            textPaint.setAntiAlias(true); 
            textPaint.setTypeface(Typeface.SANS_SERIF); 
            textPaint.setTextAlign(Paint.Align.CENTER); 
            textPaint.setColor(Color.WHITE); 
            textPaint.setTextSize(50);
            int text_left = ( f.left + f.right ) / 2;
            int text_top = f.top;
            String drawString = getResources().getString(R.string.scan_text);
            String drawString2 = getResources().getString(R.string.scan_text2);

            // Both strings are centred on the window's midline, with their baselines 140 and 80 px
            // above its top edge.
            c.drawText(drawString, (float)text_left, (float)text_top - 140 , textPaint);
            c.drawText(drawString2, (float)text_left, (float)text_top - TEXT_PADDING_TOP , textPaint);
            //画取景器框
            c.clipRect(f);
            c.drawColor(Color.TRANSPARENT,  Mode.CLEAR);

            p.setColor(Color.GREEN);
            int line_len = 30;
            int bold = 5;
            // Each corner gets a horizontal bar 30x5 and a vertical bar 5x30, forming an L flush
            // with the window edge.
            c.drawRect( f.left, f.top, f.left + line_len, f.top + bold, p);
            c.drawRect( f.left ,f.top, f.left + bold,f.top + line_len, p);
            c.drawRect( f.right - line_len, f.top, f.right, f.top + bold, p);
            c.drawRect( f.right - bold, f.top, f.right, f.top + line_len, p);
            c.drawRect( f.left, f.bottom - bold,  f.left + line_len,  f.bottom, p);
            c.drawRect( f.left, f.bottom - line_len,  f.left + bold,  f.bottom, p);
            c.drawRect( f.right - line_len, f.bottom - bold,  f.right,  f.bottom, p);
            c.drawRect( f.right - bold, f.bottom - line_len,  f.right,  f.bottom, p);

            {
                // The start value of 0 and any position past the bottom both reset the line to the
                // top edge, so the line sweeps down and wraps.
                if( pos < f.top || pos> f.bottom  )
                    pos = f.top;
                else
                    pos += 5;
                c.drawRect(f.left, pos, f.right, pos+5, p);
            }
            return;
        }

    } 

}
