/*
 * A custom RelativeLayout that inflates two image thumbs and lets the user drag either one
 * sideways, moving it by rewriting its layout margins as the finger moves. One touch handler
 * serves both thumbs, and they share its state: the swipe origin recorded on ACTION_DOWN and the
 * attended and rejected flags. On moves and on release it reports the flags through
 * OnImageSliderChangedListener. onChanged is called without a null check, so a listener must be
 * set before the first touch. Screen width and density are read once in createView and reused for
 * every bound.
 */
package com.example.noman.doctorsides.Listners;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.freedoctorsonline.drsb.R;

public class ImageTouchSlider extends RelativeLayout implements View.OnTouchListener {

    private ImageView mImage;
    private ImageView mImage2;
    private int mLengthOfSlider;
    private int mPaddingInDp = 15; //PADDING LEFT/RIGHT
    private float mDensity;
    private int mPaddingInPixel;
    private int mScreenWidthInPixel;
    private int mScreenWidthInDp;
    private OnImageSliderChangedListener mOnImageSliderChangedListener;
    private Context mContext;
    int counter =  0;
    int xPosition = 0;
    int xPosition2 = 0;
    int counterAttend= 0;
    /**
     * A rightward in-band move at or past half the screen width raises this while isReceived is
     * false. The next in-band rightward move reports it, then clears it and sets isReceived.
     * Nothing in this class resets isReceived, so after that it cannot be raised again.
     */
    boolean isCallAttended = false;
    boolean isReceived = false;
    /**
     * This mirrors isCallAttended for leftward drags, with isRejected as the latch that stops it
     * being raised again.
     */
    boolean isCallRejected = false;
    boolean isRejected = false;

    public ImageTouchSlider(Context context) {
        super(context);
        mContext = context;
        createView();
    }

    public ImageTouchSlider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        createView();
    }
    public ImageTouchSlider(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        createView();
    }
    /**
     * Every constructor calls this. Inflating with attachToRoot true makes the thumbs children of
     * this layout, so findViewById on this view finds them. Both thumbs get this object as their
     * touch listener.
     */
    public void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_touch_slider, this, true);
        mImage = findViewById(R.id.slider_image);
        mImage.setOnTouchListener(this);

        mImage2 = findViewById(R.id.slider_image2);
        mImage2.setOnTouchListener(this);

        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mDensity = getResources().getDisplayMetrics().density;
        //get screen specifications
        mScreenWidthInPixel = dm.widthPixels;
        // Width in dp divides pixels by density: a 1080 px screen at density 2 gives 540 dp, and
        // mLengthOfSlider becomes 540 - 2*15 = 510.
        mScreenWidthInDp = (int) (mScreenWidthInPixel / mDensity);
        mLengthOfSlider = mScreenWidthInDp - (mPaddingInDp * 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast needs the touched view's params to be RelativeLayout.LayoutParams. Any other
        // type throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int width = v.getWidth();

        // Raw X is in screen coordinates, so it does not shift as the thumb's own margins change
        // under the finger.
        float xPos =  event.getRawX();

        // remember where each swipe starts as the slider origin
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Both origins come from the raw X of the touch that starts the swipe.
            xPosition = (int) event.getRawX();
            xPosition2 = (int) event.getRawX();
            counter++;
        }
        // ACTION_DOWN was handled above and falls to the default case here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                Log.i("xPos22", xPos+"    "+width+"   "+mScreenWidthInPixel+"     "+xPosition);

                    // Drag to the right stays inside a band: at or past the swipe's start, beyond
                    // the left padding, and short of the right edge less one thumb width and the
                    // padding. Padding is converted from dp with mDensity; at density 2, 15 dp is
                    // 30 px.
                    if (xPos >= xPosition && xPos < mScreenWidthInPixel - width - mPaddingInDp * mDensity && xPos > mPaddingInDp * mDensity ) {
                        // The listener gets the flags before this move updates them. A flag raised
                        // on one move is reported on the following call. With a 1080 px screen, a
                        // 100 px thumb and density 2, this band ends below 950 px.
                        Log.i("xPos33", xPos+"    "+width+"   "+mScreenWidthInPixel+"     "+xPosition);                        mOnImageSliderChangedListener.onChanged(isCallAttended, isCallRejected);
                        if(isCallAttended) {
                            isCallAttended = false;
                            isReceived = true;
                        }

                        // This centres the thumb under the finger: xPos 400 with a 100 px thumb
                        // gives leftMargin 350.
                        layoutParams.leftMargin = (int) xPos - (width / 2);
                        v.setLayoutParams(layoutParams);

                        counterAttend++;
                        // A finger at or past 540 of 1080 px raises isCallAttended unless
                        // isReceived is already set.
                        if(xPos >= mScreenWidthInPixel/2 && isCallAttended == false)
                            if (isReceived == false) {
                            if (counterAttend > 0) {
                                isCallAttended = true;
                            }

                        }


                    }
                    // Drag left of the swipe's start moves the touched thumb and may raise the
                    // rejected flag.
                    if (xPos <= xPosition) {
                        // When xPos equals xPosition, both this block and the rightward block run
                        // on the same move.
                        Log.i("xPos44", xPos+"    "+width+"   "+mScreenWidthInPixel+"     "+xPosition);                        mOnImageSliderChangedListener.onChanged(isCallAttended, isCallRejected);
                        if(isCallRejected) {
                            isCallRejected = false;
                            isRejected = true;
                        }
                        // The right margin grows with the distance left of the origin: start 900
                        // and finger 700 give 200.
                        layoutParams.rightMargin = xPosition - (int) xPos;
                        v.setLayoutParams(layoutParams);

                        // At or left of half the screen, this raises isCallRejected unless
                        // isRejected is set. Unlike the rightward case, no band limits it.
                        if(xPos <= mScreenWidthInPixel/2 && isCallRejected == false)
                            if(isRejected==false){
                                    isCallRejected = true;
                            }

                    }

                break;

            case MotionEvent.ACTION_UP:
                // On a release left of half the width, the flags are reported and the thumb gets a
                // right margin equal to the swipe origin.
                if(xPos<mScreenWidthInPixel/2) {
                    mOnImageSliderChangedListener.onChanged(isCallAttended, isCallRejected);
                        layoutParams.setMargins(0, 0, xPosition, 0 );
                        v.setLayoutParams(layoutParams);
                }

               // On a release right of half, the left margin becomes origin minus release point:
               // start 200 lifted at 800 gives -600. A release exactly at half matches neither
               // branch, so nothing is reported or repositioned.
               if(xPos>mScreenWidthInPixel/2) {
                   Log.i("xPos55", xPos+"    "+xPosition2+"   "+mScreenWidthInPixel);
                   mOnImageSliderChangedListener.onChanged(isCallAttended, isCallRejected);
                   layoutParams.setMargins(xPosition2-(int)(xPos), 0, 0, 0 );
                   v.setLayoutParams(layoutParams);
               }
                break;

            default:
                break;
        }
        // Returning true consumes ACTION_DOWN, which is what makes the later MOVE and UP events of
        // the gesture reach this listener.
        return true;
    }

    /**
     * Only one listener is held. Each call replaces the previous one.
     */
    public void setOnImageSliderChangedListener(OnImageSliderChangedListener onImageSliderChangedListener) {
        mOnImageSliderChangedListener = onImageSliderChangedListener;
    }

    /**
     * Interface to implement when drag of slider(position) has changed. (on ACTION_MOVE and ACTION_UP)
     */
    public interface OnImageSliderChangedListener {
        /**
         * This receives the flag values as they stand at the call. It is called from both move
         * branches and from both release branches.
         */
        void onChanged(boolean isCallAttended, boolean isCallRejected);
    }
}
