/*
 * Draws a live audio waveform as 60 dashed vertical bars mirrored around the view's horizontal
 * centre, with the first 30 in one colour and the rest in another. setPlayer attaches an Android
 * Visualizer to an audio session. Each waveform capture goes to setWaveData, which stores the
 * bytes and invalidates the view so onDraw repaints. At most one Visualizer is held; the old one
 * is disabled and released before it is replaced, and stopVisualizer releases it.
 */
package com.vallevel.rbt.baseline.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.vallevel.rbt.du.R;

public class AudioPlayerVisualizer extends View {
    /**
     * Holds the latest waveform capture; while it is null, onDraw draws nothing.
     */
    public byte[]    waveData;
    public Paint     leftPaint;
    public Paint     rightPaint;
    public Visualizer visualizer;

    public AudioPlayerVisualizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }
    public AudioPlayerVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AudioPlayerVisualizer(Context context) {
        super(context);
        initPaints();
    }

    public void initPaints(){
        leftPaint = new Paint();
        leftPaint.setColor(getContext().getResources().getColor(R.color.visualizer_left));
        leftPaint.setStyle(Paint.Style.STROKE);
        // The dash pattern of 10 pixels on and 1 off gives each bar a segmented look.
        leftPaint.setPathEffect(new DashPathEffect(new float[]{10, 1}, 0));

        rightPaint = new Paint();
        rightPaint.setColor(getContext().getResources().getColor(R.color.visualizer_right));
        rightPaint.setStyle(Paint.Style.STROKE);
        rightPaint.setPathEffect(new DashPathEffect(new float[]{10, 1}, 0));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // midHeight and midHeight2 hold the same value, the vertical centre; the two halves of
        // each bar grow away from it.
        int midHeight = (int) (canvas.getHeight() * 0.5);
        int midHeight2 = (int) (canvas.getHeight() * 0.5);

        if (waveData == null) {
            // Do nothing
        } else {
            int countBars = 60;
            int viscurve = 128;

            // Get the width of each bar
            int width2 = getWidth() / countBars;

            // Set the stroke width of both paints
            leftPaint.setStrokeWidth(0.9f * width2);
            rightPaint.setStrokeWidth(0.9f * width2);

            // Draw the waveform
            for (int i = 0; i < countBars; i++) {

                // Integer division runs before ceil, so the step is floor(length / 60). For
                // example, 1024 bytes gives a step of 17 and indices 0 to 1003. A buffer shorter
                // than 60 bytes gives a step of 0, so every bar reads byte 0.
                int bytePosition = (int) Math.ceil((waveData.length / countBars) * i);
                // Bars get shorter as |sample| nears 128. With height 200 (centre 100), a sample
                // of 0 gives a bar from 0 to 200, and a sample of -128 shrinks it to the centre
                // point.
                float startY = midHeight + ((viscurve - (Math.abs(waveData[bytePosition]))) * midHeight) / viscurve;
                // Each bar is centred in its slot: at width 600 each slot is 10 px wide and bar i
                // sits at x = 5 + 10i.
                float startX = ((width2) / 2) + i*width2;
                int stopYRight = midHeight - ((viscurve - (Math.abs(waveData[bytePosition]))) * midHeight2 / viscurve);

                // Bars 0 to 29 use the left paint and bars 30 to 59 use the right paint.
                if(i < 30) {
                    canvas.drawLine(startX, stopYRight, startX, midHeight2, leftPaint);
                    canvas.drawLine(startX, startY, startX, midHeight, leftPaint);
                } else {
                    canvas.drawLine(startX, stopYRight, startX, midHeight2, rightPaint);
                    canvas.drawLine(startX, startY, startX, midHeight, rightPaint);
                }
            }

            super.onDraw(canvas);
        }
    }

    public void setWaveData(byte[] waveData) {
        this.waveData = waveData;
        invalidate();
    }

    public void setPlayer(int audioSessionId) {

        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }

        visualizer = new Visualizer(audioSessionId);
        // The Visualizer stays disabled while its capture size and listener are set, and is
        // enabled only after setup.
        visualizer.setEnabled(false);
        // Uses the largest capture size the device supports.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at half the maximum rate, waveform only with FFT off; each capture triggers a
        // redraw through setWaveData.
        visualizer.setDataCaptureListener(
            new Visualizer.OnDataCaptureListener() {
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                  int samplingRate) {
                    setWaveData(bytes);
                }

                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    /**
     * Does nothing when no visualizer is attached; afterwards setPlayer can attach a new one.
     */
    public void stopVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }
}
