/* Replaces the iss image loader's queue order enum (library not available). */
package com.iss.imageloader.core.assist;

public enum QueueProcessingType {
    FIFO, LIFO
}
