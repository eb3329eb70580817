/*
 * Wraps a single drawable placed by a top-left point and a width and height. Subclasses move the
 * point in updatePoint(). update() calls that first, then copies the result into the drawable's
 * bounds, and draw() paints using those bounds. The setters and getters turn edges and centres
 * into the top-left point.
 */
package com.Evdano;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class GameObject {

    private Drawable FonImage;
    protected int mWidthSize;
    protected int mHeightSize;
    protected Point mPoint;
    protected int mHeight;
    protected int mWidth;

    public GameObject(Drawable Fon, int pWidth, int pHeight) {

        FonImage = Fon;
        // The point starts at half the given size. For example, 200 by 100 starts at (100, 50).
        mPoint = new Point(pWidth / 2, pHeight / 2);

        // The intrinsic image size is stored apart from mWidth and mHeight. Only the given size is
        // used for bounds.
        mWidthSize = Fon.getIntrinsicWidth();
        mHeightSize = Fon.getIntrinsicHeight();

        mWidth = pWidth;
        mHeight = pHeight;

    }

    public void update() {
        updatePoint();
        // mPoint is the top-left corner, as the setters and getters below take it: a point of
        // (50,40) with a size of 20x10 gives bounds 50,40,70,50.
        FonImage.setBounds(mPoint.x, mPoint.y, mPoint.x + mWidth, mPoint.y + mHeight);
    }

    public void draw(Canvas c) {
        FonImage.draw(c);
    }

    /**
     * Runs at the start of each update(), so any point it sets is applied in that same call.
     */
    protected abstract void updatePoint();

    /**
     * Each edge is mPoint plus the width or height.
     */
    public void setLeft(int pLeft) {
        mPoint.x = pLeft;
    }

    public void setRight(int pRight) {
        mPoint.x = pRight - mWidth;
    }

    public void setTop(int pTop) {
        mPoint.y = pTop;
    }

    public void setBottom(int pBottom) {
        mPoint.y = pBottom - mHeight;
    }

    public void setCenterX(int pCenter) {
        // Uses integer halving. For example, width 15 and centre 100 give x = 93.
        mPoint.x = pCenter - mWidth / 2;
    }

    public void setCenterY(int pCenter) {
        mPoint.y = pCenter - mHeight / 2;
    }

    public int getTop() {
        return mPoint.y;
    }

    public int getBottom() {
        return mPoint.y + mHeight;
    }

    public int getLeft() {
        return mPoint.x;
    }

    public int getRight() {
        return mPoint.x + mWidth;
    }

    public Point getCenter() {
        return new Point(mPoint.x + mWidth / 2, mPoint.y + mHeight / 2);
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }
    
    public Rect getRect()
    {
    	// Returns the bounds as of the last update(). The setters take effect only after update()
    	// runs again.
    	return FonImage.getBounds();
    }
}
