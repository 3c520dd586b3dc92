/*
 * Registers a Glide loader so that images requested with a SongImageModel are read as an
 * InputStream built by InputStreamLoaders.Factory. Builder options stay at Glide's defaults.
 */
package com.obralix.music.mp3.mp3playerpro.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.obralix.music.mp3.mp3playerpro.glide.loader.InputStreamLoaders;
import com.obralix.music.mp3.mp3playerpro.glide.loader.SongImageModel;

import java.io.InputStream;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // The model and data classes form the key Glide matches against, so a load started from a
        // SongImageModel goes through this factory's loaders.
        registry.register(SongImageModel.class, InputStream.class, new InputStreamLoaders.Factory());
    }
}
