/*
 * Shows a picture book one page at a time in a page-curl view, with optional narration audio and
 * subtitle overlays switched by ints in the "options" preferences. onCreate loads the book and its
 * page count, sizes the background, curl view, side strips and navigation buttons from the screen
 * metrics, and schedules narration setup 200 ms later when narration is on. The page provider
 * paints each page bitmap, with its subtitle bitmap on top, and the page-events listener loads the
 * narration track for each new page, pausing it while a curl animates. Edge taps or side buttons
 * turn pages, or close the reader past the first or last page.
 */
package com.belberex.bedtime.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.model.Book;
import com.belberex.bedtime.common.model.SoundGeneric;
import com.belberex.utils.AppUtils;

import fi.harism.curl.CurlPage;
import fi.harism.curl.CurlView;

import java.io.IOException;

public class BookReader extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	CurlView curlView;
	Book book;
	MediaPlayer narrationPlayer;
	int bookId;
	private SharedPreferences preferences;
	View buttonsPanel;

	private Button leftButton, rightButton, mainButton;

	/**
	 * Created in onCreate; carries only the delayed auto-advance callback, so removing
	 * autoPlayRunnable from it cancels a pending advance.
	 */
	private Handler handler;
	private Handler delayHandler = new Handler();
	/**
	 * Number of pages for this book, used both as the provider's count and as the bound for
	 * forward navigation (last index is pageCount - 1).
	 */
	int pageCount = 0;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(AppUtils.getIDAnim("left_to_right", this), AppUtils.getIDAnim("right_to_left", this));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Auto-advance needs both narration on (default 1) and autoplay on (default 0); it fires
		// 2500 ms after a page's narration ends.
		if (preferences.getInt("narration", 1) == 1 && preferences.getInt("autoplay", 0) == 1)
			handler.postDelayed(autoPlayRunnable, 2500);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		preferences = getSharedPreferences("options", Context.MODE_PRIVATE);
		// The launching intent must carry extras, and getInt yields 0 when "bookID" is absent.
		bookId = getIntent().getExtras().getInt("bookID");
		book = BooksManager.sharedInstance(this).getBook(bookId, AppSettings.appLang);
		// The free flag is passed on as a boolean to every BooksManager lookup, here and in the
		// page and sound loaders.
		pageCount = BooksManager.sharedInstance(this).getNumberOfPages(bookId, book.isFree == 1);

		setContentView(AppUtils.getIDLayout("activity_book_reader", this));
		ImageView left = findViewById(AppUtils.getID("left", this));
		ImageView right = findViewById(AppUtils.getID("right", this));

		mainButton = findViewById(AppUtils.getID("btMain", this));
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mainButton.getLayoutParams();
		// Button sizes are design units scaled by appScale; the main button is then centred
		// horizontally at the top edge.
		fl.width = (int) (500.0f * AppSettings.appScale);
		fl.height = (int) (280.0f * AppSettings.appScale);
		mainButton.setX((AppSettings.screenWidth / 2) - (fl.width / 2));
		mainButton.setY(0);
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(AppUtils.getIDAnim("left_to_right", BookReader.this), AppUtils.getIDAnim("right_to_left", BookReader.this));
			}
		});

		// Left button
		leftButton = findViewById(AppUtils.getID("btLeft", this));
		fl = (FrameLayout.LayoutParams) leftButton.getLayoutParams();
		fl.width = (int) (245.0f * AppSettings.appScale);
		fl.height = (int) (336.0f * AppSettings.appScale);
		leftButton.setX(0);
		leftButton.setY((AppSettings.screenHeight / 2) - (fl.height / 2));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page (index 0) the left button closes the reader instead of turning
				// back.
				if (curlView.getCurrentIndex() > 0){
					curlView.goPrevious(false);
				}
				else {
					finish();
					overridePendingTransition(AppUtils.getIDAnim("left_to_right", BookReader.this), AppUtils.getIDAnim("right_to_left", BookReader.this));
				}
			}
		});

		// Right button
		rightButton = findViewById(AppUtils.getID("btRight", this));
		fl = (FrameLayout.LayoutParams) rightButton.getLayoutParams();
		fl.width = (int) (245.0f * AppSettings.appScale);
		fl.height = (int) (336.0f * AppSettings.appScale);
		rightButton.setX(AppSettings.screenWidth - fl.width);
		rightButton.setY((AppSettings.screenHeight / 2) - (fl.height / 2));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the last page the right button closes the reader, since there is no page
				// index pageCount to go to.
				if (curlView.getCurrentIndex() < pageCount - 1){
					curlView.goNext(false);
				}
				else {
					finish();
					overridePendingTransition(AppUtils.getIDAnim("left_to_right", BookReader.this), AppUtils.getIDAnim("right_to_left", BookReader.this));
				}
			}
		});

		buttonsPanel = findViewById(AppUtils.getID("buttonsPanel", this));
		buttonsPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the panel slides the three buttons off screen again.
				hideNavigationButtons();
			}
		});

		// Fits a 2726x1536 background to cover the screen: with screenWidth 1920, y =
		// 1920*1536/2726 = 1081; if screenHeight is 1200 that is too short, so y becomes 1200 and
		// x = 1200*2726/1536 = 2129.
		Point bgSize = new Point(AppSettings.screenWidth, AppSettings.screenWidth * 1536 / 2726);
		if (bgSize.y < AppSettings.screenHeight) {
			bgSize.y = AppSettings.screenHeight;
			bgSize.x = bgSize.y * 2726 / 1536;
		}
		View background = findViewById(AppUtils.getID("background", this));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) background.getLayoutParams();
		params.width = bgSize.x;
		params.height = bgSize.y;

		curlView = findViewById(AppUtils.getID("curl", this));
		curlView.setPageProvider(new BookPageProvider());
		curlView.setPagesEvents(new BookPageEventsListener());
		curlView.setCurrentIndex(0);
		curlView.setViewMode(CurlView.SHOW_ONE_PAGE);
		curlView.setBackgroundColor(Color.WHITE);
		curlView.setAllowLastPageCurl(false);

		// The curl view keeps a 960:640 (3:2) shape at full screen height; with screenHeight 1200
		// it is 1800 wide.
		int curlviewWidth960x640 = AppSettings.screenHeight * 960 / 640;

		ViewGroup.LayoutParams lpCurl = curlView.getLayoutParams();
		lpCurl.height = AppSettings.screenHeight;
		lpCurl.width = curlviewWidth960x640;
		curlView.setLayoutParams(lpCurl);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) left.getLayoutParams();
		lp.height = AppSettings.screenHeight;
		// The two side image views split the leftover width equally, e.g. (1920 - 1800) / 2 = 60
		// each.
		lp.width = (AppSettings.screenWidth - curlviewWidth960x640) / 2;

		lp = (FrameLayout.LayoutParams) right.getLayoutParams();
		lp.height = AppSettings.screenHeight;
		lp.width = (AppSettings.screenWidth - lpCurl.width) / 2;

		if (preferences.getInt("narration", 1) == 1) {
			this.delayHandler.postDelayed(new ReaderPlayerPrepareTask(this), 200);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Player and pending auto-advance are both dropped here, so no callback runs after the
		// activity is gone.
		if (narrationPlayer != null)
			narrationPlayer.release();

		if (handler != null)
			handler.removeCallbacks(autoPlayRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing also cancels a pending auto-advance, so no page turns while the activity is in
		// the background.
		curlView.onPause();
		if (narrationPlayer != null)
			narrationPlayer.pause();

		if (handler != null)
			handler.removeCallbacks(autoPlayRunnable);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.hideSystemUI(this);
		curlView.onResume();
		// Resumes narration only when the preference is on and a player has already been set up.
		if (preferences.getInt("narration", 1) == 1) {
			if (narrationPlayer != null)
				narrationPlayer.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class BookPageEventsListener implements CurlView.BookPageEvents {

		@Override
		public void endPageAnim() {
			// Together with startPageAnim, this holds narration silent while a page curls and
			// restarts it once the curl ends.
			if (narrationPlayer != null)
				narrationPlayer.start();
		}

		@Override
		public void goNewPage(final int index) {
			if (preferences.getInt("narration", 1) == 1) {
				if (narrationPlayer != null) {
					// A pending auto-advance from the previous page is cancelled before its track
					// is replaced.
					handler.removeCallbacks(autoPlayRunnable);

					narrationPlayer.pause();
					// reset returns the player to its idle state, which setDataSource requires.
					narrationPlayer.reset();
					try {
						SoundGeneric generic = BooksManager.sharedInstance(BookReader.this).getSoundPath(bookId, index, book.isFree == 1);
						if (generic.afd != null)
							narrationPlayer.setDataSource(generic.afd.getFileDescriptor(), generic.afd.getStartOffset(), generic.afd.getLength());
						else
							narrationPlayer.setDataSource(generic.fd);
						if (generic.afd != null)
							generic.afd.close();
						narrationPlayer.setOnPreparedListener(BookReader.this);
						narrationPlayer.setOnCompletionListener(BookReader.this);
						// prepare is synchronous, so onPrepared starts playback before this
						// returns; any SecurityException, IOException or IllegalStateException
						// below leaves the new page without narration.
						narrationPlayer.prepare();

					} catch (SecurityException | IOException | IllegalStateException ignored) {
					}
				}
			}
		}

		@Override
		public void onTouchDown(int x, int y) {
		}

		@Override
		public void onTouchUp(int x, int y) {
			// Splits the view width into quarters: with width 1800, quarter is 450, so x >= 1350
			// turns forward, x <= 450 turns back and the middle shows the buttons.
			int quarter = curlView.getWidth() / 4;
			if (x >= curlView.getWidth() - quarter) {
				if (curlView.getCurrentIndex() < pageCount - 1){
					curlView.goNext(true);
				}
				else {
					finish();
					overridePendingTransition(AppUtils.getIDAnim("left_to_right", BookReader.this), AppUtils.getIDAnim("right_to_left", BookReader.this));
				}
			} else if (x <= quarter) {
				if (curlView.getCurrentIndex() > 0){
					curlView.goPrevious(true);
				}
				else {
					finish();
					overridePendingTransition(AppUtils.getIDAnim("left_to_right", BookReader.this), AppUtils.getIDAnim("right_to_left", BookReader.this));
				}
			} else if (x > quarter && x < curlView.getWidth() - quarter) {
				showNavigationButtons();
			}
		}

		@Override
		public void startPageAnim() {
			if (narrationPlayer != null)
				narrationPlayer.pause();
		}
	}

	private class BookPageProvider implements CurlView.PageProvider {

		@Override
		public int getPageCount() {
			return pageCount;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			// Negative indexes are clamped to the first page.
			if (index < 0)
				index = 0;

			Bitmap front = BooksManager.sharedInstance(BookReader.this).getBookPage(bookId, index, book.isFree == 1);
			// Subtitles default to on and are painted directly into the page bitmap; the subtitle
			// bitmap is recycled once drawn.
			if (preferences.getInt("subtitles", 1) == 1) {
				Canvas canvas = new Canvas(front);
				Bitmap b = BooksManager.sharedInstance(BookReader.this).getBookSubtitle(bookId, index, book.isFree == 1);
				if (b != null) {
					canvas.drawBitmap(b, 0, 0, null);
					b.recycle();
				}
			}
			page.setTexture(front, CurlPage.SIDE_FRONT);
			// Only the front side gets a texture; the back of a curling page shows plain white.
			page.setColor(Color.WHITE, CurlPage.SIDE_BACK);
		}
	}

	private void hideNavigationButtons() {
		float scale = AppSettings.appScale;

		int width = (int) (245.0f * scale);
		AppUtils.playAnimatorFloat(leftButton, "x", 0, -width, 400, null, null);
		AppUtils.playAnimatorFloat(rightButton, "x", AppSettings.screenWidth - width, AppSettings.screenWidth, 400, null, null);

		// Reused as a vertical offset: the main button moves up by its own height (280 scaled) to
		// leave the screen.
		width = (int) (280.0f * scale);
		AppUtils.playAnimatorFloat(mainButton, "y", 0, -width, 400, null, new ReaderHideOnAnimationListener(this));
	}

	private void showNavigationButtons() {
		float scale = AppSettings.appScale;

		int width = (int) (245.0f * scale);
		// Reverses hideNavigationButtons with the same 400 ms duration, bringing each button from
		// off screen back to its onCreate position.
		AppUtils.playAnimatorFloat(leftButton, "x", -width, 0, 400, null, new ReaderShowOnAnimationListener(this));
		AppUtils.playAnimatorFloat(rightButton, "x", AppSettings.screenWidth, AppSettings.screenWidth - width, 400, null, null);

		width = (int) (280.0f * scale);
		AppUtils.playAnimatorFloat(mainButton, "y", -width, 0, 400, null, null);
	}

	/**
	 * Built at field initialization, before onCreate, and shared by onCompletion, goNewPage,
	 * onPause and onDestroy.
	 */
	private Runnable autoPlayRunnable = new ReaderAutoAdvanceTask(this);

}
