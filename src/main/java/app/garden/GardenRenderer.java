/*
 * Runs an OpenGL app for browsing gardens. As the GLSurfaceView renderer it draws the current
 * screen state each frame, and it also turns the actions that screens request into dialogs, mails,
 * share sheets and system intents. Touches enter a fixed ring buffer through queueTouch.
 * onDrawFrame takes one event per frame, updates the shared gesture and hands it to the controller
 * for the current state, then posts handlePendingAction to the UI thread to act on
 * scene.pendingAction. onSurfaceCreated must run before input or actions arrive, because it builds
 * the scene, the drawers and every per-state controller the other methods use; boolean pending
 * flags carry which dialog or mail is in progress between the methods.
 */
package app.garden;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.Html;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GardenRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * When set, the next ACTION_UP also moves the gesture origin to the release point, so origin
	 * and current point end up equal; it is cleared after that one use.
	 */
	public boolean pendingTouchReset;	
	/**
	 * Each two-element text array holds English at index 0 and Italian at index 1 and is indexed
	 * by scene.prefs.language.
	 */
	static String[] facebookButtonTexts = { "View the Facebook page!", "Vai alla pagina Facebook!" };
    static String[] gardenDescriptions = { "You'll find news and pictures of the gardens of Lake Como.", "Troverai notizie e immagini dei giardini del Lago di Como." };
    static String[] notNowTexts = { "Not now", "Non ora" };
	static String[] placeholderStars = { "*****", "*****" };
    static String[] reviewRequestTexts = { "Would you like to write a review on the Play Store? \nThanks for your support!", "Vuoi scrivere una recensione sul Play Store? \nGrazie per il tuo supporto!" };
	static String[] cancelTexts = { "Cancel", "Annulla" };
	/**
	 * The callPOI case fills this with the phone number and "?".
	 */
	static String[] callPromptFormats = { "Call %s%s", "Chiamare il %s%s" };
	/**
	 * The first %s takes a garden name or website and the second takes an entry of browserSuffixes
	 * or mapsSuffixes.
	 */
	static String[] openFormats = { "Open %s %s", "Aprire %s %s" };
	static String[] browserSuffixes = { "in the browser?", "nel browser?" };
	static String[] mapsSuffixes = { "in Maps?", "in Mappe?" };
	static String[] visitingFormats = { "Visiting %s", "Visitare %s" };
	static String[] gardenTitles = { "Gardens of Lake Como", "Giardini del Lago di Como" };
	static String[] iconFileNames = { "GlcAppIcon110.png" };
	static String[] websiteUrls = { "http://comogardens.studio.example", "http://giardinicomo.studio.example" };
	static String playStoreReviewUrl = "http://play.google.com/store/apps/details?id=como.lake.gardens";
	/**
	 * composeMail passes this HTML through Html.fromHtml, so the markup becomes styled mail text.
	 */
	static String[] shareEmailBodies = {
		"Hi,<br>" +
		"I recommend the app <strong>Gardens of Lake Como</strong>.<br>" +
		"You can find it on the Play Store:<br><br>" +
		"<a href=\"http://play.google.com/store/apps/details?id=como.lake.gardens\">http://play.google.com/store/apps/details?id=como.lake.gardens</a>" +
		"<br><br>" + "<img class=\"alignnone\" src=\"http://www.studio.example/GlcAppIcon110.png\" alt=\"\" width=\"110\" height=\"110\" />",
		"Ciao,<br>" +
		"ti consiglio l'app <strong>Giardini del Lago di Como</strong>.<br>" +
		"La trovi sul Play Store:<br><br>" +
		"<a href=\"http://play.google.com/store/apps/details?id=como.lake.gardens\">http://play.google.com/store/apps/details?id=como.lake.gardens</a>" +
		"<br><br>" + "<img class=\"alignnone\" src=\"http://www.studio.example/GlcAppIcon110.png\" alt=\"\" width=\"110\" height=\"110\" />"
	};
	static String[] shareChooserTitles = { "Share using...", "Condividi tramite..." };
	static String[] shareTexts = {
		"I installed the app Gardens of Lake Como! Download on the Play Store: http://bit.ly/1zPnFDS #LakeComo",
		"Ho installato l'app Giardini del Lago di Como! Scaricala dal Play Store: http://bit.ly/1zPnFDS #LakeComo"
	};
	/**
	 * The favourite-sharing paths fill %s with sharedGardenName, which prepareShareText sets.
	 */
	static String[] favoriteShareFormats = {
		"I added \"%s\" to my favorites in the app Gardens of Lake Como! #LakeComo http://bit.ly/1zPnFDS",
		"Ho aggiunto \"%s\" ai preferiti nell'app Giardini del Lago di Como! #LakeComo http://bit.ly/1zPnFDS"
	};
	/**
	 * prepareShareText appends "<garden name>.jpg" to this base to form shareImageUrl.
	 */
	static String imageBaseUrl = "http://www.studio.example/glc/";
	
	/**
	 * The constructor reads these, and onSurfaceCreated passes them to scene.setupGl.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * 0 when the screen is narrower than it is tall, otherwise 1, so a square screen counts as 1.
	 */
	private int orientation;
	/**
	 * The longer side of the whole display, which onSurfaceCreated passes to TextureAtlas.init.
	 */
	private int maxScreenSide;
	private boolean facebookRequested;
	/**
	 * mapPending, callPending and websitePending are set when their confirmation dialog is shown
	 * and cleared by dialogListener once it is answered. emailPending and contactEmailPending are
	 * cleared inside composeMail.
	 */
	private boolean mapPending;
	private boolean callPending;
	private boolean websitePending;
	private boolean emailPending;
	private boolean	contactEmailPending;
	private boolean	updatesPaused;
	/**
	 * The share-content actions set this just before a share method runs, and prepareShareText
	 * clears it again.
	 */
	private boolean	shareWithContentPending;
	/**
	 * onSurfaceChanged sets this in the zoom picture state, so the next frame captures
	 * previousState offscreen.
	 */
	private boolean	transitionRequested;

	/**
	 * Created in onSurfaceCreated and null before then, which is why onPause and onResume check
	 * it.
	 */
	public GardenMapScreen scene;
	/**
	 * A single gesture record: processTouchEvents updates it and each state controller receives
	 * the same object.
	 */
	public TouchEvent gesture;
	/**
	 * Assigned from outside this class. It is used to switch render modes and to post work to the
	 * UI thread.
	 */
	public GLSurfaceView surfaceView;
	private Context context;
	private Resources resources;
	private TextureAtlas glDrawer;
	private TextRenderer textRenderer;
	private CoverScreen coverController;
	private IntroScreen introController;
	private BrochureView creditsController;
	private GardenListMenu gardensListController;
	private PoiMenu gardenDetailController;
	private MapScrollController mapController;
	private InputHandler zoomController;
	private BrochureDataLoader gardenData;
	/**
	 * delayTimer drives the zoom fade, and startTimer fires StartTask once.
	 */
	private Timer delayTimer;
	private Timer startTimer;
	/**
	 * Set by prepareShareText and read by composeMail and the share methods.
	 */
	String shareImageUrl;
	String shareImageFile;
	String sharedGardenName;
	
	/**
	 * One stored touch. action is a MotionEvent code or one of 301 to 304 for pinch and double
	 * tap, and scale is read only for 302.
	 */
	private class QueuedTouch {
		int action;
		int x, y;
		long timestamp;
		float scale;
	}
	
	/**
	 * A ring of 20 slots. readIndex equal to writeIndex means empty, so at most 19 events are
	 * held. processTouchEvents advances readIndex and queueTouch advances writeIndex.
	 */
	private class TouchQueue {
		QueuedTouch[] events = new QueuedTouch[20];
		int readIndex, writeIndex;
	}
	
	private TouchQueue touchQueue = new TouchQueue();
	
	/**
	 * Reads the display size before any GL surface exists and preallocates every queue slot, so
	 * queueTouch only overwrites fields and never allocates.
	 */
	public GardenRenderer(Context ctx, WindowManager wm) {
		context = ctx;
		resources = ctx.getResources();
		Display display = wm.getDefaultDisplay();
		Point displaySize = new Point();
		// getSize is missing on older platform versions; the NoSuchMethodError handler then uses
		// getWidth and getHeight.
		try {
			display.getSize(displaySize);
			screenWidth = displaySize.x;
			screenHeight = displaySize.y;
		}
		catch (NoSuchMethodError err) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		orientation = (screenWidth < screenHeight) ? 0 : 1;
		// getRealSize measures the full display and is also absent on older versions, in which
		// case the larger usable side is kept. For example, 720x1280 gives 1280.
		try {
			display.getRealSize(displaySize);
			int w = displaySize.x;
			int h = displaySize.y;
			maxScreenSide = (w > h) ? w : h;
		}
		catch (NoSuchMethodError err) {
			maxScreenSide = (screenWidth > screenHeight) ? screenWidth : screenHeight;
		}
		for (int iEvent = 0; iEvent < 20; ++iEvent) {
			touchQueue.events[iEvent] = new QueuedTouch();
		}		
	}

	/**
	 * Counts shorts up to the first zero. w must contain a zero, or the scan runs past the end and
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int utf16Length(short[] w) {
		int len = 0;
		while (w[len] != 0) len++;
		return len;
	}
	
	/**
	 * Turns a zero-terminated array of UTF-16 code units from the garden data into a String. Each
	 * unit is written as two bytes, so n = 2 gives a 4-byte buffer, which is then decoded as
	 * UTF-16LE.
	 */
	private String decodeUtf16(short[] w) {
		int n = utf16Length(w);
		byte[] b = new byte[ n * 2 ];
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		for (int i = 0; i < n; ++i) {
			bb.putShort(w[i]);
		}
		return new String(b, Charset.forName("UTF-16LE"));
	}

	/**
	 * Shared by every confirmation dialog. The first set flag, checked in the order map, website,
	 * call, facebook, tells which dialog was answered. With no flag set, the click belongs to the
	 * review dialog. Each of the first three flags is cleared before acting, so a later dialog is
	 * not mistaken for this one.
	 */
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    	if (mapPending) {
	    		mapPending = false;
	    		if (which == DialogInterface.BUTTON_POSITIVE) {
	    			// The garden name goes into the analytics event, and the maps query is built
	    			// from the page's coordinates as "q=latitude,longitude".
	    			String gardenName = decodeUtf16(gardenData.pages[scene.currentGarden].name);
	    			Map<String, String> logParams = new HashMap<String, String>();
	    			logParams.put("Garden", gardenName);
	    			FlurryAgent.logEvent("Garden View in Maps", logParams);
					StringBuilder sb = new StringBuilder();
					sb.append("http://maps.google.com/maps?q=");
					sb.append( gardenData.pages[scene.currentGarden].latitude );
					sb.append(",");
					sb.append( gardenData.pages[scene.currentGarden].longitude );
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( sb.toString() ));
					context.startActivity(intent);
	    		}
	    		else dialog.dismiss();
	    	}
	    	else if (websitePending) {
	    		websitePending = false;
	    		if (which == DialogInterface.BUTTON_POSITIVE) {
	    			String website = decodeUtf16(gardenData.pages[scene.currentGarden].website);
	    			// The website case does not log right away. It stores the website text, key
	    			// and pendingLog on the scene, and onDrawFrame flushes them in the first frame
	    			// that needs no redraw.
	    			scene.gardenName = website;
	    	    	scene.flurryKey = "Garden Website";
	    	    	scene.pendingLog = GardenMapScreen.FlurryEvent.openedGardenWebsite;
					StringBuilder sb = new StringBuilder();
					sb.append("http://");
					sb.append(website);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( sb.toString() ));
					context.startActivity(intent);
	    		}
	    		else dialog.dismiss();
	    	}
	    	else if (callPending) {
	    		callPending = false;
	    		if (which == DialogInterface.BUTTON_POSITIVE) {
	    			String gardenName = decodeUtf16(gardenData.pages[scene.currentGarden].name);
	    			scene.gardenName = gardenName;
	    	    	scene.flurryKey = "Garden Called";
	    	    	scene.pendingLog = GardenMapScreen.FlurryEvent.calledGarden;
	    	    	String phone = decodeUtf16(gardenData.pages[scene.currentGarden].phone);
	    	    	// Spaces are removed before the plus is replaced, so "+39 031 1234" becomes
	    	    	// "00390311234".
	    	    	phone = phone.replace(" ","");
	    	    	phone = phone.replace("+","00");
	    	    	Uri uriPhone = Uri.parse( String.format("tel:%s", phone) );
		            // ACTION_CALL places the call without a dialer screen, which requires the
		            // platform's CALL_PHONE permission.
		            Intent intent = new Intent( Intent.ACTION_CALL, uriPhone );
		            context.startActivity(intent);
	    		}
	    		else dialog.dismiss();
	    	}
	    	else if (facebookRequested) {
	    		// Only a positive answer clears facebookRequested. A negative one logs the
	    		// cancellation and leaves the flag set.
	    		if (which == DialogInterface.BUTTON_POSITIVE) {
	    			facebookRequested = false;
	    		}
	    		else FlurryAgent.logEvent("Facebook Page Request Cancelled");
	    	}
	        else{
    			if (which == DialogInterface.BUTTON_POSITIVE) {
    				FlurryAgent.logEvent("Review Page");
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( playStoreReviewUrl ));
                    context.startActivity(intent);
    			}
    			else {
    				FlurryAgent.logEvent("Review Cancelled");
    				dialog.dismiss();
    			}
	    	}
	    }
    };
    
    // The back key answers a dialog as its negative button does, so its pending flag is cleared.
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
	    @Override
	    public void onCancel(DialogInterface dialog) {
	    	dialogListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	    }
    };
    
    /**
     * Consumes exactly one queued event per call. onDrawFrame calls it once per frame, so a burst
     * of events is spread over later frames while rendering stays continuous. The slot is copied
     * to locals and readIndex is advanced before any handling.
     */
    void processTouchEvents() {
    	int action;
    	int x,y;
    	long ts;
    	float scale;
    	int iEvent = touchQueue.readIndex;
    	QueuedTouch e = touchQueue.events[iEvent];
    	action = e.action;
    	x = e.x;
    	y = e.y;
    	ts = e.timestamp;
    	scale = e.scale;
    	++iEvent;
    	// Wraps the read position around the ring, so after slot 19 comes slot 0.
    	if (iEvent == 20) iEvent = 0;
    	touchQueue.readIndex = iEvent;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			gesture.current.pointX = x;
			gesture.current.pointY = y;
			gesture.down = true;
			gesture.dragged = false;
			gesture.released = false;
			// ACTION_UP turns the time since the last down or move into releaseDelay.
			gesture.lastMoveTime = ts;
			break;
		case 301: // pinch started
			// The pinch focus becomes the target of axes 2 and 3, and down is cleared so the
			// gesture no longer reports a press.
			scene.setAxisTarget(2, x);
			scene.setAxisTarget(3, y);
			scene.setHighlight(0);
			gesture.down = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The previous current point becomes the origin, so origin to current spans only the
			// latest move step and not the whole drag.
			gesture.origin.pointX = gesture.current.pointX;
			gesture.origin.pointY = gesture.current.pointY;
			gesture.current.pointX = x;
			gesture.current.pointY = y;
			gesture.dragged = true;
			gesture.down = false;
			gesture.released = false;
			gesture.lastMoveTime = ts;
			break;
		case MotionEvent.ACTION_UP:
	    	if (pendingTouchReset) {
	    		pendingTouchReset = false;
				gesture.origin.pointX = x;
				gesture.origin.pointY = y;
			}
			gesture.current.pointX = x;
			gesture.current.pointY = y;
			gesture.down = false;
			gesture.dragged = false;
			gesture.released = true;
			// The time from the last down or move to release, divided by 1000. For example,
			// timestamps 5000 and 5250 give 0.25.
			gesture.releaseDelay = (ts - gesture.lastMoveTime) / 1000.0f;
			break;
		case 302: // pinch scaled
			// Scale multiplies the current zoom, anchored at x, y. For example, zoom 2.0 with
			// scale 1.1 targets 2.2.
			scene.zoomTo( scene.currentZoom * scale, x, y);
			break;
		case 303: // pinch ended
			gesture.down = false;
			gesture.dragged = false;
			scene.pendingLog = GardenMapScreen.FlurryEvent.pinchZoom;
			// Zeroes the velocity of axes 2 and 3, the same pair whose targets the pinch start
			// set.
			for (int iAxis = 2; iAxis <= 3; ++iAxis) {
				ScrollState pAxis = scene.axes[iAxis];
				pAxis.velocity = 0.0f;
			}
			break;
		case 304: // double tap
			// A double tap is ignored while a transition runs or a fling is active.
			if (scene.transition == GardenMapScreen.Transition.None && !scene.flinging) {
				scene.startAutoZoom(x, y);
				scene.pendingLog = GardenMapScreen.FlurryEvent.doubleTapZoom;
			}
			break;
		default: break;
		}
    	// Runs for every event, including unknown codes, so each event at least marks a redraw.
    	dispatchStateUpdate();
	}

    /**
     * Marks a redraw, then hands the gesture to the controller of the current state unless a
     * transition runs or updatesPaused is set; during a transition the gesture changes but no
     * controller sees it. After that it posts handlePendingAction, so any action the controller
     * set runs on the UI thread, where dialogs and activities are started.
     */
    void dispatchStateUpdate() {
		scene.needsRedraw = true;
		if (scene.transition == GardenMapScreen.Transition.None && !updatesPaused) {
			switch (scene.getState()) {
			case CoverState:
				coverController.handleInput(gesture);
				break;
			case IntroductionsState:
				introController.handleInput(gesture);
				break;
			case CreditsState:
				creditsController.onTouch(gesture);
				break;
			case GardensListState:
				gardensListController.handleInput(gesture);
				break;
			case GardenDetailState:
				gardenDetailController.handleInput(gesture);
				break;
			case MapState:
				mapController.handleInput(gesture);
				break;
			case ZoomPictureState:
				zoomController.handleTouch(gesture);
				break;
			default:
				break;
			}
			surfaceView.post( new Runnable() {
				@Override
				public void run() {
					handlePendingAction();
				}
			});
		}
    }

    /**
     * Stores a touch and forces continuous rendering, so onDrawFrame runs and drains the queue.
     * For example, writeIndex 3 and readIndex 5 give -2 + 20 = 18 queued.
     */
    public void queueTouch(int action, int x, int y, long timestamp, float scale) {
    	int numEvents = touchQueue.writeIndex - touchQueue.readIndex;
    	if (numEvents < 0) numEvents += 20;
    	// 19 queued events fill it, since equal indexes mean empty.
    	if (numEvents == 19) {
    		// back to the newest event to replace it with this one
    		--touchQueue.writeIndex;
    		if (touchQueue.writeIndex < 0) touchQueue.writeIndex = 19;
    	}
    	int iEvent = touchQueue.writeIndex;
    	QueuedTouch e = touchQueue.events[iEvent];
    	e.action = action;
    	e.x = x;
    	e.y = y;
    	e.timestamp = timestamp;
    	e.scale = scale;
    	++iEvent;
    	if (iEvent == 20) iEvent = 0;
    	touchQueue.writeIndex = iEvent;
		// Once onDrawFrame finds nothing to redraw, it switches back to on-demand rendering.
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

  /**
   * Builds one HTML mail intent. The pending flags choose the case in this order: the selected
   * garden's address, the contact address, the plain recommendation when no content share is
   * pending, and otherwise a favourite garden with its picture. Each flag is cleared as it is
   * consumed.
   */
  public void composeMail() {
    FlurryAgent.logEvent("Compose Mail");
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/html");
    // prefs.language picks the language and indexes two-element arrays, so it must be 0 or 1.
    int iLanguage = scene.prefs.language;
    if (emailPending || contactEmailPending) {
	    if (emailPending) {
		    emailPending = false;
		    String email = decodeUtf16(gardenData.pages[scene.currentGarden].email);
		    String[] emails = { email };
		    String gardenName = decodeUtf16(gardenData.pages[scene.currentGarden].name);
		    // For example, visitingFormats[0] with a garden named "Villa Example" gives "Visiting
		    // Villa Example".
		    String subject = String.format(visitingFormats[iLanguage], gardenName);
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    }
	    else if (contactEmailPending) {
	    	contactEmailPending = false;
	    	String[] myMail = { "gardenslakecomo@studio.example" };
            intent.putExtra(Intent.EXTRA_EMAIL, myMail);
	        String subject = gardenTitles[iLanguage];
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    }
    }
    else if (!shareWithContentPending) {
        String subject = gardenTitles[iLanguage];
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareEmailBodies[iLanguage]));
    }
    else {
    	// This must come before the reads below, since it sets sharedGardenName and shareImageUrl
    	// and clears shareWithContentPending.
    	prepareShareText();
    	StringBuilder share = new StringBuilder();
    	share.append( String.format(favoriteShareFormats[iLanguage], sharedGardenName) );
    	share.append( " " );
		final String imageHtml0 = "<br><br><img class=\"alignnone\" src=\"";
		final String imageHtmlEnd = "\" alt=\"\" width=\"256\" height=\"170\" />";
		share.append( imageHtml0 );
		share.append( shareImageUrl );
		share.append( imageHtmlEnd );
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(share.toString()) );
    	
        intent.putExtra(Intent.EXTRA_SUBJECT, sharedGardenName);
    }
    context.startActivity(intent);
  }
  
    /**
     * Clears zoomPictureFlag, so onDrawFrame calls this once per request. It also cancels any
     * earlier timer, so only one FadeTask waits to fire 3000 ms later.
     */
    void restartFadeTimer() {
    	scene.zoomPictureFlag = false;
        if (delayTimer != null) {
        	delayTimer.cancel();
        	delayTimer = null;
        }
        delayTimer = new Timer();
        delayTimer.schedule( new FadeTask(), 3000);
    }

    /**
     * Draws one state through its controller. It serves the visible frame and, between
     * beginOffscreen and endOffscreen, the captures used for transitions.
     */
    public void renderState(GardenMapScreen.AppState state) {
		switch (state) {
		case CoverState:
			coverController.drawCover();
			break;
		case IntroductionsState:
			introController.drawScreen();
			break;
		case CreditsState:
			creditsController.drawPage();
			break;
		case GardensListState:
			gardensListController.draw();
			break;
		case GardenDetailState:
			gardenDetailController.draw();
			break;
		case MapState:
			mapController.drawMap();
			break;
		case ZoomPictureState:
			zoomController.drawZoomPicture();
			break;
		default:
			break;
		}
		        
    }
    
    class StartTask extends TimerTask {
    	/**
    	 * One-shot task scheduled 1500 ms after the first surface creation. It sets axis 0's
    	 * origin to the screen width, wakes continuous rendering and ends the timer's thread.
    	 */
    	public void run() {
    		scene.buttonsShown = true;
    		scene.axes[0].origin = scene.screenWidth;
    		scene.panelX = scene.screenWidth;
    		scene.needsRedraw = true;
    		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    		startTimer.cancel();
    	}
    }
    
    /**
     * Runs once on delayTimer's thread. Each run lowers zoomAlpha by 0.03, so 1.0 becomes 0.97.
     */
    class FadeTask extends TimerTask {
    	public void run() {
    		// lowers the zoom alpha one step and requests a redraw
  		    scene.zoomAlpha -= 0.03f;
  		    scene.needsRedraw = true;
  		    surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    	}	
    }

	@Override
	public void onDrawFrame(GL10 gl) {
		if (touchQueue.writeIndex - touchQueue.readIndex != 0) processTouchEvents();
		// Captures previousState offscreen with drawPicture off, then turns drawPicture back on
		// for the live frame.
		if (transitionRequested) {
			transitionRequested = false;
			scene.drawPicture = false;
			glDrawer.beginOffscreen();
			renderState(scene.previousState);
			glDrawer.endOffscreen();
			scene.drawPicture = true;
		}
		else if (scene.headerChanged) {
			scene.headerChanged = false;
			scene.infoFromRight = false;
			scene.infoOpening = true;
			int infoPhase = scene.infoPhase;
			scene.infoPhase = 0;
			glDrawer.beginOffscreen();
			renderState( scene.getState() );
			glDrawer.endOffscreen();
			scene.infoFromRight = true;
			scene.infoOpening = false;
			scene.infoPhase = infoPhase;
		}
		if (scene.scrollDirty) scene.loadPendingPicture();
		if (scene.zoomPictureFlag) restartFadeTimer();

		// needsRedraw is false when nothing has asked for drawing since the previous frame, so
		// rendering drops to on-demand until queueTouch, a timer or onResume wakes it. Pending
		// analytics logs are flushed only in such idle frames.
		if (!scene.needsRedraw) {
	    	if (scene.pendingLog != GardenMapScreen.FlurryEvent.noLog) scene.flushLog();
			surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		// Cleared here, so only requests made after this point keep continuous rendering for the
		// next frame.
		scene.needsRedraw = false;
		GardenMapScreen.AppState pendingState = scene.previousState;
		if (scene.pendingExit) {
			scene.pendingExit = false;
			// When leaving the zoom picture, prepareZoomPicture readies the old image instead of
			// an offscreen render.
			if (pendingState != GardenMapScreen.AppState.ZoomPictureState) {
				glDrawer.beginOffscreen();
				renderState(scene.previousState);
				glDrawer.endOffscreen();
			} else scene.prepareZoomPicture();
			// activePointer alternates between 0 and 1. The old state is rendered offscreen first,
			// then the new state into the flipped offscreen target for the transition.
			scene.activePointer = (scene.activePointer == 1) ? 0 : 1;
			GardenMapScreen.AppState state = scene.getState();
			// setupStateViews and startInfoAnimation are mutually exclusive here, chosen by whether the
			// info tab is opening.
			if (!scene.infoOpening ) setupStateViews(state);
			if (scene.infoOpening) scene.startInfoAnimation();
			glDrawer.beginOffscreenFlipped();
			renderState(state);
			glDrawer.endOffscreen();
		}
		// A running transition draws from the offscreen captures in place of a plain render.
		if (scene.transition != GardenMapScreen.Transition.None) scene.drawTransition();
		else renderState( scene.getState() );
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int i;
		GardenMapScreen.AppState state;
		scene.transition = GardenMapScreen.Transition.None;
		orientation = (width < height) ? 0 : 1;
		scene.setViewport(width, height, orientation);
		glDrawer.refreshBuffers(scene.screenWidth, scene.screenHeight, scene.orientation);
		scene.updateMenuLayout();
		coverController.resetLayout();
		gardenDetailController.layoutSizes();
		mapController.updateSize();
		zoomController.resetScroll();
		state = scene.getState();
		scene.axes[7].rescalePending = true;
		if (state == GardenMapScreen.AppState.CoverState || state == GardenMapScreen.AppState.IntroductionsState || state == GardenMapScreen.AppState.GardenDetailState || state == GardenMapScreen.AppState.CreditsState || state == GardenMapScreen.AppState.ZoomPictureState) {
			// Zeroing the heights of both text buffers marks them for rebuilding at the new size
			// in the states that show text.
			textRenderer.textBuffers[TextRenderer.TextBufferId.Text1.ordinal()].height = 0;
			textRenderer.textBuffers[TextRenderer.TextBufferId.Text2.ordinal()].height = 0;
			scene.axes[1].rescalePending = true;
			scene.axes[5].rescalePending = true;
		}
		if (state == GardenMapScreen.AppState.MapState || state == GardenMapScreen.AppState.ZoomPictureState) {
			scene.axes[2].rescalePending = true;
			scene.axes[3].rescalePending = true;
		}
		setupStateViews(state);
		if (state == GardenMapScreen.AppState.MapState) scene.resetZoom();
		else if (state == GardenMapScreen.AppState.GardenDetailState || state == GardenMapScreen.AppState.ZoomPictureState) {
			// Re-applies each of the three picture slots with its own image and texture at the new
			// size, then refreshes them together.
			for (i = 0; i < 3; ++i) {
				GardenMapScreen.PictureSlot s = scene.pictureSlots[i];
				scene.setPictureSlot(s.imageId, s.textureSlot, i);
			}
			scene.updatePictureSlots();
			// In the zoom picture state the next frame captures previousState. In the detail state
			// with the info tab from the right, the next frame re-renders the header.
			if (state == GardenMapScreen.AppState.ZoomPictureState) transitionRequested = true;
			else if (scene.infoFromRight) scene.headerChanged = true;
		}
		scene.needsRedraw = true;
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (scene != null) {
			// surface recreated with an existing scene
			scene.setupGl(screenWidth, screenHeight, 1, orientation);
			glDrawer.reloadTextures();
			glDrawer.recreateBuffers();
		}
		else {
			// first run
			scene = new GardenMapScreen(gl, context);
			scene.setupGl(screenWidth, screenHeight, 1, orientation);
			PackageManager packMan = context.getPackageManager();
			// hasCalls reflects whether the device reports telephony.
			scene.hasCalls = packMan.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			gesture = new TouchEvent();
			glDrawer = new TextureAtlas(resources, gl);
			glDrawer.init(scene.layoutClass, scene.screenWidth, scene.screenHeight, orientation, maxScreenSide);
			textRenderer = new TextRenderer(resources, gl);
			textRenderer.setFont(scene.layoutClass, scene.screenWidth, scene.screenHeight, glDrawer);
			gardenData = new BrochureDataLoader(resources);
			gardenData.attach(glDrawer);
			scene.init(glDrawer, textRenderer, gardenData);
			textRenderer.load(scene.prefs.language);
			coverController = new CoverScreen();
			coverController.initialize(scene, glDrawer, textRenderer);
			introController = new IntroScreen();
			introController.init(scene, glDrawer, textRenderer);
			creditsController = new BrochureView();
			creditsController.bind(scene, glDrawer, textRenderer);
			gardensListController = new GardenListMenu();
			gardensListController.attach(scene, glDrawer, textRenderer);
			gardenDetailController = new PoiMenu();
			gardenDetailController.attach(scene, glDrawer, textRenderer, gardenData);
			mapController = new MapScrollController();
			mapController.init(scene, glDrawer);
			zoomController = new InputHandler();
			zoomController.attach(scene, glDrawer);
			// True when the count before incrementing is 0, 4, 8 and so on, that is on every
			// fourth launch.
			if ((scene.prefs.launchCount & 3) == 0) delayTimer = null;
			scene.prefs.launchCount++;
			scene.savePrefs();
			// The cover is entered without a transition, and StartTask completes the start 1500 ms
			// later.
			scene.enterState(GardenMapScreen.AppState.CoverState, GardenMapScreen.Transition.None);
			setupStateViews( GardenMapScreen.AppState.CoverState );
            startTimer = new Timer();
            startTimer.schedule(new StartTask(), 1500);
			scene.needsRedraw = true;
		}
	}  
  
  /**
   * Sends plain text through the system share chooser: the general app text, or the favourite text
   * for the selected garden when shareWithContentPending is set.
   */
  public void shareOnFacebook() {
    FlurryAgent.logEvent("Facebook Dialog");
    int iLanguage = scene.prefs.language;
    String text = shareWithContentPending ? ""
     			: shareTexts[iLanguage];
    if (shareWithContentPending) {
    	prepareShareText();
    	text = String.format(favoriteShareFormats[iLanguage], sharedGardenName);
    }
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, text);
    context.startActivity(Intent.createChooser(share, shareChooserTitles[iLanguage]));
  }
  
  /**
   * Returns whether the scene handled back. If it did, the detail popup is hidden and rendering is
   * woken to show the change.
   */
  public boolean handleBack() {
	  if (scene.onBackPressed()) {
		  gardenDetailController.popupVisible = false;
		  surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		  return true;
	  }
	  return false;
  }
  
  /**
   * Runs on the UI thread after each dispatched touch. It performs scene.pendingAction once and
   * resets it to noAction at the end, so a later post does not repeat it. Confirmation cases set
   * their pending flag before showing the dialog, which dialogListener then reads.
   */
  public void handlePendingAction() {
	  AlertDialog.Builder builder;
	  int iLanguage;
	  switch (scene.pendingAction) {
		    case blogPage:
		    	FlurryAgent.logEvent("Studio Website");
		    	iLanguage = scene.prefs.language;
		        Intent intentA = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(websiteUrls[iLanguage]));
		        context.startActivity(intentA);
		    	break;
		    case facebookPage:
		    	FlurryAgent.logEvent("Facebook Page");
		        Intent intentB = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/GardensLakeComo"));
		        context.startActivity(intentB);
		    	break;
		    case mailShare:
		    	composeMail();
		    	break;
		    case reviewShare:{
		    	FlurryAgent.logEvent("Review Alert");
	            iLanguage = scene.prefs.language;
		    	String reviewMessage = reviewRequestTexts[iLanguage];
		        builder = new AlertDialog.Builder(context);
		        builder.setMessage(reviewMessage).setPositiveButton("OK", dialogListener)
		                .setNegativeButton(notNowTexts[iLanguage], dialogListener)
		                .setOnCancelListener(cancelListener).show();
		    	break;
		    }
			case twitterShare:
				shareOnTwitter();
				break;
			case facebookShare:
			    shareOnFacebook();
			    break;
			case shareContentMail:
				shareWithContentPending = true;
				composeMail();
				break;
			case shareContentTwitter:
				shareWithContentPending = true;
			    shareOnTwitter();
			    break;
			case shareContentFacebook:
				shareWithContentPending = true;
			    shareOnFacebook();
			    break;
			case contactEmail:
				contactEmailPending = true;
				composeMail();
				break;
		    case provinciaComoPage:
		    	FlurryAgent.logEvent("Lake Como Website");
		        Intent intentC = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.lakecomo.is"));
		        context.startActivity(intentC);
		    	break;
		    case cciaaPage:
		    	FlurryAgent.logEvent("CCIAA Website");
		        Intent intentD = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.comolecco.camcom.it"));
		        context.startActivity(intentD);
		    	break;
		    case provinciaLeccoPage:
		    	FlurryAgent.logEvent("Provincia Lecco Website");
		        Intent intentE = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.provincia.lecco.it"));
		        context.startActivity(intentE);
		    	break;
		    case grandigiardiniPage:
		    	FlurryAgent.logEvent("GrandiGiardini Website");
		        Intent intentF = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.grandigiardini.it"));
		        context.startActivity(intentF);
		    	break;
		    case onlineMapPOI:
		    	// A currentGarden of -1 means no garden is selected, so the general lake map opens
		    	// without a dialog.
		    	if (scene.currentGarden != -1) {
		    		mapPending = true;
		    		iLanguage = scene.prefs.language;
		    		String gardenName = decodeUtf16(gardenData.pages[scene.currentGarden].name);
		    		String mapMessage = String.format(openFormats[iLanguage], gardenName, mapsSuffixes[iLanguage]);
		    		builder = new AlertDialog.Builder(context);
		    		builder.setMessage(mapMessage).setPositiveButton("OK", dialogListener)
		    		.setNegativeButton(cancelTexts[iLanguage], dialogListener)
		    		.setOnCancelListener(cancelListener).show();
		    	}
		    	else {
		    		FlurryAgent.logEvent("Online Map Activated");
	                Intent myIntent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( "http://maps.google.com/maps?q=lakecomo") );
			        context.startActivity(myIntent);
		    	}
		    	break;
		    case callPOI:{
		    	callPending = true;
	            iLanguage = scene.prefs.language;
	    		// This case and webSafariPOI read pages[currentGarden] directly, so a garden must
	    		// already be selected.
	    		String phone = decodeUtf16(gardenData.pages[scene.currentGarden].phone);
		    	String callMessage = String.format(callPromptFormats[iLanguage], phone, "?");
		        builder = new AlertDialog.Builder(context);
		        builder.setMessage(callMessage).setPositiveButton("OK", dialogListener)
		                .setNegativeButton(cancelTexts[iLanguage], dialogListener)
		                .setOnCancelListener(cancelListener).show();
		    	break;
		    }
		    case webSafariPOI:{
		    	websitePending = true;
	            iLanguage = scene.prefs.language;
	    		String siteName = decodeUtf16(gardenData.pages[scene.currentGarden].website);
		    	String openMessage = String.format(openFormats[iLanguage], siteName, browserSuffixes[iLanguage]);
		        builder = new AlertDialog.Builder(context);
		        builder.setMessage(openMessage).setPositiveButton("OK", dialogListener)
		                .setNegativeButton(cancelTexts[iLanguage], dialogListener)
		                .setOnCancelListener(cancelListener).show();
		    	break;
		    }
		    case mail2POI:{
		    	emailPending = true;
		    	composeMail();
		    	break;
		    }		    
		    case noAction:
		    	break;
	  }
	  scene.pendingAction = GardenMapScreen.ButtonAction.noAction;
  }
  
  public void onPause() {
	  if (scene != null) {
		  // Saving on pause keeps preferences such as launchCount across restarts.
		  scene.savePrefs();
	  }
  }
  
  public void onResume() {
	    if (scene != null) {
		    scene.needsRedraw = true;
	    	// Rendering may have dropped to on-demand, so continuous mode is restored to draw the
	    	// resumed screen.
	    	surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	    }
  }
  
  /**
   * Example: a garden named "Villa Example" gives shareImageFile "Villa Example.jpg", and
   * shareImageUrl is imageBaseUrl followed by that file.
   */
  public void prepareShareText() {
	  shareWithContentPending = false;
	  sharedGardenName = decodeUtf16(gardenData.pages[scene.currentGarden].name);
	  shareImageFile = String.format("%s%s", sharedGardenName, ".jpg");
	  shareImageUrl = imageBaseUrl + shareImageFile;
  }

  // Prepares the views of a state before it is shown.
  void setupStateViews(GardenMapScreen.AppState state) {
		switch (state) {
		case MapState:
			// Map scrollbars on axes 2 and 3 start fully visible when the map appears.
			mapController.saveScrollRange();
			scene.refreshLayout();
			scene.axes[2].scrollbarAlpha = 1.0f;
			scene.axes[3].scrollbarAlpha = 1.0f;
			break;
		case ZoomPictureState:
			zoomController.saveScroll();
			for (int i = 0; i < 3; ++i) {
				scene.computeSlotWidth(i);
			}
			scene.updatePictureSlots();
			scene.axes[2].scrollbarAlpha = 1.0f;
			scene.axes[3].scrollbarAlpha = 1.0f;
			break;
		case GardenDetailState:
			gardenDetailController.syncScroll();
			// Garden pictures are set up only when zoomPending is set.
			if (scene.zoomPending) {
				scene.loadGardenPictures( gardenData.pages[scene.currentGarden], true );
			}
			// Coming back from the zoom picture, slot widths are recomputed as they are for
			// ZoomPictureState.
			if (scene.previousState == GardenMapScreen.AppState.ZoomPictureState) {
				for (int i = 0; i < 3; ++i) {
					scene.computeSlotWidth(i);
				}
				scene.updatePictureSlots();
			}
			// The scrollbar shown is on axis 5 when the info tab came from the right, otherwise on
			// axis 1.
			if (scene.infoFromRight) {
				scene.axes[5].scrollbarAlpha = 1.0f;
			}
			else scene.axes[1].scrollbarAlpha = 1.0f;
			break;
		case CoverState:
			// The cover loads the font for the current orientation and mip level before it is
			// drawn.
			glDrawer.loadFont( scene.orientation, scene.mipLevel);
			scene.axes[1].scrollbarAlpha = 1.0f;
			break;
		case IntroductionsState:
			scene.axes[1].scrollbarAlpha = 1.0f;
			break;
		case CreditsState:
			creditsController.drawDisclaimer();
			scene.axes[1].scrollbarAlpha = 1.0f;
			break;
		case GardensListState:
			gardensListController.updateScroll(false);
			scene.axes[7].scrollbarAlpha = 1.0f;
			break;
		default:
			break;
		}
  }
  
  /**
   * Works the same as shareOnFacebook apart from the analytics event name.
   */
  public void shareOnTwitter() {
    FlurryAgent.logEvent("Twitter Dialog");
    int iLanguage = scene.prefs.language;
    String text = shareWithContentPending ? ""
    			: shareTexts[iLanguage];
    if (shareWithContentPending) {
    	prepareShareText();
    	text = String.format(favoriteShareFormats[iLanguage], sharedGardenName);
    }
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, text);
    context.startActivity(Intent.createChooser(share, shareChooserTitles[iLanguage]));
  }

}
