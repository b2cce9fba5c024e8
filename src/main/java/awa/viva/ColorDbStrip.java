/*
 * Draws a horizontal dB meter with a 0 to 125 axis, six labelled ticks, and a thick gradient bar
 * that runs from the left margin to the value given to setData, clamped into range. onMeasure sets
 * the axis width and places the axis at half the height, with the bar at a quarter of the height.
 * The gradient is rebuilt only by setScreenWidth, using the width it is given. setData only stores
 * the value and does not redraw.
 */
package awa.viva;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorDbStrip extends View
{
    /**
     * Gives a 50 px margin at each side; the Y value is replaced in onMeasure by half the measured
     * height.
     */
    int colorDbStripXPoint = 50, colorDbStripYPoint = 60;
    int realScale;
    float data;

    Paint paintColorDbStrip = new Paint();
    Paint paintColorStripXY = new Paint();

    String[] colorStrip = {"0", "25", "50", "75", "100", "125dB"};
    Shader shader1;

    int screenWidth,stripLength;
    int colorsShader1[] = {Color.WHITE};
    int colorsShader2[] = {Color.WHITE, Color.BLUE};
    int colorsShader3[] = {Color.WHITE, Color.BLUE, Color.YELLOW};
    int colorsShader4[] = {Color.WHITE, Color.BLUE, Color.YELLOW, Color.GREEN};
    /**
     * With no positions passed, these eight colors are spread evenly along the gradient, so cyan
     * and red each fill two neighbouring stops.
     */
    int colorsShader5[] = {Color.WHITE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.CYAN, Color.BLUE, Color.RED, Color.RED};

    public ColorDbStrip(Context context) {
        super(context);
        // At construction screenWidth is still 0, so this gradient spans from x 50 to x -50 until
        // setScreenWidth is called with a real width.
        setScreenWidth(screenWidth);
    }

    public ColorDbStrip(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        setScreenWidth(screenWidth);
    }

    public ColorDbStrip(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        setScreenWidth(screenWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        colorDbStripYPoint = MeasureSpec.getSize(heightMeasureSpec) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paintColorDbStrip.setStyle(Paint.Style.FILL);
        paintColorDbStrip.setAntiAlias(true);
        paintColorDbStrip.setStrokeWidth(30);
        paintColorDbStrip.setShader(shader1);


        paintColorStripXY.setStyle(Paint.Style.FILL);
        paintColorStripXY.setStrokeWidth(1);
        paintColorStripXY.setAntiAlias(true);
        paintColorStripXY.setColor(Color.WHITE);
        paintColorStripXY.setTextSize(15);

        colorDbStrip(canvas);
    }

    private float XCoord(float data) //高图指针X坐标 为了当显示出错时恢复原坐标
    {

        // Each 25 dB covers one realScale step; for example, at width 550 realScale is 90, so 50
        // dB maps to x = 50 + 2 * 90 = 230.
        try {return (colorDbStripXPoint + (data / 25) * (float)realScale);}
        catch (Exception e)
        {}
        return (data);
    }

    public void setData(float data)
    {
        this.data = data;
    }

    public void setScreenWidth(int width)
    {
        this.screenWidth = width;
        // The gradient is horizontal from x 50 to width minus 50, and CLAMP repeats the end colors
        // beyond those points.
        shader1 = new LinearGradient(
                colorDbStripXPoint , 80,
                screenWidth - colorDbStripXPoint, 80,
                colorsShader5, null, Shader.TileMode.CLAMP);
    }

    public void colorDbStrip(Canvas canvas)
    {
        // Integer division drops up to 4 px, so at width 553 the step is 90 and the axis is 450 px
        // long, not 453.
        realScale = (screenWidth - colorDbStripXPoint * 2) / 5;
        stripLength = realScale * 5;

        canvas.drawLine(colorDbStripXPoint, colorDbStripYPoint, colorDbStripXPoint +stripLength,
                colorDbStripYPoint, paintColorStripXY);

        for (int loop = 0; loop < 6; loop++)
        {
            canvas.drawLine(colorDbStripXPoint + loop * realScale,
                    colorDbStripYPoint,
                    colorDbStripXPoint + loop * realScale,
                    colorDbStripYPoint+2, paintColorStripXY);

            // Each label is shifted 10 px left so it sits roughly centred under its tick, 15 px
            // below the axis.
            canvas.drawText(colorStrip[loop], colorDbStripXPoint + loop * realScale - 10,
                    colorDbStripYPoint + 15, paintColorStripXY);
        }

        if((data>=0)&&(data<=125))
            canvas.drawLine(colorDbStripXPoint,
                    colorDbStripYPoint/2,
                    XCoord(data),
                    colorDbStripYPoint/2,
                    paintColorDbStrip);
        else
        {
            // A negative value draws a zero-length bar at x 50; a NaN value fails both comparisons
            // and reaches the full 125 dB bar.
            if (data < 0)
            {
                canvas.drawLine(colorDbStripXPoint, colorDbStripYPoint / 2, XCoord(0), colorDbStripYPoint / 2, paintColorDbStrip);
            }
            else
            {
                canvas.drawLine(colorDbStripXPoint, colorDbStripYPoint / 2, XCoord(125f), colorDbStripYPoint / 2, paintColorDbStrip);
            }
        }
    }
}
