package com.dorvitro.profile.util;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Crops a profile picture to the centred circle of its shorter side, to fit the round background
 * the profile card draws behind it.
 */
public class CircleTransformation extends CropCircleTransformation {
}
