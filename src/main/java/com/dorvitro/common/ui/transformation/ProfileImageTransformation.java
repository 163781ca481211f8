package com.dorvitro.common.ui.transformation;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops a profile image to a circle, the shape of the profile placeholder.
 */
public class ProfileImageTransformation extends CircleCrop {
}
