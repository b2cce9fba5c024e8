/*
 * Renders a spectrum chart on an Android view, either as bars over transform bins in the xAxisMin
 * to xAxisMax frequency range or as bars for 11, 31, 61 or 121 fractional-octave bands, chosen by
 * ShareData.graphModel on each onDraw. Callers push the spectrum and the A, C and Z levels through
 * setData, the transform size and sample rate through setLine and setSamplingF, and a touch
 * position through setMoveLine, while onMeasure sizes the plot area through SetAxis. Every draw
 * pass also updates the static peak-hold and low-hold arrays shared by all instances and appends
 * points to one of three kept curves while ShareData.isKeepDown is set. It also snaps the touch
 * line onto a drawn bar so the getMoveLine getters report that bar's frequency, value and held
 * levels. getMaxInData then searches the recorded values for the largest one and converts its
 * position to Hz.
 */
package awa.viva;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Each instance keeps its own layout, kept curves and touch-line readouts, while the colors, axis
 * limits and hold arrays are static and therefore shared by every chart.
 */
public class DisplayChart extends View {
    /**
     * line is the transform length and samplingF the sample rate; displayHistogram divides them
     * into the Hz width of one bin, so both need values before the first FFT-mode draw. Example:
     * 48000 / 8192 gives about 5.86 Hz per bin.
     */
    private float line, samplingF;
    /**
     * Pixel layout: XPoint, YPoint is the plot origin at the lower left, XLength and YLength the
     * plot size, XScale and YScale the pixel distance between ticks. SetAxis replaces the position
     * and size, and the axis setters and octave routines replace the scales before use.
     */
    private int XPoint = 40, YPoint = 260, XScale = 55, YScale = 40, XLength = 380, YLength = 240;
    /**
     * Spectrum values read by every drawing mode; setData replaces this reference with the
     * caller's array, so the initial buffer serves only until then.
     */
    private float[] Data = new float[65536];
    /**
     * Pixel x of the vertical touch line; setMoveLine moves it and the drawing loops snap it onto
     * the x of a drawn bar.
     */
    private int moveLineX = 100;
    /**
     * Colors for the paints, read again in every onDraw so a change shows on the next redraw. Only
     * the background has an explicit default; the others start at 0, which Android treats as fully
     * transparent.
     */
    static int paintWordColor, paintDataColor, paintXYColor, paintWeightColor, paintBackgroundColor = Color.BLACK , paintTouchLineColor;
    /**
     * Value ranges of both axes, static and public so every chart draws the same window; the
     * octave modes use only the y range.
     */
    static public int xAxisMax = 20000, xAxisMin = 20, yAxisMax = 100, yAxisMin = 0;
    /**
     * Paints are created once with the view and reconfigured at the top of each onDraw.
     */
    Paint paintWord = new Paint(), paintData = new Paint(), paintXY = new Paint(),  paintTouchLine = new Paint(), paintWeight = new Paint(), paintKeep1 = new Paint(), paintKeep2 = new Paint(), paintKeep3 = new Paint(), paintMinHistogram = new Paint(), paintMaxHistogram = new Paint(), paintBackground = new Paint();
    /**
     * Labels for the six ticks of each FFT-mode axis, rebuilt on every call of setXAxis and
     * setYAxis.
     */
    private String[] wordX = new String[6], wordY = new String[6];
    /**
     * xCoordinate and yCoordinate hold the pixel position of the bar being drawn; xSpace and
     * ySpace are the data units between two ticks, used by XCoord, YCoord and ARCYcoord.
     */
    private float xCoordinate, yCoordinate, xSpace, ySpace;
    /**
     * Hz per transform bin, recomputed from samplingF / line by displayHistogram and
     * bigValueInterfaceMaxKeep.
     */
    float binWidth;
    /**
     * max_min is the single result array that getMaxMin fills and returns, so maxMinData refers to
     * that same storage after the first call. dataSpace holds the bins of one pixel column, so a
     * group may hold at most 1024 bins.
     */
    private float[] max_min = new float[3], dataSpace = new float[1024], maxMinData = new float[3];
    /**
     * Up to three kept curves, each a list of pixel points captured during one draw pass, with
     * room for 24000 points per curve.
     */
    private float[] keepX1 = new float[24000], keepX2 = new float[24000], keepX3 = new float[24000], keepY1 = new float[24000], keepY2 = new float[24000], keepY3 = new float[24000];
    private int n1 = 0, n2 = 0, n3 = 0; // number of kept points in each keep array
    /**
     * Weighting label drawn at the top left; onMeasure sets it to dB through SetAxis.
     */
    private String yWeight;
    /**
     * Peak-hold and low-hold levels stored as screen y, indexed by pixel column, transform bin or
     * band depending on the mode. A smaller y is a higher level, so the max array keeps the
     * smallest y seen and the min array the largest. initMaxMinHistogram resets both.
     */
    static float[] maxHistogramY = new float[24000];
    static float[] minHistogramY = new float[24000];
    /**
     * Largest value drawn at each column or bin index and the transform bin it came from;
     * getMaxInData searches the first and converts the matching entry of the second to Hz. An
     * entry changes only when its value is above the y minimum, so otherwise it keeps its last
     * such value.
     */
    private float[] maxMinKeepArray = new float[24000];
    private float[] maxMinKeepAtNum = new float[24000];
    /**
     * Precomputed x-axis labels for each band of the four octave modes, filled by the
     * constructors.
     */
    private String[] Oct3WordX = new String[31], Oct1WordX = new String[11], Oct6WordX = new String[61], Oct12WordX = new String[121];
    /**
     * Readouts for the bar under the touch line, filled during drawing: value, frequency in Hz,
     * and the held maximum and minimum converted back from screen y.
     */
    private float moveLineData, moveLineHz, moveLineDataMax, moveLineDataMin;
    /**
     * A, C and Z levels drawn as the three bars right of the plot by displaySecondHistogram.
     */
    private float weightAData = 0, weightCData = 0, weightZData = 0;
    float[] maxInArrayResult;//max result (1 frequency in Hz; 2 max value in histogram; 3 min value in histogram)
    /**
     * Helper whose getMaxInArray performs the search in getMaxInData.
     */
    Calculate calculate = new Calculate();

    /**
     * Turns each octave band center into a label: values of 1000 or more are divided by 1000 and
     * marked k, smaller ones are used as they are. The other two constructors build the same four
     * tables.
     */
    public DisplayChart(Context context) {
        super(context);
        // Clears the View flag that lets a view skip drawing, so onDraw runs for this chart.
        setWillNotDraw(false);

        for(int i = 0; i < 31; i++) {
            if (ShareData.Oct3XCoordinate[i] >= 1000)
                Oct3WordX[i] = (ShareData.Oct3XCoordinate[i] / 1000) + "k";
            else
                Oct3WordX[i] = ShareData.Oct3XCoordinate[i] + "";
        }

        for(int i = 0; i < 11; i++) {
            if (ShareData.Oct1XCoordinate[i] >= 1000)
                Oct1WordX[i] = (ShareData.Oct1XCoordinate[i] / 1000) + "k";
            else
                Oct1WordX[i] = ShareData.Oct1XCoordinate[i] + "";
        }

        for(int i = 0; i < 61; i++) {
            if (ShareData.Oct6XCoordinate[i] >= 1000)
                Oct6WordX[i] = (ShareData.Oct6XCoordinate[i] / 1000) + "k";
            else
                Oct6WordX[i] = ShareData.Oct6XCoordinate[i] + "";
        }

        for(int i = 0; i < 121; i++) {
            if (ShareData.Oct12XCoordinate[i] >= 1000)
                Oct12WordX[i] = (ShareData.Oct12XCoordinate[i] / 1000) + "k";
            else
                Oct12WordX[i] = ShareData.Oct12XCoordinate[i] + "";
        }

    }

    /**
     * Constructor used when the chart is inflated from a layout; it fills the same label tables as
     * the others.
     */
    public DisplayChart(Context context, AttributeSet attr) {
        super(context, attr);
        setWillNotDraw(false);

        for(int i = 0; i < 31; i++) {
            if (ShareData.Oct3XCoordinate[i] >= 1000)
                Oct3WordX[i] = (ShareData.Oct3XCoordinate[i] / 1000) + "k";
            else
                Oct3WordX[i] = ShareData.Oct3XCoordinate[i] + "";
        }

        for(int i = 0; i < 11; i++) {
            if (ShareData.Oct1XCoordinate[i] >= 1000)
                Oct1WordX[i] = (ShareData.Oct1XCoordinate[i] / 1000) + "k";
            else
                Oct1WordX[i] = ShareData.Oct1XCoordinate[i] + "";
        }

        for(int i = 0; i < 61; i++) {
            if (ShareData.Oct6XCoordinate[i] >= 1000)
                Oct6WordX[i] = (ShareData.Oct6XCoordinate[i] / 1000) + "k";
            else
                Oct6WordX[i] = ShareData.Oct6XCoordinate[i] + "";
        }

        for(int i = 0; i < 121; i++) {
            if (ShareData.Oct12XCoordinate[i] >= 1000)
                Oct12WordX[i] = (ShareData.Oct12XCoordinate[i] / 1000) + "k";
            else
                Oct12WordX[i] = ShareData.Oct12XCoordinate[i] + "";
        }

    }

    /**
     * Constructor with a default style; it performs the same label setup as the other two.
     */
    public DisplayChart(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setWillNotDraw(false);

        for(int i = 0; i < 31; i++) {
            if (ShareData.Oct3XCoordinate[i] >= 1000)
                Oct3WordX[i] = (ShareData.Oct3XCoordinate[i] / 1000) + "k";
            else
                Oct3WordX[i] = ShareData.Oct3XCoordinate[i] + "";
        }

        for(int i = 0; i < 11; i++) {
            if (ShareData.Oct1XCoordinate[i] >= 1000)
                Oct1WordX[i] = (ShareData.Oct1XCoordinate[i] / 1000) + "k";
            else
                Oct1WordX[i] = ShareData.Oct1XCoordinate[i] + "";
        }

        for(int i = 0; i < 61; i++) {
            if (ShareData.Oct6XCoordinate[i] >= 1000)
                Oct6WordX[i] = (ShareData.Oct6XCoordinate[i] / 1000) + "k";
            else
                Oct6WordX[i] = ShareData.Oct6XCoordinate[i] + "";
        }

        for(int i = 0; i < 121; i++) {
            if (ShareData.Oct12XCoordinate[i] >= 1000)
                Oct12WordX[i] = (ShareData.Oct12XCoordinate[i] / 1000) + "k";
            else
                Oct12WordX[i] = ShareData.Oct12XCoordinate[i] + "";
        }

    }

    /**
     * Takes the size granted by the parent and derives the plot area from it on every measure
     * pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Passing dB here resets the weighting label each time the view is measured.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        SetAxis(width, height, "dB");
    }

    /**
     * Lays out the plot inside a view of the given size. Example: 720 by 400 gives origin (40,
     * 320) and a plot 600 wide and 270 tall, leaving 80 pixels on the right for the A, C, Z bars,
     * 80 below for the x labels and touch handle, and 50 above for the header text.
     */
    public void SetAxis(int width, int height, String weightingType) {
        XPoint = 40;
        YPoint = height - 80;
        XLength = width - 40 - 80;
        YLength = height - 120 - 10;
        yWeight = weightingType;
    }

    public void setSamplingF(float samplingF) {
        this.samplingF = samplingF;
    }

    public void setLine(float l) {
        line = l;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array show in the next draw. The
     * array must cover every index the current mode reads: up to 120 in the octave modes and every
     * grouped or visible bin in FFT mode.
     */
    public void setData(float[] data, float maxA, float maxC, float maxZ) {
        Data = data;
        weightAData = maxA;
        weightCData = maxC;
        weightZData = maxZ;
    }

    /**
     * Positions outside the open interval from XPoint to XPoint + XLength are ignored and the line
     * stays where it was; the next draw moves an accepted position to the first drawn bar at or to
     * its right.
     */
    public void setMoveLine(int x) {
        if (x > XPoint && x < (XPoint + XLength))
            moveLineX = x;
    }

    /**
     * The readout getters return what the last draw pass stored for the bar that landed on
     * moveLineX; if no bar landed there they keep the older values.
     */
    public float getMoveLineData() {
        return moveLineData;
    }

    public float getMoveLineHz() {
        return moveLineHz;
    }

    public float getMoveLineDataMax() {
        return moveLineDataMax;
    }

    public float getMoveLineDataMin() {
        return moveLineDataMin;
    }

    /**
     * Draws one frame: configures the paints, draws the plot for the current mode, then the A C Z
     * bars, then the touch line last so it lies above everything else.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //paintInitialize
        paintXY.setStyle(Paint.Style.FILL);
        // Stroke widths set here are defaults; displayHistogram and the octave routines overwrite
        // the bar widths to fit the bar spacing.
        paintXY.setStrokeWidth(1);
        paintXY.setAntiAlias(true);
        paintXY.setColor(paintXYColor);
        paintXY.setTextSize(15);

        paintData.setStyle(Paint.Style.FILL);
        paintData.setAntiAlias(true);
        paintData.setColor(paintDataColor);
        paintData.setStrokeWidth(1);

        paintWord.setStyle(Paint.Style.FILL);
        paintWord.setStrokeWidth(2);
        paintWord.setAntiAlias(true);
        paintWord.setColor(paintWordColor);
        paintWord.setTextSize(18);

        paintTouchLine.setStyle(Paint.Style.FILL);
        paintTouchLine.setStrokeWidth(2);
        paintTouchLine.setAntiAlias(true);
        paintTouchLine.setColor(paintTouchLineColor);

        paintWeight.setStyle(Paint.Style.FILL);
        paintWeight.setStrokeWidth(7);
        paintWeight.setAntiAlias(true);
        paintWeight.setColor(paintWeightColor);

        paintKeep1.setStyle(Paint.Style.FILL);
        paintKeep1.setAntiAlias(true);
        paintKeep1.setColor(Color.RED);
        paintKeep1.setStrokeWidth(1);

        paintKeep2.setStyle(Paint.Style.FILL);
        paintKeep2.setAntiAlias(true);
        paintKeep2.setColor(Color.GREEN);
        paintKeep2.setStrokeWidth(1);

        paintKeep3.setStyle(Paint.Style.FILL);
        paintKeep3.setAntiAlias(true);
        paintKeep3.setColor(Color.BLUE);
        paintKeep3.setStrokeWidth(1);

        paintMinHistogram.setStyle(Paint.Style.FILL);
        paintMinHistogram.setAntiAlias(true);
        // Low-hold bars use translucent black and are drawn over the current bar.
        paintMinHistogram.setColor(0x90000000);
        paintMinHistogram.setStrokeWidth(1);

        paintMaxHistogram.setStyle(Paint.Style.FILL);
        paintMaxHistogram.setAntiAlias(true);
        // Peak-hold bars use translucent white and are drawn before the current bar, so they show
        // only above its top.
        paintMaxHistogram.setColor(0x90FFFFFF);
        paintMaxHistogram.setStrokeWidth(1);

        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(paintBackgroundColor);
        paintBackground.setStrokeWidth(1);

        // Mode 0 draws the per-bin spectrum here; modes 1 to 4 each call a band routine that draws
        // its own axes and header. Any other value draws no plot.
        if (ShareData.graphModel == 0) {
            // The background covers the plot and the A C Z strip, inset by one pixel so the axis
            // lines stay visible.
            canvas.drawRect(XPoint + 2, YPoint - YLength + 1, XPoint + XLength + 60, YPoint - 1, paintBackground);
            setXAxis(canvas, xAxisMin, xAxisMax);
            setYAxis(canvas, yAxisMin, yAxisMax);

            // The axes come first because setXAxis and setYAxis set XScale, YScale, xSpace and
            // ySpace, which displayHistogram uses through XCoord and YCoord.
            displayHistogram(canvas, xAxisMin, xAxisMax, yAxisMin, yAxisMax);
            paintWord.setTextSize(16);
            canvas.drawText(yWeight, XPoint + 5, 30, paintWord);//draw weighting type

            if (ShareData.graphModel == 0)//draw graph type
                canvas.drawText("FFT", XLength - 40, 30, paintWord);
            else if (ShareData.graphModel == 1)
                canvas.drawText("1/3 OCT", XLength - 70, 30, paintWord);
            else if (ShareData.graphModel == 2)
                canvas.drawText("1/1 OCT", XLength - 70, 30, paintWord);
            else if (ShareData.graphModel == 3)
                canvas.drawText("1/6 OCT", XLength - 70, 30, paintWord);
            else if (ShareData.graphModel == 4)
                canvas.drawText("1/12 OCT", XLength - 70, 30, paintWord);

            // The overlap rate is compared exactly, so only 0, 0.25, 0.5 and 0.75 produce a label.
            if (MainActivity.overlapRate == 0)//draw overlap rate
                canvas.drawText("0%", XLength - 5, 30, paintWord);
            else if (MainActivity.overlapRate == 0.25)
                canvas.drawText("25%", XLength - 5, 30, paintWord);
            else if (MainActivity.overlapRate == 0.5)
                canvas.drawText("50%", XLength - 5, 30, paintWord);
            else if (MainActivity.overlapRate == 0.75)
                canvas.drawText("75%", XLength - 5, 30, paintWord);

        } else if (ShareData.graphModel == 1)
            draw3Oct(canvas);
        else if (ShareData.graphModel == 2)
            draw1Oct(canvas);
        else if (ShareData.graphModel == 3)
            draw6Oct(canvas);
        else if (ShareData.graphModel == 4)
            draw12Oct(canvas);

        // Drawn in every mode after the plot, relying on the YScale and ySpace set by that mode's
        // y axis.
        displaySecondHistogram(canvas);

        // touch line
        canvas.drawLine(moveLineX, 20, moveLineX, 30 + YPoint, paintTouchLine);
        // The handle circle sits 30 pixels below the baseline, in the bottom margin left by
        // SetAxis.
        canvas.drawCircle(moveLineX, 30 + YPoint, 6, paintTouchLine);

    }

    /**
     * Maps a frequency offset above the x minimum to pixel x at XScale pixels per xSpace Hz.
     * Example: a range of 20 to 20000 Hz with XLength 600 gives XScale 118 and xSpace 3996, so an
     * offset of 3996 Hz lands at XPoint + 118.
     */
    private float XCoord(float x) {
        try {
            return (XPoint + (XScale * x) / xSpace);
        } catch (Exception e) {
            return x;
        }
    }

    /**
     * Maps a level above the y minimum to pixel y, rising from YPoint. Example: YPoint 320, YScale
     * 52 and ySpace 20 turn a level of 40 into 320 - 104 = 216.
     */
    private float YCoord(float y) {
        try {
            return (YPoint - (YScale * y) / ySpace);
        } catch (Exception e) {
            return y;
        }
    }

    /**
     * Inverse of YCoord: with the numbers above, 216 returns 40. The result is the offset above
     * the y minimum, which equals the level itself when that minimum is 0.
     */
    private float ARCYcoord(float y) {// screen y back to data value
        // 10000 is the reset value of maxHistogramY, below any plot position, so an entry never
        // updated reads as 0.
        if (y == 10000)//untouched max histogram value
            return 0;
        else
            return (ySpace * (YPoint - y) / YScale);
    }

    /**
     * Scans the first s entries for the largest and smallest values and the index of the first
     * largest; a later equal value does not move the index. Example: {3, 7, 7, 2} with s 4 gives
     * max 7, min 2, index 1. With s of 1 or less the loop is skipped and entry 0 is both. The same
     * max_min array is returned on each call, so a result must be read before the next call.
     */
    private float[] getMaxMin(float[] f, int s) {
        float max = f[0], min = f[0];
        int k = 0;

        for (int i = 0; i <= s - 2; i++) {
            if (!(max >= f[i + 1])) {
                max = f[i + 1];
                k = i + 1;
            }

            if (!(min <= f[i + 1]))
                min = f[i + 1];
        }

        max_min[0] = max;
        max_min[1] = min;
        max_min[2] = k;

        return max_min;
    }

    /**
     * Splits the range into five equal steps and labels the six ticks, switching to truncated kHz
     * from 1000 Hz up. Example: 20 to 20000 Hz gives steps of 3996 and the labels 20, 4k, 8k, 12k,
     * 16k and 20kHz.
     */
    public void setXAxis(Canvas canvas, float min, float max) {
        // Ticks cover XLength - 10 pixels in whole-pixel steps, so the last tick sits 10 to 14
        // pixels before the right end of the plot.
        this.XScale = (this.XLength - 10) / 5;
        this.xSpace = (max - min) / 5;

        for (int i = 0; i <= 5; i++) {
            if (min + xSpace * i < 1000) {//unit is Hz
                if (i < 5)
                    this.wordX[i] = "" + ((int) (min + xSpace * i));
                else if (i == 5)
                    this.wordX[i] = ((int) (min + xSpace * i)) + "Hz";
            } else {//unit is kHz
                if (i < 5)
                    this.wordX[i] = ((int) ((min + xSpace * i) / 1000)) + "k";
                else if (i == 5)
                    this.wordX[i] = ((int) ((min + xSpace * i) / 1000)) + "kHz";
            }
        }

        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paintXY);//draw x baseline
        for (int i = 0; i < 5; i++) {//draw X axis
            canvas.drawLine(XPoint + XScale * i, YPoint, XPoint + XScale * i, YPoint + 5, paintXY);
            // Labels start 20 pixels left of their tick so they sit roughly centered under it.
            canvas.drawText(this.wordX[i], XPoint + XScale * i - 20, YPoint + 25, paintWord);
        }

        canvas.drawLine(XPoint + XScale * 5, YPoint, XPoint + XScale * 5, YPoint + 5, paintXY);//last x tick
        // The last label is shifted 50 pixels left instead of 20 so its longer Hz or kHz text ends
        // near its tick.
        canvas.drawText(this.wordX[5], XPoint + XScale * 5 - 50, YPoint + 25, paintWord);
    }

    /**
     * Uses the same five-step scheme for levels, with labels truncated to integers and drawn at
     * all six ticks including the origin. Example: 0 to 100 gives steps of 20 and the labels 0,
     * 20, 40, 60, 80 and 100.
     */
    public void setYAxis(Canvas canvas, float min, float max) {
        this.YScale = (this.YLength - 10) / 5;
        this.ySpace = (max - min) / 5;

        for (int i = 0; i <= 5; i++)//real axis values
            this.wordY[i] = "" + ((int) (min + ySpace * i));

        canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, paintXY);//draw y baseline
        for (int i = 0; i <= 5; i++) {
            // Ticks reach 5 pixels left of the axis; labels sit 30 pixels left and 5 pixels lower
            // to line up with their tick.
            canvas.drawLine(XPoint, YPoint - 0 - YScale * i, XPoint - 5, YPoint - YScale * i, paintXY);//draw Y axis
            canvas.drawText(this.wordY[i], XPoint - 30, YPoint - YScale * i + 5, paintWord);
        }
    }

    /**
     * Draws the FFT spectrum between fstart and fend Hz. It first counts the bins inside that
     * range, then takes one of two paths. With at least as many bins as usable pixels, it groups
     * bins into one-pixel columns and plots each group's maximum. Otherwise it plots each bin at
     * its own frequency position. Both paths update hold levels, peak-search arrays, kept curves
     * and the touch-line readout in the same order.
     */
    public void displayHistogram(Canvas canvas, float fstart, float fend, float ystart, float yend) {// histogram display
        int startNum = 0, visualNum = 0, xVisualAxis = XLength - 10;
        // Recomputed on every frame, so a new line or samplingF applies at once.
        this.binWidth = samplingF / line;
        int turn = 1, first = 0, second = 0;

        // Only bins below line / 2 are considered, which is the half of the transform that holds
        // unique frequencies. Example: samplingF 44100 and line 4096 give a bin width of about
        // 10.77 Hz.
        for (int i = 0; i < line / 2; i++) {//count visible and skipped data points
            // Open interval: bins exactly at fstart or fend are not visible, and bins at or below
            // fstart are counted as skipped.
            if (binWidth * i > fstart && binWidth * i < fend)
                visualNum++;
            if (binWidth * i <= fstart)
                startNum++;
        }

        // Both operands are int, so the width is truncated before widening, and at least one bin
        // must fall in the range. Example: 590 usable pixels and 100 visible bins give 5, and the
        // bars get a stroke of 4 so that neighbours keep a gap.
        float barWidth = xVisualAxis / visualNum;//pixels per bar
        // Widths above 10 are capped at a stroke of 9; widths of 0 or 1 get a stroke of 1.
        if (barWidth <= 10 && barWidth > 1) {
            paintData.setStrokeWidth(barWidth - 1);
            paintMaxHistogram.setStrokeWidth(barWidth - 1);
            paintMinHistogram.setStrokeWidth(barWidth - 1);
        } else if (barWidth >= 0 && barWidth <= 1) {
            paintData.setStrokeWidth(1);
            paintMaxHistogram.setStrokeWidth(1);
            paintMinHistogram.setStrokeWidth(1);
        } else {
            paintData.setStrokeWidth(9);
            paintMaxHistogram.setStrokeWidth(9);
            paintMinHistogram.setStrokeWidth(9);
        }

        // num1 is the current group size, num2 the next whole count of leftover bins to absorb, x
        // the next free pixel column and dataNum the next unread bin.
        int num1 = 0, num2 = 1, x = 0, dataNum = 0;
        float div = 0, remain = 0;
        boolean ifFirst = true;
        // Compression path. Example: 885 visible bins over 590 pixels give div 1.5, so groups
        // alternate between 1 and 2 bins and every two groups consume exactly three bins.
        if (visualNum >= xVisualAxis) {//more points than pixels: compress data
            // Data bins per pixel column, at least 1 in this path; num1 and remain split it into
            // its whole and fractional parts.
            div = ((float) visualNum) / xVisualAxis;//data points per pixel
            num1 = (int) div;//points taken per pixel column
            remain = div - num1;// remain (0~1)

            // Groups are taken from bin 0 onward, including the startNum bins below fstart; those
            // groups fail the frequency test below and draw nothing. The bound gives about
            // (visualNum + startNum) / div groups.
            for (int a = 0; a <= (visualNum + startNum) / div - 1; a++) {
                // A group enlarged in the previous iteration is shrunk back to the base size
                // before this one is sized.
                if (ifFirst == false) {
                    num1--;
                    ifFirst = true;
                }
                // Adds one bin whenever the accumulated fraction (a + 1) * remain reaches the next
                // whole number num2, spreading the leftover bins evenly. With remain 0.5: a = 0
                // gives 0.5 (1 bin), a = 1 gives 1.0 (2 bins), a = 2 gives 1.5 (1 bin), a = 3
                // gives 2.0 (2 bins).
                if ((a + 1) * remain >= num2) {
                    num1++;
                    num2++;
                    ifFirst = false;
                }

                // Copies the group into dataSpace and leaves dataNum at the first bin of the next
                // group.
                for (int b = 0; b <= num1 - 1; b++) {//get max data and position in this range
                    dataSpace[b] = Data[dataNum];
                    dataNum++;
                }

                // maxMinData now refers to the shared max_min array, holding the group's largest
                // value, smallest value and the offset of the largest.
                maxMinData = getMaxMin(dataSpace, num1);
                // dataNum - num1 is the first bin of the group and maxMinData[2] the offset of its
                // peak, so this is the frequency of the peak bin. Example: a 2-bin group starting
                // at bin 10 with its peak second gives bin 11.
                float hz = binWidth * (dataNum - (num1 - maxMinData[2]));
                if (hz > fstart && hz < fend) {
                    // Each drawn group takes the next pixel column, starting one pixel right of
                    // the y axis; x advances only for groups inside the range.
                    this.xCoordinate = XPoint + x + 1;
                    this.yCoordinate = YCoord(maxMinData[0] - ystart);

                    x++;

                    // In this path the hold arrays are indexed by group number a.
                    if (maxHistogramY[a] >= yCoordinate)
                        maxHistogramY[a] = yCoordinate;

                    // The held bar is drawn only while its level lies above the baseline, which
                    // also hides the 10000 reset value.
                    if ((YPoint ) - maxHistogramY[a] >0)
                        canvas.drawLine(xCoordinate,maxHistogramY[a],xCoordinate,YPoint-2,paintMaxHistogram);

                    // The current bar and the peak-search entry need a value above ystart; the
                    // stored position is the peak's bin index, which getMaxInData converts to Hz.
                    if (maxMinData[0] > ystart) {
                        canvas.drawLine(xCoordinate, yCoordinate, xCoordinate, YPoint - 2, paintData);
                        maxMinKeepArray[a] = maxMinData[0];
                        maxMinKeepAtNum[a] = (int) (dataNum - (num1 - maxMinData[2]));
                    }

                    // The low hold is drawn after the current bar, so it shades the part of the
                    // bar below the lowest level seen.
                    if (minHistogramY[a] <= yCoordinate)
                        minHistogramY[a] = yCoordinate;

                    if (YPoint - minHistogramY[a] > 0 )
                        canvas.drawLine(xCoordinate,minHistogramY[a],xCoordinate,YPoint-2,paintMinHistogram);

                    // While ShareData.isKeepDown is set, this frame's points are appended to the
                    // curve chosen by keepDownNum; the flag is cleared after the loop, so each
                    // request captures one frame.
                    if (ShareData.keepDownNum == 1 && ShareData.isKeepDown) {//keep current curve
                        keepX1[n1] = xCoordinate;
                        keepY1[n1] = yCoordinate;
                        n1 = n1 + 1;
                    } else if (ShareData.keepDownNum == 2 && ShareData.isKeepDown) {
                        keepX2[n2] = xCoordinate;
                        keepY2[n2] = yCoordinate;
                        n2 = n2 + 1;
                    } else if (ShareData.keepDownNum == 3 && ShareData.isKeepDown) {
                        keepX3[n3] = xCoordinate;
                        keepY3[n3] = yCoordinate;
                        n3 = n3 + 1;
                    }

                    // turn alternates which of first and second takes the newest column, so
                    // together they hold the last two drawn columns; both start at 0 for the first
                    // comparison.
                    if (turn == 0)
                        first = (int) xCoordinate;
                    else if (turn == 1)
                        second = (int) xCoordinate;

                    turn = turn ^ 1;
                    // If the touch line lies strictly between the last two columns, it jumps to
                    // the newer one, which lies further right. Example: columns at 120 and 126
                    // with the line at 123 move it to 126. A line left of the first column snaps
                    // onto that column because first starts at 0.
                    if (first < moveLineX && second > moveLineX)
                        moveLineX = second;
                    else if (first > moveLineX && second < moveLineX)
                        moveLineX = first;

                    // Only the column whose truncated x equals moveLineX supplies the readouts;
                    // its held levels are converted back from screen y.
                    if ((int) xCoordinate == moveLineX) {
                        moveLineData = maxMinData[0];
                        moveLineHz = hz;
                        moveLineDataMax = ARCYcoord(maxHistogramY[a]);
                        moveLineDataMin = ARCYcoord(minHistogramY[a]);

                    }
                }
            }

            // Ends the one-frame capture, then draws the kept curves as polylines: slot 2 also
            // shows slot 1, and slot 3 shows all three. The points are stored in pixels, so the
            // curves stay where they were captured when the axes change.
            ShareData.isKeepDown = false;
            if (ShareData.keepDownNum == 1) {
                for (int i = 0; i < n1 - 1; i++)
                    canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            } else if (ShareData.keepDownNum == 2) {
                for (int i = 0; i < n1 - 1; i++)
                    canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
                for (int i = 0; i < n2 - 1; i++)
                    canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
            } else if (ShareData.keepDownNum == 3) {
                for (int i = 0; i < n1 - 1; i++)
                    canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
                for (int i = 0; i < n2 - 1; i++)
                    canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
                for (int i = 0; i < n3 - 1; i++)
                    canvas.drawLine(keepX3[i], keepY3[i], keepX3[i + 1], keepY3[i + 1], paintKeep3);
            }
        }

        // Per-bin path, used when the visible bins fit into the usable width.
        if (visualNum < xVisualAxis) {//normal data
            // Runs from bin 0 to the last visible bin, because the first startNum indices are the
            // bins at or below fstart.
            for (int a = 0; a <= (visualNum - 1 + startNum); a++) {
                float hz = binWidth * a;
                if (hz > fstart && hz < fend) {
                    // Places each bin at its true frequency, so bar spacing is binWidth converted
                    // to pixels.
                    xCoordinate = XCoord(binWidth * a - fstart);
                    yCoordinate = YCoord(Data[a] - ystart);

                    // In this path the hold arrays, the peak-search arrays and the stored position
                    // are indexed by bin a.
                    if (maxHistogramY[a] >= yCoordinate)
                        maxHistogramY[a] = yCoordinate;

                    if (YPoint - maxHistogramY[a] > 0)
                        canvas.drawLine(xCoordinate,maxHistogramY[a],xCoordinate,YPoint-2,paintMaxHistogram);

                    // Bins at or below ystart still update the hold levels but draw no current bar
                    // and leave their peak-search entries as they were.
                    if (Data[a] > ystart) {
                        canvas.drawLine(xCoordinate, yCoordinate, xCoordinate, YPoint - 2, paintData);
                        maxMinKeepArray[a] = Data[a];
                        maxMinKeepAtNum[a] = a;
                    }

                    if (minHistogramY[a] <= yCoordinate)
                        minHistogramY[a] = yCoordinate;

                    if (YPoint - minHistogramY[a] > 0)
                        canvas.drawLine(xCoordinate,minHistogramY[a],xCoordinate,YPoint-2,paintMinHistogram);

                    if (ShareData.keepDownNum == 1 && ShareData.isKeepDown) {
                        keepX1[n1] = xCoordinate;
                        keepY1[n1] = yCoordinate;
                        n1 = n1 + 1;
                    } else if (ShareData.keepDownNum == 2 && ShareData.isKeepDown) {
                        keepX2[n2] = xCoordinate;
                        keepY2[n2] = yCoordinate;
                        n2 = n2 + 1;
                    } else if (ShareData.keepDownNum == 3 && ShareData.isKeepDown) {
                        keepX3[n3] = xCoordinate;
                        keepY3[n3] = yCoordinate;
                        n3 = n3 + 1;
                    }

                    if (turn == 0)
                        first = (int) xCoordinate;
                    else if (turn == 1)
                        second = (int) xCoordinate;

                    turn = turn ^ 1;
                    if (first < moveLineX && second > moveLineX)
                        moveLineX = second;
                    else if (first > moveLineX && second < moveLineX)
                        moveLineX = first;

                    // Here the readout value is the bin itself and the frequency is its exact bin
                    // frequency.
                    if ((int) xCoordinate == moveLineX) {
                        moveLineData = Data[a];
                        moveLineHz = hz;
                        moveLineDataMax = ARCYcoord(maxHistogramY[a]);
                        moveLineDataMin = ARCYcoord(minHistogramY[a]);
                    }
                }
            }

            // Same end of the one-frame capture and the same kept-curve drawing as in the
            // compression path.
            ShareData.isKeepDown = false;
            if (ShareData.keepDownNum == 1) {
                for (int i = 0; i < n1 - 1; i++)
                    canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            } else if (ShareData.keepDownNum == 2) {
                for (int i = 0; i < n1 - 1; i++)
                    canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
                for (int i = 0; i < n2 - 1; i++)
                    canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
            } else if (ShareData.keepDownNum == 3) {
                for (int i = 0; i < n1 - 1; i++)
                    canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
                for (int i = 0; i < n2 - 1; i++)
                    canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
                for (int i = 0; i < n3 - 1; i++)
                    canvas.drawLine(keepX3[i], keepY3[i], keepX3[i + 1], keepY3[i + 1], paintKeep3);
            }
        }
    }

    /**
     * Runs the same bin counting, grouping and range tests as displayHistogram over the static
     * axis range, without drawing, and updates only maxHistogramY and the peak-search arrays. It
     * relies on YScale and ySpace, and on XScale and xSpace in the per-bin path, from an earlier
     * axis setup. minHistogramY, the kept curves and the touch line are left unchanged.
     */
    void bigValueInterfaceMaxKeep() {
        int startNum = 0, visualNum = 0, xVisualAxis = XLength - 10;
        this.binWidth = samplingF / line;

        // Counts use the static xAxisMin and xAxisMax, the same range onDraw passes to
        // displayHistogram.
        for (int i = 0; i < line / 2; i++) {//count visible and skipped data points
            if (binWidth * i > xAxisMin && binWidth * i < xAxisMax)
                visualNum++;
            if (binWidth * i <= xAxisMin)
                startNum++;
        }

        float barWidth = xVisualAxis / visualNum;//pixels per bar

        int num1 = 0, num2 = 1, x = 0, dataNum = 0;
        float div = 0, remain = 0;
        boolean ifFirst = true;
        // Same compression grouping as displayHistogram, driven by the same counters.
        if (visualNum >= xVisualAxis) {//more points than pixels: compress data
            div = ((float) visualNum) / xVisualAxis;//data points per pixel
            num1 = (int) div;//points taken per pixel column
            remain = div - num1;// remain (0~1)

            for (int a = 0; a <= (visualNum + startNum) / div - 1; a++) {
                if (ifFirst == false) {
                    num1--;
                    ifFirst = true;
                }
                if ((a + 1) * remain >= num2) {
                    num1++;
                    num2++;
                    ifFirst = false;
                }

                for (int b = 0; b <= num1 - 1; b++) {//get max data and position in this range
                    dataSpace[b] = Data[dataNum];
                    dataNum++;
                }

                maxMinData = getMaxMin(dataSpace, num1);
                float hz = binWidth * (dataNum - (num1 - maxMinData[2]));
                // Range test on the frequency of the group's peak, as in drawing.
                if (hz > xAxisMin && hz < xAxisMax) {
                    this.xCoordinate = XPoint + x + 1;
                    this.yCoordinate = YCoord(maxMinData[0] - yAxisMin);

                    x++;

                    // Holds are indexed by group, as in the drawing path, so both fill the same
                    // entries.
                    if (maxHistogramY[a] >= yCoordinate)
                        maxHistogramY[a] = yCoordinate;

                    // Records the group peak exactly as displayHistogram does, so getMaxInData
                    // sees the same indices.
                    if (maxMinData[0] > yAxisMin) {
                        maxMinKeepArray[a] = maxMinData[0];
                        maxMinKeepAtNum[a] = (int) (dataNum - (num1 - maxMinData[2]));
                    }
                }
            }
        }

        // Per-bin path; hold and peak arrays are indexed by bin, as in displayHistogram.
        if (visualNum < xVisualAxis) {//normal data
            for (int a = 0; a <= (visualNum - 1 + startNum); a++) {
                float hz = binWidth * a;
                if (hz > xAxisMin && hz < xAxisMax) {
                    xCoordinate = XCoord(binWidth * a - xAxisMin);
                    yCoordinate = YCoord(Data[a] - yAxisMin);

                    if (maxHistogramY[a] >= yCoordinate)
                        maxHistogramY[a] = yCoordinate;

                    if (Data[a] > yAxisMin) {
                        maxMinKeepArray[a] = Data[a];
                        maxMinKeepAtNum[a] = a;
                    }
                }
            }

        }

    }

    /**
     * Draws a right-hand axis and three level bars for A, C and Z at 10, 25 and 40 pixels right of
     * the plot, scaled by YCoord on the main y axis. A bar appears only for a level above
     * yAxisMin.
     */
    public void displaySecondHistogram(Canvas canvas) {
        // The right axis runs from the baseline up to y 20, the same top the touch line uses.
        canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength, 20, paintXY);//draw Y axis
        canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength + 60, YPoint, paintXY);//draw x axis line under the A C Z bars
        if (weightAData > yAxisMin)
            canvas.drawLine(XPoint + XLength + 10, YCoord( weightAData - yAxisMin) , XPoint + XLength + 10, YPoint - 2, paintWeight);
        if (weightCData  > yAxisMin)
            canvas.drawLine(XPoint + XLength + 25, YCoord( weightCData  - yAxisMin), XPoint + XLength + 25, YPoint - 2, paintWeight);
        if (weightZData  > yAxisMin)
            canvas.drawLine(XPoint + XLength + 40, YCoord(weightZData  - yAxisMin), XPoint + XLength + 40, YPoint - 2, paintWeight);

        // The strip label sits 25 pixels below the baseline, level with the x-axis labels.
        canvas.drawText("A C Z", XPoint + XLength + 5, YPoint + 25, paintWord);
    }

    /**
     * Empties all three kept curves by resetting their point counts; the stored points stay in the
     * arrays but are no longer drawn, and the next capture overwrites them.
     */
    public void cleanKeep() {
        n1 = 0;
        n2 = 0;
        n3 = 0;
    }

    /**
     * Static reset of the shared hold arrays, so it affects every chart. Max entries start at
     * 10000, below any plot position, and min entries at 0, the top of the view, so the first
     * value drawn at each index replaces both.
     */
    public static void initMaxMinHistogram() {
        for(int i = 0; i < maxHistogramY.length; i++)
            maxHistogramY[i] = 10000;
        for (int i = 0; i < minHistogramY.length; i++)
            minHistogramY[i] = 0;

    }

    /**
     * Draws the 31-band chart. Bands equal to negative infinity among indices 19 to 30 are
     * counted, and that many bands are dropped from the end, so the remaining bands fill the full
     * tick width. Labels go at the first band, at one, two and three quarters of the shown count,
     * and at the last band. Bars, hold levels, kept curves and the touch-line readout follow the
     * same steps as the per-bin FFT plot.
     */
    public void draw3Oct(Canvas canvas) {
        // Counts every negative-infinity band in that index range, not only a trailing run.
        int minusInf = 0;
        for (int i = 19; i < 31; i++) //count empty high bands
            if (Data[i] == Float.NEGATIVE_INFINITY)
                minusInf++;

        // Example: three empty bands give count 28 and quarter positions 7, 14 and 21. At most 12
        // bands can be dropped, so count is at least 19 and the quarter positions stay distinct.
        int count =  31 - minusInf;
        int countQuarter = count / 4;
        int countHalf = countQuarter * 2;
        int countThreeQuarters = countQuarter * 3;
        // setYAxis below recomputes YScale and ySpace from the same formulas before the loop uses
        // them, with ySpace then a float quotient; XScale here sets the band pitch.
        this.XScale = (this.XLength - 10) / 5;
        this.YScale = (this.YLength - 10) / 5;
        this.ySpace = (yAxisMax - yAxisMin) / 5;
        // Band pitch in pixels: the tick width divided by the band count. Example: XLength 600
        // gives XScale 118, so 28 bands are about 21.07 pixels apart.
        float space = XScale * 5 / (float) count;

        // Bars are 2 pixels narrower than the pitch so neighbours stay apart; all three bar paints
        // share that width.
        paintData.setStrokeWidth(space - 2);
        paintMaxHistogram.setStrokeWidth(space - 2);
        paintMinHistogram.setStrokeWidth(space - 2);
        canvas.drawText(yWeight, XPoint + 5, 30, paintWord);

        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paintXY);
        if (ShareData.graphModel == 0)//draw graph type
            canvas.drawText("FFT", XLength - 40, 30, paintWord);
        else if (ShareData.graphModel == 1)
                canvas.drawText("1/3 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 2)
            canvas.drawText("1/1 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 3)
            canvas.drawText("1/6 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 4)
            canvas.drawText("1/12 OCT", XLength - 70, 30, paintWord);

        if (MainActivity.overlapRate == 0)
            canvas.drawText("0%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.25)
            canvas.drawText("25%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.5)
            canvas.drawText("50%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.75)
            canvas.drawText("75%", XLength - 5, 30, paintWord);

        // The octave charts draw their x ticks in the loop, so only the y axis is set up here.
        setYAxis(canvas, yAxisMin, yAxisMax);
        int turn = 1, first = 0, second = 0;
        for (int i = 0; i < count; i++) {
            yCoordinate = YCoord(Data[i] - yAxisMin);
            // Bars start one pitch right of the y axis, and the last one sits at XPoint + 5 *
            // XScale, the end of the tick width.
            this.xCoordinate = XPoint + space * (i + 1);

            // The first label is aligned to the axis rather than to its bar; the last band is
            // handled below so its label can carry Hz.
            if (i != count - 1)
                if (i == 0) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct3WordX[0], XPoint - 20, YPoint + 25, paintWord);
                } else if (i == countQuarter) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct3WordX[countQuarter], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countHalf) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct3WordX[countHalf], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countThreeQuarters) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct3WordX[countThreeQuarters], xCoordinate - 20, YPoint + 25, paintWord);
                }

            // The last band's label gets Hz and is shifted 50 pixels left so it ends near its
            // tick.
            if (i == count - 1) {
                canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                canvas.drawText(Oct3WordX[count - 1] + "Hz", xCoordinate - 50, YPoint + 25, paintWord);
            }

            // In the octave modes the hold arrays are indexed by band number.
            if (maxHistogramY[i] >= yCoordinate)
                maxHistogramY[i] = yCoordinate;

            if (YPoint - maxHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,maxHistogramY[i],xCoordinate,YPoint-2,paintMaxHistogram);

            // Unlike the FFT plot, a band exactly at yAxisMin also draws a bar.
            if (Data[i] >= yAxisMin)
                canvas.drawLine(xCoordinate, yCoordinate, xCoordinate, YPoint - 2, paintData);

            if (minHistogramY[i] <= yCoordinate)
                minHistogramY[i] = yCoordinate;

            if (YPoint - minHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,minHistogramY[i],xCoordinate,YPoint-2,paintMinHistogram);

            if (ShareData.keepDownNum == 1 && ShareData.isKeepDown) {
                keepX1[n1] = xCoordinate;
                keepY1[n1] = yCoordinate;
                n1 = n1 + 1;
            } else if (ShareData.keepDownNum == 2 && ShareData.isKeepDown) {
                keepX2[n2] = xCoordinate;
                keepY2[n2] = yCoordinate;
                n2 = n2 + 1;
            } else if (ShareData.keepDownNum == 3 && ShareData.isKeepDown) {
                keepX3[n3] = xCoordinate;
                keepY3[n3] = yCoordinate;
                n3 = n3 + 1;
            }

            // Same two-column tracking and snapping as in displayHistogram.
            if (turn == 0)
                first = (int) xCoordinate;
            else if (turn == 1)
                second = (int) xCoordinate;

            turn = turn ^ 1;
            if (first < moveLineX && second > moveLineX)
                moveLineX = second;
            else if (first > moveLineX && second < moveLineX)
                moveLineX = first;

            if ((int) xCoordinate == moveLineX) {
                moveLineData = Data[i];
                // The readout frequency is the band's entry in the shared center-frequency table,
                // not a computed bin frequency.
                moveLineHz = ShareData.Oct3XCoordinate[i];
                moveLineDataMax = ARCYcoord(maxHistogramY[i]);
                moveLineDataMin = ARCYcoord(minHistogramY[i]);
            }

        }

        // Same one-frame capture end and kept-curve drawing as in displayHistogram.
        ShareData.isKeepDown = false;
        if (ShareData.keepDownNum == 1) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
        } else if (ShareData.keepDownNum == 2) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
        } else if (ShareData.keepDownNum == 3) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
            for (int i = 0; i < n3 - 1; i++)
                canvas.drawLine(keepX3[i], keepY3[i], keepX3[i + 1], keepY3[i + 1], paintKeep3);
        }
    }

    /**
     * Works like draw3Oct for the 11-band table: up to four empty bands among indices 7 to 10 are
     * dropped, and bars are centered in equal slots instead of sitting at slot ends.
     */
    public void draw1Oct(Canvas canvas) {
        int minusInf = 0;
        for (int i = 7; i < 11; i++) //count empty high bands
            if (Data[i] == Float.NEGATIVE_INFINITY)
                minusInf++;

        // At least 7 bands remain, so countQuarter is at least 1. Example: all 11 bands give
        // labels at bands 0, 2, 4, 6 and 10.
        int count =  11 - minusInf;
        int countQuarter = count / 4;
        int countHalf = countQuarter * 2;
        int countThreeQuarters = countQuarter * 3;
        this.XScale = (this.XLength - 10) / 5;
        this.YScale = (this.YLength - 10) / 5;
        this.ySpace = (yAxisMax - yAxisMin) / 5;
        float space = 5 * XScale / (float) count;

        paintData.setStrokeWidth(space - 2);
        paintMaxHistogram.setStrokeWidth(space - 2);
        paintMinHistogram.setStrokeWidth(space - 2);
        canvas.drawText(yWeight, XPoint + 5, 30, paintWord);

        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paintXY);
        if (ShareData.graphModel == 0)//draw graph type
            canvas.drawText("FFT", XLength - 40, 30, paintWord);
        else if (ShareData.graphModel == 1)
            canvas.drawText("1/3 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 2)
            canvas.drawText("1/1 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 3)
            canvas.drawText("1/6 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 4)
            canvas.drawText("1/12 OCT", XLength - 70, 30, paintWord);

        if (MainActivity.overlapRate == 0)
            canvas.drawText("0%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.25)
            canvas.drawText("25%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.5)
            canvas.drawText("50%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.75)
            canvas.drawText("75%", XLength - 5, 30, paintWord);

        setYAxis(canvas, yAxisMin, yAxisMax);
        int turn = 1, first = 0, second = 0;
        for (int i = 0; i < count; i++) {
            yCoordinate = YCoord(Data[i] - yAxisMin);
            // Bar i sits in the middle of slot i. Example: 11 bands with XScale 118 give a pitch
            // of about 53.6, so the first bar is at XPoint + 26.8 and the last at XPoint + 563.2.
            this.xCoordinate = XPoint + space / 2 * (2 * i + 1);

            if (i != count - 1)
                if (i == 0) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct1WordX[0], XPoint - 20, YPoint + 25, paintWord);
                } else if (i == countQuarter) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct1WordX[countQuarter], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countHalf) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct1WordX[countHalf], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countThreeQuarters) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct1WordX[countThreeQuarters], xCoordinate - 20, YPoint + 25, paintWord);
                }

            if (i == count - 1) {
                canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                canvas.drawText(Oct1WordX[count - 1] + "Hz", xCoordinate - 50, YPoint + 25, paintWord);
            }

            if (maxHistogramY[i] >= yCoordinate)
                maxHistogramY[i] = yCoordinate;

            if (YPoint - maxHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,maxHistogramY[i],xCoordinate,YPoint-2,paintMaxHistogram);

            if (Data[i] >= yAxisMin)
                canvas.drawLine(xCoordinate, yCoordinate, xCoordinate, YPoint - 2, paintData);

            if (minHistogramY[i] <= yCoordinate)
                minHistogramY[i] = yCoordinate;

            if (YPoint - minHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,minHistogramY[i],xCoordinate,YPoint-2,paintMinHistogram);

            if (ShareData.keepDownNum == 1 && ShareData.isKeepDown) {
                keepX1[n1] = xCoordinate;
                keepY1[n1] = yCoordinate;
                n1 = n1 + 1;
            } else if (ShareData.keepDownNum == 2 && ShareData.isKeepDown) {
                keepX2[n2] = xCoordinate;
                keepY2[n2] = yCoordinate;
                n2 = n2 + 1;
            } else if (ShareData.keepDownNum == 3 && ShareData.isKeepDown) {
                keepX3[n3] = xCoordinate;
                keepY3[n3] = yCoordinate;
                n3 = n3 + 1;
            }

            if (turn == 0)
                first = (int) xCoordinate;
            else if (turn == 1)
                second = (int) xCoordinate;

            turn = turn ^ 1;
            if (first < moveLineX && second > moveLineX)
                moveLineX = second;
            else if (first > moveLineX && second < moveLineX)
                moveLineX = first;

            if ((int) xCoordinate == moveLineX) {
                moveLineData = Data[i];
                // Readout frequency comes from the 11-band center table.
                moveLineHz = ShareData.Oct1XCoordinate[i];
                moveLineDataMax = ARCYcoord(maxHistogramY[i]);
                moveLineDataMin = ARCYcoord(minHistogramY[i]);
            }

        }

        ShareData.isKeepDown = false;
        if (ShareData.keepDownNum == 1) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
        } else if (ShareData.keepDownNum == 2) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
        } else if (ShareData.keepDownNum == 3) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
            for (int i = 0; i < n3 - 1; i++)
                canvas.drawLine(keepX3[i], keepY3[i], keepX3[i + 1], keepY3[i + 1], paintKeep3);
        }
    }

    /**
     * Works like draw3Oct for the 61-band table; empty bands among indices 39 to 60 are dropped,
     * leaving at least 39 bands.
     */
    public void draw6Oct(Canvas canvas) {
        int minusInf = 0;
        for (int i = 39; i < 61; i++) //count empty high bands
            if (Data[i] == Float.NEGATIVE_INFINITY)
                minusInf++;

        int count =  61 - minusInf;
        int countQuarter = count / 4;
        int countHalf = countQuarter * 2;
        int countThreeQuarters = countQuarter * 3;
        this.XScale = (this.XLength - 10) / 5;
        this.YScale = (this.YLength - 10) / 5;
        this.ySpace = (yAxisMax - yAxisMin) / 5;
        // Example: all 61 bands with XScale 118 give a pitch of about 9.67 pixels and bars about
        // 7.67 wide.
        float space = XScale * 5 / (float) count;

        paintData.setStrokeWidth(space - 2);
        paintMaxHistogram.setStrokeWidth(space - 2);
        paintMinHistogram.setStrokeWidth(space - 2);
        canvas.drawText(yWeight, XPoint + 5, 30, paintWord);

        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paintXY);
        if (ShareData.graphModel == 0)//draw graph type
            canvas.drawText("FFT", XLength - 40, 30, paintWord);
        else if (ShareData.graphModel == 1)
            canvas.drawText("1/3 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 2)
            canvas.drawText("1/1 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 3)
            canvas.drawText("1/6 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 4)
            canvas.drawText("1/12 OCT", XLength - 70, 30, paintWord);

        if (MainActivity.overlapRate == 0)
            canvas.drawText("0%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.25)
            canvas.drawText("25%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.5)
            canvas.drawText("50%", XLength - 5, 30, paintWord);
        else if (MainActivity.overlapRate == 0.75)
            canvas.drawText("75%", XLength - 5, 30, paintWord);

        setYAxis(canvas, yAxisMin, yAxisMax);
        int turn = 1, first = 0, second = 0;
        for (int i = 0; i < count; i++) {
            yCoordinate = YCoord(Data[i] - yAxisMin);
            this.xCoordinate = XPoint + space * (i + 1);

            if (i != count - 1)
                if (i == 0) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct6WordX[0], XPoint - 20, YPoint + 25, paintWord);
                } else if (i == countQuarter) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct6WordX[countQuarter], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countHalf) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct6WordX[countHalf], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countThreeQuarters) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct6WordX[countThreeQuarters], xCoordinate - 20, YPoint + 25, paintWord);
                }

            if (i == count - 1) {
                canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                canvas.drawText(Oct6WordX[count - 1] + "Hz", xCoordinate - 50, YPoint + 25, paintWord);
            }

            if (maxHistogramY[i] >= yCoordinate)
                maxHistogramY[i] = yCoordinate;

            if (YPoint - maxHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,maxHistogramY[i],xCoordinate,YPoint-2,paintMaxHistogram);

            if (Data[i] >= yAxisMin)
                canvas.drawLine(xCoordinate, yCoordinate, xCoordinate, YPoint - 2, paintData);

            if (minHistogramY[i] <= yCoordinate)
                minHistogramY[i] = yCoordinate;

            if (YPoint - minHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,minHistogramY[i],xCoordinate,YPoint-2,paintMinHistogram);

            if (ShareData.keepDownNum == 1 && ShareData.isKeepDown) {
                keepX1[n1] = xCoordinate;
                keepY1[n1] = yCoordinate;
                n1 = n1 + 1;
            } else if (ShareData.keepDownNum == 2 && ShareData.isKeepDown) {
                keepX2[n2] = xCoordinate;
                keepY2[n2] = yCoordinate;
                n2 = n2 + 1;
            } else if (ShareData.keepDownNum == 3 && ShareData.isKeepDown) {
                keepX3[n3] = xCoordinate;
                keepY3[n3] = yCoordinate;
                n3 = n3 + 1;
            }

            if (turn == 0)
                first = (int) xCoordinate;
            else if (turn == 1)
                second = (int) xCoordinate;

            turn = turn ^ 1;
            if (first < moveLineX && second > moveLineX)
                moveLineX = second;
            else if (first > moveLineX && second < moveLineX)
                moveLineX = first;

            if ((int) xCoordinate == moveLineX) {
                moveLineData = Data[i];
                moveLineHz = ShareData.Oct6XCoordinate[i];
                moveLineDataMax = ARCYcoord(maxHistogramY[i]);
                moveLineDataMin = ARCYcoord(minHistogramY[i]);
            }

        }

        ShareData.isKeepDown = false;
        if (ShareData.keepDownNum == 1) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
        } else if (ShareData.keepDownNum == 2) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
        } else if (ShareData.keepDownNum == 3) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
            for (int i = 0; i < n3 - 1; i++)
                canvas.drawLine(keepX3[i], keepY3[i], keepX3[i + 1], keepY3[i + 1], paintKeep3);
        }
    }

    /**
     * Works like draw3Oct for the 121-band table; empty bands among indices 76 to 120 are dropped,
     * leaving at least 76 bands.
     */
    public void draw12Oct(Canvas canvas) {
        int minusInf = 0;
        for (int i = 76; i < 121; i++) //count empty high bands
            if (Data[i] == Float.NEGATIVE_INFINITY)
                minusInf++;

        int count =  121 - minusInf;
        int countQuarter = count / 4;
        int countHalf = countQuarter * 2;
        int countThreeQuarters = countQuarter * 3;
        this.XScale = (this.XLength - 10) / 5;
        this.YScale = (this.YLength - 10) / 5;
        this.ySpace = (yAxisMax - yAxisMin) / 5;
        // Example: all 121 bands over 590 pixels give a pitch of about 4.88 and bars about 2.88
        // wide.
        float space = XScale * 5 / (float) count;

        paintData.setStrokeWidth(space - 2);
        paintMaxHistogram.setStrokeWidth(space - 2);
        paintMinHistogram.setStrokeWidth(space - 2);
        canvas.drawText(yWeight, XPoint + 5, 30, paintWord);

        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paintXY);
        if (ShareData.graphModel == 0)//draw graph type
            canvas.drawText("FFT", XLength - 40, 30, paintWord);
        else if (ShareData.graphModel == 1)
            canvas.drawText("1/3 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 2)
            canvas.drawText("1/1 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 3)
            canvas.drawText("1/6 OCT", XLength - 70, 30, paintWord);
        else if (ShareData.graphModel == 4)
            canvas.drawText("1/12 OCT", XLength - 70, 30, paintWord);

        // Here the overlap label sits at XLength, 5 pixels further right than in the other modes.
        if (MainActivity.overlapRate == 0)
            canvas.drawText("0%", XLength, 30, paintWord);
        else if (MainActivity.overlapRate == 0.25)
            canvas.drawText("25%", XLength, 30, paintWord);
        else if (MainActivity.overlapRate == 0.5)
            canvas.drawText("50%", XLength, 30, paintWord);
        else if (MainActivity.overlapRate == 0.75)
            canvas.drawText("75%", XLength, 30, paintWord);

        setYAxis(canvas, yAxisMin, yAxisMax);
        int turn = 1, first = 0, second = 0;
        for (int i = 0; i < count; i++) {
            yCoordinate = YCoord(Data[i] - yAxisMin);
            this.xCoordinate = XPoint + space * (i + 1);

            if (i != count - 1)
                if (i == 0) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct12WordX[0], XPoint - 20, YPoint + 25, paintWord);
                } else if (i == countQuarter) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct12WordX[countQuarter], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countHalf) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct12WordX[countHalf], xCoordinate - 20, YPoint + 25, paintWord);
                } else if (i == countThreeQuarters) {
                    canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                    canvas.drawText(Oct12WordX[countThreeQuarters], xCoordinate - 20, YPoint + 25, paintWord);
                }

            if (i == count - 1) {
                canvas.drawLine(xCoordinate, YPoint, xCoordinate, YPoint + 5, paintXY);
                canvas.drawText(Oct12WordX[count - 1] + "Hz", xCoordinate - 50, YPoint + 25, paintWord);
            }

            if (maxHistogramY[i] >= yCoordinate)
                maxHistogramY[i] = yCoordinate;

            if (YPoint - maxHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,maxHistogramY[i],xCoordinate,YPoint-2,paintMaxHistogram);

            if (Data[i] >= yAxisMin)
                canvas.drawLine(xCoordinate, yCoordinate, xCoordinate, YPoint - 2, paintData);

            if (minHistogramY[i] <= yCoordinate)
                minHistogramY[i] = yCoordinate;

            if (YPoint - minHistogramY[i] > 0)
                canvas.drawLine(xCoordinate,minHistogramY[i],xCoordinate,YPoint-2,paintMinHistogram);

            if (ShareData.keepDownNum == 1 && ShareData.isKeepDown) {
                keepX1[n1] = xCoordinate;
                keepY1[n1] = yCoordinate;
                n1 = n1 + 1;
            } else if (ShareData.keepDownNum == 2 && ShareData.isKeepDown) {
                keepX2[n2] = xCoordinate;
                keepY2[n2] = yCoordinate;
                n2 = n2 + 1;
            } else if (ShareData.keepDownNum == 3 && ShareData.isKeepDown) {
                keepX3[n3] = xCoordinate;
                keepY3[n3] = yCoordinate;
                n3 = n3 + 1;
            }

            if (turn == 0)
                first = (int) xCoordinate;
            else if (turn == 1)
                second = (int) xCoordinate;

            turn = turn ^ 1;
            if (first < moveLineX && second > moveLineX)
                moveLineX = second;
            else if (first > moveLineX && second < moveLineX)
                moveLineX = first;

            if ((int) xCoordinate == moveLineX) {
                moveLineData = Data[i];
                moveLineHz = ShareData.Oct12XCoordinate[i];
                moveLineDataMax = ARCYcoord(maxHistogramY[i]);
                moveLineDataMin = ARCYcoord(minHistogramY[i]);
            }

        }

        ShareData.isKeepDown = false;
        if (ShareData.keepDownNum == 1) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
        } else if (ShareData.keepDownNum == 2) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
        } else if (ShareData.keepDownNum == 3) {
            for (int i = 0; i < n1 - 1; i++)
                canvas.drawLine(keepX1[i], keepY1[i], keepX1[i + 1], keepY1[i + 1], paintKeep1);
            for (int i = 0; i < n2 - 1; i++)
                canvas.drawLine(keepX2[i], keepY2[i], keepX2[i + 1], keepY2[i + 1], paintKeep2);
            for (int i = 0; i < n3 - 1; i++)
                canvas.drawLine(keepX3[i], keepY3[i], keepX3[i + 1], keepY3[i + 1], paintKeep3);
        }
    }

    /**
     * Finds the largest value for the current mode and returns it with its frequency and the held
     * maximum and minimum at the same index. FFT mode searches the peak-search arrays filled
     * during drawing, while the octave modes search the band values directly. For a graphModel
     * outside 0 to 4 it returns the previous result, or null if there is none yet.
     */
    public float[] getMaxInData() {
        //index 1 holds the array position of the maximum until it is replaced by its frequency in Hz
        if (ShareData.graphModel == 0) {
            // Searches all 24000 entries, including ones last written in earlier frames.
            maxInArrayResult = calculate.getMaxInArray(maxMinKeepArray, maxMinKeepArray.length);// max over all kept values
            // Indices 2 and 3 are filled before index 1 is replaced because both read the position
            // stored there; in this mode the hold arrays share the index space of maxMinKeepArray.
            maxInArrayResult[2] = ARCYcoord(maxHistogramY[(int) maxInArrayResult[1]]); // max histogram value
            maxInArrayResult[3] = ARCYcoord(minHistogramY[(int) maxInArrayResult[1]]); // min histogram value
            // Converts the stored bin to Hz with the rate and size held by MainActivity. Example:
            // fs 44100 and size 4096 turn bin 100 into about 1076.7 Hz.
            maxInArrayResult[1] = (float) MainActivity.fs / MainActivity.xy_array_size * maxMinKeepAtNum[(int) maxInArrayResult[1]];//data index * (fs / size) = Hz

        } else if (ShareData.graphModel == 1) {
            // The octave modes look up the band's center frequency, so index 1 ends as a table
            // value.
            maxInArrayResult = calculate.getMaxInArray(Data, 31);// max over 31 bands
            maxInArrayResult[2] = ARCYcoord(maxHistogramY[(int) maxInArrayResult[1]]); // max histogram value
            maxInArrayResult[3] = ARCYcoord(minHistogramY[(int) maxInArrayResult[1]]); // min histogram value
            maxInArrayResult[1] = ShareData.Oct3XCoordinate[(int) maxInArrayResult[1]];//band frequency in Hz

        } else if (ShareData.graphModel == 2) {
            maxInArrayResult = calculate.getMaxInArray(Data, 11);// max over 11 bands
            maxInArrayResult[2] = ARCYcoord(maxHistogramY[(int) maxInArrayResult[1]]); // max histogram value
            maxInArrayResult[3] = ARCYcoord(minHistogramY[(int) maxInArrayResult[1]]); // min histogram value
            maxInArrayResult[1] = ShareData.Oct1XCoordinate[(int) maxInArrayResult[1]];//band frequency in Hz

        } else if (ShareData.graphModel == 3) {
            maxInArrayResult = calculate.getMaxInArray(Data, 61);// max over 61 bands
            maxInArrayResult[2] = ARCYcoord(maxHistogramY[(int) maxInArrayResult[1]]); // max histogram value
            maxInArrayResult[3] = ARCYcoord(minHistogramY[(int) maxInArrayResult[1]]); // min histogram value
            maxInArrayResult[1] = ShareData.Oct6XCoordinate[(int) maxInArrayResult[1]];//band frequency in Hz

        } else if (ShareData.graphModel == 4) {
            maxInArrayResult = calculate.getMaxInArray(Data, 121);// max over 121 bands
            maxInArrayResult[2] = ARCYcoord(maxHistogramY[(int) maxInArrayResult[1]]); // max histogram value
            maxInArrayResult[3] = ARCYcoord(minHistogramY[(int) maxInArrayResult[1]]); // min histogram value
            maxInArrayResult[1] = ShareData.Oct12XCoordinate[(int) maxInArrayResult[1]];//band frequency in Hz
        }

        // The returned array is the one produced by getMaxInArray, with indices 1 to 3 rewritten
        // as above.
        return maxInArrayResult;
    }

}
