/*
 * An empty class with no fields or methods beyond the defaults from Object.
 */
package com.galmevik.images.config;

public class ImagesConfig {

}
