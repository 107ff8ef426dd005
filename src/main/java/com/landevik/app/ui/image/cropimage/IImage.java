package com.landevik.app.ui.image.cropimage;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
