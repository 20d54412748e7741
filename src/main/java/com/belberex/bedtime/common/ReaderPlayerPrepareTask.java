/*
 * Builds a fresh narration player with the reader as both its prepared and completion listener,
 * and loads the page-0 sound that the books manager returns. The source is an asset descriptor
 * with offset and length when afd is set, otherwise a plain descriptor. prepare() blocks the
 * calling thread, and setup errors are logged rather than thrown.
 */
package com.belberex.bedtime.common;

import android.media.MediaPlayer;

import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.model.SoundGeneric;
import com.belberex.utils.MyLog;

import java.io.IOException;

class ReaderPlayerPrepareTask implements Runnable {

    final BookReader reader;

    ReaderPlayerPrepareTask(BookReader reader) {

        this.reader = reader;
    }

    @Override
    public void run() {
        try {
            reader.narrationPlayer = new MediaPlayer();
            reader.narrationPlayer.setOnPreparedListener(reader);
            reader.narrationPlayer.setOnCompletionListener(reader);
            if(reader.narrationPlayer != null){
                reader.narrationPlayer.stop();
                reader.narrationPlayer.reset();
            }

            // Page index 0; the third argument says whether the book is free.
            SoundGeneric pageSoundPath = BooksManager.sharedInstance(reader).getSoundPath(reader.bookId, 0, reader.book.isFree == 1);
            if (pageSoundPath.afd != null) {
                reader.narrationPlayer.setDataSource(pageSoundPath.afd.getFileDescriptor(), pageSoundPath.afd.getStartOffset(), pageSoundPath.afd.getLength());
                // The asset descriptor is closed as soon as setDataSource has taken it.
                pageSoundPath.afd.close();
            }else{
                reader.narrationPlayer.setDataSource(pageSoundPath.fd);
            }
            reader.narrationPlayer.prepare();

        } catch (SecurityException | IllegalStateException | IOException e) {
            MyLog.d("BookReader", "narration", e);
        }
    }
}
