/*
 * Gives each image format a fixed integer code, with zero for unsupported formats.
 */
package com.galmevik.images.common;

public enum ImageType {
	JPG (1),
    GIF (2),
    BMP (3),
    /**
     * The codes do not follow declaration order, so ordinal() differs from getValue() for TIFF and
     * PNG.
     */
    TIFF (5),
    PNG (4),
    NOT_SUPPORTED (0);

    private final int value;

    private ImageType(int imageType) {
        value = imageType;
    }

    public int getValue() {
        return value;
    }
}
