/*
 * Data holder for start and end values plus an asset and a raw file descriptor.
 */
package com.belberex.bedtime.common.model;

import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;

public class SoundGeneric {
    public long start;
    public long end;
    public AssetFileDescriptor afd;
    public FileDescriptor fd;
}
