/*
 * Empty class with no fields, constructors or methods.
 */
package com.bumptech.glide.annotation.compiler;

public class GlideIndexer_GlideModule_com_pridalio_android_toastappbase_imageloader_glide_OkHttpLibraryGlideModule {
}
