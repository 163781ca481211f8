package com.dorvitro.messenger.util.image;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Crops an avatar or thumbnail to the centred circle of its shorter side, so it fits the round
 * outline and coloured circle the list rows draw behind it.
 */
public class ImageTransformation extends CropCircleTransformation {
}
