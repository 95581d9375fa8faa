/*
 * Records a pair of int positions, one for an item and one for an image within it, set together at
 * construction and changeable later through the setters.
 */
package com.evvoria.ilocallife.bean;

public class ImageClickEvent {
    private int itemPosition;
    private int imagePosition;

    public ImageClickEvent(int _itemPosition, int _imagePosition) {
        this.itemPosition = _itemPosition;
        this.imagePosition = _imagePosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }
}
