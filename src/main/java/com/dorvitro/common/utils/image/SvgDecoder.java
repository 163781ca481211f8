/*
 * Glide decoder that parses a raw InputStream into an AndroidSVG document, which SvgTranscoder
 * later turns into a drawable.
 */
package com.dorvitro.common.utils.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(@NonNull InputStream source,
                                int width,
                                int height,
                                @NonNull Options options) {

        try {
            // The requested width and height are not used; the whole document is parsed, and a
            // parse error surfaces as the unchecked GlideException rather than a checked one.
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            throw new GlideException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(@NonNull InputStream source,
                           @NonNull Options options) {
        // Claims every stream, so any input on this path reaches decode, and data that is not SVG
        // fails there instead.
        return true;
    }
}
