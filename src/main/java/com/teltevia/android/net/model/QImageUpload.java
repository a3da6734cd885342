/*
 * Upload result giving the stored image's _id and fileId.
 */
package com.teltevia.android.net.model;

public class QImageUpload extends QBaseResult {
    public ImageUploadResult o;

    public class ImageUploadResult {
        public String _id;
        public String fileId;
    }
}
