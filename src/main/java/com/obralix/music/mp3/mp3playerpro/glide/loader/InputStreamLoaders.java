/*
 * Plugs embedded cover art into Glide: Factory builds a Loader, the Loader makes one Fetcher per
 * request, and the Fetcher's loadData reads the picture bytes of the model's audio file. The
 * requested width and height are not passed on, so Glide decodes and scales the whole picture.
 */
package com.obralix.music.mp3.mp3playerpro.glide.loader;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Loads a SongImageModel as the stream of the picture embedded in the audio file
 * (MediaMetadataRetriever). A file without one fails the load, so the error image shows.
 */
public class InputStreamLoaders {

    public static class Factory implements ModelLoaderFactory<SongImageModel, InputStream> {
        @Override
        public ModelLoader<SongImageModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new Loader();
        }

        @Override
        public void teardown() {
        }
    }

    static class Loader implements ModelLoader<SongImageModel, InputStream> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(SongImageModel model, int width, int height) {
            return new Fetcher(model);
        }
    }

    static class Fetcher implements DataFetcher<InputStream> {
        private final SongImageModel model;

        Fetcher(SongImageModel model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // The retriever is released in the finally block on every path, also when
            // setDataSource throws or no picture is found.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(model.path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    throw new FileNotFoundException("No picture in " + model.path);
                }
                // The bytes are already in memory, so cleanup has nothing to close.
                return new ByteArrayInputStream(picture);
            } finally {
                retriever.release();
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getId() {
            // Glide builds its cache key from this id, so each file path is cached once, whatever
            // Song object asked for it.
            return model.path;
        }

        @Override
        public void cancel() {
        }
    }
}
