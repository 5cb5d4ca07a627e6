/*
 * Shows a bitmap fitted and centred inside the view and lets the user pinch-zoom between minZoom
 * and maxZoom and drag the enlarged image, all by editing one Matrix that is set as the image
 * matrix. onMeasure derives the fit scale, centring offsets, content size and pan limits from the
 * bitmap size recorded by setImageBitmap, and resets zoom to 1. The pinch listener multiplies
 * currentZoom and recomputes the limits, and the touch listener moves the matrix within them. Both
 * listeners share matrix, touchMode, currentZoom and the limit fields.
 */
package com.lanlanex.gsebstd10science.pdfmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

@SuppressLint("AppCompatCustomView")
public class ZoomableImageView extends AppCompatImageView {
    Matrix matrix = new Matrix();
    /**
     * 0 is idle, 1 a one-finger drag and 2 a pinch; onScaleBegin also sets 2.
     */
    int touchMode = 0;
    PointF lastTouch = new PointF(),
            downTouch = new PointF();
    /**
     * currentZoom is relative to the fit scale, so 1 means the bitmap exactly fits the view.
     * maxOffsetX and maxOffsetY are how far the translation may go below zero; clamped
     * translations stay between minus that value and 0.
     */
    float minZoom = 1f,
            maxZoom = 4f,
            currentZoom = 1f,
            viewWidth, viewHeight,
            contentWidth, contentHeight,
            offsetX, offsetY,
            maxOffsetX, maxOffsetY,
            bitmapWidth, bitmapHeight;
    float[] matrixValues;
    ScaleGestureDetector scaleDetector;
    Context context;
    @SuppressLint("ClickableViewAccessibility")
    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        super.setClickable(true);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(this.context, new PinchZoomListener());
        // onMeasure replaces this with setScale, so this translation does not outlast the first
        // measure.
        this.matrix.setTranslate(1f, 1f);
        this.matrixValues = new float[9];
        setImageMatrix(this.matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event first, so onScaleBegin can switch touchMode to 2
                // before the switch below reads it.
                scaleDetector.onTouchEvent(event);
                // Current translation, used by the clamps below to keep the image edges from being
                // dragged into the view.
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF currentTouch = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {

                    // when one finger is touching
                    // set the mode to drag
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = 1;
                        break;

                    // second finger lifted
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting either finger of a pinch stops all moving until a new
                        // ACTION_DOWN, since ACTION_MOVE does nothing in mode 0.
                        touchMode = 0;
                        break;

                    // first finger lifted
                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        int xDiff = (int) Math.abs(currentTouch.x - downTouch.x);
                        int yDiff = (int) Math.abs(currentTouch.y - downTouch.y);
                        // A finger that moved under 3 pixels on both axes since going down counts
                        // as a tap and fires a click.
                        if (xDiff < 3 && yDiff < 3) performClick();
                        break;

                    // first and second finger down
                    // set the mode to zoom
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // getX and getY read pointer index 0, so pan deltas keep following the
                        // first finger.
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = 2;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // if the mode is ZOOM or
                        // if the mode is DRAG and already zoomed
                        if (touchMode == 2 || (touchMode == 1 && currentZoom > minZoom)) {

                            float deltaX = currentTouch.x - lastTouch.x;
                            float deltaY = currentTouch.y - lastTouch.y;

                            // adjust the content width and height
                            // to adjust with image zoom level
                            float fitContentWidth = Math.round(contentWidth * currentZoom);
                            float fitContentHeight = Math
                                    .round(contentHeight * currentZoom);

                            // check whether zoomed content width
                            // is less than the view width
                            if (fitContentWidth < viewWidth) {

                                deltaX = 0;

                                // allow dragging till top of the view
                                if (y + deltaY > 0) {

                                    // Setting delta to minus the translation lands it exactly on
                                    // 0, e.g. y of -30 with delta 50 becomes delta 30.
                                    deltaY = -y;

                                    // allow dragging till bottom of the view
                                } else if (y + deltaY < -maxOffsetY) {

                                    deltaY = -(y + maxOffsetY);
                                }
                            } else if (fitContentHeight < viewHeight) {

                                deltaY = 0;

                                // allow moving to left
                                if (x + deltaX > 0) {
                                    deltaX = -x;

                                    // allow moving to right
                                } else if (x + deltaX < -maxOffsetX) {

                                    deltaX = -(x + maxOffsetX);
                                }

                            } else {
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -maxOffsetX) {
                                    deltaX = -(x + maxOffsetX);
                                }

                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -maxOffsetY) {
                                    deltaY = -(y + maxOffsetY);
                                }
                            }

                            // postTranslate moves in screen pixels, after the scale already in the
                            // matrix.
                            matrix.postTranslate(deltaX, deltaY);
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                        break;
                }

                // Applied on every event, handled or not; returning true keeps the rest of the
                // gesture coming to this listener.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // fetching initial measured width and height
        // of the image view
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the sizes offered by the parent's measure specs.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // finding the appropriate scale to fit image in view
        float scale = Math.min((viewWidth / bitmapWidth),
                (viewHeight / bitmapHeight));

        // Example: a 500 by 500 bitmap in a 1000 by 2000 view gives scale min(2, 4) = 2. Zoom is
        // reset to 1 on each measure, so earlier zoom and pan are dropped.
        matrix.setScale(scale, scale);

        // setting image matrix with the scale
        setImageMatrix(matrix);

        // setting current zoom level to default zoom
        currentZoom = 1f;

        // calculating X and Y offsets for the image
        // to place exactly in the center of image view
        offsetY = (viewHeight - scale * bitmapHeight) / 2f;
        // Continuing the example, offsetY = (2000 - 1000) / 2 = 500 and offsetX = (1000 - 1000) /
        // 2 = 0.
        offsetX = (viewWidth - scale * bitmapWidth) / 2f;

        matrix.postTranslate(offsetX, offsetY);


        // setting content width, and height
        contentWidth = viewWidth - (2 * offsetX);
        // The fitted image size, 1000 by 1000 in the example.
        contentHeight = viewHeight - (2 * offsetY);

        // setting max X and Y offsets for the image
        // according to the current zoom level of the image
        maxOffsetX = viewWidth * currentZoom
                - viewWidth - 2 * offsetX * currentZoom;
        // At zoom 1 the example gives maxOffsetX 0; at zoom 2 the onScale formula gives maxOffsetX
        // = 2000 - 1000 - 0 = 1000, so the 2000-wide content can shift 1000 pixels left, and
        // maxOffsetY = 4000 - 2000 - 2000 = 0.
        maxOffsetY = viewHeight * currentZoom
                - viewHeight - 2 * offsetY * currentZoom;

        // setting matrix to image view
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Recorded for onMeasure, which divides the view size by these.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    /**
     * Only caps later pinches; the current zoom is not reduced.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Scale-gesture callbacks that turn pinches into matrix scaling.
     */
    private class PinchZoomListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float scaleFactor = detector.getScaleFactor();
            float originalScale = currentZoom;
            // Clamping rewrites scaleFactor so the matrix lands exactly on the bound, e.g. zoom
            // 3.5 times 1.2 is 4.2, capped to 4 with a factor of 4 / 3.5, about 1.14.
            currentZoom *= scaleFactor;

            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / originalScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / originalScale;
            }
            // Pan limits follow the new zoom before any clamping below uses them.
            maxOffsetX = viewWidth * currentZoom
                    - viewWidth - 2 * offsetX * currentZoom;
            maxOffsetY = viewHeight * currentZoom
                    - viewHeight - 2 * offsetY * currentZoom;

            // While the zoomed content still fits the view in either dimension, scaling is about
            // the view centre, so the image stays centred instead of following the fingers.
            if (contentWidth * currentZoom <= viewWidth
                    || contentHeight * currentZoom <= viewHeight) {

                matrix.postScale(scaleFactor, scaleFactor,
                        viewWidth / 2f, viewHeight / 2f);

                // Zooming out can leave a gap at an edge; the translation is pulled back on one
                // axis only, vertical when the content is narrower than the view and horizontal
                // otherwise.
                if (scaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float dx = matrixValues[Matrix.MTRANS_X];
                    float dy = matrixValues[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        float fitContentWidth = Math
                                .round(contentWidth * currentZoom);
                        if (fitContentWidth < viewWidth) {
                            if (dy < -maxOffsetY) {
                                matrix.postTranslate(0, -(dy + maxOffsetY));
                            } else if (dy > 0) {
                                matrix.postTranslate(0, -dy);
                            }
                        } else {
                            if (dx < -maxOffsetX) {
                                matrix.postTranslate(-(dx + maxOffsetX), 0);
                            } else if (dx > 0) {
                                matrix.postTranslate(-dx, 0);
                            }
                        }
                    }
                }

            } else {

                // Once content overflows both ways, scaling follows the pinch focus, and zooming
                // out then clamps both axes.
                matrix.postScale(scaleFactor, scaleFactor,
                        detector.getFocusX(),
                        detector.getFocusY());
                matrix.getValues(matrixValues);
                float dx = matrixValues[Matrix.MTRANS_X];
                float dy = matrixValues[Matrix.MTRANS_Y];
                if (scaleFactor < 1) {

                    if (dx < -maxOffsetX) {
                        matrix.postTranslate(-(dx + maxOffsetX), 0);
                    } else if (dx > 0) {
                        matrix.postTranslate(-dx, 0);
                    }
                    if (dy < -maxOffsetY) {
                        matrix.postTranslate(0, -(dy + maxOffsetY));
                    } else if (dy > 0) {
                        matrix.postTranslate(0, -dy);
                    }
                }
            }
            // Returning true tells the detector the event was used, so the next scale factor is
            // measured from here.
            return true;
        }
    }
}
