/*
 * Represents an SVG text element whose text may span several lines separated by newlines, drawn on
 * an Android Canvas at (posX, posY) with strokePaint. setText or appendText keeps lines in step
 * with text, and configure sets position, size and paint; initialize does both. Drawing, bounds
 * and serialization all use the same line spacing: 1.2 times the height of the whole text,
 * measured through measureLineSpacing. When a transform is set, it is applied to drawing and
 * bounds and written as a transform attribute.
 */
package net.soldavia.scribmasterlib.svglib.tree;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.IOException;

import net.soldavia.scribmasterlib.primitives.SMPaint;

import org.xmlpull.v1.XmlSerializer;

import converter.SVGConverter;

import shapes.SVGElement;

public class SVGText extends SVGElement
{
    /**
     * text stays null until setText or appendText runs, and lines is recomputed from it on every
     * change.
     */
    String       text = null;
    float        posX;
    float        posY;
    String[]     lines;
    /**
     * textBounds is a reused scratch rectangle that measureLineSpacing and computeBounds both
     * overwrite.
     */
    Rect         textBounds = new Rect();
    float        fontSize;

    @Override
    public RectF getBounds()
    {
        return computeBounds();
    }

    public SVGText()
    {
    }

    public void appendText(String s)
    {
        // The first call stores s as is, and later calls join with a newline, so appending "a"
        // then "b" gives "a\nb" and lines ["a", "b"].
        if (text == null)
            text = s;
        else
            text = text + "\n" + s;
        lines = text.split("\n");
    }

    @Override
    public void drawHighlight(Canvas canvas, Matrix totMat, float zoom)
    {

    }
    

    @Override public Object pathPoint(float l, float above, float len)
    {
        return null;
    }

    /**
     * The text argument only sets the spacing; the strings drawn come from lines, so with spacing
     * 24 the baselines fall at y, y+24 and y+48.
     */
    void drawLines(String text, float x, float y, Canvas canvas)
    {
        int lineSpacing = measureLineSpacing(text);
        int dy = 0;
        for (int i = 0; i < lines.length; i++)
        {
            String l = lines[i];
            canvas.drawText(l, x, y + dy, strokePaint);
            dy += lineSpacing;
        }
    }

    public int measureLineSpacing(String text)
    {
        // A result of 0 makes every line share one baseline in drawLines and adds no extra height
        // in computeBounds.
        if (text == null || this.strokePaint == null)
            return 0;
        strokePaint.getTextBounds(text, 0, text.length(), textBounds);
        // line height is 1.2 times the measured text height
        int lineSpacing = (int) (1.2f * textBounds.height());
        return lineSpacing;
    }

    public String[] getLines()
    {
        return lines;
    }

    public String getText()
    {
        return text;
    }

    public float getFontSize()
    {
        return fontSize;
    }

    @Override
    public Object clone()
    {
        // The clone shares this object's lines array, but gets its own Matrix and a new SMPaint
        // with fontSize applied again.
        SVGText obj = new SVGText();
        obj.text = text;
        obj.posX = posX;
        obj.posY = posY;
        obj.lines = lines;
        obj.transform = new Matrix(transform);
        obj.fontSize = fontSize;
        obj.strokePaint = new SMPaint(this.strokePaint);
        obj.strokePaint.setTextSize(fontSize);
        return obj;
    }

    public float getPosX()
    {
        return posX;
    }

    public float getPosY()
    {
        return posY;
    }

    public void configure(float posX, float posY,
            SMPaint p, float fontSize)
    {
        this.posX = posX;
        this.posY = posY;
        this.fontSize = fontSize;
        // p is stored itself, not copied, so the caller's paint is changed to width 1, fill style,
        // fontSize and sans-serif.
        this.strokePaint = p;
        p.setStrokeWidth(1f);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setTextSize(fontSize);
        strokePaint.setTypeface(Typeface.SANS_SERIF);

    }

    public void setText(String s)
    {
        text = s;
        // String.split drops trailing empty strings, so "a\n" gives one line, ["a"].
        lines = s.split("\n");
    }

    public void initialize(String text, float posX, float posY,
            SMPaint p, float fontSize)
    {
        setText(text);
        configure(posX, posY, p, fontSize);
    }

    @Override
    public Object interpolate(Object object, float ratio, float factor,
            float pointWidth, float pointDepth, float pointOffset)
    {
        return null;
    }

    @Override
    public RectF computeBounds()
    {
        Rect rect = new Rect();
        for (String s : lines)
        {
            strokePaint.getTextBounds(s, 0, s.length(), textBounds);
            rect.union(textBounds);
        }
        // Spacing is measured on the whole text, as in drawLines. A height of 20 gives spacing 24,
        // and three lines push the bottom down by 48.
        int lineSpacing = measureLineSpacing(text);
        int deltaBottom = lineSpacing * (lines.length - 1);
        rect.bottom = rect.bottom + deltaBottom;
        // Text bounds are relative to the baseline origin, so adding posX and posY moves the box
        // into place while padding it by 2.5 on the sides and top and by 5.5 at the bottom.
        rect.left += (posX - 2.5f);
        rect.right += (posX + 2.5f);
        rect.top += (posY - 2.5f);
        rect.bottom += (posY + 5.5f);
        RectF r = new RectF(rect);
        // The padded box is mapped through the transform, so the result is the axis-aligned box in
        // the parent's coordinates.
        if(transform!=null)
            transform.mapRect(r);
        return r;
    }


    @Override
    public void draw(Canvas canvas, boolean animation, boolean alwaysScaled)
    {
        // The canvas is saved and restored only when a transform exists, so its state is the same
        // after the draw.
        if (transform != null)
        {
            canvas.save();
            canvas.concat(transform);
        }
        drawLines(text, posX, posY, canvas);
        if (transform != null)
            canvas.restore();
    }
    
    @Override
    public void serialize(XmlSerializer s, boolean fthumanreadable) throws IOException
    {
        // When there is no text, no text tag is written at all, not even an empty one.
        if(text==null||text.length()==0)
            return;
        
        s.startTag("", "text");

        try
        {
            if (transform != null)
                s.attribute("", "transform", SVGConverter.matrixToString(getTransform()));

            s.attribute("", "x", Float.toString(posX));
            s.attribute("", "y", Float.toString(posY));

            s.attribute("", "font-family", "sans-serif");
            // The font size is truncated, so 12.7 is written as "12".
            s.attribute("", "font-size",
                    Integer.toString((int) fontSize));
            s.attribute("", "style", strokePaint.getSVGFillStyle());
            int lineSpacing = measureLineSpacing(text);
            int offset = 0;
            // Each tspan resets x to posX, and every line after the first moves down by dy =
            // lineSpacing, matching drawLines. A single line is written as plain text content.
            if (lines.length > 1)
                for (String l : lines)
                {
                    s.startTag("", "tspan");
                    s.attribute("", "x", Float.toString(posX));
                    if (offset > 0)
                        s.attribute("", "dy", Integer.toString(lineSpacing));
                    s.text(l);
                    s.endTag("", "tspan");
                    offset++;
                }
            else
                s.text(text);
        } finally
        {
            // The finally block writes the end tag even when writing an attribute or a tspan
            // throws.
            s.endTag("", "text");
        }
    }
    
}
