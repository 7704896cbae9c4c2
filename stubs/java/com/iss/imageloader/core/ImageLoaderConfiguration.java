/* Replaces the iss image loader's configuration (library not available); wraps Universal Image Loader's. */
package com.iss.imageloader.core;

import android.content.Context;

import com.iss.imageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageLoaderConfiguration {

    private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration config;

    ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration config) {
        this.config = config;
    }

    com.nostra13.universalimageloader.core.ImageLoaderConfiguration getConfig() {
        return config;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        /** Thread priority. */
        public Builder b(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        /** Deny caching several sizes of one image in memory. */
        public Builder a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** Disk cache file name generator. */
        public Builder a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            builder.tasksProcessingOrder(type == QueueProcessingType.LIFO
                    ? com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO
                    : com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO);
            return this;
        }

        /** Write debug logs. */
        public Builder b() {
            builder.writeDebugLogs();
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(builder.build());
        }
    }
}
