package com.dorvitro.common.ui.transformation;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops a profile picture to the centred circle of its shorter side, to fit the round profile
 * background drawn behind it.
 */
public class ProfileImageTransformation extends CircleCrop {
}
