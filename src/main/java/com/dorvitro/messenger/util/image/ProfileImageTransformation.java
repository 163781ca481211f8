package com.dorvitro.messenger.util.image;

/**
 * The same circle crop as ImageTransformation, for member profile pictures.
 */
public class ProfileImageTransformation extends ImageTransformation {
}
