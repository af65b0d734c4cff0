/*
 * Holds one picture's path, name without extension, format and readable size as prepareData builds
 * them, for the viewer intent and the Properties dialog.
 */
package com.obvofen.xplayer;

public class Image {
    private String imagePath;
    private String imageName;
    private String imageFormat;
    private String imageSize;
    private String imageDuration;

    public Image() {

    }

    /**
     * No setter exists, so these values stay fixed after construction.
     */
    public Image(String imagePath, String imageName, String imageFormat, String imageSize) {
        this.imagePath = imagePath;
        this.imageName = imageName;
        this.imageFormat = imageFormat;
        this.imageSize = imageSize;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public String getImageSize() {
        return imageSize;
    }

}
