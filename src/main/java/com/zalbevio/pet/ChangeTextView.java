/*
 * Animates the text outline colour by sliding a repeating horizontal gradient of `colors` across
 * the view on a background thread. Every 100 ms it replaces the shader of the inherited `outPaint`
 * and posts a redraw. The offset moves forward by 5% of the width and then wraps to 0, so a
 * 200-pixel view repeats every 21 ticks.
 */
package com.zalbevio.pet;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class ChangeTextView extends MyTextView {
    volatile boolean isRun = true;
    Thread thread;
    public ChangeTextView(MainActivity self, float ts, int[] colors){
        super(self,ts);
        thread = new Thread(()->{
            int offset = 0;
            try {
                while (isRun){
                    Thread.sleep(100);
                    outPaint.setShader(new LinearGradient(offset,0,getWidth(),0,colors,null,Shader.TileMode.REPEAT));
                    if (offset < getWidth()){
                        offset = (int)Math.min(offset+getWidth()*0.05f,getWidth());
                    }
                    else {
                        offset = 0;
                    }
                    // The loop runs off the UI thread, so it must use `postInvalidate` rather than
                    // `invalidate`.
                    postInvalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }
    /**
     * Only sets the volatile flag; the thread stops after its current sleep, and it is never
     * restarted.
     */
    public void stop(){
        isRun = false;
    }
}
