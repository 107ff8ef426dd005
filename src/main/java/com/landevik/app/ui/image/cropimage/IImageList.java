package com.landevik.app.ui.image.cropimage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**
 * Extends Parcelable, so an implementation can be written into a Bundle or Intent and rebuilt from
 * it.
 */
public interface IImageList extends Parcelable {

    // Open or close the IImageList.
    void open(ContentResolver cr);

    void close();

    // Returns all the buckets of this IImageList. Map from bucketID to the
    // corresponding bucket name.
    HashMap<String, String> getBucketIds();

    IImage getImageForUri(Uri uri);

    IImage getImageAt(int i);

    int getImageIndex(IImage image);

    int getCount();

    boolean isEmpty();

    void checkThumbnail(int index) throws IOException;

    boolean removeImage(IImage image);

    boolean removeImageAt(int i);

    void deactivate();
}
