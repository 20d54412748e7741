/*
 * Moves the reader's curl view one page forward, doing nothing when the view is null or already at
 * index pageCount - 1.
 */
package com.belberex.bedtime.common;

class ReaderAutoAdvanceTask implements Runnable {

    final BookReader reader;

    ReaderAutoAdvanceTask(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if(reader.curlView != null && reader.curlView.getCurrentIndex() < (reader.pageCount - 1)){
            reader.curlView.goNext(false);
        }
    }
}
