/*
 * Drawable that renders a text string, such as an icon-font glyph, scaled to fill a square of the
 * given size and centered on its outline. The constructor sets the bounds, then searches for the
 * largest text size whose outline fits. That search also records the outline bounds and centering
 * offsets that draw uses later.
 */
package com.quadatia.bobbinmanager.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextIconDrawable extends Drawable { 
	
    private Paint paint; 
    /**
     * Scratch paint for trial sizes, so paint only ever receives the final size.
     */
    private Paint measurePaint = new Paint(); 
    private String text; 
    
    private float offsetY; 
    private float offsetX; 
    
    Rect textBounds = new Rect(); 
    RectF pathBounds = new RectF(); 
    RectF bestBounds = new RectF(); 
    
    private Path textPath; 
    private Path bestPath; 
    
    public TextIconDrawable(String text, Typeface typeface, float size, int color) {
        paint = new Paint(); 
        paint.setColor(color); 
        paint.setTextAlign(Paint.Align.LEFT); 
        paint.setTypeface(typeface); 
        
        this.text = text; 
        
        this.textPath = new Path(); 
        bestPath = new Path(); 
        
        // The bounds must be set before fitTextSize, which reads them. The cast truncates, so a
        // size of 47.8 gives a 47 px square.
        setBounds(0, 0, (int)size, (int)size); 
        
        paint.setTextSize(fitTextSize(this.text, getBounds().width(), getBounds().height())); 
    } 
    
    /** 
     * Calculads un tamano de texto que se ajuste a los parametros que se establezcan. 
     * @param text Texto 
     * @param width Ancho 
     * @param height Alto 
     * @return Tamaño de texto. 
     */ 
    private float fitTextSize(String text, int width, int height) { 
        // textSize is the largest size known to fit and maxTextSize the smallest known not to.
        // Starting with a gap of 298 that halves each trial and stopping at 0.5, the loop runs
        // exactly ten trials.
        float textSize = 2;  
        float maxTextSize = 300; 
        float increment = 0.5f; 
        float middle; 
        float measuredWidth; 
        
        // A zero or negative width gives text size 0. A non-positive height makes every trial
        // fail, so the start value 2 is returned and the offsets and best bounds keep their
        // previous values.
        if (width <= 0) 
            return 0; 
        
        // Copies the typeface and alignment, so trial measurements match what the final paint will
        // draw.
        measurePaint.set(paint); 
        
        // binary search: textSize is the largest size known to fit
        while (maxTextSize - textSize > increment) { 
            middle = (maxTextSize + textSize) / 2; 
            measurePaint.setTextSize(middle); 
            
            measurePaint.getTextBounds(text, 0, text.length(), textBounds);
            // The outline is built with its baseline start at (0, 0), so its top is negative for
            // glyph parts above the baseline.
            measurePaint.getTextPath(text, 0, text.length(), 0, 0, textPath); 
            textPath.computeBounds(pathBounds, true); 
            
            measuredWidth = measurePaint.measureText(text); 
            
            // Width is tested by advance width and height by outline height. For a 48 px square,
            // the first trial is (300 + 2) / 2 = 151, and if that overflows the next is (151 + 2)
            // / 2 = 76.5.
            if (measuredWidth >= width || pathBounds.height() >= height) { 
                maxTextSize = middle; 
            } else { 
                // The offsets center the outline inside the square. They are stored only for sizes
                // that fit, so they always match the size that is returned.
                offsetY = (height - pathBounds.height()) /2; 
                offsetX = (width - pathBounds.width()) /2; 
                
                bestBounds.set(pathBounds); 
                bestPath.set(textPath); 
                textSize = middle; 
            } 
        } 
        
        return textSize; 
    } 
    
    
    @Override
    public void draw(Canvas canvas) { 
        // Shifts by the outline's top-left so the glyph, not the baseline, sits at the computed
        // offsets; the canvas is restored afterwards for whatever is drawn next.
        int saveCount = canvas.save();
        canvas.translate(-bestBounds.left, -bestBounds.top);
        // For example, if bestBounds.top is -30 and offsetY is 5, the canvas moves down 30 and the
        // baseline lands 35 below the bounds top, which puts the outline's top 5 below it.
        canvas.drawText(text, getBounds().left + offsetX, getBounds().top + offsetY, paint);
        canvas.restoreToCount(saveCount);
    } 
    
    @Override 
    public int getIntrinsicHeight() { 
        // Reports the square set in the constructor, or any bounds a caller sets later.
        return getBounds().height(); 
    } 
    
    @Override 
    public int getIntrinsicWidth() { 
        return getBounds().width(); 
    } 
    
    @Override 
    public void setAlpha(int alpha) { 
        
    } 
    
    @Override 
    public void setColorFilter(ColorFilter cf) { 
        
    } 
    
    @Override 
    public int getOpacity() { 
        return 0; 
    } 

}
